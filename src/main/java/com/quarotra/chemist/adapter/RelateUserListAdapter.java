/*
 * Binds related-user records (UserNewBean) to rows showing a name, a status badge and a delete
 * button. The delete button is hidden for the user whose id equals the person id stored through
 * SharedPrefenceUtil. A tap on it passes the row position to the DeleteUserListener set with
 * setDeleteUserListener. refreshData replaces the list and redraws.
 */
package com.quarotra.chemist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarotra.chemist.R;
import com.quarotra.chemist.bean.UserNewBean;
import com.quarotra.chemist.util.SharedPrefenceUtil;

import java.util.ArrayList;

public class RelateUserListAdapter extends BaseAdapter{
	
	LayoutInflater inflater;
	ArrayList<UserNewBean> userList;
	DeleteUserListener deleteUserListener;
	ViewHolder viewHolder;
	String userName;
	Context context;
	
	public RelateUserListAdapter(Context context, ArrayList<UserNewBean> userList) {
		this.userList = userList;
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return userList==null?0:userList.size();
	}

	@Override
	public Object getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView==null){
			convertView = inflater.inflate(R.layout.related_userlist_item, null);
			viewHolder = new ViewHolder();
			viewHolder.nameTv = (TextView)convertView.findViewById(R.id.use_name);
			viewHolder.statusTv = (TextView)convertView.findViewById(R.id.use_status);
			viewHolder.deleteTv = (TextView)convertView.findViewById(R.id.delete_btn);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		userName  = userList.get(position).getUserName();
		String personId = userList.get(position).getUserId();
		// A null id, or any id other than the stored one, shows the button; INVISIBLE rather than
		// GONE keeps its space so rows stay aligned.
		if (personId==null||!personId.equals(SharedPrefenceUtil.getPersonIdInfo(context))){
			viewHolder.deleteTv.setVisibility(View.VISIBLE);
		} else {
			viewHolder.deleteTv.setVisibility(View.INVISIBLE);
		}
		
		// The badge is picked by comparing the sex name with the man_used string resource; any
		// other value, including "" from a missing name, gets the other drawable.
		if (context.getResources().getString(R.string.man_used).equals(userList.get(position).getSexName())){
			viewHolder.statusTv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.relateuser_status_normal));
		} else {
			viewHolder.statusTv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.relateuser_status_used));
		}
		
		viewHolder.nameTv.setText(userName);
		// A new listener on each bind ties the click to this row's current position, not the one a
		// recycled view first had.
		viewHolder.deleteTv.setOnClickListener(new ClickListener(position));
		return convertView;
	}
	
	class ClickListener implements View.OnClickListener{
		int position = 0;
		
		public ClickListener(int position){
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			// Without a registered listener, a tap does nothing.
			if (deleteUserListener!=null){
				deleteUserListener.onDeleteUser(position);
			}
		}
		
	}
	
	public void refreshData(ArrayList<UserNewBean> list){
		this.userList = list;
		this.notifyDataSetChanged();
	}
	
	public void setDeleteUserListener(DeleteUserListener deleteUserListener){
		this.deleteUserListener = deleteUserListener;
	}
	
	/**
	 * The callback receives the adapter position; the caller maps it to its own copy of the list.
	 */
	public interface DeleteUserListener{
		public void onDeleteUser(int position);
	}
	
	class ViewHolder{
		TextView nameTv;
		TextView statusTv;
		TextView deleteTv;
	}
}
