/*
 * Shows the evaluation terms for one drug as a checklist the user may tick freely. The selectIndex
 * extra copies a row of badNessArgs into showArgs, and selectArgs keeps one tick per term. The
 * inner adapter draws each term with its checkbox from these two arrays. Tapping a row flips its
 * flag and refreshes the list, while the commit icon shows a toast and closes the screen, using
 * the same list id and item layout as BadnessActivity.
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
 * 药品评价
 * 
 */
public class DrugAssessActivity extends BaseActivity {

	@ViewInject(R.id.badness_list_lv)
	private ListView badNessLv;
	/**
	 * Terms of the selected row. It must be set before the adapter is attached, since every
	 * adapter method reads it.
	 */
	String[] showArgs;
	/**
	 * Parallel to showArgs: flag i is true while term i is ticked.
	 */
	private boolean[] selectArgs;
	final BadnessAdatper adapter = new BadnessAdatper();
	/**
	 * Six rows indexed by selectIndex; rows 0 and 1 are identical.
	 */
	String[][] badNessArgs = {
			{ "神经衰弱", "头痛", "偏头痛" },
			{ "神经衰弱", "头痛", "偏头痛" },
			{ "清热解毒", "宣肺通窍", "消肿止痛", "风邪蕴肺所致的急、慢性鼻炎", "过敏性鼻炎" },
			{ "清热解毒", "流行性感冒", "上呼吸道感染" },
			{ "解热镇痛", "感冒发热", "头痛", "咽喉肿痛" },
			{ "发热", "头痛", "神经痛", "牙痛", "手术后轻中度疼痛等" } };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to run before setContentView, because Android throws if a window feature is
		// requested after content exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_pingjia_layout);

		BaseApplication.getInstance().addActivity(this);
		ViewUtils.inject(this);
		initViews();
		// Runs before initDatas because setAdapter leads to getCount, which needs showArgs.
		getPassData();
		initDatas();

	}

	@Override
	public void initViews() {
		super.initViews();
		UtilService.initTitle(this, "药品评价", null, null);
		TextView leftIconTv = (TextView) findViewById(R.id.title_right_three);
		leftIconTv.setVisibility(View.VISIBLE);
		leftIconTv.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.more_commit));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Ten pixels on each side separate the icon from its neighbours.
		lp.setMargins(10, 0, 10, 0);
		leftIconTv.setLayoutParams(lp);
		leftIconTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UtilService.showToast(DrugAssessActivity.this, "评价成功");
				DrugAssessActivity.this.finish();
			}
		});
	}

	private void getPassData() {
		// Defaults to 0 when the extra is absent. For example, selectIndex 3 picks the three-term
		// row and gives three false flags.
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
		// Only the tapped index changes, so several terms can be ticked at once; tapping a row
		// twice restores its flag.
		for (int i = 0; i < selectArgs.length; i++) {
			if (i == position) {
				if (selectArgs[i]) {
					selectArgs[i] = false;
				} else {
					selectArgs[i] = true;
				}
			}
		}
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
			BadnessAdatper.ViewHolder holder = null;
			// Child views are looked up once per inflated row and cached in the tag, and later
			// binds reuse them.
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
			// Views of the shared item layout that this screen does not show are hidden on every
			// bind. The checkbox is also reset from selectArgs each time, because recycled rows
			// keep their last state.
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
