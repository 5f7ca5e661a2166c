/*
 * onInterceptTouchEvent lets touches reach the children until a vertical move past the touch slop
 * lands on a header, then takes the gesture; onTouchEvent moves the panel's top margin with the
 * finger and, on release, animates to the nearest allowed state. Every rest position is computed
 * by topOf from the current height, so setState, setInitialState and size changes stay in step
 * with it. dragging, downY and downTop are shared by both touch methods, and at most one settle
 * animation runs, cancelled before any other move.
 */
package com.jalberix.wialon.presentation.support.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalberix.wialon.presentation.support.MarginChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A layout whose last child is a panel that slides up over the content. The panel rests in one of
 * the {@link State}s: closed (only {@code minClosedHeight} of it shows), opened (it covers
 * {@code openedStatePercent} of the layout's height) or fully opened (it covers the whole layout).
 * The user drags it by the header views; on release it settles in the nearest state that is not
 * the unused one. The panel is moved by its top margin, and each change is reported to the margin
 * change listener.
 */
public class SlidingUpLayout extends FrameLayout {

    /** The resting states, from the lowest panel position to the highest. */
    public enum State { Closed, Opened, FullyOpened }

    private static final long ANIMATION_DURATION_MILLIS = 250L;

    /**
     * Each header must be a descendant of this layout, since isOnHeader maps its rect into this
     * layout's coordinates.
     */
    private final List<View> headers = new ArrayList<>();
    private final Rect hitRect = new Rect();
    /**
     * Finger travel in pixels before a move counts as a drag.
     */
    private final int touchSlop;

    /**
     * A drag leaves this unchanged until release.
     */
    private State state = State.Closed;
    /**
     * Null lets every state be chosen.
     */
    private State unusedState;
    private int minClosedHeight;
    /**
     * At 0.5 a 1000 px layout puts the Opened top margin at 500.
     */
    private float openedStatePercent = 0.5f;
    private MarginChangeListener marginChangeListener;
    private ValueAnimator animator;

    private boolean dragging;
    private float downY;
    private int downTop;

    public SlidingUpLayout(Context context) {
        this(context, null);
    }

    public SlidingUpLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public State getState() {
        return state;
    }

    /** Moves the panel to the state with an animation. */
    public void setState(State state) {
        // Set before animating, so every frame reports the target state.
        this.state = state;
        animateTo(topOf(state));
    }

    /** Puts the panel in the state at once, without an animation. */
    public void setInitialState(State state) {
        // Cancelling first stops a running animation from overwriting this position on its next
        // frame.
        cancelAnimation();
        this.state = state;
        applyTop(topOf(state));
    }

    /** Makes the view a handle that drags the panel. */
    public void addHeader(View header) {
        headers.add(header);
    }

    public int getMinClosedHeight() {
        return minClosedHeight;
    }

    public void setMinClosedHeight(int minClosedHeight) {
        // Takes effect on the next move or size change; the panel stays where it is now.
        this.minClosedHeight = minClosedHeight;
    }

    public float getOpenedStatePercent() {
        return openedStatePercent;
    }

    public void setOpenedStatePercent(float openedStatePercent) {
        this.openedStatePercent = openedStatePercent;
    }

    public State getUnusedState() {
        return unusedState;
    }

    /** A state the panel never settles in after a drag. */
    public void setUnusedState(State unusedState) {
        this.unusedState = unusedState;
    }

    public void setMerginChangeListener(MarginChangeListener marginChangeListener) {
        this.marginChangeListener = marginChangeListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Re-places the panel for the new height: Opened at 0.5 moves from 500 to 600 when the
        // height goes from 1000 to 1200. Skipped during a drag.
        if (h != oldh && !dragging) {
            cancelAnimation();
            // Posted because the margin cannot be changed while this layout pass is running.
            post(() -> applyTop(topOf(state)));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        View panel = getPanel();
        if (panel == null) return false;
        switch (event.getActionMasked()) {
            // Returns false so the down still reaches the children.
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                downY = event.getY();
                downTop = currentTop(panel);
                return false;
            case MotionEvent.ACTION_MOVE:
                // The current point must lie on a header; disallowing intercept keeps ancestors
                // from taking the gesture away.
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop && isOnHeader(event)) {
                    dragging = true;
                    cancelAnimation();
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Once this is true, the children get a cancel and the rest of the gesture comes
                // to onTouchEvent.
                return dragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View panel = getPanel();
        if (panel == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Declining a down outside the headers means no more events of that gesture arrive
                // here.
                if (!isOnHeader(event)) return false;
                downY = event.getY();
                downTop = currentTop(panel);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                    cancelAnimation();
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    // Height 1000 and minClosedHeight 200: a drag from 800 by -350 px gives 450,
                    // kept between 0 and 800.
                    int top = downTop + Math.round(event.getY() - downY);
                    applyTop(Math.max(topOf(State.FullyOpened), Math.min(topOf(State.Closed), top)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap without a drag leaves the panel where it is.
                if (dragging) {
                    dragging = false;
                    // For 450 the distances are 350 to Closed, 50 to Opened and 450 to
                    // FullyOpened, so Opened wins.
                    setState(nearestState(currentTop(panel)));
                }
                return true;
            default:
                return true;
        }
    }

    private State nearestState(int top) {
        // Only a start value; with three states and at most one excluded, the loop always picks
        // one.
        State nearest = state;
        int bestDistance = Integer.MAX_VALUE;
        for (State candidate : State.values()) {
            if (candidate == unusedState) continue;
            int distance = Math.abs(topOf(candidate) - top);
            // Strict less-than sends a tie to the earlier, lower state: at 650, Closed (800) beats
            // Opened (500). With Opened unused, 450 goes to Closed.
            if (distance < bestDistance) {
                bestDistance = distance;
                nearest = candidate;
            }
        }
        return nearest;
    }

    private boolean isOnHeader(MotionEvent event) {
        int x = Math.round(event.getX());
        int y = Math.round(event.getY());
        for (View header : headers) {
            // Skips headers hidden themselves or through an ancestor.
            if (header.getVisibility() != VISIBLE || !header.isShown()) continue;
            header.getDrawingRect(hitRect);
            // Converts from the header's own coordinates into this layout's, the space of the
            // event's x and y.
            offsetDescendantRectToMyCoords(header, hitRect);
            if (hitRect.contains(x, y)) return true;
        }
        return false;
    }

    /** The panel's top margin for the state. */
    private int topOf(State state) {
        int height = getHeight();
        switch (state) {
            case Closed:
                // Floors at 0 when minClosedHeight exceeds the height; with height 0 before layout
                // every state gives 0.
                return Math.max(0, height - minClosedHeight);
            case Opened:
                return Math.max(0, height - Math.round(height * openedStatePercent));
            default:
                return 0;
        }
    }

    private void animateTo(int top) {
        cancelAnimation();
        View panel = getPanel();
        if (panel == null) {
            applyTop(top);
            return;
        }
        // Starts from the current margin, so an interrupted move continues smoothly.
        animator = ValueAnimator.ofInt(currentTop(panel), top);
        animator.setDuration(ANIMATION_DURATION_MILLIS);
        animator.addUpdateListener(animation -> applyTop((Integer) animation.getAnimatedValue()));
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private void applyTop(int top) {
        View panel = getPanel();
        if (panel != null && panel.getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams params = (MarginLayoutParams) panel.getLayoutParams();
            // setLayoutParams, which requests a layout, runs only on a real change; the listener
            // is called regardless.
            if (params.topMargin != top) {
                params.topMargin = top;
                panel.setLayoutParams(params);
            }
        }
        if (marginChangeListener != null) {
            // During a drag this is still the state the gesture started from.
            marginChangeListener.onTopMarginChanged(top, state);
        }
    }

    private int currentTop(View panel) {
        ViewGroup.LayoutParams params = panel.getLayoutParams();
        // Without margin params the panel counts as at 0 and applyTop never moves it.
        return params instanceof MarginLayoutParams ? ((MarginLayoutParams) params).topMargin : 0;
    }

    private View getPanel() {
        // The last child draws over the others, which makes it the panel.
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }
}
