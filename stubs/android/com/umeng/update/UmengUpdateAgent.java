// Stand-in for the Umeng update SDK (com.umeng.update): there is no update service, so no update
// is ever found and no dialog shows, so the dialog listener is never called.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
	}

	public static void update(Context context) {
	}

	public static void forceUpdate(Context context) {
	}

	public static void setDialogListener(UmengDialogButtonListener listener) {
	}
}
