/*
 * Lists six hard-coded drugs from parallel arrays and lets the user select at most one row. The
 * selected index is then passed to BadnessActivity or DrugAssessActivity. selectArgs is the shared
 * selection state: row clicks write it through refreshAdapter, getView reads it to draw
 * checkboxes, and both buttons read it to find the chosen index. onCreate injects views before
 * initViews and initDatas, which both rely on the injected fields.
 */
package com.quarotra.chemist.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarotra.chemist.BaseActivity;
import com.quarotra.chemist.BaseApplication;
import com.quarotra.chemist.R;
import com.quarotra.chemist.util.UtilService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 更多->药品评价
 * 
 */
public class MoreDrugAssessActivity extends BaseActivity {
	@ViewInject(R.id.buliang_btn)
	private Button buliangBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_drug_layout);
		// Registers this activity with the application-wide instance before the views are set up.
		BaseApplication.getInstance().addActivity(this);
		ViewUtils.inject(this);
		initViews();
		initDatas();
	}

	@Override
	public void initViews() {
		super.initViews();
		UtilService.initTitle(this, "药品评价", null, null);
	}

	@ViewInject(R.id.druglist_lv)
	private ListView drugLv;
	@ViewInject(R.id.yaoxiao_btn)
	private Button yaoxiaoBtn;

	/**
	 * refreshAdapter keeps at most one entry true, so the first true index is the only selected
	 * row. Only that index is passed on.
	 */
	@OnClick(R.id.buliang_btn)
	public void onClickBuliang(View view) {
		if (isSelected()) {
			int selectIndex = 0;
			for (int i = 0; i < selectArgs.length; i++) {
				if (selectArgs[i]) {
					selectIndex = i;
					break;
				}
			}
			Intent intent = new Intent(this, BadnessActivity.class);
			intent.putExtra("selectIndex", selectIndex);
			startActivity(intent);
		} else {
			UtilService.showToast(this, "请选择药品");
		}
	}

	/**
	 * Same selection lookup as onClickBuliang. This handler also passes the drug name and a type
	 * of "drug" when the index falls inside nameArgs.
	 */
	@OnClick(R.id.yaoxiao_btn)
	public void onClickYaoxiao(View view) {
		if (isSelected()) {
			int selectIndex = 0;
			for (int i = 0; i < selectArgs.length; i++) {
				if (selectArgs[i]) {
					selectIndex = i;
					break;
				}
			}
			Intent intent = new Intent(this, DrugAssessActivity.class);
			intent.putExtra("selectIndex", selectIndex);
			if (nameArgs.length > selectIndex) {
				intent.putExtra("name", nameArgs[selectIndex]);
				intent.putExtra("type", "drug");
			}
			startActivity(intent);
		} else {
			UtilService.showToast(this, "请选择药品");
		}
	}

	/**
	 * Returns true as soon as any row is marked. If every entry is false, both buttons show a
	 * toast instead of navigating.
	 */
	private boolean isSelected() {
		boolean isSelected = false;
		for (boolean temp : selectArgs) {
			if (temp) {
				isSelected = true;
				break;
			}
		}
		return isSelected;
	}

	/**
	 * These arrays are parallel, indexed by list position. getCount uses nameArgs.length, and
	 * getView reads every array at that position, so each array must be at least as long as
	 * nameArgs.
	 */
	private String[] nameArgs = { "天麻素胶囊", "天麻素片", "鼻炎康片", "速克感冒胶囊", "苍莲感冒片",
			"贝诺酯片" };
	private String[] maderArgs = { "广东邦民制药厂有限公司", "云南植物药业有限公司",
			"佛山德众药业有限公司", "烟台益生药业有限公司", "广东南国药业有限公司", "广东环球制药有限公司" };
	private int[] drugNumArgs = { R.drawable.star02, R.drawable.star03,
			R.drawable.star05, R.drawable.star04, R.drawable.star02,
			R.drawable.star03 };
	private int[] imgArgs = { R.drawable.test01, R.drawable.test02,
			R.drawable.test03, R.drawable.test04, R.drawable.test05,
			R.drawable.test06 };
	private String[] assessNum = { "10", "8", "15", "21", "9", "12" };
	/**
	 * Sizes selectArgs, which needs one entry per row, so it must not be smaller than
	 * nameArgs.length.
	 */
	private int textNum = 6;
	private boolean[] selectArgs = new boolean[textNum];

	/**
	 * The adapter and click listener are attached only when the name, maker, count and star arrays
	 * each hold at least textNum entries. Otherwise the list stays empty and rows cannot be
	 * tapped.
	 */
	private void initDatas() {
		if (nameArgs.length >= textNum && maderArgs.length >= textNum
				&& assessNum.length >= textNum
				&& drugNumArgs.length >= textNum) {
			drugLv.setAdapter(adapter);
			drugLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					refreshAdapter(position);
				}
			});
		}
	}

	/**
	 * Toggles the tapped row and clears every other row. For example, with row 2 selected, tapping
	 * row 4 leaves only row 4 true, and tapping row 4 again leaves all rows false. Passing -1
	 * matches no index, so it clears everything. The notify call redraws the checkboxes.
	 */
	private void refreshAdapter(int position) {
		for (int i = 0; i < selectArgs.length; i++) {
			if (i == position) {
				if (selectArgs[i]) {
					selectArgs[i] = false;
				} else {
					selectArgs[i] = true;
				}
			} else {
				selectArgs[i] = false;
			}
		}
		adapter.notifyDataSetChanged();
	}

	final DrugAdatper adapter = new DrugAdatper();

	class DrugAdatper extends BaseAdapter {

		@Override
		public int getCount() {
			return nameArgs.length;
		}

		@Override
		public Object getItem(int position) {
			return nameArgs[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled through the ViewHolder tag, so every field is rebound on each
			// call. The checkbox is set explicitly in both branches so a reused row does not keep
			// a stale check.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.more_drug_item, null);
				viewHolder.img = (ImageView) convertView
						.findViewById(R.id.drug_picture);
				viewHolder.nameTv = (TextView) convertView
						.findViewById(R.id.drug_name_tv);
				viewHolder.maderTv = (TextView) convertView
						.findViewById(R.id.mader_tv_title);
				viewHolder.assessResultTv = (ImageView) convertView
						.findViewById(R.id.assess_result_tv);
				viewHolder.assessNumTv = (TextView) convertView
						.findViewById(R.id.assess_num_tv);
				viewHolder.selectCb = (CheckBox) convertView
						.findViewById(R.id.select_cb);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.img.setImageResource(imgArgs[position]);
			viewHolder.nameTv.setText(nameArgs[position]);
			viewHolder.maderTv.setText("厂家：" + maderArgs[position]);
			viewHolder.assessResultTv.setImageResource(drugNumArgs[position]);
			viewHolder.assessNumTv.setText(assessNum[position] + "人评价");
			if (selectArgs[position]) {
				viewHolder.selectCb.setChecked(true);
			} else {
				viewHolder.selectCb.setChecked(false);
			}
			return convertView;
		}

		class ViewHolder {
			ImageView img, assessResultTv;
			TextView nameTv, maderTv, assessNumTv;
			CheckBox selectCb;
		}

		/**
		 * Maps a checkbox change to the shared selection: checking selects its row alone, and
		 * unchecking clears all rows through the -1 position.
		 */
		class CheckBoxListener implements CompoundButton.OnCheckedChangeListener {

			int position;

			public CheckBoxListener(int position) {
				this.position = position;
			}

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					refreshAdapter(position);
				} else {
					refreshAdapter(-1);
				}
			}
		}
	}
}
