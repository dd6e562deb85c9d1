/*
 * A Dialog built with the BaseDialog style. setInScreenBottom docks its window at the bottom edge
 * and stretches it to full width by rewriting the window's layout attributes.
 */
package com.dalrorix.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.dalrorix.android.R;

/**
 * 对话框基类：无标题、透明背景（R.style.BaseDialog）
 */
public class BaseDialog extends Dialog {

	public BaseDialog(Context context) {
		super(context, R.style.BaseDialog);
	}

	/**
	 * 显示在屏幕底部，宽度占满屏幕
	 */
	public void setInScreenBottom() {
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		// The changed width takes effect only once the attributes are set back on the window.
		window.setAttributes(lp);
	}
}
