/*
 * Provides a row of exactly two children: dragging the first (content) left slides the second
 * (menu) in from just past its right edge. A ViewDragHelper does the dragging and settling.
 * onMeasure picks up the children and their sizes, onLayout places them side by side, the drag
 * callback clamps positions and moves the other child by the same dx, and on release the row snaps
 * open or closed. A shared tracker remembers the last opened row weakly, so starting a drag on a
 * different row closes the one recorded there.
 */
package com.garbera.iweather.ui;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/**
 * 一个左右拖动删除的视图
 */
public class SwipeDelete extends ViewGroup {

	private boolean opened;
	private View contentView;
	private View menuView;
	private int menuWidth;
	private int menuHeight;
	private int contentWidth;
	private ViewDragHelper dragHelper;

	public SwipeDelete(Context context) {
		this(context, null);
	}

	public SwipeDelete(Context context, AttributeSet attrs) {
		super(context, attrs);
		createDragHelper();
	}

	public SwipeDelete(Context context, AttributeSet attrs, int defStyleAttr) {
		this(context, attrs);
	}

	public SwipeDelete(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		this(context, attrs, defStyle);
	}

	/**
	 * Settling is driven by computeScroll, so the invalidate is needed for the slide to run.
	 */
	private void close() {
		dragHelper.smoothSlideViewTo(contentView, 0, 0);
		postInvalidateOnAnimation();
		// The flag is cleared before the tracker check. When the tracked row is this one, the
		// recursive call finds it closed and stops.
		opened = false;
		SwipeDelete view = OpenSwipeTracker.getInstance().getOpened();
		if (view != null && view.opened) {
			view.close();
		}
		OpenSwipeTracker.getInstance().setOpened(null);
	}

	private void createDragHelper() {
		dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {

			@Override
			public int clampViewPositionHorizontal(View child, int left, int dx) {
				// The base result is ignored; the clamping below decides the position.
				super.clampViewPositionHorizontal(child, left, dx);
				SwipeDelete view = OpenSwipeTracker.getInstance().getOpened();
				// Dragging any row other than the recorded one closes the recorded row first.
				if (view != null && view != SwipeDelete.this) {
					view.close();
				}

				// Content is held within -menuWidth..0, so it never slides right and never goes
				// further left than the menu width. The menu, laid out at the content's right edge,
				// is held within contentWidth - menuWidth..contentWidth.
				int realLeft = 0;
				if (child == contentView) {
					if (left > 0)
						return 0;
					if (left <= -menuWidth) {
						return -menuWidth;
					}
					realLeft = left;
				}

				if (child == menuView) {
					// A position past contentWidth is held at contentWidth and returned through
					// realLeft below.
					if (left > contentWidth) {
						realLeft = contentWidth;
					} else if (left <= contentWidth - menuWidth) {
						return contentWidth - menuWidth;
					} else
						return left;
				}

				return realLeft;
			}

			@Override
			public int getViewHorizontalDragRange(View child) {
				// A nonzero range lets the helper treat horizontal drags on either child as
				// draggable.
				return menuWidth;
			}

			@Override
			public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
				super.onViewPositionChanged(changedView, left, top, dx, dy);

				if (changedView == contentView) {
					// The sibling follows by the same dx, so content and menu stay edge to edge.
					// Both use the menu's height as their bottom.
					int menuLeft = menuView.getLeft() + dx;
					menuView.layout(menuLeft, 0, menuLeft + menuWidth, menuHeight);
				} else if (changedView == menuView) {
					int contentLeft = contentView.getLeft() + dx;
					contentView.layout(contentLeft, 0, contentLeft + contentWidth, menuHeight);
				}
			}

			@Override
			public void onViewReleased(View releasedChild, float xvel, float yvel) {
				super.onViewReleased(releasedChild, xvel, yvel);

				// The row opens only when dragged past half the menu width. Example: with
				// menuWidth 200, a content left of -120 opens and -80 closes.
				if (contentView.getLeft() < -menuWidth / 2) {
					open();
				} else {
					close();
				}
			}

			@Override
			public boolean tryCaptureView(View child, int pointerId) {
				// Both children can be captured, so dragging the menu also moves the row.
				return true;
			}
		});
	}

	private void open() {
		dragHelper.smoothSlideViewTo(contentView, -menuWidth, 0);
		postInvalidateOnAnimation();
		opened = true;
		OpenSwipeTracker.getInstance().setOpened(this);
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// This keeps re-posting while the slide started by open or close is still running.
		if (dragHelper.continueSettling(true)) {
			postInvalidateOnAnimation();
		}
	}

	/**
	 * This reports the state of whichever row the tracker holds, not necessarily this instance.
	 */
	public boolean isOpen() {
		SwipeDelete view = OpenSwipeTracker.getInstance().getOpened();
		return view != null && view.opened;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		super.onInterceptTouchEvent(ev);
		return dragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Content fills the row, and the menu starts just beyond the right edge until dragged in.
		int width = r - l;
		int height = b - t;
		contentView.layout(0, 0, width, height);

		menuView.layout(width, 0, width + menuWidth, height);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// At least two children are required: index 0 is content and index 1 is the menu.
		contentView = getChildAt(0);
		menuView = getChildAt(1);
		measureChild(contentView, widthMeasureSpec, heightMeasureSpec);
		measureChild(menuView, widthMeasureSpec, heightMeasureSpec);
		contentWidth = contentView.getMeasuredWidth();
		menuWidth = menuView.getMeasuredWidth();
		menuHeight = menuView.getMeasuredHeight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		dragHelper.processTouchEvent(event);
		// Returning true keeps later events of the gesture coming to this view.
		return true;
	}

	public void toClose() {
		close();
	}

	public static class OpenSwipeTracker {

		private static OpenSwipeTracker instance;
		// Held weakly, so a row left open doesn't keep its destroyed screen alive.
		private WeakReference<SwipeDelete> openedView;

		/**
		 * The instance is created on first use and shared by every row.
		 */
		public static OpenSwipeTracker getInstance() {
			if (instance == null) {
				instance = new OpenSwipeTracker();
			}
			return instance;
		}

		SwipeDelete getOpened() {
			return openedView == null ? null : openedView.get();
		}

		void setOpened(SwipeDelete swipe) {
			this.openedView = swipe == null ? null : new WeakReference<>(swipe);
		}
	}

}
