/*
 * Shows the About screen: once ButterKnife binds the title and version views, it fills the title
 * from a string resource and the version line from the installed package's info, and the back
 * image calls onBackPressed.
 */
package com.garbera.iweather.main;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.smart.iweather.R;

public class AboutUsActivity extends Activity {

    @BindView(R.id.title)
    TextView mTitleTextView;

    @BindView(R.id.subVersion)
    TextView mSubVersion;

    /**
     * Reads this app's own PackageInfo; versionName "1.2" with versionCode 5 gives "V1.2
     * Builder5". Any failure during the lookup returns an empty string, so the view shows nothing.
     */
    public String getSubVersionString() {
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            String version = packInfo.versionName;
            int versionCode = packInfo.versionCode;

            return "V" + version + " Builder" + versionCode;
        } catch (Exception e) {
        }
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // Binding has to follow setContentView, because the bound views are looked up in the
        // layout it inflates.
        ButterKnife.bind(this);
        mTitleTextView.setText(R.string.about_us);
        mSubVersion.setText(getSubVersionString());
    }

    @OnClick(R.id.back_image)
    public void back() {
        onBackPressed();
    }
}
