/*
 * A list adapter over the given list of DrugWarningBean. Each row inflates drug_warning_layout
 * once and renders the bean's result report as HTML through Html.fromHtml, so tags in the report
 * are styled rather than shown.
 */
package com.quarotra.chemist.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarotra.chemist.R;
import com.quarotra.chemist.bean.DrugWarningBean;

import java.util.ArrayList;

/**
 * 药箱中的用药提醒列表，每行以HTML显示一条检查结果。
 */
public class DrugWarningAdapter extends BaseAdapter {

	private ArrayList<DrugWarningBean> warningList;
	private LayoutInflater inflater;

	public DrugWarningAdapter(ArrayList<DrugWarningBean> warningList, Context context) {
		// Holds the caller's list reference, so later changes show after notifyDataSetChanged.
		this.warningList = warningList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return warningList.size();
	}

	@Override
	public DrugWarningBean getItem(int position) {
		return warningList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView reportTv;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.drug_warning_layout, null);
			reportTv = (TextView) convertView.findViewById(R.id.item_content);
			// The TextView is kept as the row's tag, so recycled rows skip findViewById.
			convertView.setTag(reportTv);
		} else {
			// A recycled row must have come from this adapter, since its tag is cast straight to
			// TextView.
			reportTv = (TextView) convertView.getTag();
		}
		reportTv.setText(Html.fromHtml(warningList.get(position).getResultReport()));
		return convertView;
	}
}
