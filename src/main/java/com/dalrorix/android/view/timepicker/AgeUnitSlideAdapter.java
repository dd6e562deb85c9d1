/*
 * Lists a contiguous slice of four fixed unit labels: index 0 maps to UNITS[minValue], so the
 * count is max - min + 1.
 */
package com.dalrorix.android.view.timepicker;

import com.dalrorix.android.view.slideselectorview.SlideSelectorAdapter;

/**
 * 年龄单位的适配器：单位下标min到max（含），0岁，1月，2天，3时
 */
public class AgeUnitSlideAdapter implements SlideSelectorAdapter {

    private static final String[] UNITS = {"岁", "月", "天", "时"};

    private int minValue;

    private int maxValue;

    public AgeUnitSlideAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public String getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            // Both bounds must lie in 0..3, or this indexing throws. With min 1 and max 3 there
            // are 3 items, and index 0 gives UNITS[1].
            return UNITS[minValue + index];
        }
        // Null for an out-of-range index, which SlideSelectorView skips when drawing.
        return null;
    }

    /**
     * 单位都是一个中文字符，中文字符按2个字符计算
     */
    @Override
    public int getMaximumLength() {
        return 2;
    }

}
