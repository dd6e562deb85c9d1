/*
 * Turns a ListView into a list that refreshes when the user drags past its top or bottom edge,
 * using an inflated header and footer whose padding follows the finger. onTouchEvent sends down,
 * move and up events to paired header and footer handlers. Each edge has a four-value state (done,
 * pull, release, refreshing), and each change of that state is shown through onHeaderStateChange
 * or onFooterStateChange, which set texts, arrow rotation and padding. A registered listener sets
 * that edge to TYPE_PULL_REFRESH, so releasing past the threshold calls it. The caller must then
 * call the matching complete method to collapse the header or footer again.
 */
package com.dalrorix.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrorix.android.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 自定义上拉下拉刷新布局 RefreshListView
 * 
 */
@SuppressLint("NewApi")
public class RefreshListView extends ListView {
    /**
     * Header views are inflated once in initViews; their visibility and padding are then changed
     * only through onHeaderStateChange and setOnPullDownRefreshListener.
     */
    private View mHeaderRootView;
    private ImageView mHeaderArrow;
    private ProgressBar mHeaderProgressBar;
    private TextView mHeaderTitle;
    private TextView mHeaderLastUpdated;
    /**
     * Natural header height from measureView; it hides the header as negative top padding and is
     * the drag distance, after RATIO scaling, that moves pull-down into the release state.
     */
    private int mHeaderHeight;

    private View mFooterRootView;
    private ImageView mFooterArrow;
    private ProgressBar mFooterProgressBar;
    private TextView mFooterTitle;
    private TextView mFooterLastUpdated;
    /**
     * Natural footer height, used like mHeaderHeight but as bottom padding; pull-up reaches
     * release only when the scaled drag is strictly greater than this value.
     */
    private int mFooterHeight;
    
    private OnPullUpRefreshListener mOnPullUpRefreshListener;
    private OnPullDownRefreshListener mOnPullDownRefreshListener;
    private int mFooterMarginBottomH; // 按下时列表从顶部即可看到末尾，上拉时需要额外补偿的底部偏移

    /**
     * States for each edge, kept separately in mRefreshDownState and mRefreshUpState; they are
     * compared as plain ints in the switch statements below.
     */
    private final int STATE_DONE = 0;
    private final int STATE_PULL_TO_REFRESH = 1;
    private final int STATE_RELEASE_TO_REFERESH = 2;
    private final int STATE_REFERESHING = 3;

    /**
     * 刷新的类型，上拉或者是下拉刷新
     * 
     */
    public enum PullRefreshType {
        TYPE_PULL_REFRESH,// 正常的刷新，松开后进入刷新状态并回调监听
        TYPE_PULL_BUFF, // 可以拉动，但松开后不执行刷新，直接回到done状态
        TYPE_PULL_NULL  // 不处理拉动
    }
    
    /**
     * Both types start as TYPE_PULL_BUFF and are changed either by the type setters or by the
     * listener setters, whichever runs last.
     */
    private PullRefreshType mPullDownRefreshType;
    private PullRefreshType mPullUpRefreshType;

    private int mRefreshDownState;
    private int mRefreshUpState;

    /**
     * Finger travel is divided by this, so a 300 px drag moves the header or footer by 100 px.
     */
    private final float RATIO = 3.0f;
    /**
     * mStartY is the first Y seen at a list edge during the current gesture and mTempY the latest
     * Y; both edge handlers share them.
     */
    private float mTempY;
    private float mStartY;
    private int mScrrenH;

    /**
     * Reset on every ACTION_DOWN so that the next qualifying move records a new mStartY.
     */
    private boolean isRecorded;
    
    /**
     * Set on entering release, so the next pull state plays mPullAnimation to turn the arrow back;
     * a pull that starts from done leaves the arrow still.
     */
    private boolean isPullUpBack;
    private boolean isPullDownBack;
    
    /**
     * When true, onMeasure measures the list to the height of all its rows instead of the height
     * its parent offers.
     */
    private boolean isNeedCalcuH;

    /**
     * Both rotations keep their end angle (fill after), so the arrow stays flipped between the
     * release and pull states.
     */
    private Animation mPullAnimation;
    private Animation mReverseAnimation;

