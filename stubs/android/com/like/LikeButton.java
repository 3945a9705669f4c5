// Stand-in for the LikeButton library (com.like), which cannot be had here: not the real library, only the
// members the app calls. The real button animates an icon; this one draws a plain shape: an orange disc when
// liked, a grey ring when not (faded while disabled).
package com.like;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class LikeButton extends View implements View.OnClickListener {

    private static final int LIKED_COLOR = Color.rgb(0xF5, 0x8A, 0x1F);
    private static final int UNLIKED_COLOR = Color.rgb(0x9E, 0x9E, 0x9E);

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mLiked;
    private OnLikeListener mLikeListener;

    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // like the real button, a tap toggles through this listener; a listener set by the app replaces it
        setOnClickListener(this);
    }

    public void setOnLikeListener(OnLikeListener likeListener) {
        mLikeListener = likeListener;
    }

    /** Sets the state without telling the listener. */
    public void setLiked(Boolean status) {
        mLiked = status;
        invalidate();
    }

    public boolean isLiked() {
        return mLiked;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        invalidate();
    }

    @Override
    public void onClick(View v) {
        if (!isEnabled())
            return;
        setLiked(!mLiked);
        if (mLikeListener != null) {
            if (mLiked)
                mLikeListener.liked(this);
            else
                mLikeListener.unLiked(this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10f;
        float radius = size / 2f - stroke;
        mPaint.setColor(mLiked ? LIKED_COLOR : UNLIKED_COLOR);
        mPaint.setAlpha(isEnabled() ? 255 : 110);
        mPaint.setStyle(mLiked ? Paint.Style.FILL : Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mPaint);
    }
}
