/*
 * Draws a sun path as a dashed upper half-circle over a horizon line, with dots and optional
 * labels at the rise and set ends. The angle set from outside, in degrees, positions a sun icon
 * along the arc and shades the part of the half-disc already travelled. Every geometry value is
 * recomputed from the current size on each draw. Both setters only store values and request a
 * redraw.
 */
package com.garbera.iweather.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.smart.iweather.R;
import com.garbera.iweather.system.DensityUtil;

public class SunAnimationView extends View{

	private Paint paint = new Paint() ;
	private int viewWidth ;
	private int viewHeight;
	private int sunAngle = 0;
	private RectF arcRect = new RectF();
	private Typeface typeface;
	private int sunRadius ;
	private String sunUpText,sunDownText;
	
	public SunAnimationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SunAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SunAnimationView(Context context) {
		super(context);
	}
	
	private double toRadians(double a){
		return a * Math.PI / 180;
	}
	
	public int getSunAngle() {
		return sunAngle;
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int bottomDistance = DensityUtil.dip2pix(getContext(), 25) ;
		viewWidth = getWidth();
		viewHeight = getHeight();
		// When half of the width minus 50 exceeds the height minus 40, the arc is limited by
		// height instead. Example: width 500, height 200, bottom margin 50 px gives 225 > 160, so
		// the radius is 200 - 50 - 20 = 130. The arc then spans x 120..380 with its base at y 150.
		sunRadius = (viewWidth - 50) / 2 > viewHeight - 20 - 20 ? viewHeight - bottomDistance - 20 : (viewWidth - 50) / 2;
		int startX = viewWidth / 2 - sunRadius;
		int startY = viewHeight - bottomDistance;
		
		arcRect.left = startX ;
		arcRect.top = startY - sunRadius;
		arcRect.right = startX + sunRadius + sunRadius ;
		arcRect.bottom = startY + sunRadius ;

		if(sunAngle > 0){
			// Angle 0 is the left end, 90 the top and 180 the right end, measured from the arc
			// center. Example: radius 130 at 60° gives runwidth 65 and runheight 112, so the sun
			// sits at x 250 - 65 = 185, y 150 - 112 = 38.
			int runwidth = (int)(sunRadius * Math.cos(toRadians(sunAngle)));
			int runheight = (int)(sunRadius * Math.sin(toRadians(sunAngle))) ;
			
			paint.reset();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.argb(77, 46, 118, 252));
			canvas.save();
			// The clip runs from the arc's left edge to the sun's x position. The filled half-disc
			// is therefore shaded only over the travelled part, and save/restore keeps the clip
			// from affecting later drawing.
			canvas.clipRect(startX, 0, viewWidth/2 - runwidth,startY); 
			canvas.drawArc(arcRect, 180, 180, false, paint);
			canvas.restore();
			
			paint.reset();
			// The icon is drawn only strictly before the right end. From 180 onward, only the
			// shading remains.
			if(sunAngle < 180){
				Bitmap sunBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_weather_sunny);
				// Scaled to 32 px and shifted by half that, so the icon is centered on the
				// computed point.
				canvas.drawBitmap(Bitmap.createScaledBitmap(sunBitmap, 32, 32, false), viewWidth/2 -runwidth - 16,startY - runheight - 16,paint);
			}
		}
		paint.reset();
		paint.setColor(Color.GRAY);
		// The horizon sits at the arc's base line, 25 dp above the bottom.
		canvas.drawLine(5, viewHeight - bottomDistance, viewWidth - 5, viewHeight - bottomDistance, paint); 
		
		paint.reset();
		paint.setColor(Color.YELLOW);
		paint.setAntiAlias(true);
		// The dots mark the two ends of the arc, which are symmetric about the center.
		canvas.drawCircle(startX, startY, DensityUtil.dip2pix(getContext(), 5), paint);
		canvas.drawCircle(viewWidth - startX, startY, DensityUtil.dip2pix(getContext(), 5), paint);
		
		// Labels appear only when both texts are set; they are centered under the end dots.
		if(sunUpText != null && sunDownText != null){
			paint.reset();
			paint.setColor(Color.GRAY);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setAntiAlias(true);
			if(null != typeface)
				paint.setTypeface(typeface);
			paint.setTextSize(DensityUtil.dip2pix(getContext(), 14)) ;
			canvas.drawText(sunUpText, startX, startY + DensityUtil.dip2pix(getContext(), 20), paint);
			canvas.drawText(sunDownText, viewWidth - startX, startY + DensityUtil.dip2pix(getContext(), 20), paint);
		}
		
		paint.reset();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GRAY);
		// The outline is drawn last, so it stays visible over the shaded area.
		float dash [] ={5,5,5,5}; 
		DashPathEffect effect = new DashPathEffect(dash, 1);
		paint.setPathEffect(effect);
		canvas.drawArc(arcRect, 180, 180, false, paint);
	}
	
	public void setSunUpAndSunDown(String sunUp, String sunDown,Typeface typeface){
		this.typeface = typeface;
		this.sunUpText = sunUp ;
		this.sunDownText = sunDown;
		postInvalidate();
	}
	
	/**
	 * Any angle of 0 or below draws neither shading nor sun.
	 */
	public void setSunAngle(int angle){
		this.sunAngle = angle;
		postInvalidate();
	}

}
