/*
 * A list adapter that shows each string of the given list in the object_name_tv of a
 * search_object_item row. Rows are inflated once and reused.
 */
package com.quarotra.chemist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarotra.chemist.R;

import java.util.ArrayList;

/**
 * 下拉对话框的选项列表，每行显示一个名称。
 */
public class PullDownAdapter extends BaseAdapter {

	private ArrayList<String> dataList;
	private LayoutInflater inflater;

	public PullDownAdapter(ArrayList<String> dataList, Context context) {
		// The list reference is kept, not copied, so edits show after notifyDataSetChanged.
		this.dataList = dataList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public String getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView nameTv;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.search_object_item, null);
			nameTv = (TextView) convertView.findViewById(R.id.object_name_tv);
			// The TextView is stored as the tag so a recycled row finds it without a lookup.
			convertView.setTag(nameTv);
		} else {
			nameTv = (TextView) convertView.getTag();
		}
		// Each call overwrites the text, so a reused row never shows a stale name.
		nameTv.setText(dataList.get(position));
		return convertView;
	}
}
