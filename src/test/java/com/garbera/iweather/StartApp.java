/*
 * Drives a full launch. The splash activity is built from the launcher intent, and the clock runs
 * one second so the splash can start the next activity. That recorded intent builds the main
 * activity, and the run waits until a city is stored and the first page fragment has a view. It
 * then prints the city, temperature, description and page count, and in native graphics mode draws
 * the window into a PNG.
 */
package com.garbera.iweather;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.garbera.iweather.main.MainActivity;
import com.garbera.iweather.main.SplashActivity;
import com.garbera.iweather.main.WeatherDataManager;
import com.smart.iweather.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Not a test: runs the app in its host (README: the start command). It does only the host's and
 * the user's part: weather server up, permissions granted, a device position, the launcher tap,
 * the clock running. Then it prints what the main screen shows and, with native graphics
 * (x86_64), saves target/screens/main.png.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        grantPermissions();
        setNetwork(true);
        placeDevice(39.91, 116.39);

        // The launcher intent is the one the home screen sends, so the manifest decides which
        // activity starts.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // One simulated second lets the splash screen's delayed start run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Robolectric records started activities instead of launching them, so the recorded intent
        // is built by hand below.
        Intent next = shadowOf(splash).getNextStartedActivity();
        // visible() attaches the window so views are measured and laid out; the decor view's size
        // below depends on it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        // The three checks are chained with && so get(0) is read only once the fragment list is
        // non-empty.
        waitFor(() -> WeatherDataManager.getInstance().getCitys().size() > 0 && main.getSupportFragmentManager()
                .getFragments().size() > 0 && main.getSupportFragmentManager().getFragments().get(0).getView() != null);
        // Two more simulated seconds let the page bind the loaded weather to its views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        View page = main.getSupportFragmentManager().getFragments().get(0).getView();
        // The city label sits in the activity layout, not the page, so it is found from the
        // pager's root view.
        System.out.println("city:        " + main.viewPager.getRootView().<TextView>findViewById(R.id.city_text).getText());
        System.out.println("temperature: " + page.<TextView>findViewById(R.id.tv_current_tem).getText());
        System.out.println("weather:     " + page.<TextView>findViewById(R.id.tv_current_des).getText());
        System.out.println("pages:       " + main.viewPager.getAdapter().getCount());

        // Only native graphics mode draws real pixels; in other modes the bitmap would stay blank.
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            View screen = main.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File file = new File("target/screens/main.png");
            // mkdirs also returns false when the folder already exists, so its result is not
            // checked.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("picture:     " + file.getAbsolutePath());
        }
    }
}
