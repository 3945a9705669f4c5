/*
 * Shows a text bubble in a full-window layer above the activity, on one side of an anchor view,
 * with an optional triangle pointing at the anchor. Builder only collects settings, and make()
 * wraps it in a TooltipView. The TooltipView constructor reads the text, overlay, width, gravity
 * and arrow settings once, while place() and onTouchEvent read the builder again on every call.
 * show() attaches the layer to the decor view and may start a removal timer. Each layout pass
 * moves the bubble next to the anchor, and touches are handled according to the close policy.
 */
package tn.odc.artisanArt.tooltip;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import tn.odc.artisanArt.R;

/**
 * Small tooltips: a text bubble shown over the screen next to an anchor view, with an optional
 * arrow pointing at it and an optional dimmed overlay. Built with a Builder, created with
 * make(), then show() / remove().
 */
public class Tooltip {

    /** Side of the anchor where the bubble is shown */
    public enum Gravity {LEFT, RIGHT, TOP, BOTTOM, CENTER}

    /**
     * What a touch does: inside or outside the bubble, close = remove the tooltip, consume = the
     * touch does not reach the views below.
     */
    public static class ClosePolicy {
        /**
         * All four flags start false, so a default policy neither closes nor consumes: outside
         * touches fall through, and only a dismiss listener makes the bubble react.
         */
        boolean insideClose, insideConsume, outsideClose, outsideConsume;

        public ClosePolicy insidePolicy(boolean close, boolean consume) {
            insideClose = close;
            insideConsume = consume;
            return this;
        }

        public ClosePolicy outsidePolicy(boolean close, boolean consume) {
            outsideClose = close;
            outsideConsume = consume;
            return this;
        }
    }

    public static class Builder {
        View anchor;
        /**
         * Defaults: bubble below the anchor, with an arrow, no timer, no width limit, no overlay
         * and no screen clamping.
         */
        Gravity gravity = Gravity.BOTTOM;
        boolean fitToScreen;
        CharSequence text;
        boolean withArrow = true;
        ClosePolicy closePolicy = new ClosePolicy();
        long showDuration;
        /**
         * Pixels, passed to TextView.setMaxWidth; 0 or less leaves the width unbounded.
         */
        int maxWidth;
        boolean withOverlay;
        View.OnClickListener dismiss;

        public Builder() {
        }

        /**
         * If no anchor is ever given, place() returns early and the bubble stays at the layer's
         * top-left.
         */
        public Builder anchor(View view, Gravity gravity) {
            this.anchor = view;
            this.gravity = gravity;
            return this;
        }

        /** Keeps the bubble inside the screen */
        public Builder fitToScreen(boolean fit) {
            this.fitToScreen = fit;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder withArrow(boolean arrow) {
            this.withArrow = arrow;
            return this;
        }

        /** showDuration: removes the tooltip after that many ms; 0 keeps it until removed */
        public Builder closePolicy(ClosePolicy policy, long showDuration) {
            // Replaces the all-false default policy.
            this.closePolicy = policy;
            this.showDuration = showDuration;
            return this;
        }

        public Builder maxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder withOverlay(boolean overlay) {
            this.withOverlay = overlay;
            return this;
        }

        /** Called when the bubble is tapped (the view passed is the TooltipView) */
        public Builder setDismiss(View.OnClickListener listener) {
            this.dismiss = listener;
            return this;
        }

        /**
         * Returns the same builder: nothing is copied or checked here.
         */
        public Builder build() {
            return this;
        }
    }

    /**
     * Only creates the view; nothing appears until show() is called.
     */
    public static TooltipView make(Context context, Builder builder) {
        return new TooltipView(context, builder);
    }

    /**
     * The tooltip itself: a full-window layer added to the activity's decor view, holding the
     * bubble placed next to the anchor. Touches outside the bubble go through unless the close
     * policy consumes them.
     */
    public static class TooltipView extends FrameLayout {
        /**
         * Kept by reference, so anchor, gravity, fitToScreen, closePolicy and dismiss are read
         * again at each place() or touch.
         */
        private final Builder builder;
        private final LinearLayout bubble;
        private final ArrowView arrow;
        /**
         * Registered while attached, so the bubble follows the anchor whenever any view of the
         * window lays out again.
         */
        private final ViewTreeObserver.OnGlobalLayoutListener placer = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                place();
            }
        };
        /**
         * One shared instance, so remove() can cancel exactly the delayed removal that show()
         * posted.
         */
        private final Runnable remover = new Runnable() {
            @Override
            public void run() {
                remove();
            }
        };

