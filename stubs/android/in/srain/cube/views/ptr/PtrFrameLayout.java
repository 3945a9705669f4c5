// Stand-in for the "ultra pull to refresh" library (in.srain.cube.views.ptr, load-more fork), which cannot be had
// here: not the real library, only the members the app calls.
package in.srain.cube.views.ptr;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A frame around one content view. Pulled down while the content is at its top and released far enough, it shows
 * the header and calls {@link PtrHandler#onRefreshBegin}; pulled up while the content is at its end, it shows the
 * footer and calls {@link PtrHandler2#onLoadMoreBegin}. {@link #refreshComplete()} ends either and closes the frame.
 * Which pulls are allowed follows the {@link Mode}.
 */
public class PtrFrameLayout extends FrameLayout {

    public enum Mode {
        NONE, REFRESH, LOAD_MORE, BOTH
    }

    private static final float RESISTANCE = 1.7f;
    private static final int DURATION_TO_CLOSE = 200;

    private static final int PULL_NONE = 0;
    private static final int PULL_DOWN = 1;
    private static final int PULL_UP = 2;

    private Mode mMode = Mode.REFRESH;
    private PtrHandler mPtrHandler;
    private final List<PtrUIHandler> mUIHandlers = new ArrayList<>();
    private View mHeaderView;
    private View mFooterView;
    private int mDurationToCloseHeader = 1000;
    private final int mTouchSlop;

    private float mDownY;
    private int mPull = PULL_NONE;
    private boolean mLoading;
    private float mOffset;
    private ValueAnimator mCloser;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        mPtrHandler = ptrHandler;
    }

    public void addPtrUIHandler(PtrUIHandler handler) {
        if (!mUIHandlers.contains(handler))
            mUIHandlers.add(handler);
    }

    public void setDurationToCloseHeader(int duration) {
        mDurationToCloseHeader = duration;
    }

    public void setHeaderView(View header) {
        mHeaderView = replaceSideView(mHeaderView, header);
    }

    public void setFooterView(View footer) {
        mFooterView = replaceSideView(mFooterView, footer);
    }

    private View replaceSideView(View old, View view) {
        if (old != null)
            removeView(old);
        if (view.getLayoutParams() == null)
            view.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(view);
        return view;
    }

    /** The one child that is neither header nor footer. */
    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeaderView && child != mFooterView)
                return child;
        }
        return null;
    }

    /** Ends the refresh or the load more in progress and closes the header or footer. */
    public void refreshComplete() {
        // Completes as soon as it is called, where the real library first waits until the loading
        // has lasted its set minimum time and only then closes the header.
        if (!mLoading)
            return;
        mLoading = false;
        for (PtrUIHandler handler : mUIHandlers)
            handler.onUIRefreshComplete(this);
        close(mDurationToCloseHeader);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // the header waits above the frame, the footer below it; both come in with the content's offset
        if (mHeaderView != null)
            mHeaderView.layout(getPaddingLeft(), getPaddingTop() - mHeaderView.getMeasuredHeight(),
                    getPaddingLeft() + mHeaderView.getMeasuredWidth(), getPaddingTop());
        if (mFooterView != null) {
            int footerTop = bottom - top - getPaddingBottom();
            mFooterView.layout(getPaddingLeft(), footerTop,
                    getPaddingLeft() + mFooterView.getMeasuredWidth(), footerTop + mFooterView.getMeasuredHeight());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        View content = getContentView();
        if (!isEnabled() || content == null || mPtrHandler == null || mMode == Mode.NONE)
            return super.dispatchTouchEvent(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = e.getY();
                mPull = PULL_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mLoading)
                    break;
                float dy = e.getY() - mDownY;
                if (mPull == PULL_NONE && Math.abs(dy) > mTouchSlop) {
                    if (dy > 0 && canRefresh() && mPtrHandler.checkCanDoRefresh(this, content, mHeaderView))
                        mPull = PULL_DOWN;
                    else if (dy < 0 && canLoadMore()
                            && ((PtrHandler2) mPtrHandler).checkCanDoLoadMore(this, content, mFooterView))
                        mPull = PULL_UP;
                    if (mPull != PULL_NONE) {
                        // the pull takes over the gesture: the content stops following it
                        if (mCloser != null)
                            mCloser.cancel();
                        MotionEvent cancel = MotionEvent.obtain(e);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        for (PtrUIHandler handler : mUIHandlers)
                            handler.onUIRefreshPrepare(this);
                    }
                }
                if (mPull != PULL_NONE) {
                    float offset = dy / RESISTANCE;
                    setOffset(mPull == PULL_DOWN ? Math.max(0, offset) : Math.min(0, offset));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPull != PULL_NONE) {
                    int pull = mPull;
                    mPull = PULL_NONE;
                    release(pull, e.getActionMasked() == MotionEvent.ACTION_UP);
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(e);
    }

    private boolean canRefresh() {
        return mMode == Mode.REFRESH || mMode == Mode.BOTH;
    }

    private boolean canLoadMore() {
        return (mMode == Mode.LOAD_MORE || mMode == Mode.BOTH) && mPtrHandler instanceof PtrHandler2;
    }

    private void release(int pull, boolean up) {
        View side = pull == PULL_DOWN ? mHeaderView : mFooterView;
        int height = side != null && side.getHeight() > 0 ? side.getHeight()
                : (int) (40 * getResources().getDisplayMetrics().density);
        if (!up || Math.abs(mOffset) < height) {
            close(DURATION_TO_CLOSE);
            return;
        }
        mLoading = true;
        setOffset(pull == PULL_DOWN ? height : -height);
        for (PtrUIHandler handler : mUIHandlers)
            handler.onUIRefreshBegin(this);
        if (pull == PULL_DOWN)
            mPtrHandler.onRefreshBegin(this);
        else
            ((PtrHandler2) mPtrHandler).onLoadMoreBegin(this);
    }

    private void close(int duration) {
        if (mCloser != null)
            mCloser.cancel();
        mCloser = ValueAnimator.ofFloat(mOffset, 0);
        mCloser.setDuration(duration);
        mCloser.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
                if (mOffset == 0 && !mLoading)
                    for (PtrUIHandler handler : mUIHandlers)
                        handler.onUIReset(PtrFrameLayout.this);
            }
        });
        mCloser.start();
    }

    private void setOffset(float offset) {
        // Moves every child, the content included, by setting its translation, so layout positions
        // never change; the real library shifts the header and the content with offsetTopAndBottom
        // instead.
        mOffset = offset;
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).setTranslationY(offset);
    }
}
