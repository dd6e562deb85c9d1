/*
 * Binds a list of RelateDrugInfoBean records to list rows, each with a header of person name and
 * trade time above a content section with drug names, disease, report and comment. Whether each
 * row's content section is expanded is kept in visiableList, indexed like drugList. That list is
 * filled with false on construction and whenever refreshData gets a non-empty list, so rows start
 * collapsed. Tapping the name or time toggles the section and writes the new state back, and
 * getView reapplies that state when a recycled row is bound again.
 */
package com.quarotra.chemist.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarotra.chemist.R;
import com.quarotra.chemist.bean.RelateDrugInfoBean;
import com.quarotra.chemist.manager.RelateManager;
import com.quarotra.chemist.util.SharedPrefenceUtil;

import java.util.ArrayList;

public class RelateRecordAdapter extends BaseAdapter{
	
	private LayoutInflater mInflater;
	private ArrayList<RelateDrugInfoBean> drugList;
	private ViewHolder viewHolder;
	private RelateManager realteManager;
	private Context context;
	/**
	 * One flag per row position, true meaning the content section is shown; it stays null if the
	 * adapter was built with a null list.
	 */
	private ArrayList<Boolean> visiableList;
	
	public RelateRecordAdapter(Context context,ArrayList<RelateDrugInfoBean> dataList) {
		super();
		mInflater = LayoutInflater.from(context);
		this.drugList = dataList;
		realteManager = new RelateManager(context);
		this.context = context;
		if (drugList!=null){
			initVisiableList(drugList.size());
		}
	}

	@Override
	public int getCount() {
		return drugList==null?0:drugList.size();
	}

	@Override
	public Object getItem(int position) {
		return drugList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated once and their child views are cached in a ViewHolder stored as the
		// tag, so a recycled convertView skips the findViewById lookups.
		if (convertView==null){
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.relate_record_item, null);
			viewHolder.contentLayout = (LinearLayout)convertView.findViewById(R.id.record_content_layout);
			viewHolder.user_name = (TextView)convertView.findViewById(R.id.record_name);
			viewHolder.user_name.setOnClickListener(new OnNameClickListener(viewHolder.contentLayout, position));
			viewHolder.trade_time = (TextView)convertView.findViewById(R.id.record_time);
			viewHolder.trade_time.setOnClickListener(new OnNameClickListener(viewHolder.contentLayout, position));
			viewHolder.drug_name = (TextView)convertView.findViewById(R.id.record_drug_name);
			viewHolder.disease =  (TextView)convertView.findViewById(R.id.record_disease);
			viewHolder.check_result = (TextView)convertView.findViewById(R.id.record_check_result);
			viewHolder.effect = (TextView)convertView.findViewById(R.id.record_effect);
			convertView.setTag(viewHolder);
		} else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		String userName = drugList.get(position).getPersonName();
		// A record without a person name shows the name saved through SharedPrefenceUtil instead.
		viewHolder.user_name.setText((userName==null)?SharedPrefenceUtil.getPersonName(context):userName);
		viewHolder.trade_time.setText(drugList.get(position).getTradeDateStr());
		// Listeners are replaced on every bind because a recycled row may now stand for a
		// different position than the one it was inflated for.
		viewHolder.user_name.setOnClickListener(new OnNameClickListener(viewHolder.contentLayout, position));
		viewHolder.trade_time.setOnClickListener(new OnNameClickListener(viewHolder.contentLayout, position));
		
		// If no flag exists for this position, the visibility is left as the recycled view had it.
		if ((visiableList!=null)&&(visiableList.size()>position)){
			if (visiableList.get(position).booleanValue()){
				viewHolder.contentLayout.setVisibility(View.VISIBLE);
			} else {
				viewHolder.contentLayout.setVisibility(View.GONE);
			}
		}
		
		// Names are joined with "-" and then every "-" becomes ",", so ["A","B"] shows as "A,B"; a
		// hyphen inside a single name also turns into a comma.
		String drugName = getDrugNameStr((ArrayList<String>)drugList.get(position).getTradeNames());
		viewHolder.drug_name.setText(drugName.replace("-", ","));
		viewHolder.disease.setText(drugList.get(position).getDisease());
		String resultStr  = drugList.get(position).getReport();
		// The report is rendered as HTML; a null or empty report shows the placeholder "无", and so
		// does a null or empty comment below.
		viewHolder.check_result.setText(Html.fromHtml((resultStr==null||"".equals(resultStr))?"无":resultStr));
		String effectStr = drugList.get(position).getComment();
		viewHolder.effect.setText((effectStr==null||"".equals(effectStr))?"无":effectStr);
		return convertView;
	}
	
	public void refreshData(ArrayList<RelateDrugInfoBean> drugList){
		this.drugList = drugList;
		// A null or empty list keeps the previous flags; getCount then reports 0, so no row reads
		// them.
		if (drugList!=null&&drugList.size()>0){
			initVisiableList(drugList.size());
		}
		this.notifyDataSetChanged();
	}
	
	private void initVisiableList(int size){
		visiableList = new ArrayList<Boolean>();
		for (int i=0;i<size;i++){
			visiableList.add(new Boolean(false));
		}
	}
	
	/**
	 * Returns "" for a null or empty list, otherwise the entries joined by "-", e.g. ["A","B","C"]
	 * gives "A-B-C".
	 */
	private String getDrugNameStr(ArrayList<String> drugList){
		if (drugList==null||drugList.size()<1){
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (int i=0;i<drugList.size();i++){
			sb.append(drugList.get(i));
			if (i!=(drugList.size()-1)){
				sb.append("-");
			}
		}
		return sb.toString();
	}
	
	class OnNameClickListener implements View.OnClickListener{
		LinearLayout contentLayout = null;
		int position = 0;
		
		public OnNameClickListener(LinearLayout contentLayout,int position){
			this.contentLayout = contentLayout;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (contentLayout!=null&&visiableList!=null&&visiableList.size()>position){
				// isShown is true only when the layout and all its ancestors are visible, so the
				// current state is read from the view, not from visiableList.
				if (contentLayout.isShown()==true){
					contentLayout.setVisibility(View.GONE);
					visiableList.set(position, new Boolean(false));
				} else {
					contentLayout.setVisibility(View.VISIBLE);
					visiableList.set(position, new Boolean(true));
				}
			}
		}
		
	}
	   
	public class ViewHolder{
		LinearLayout contentLayout;
		TextView user_name;
		TextView trade_time;
		TextView drug_name;
		TextView disease;
		TextView check_result;
		TextView effect;
	}
	
}
