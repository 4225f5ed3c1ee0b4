/*
 * Pull-to-refresh container whose child 0 must be the list; two hidden ProgressBars are added
 * after inflation. onInterceptTouchEvent takes over a gesture once the finger passes the touch
 * slop downward while the list is at its top, or upward while it is at its end. onTouchEvent then
 * checks the release: past the pull distance it sets refreshing, shows the matching indicator and
 * calls the listener. While refreshing, no gesture is taken until the caller calls
 * setRefreshing(false).
 */
package com.galrerio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Wraps one list: pulling down at its top calls OnRefreshListener.onRefresh, pulling up at its
 * end calls onLoad. An indicator shows until setRefreshing(false).
 */
public class SwipyRefreshLayout extends FrameLayout {
    public static final int TOP = 0;
    public static final int BOTTOM = 1;
    private static final int PULL_DISTANCE_DP = 64;

    public interface OnRefreshListener {
        void onRefresh(int index);

        void onLoad(int index);
    }

    private OnRefreshListener listener;
    private final ProgressBar topIndicator;
    private final ProgressBar bottomIndicator;
    private final int touchSlop;
    /**
     * 64 dp in pixels: at density 3.0 that is 192 px.
     */
    private final float pullDistance;
    /**
     * Finger y at the last ACTION_DOWN, shared by both touch handlers.
     */
    private float downY;
    private boolean dragging;
    private boolean refreshing;

    public SwipyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
        topIndicator = indicator(context, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        bottomIndicator = indicator(context, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    private ProgressBar indicator(Context context, int gravity) {
        ProgressBar bar = new ProgressBar(context);
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        bar.setLayoutParams(new LayoutParams(size, size, gravity));
        bar.setVisibility(GONE);
        return bar;
    }

    @Override
    protected void onFinishInflate() {
        // Added after the XML children, so the list stays child 0 and the indicators draw above
        // it; only inflation calls this method.
        super.onFinishInflate();
        addView(topIndicator);
        addView(bottomIndicator);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Passing true only blocks new pulls; the indicators appear only when a pull triggers a
     * refresh.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (!refreshing) {
            topIndicator.setVisibility(GONE);
            bottomIndicator.setVisibility(GONE);
        }
    }

    private View list() {
        return getChildAt(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // canScrollVertically(-1) false means the list is at its top. With a slop of 24
                // px, a move of +30 px there starts a drag and +20 px does not.
                if ((dy > touchSlop && !list().canScrollVertically(-1))
                        || (dy < -touchSlop && !list().canScrollVertically(1))) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        // Returning true sends the rest of the gesture to onTouchEvent and a cancel to the list.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // Claiming the down keeps later events coming here when no child took the touch.
                return true;
            case MotionEvent.ACTION_UP:
                float dy = ev.getY() - downY;
                dragging = false;
                if (!refreshing && listener != null) {
                    // With a 192 px pull distance, a release 200 px below the down point at the
                    // top refreshes, while 100 px does nothing.
                    if (dy >= pullDistance && !list().canScrollVertically(-1)) {
                        // Set before the listener runs, so a listener that calls
                        // setRefreshing(false) straight away leaves the layout idle.
                        refreshing = true;
                        topIndicator.setVisibility(VISIBLE);
                        listener.onRefresh(TOP);
                    } else if (dy <= -pullDistance && !list().canScrollVertically(1)) {
                        refreshing = true;
                        bottomIndicator.setVisibility(VISIBLE);
                        listener.onLoad(BOTTOM);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
