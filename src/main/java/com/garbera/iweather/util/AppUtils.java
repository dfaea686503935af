/*
 * Draws a ring bitmap for a percentage display and runs the app's start-up setup. getCircleBg
 * draws three layers in order: a faint white outer disc, an opaque arc with round caps sweeping
 * clockwise from the top for the given percent, and a translucent black inner disc. initAll sets
 * up the AppInfo, DeviceInfo and WakeLockManager singletons, and its overload sets the logger
 * level first.
 */
package com.garbera.iweather.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;

import com.garbera.iweather.log.Logger;
import com.garbera.iweather.system.DeviceInfo;
import com.garbera.iweather.system.WakeLockManager;
import com.garbera.iweather.util.app.AppInfo;

public class AppUtils {
    public static boolean initialized;

    /**
     * 此函数返回预处理的bitmap资源
     *
     * @param context 传入的context
     * @param width   宽度
     * @param height  高度
     * @param percent 人为指定的一个“圆弧的百分比”，换算成转的圆弧角度
     * @return bitmap
     */
    public static Bitmap getCircleBg(Context context, int width, int height, int whiteAlpha,
                                     float ratio, int percent) {
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);

        paint.setColor(Color.WHITE);
        paint.setAlpha(40);
        // The radii depend on height only. With height 200 and ratio 1, circleRadius is 80, the
        // outer disc is 84.8 and focusRadius is 2.4. Because 1 plus 2 × 0.03 gives 1.06, the arc
        // stroke exactly fills the band between the inner disc and the outer disc.
        float circleRadius = 0.4f * height * ratio;
        float bigCircleRadius = circleRadius * 1.06f;
        float focusRadius = circleRadius * 0.03f;

        // This is the centred bounding box of the outer disc; in the 200 example left and top are
        // 15.2 and right and bottom are 184.8.
        float left = (width - 2 * bigCircleRadius) / 2;
        float top = (height - 2 * bigCircleRadius) / 2;
        float right = width - left;
        float bottom = height - top;
        // The integer division happens before the float conversion, so a width of 201 gives a
        // centre of 100.
        float circleCenterX = width / 2;
        float circleCenterY = height / 2;

        canvas.drawCircle(circleCenterX, circleCenterY, bigCircleRadius, paint);

        // Integer arithmetic truncates: percent 25 gives 90 degrees and percent 33 gives 118. Zero
        // or negative percent skips both arc branches.
        int angle = percent * 360 / 100;

        // Path.arcTo with four float coordinates only exists from API 21, so older devices draw
        // the arc with the dot loop instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && angle > 0) {
            paint.setAlpha(255);
            float fLeft = circleCenterX;
            float fTop = top + focusRadius;
            canvas.drawCircle(fLeft, fTop, focusRadius, paint);

            double radian = angle * Math.PI / 180;
            double start = Math.PI / 2 - radian;
            // The end cap is placed by turning the clockwise-from-top sweep into a math angle of
            // 90° minus the sweep. For 90° this is 0, and the cap lands at (100 + 82, 100) in the
            // 200 example, with the offset truncated to an int.
            float stopX = circleCenterX + (int) ((bigCircleRadius - focusRadius) * Math.cos(start));
            float stopY = circleCenterY - (int) ((bigCircleRadius - focusRadius) * Math.sin(start));
            canvas.drawCircle(stopX, stopY, focusRadius, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            paint.setStrokeWidth(focusRadius * 2);
            paint.setStyle(Paint.Style.STROKE);
            Path path = new Path();
            // The oval is inset by focusRadius, so the stroke centre runs on the same circle as
            // both caps; start 270 is the top, and the positive sweep goes clockwise.
            path.arcTo(left + focusRadius, fTop, right - focusRadius, bottom - focusRadius, 270, angle, true);
            canvas.drawPath(path, paint);


        } else {

            if (angle > 0) {

                paint.setAlpha(255);
                float fLeft = circleCenterX;
                float fTop = top + focusRadius;
                canvas.drawCircle(fLeft, fTop, focusRadius, paint);

                double radian = angle * Math.PI / 180;
                double start = Math.PI / 2 - radian;
                float stopX = circleCenterX + (int) ((bigCircleRadius - focusRadius) * Math.cos(start));
                float stopY = circleCenterY - (int) ((bigCircleRadius - focusRadius) * Math.sin(start));
                canvas.drawCircle(stopX, stopY, focusRadius, paint);

                // 没有arcTo时，用一串小圆点拼出圆弧
                int density = (int) context.getResources().getDisplayMetrics().density;
                // Draws angle × density dots, with density truncated to an int. At density 2 and
                // 90 degrees that is 180 dots half a degree apart, and the last one lands on the
                // end cap.
                for (int i = 1; i < angle * density + 1; i++) {
                    float degree = (float) i / (angle * density);
                    double radian2 = (double) (degree * angle) * Math.PI / 180;
                    double start2 = Math.PI / 2 - radian2;

                    float recordX = circleCenterX + (int) ((bigCircleRadius - focusRadius) * Math.cos(start2));
                    float recordY = circleCenterY - (int) ((bigCircleRadius - focusRadius) * Math.sin(start2));
                    canvas.drawCircle(recordX, recordY, focusRadius, paint);
                }
            }
        }


        // Resets the mode and stroke so the centre is a plain fill whose darkness is set by
        // whiteAlpha.
        paint.setXfermode(null);
        paint.setColor(Color.BLACK);
        paint.setAlpha(whiteAlpha);
        paint.setStrokeWidth(0.0f);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(width / 2, height / 2, circleRadius, paint);

        return bitmap;
    }

    /**
     * 初始化接口
     *
     * @param context
     */
    public static void initAll(Context context) {
        // AppInfo comes first: it stores the application context and package info and sets the
        // FileHelper system flag.
        AppInfo.getInstance().init(context);
        DeviceInfo.getInstance().init(context);
        WakeLockManager.getInstance().init(context);
    }

    /**
     * 初始化接口，适用于程序入口(Activity/Service/Application/等有唯一生成context的地方)
     * <p/>
     * 先设置log级别，再初始化。
     *
     * @param context  Context
     * @param isUnTest 未使用
     */
    public static void initAll(Context context, boolean isUnTest) {
        Logger.setInfoLevel(3);

        initAll(context);
    }
}
