/*
 * Lists drugstores with a 1-based number and name, a phone or a placeholder, the address, a
 * whole-metre distance and a dial button per row. Each bind gives the dial button a new listener
 * that holds the row's position, and that listener checks the list size again at click time.
 */
package com.quarotra.chemist.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.navisdk.util.common.StringUtils;
import com.quarotra.chemist.R;
import com.quarotra.chemist.bean.DrugstoneBean;
import com.quarotra.chemist.util.UtilService;

import java.util.ArrayList;
import java.util.List;

/**
 * 药店搜索界面适配器
 */
public class DrugstonelistAdapter extends BaseAdapter 
{
	private LayoutInflater mInflater;
	private ArrayList<DrugstoneBean> list;
	private ViewHolder viewHolder;
	private Context context;

	public DrugstonelistAdapter(Context context, List<DrugstoneBean> list) 
	{
		mInflater = LayoutInflater.from(context);
		// The cast means the caller must pass an ArrayList; any other List type throws
		// ClassCastException here.
		this.list = (ArrayList<DrugstoneBean>) list;
		this.context = context;
	}

	@Override
	public int getCount() 
	{
		return list.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) 
		{
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.demo_info_item, null);
			viewHolder.nameTv = (TextView) convertView.findViewById(R.id.title);
			viewHolder.phoneTv = (TextView) convertView.findViewById(R.id.phone);
			viewHolder.addressTv = (TextView) convertView.findViewById(R.id.address);
			viewHolder.distanceTv = (TextView) convertView.findViewById(R.id.distance);
			viewHolder.callTv = (TextView)convertView.findViewById(R.id.call_tv);
			convertView.setTag(viewHolder);
		} 
		else 
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Numbering starts at 1: position 0 with name "A" shows "1.A".
		viewHolder.nameTv.setText((position + 1) + "." + list.get(position).getName());
		String phoneStr = list.get(position).getPhone();
		// Only an empty string shows the placeholder, and a null phone throws here.
		if (phoneStr.equals("")) 
			viewHolder.phoneTv.setText(context.getResources().getString(R.string.no_phone));
		else 
			viewHolder.phoneTv.setText(phoneStr);
		viewHolder.addressTv.setText(list.get(position).getAddress());
		// The distance is cut down to whole metres, so 152.8 shows "152m".
		int distance = (int) list.get(position).getDistance();
		viewHolder.distanceTv.setText(distance + "m");
		// A new listener on each bind carries the current position, so a recycled row dials the
		// store it now shows.
		viewHolder.callTv.setOnClickListener(new CallListener(position));
		return convertView;

	}
	//拨打电话事件响应监听器
	class CallListener implements View.OnClickListener {

		private int position = 0;

		public CallListener(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View view) {
			try
			{
			// The size check stops a stale position from reading past the end if the list has
			// shrunk.
			if(list != null && list.size() > position ){
				String phoneNum = list.get(position).getPhone();
				if(StringUtils.isEmpty(phoneNum)){
					// The cast requires the adapter's context to be an Activity.
					UtilService.showToast2((Activity) context,context.getString(R.string.no_phone));
				}else{
					Uri phoneUri = Uri.parse("tel:" + phoneNum);
					// ACTION_DIAL only opens the dialer with the number filled in; it does not
					// place the call.
					Intent call = new Intent(Intent.ACTION_DIAL, phoneUri);
					context.startActivity(call);
				}
			}
			}catch(Exception e){
			}
		}

	}

	/**
	 * Holds the row's text views so lookups happen once per inflated row.
	 */
	public class ViewHolder {
		TextView nameTv;
		TextView phoneTv;
		TextView addressTv;
		TextView distanceTv;
		TextView callTv;
	}
}
