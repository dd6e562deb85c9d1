package com.quarotra.chemist.view;

import android.widget.PopupWindow;

/**
 * 类型选择的弹出窗口（RelateManager的性别选择只会关闭它）。
 */
public class TypePopwindow extends PopupWindow {

}
