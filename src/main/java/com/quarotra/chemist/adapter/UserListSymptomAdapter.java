/*
 * A list adapter over UserNewBean that fills three TextViews per relate_user_item row with the
 * user's name, sex name and object name. Rows are reused through a ViewHolder kept in the view's
 * tag.
 */
package com.quarotra.chemist.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarotra.chemist.R;
import com.quarotra.chemist.bean.UserNewBean;

import java.util.ArrayList;

/**
 * 症状选择时的用药人列表，每行显示一位家庭成员的姓名、性别和生理阶段。
 */
public class UserListSymptomAdapter extends BaseAdapter {

	private ArrayList<UserNewBean> userList;
	private LayoutInflater inflater;

	public UserListSymptomAdapter(Activity context, ArrayList<UserNewBean> userList) {
		this.userList = userList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as no rows, so the adapter can be built before data arrives.
		return userList == null ? 0 : userList.size();
	}

	@Override
	public UserNewBean getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.relate_user_item, null);
			viewHolder = new ViewHolder();
			viewHolder.nameTv = (TextView) convertView.findViewById(R.id.relate_name);
			viewHolder.sexTv = (TextView) convertView.findViewById(R.id.relate_sex);
			viewHolder.objectTv = (TextView) convertView.findViewById(R.id.relate_object);
			// The holder is attached once at inflation; later recycled rows read it back instead
			// of calling findViewById three times.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// All three fields are set on every call so reused rows drop the previous user's values.
		UserNewBean userBean = userList.get(position);
		viewHolder.nameTv.setText(userBean.getUserName());
		viewHolder.sexTv.setText(userBean.getSexName());
		viewHolder.objectTv.setText(userBean.getObjectName());
		return convertView;
	}

	/**
	 * Caches the three TextViews of one row.
	 */
	class ViewHolder {
		TextView nameTv;
		TextView sexTv;
		TextView objectTv;
	}
}
