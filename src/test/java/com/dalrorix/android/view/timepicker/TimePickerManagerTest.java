/*
 * Lays out three wheels 720 pixels wide, drags them with synthetic touch events, and checks what
 * the manager reports. As the assertions show, getYear, getMonth and getDay return the tens digit,
 * the units digit and the unit text.
 */
package com.dalrorix.android.view.timepicker;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.dalrorix.android.view.slideselectorview.SlideSelectorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimePickerManagerTest {

	/** Drags the wheel by whole rows: a positive count moves the finger down (earlier items). */
	private static void drag(SlideSelectorView wheel, int rows) {
		// One row is taken as a fifth of the wheel height, so a drag of -2 moves the finger up by
		// two of those rows.
		float row = wheel.getHeight() / 5f;
		float x = wheel.getWidth() / 2f;
		float y = wheel.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + rows * row, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + rows * row, 0));
	}

	@Test
	public void theWheelsGiveTheChosenNumberAndUnit() {
		Context context = RuntimeEnvironment.getApplication();
		LinearLayout layout = new LinearLayout(context);
		SlideSelectorView decade = new SlideSelectorView(context);
		SlideSelectorView units = new SlideSelectorView(context);
		SlideSelectorView unit = new SlideSelectorView(context);
		layout.addView(decade);
		layout.addView(units);
		layout.addView(unit);

		TimePickerManager manager = new TimePickerManager();
		manager.initDateTimePicker(decade, units, unit, 0, 0, 0, 2, 5, 1);
		// Measuring and laying out gives the wheels real sizes, which drag needs to compute its
		// rows and touch points.
		layout.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST));
		layout.layout(0, 0, 720, layout.getMeasuredHeight());
		assertEquals("2", manager.getYear());
		assertEquals("5", manager.getMonth());
		assertEquals("月", manager.getDay());

		// 十位、个位往上拨，单位往下拨：37 岁
		drag(units, -2);
		drag(decade, -1);
		drag(unit, 1);
		assertEquals("3", manager.getYear());
		assertEquals("7", manager.getMonth());
		assertEquals("岁", manager.getDay());
		// 单位只有岁和月
		drag(unit, 3);
		assertEquals("岁", manager.getDay());
		drag(unit, -3);
		assertEquals("月", manager.getDay());
	}
}
