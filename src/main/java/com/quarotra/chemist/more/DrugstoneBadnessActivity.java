/*
 * Lists six store entries, each drawn as an image with an evaluate button that opens
 * MoreAssessActivity for that entry. The adapter takes its row count from storeAssessArgs and uses
 * each drawable as the row's background. nameArgs supplies the name passed on when that row's
 * button is pressed.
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
import android.widget.ListView;
import android.widget.TextView;

import com.quarotra.chemist.BaseActivity;
import com.quarotra.chemist.BaseApplication;
import com.quarotra.chemist.R;
import com.quarotra.chemist.util.UtilService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 药店评价
 * 
 */
public class DrugstoneBadnessActivity extends BaseActivity {

	@ViewInject(R.id.drugstonelist_lv)
	private ListView badNessLv;

	/**
	 * Row images in list order. Its length sets the row count, and nameArgs is indexed by the same
	 * position.
	 */
	private int[] storeAssessArgs = { R.drawable.drug_stone_0,
			R.drawable.drug_stone_1, R.drawable.drug_stone_2,
			R.drawable.drug_stone_3, R.drawable.drug_stone_4,
			R.drawable.drug_stone_5, };

	final BadnessAdatper adapter = new BadnessAdatper();
	/**
	 * Names sent as the name extra, matched to rows by index.
	 */
	String[] nameArgs = { "宝华药行", "国大药房", "老百姓大药房", "一号大药房", "中联大药房", "海王星辰" };
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_drugstone_layout);

		BaseApplication.getInstance().addActivity(this);
		ViewUtils.inject(this);
		initViews();
		initDatas();
	}

	@Override
	public void initViews() {
		super.initViews();
		UtilService.initTitle(this, "药店评价", null, null);

	}

	// 初始化数据和监听器
	private void initDatas() {
		badNessLv.setAdapter(adapter);
		badNessLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}

		});
	}

	class BadnessAdatper extends BaseAdapter {

		private class ViewHolder {
			TextView nameTv;
			Button assessBtn;
		};

		@Override
		public int getCount() {
			return storeAssessArgs.length;
		}

		@Override
		public Object getItem(int position) {
			return storeAssessArgs[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BadnessAdatper.ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.more_drugstone_item,
						null);
				holder.nameTv = (TextView) convertView
						.findViewById(R.id.name_tv);
				holder.assessBtn = (Button) convertView
						.findViewById(R.id.assess_btn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The store is shown by setting the drawable as the text view's background rather than
			// by text.
			holder.nameTv.setBackgroundResource(storeAssessArgs[position]);
			// A new listener is set on each bind so a recycled row's button carries its current
			// position, not the one it was first created for.
			holder.assessBtn.setOnClickListener(new AssessListener(position));
			return convertView;
		}

		/**
		 * Holds the row position captured when the row was bound.
		 */
		class AssessListener implements android.view.View.OnClickListener {
			int position;

			public AssessListener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DrugstoneBadnessActivity.this,
						MoreAssessActivity.class);
				// The name and type extras are added only when nameArgs has an entry for this
				// position, while drugstoneIndex is always sent. Both arrays hold six entries, so
				// each of the six rows gets all three extras.
				if (nameArgs.length > position) {
					intent.putExtra("name", nameArgs[position]);
					intent.putExtra("type", "drugstone");
				}
				intent.putExtra("drugstoneIndex", position);
				startActivity(intent);
			}

		}
	}
}
