/*
 * Lists the integers from minValue to maxValue inclusive as decimal strings, so 1..31 gives 31
 * items and index 0 gives "1".
 */
package com.dalrorix.android.view.timepicker;

import com.dalrorix.android.view.slideselectorview.SlideSelectorAdapter;

/**
 * 数字的适配器：min到max（含）
 */
public class NumericSlideAdapter implements SlideSelectorAdapter {

    private int minValue;

    private int maxValue;

    public NumericSlideAdapter(int minValue, int maxValue) {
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
            return String.valueOf(minValue + index);
        }
        return null;
    }

    @Override
    public int getMaximumLength() {
        // The longer bound's digit count, with a minus sign counted: -10..5 gives 3.
        return Math.max(String.valueOf(minValue).length(), String.valueOf(maxValue).length());
    }

}
