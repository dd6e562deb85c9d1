package com.dalrorix.android.view.slideselectorview;

/**
 * 滚轮滚动时候的监听回调
 */
public interface OnSlideScrollListener {
    /**
     * 滑动开始监听
     * @param slideSelectorView SlideSelectorView
     */
    void onScrollingStarted(SlideSelectorView slideSelectorView);

    /**
     * 滑动停止监听
     * @param slideSelectorView SlideSelectorView
     */
    void onScrollingFinished(SlideSelectorView slideSelectorView);
}
