/*
 * Adapts drug search results into rows that show a type icon, a usage icon, the name and the
 * indication, with the row count capped by showMax. Type and usage are matched against fixed codes
 * and localized strings, and a reused row has any unmatched icon cleared.
 */
package com.quarotra.chemist.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarotra.chemist.R;
import com.quarotra.chemist.bean.DrugsInfoBean;
import com.quarotra.chemist.loadimg.AsyncImageLoader;

import java.util.ArrayList;

/**
 * 列表根据药品名搜索后的搜索listview适配器
 */
public class DruglistAdapter extends ArrayAdapter<DrugsInfoBean> {
	int showMax;
	private LayoutInflater mInflater;
	private ListView data_lv;
	private ArrayList<DrugsInfoBean> drugList;
	private ViewHolder viewHolder;
	private Context context;
	private String drugsName;
	private AsyncImageLoader asyncImageLoader;

	private final String type_xi = "0";// 西药
	private final String type_zhong = "1";// 中成药
	/**
	 * Loaded once in the constructor from resources and compared with each entry's usage value.
	 */
	private String oralStr;
	private String externalStr;


	public DruglistAdapter(Context context, ArrayList<DrugsInfoBean> drugList,
			ListView data_lv, int showMax) 
	{
		// The resource id is 0 because getView inflates its own layout and never uses
		// ArrayAdapter's default view.
		super(context, 0, drugList);
		mInflater = LayoutInflater.from(context);
		this.drugList = drugList;
		this.context = context;
		this.data_lv = data_lv;
		this.showMax = showMax;
		asyncImageLoader = new AsyncImageLoader();
		oralStr = context.getResources().getString(R.string.oral);
		externalStr = context.getResources().getString(R.string.external);
		
	}

	@Override
	public int getCount() {
		// For example, with showMax 20 and 50 results only 20 rows appear, and with 8 results all
		// 8 appear.
		return Math.min(showMax, drugList.size());
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// A holder is created and stored in the tag only for a new row; recycled rows reuse
		// theirs.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.druglist_item, null);
			viewHolder.drugTypeTv = (ImageView) convertView
					.findViewById(R.id.drug_type_tv);
			viewHolder.drugUsageTv = (ImageView) convertView
					.findViewById(R.id.drug_druguse_tv);
			viewHolder.drugNameTV = (TextView) convertView
					.findViewById(R.id.drug_name_tv);
			viewHolder.drugIndicationTV = (TextView) convertView
					.findViewById(R.id.drug_indication_tv);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String drugType = drugList.get(position).getType();
		// Only types "0" and "1" have an icon; any other type clears the one a reused row shows.
		if (type_xi.equals(drugType)) {
			viewHolder.drugTypeTv.setImageResource(R.drawable.type_xi);
		} else if (type_zhong.equals(drugType)) {
			viewHolder.drugTypeTv.setImageResource(R.drawable.type_zhong);
		} else {
			viewHolder.drugTypeTv.setImageDrawable(null);
		}
		String drugUsage = drugList.get(position).getUsageId();
		// Usage is matched against the localized oral and external strings, so it matches only
		// when the text equals those resources exactly; no match clears the icon.
		if (drugUsage != null && oralStr.equals(drugUsage)) {
			viewHolder.drugUsageTv.setImageResource(R.drawable.druguse_koufu);
		} else if (drugUsage != null && externalStr.equals(drugUsage)) {
			viewHolder.drugUsageTv.setImageResource(R.drawable.druguse_waiyong);
		} else {
			viewHolder.drugUsageTv.setImageDrawable(null);
		}
		
		drugsName = drugList.get(position).getDrugName();
		// Names may contain HTML markup; a null name is shown as empty text.
		viewHolder.drugNameTV.setText(Html.fromHtml(drugsName==null?"":drugsName));
		// Built as label + ":" + indication and rendered as HTML; by string concatenation, a null
		// indication appears as the text "null".
		viewHolder.drugIndicationTV.setText(Html.fromHtml(context
				.getString(R.string.indication)
				+ ":"
				+ drugList.get(position).getIndication()));

		return convertView;
	}

	/**
	 * Caches one row's views so recycled rows skip the lookups.
	 */
	public class ViewHolder {
		ImageView drugTypeTv;
		ImageView drugUsageTv;
		TextView drugNameTV ;
		TextView drugIndicationTV;
	}
}
