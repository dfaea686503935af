/*
 * Checks that the app's shared image loader fills an ImageView from three kinds of source: a file
 * URL string, a drawable resource id and a file Uri. Each source goes through the same helper,
 * which builds a view, runs the load and waits for a drawable.
 */
package com.garbera.iweather.image;

import static org.junit.Assert.assertNotNull;

import android.net.Uri;
import android.widget.ImageView;

import com.garbera.iweather.AppTestBase;
import com.garbera.iweather.main.IWeatherApp;
import com.smart.iweather.R;

import org.junit.Test;

import java.io.File;

public class ImageLoaderTest extends AppTestBase {

    /**
     * A new view per call means a drawable left by an earlier load can never satisfy the wait.
     */
    private void loads(java.util.function.Consumer<ImageView> load) {
        ImageView view = new ImageView(app);
        load.accept(view);
        waitFor(() -> view.getDrawable() != null);
        assertNotNull(view.getDrawable());
    }

    @Test
    public void loadsFromUrlResourceAndUri() {
        File png = new File("src/main/res/drawable/icon_weather_sunny.png").getAbsoluteFile();
        loads(view -> IWeatherApp.getImageLoader().laodImage("file://" + png.getPath(), view));
        loads(view -> IWeatherApp.getImageLoader().laodImage(R.drawable.icon_weather_moon, view));
        loads(view -> IWeatherApp.getImageLoader().laodImage(Uri.fromFile(png), view));
    }
}