        TooltipView(Context context, Builder builder) {
            super(context);
            this.builder = builder;
            // The same colour fills the text background and the arrow, so the two read as one
            // shape.
            int color = ContextCompat.getColor(context, R.color.orange);
            // The overlay is this layer's background, which covers the whole window behind the
            // bubble.
            if (builder.withOverlay)
                setBackgroundColor(0x66000000);

            TextView text = new TextView(context);
            text.setText(builder.text);
            text.setTextColor(ContextCompat.getColor(context, R.color.white));
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            int padding = dp(12);
            text.setPadding(padding, padding, padding, padding);
            if (builder.maxWidth > 0)
                text.setMaxWidth(builder.maxWidth);
            GradientDrawable background = new GradientDrawable();
            background.setColor(color);
            background.setCornerRadius(dp(6));
            text.setBackground(background);

            Gravity gravity = builder.gravity;
            bubble = new LinearLayout(context);
            // LEFT and RIGHT lay the arrow and text in a row; TOP, BOTTOM and CENTER lay them in a
            // column.
            bubble.setOrientation(gravity == Gravity.LEFT || gravity == Gravity.RIGHT
                    ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
            bubble.setGravity(android.view.Gravity.CENTER);
            // CENTER puts the bubble over the anchor, so it never gets an arrow.
            arrow = builder.withArrow && gravity != Gravity.CENTER ? new ArrowView(context, gravity, color) : null;
            // The arrow goes on the side facing the anchor: before the text when the bubble is
            // below or right of the anchor, after it for TOP and LEFT.
            boolean arrowFirst = gravity == Gravity.BOTTOM || gravity == Gravity.RIGHT;
            if (arrow != null && arrowFirst)
                bubble.addView(arrow, arrow.size());
            // Explicit size: a vertical LinearLayout would give the text MATCH_PARENT, i.e. the arrow's width
            bubble.addView(text, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            if (arrow != null && !arrowFirst)
                bubble.addView(arrow, arrow.size());
            // The bubble starts at the layer's top-left; place() moves it with setX and setY, not
            // with layout params.
            addView(bubble, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        /**
         * Truncates toward zero: 12 dp at density 2.625 is 31.5, which gives 31 px.
         */
        private int dp(int value) {
            return (int) (value * getResources().getDisplayMetrics().density);
        }

        /**
         * A second call while attached does nothing, so the timer is never posted twice.
         */
        public void show() {
            if (getParent() != null)
                return;
            Context context = getContext();
            // The context must lead to an Activity through ContextWrapper layers; otherwise the
            // cast on the next line throws ClassCastException.
            while (!(context instanceof Activity) && context instanceof ContextWrapper)
                context = ((ContextWrapper) context).getBaseContext();
            ViewGroup decor = (ViewGroup) ((Activity) context).getWindow().getDecorView();
            // Added last, the layer sits above the window content and receives touches before it.
            decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (builder.showDuration > 0)
                postDelayed(remover, builder.showDuration);
        }

        public void remove() {
            // Cancels any pending timed removal, so it cannot run after a manual one.
            removeCallbacks(remover);
            // Asked while the window lays out its views (a scroll listener): removed just after
            if (isInLayout())
                post(remover);
            else if (getParent() != null)
                ((ViewGroup) getParent()).removeView(this);
        }

        /**
         * Reports only whether the layer is attached, not whether its ancestors are visible.
         */
        @Override
        public boolean isShown() {
            return getParent() != null;
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
            getViewTreeObserver().addOnGlobalLayoutListener(placer);
        }

        @Override
        protected void onDetachedFromWindow() {
            // Unregisters the listener, so a removed tooltip stops running place().
            getViewTreeObserver().removeOnGlobalLayoutListener(placer);
            super.onDetachedFromWindow();
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // Placing after this view's own layout uses the bubble's freshly measured size.
            place();
        }

        /** Puts the bubble next to the anchor and turns the arrow to the anchor's centre. */
        private void place() {
            View anchor = builder.anchor;
            if (anchor == null)
                return;
            // Both positions are window coordinates; subtracting the layer's origin gives the
            // anchor's offset inside this layer, the frame that setX and setY use.
            int[] origin = new int[2];
            int[] location = new int[2];
            getLocationInWindow(origin);
            anchor.getLocationInWindow(location);
            int ax = location[0] - origin[0], ay = location[1] - origin[1];
            int aw = anchor.getWidth(), ah = anchor.getHeight();
            // These sizes are 0 before the bubble's first layout; onLayout calls place() again
            // once they are known.
            int bw = bubble.getWidth(), bh = bubble.getHeight();
            int x, y;
            switch (builder.gravity) {
                case TOP:
                    // Centred over the anchor: with the anchor at x 100, 80 px wide, and the
                    // bubble 200 px wide, x = 100 + (80 - 200) / 2 = 40.
                    x = ax + (aw - bw) / 2;
                    y = ay - bh;
                    break;
                case LEFT:
                    x = ax - bw;
                    y = ay + (ah - bh) / 2;
                    break;
                case RIGHT:
                    x = ax + aw;
                    y = ay + (ah - bh) / 2;
                    break;
                case CENTER:
                    x = ax + (aw - bw) / 2;
                    y = ay + (ah - bh) / 2;
                    break;
                // BOTTOM: centred under the anchor, starting at its lower edge.
                default:
                    x = ax + (aw - bw) / 2;
                    y = ay + ah;
            }
            if (builder.fitToScreen) {
                // Clamps the bubble into the layer; a bubble wider than the layer ends up at 0.
                x = Math.max(0, Math.min(x, getWidth() - bw));
                y = Math.max(0, Math.min(y, getHeight() - bh));
            }
            bubble.setX(x);
            bubble.setY(y);
            if (arrow != null) {
                // Slides the arrow along its edge, as far as the bubble allows.
                if (bubble.getOrientation() == LinearLayout.VERTICAL) {
                    // Distance from the arrow's centre to the anchor's centre along the bubble
                    // edge; arrow.getLeft() is the arrow's offset inside the bubble.
                    float shift = ax + aw / 2f - (x + arrow.getLeft() + arrow.getWidth() / 2f);
                    // Keeps the arrow 6 dp from the bubble's ends: with a 200 px bubble, a 32 px
                    // arrow and density 2, max = 84 - 12 = 72, so a shift of 100 becomes 72.
                    float max = (bw - arrow.getWidth()) / 2f - dp(6);
                    arrow.setTranslationX(Math.max(-max, Math.min(shift, max)));
                } else {
                    float shift = ay + ah / 2f - (y + arrow.getTop() + arrow.getHeight() / 2f);
                    float max = (bh - arrow.getHeight()) / 2f - dp(6);
                    arrow.setTranslationY(Math.max(-max, Math.min(shift, max)));
                }
            }
        }

        private boolean inBubble(MotionEvent event) {
            float x = event.getX(), y = event.getY();
            // The bubble's getX and getY include the setX and setY applied by place(), and the
            // event is in this layer's coordinates, so the two compare directly.
            return x >= bubble.getX() && x < bubble.getX() + bubble.getWidth()
                    && y >= bubble.getY() && y < bubble.getY() + bubble.getHeight();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            ClosePolicy policy = builder.closePolicy;
            boolean inside = inBubble(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Claims the gesture only if the release will do something; returning false
                    // here means ACTION_UP is never delivered.
                    if (inside)
                        return builder.dismiss != null || policy.insideClose || policy.insideConsume;
                    // An outside touch closes the tooltip at once, on press, without waiting for
                    // release.
                    if (policy.outsideClose)
                        remove();
                    return policy.outsideConsume;
                case MotionEvent.ACTION_UP:
                    // Only a release that is still inside the bubble acts: the listener runs
                    // first, then the bubble closes.
                    if (inside) {
                        if (builder.dismiss != null)
                            builder.dismiss.onClick(this);
                        if (policy.insideClose)
                            remove();
                    }
                    // Once the gesture was claimed on press, every later event is consumed.
                    return true;
                default:
                    return true;
            }
        }
    }

    /** A triangle pointing from the bubble towards the anchor. */
    private static class ArrowView extends View {
        private final Gravity gravity;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        ArrowView(Context context, Gravity gravity, int color) {
            super(context);
            this.gravity = gravity;
            paint.setColor(color);
        }

        /**
         * 16 dp along the bubble edge and 8 dp deep; at density 2 that is 32x16 px for TOP and
         * BOTTOM, and 16x32 px for LEFT and RIGHT.
         */
        LinearLayout.LayoutParams size() {
            float density = getResources().getDisplayMetrics().density;
            int base = (int) (16 * density), depth = (int) (8 * density);
            boolean vertical = gravity == Gravity.TOP || gravity == Gravity.BOTTOM;
            return new LinearLayout.LayoutParams(vertical ? base : depth, vertical ? depth : base);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth(), h = getHeight();
            path.reset();
            // The tip always points toward the anchor.
            switch (gravity) {
                case BOTTOM: // bubble below the anchor: tip up
                    path.moveTo(0, h);
                    path.lineTo(w / 2, 0);
                    path.lineTo(w, h);
                    break;
                // TOP: the bubble is above the anchor, so the tip points down.
                case TOP:
                    path.moveTo(0, 0);
                    path.lineTo(w / 2, h);
                    path.lineTo(w, 0);
                    break;
                case RIGHT: // bubble right of the anchor: tip left
                    path.moveTo(w, 0);
                    path.lineTo(0, h / 2);
                    path.lineTo(w, h);
                    break;
                // LEFT, the only case left since CENTER has no arrow: the tip points right.
                default:
                    path.moveTo(0, 0);
                    path.lineTo(w, h / 2);
                    path.lineTo(0, h);
            }
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
