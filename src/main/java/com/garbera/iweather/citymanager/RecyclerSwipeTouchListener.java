package com.garbera.iweather.citymanager;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Item touch listener that feeds every event to a gesture detector. It never intercepts, so child
 * views still receive their touches.
 */
public abstract class RecyclerSwipeTouchListener implements RecyclerView.OnItemTouchListener {

    private android.support.v4.view.GestureDetectorCompat gestureDetector;
    private RecyclerView recyclerView;

    /**
     * GestureDetector覆写
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Notified when a tap occurs with the down {@link MotionEvent}
         * that triggered it. This will be triggered immediately for
         * every down event. All other events should be preceded by this.
         *
         * @param e The down motion event.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
            // onDownClick fires on every down, before any tap is confirmed, and only when x is
            // under 150 pixels from the RecyclerView's left edge. Touches on empty space, where no
            // child is found, are skipped.
            if(view != null && e.getX()<150) {
                RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(view);
                onDownClick(vh);
            }
            // The return value is discarded, because onInterceptTouchEvent ignores the detector's
            // result.
            return true;
        }
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Reached when the finger lifts without moving past touch slop. Any child under the
            // point counts, whatever its x.
            View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (view != null) {
                RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(view);
                onItemClick(vh);
            }
            return true;
        }

    }

    /**
     * vh comes from getChildViewHolder. Read its position from the holder, since the adapter may
     * have shifted rows.
     */
    public abstract void onDownClick(RecyclerView.ViewHolder vh);
    /**
     * 点击事件
     * @param vh
     */
    public abstract void onItemClick(RecyclerView.ViewHolder vh);

    public RecyclerSwipeTouchListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // recyclerView is assigned before the detector is created, and GestureListener reads that
        // field on every gesture.
        gestureDetector = new android.support.v4.view.GestureDetectorCompat(recyclerView.getContext(), new GestureListener());
    }

    /**
     * Called to indicate a touch event is about to be dispatched to this view group. The view
     * can intercept the touch event and return <code>true</code> to receive the rest of the
     * events in this gesture. The events will be received by
     * {@link RecyclerView.OnItemTouchListener#onTouchEvent(RecyclerView, MotionEvent)}.
     * This interceptor must be careful to clear any visual feedback or state it set in the
     * previous call to {@link RecyclerView.OnItemTouchListener#onTouchEvent}
     * or the interceptor's orignal pass through of the event to its child view.
     * Returning true will suppress further processing of the event and
     * calls to
     * {@link #onInterceptTouchEvent(RecyclerView, MotionEvent)} will stop as well.
     * This method is very similar to the
     * {@link android.view.ViewGroup#onInterceptTouchEvent(MotionEvent)}
     * but is actually more like
     * {@link View#dispatchTouchEvent(MotionEvent)}.
     * <p>
     * <p>Unless this interceptor wishes to completely disrupt the input stream,
     * only return true if a gesture is {@link MotionEvent#ACTION_MOVE}.
     *
     * @param rv The RecyclerView that received the event.
     * @param e  The MotionEvent that describes the touch.
     * @return true if the event should be intercepted from the child
     * of the RecyclerView and directed to this
     * OnItemTouchListener.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Returning false keeps the gesture with the children, so RecyclerView never routes events
        // to onTouchEvent. All detection happens here.
        gestureDetector.onTouchEvent(e);
        return false;
    }

    /**
     * Process a touch event as part of a gesture that was claimed by returning true from
     * a previous call to {@link #onInterceptTouchEvent}.
     *
     * @param rv The RecyclerView that received the event.
     * @param e
     */
    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }

    /**
     * Call this method whenever a child view of this group would like to prevent ancestors of this RecyclerView
     * from
     * intercepting touch events with {@link #onInterceptTouchEvent(RecyclerView, MotionEvent)}.
     * <p>
     * <p>This is used by child views of this RecyclerView when they want to take an action initiated
     * by a touch event such as dragging that may conflict with parent scrolling. If this method
     * is passed true, the OnItemTouchListener will not intercept future touch events on this
     * gesture.</p>
     *
     * @param disallowIntercept true to prevent OnItemTouchListener from intercepting touch events
     */
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
