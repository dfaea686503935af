/*
 * Draws one column of a temperature line chart from a TemperatureInfo. A dot marks the current
 * temperature, scaled between the high and low values, with its label above or below. Dotted
 * strokes run toward the previous and next temperatures, as if their columns were one view width
 * away. Nothing is drawn until data is set.
 */
package com.garbera.iweather.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.smart.iweather.R;
import com.garbera.iweather.data.TemperatureInfo;
import com.garbera.iweather.system.DensityUtil;

public class TempLineView extends View{

	private Paint paint = new Paint();
	private TextPaint textPaint = new TextPaint();
	private TemperatureInfo data;
		
	float[] linePoints = new float[20] ;
	
	public TempLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TempLineView(Context context) {
		super(context);
	}

	public TempLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (null == data) {
			return;
		}
		int defaultValue = DensityUtil.sp2px(getContext(), 10.0F) ;//文字大小
		int topDistance,bottomDistance ;
		
		// A high column reserves 26 dp above the dot for its label; otherwise that space is
		// reserved below.
		if(data.isHigh()){
			topDistance =  DensityUtil.dip2pix(getContext(), 26);
			bottomDistance =  DensityUtil.dip2pix(getContext(), 5);
		}else{
			topDistance =  DensityUtil.dip2pix(getContext(), 5);
			bottomDistance =  DensityUtil.dip2pix(getContext(), 26);
		}
		
		int viewWidth = getWidth() ;
		int viewHeight = getHeight() - topDistance - bottomDistance;
		
		int differValue = data.getHightemp() - data.getLowtemp() ;//最高温度与最低温度的差值,的以此作为整个高度
		
		int hight2CurrentDifferValue = data.getHightemp() - data.getCurtemp() ;
		int hight2PreDifferValue = data.getHightemp() - data.getPretemp() ;
		int hight2NextDifferValue = data.getHightemp() - data.getNexttemp() ;
		
		int cx = viewWidth / 2 ;
		// The high temperature maps to the top of the usable band and the low to its bottom.
		// Example: high 30, low 20, current 24 and a band of 100 px give 6 * 100 / 10 = 60 px
		// below topDistance. Equal high and low place the dot mid-band and avoid dividing by zero.
		int cy = (0 == differValue) ? viewHeight / 2 + topDistance : hight2CurrentDifferValue * viewHeight /differValue +topDistance;
		
		paint.reset();
		paint.setColor(getResources().getColor(R.color.primary_material_dark));
		paint.setAntiAlias(true);
		canvas.drawCircle(cx, cy, DensityUtil.dip2pix(getContext(), 3), paint);
		
		textPaint.setTextSize(defaultValue);
		textPaint.setColor(getResources().getColor(R.color.primary_material_dark));
		textPaint.setAntiAlias(true);
		// Subtracting half the measured label width centers the label on the column.
		int startX = (int) (canvas.getWidth() / 2 - textPaint.measureText(data.getCurtemp()+ "°") / 2);
	    int startY = 0 ;
	    if(data.isHigh()){
	    	// The label baseline is placed above the dot for high columns and below it otherwise.
	    	startY = cy - DensityUtil.dip2pix(getContext(), 22) / 2;
	    }else{
	    	startY = cy + DensityUtil.dip2pix(getContext(), 6) + DensityUtil.dip2pix(getContext(), 26) / 2;
	    }
	    canvas.drawText(data.getCurtemp() + "°", startX, startY, textPaint);
	    
		if( !data.isFirst()){
			// The neighbour's center is assumed to be exactly one view width to the left.
			int beforeX = cx - viewWidth;
			int beforeY = (0 == differValue) ? viewHeight / 2 + topDistance : hight2PreDifferValue * viewHeight /differValue +topDistance;
			
			paint.reset();
			paint.setColor(getResources().getColor(R.color.primary_material_dark));
			paint.setAntiAlias(true);
			paint.setStrokeWidth(DensityUtil.dip2pix(getContext(), 2));
			
			// Ten dots are placed at 10% through 100% of the way to the neighbour. Example: with
			// cx 50 and beforeX -50, x runs 40, 30, … -50. The 20-slot array holds these ten x,y
			// pairs and is reused for the next segment.
			for (int i = 0; i < 10; i++) {
				linePoints[2*i] =  (beforeX - cx) / 10f * (i + 1 ) + cx ;
				linePoints[2*i+1] = (beforeY - cy)  / 10f * (i + 1 ) + cy ;
			}
			canvas.drawPoints(linePoints, paint);
		}
		// The last column draws no segment to the right, just as the first draws none to the left.
		if(!data.isLast()){
			int nextX = cx + viewWidth;
			int nextY = (0 == differValue) ? viewHeight / 2 + topDistance : hight2NextDifferValue * viewHeight /differValue +topDistance;
			
			paint.reset();
			paint.setColor(getResources().getColor(R.color.primary_material_dark));
			paint.setAntiAlias(true);
			paint.setStrokeWidth(DensityUtil.dip2pix(getContext(), 2));
			
			for (int i = 0; i < 10; i++) {
				linePoints[2*i] =  (nextX - cx) / 10f * (i + 1 ) + cx ;
				linePoints[2*i+1] = (nextY - cy)  / 10f * (i + 1 ) + cy ;
			}
			canvas.drawPoints(linePoints, paint);
		}
	}
	
	/**
	 * Passing null leaves the view blank on the next draw.
	 */
	public void setData(TemperatureInfo data){
		this.data = data ;
		postInvalidate();
	}
}
