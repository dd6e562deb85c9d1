/*
 * A custom View that draws a vertical wheel of texts from a SlideSelectorAdapter: the current item
 * is centred in the selected colour and size, with its neighbours above and below. onTouchEvent
 * turns vertical drags into whole-row steps through setCurrentItem, plus a leftover pixel offset
 * that onDraw adds to every row so the text follows the finger; on release the offset is rounded
 * to the nearest row. setCurrentItem wraps or clamps the index and notifies change listeners only
 * on a real change. Scroll listeners hear one start and one finish per drag.
 */
package com.dalrorix.android.view.slideselectorview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dalrorix.android.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择控件：显示当前项及上下相邻的项，上下拖动切换当前项
 */
public class SlideSelectorView extends View {

    /**
     * 可见的行数：当前项及上下各两项
     */
    private static final int VISIBLE_ITEMS = 5;

    /**
     * May be null. Reads go through getItemsCount, which treats a missing adapter as zero items.
     */
    private SlideSelectorAdapter mAdapter;

    /**
     * Kept within 0..count-1 by setCurrentItem and setAdapter, and stays 0 while the list is
     * empty.
     */
    private int mCurrentItem = 0;

    //单位文字，显示在当前项的右边
    private String mLabel;

    private int mTextColor;

    private int mTextColorSelect;

    private float mTextSize;

    private float mTextSizeSelect;

    //当前项的背景
    private Drawable mSelecter;

    //是否循环滚动
    private boolean mIsCyclic;

    /**
     * A single paint shared by measuring and drawing. Its size, colour and alignment are set again
     * before each use because every step changes them.
     */
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Listeners are called in the order they were added.
     */
    private List<OnSlideChangedListener> mChangingListeners = new LinkedList<OnSlideChangedListener>();

    private List<OnSlideScrollListener> mScrollingListeners = new LinkedList<OnSlideScrollListener>();

    //上一次换行时手指的位置
    private float mLastY;

    //不足一行的拖动距离
    private float mOffset;

    /**
     * True from the moment a drag passes the touch slop until UP or CANCEL. It gates the start and
     * finish callbacks so each start is paired with one finish.
     */
    private boolean mIsScrolling;

    /**
     * The minimum movement in pixels before a move counts as a drag, so a tap does not change the
     * item.
     */
    private int mTouchSlop;

    public SlideSelectorView(Context context) {
        this(context, null);
    }

