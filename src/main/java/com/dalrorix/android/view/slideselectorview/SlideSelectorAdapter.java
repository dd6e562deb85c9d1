/*
 * The wheel data contract: item count, item text by index and maximum display length.
 */
package com.dalrorix.android.view.slideselectorview;

public interface SlideSelectorAdapter {
    int getItemsCount();

    String getItem(int index);

    int getMaximumLength();
}
