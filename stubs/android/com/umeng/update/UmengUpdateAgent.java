// Stand-in for the Umeng update SDK (com.umeng.update): there is no update service, so no update
// is ever found and no dialog shows; the dialog listener is only kept.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	private static UmengDialogButtonListener dialogListener;

	public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
	}

	public static void update(Context context) {
	}

	public static void forceUpdate(Context context) {
	}

	public static void setDialogListener(UmengDialogButtonListener listener) {
		dialogListener = listener;
	}
}
