// Stand-in for the LikeButton library (com.like), which cannot be had here: not the real library, only the
// members the app calls. The real button animates an icon; this one draws a plain disc with its word, J'aime:
// orange when liked, light grey when not (faded while disabled).
package com.like;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class LikeButton extends View implements View.OnClickListener {

    private static final int LIKED_COLOR = Color.rgb(0xF5, 0x8A, 0x1F);
    private static final int UNLIKED_COLOR = Color.rgb(0xE0, 0xE0, 0xE0);
    private static final int TEXT_COLOR = Color.rgb(0x3A, 0x1A, 0x00);
    private static final String WORD = "J'aime";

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
        int alpha = isEnabled() ? 255 : 110;
        mPaint.setColor(mLiked ? LIKED_COLOR : UNLIKED_COLOR);
        mPaint.setAlpha(alpha);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, size / 2f, mPaint);
        mPaint.setColor(TEXT_COLOR);
        mPaint.setAlpha(alpha);
        mPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(size / 4f);
        mPaint.setTextSize(Math.min(size / 4f, size / 4f * size * 0.85f / mPaint.measureText(WORD)));
        canvas.drawText(WORD, getWidth() / 2f, (getHeight() - mPaint.ascent() - mPaint.descent()) / 2f, mPaint);
    }
}
