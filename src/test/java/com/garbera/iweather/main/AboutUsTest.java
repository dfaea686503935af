/*
 * Opens the about screen and checks its title, the fixed version text shown in subVersion, and
 * that tapping the back image finishes the activity.
 */
package com.garbera.iweather.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.garbera.iweather.AppTestBase;
import com.smart.iweather.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AboutUsTest extends AppTestBase {

    @Test
    public void showsTitleAndVersion() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are looked up.
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals(app.getString(R.string.about_us), ((TextView) about.findViewById(R.id.title)).getText().toString());
        assertEquals("V1.0 Builder1", ((TextView) about.findViewById(R.id.subVersion)).getText().toString());
        about.findViewById(R.id.back_image).performClick();
        assertTrue(about.isFinishing());
    }
}