    public SlideSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlideSelectorView);
        mLabel = a.getString(R.styleable.SlideSelectorView_label);
        mTextColor = a.getColor(R.styleable.SlideSelectorView_textColor, 0xFF999999);
        mTextColorSelect = a.getColor(R.styleable.SlideSelectorView_textColorSelect, 0xFF333333);
        // Default sizes are 16sp and 20sp, converted to pixels with the display metrics.
        mTextSize = a.getDimension(R.styleable.SlideSelectorView_textSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
        mTextSizeSelect = a.getDimension(R.styleable.SlideSelectorView_textSizeSelect, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, dm));
        mSelecter = a.getDrawable(R.styleable.SlideSelectorView_selecter);
        mIsCyclic = a.getBoolean(R.styleable.SlideSelectorView_isCyclic, false);
        // The typed array must be recycled once all attributes are read.
        a.recycle();
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 设置适配器：保留当前位置，新数据不足时移到最后一项（例如：31日 -> 28日）
     */
    public void setAdapter(SlideSelectorAdapter adapter) {
        mAdapter = adapter;
        int count = getItemsCount();
        if (mCurrentItem >= count) {
            // A shorter new list moves the index to its last item, for example index 30 with 28
            // items gives 27. An empty list gives 0.
            mCurrentItem = Math.max(count - 1, 0);
        }
        // A relayout is needed because the measured width depends on the adapter's
        // getMaximumLength.
        requestLayout();
        invalidate();
    }

    /**
     * 设置当前项（循环时取模，否则限制在范围内），变化时回调OnSlideChangedListener
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (mIsCyclic) {
            // Java's % keeps the sign of the dividend, hence the double modulo. With 12 items, -1
            // gives 11 and 13 gives 1.
            index = (index % count + count) % count;
        } else {
            index = Math.max(0, Math.min(index, count - 1));
        }
        // Same index: no callback and no redraw.
        if (index != mCurrentItem) {
            int oldValue = mCurrentItem;
            mCurrentItem = index;
            for (OnSlideChangedListener listener : mChangingListeners) {
                listener.onChanged(this, oldValue, index);
            }
            invalidate();
        }
    }

    public int getCurrentItemIndex() {
        return mCurrentItem;
    }

    /**
     * 当前项的文字，没有数据时为null
     */
    public String getCurrentItemData() {
        return getItemsCount() == 0 ? null : mAdapter.getItem(mCurrentItem);
    }

    public void addChangingListener(OnSlideChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void addScrollingListener(OnSlideScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    private int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    /**
     * 行高：控件高度平分给可见的行，未布局时按选中文字大小计算
     */
    private float getItemHeight() {
        // Uses the full view height, padding included. With a height of 500, each row is 100.
        return getHeight() > 0 ? (float) getHeight() / VISIBLE_ITEMS : mTextSizeSelect * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 宽度：最大长度个半角字符，加上左右两边单位文字的位置
        mPaint.setTextSize(mTextSizeSelect);
        // One digit at the selected size serves as the character width for the whole item text.
        float charWidth = mPaint.measureText("0");
        int maxLength = mAdapter == null ? 0 : mAdapter.getMaximumLength();
        mPaint.setTextSize(mTextSize);
        // The label is measured at the normal size plus one character of spacing, and is 0 when
        // there is no label.
        float labelWidth = mLabel == null ? 0 : mPaint.measureText(mLabel) + charWidth;
        // Label space is reserved on both sides so the text drawn at centerX stays centred with
        // the label to its right. With charWidth 10, maxLength 2 and labelWidth 26: (2+2)*10 + 52
        // = 92, plus padding.
        int width = (int) ((maxLength + 2) * charWidth + 2 * labelWidth) + getPaddingLeft() + getPaddingRight();
        // Five rows of twice the selected text size. With a selected size of 60px: 600 plus
        // padding.
        int height = (int) (VISIBLE_ITEMS * mTextSizeSelect * 2) + getPaddingTop() + getPaddingBottom();
        // resolveSize keeps an exact spec and caps the wanted size at an at-most spec.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        float itemHeight = getItemHeight();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        if (mSelecter != null) {
            // The selector background covers exactly the middle row.
            mSelecter.setBounds(0, (int) (centerY - itemHeight / 2), getWidth(), (int) (centerY + itemHeight / 2));
            mSelecter.draw(canvas);
        }
        mPaint.setTextAlign(Paint.Align.CENTER);
        // 多画上下各一行，拖动时从边上移进来
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = mCurrentItem + i;
            if (mIsCyclic) {
                // Cyclic lists wrap, so rows above item 0 show the last items.
                index = (index % count + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = mAdapter.getItem(index);
            // Adapters return null for an index outside their range, and such a row is skipped.
            if (text == null) {
                continue;
            }
            mPaint.setColor(i == 0 ? mTextColorSelect : mTextColor);
            mPaint.setTextSize(i == 0 ? mTextSizeSelect : mTextSize);
            // The baseline is computed after setTextSize because ascent and descent depend on the
            // paint's current size.
            canvas.drawText(text, centerX, getBaseline(centerY + i * itemHeight + mOffset), mPaint);
        }
        if (mLabel != null) {
            String current = getCurrentItemData();
            mPaint.setTextSize(mTextSizeSelect);
            // The label sits right of the current text, measured at the selected size, with half a
            // digit width between them. It stays at centerY while the rows move.
            float textWidth = current == null ? 0 : mPaint.measureText(current);
            float gap = mPaint.measureText("0") / 2;
            mPaint.setTextSize(mTextSize);
            mPaint.setColor(mTextColorSelect);
            mPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(mLabel, centerX + textWidth / 2 + gap, getBaseline(centerY), mPaint);
        }
    }

    /**
     * 文字垂直居中于centerY时的基线（按画笔当前的文字大小）
     */
    private float getBaseline(float centerY) {
        // ascent is negative and descent positive. With ascent -30 and descent 8, the baseline is
        // centerY + 11.
        return centerY - (mPaint.ascent() + mPaint.descent()) / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getItemsCount() == 0) {
            // Returning false leaves the gesture to other views while there is nothing to scroll.
            return false;
        }
        float itemHeight = getItemHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                mOffset = 0;
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mLastY;
                if (!mIsScrolling) {
                    // mLastY stays at the down point, so the slop distance still counts toward
                    // rows once a drag begins.
                    if (Math.abs(dy) < mTouchSlop) {
                        break;
                    }
                    mIsScrolling = true;
                    for (OnSlideScrollListener listener : mScrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                // 向下拖动显示前面的项，向上拖动显示后面的项
                int rows = (int) (dy / itemHeight);
                if (rows != 0) {
                    // Advances the anchor by whole rows only, so the partial row remains in the
                    // offset.
                    mLastY += rows * itemHeight;
                    setCurrentItem(mCurrentItem - rows);
                }
                // The remainder, 15 in the example, is added to every row's y in onDraw.
                mOffset = event.getY() - mLastY;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsScrolling) {
                    // 剩余的拖动超过半行时再移一项
                    int rest = Math.round(mOffset / itemHeight);
                    mOffset = 0;
                    setCurrentItem(mCurrentItem - rest);
                    mIsScrolling = false;
                    for (OnSlideScrollListener listener : mScrollingListeners) {
                        listener.onScrollingFinished(this);
                    }
                }
                invalidate();
                break;
        }
        // Consuming ACTION_DOWN is what makes the view receive the rest of the gesture.
        return true;
    }

}
