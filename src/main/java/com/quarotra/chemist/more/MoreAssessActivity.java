/*
 * Shows a rating screen with three rating bars. The "type" and "name" extras from the launching
 * intent set the title. A commit icon in the title bar shows a success toast and closes the
 * screen. onCreate must inflate the layout and inject views before getPassParam runs, because
 * getPassParam writes to the injected nameTv.
 */
package com.quarotra.chemist.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quarotra.chemist.BaseActivity;
import com.quarotra.chemist.R;
import com.quarotra.chemist.util.UtilService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 评价
 *
 */
@SuppressWarnings("deprecation")
public class MoreAssessActivity extends BaseActivity{

	@ViewInject(R.id.name_tv)
	TextView nameTv;
	@ViewInject(R.id.rating1)
	RatingBar ratingBar1;
	@ViewInject(R.id.rating3)
	RatingBar ratingBar3;
	private RatingBar ratingBar2;
	ImageView[] firstImgArgs,secondImgArgs;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The feature request has to come before setContentView, because Android rejects window
		// features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_assess_layout);
		// This fills the @ViewInject fields from the inflated layout, so it must follow
		// setContentView and precede getPassParam, which uses nameTv.
		ViewUtils.inject(this);
		getPassParam();
		// The title bar's third right-hand slot is reused as the commit button, made visible here
		// and given its own drawable and click handler.
		TextView leftIconTv = (TextView) findViewById(R.id.title_right_three);
		leftIconTv.setVisibility(View.VISIBLE);
		leftIconTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.more_commit));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		// The margins are raw pixel values, not density-independent units.
		lp.setMargins(10, 0, 10, 0);
		leftIconTv.setLayoutParams(lp);
		leftIconTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UtilService.showToast(MoreAssessActivity.this, "评价成功");
				finish();
			}
		});
		// ratingBar2 has no @ViewInject annotation, so it is looked up by hand after injection.
		ratingBar2 = (RatingBar) findViewById(R.id.rating2);
		ratingBar1.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				ratingBar1.setRating(rating);
			}
		});
		ratingBar2.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				ratingBar2.setRating(rating);
			}
		});
		ratingBar3.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				ratingBar3.setRating(rating);
			}
		});
	}

	/**
	 * A type of "drug" gives a fixed title, and "drugstone" builds the title from the name extra.
	 * Any other or missing type leaves the title as the layout defines it. The name is written to
	 * nameTv, but the view is then hidden.
	 */
	private void getPassParam() {
		Intent intent = getIntent();
		String name = intent.getStringExtra("name");
		String type = intent.getStringExtra("type");
		if(type!=null&&type.equals("drug")){
			UtilService.initTitle(this, "药品评价", null, null);
		}else if(type!=null&&type.equals("drugstone")){
			UtilService.initTitle(this, "对"+name+"的评价", null, null);
		}
		nameTv.setText(name);
		nameTv.setVisibility(View.GONE);
	}
}
