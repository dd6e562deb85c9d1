/*
 * Supplies a fixed list of strings to a slide selector wheel. The count and the items are read
 * straight from that list. getMaximumLength returns either a width the caller passes in, or one
 * computed once at construction that counts Chinese characters as two and is never below 5.
 */
package com.dalrorix.android.view.slideselectorview;

import com.dalrorix.android.utils.CustomTextUtils;

import java.util.ArrayList;

/**
 * 文本内容的适配器
 */
public class CommSlideAdapter implements SlideSelectorAdapter {

    /**
     * This is the lower bound for the computed width, and also the value used when the list is
     * null or empty.
     */
    private final int DATALENGTH_DEFAULT = 5;

    private ArrayList<String> mDataList;

    //textContent的最大长度
    private int maxDataLength;

    public CommSlideAdapter(ArrayList<String> dataList) {
        this.mDataList = dataList;
        // The width is computed only here, so later changes to the list's contents do not update
        // maxDataLength.
        this.maxDataLength = calculateMaxDataLength();
    }

    public CommSlideAdapter(ArrayList<String> dataList, int maxDataLength) {
        this.mDataList = dataList;
        this.maxDataLength = maxDataLength;
    }

    /**
     * 计算textContent的最大长度（中文字符按2个字符计算，结果不少于5个字符）
     *
     * @return 最大长度
     */
    private int calculateMaxDataLength() {
        int resultLength = 0;
        if (mDataList == null || mDataList.isEmpty()) {
            return DATALENGTH_DEFAULT;
        }

        int tempLength;

        for (String data : mDataList) {
            //初始化 tempLength--> 含中文字符长度
            tempLength = data.length();

            //抽取字符串的每个字符
            char[] tempChars = data.toCharArray();

            // Each character that CustomTextUtils.isChinese accepts adds one more to the string
            // length. For example, "ab中" gives 3 + 1 = 4, and Math.max with 5 then returns 5.
            for (char tempChar : tempChars) {
                if (CustomTextUtils.isChinese(tempChar)) {
                    tempLength++;
                }
            }
            if (tempLength > resultLength) {
                resultLength = tempLength;
            }
        }
        return Math.max(resultLength, DATALENGTH_DEFAULT);
    }


    @Override
    public int getItemsCount() {
        // A null list reports zero items.
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public String getItem(int index) {
        return mDataList.get(index);
    }

    @Override
    public int getMaximumLength() {
        return maxDataLength;
    }

}
