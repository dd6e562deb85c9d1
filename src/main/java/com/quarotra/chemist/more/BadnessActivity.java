/*
 * Shows a checklist of adverse reaction texts for one entry and lets the user tick any number of
 * them. The selectIndex intent extra picks a row of the fixed badNessArgs table. selectArgs holds
 * one tick flag per text, and the inner adapter reads both arrays to draw each row. A tap toggles
 * a flag and redraws the list, and the commit icon in the title bar shows a toast and closes the
 * screen.
 */
package com.quarotra.chemist.more;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quarotra.chemist.BaseActivity;
import com.quarotra.chemist.BaseApplication;
import com.quarotra.chemist.R;
import com.quarotra.chemist.util.UtilService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 不良反应反馈
 * 
 */
public class BadnessActivity extends BaseActivity {
	@ViewInject(R.id.badness_list_lv)
	private ListView badNessLv;
	/**
	 * Texts of the chosen row. The adapter's count and labels come from here, so it must be set
	 * before the adapter is attached.
	 */
	String[] showArgs;
	/**
	 * Same length as showArgs; index i holds whether row i is ticked.
	 */
	private boolean[] selectArgs;
	final BadnessAdatper adapter = new BadnessAdatper();
	/**
	 * Six rows of texts, picked by the selectIndex extra; rows 0 and 1 hold the same texts.
	 */
	String[][] badNessArgs = {
			{ "头昏", "口鼻干燥", "上腹部不适" },
			{ "头昏", "口鼻干燥", "上腹部不适" },
			{ "口渴", "虚弱感", "困倦嗜睡", "服药后偶有胃部不适，停药后可消失。" },
			{ "恶心、呕吐、上腹不适", "困倦、嗜睡、口渴、虚弱感",
					"皮肤过敏反应，表现为皮疹、荨麻疹、皮肤瘙痒等", "胃肠道出血或溃疡" },
			{ "皮疹", "荨麻疹", "药热(药所致的发热)", "粒细胞减少", "长期大量用药导致肝肾功能异常",
					"肾功能不全患者发生铝蓄积中毒，出现精神症状。" },
			{ "恶心、烧心、消化不良", "便秘", "腹泻", "皮疹", "嗜睡、头晕及定向障碍等神经精神症状",
					"瑞氏综合征(儿童严重的药物不良反应)", "肝细胞坏死", "镇痛药性肾病" } };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_buliang_layout);

		BaseApplication.getInstance().addActivity(this);
		// Injection runs after setContentView so the annotated list view can be found in the
		// inflated layout.
		ViewUtils.inject(this);
		initViews();
		// Must precede initDatas, since attaching the adapter makes the list call getCount, which
		// reads showArgs.
		getPassData();
		initDatas();
	}

	@Override
	public void initViews() {
		super.initViews();
		UtilService.initTitle(this, "不良反应反馈", null, null);
		// Reuses the third right-hand title slot as the commit button.
		TextView leftIconTv = (TextView) findViewById(R.id.title_right_three);
		leftIconTv.setVisibility(View.VISIBLE);
		leftIconTv.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.more_commit));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins are in pixels: 10 on the left and 10 on the right.
		lp.setMargins(10, 0, 10, 0);
		leftIconTv.setLayoutParams(lp);
		leftIconTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UtilService.showToast(BadnessActivity.this, "反馈成功");
				BadnessActivity.this.finish();
			}
		});
	}

	private void getPassData() {
		// A missing extra gives 0. For example, selectIndex 2 selects the four-text row and yields
		// four unticked flags.
		int index = getIntent().getIntExtra("selectIndex", 0);
		if (badNessArgs.length > index) {
			showArgs = badNessArgs[index];
		}
		int length = showArgs.length;
		selectArgs = new boolean[length];
		for (int i = 0; i < length; i++) {
			selectArgs[i] = false;
		}
	}

	// 初始化数据和监听器
	private void initDatas() {
		badNessLv.setAdapter(adapter);
		badNessLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				refreshAdapter(position);
			}

		});
	}

	// 刷新数据
	private void refreshAdapter(int position) {
		// Flips only the tapped position, so other ticks are kept; tapping row 1 twice sets it to
		// true and then back to false.
		for (int i = 0; i < selectArgs.length; i++) {
			if (i == position) {
				if (selectArgs[i]) {
					selectArgs[i] = false;
				} else {
					selectArgs[i] = true;
				}
			}
		}
		// Makes the list call getView again so the checkboxes follow selectArgs.
		adapter.notifyDataSetChanged();
	}

	class BadnessAdatper extends BaseAdapter {

		private class ViewHolder {
			ImageView img, assessResultTv;
			TextView nameTv, maderTv, assessNumTv;
			CheckBox selectCb;
		};

		@Override
		public int getCount() {
			return showArgs.length;
		}

		@Override
		public Object getItem(int position) {
			return showArgs[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BadnessActivity.BadnessAdatper.ViewHolder holder = null;
			// Inflates and caches the child views once per row view; a recycled view reuses the
			// holder from its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.more_buliang_item, null);
				holder.img = (ImageView) convertView
						.findViewById(R.id.drug_picture);
				holder.nameTv = (TextView) convertView
						.findViewById(R.id.drug_name_tv);
				holder.maderTv = (TextView) convertView
						.findViewById(R.id.mader_tv_title);
				holder.assessResultTv = (ImageView) convertView
						.findViewById(R.id.assess_result_tv);
				holder.assessNumTv = (TextView) convertView
						.findViewById(R.id.assess_num_tv);
				holder.selectCb = (CheckBox) convertView
						.findViewById(R.id.select_cb);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The shared item layout also has picture, maker and assessment views, which are
			// hidden so only the text and checkbox show. The checkbox is set on every bind, since
			// a recycled view still holds the previous row's state.
			holder.img.setVisibility(View.GONE);
			holder.nameTv.setText(showArgs[position]);
			holder.nameTv.setTextSize(16);
			holder.maderTv.setVisibility(View.GONE);
			holder.assessResultTv.setVisibility(View.GONE);
			holder.assessNumTv.setVisibility(View.GONE);
			// 根据状态显示数据
			if (selectArgs[position]) {
				holder.selectCb.setChecked(true);
			} else {
				holder.selectCb.setChecked(false);
			}
			return convertView;
		}
	}
}
