// Stand-in for the weather animation view (a renderer, not rebuilt here): a plain background whose
// colour tells the weather types apart, with no animation.
package com.thwww.weatherview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class WeatherView extends View {
    /** One colour per type that WeatherResources.query gives (0 to 9). */
    private static final int[] COLORS = {0xFF8FA3B8, 0xFF4FA3E0, 0xFF7D8B99, 0xFF4B4F6B, 0xFFB8D0E8,
            0xFF5F7388, 0xFFA9AFB5, 0xFFB5A27A, 0xFF1E2A4A, 0xFF3A4560};
    private boolean started = true;

    public WeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWeather(0);
    }

    public void setWeather(int type) {
        setBackgroundColor(COLORS[type >= 0 && type < COLORS.length ? type : 0]);
    }

    public void setStarted(boolean started) {
        this.started = started;
    }
}
