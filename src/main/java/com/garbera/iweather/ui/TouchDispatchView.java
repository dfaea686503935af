/*
 * A RelativeLayout that, while interception is on, takes every touch itself. It re-sends each
 * touch to its children in order, with the coordinates shifted by each child's left and top. It
 * tracks vertical movement since the last down event and inspects an AppBarLayout inside a
 * CoordinatorLayout child. An upward move, or a partly collapsed bar, stops delivery to the
 * children that follow. Meeting a PullToRefreshScrollView child switches that check off until the
 * next down event.
 */
package com.garbera.iweather.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

/**
 * 拦截触摸事件传递给子视图以判断是否允许向上面拉动。
 **/
public class TouchDispatchView extends RelativeLayout{
	
	private boolean interceptTouches = true;

	public TouchDispatchView(Context context) {
		super(context);
	}

	public TouchDispatchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TouchDispatchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private float lastTouchY ;
	private boolean pullRefreshActive;
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While true, no child receives events through normal dispatch; all of them arrive at
		// onTouchEvent below.
		return interceptTouches;
	}
	
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		
		// With interception off, children get events normally and this view just handles its own.
		if (!interceptTouches) {
			return super.onTouchEvent(event);
		}
		
		int childCount = this.getChildCount() ;
	
		if(childCount < 0){
			return interceptTouches;
		}
	
		// y stays -1 for other actions, which leaves dy at 0. Example: down at 300 and move at 340
		// give dy 40, a downward drag.
		float y = -1;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pullRefreshActive = false;
			lastTouchY = event.getY() ;
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			y = event.getY();
			break;
		}
	
		float dy = 0 ;
		if(y != -1){
			dy = y - lastTouchY;
		}
		
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			
			float startEventX = event.getX() ;
			float startEventY = event.getY() ;
			
			//判断如果坐标不在子view内，则还原坐标
			float dx = event.getX() - child.getLeft() ;
			float offsetY = event.getY() - child.getTop();
			
			// A down event above or left of the child keeps the parent coordinates. Otherwise a
			// child whose top is 100 sees y 250 as 150.
			if((dx < 0 || offsetY < 0) && (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN){
				event.setLocation(startEventX, startEventY);
			}else{
				event.setLocation(dx, offsetY);
			}
			
			child.dispatchTouchEvent(event);
			// The caller's location is restored, so each child is offset from the original.
			event.setLocation(startEventX, startEventY);
			
			if(!pullRefreshActive && child instanceof CoordinatorLayout){
				CoordinatorLayout coordinator = (CoordinatorLayout)child ;
				int layoutChildCount = coordinator.getChildCount() ;
				for (int j = 0; j < layoutChildCount; j++) {
					View layoutChild = coordinator.getChildAt(j);
					if(layoutChild instanceof AppBarLayout){
						// A fully expanded bar with a downward drag ends the scan of this
						// coordinator, and forwarding continues to the next children.
						if(layoutChild.getY() == 0 && dy > 0 ){
							break;
						}
						
						// An upward drag, or a bar scrolled partly off, returns at once, so later
						// children miss this event.
						if((dy < 0) || layoutChild.getY() < 0){
							return interceptTouches;
						}
					}
				}
				
			}else if(child instanceof PullToRefreshScrollView){
				pullRefreshActive = true ;
			}
		}
		
		return interceptTouches;
	}
	
	/**
	 * Switching this off restores normal dispatch for the next events.
	 */
	public void setInterceptTouches(boolean interceptTouches) {
		this.interceptTouches = interceptTouches;
	}
}
