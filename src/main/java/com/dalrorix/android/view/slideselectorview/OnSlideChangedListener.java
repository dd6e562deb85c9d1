package com.dalrorix.android.view.slideselectorview;

/**
 * 滚轮项变化时回调
 */
public interface OnSlideChangedListener {
    /**
     * 监听对象
     *
     * @param slideSelectorView SlideSelectorView
     * @param oldValue   老的数据
     * @param newValue   新的数据
     */
    void onChanged(SlideSelectorView slideSelectorView, int oldValue, int newValue);
}