    public RefreshListView(Context context) {
        super(context);
        init(context);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Suppresses the warnings for the deprecated getColor and getDrawable calls made in initDatas
     * and initViews.
     */
    @SuppressWarnings("deprecation")
    private void init(Context context) {
        initDatas(context);
        initViews(context);
    }
    
    private void initDatas(Context context)
    {
        // Full display height in pixels, used in onTouchActionDown to size the extra bottom offset
        // for short lists.
        mScrrenH = context.getResources().getDisplayMetrics().heightPixels;
        
        mRefreshDownState = STATE_DONE;
        mRefreshUpState = STATE_DONE;
        mPullDownRefreshType = PullRefreshType.TYPE_PULL_BUFF;
        mPullUpRefreshType = PullRefreshType.TYPE_PULL_BUFF;
        
        // Rotates from -180 to 0 degrees about the arrow's centre over 150 ms; mReverseAnimation
        // below runs the same turn in reverse.
        mPullAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mPullAnimation.setDuration(150);
        mPullAnimation.setFillAfter(true);
        mPullAnimation.setInterpolator(new LinearInterpolator());
        mReverseAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mReverseAnimation.setDuration(150);
        mReverseAnimation.setFillAfter(true);
        mReverseAnimation.setInterpolator(new LinearInterpolator());
        
        setCacheColorHint(getResources().getColor(R.color.transparent));
    }
    
    private void initViews(Context context)
    {
        setBackgroundColor(getResources().getColor(R.color.list_bg));
        setDivider(getResources().getDrawable(R.drawable.list_diever));
        LayoutInflater inflater = LayoutInflater.from(context);
        
        // header view
        mHeaderRootView = inflater.inflate(R.layout.item_listview_header_layout, null);
        mHeaderArrow = (ImageView)mHeaderRootView.findViewById(R.id.arrow);
        mHeaderProgressBar = (ProgressBar)mHeaderRootView.findViewById(R.id.progerssbar);
        mHeaderTitle = (TextView)mHeaderRootView.findViewById(R.id.title);
        mHeaderLastUpdated = (TextView)mHeaderRootView.findViewById(R.id.updated);
        // Every header state in onHeaderStateChange keeps this view gone as well.
        mHeaderLastUpdated.setVisibility(View.GONE);
        mHeaderArrow.setMinimumWidth(70);
        mHeaderArrow.setMaxHeight(50);
        // The header stays invisible until a pull-down listener is set.
        mHeaderRootView.setVisibility(View.INVISIBLE);
        
        // footer view
        mFooterRootView = inflater.inflate(R.layout.item_listview_footer_layout, null);
        mFooterArrow = (ImageView)mFooterRootView.findViewById(R.id.arrow);
        mFooterProgressBar = (ProgressBar)mFooterRootView.findViewById(R.id.progerssbar);
        mFooterTitle = (TextView)mFooterRootView.findViewById(R.id.title);
        mFooterLastUpdated = (TextView)mFooterRootView.findViewById(R.id.updated);
        mFooterLastUpdated.setVisibility(View.GONE);
        mFooterArrow.setMinimumWidth(70);
        mFooterArrow.setMaxHeight(50);
        mFooterRootView.setVisibility(View.INVISIBLE);
        
        // 测量headr view 和footer view的高度
        measureView(mHeaderRootView);
        measureView(mFooterRootView);
        mHeaderHeight = mHeaderRootView.getMeasuredHeight();
        mFooterHeight = mFooterRootView.getMeasuredHeight();
        
        // A negative top padding equal to the measured height pulls the header content out of
        // sight; the STATE_DONE branch restores this same value.
        mHeaderRootView.setPadding(0, -1 * mHeaderHeight, 0, 0);
        mHeaderRootView.invalidate();
        // The footer is collapsed in the same way with negative bottom padding; the STATE_DONE
        // branch of onFooterStateChange restores it.
        mFooterRootView.setPadding(0, 0, 0, -1 * mFooterHeight);
        mFooterRootView.invalidate();
        
        // Adding the header and footer makes them list rows, so getCount and the visible positions
        // used by the touch handlers include them.
        addHeaderView(mHeaderRootView);
        addFooterView(mFooterRootView);
        setDivider(getResources().getDrawable(R.drawable.list_diever));
    }
    
    /**
     * 测量view的实际高度
     * @param child
     */
    private void measureView(View child) {
        // Inflating with a null parent leaves no layout params, so it falls back to full width and
        // wrapped height.
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // With a parent spec of 0 the width is measured without a bound from the parent.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // A fixed positive height is measured exactly; match or wrap heights are measured
        // unspecified, so the view reports its natural content height.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    private void onTouchActionDown(MotionEvent ev) {
        // Clears the bottom offset and the recorded start point at the start of each gesture, so
        // values from the last gesture do not carry over.
        mFooterMarginBottomH = 0;
        isRecorded = false;
        if (getFirstVisiblePosition() == 0) {
            int lastVisiblePosition = getLastVisiblePosition();
            int count = getCount();
            // Because the header and footer count as rows, a last visible position of count-1 or
            // count-2 means the footer, or the row just above it, is on screen.
            if (lastVisiblePosition == count - 1
                    || lastVisiblePosition == count - 2) {
                // The list shows its top and end at once, so a pull-up has to push the footer down
                // by nearly a screen. For example, a 1920 px screen and an 80 px footer give 1840
                // px, which is added only in TYPE_PULL_REFRESH mode.
                mFooterMarginBottomH = mScrrenH - mFooterRootView.getHeight();
            }
        }
    }

    private void onTouchActionMove(MotionEvent ev) {
        // Both edges get every move; when the first row and the last rows are all visible, both
        // handlers run on the same event with drags of opposite sign.
        onTouchActionMovePullDown(ev);
        onTouchActionMovePullUp(ev);
    }
    
    private void onTouchActionMovePullDown(MotionEvent ev)
    {
        if (mPullDownRefreshType == PullRefreshType.TYPE_PULL_NULL) {
            return;
        }
        
        // Pull-down is tracked only while the first row (the header) is visible.
        if (getFirstVisiblePosition() == 0) {
            mTempY = ev.getY();
            // The first move seen at the top edge becomes the origin for the whole gesture,
            // because isRecorded is shared with the pull-up handler.
            if (!isRecorded) {
                mStartY = mTempY;
                isRecorded = true;
            }
            // Drag down is positive: a 240 px drag gives 80, which reaches release if the header
            // is 80 px tall.
            int moveLength = (int) ((mTempY - mStartY) / RATIO);
            if (mRefreshDownState == STATE_REFERESHING) {// 正在刷新，头部跟随拉动距离
                mHeaderRootView.setPadding(0, moveLength, 0, 0);
            }
            else
            {
                if (mRefreshDownState == STATE_RELEASE_TO_REFERESH) { // 已经到了release的状态
                    // Keeps the list pinned to the top while the header is being pulled, so the
                    // list rows do not scroll under the finger.
                    setSelection(0);
                    // 拉动距离回落到头部高度以下
                    if (moveLength < mHeaderHeight && (mTempY - mStartY) > 0) {
                        mRefreshDownState = STATE_PULL_TO_REFRESH; // 未到done状态之前，为pull状态
                        onHeaderStateChange();
                    } else if ((mTempY - mStartY) <= 0) {
                        mRefreshDownState = STATE_DONE;
                        onHeaderStateChange();
                    }
                } else if (mRefreshDownState == STATE_PULL_TO_REFRESH) {
                    setSelection(0);
                    // 直接到release状态
                    if ((moveLength >= mHeaderHeight)) {
                        mRefreshDownState = STATE_RELEASE_TO_REFERESH;
                        isPullDownBack = true;
                        onHeaderStateChange();
                    }
                    // 到了done状态
                    else if ((mTempY - mStartY) <= 0) {
                        mRefreshDownState = STATE_DONE;
                        onHeaderStateChange();
                    }
                } else if (mRefreshDownState == STATE_DONE) {
                    // Any downward move from done starts the pull state; moving back to or above
                    // the origin returns to done.
                    if ((mTempY - mStartY) > 0) {
                        mRefreshDownState = STATE_PULL_TO_REFRESH;
                        onHeaderStateChange();
                    }
                }

                // 当状态没有到正在刷新的状态，则处理状态切换的时候，padding的位置
                if (mRefreshDownState == STATE_PULL_TO_REFRESH
                        || mRefreshDownState == STATE_RELEASE_TO_REFERESH) {
                    // The header shows as much as the scaled drag allows: with an 80 px header and
                    // moveLength 50, top padding is -30, so 50 px of the header is visible.
                    mHeaderRootView.setPadding(0, moveLength - mHeaderHeight,
                            0, 0);
                }
            }
        }
    }
    
    private void onTouchActionMovePullUp(MotionEvent ev)
    {
        if (mPullUpRefreshType == PullRefreshType.TYPE_PULL_NULL) {
            return;
        }
        
        // Pull-up is tracked only while the footer or the row above it is visible.
        int lastVisiblePosition = getLastVisiblePosition();
        int count = getCount();
        if (lastVisiblePosition == count - 1
                || lastVisiblePosition == count - 2) {
            mTempY = ev.getY();
            if (!isRecorded) {
                mStartY = mTempY;
                isRecorded = true;
            }

            // 拉动距离按RATIO缩小
            int moveLength = (int) ((mStartY - mTempY) * 1.0 / RATIO);
            // Upward drag is positive here, the opposite sign of the pull-down handler; while
            // refreshing, the footer's bottom padding follows the drag directly.
            if (mRefreshUpState == STATE_REFERESHING) { // 正在刷新，底部跟随拉动距离
                if (mPullUpRefreshType == PullRefreshType.TYPE_PULL_REFRESH) {
                    moveLength += mFooterMarginBottomH;
                }

                mFooterRootView.setPadding(0, 0, 0, moveLength);
            } else {
                if (mRefreshUpState == STATE_RELEASE_TO_REFERESH) { // 已经到了release的状态
                    // 拉动距离回落到底部高度以下
                    if (moveLength < mFooterHeight && (mTempY - mStartY) < 0) {
                        mRefreshUpState = STATE_PULL_TO_REFRESH; // 未到done状态之前，为pull状态
                        onFooterStateChange();
                    } else if ((mTempY - mStartY) >= 0) {
                        mRefreshUpState = STATE_DONE;
                        onFooterStateChange();
                    }
                } else if (mRefreshUpState == STATE_PULL_TO_REFRESH) {
                    // 直接到release状态
                    if (moveLength > mFooterHeight) {
                        mRefreshUpState = STATE_RELEASE_TO_REFERESH;
                        // Makes the next return to the pull state play the arrow's back rotation.
                        isPullUpBack = true;
                        onFooterStateChange();
                    }
                    // 到了done状态
                    else if ((mStartY - mTempY) <= 0) {
                        mRefreshUpState = STATE_DONE;
                        onFooterStateChange();
                    }
                } else if (mRefreshUpState == STATE_DONE) {
                    if ((mStartY - mTempY) > 0) {
                        mRefreshUpState = STATE_PULL_TO_REFRESH;
                        onFooterStateChange();
                    }
                }

                // 当状态没有到正在刷新的状态，则处理状态切换的时候，padding的位置
                if (mRefreshUpState == STATE_PULL_TO_REFRESH
                        || mRefreshUpState == STATE_RELEASE_TO_REFERESH) {
                    // With a 60 px footer and moveLength 90, bottom padding is 30 in buff mode, or
                    // 30 plus mFooterMarginBottomH in refresh mode.
                    int paddingBtom = moveLength - mFooterHeight;
                    if (mPullUpRefreshType == PullRefreshType.TYPE_PULL_REFRESH) {
                        paddingBtom += mFooterMarginBottomH;
                    }

                    mFooterRootView.setPadding(0, 0, 0, paddingBtom);
                }
            }
        }
    }

    private void onTouchActionUp(MotionEvent ev) {
        onTouchActionUpPullDown(ev);
        onTouchActionUpPullUp(ev);
    }
    
    private void onTouchActionUpPullDown(MotionEvent ev)
    {
        // 当正在刷新的时候，设置顶部偏移的高度为0
        if (mRefreshDownState == STATE_REFERESHING) {
            // A release during refresh leaves the header fully shown at rest.
            mHeaderRootView.setPadding(0, 0, 0, 0);
        }
        // 若是只到了第一阶段的pull状态，没有到第二阶段的release状态，则直接恢复到done状态
        else if (mRefreshDownState == STATE_PULL_TO_REFRESH) {
            mRefreshDownState = STATE_DONE;
            onHeaderStateChange();
        }
        // 当是release的时候，是正常刷新模式，则启动监听，否则直接到done状态
        else if (mRefreshDownState == STATE_RELEASE_TO_REFERESH) {
            if (mPullDownRefreshType == PullRefreshType.TYPE_PULL_REFRESH) {
                mRefreshDownState = STATE_REFERESHING;
                onHeaderStateChange();
                // The state is set and shown before the listener runs, so a listener that finishes
                // at once and calls onPulldownRefreshComplete ends in done.
                onPullDownRefresh();
            } else {
                mRefreshDownState = STATE_DONE;
                onHeaderStateChange();
            }
        }
    }
    
    private void onTouchActionUpPullUp(MotionEvent ev)
    {
        // 当正在刷新的时候，设置底部偏移的高度为0
        if (mRefreshUpState == STATE_REFERESHING) {
            // A positive offset means the list fits on screen, so it is scrolled back to the top
            // before the footer padding is cleared.
            if (mFooterMarginBottomH > 0) {
                setSelection(0);
            }
            mFooterRootView.setPadding(0, 0, 0, 0);
        }
        // 若是只到了第一阶段的pull状态，没有到第二阶段的release状态，则直接恢复到done状态
        else if (mRefreshUpState == STATE_PULL_TO_REFRESH) {
            mRefreshUpState = STATE_DONE;
            onFooterStateChange();
        }
        // 当是release的时候，是正常刷新模式，则启动监听，否则直接到done状态
        else if (mRefreshUpState == STATE_RELEASE_TO_REFERESH) {
            if (mPullUpRefreshType == PullRefreshType.TYPE_PULL_REFRESH) {
                mRefreshUpState = STATE_REFERESHING;
                onFooterStateChange();
                onPullUpRefresh();
            } else {
                mRefreshUpState = STATE_DONE;
                onFooterStateChange();
            }
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When both edges are TYPE_PULL_NULL, the events go straight to the ListView and no edge
        // state changes.
        if (!isNeedRefesh()) {
            return super.onTouchEvent(ev);
        }

        // Only down, move and up are handled; any other action leaves both edge states as they
        // are.
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            onTouchActionDown(ev);
            break;
        case MotionEvent.ACTION_UP:
            onTouchActionUp(ev);
            break;
        case MotionEvent.ACTION_MOVE:
            onTouchActionMove(ev);
            break;
        default:
            break;
        }
        // The ListView still gets every event, so normal scrolling and clicks keep working during
        // a pull.
        return super.onTouchEvent(ev);
    }
    
    private boolean isNeedRefesh()
    {
        // Refresh handling is on if at least one edge accepts pulls.
        return (mPullDownRefreshType != PullRefreshType.TYPE_PULL_NULL)
                || (mPullUpRefreshType != PullRefreshType.TYPE_PULL_NULL);
    }

    /**
     * Shows mRefreshDownState in the header: the text, the spinner or the arrow, the arrow
     * rotation, and for done or refreshing the padding.
     */
    private void onHeaderStateChange() {
        switch (mRefreshDownState) {
        case STATE_PULL_TO_REFRESH:
            mHeaderProgressBar.setVisibility(View.GONE);
            mHeaderArrow.setVisibility(View.VISIBLE);
            mHeaderTitle.setVisibility(View.VISIBLE);
            mHeaderLastUpdated.setVisibility(View.GONE);
            mHeaderTitle.setText("下拉刷新");
            mHeaderArrow.clearAnimation();
            // The back rotation plays only on a return from release; clearAnimation above first
            // drops the arrow's held angle.
            if (isPullDownBack) {
                mHeaderArrow.startAnimation(mPullAnimation);
                isPullDownBack = false;
            }
            break;
        case STATE_RELEASE_TO_REFERESH:
            mHeaderProgressBar.setVisibility(View.GONE);
            mHeaderArrow.setVisibility(View.VISIBLE);
            mHeaderTitle.setVisibility(View.VISIBLE);
            mHeaderLastUpdated.setVisibility(View.GONE);
            mHeaderTitle.setText(" 松开刷新");
            mHeaderArrow.clearAnimation();
            // Flips the arrow to point the other way, so the user can see that releasing will
            // refresh.
            mHeaderArrow.startAnimation(mReverseAnimation);
            break;
        case STATE_REFERESHING:
            mHeaderProgressBar.setVisibility(View.VISIBLE);
            mHeaderArrow.setVisibility(View.GONE);
            mHeaderTitle.setVisibility(View.VISIBLE);
            mHeaderLastUpdated.setVisibility(View.GONE);
            mHeaderTitle.setText("正在刷新");
            mHeaderArrow.clearAnimation();
            // Zero padding shows the whole header at rest while the refresh runs.
            mHeaderRootView.setPadding(0, 0, 0, 0);
            break;
        case STATE_DONE:
            mHeaderProgressBar.setVisibility(View.GONE);
            mHeaderArrow.setVisibility(View.VISIBLE);
            mHeaderTitle.setVisibility(View.VISIBLE);
            mHeaderLastUpdated.setVisibility(View.GONE);
            mHeaderTitle.setText("下拉刷新");
            mHeaderArrow.clearAnimation();
            // Hides the header again using the height measured in initViews.
            mHeaderRootView.setPadding(0, -1 * mHeaderHeight, 0, 0);
            break;
        }
    }
    
    private void onFooterStateChange() {
        switch (mRefreshUpState) {
        case STATE_PULL_TO_REFRESH:
            mFooterProgressBar.setVisibility(View.GONE);
            mFooterArrow.setVisibility(View.VISIBLE);
            mFooterTitle.setVisibility(View.VISIBLE);
            mFooterLastUpdated.setVisibility(View.GONE);
            mFooterTitle.setText("上拉刷新");
            mFooterArrow.clearAnimation();
            if (isPullUpBack) {
                mFooterArrow.startAnimation(mPullAnimation);
                isPullUpBack = false;
            }
            break;
        case STATE_RELEASE_TO_REFERESH:
            mFooterProgressBar.setVisibility(View.GONE);
            mFooterArrow.setVisibility(View.VISIBLE);
            mFooterTitle.setVisibility(View.VISIBLE);
            mFooterLastUpdated.setVisibility(View.GONE);
            mFooterTitle.setText(" 松开刷新");
            mFooterArrow.clearAnimation();
            mFooterArrow.startAnimation(mReverseAnimation);
            break;
        case STATE_REFERESHING:
            mFooterProgressBar.setVisibility(View.VISIBLE);
            mFooterArrow.setVisibility(View.GONE);
            mFooterTitle.setVisibility(View.VISIBLE);
            mFooterLastUpdated.setVisibility(View.GONE);
            mFooterTitle.setText("正在刷新");
            mFooterArrow.clearAnimation();
            // The same top reset as in onTouchActionUpPullUp, so a short list's end is not left
            // pushed off by the extra offset.
            if (mFooterMarginBottomH > 0) {
                setSelection(0);
            }
            mFooterRootView.setPadding(0, 0, 0, 0);
            break;
        case STATE_DONE:
            mFooterProgressBar.setVisibility(View.GONE);
            mFooterArrow.setVisibility(View.VISIBLE);
            mFooterTitle.setVisibility(View.VISIBLE);
            mFooterLastUpdated.setVisibility(View.GONE);
            mFooterTitle.setText("上拉刷新");
            mFooterArrow.clearAnimation();
            // Collapses the footer with the padding set up in initViews.
            mFooterRootView.setPadding(0, 0, 0, -1 * mFooterHeight);
            break;
        }
    }
    
    /**
     * 设置当为下拉刷新的刷新状态
     */
    public void onStartPullDownRefresh()
    {
        // Shows the refreshing header without calling the listener; it fits a refresh the caller
        // started itself, and it needs onPulldownRefreshComplete afterwards.
        mRefreshDownState = STATE_REFERESHING;
        onHeaderStateChange();
    }
    
    /**
     * 设置当为上拉刷新的刷新状态
     */
    public void onStartPullUpRefresh()
    {
        mRefreshUpState = STATE_REFERESHING;
        onFooterStateChange();
    }
    
    /**
     * 当完成刷新的时候，必须调用的方法
     */
    @SuppressLint("SimpleDateFormat")
    public void onPulldownRefreshComplete() {
        // Returns the header to done, which hides it, then stores the completion time as text on
        // the last-updated view.
        mRefreshDownState = STATE_DONE;
        onHeaderStateChange();
        // A new formatter on each call uses the device's default time zone and locale and is never
        // shared between threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        mHeaderLastUpdated.setText("最后刷新时间：" + sdf.format(new Date()));
    }
    
    /**
     * 当完成刷新的时候，必须调用的方法
     */
    @SuppressLint("SimpleDateFormat")
    public void onPullupRefreshComplete() {
        mRefreshUpState = STATE_DONE;
        onFooterStateChange();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        mFooterLastUpdated.setText("最后刷新时间：" + sdf.format(new Date()));
    }
    
    
    private void onPullDownRefresh()
    {
        // With no listener, reaching the refreshing state shows the spinner but calls nothing.
        if (mOnPullDownRefreshListener != null) {
            mOnPullDownRefreshListener.pullDownRefresh();
        }
    }
    
    private void onPullUpRefresh()
    {
        if (mOnPullUpRefreshListener != null) {
            mOnPullUpRefreshListener.pullUpRefresh();
        }
    }

    public void setPullDownRefreshType(PullRefreshType pullDownRefreshType) {
        // A later setOnPullDownRefreshListener call replaces this type, so the order of the two
        // calls decides the mode.
        mPullDownRefreshType = pullDownRefreshType;
    }

    public void setPullUpRefreshType(PullRefreshType pullUpRefreshType) {
        mPullUpRefreshType = pullUpRefreshType;
    }

    /**
     * 设置下拉刷新监听，若是结束了监听，则采用buff的方式
     */
    public void setOnPullDownRefreshListener(OnPullDownRefreshListener onPullDownRefreshListener) {
        mOnPullDownRefreshListener = onPullDownRefreshListener;
        // Clearing the listener keeps pulls possible as buff, which springs back without
        // refreshing, and hides the header; setting one enables refresh and shows it.
        if (mOnPullDownRefreshListener == null) {
            mPullDownRefreshType = PullRefreshType.TYPE_PULL_BUFF;
            mHeaderRootView.setVisibility(View.INVISIBLE);
        } else {
            mPullDownRefreshType = PullRefreshType.TYPE_PULL_REFRESH;
            mHeaderRootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置上拉刷新监听，若是结束了监听，则采用buff的方式
     */
    public void setOnPullUpRefreshListener(OnPullUpRefreshListener onPullUpRefreshListener) {
        mOnPullUpRefreshListener = onPullUpRefreshListener;
        if (mOnPullUpRefreshListener == null) {
            mPullUpRefreshType = PullRefreshType.TYPE_PULL_BUFF;
            mFooterRootView.setVisibility(View.INVISIBLE);
        } else {
            mPullUpRefreshType = PullRefreshType.TYPE_PULL_REFRESH;
            mFooterRootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 下拉刷新的方法
     */
    public interface OnPullDownRefreshListener {
        public void pullDownRefresh();
    }
    
    /**
     * 上拉刷新的方法
     */
    public interface OnPullUpRefreshListener {
        public void pullUpRefresh();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = 0;
        if (isNeedCalcuH) {
            expandSpec = MeasureSpec.makeMeasureSpec(
                    Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);  
            super.onMeasure(widthMeasureSpec, expandSpec); 
        }
        else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
    
    /**
     * Takes effect on the next measure pass; the call does not request a layout itself.
     */
    public void setNeedCalcuH(boolean isNeedCalcuH) {
        this.isNeedCalcuH = isNeedCalcuH;
    }
}
