/*
 * Bottom-anchored dialog that shows year, month and day selectors driven by a
 * BirthDayPickerManager and reports the picked date to a listener. Each constructor runs setup in
 * a fixed order: layout, window options, manager, view lookup, then picker and button wiring,
 * which needs both the manager and the views to exist. The no-date constructor starts at today;
 * the Calendar constructor starts at that date and uses a different layout. setParamBirthday can
 * later re-run the wiring with a parsed date. Both buttons notify the listener if one is set, then
 * dismiss.
 */
package com.quarotra.chemist.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalrorix.android.dialog.BaseDialog;
import com.dalrorix.android.view.slideselectorview.SlideSelectorView;
import com.dalrorix.android.view.timepicker.BirthDayPickerManager;
import com.quarotra.chemist.R;
import com.quarotra.chemist.bean.DateBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 
 * 选择日期
 */
public class ChooseBirthDayDialog extends BaseDialog {
	/** 年控件*/
	private SlideSelectorView mYearView;
	/** 月控件*/
	private SlideSelectorView mMonthView;
	/** 日控件*/
	private SlideSelectorView mDayView;
	
	/** 标题*/
	private TextView mTitleView;
	private Button mCloseBtn;
	private Button mOkBtn;
	
	/**
	 * Optional; when null the buttons still dismiss the dialog but report nothing.
	 */
	private ChooseBirthDayListener mChooseDateListener;
	
	private BirthDayPickerManager mTimePickerManager;
	
	public ChooseBirthDayDialog(final Context context) {
		super(context);
		setContentView(R.layout.dialog_choose_date_layout);
		initInfos();
		initDatas();
		initViews();
		initEvents();
	}
	
	public ChooseBirthDayDialog(final Context context, Calendar calendar) {
		super(context);
		setContentView(R.layout.dialog_choose_birthday_layout);
		initInfos();
		initDatas();
		initViews();
		initEvents4Specify(calendar);
	}
	
	private void initInfos(){
		setCanceledOnTouchOutside(false);
		setInScreenBottom();
	}
	
	private void initDatas(){
		mTimePickerManager = new BirthDayPickerManager();
	}
	
	private void initViews(){
		mYearView = (SlideSelectorView) findViewById(R.id.yearView);
		mMonthView = (SlideSelectorView) findViewById(R.id.monthView);
		mDayView = (SlideSelectorView) findViewById(R.id.dayView);
		
		mTitleView = (TextView) findViewById(R.id.dialogTitleView);
		mCloseBtn = (Button) findViewById(R.id.dialogCloseBtn);
		mOkBtn = (Button) findViewById(R.id.dialogOkBtn);
	
	}
	
	private void initEvents(){
		
		Calendar calendar = Calendar.getInstance();
		
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH); //0-based
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		
		// Example: on 5 March, Calendar gives month 2, so the picker receives (year, 2, 5) as-is.
		initEvents(year, month, day);
		
		
	}
	
	private void initEvents(int year, int month, int day){
		mTimePickerManager.initDateTimePicker(mYearView, mMonthView, mDayView, year, month, day);

		
		mOkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mChooseDateListener != null){
					// The date comes from the manager's selection at click time, not from the
					// values given to initDateTimePicker.
					DateBean dateBean = new DateBean(mTimePickerManager.getYear(), mTimePickerManager.getMonth(), mTimePickerManager.getDay());
					mChooseDateListener.onPositive(dateBean);
				}
				dismiss();
			}
		});
		
		mCloseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mChooseDateListener != null)
					mChooseDateListener.onNegative();
				dismiss();
			}
		});
	
	}
	
	/**
	 * 用指定日期初始化选择器和按钮事件
	 * @param calendar
	 */
	private void initEvents4Specify(Calendar calendar){
		
		// The three Calendar fields are passed unchanged, so the month stays 0-based just as in
		// initEvents.
		mTimePickerManager.initDateTimePicker(mYearView, mMonthView, mDayView, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		
		mOkBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mChooseDateListener != null){
					DateBean dateBean = new DateBean(mTimePickerManager.getYear(), mTimePickerManager.getMonth(), mTimePickerManager.getDay());
					mChooseDateListener.onPositive(dateBean);
				}
				
				dismiss();
			}
		});
		
		mCloseBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mChooseDateListener != null)
					mChooseDateListener.onNegative();
				
				dismiss();
			}
		});
	}
	
	/**
	 * Writes to the layout's own title view, not the window title.
	 */
	public void setTitle(String title){
		mTitleView.setText(title);
	}
	
	@Override
	public void setTitle(int titleId) {
		// Resolves the resource string and delegates to the String overload, so both paths fill
		// the same TextView.
		setTitle(getContext().getString(titleId));
	}
	
	/**
	 * 设置生日参数
	 */
	public void setParamBirthday(String birthDay){
		// Accepts "/" or "-" separators: "1990/07/15" becomes "1990-07-15" and is passed on as
		// year 1990, month 6, day 15. Null or empty input falls back to today. An unparsable
		// string is caught and leaves the picker and listeners as the constructor set them.
		if(birthDay != null && birthDay.length() > 0){
			try{
				String strBirth = birthDay.replace("/", "-");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date birthDate = sdf.parse(strBirth);
				//将生日解析成Calendar类型
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(birthDate);
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH); //0-based
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				// Re-running initEvents rebinds the picker and replaces both button listeners.
				initEvents(year, month, day);
			}catch(ParseException e){
				
			}
			
		}else{
			initEvents();
		}
	}
	
	public void setChooseDateListener(ChooseBirthDayListener chooseDateListener) {
		this.mChooseDateListener = chooseDateListener;
	}
	
	public interface ChooseBirthDayListener{
		void onPositive(DateBean dateBean);
		void onNegative();
	}
}
