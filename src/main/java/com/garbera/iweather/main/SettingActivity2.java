/*
 * Settings screen for the temperature unit, automatic weather updates and the update interval.
 * onCreate binds the views, and updateSettingsViews() fills the rows from WeatherDataManager and
 * the "auto_update_interval" preferences. Row taps go through onViewClicked, which toggles auto
 * update at once or opens a bottom dialog built by showSettingPopup. A pick in the dialog only
 * changes mTempUnitIndex or mSelectedInterval until OK applies it. Every dismiss re-runs
 * updateSettingsViews(), which resets both fields from stored state, so a pick that was not
 * confirmed is lost.
 */
package com.garbera.iweather.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.smart.iweather.R;
import com.garbera.iweather.util.app.AppInfo;
import com.garbera.iweather.system.DensityUtil;

/**
 * 设置页面类
 */
public class SettingActivity2 extends AppCompatActivity {
    @BindView(R.id.rl)
    RelativeLayout mRL;
    @BindView(R.id.activity_setting)
    LinearLayout mActivitySetting;
    @BindView(R.id.iv_setting_cancle)
    ImageView mIvSettingCancle;
    @BindView(R.id.rl_update)
    RelativeLayout mRlUpdate;
    @BindView(R.id.rl_update_time)
    RelativeLayout mRlUpdateTime;
    @BindView(R.id.rl_temperature_unit)
    RelativeLayout mRlTemperatureUnit;
    @BindView(R.id.txt_temperature_unit)
    TextView mTxtTemperatureUnit;
    @BindView(R.id.txt_update_time)
    TextView mTxtUpdateTime;
    @BindView(R.id.txt_update_time_un)
    TextView mTxtUpdateTimeUn;
    @BindView(R.id.sw_update)
    ImageView mSwUpdate;
    @BindView(R.id.view_divide)
    View mViewDivide;
    @BindView(R.id.img_update_time)
    ImageView mImgUpdateTime;
    @BindView(R.id.img_right)
    ImageView mImgRight;

    /**
     * Ids passed to showSettingPopup to choose which dialog it builds.
     */
    private final int mTemperatureMode = 1;
    private final int mIntervalMode = 2;
    /**
     * Labels for 1, 2, 6 and 12 hours, in the order the interval dialog shows them; built in
     * onCreate because they need string resources.
     */
    String[] mIntervalItems;
    private AlertDialog mDialog;
    /**
     * 0 means Celsius and 1 Fahrenheit; while a dialog is open it holds the pick that has not been
     * confirmed yet.
     */
    private int mTempUnitIndex;
    /**
     * Interval in hours; the dialog sets it to 1, 2, 6 or 12, otherwise it holds the stored value,
     * which defaults to 1.
     */
    private int mSelectedInterval;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same bar styling as the search screen; the O step below ORs its flag onto the flags set
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //android 6.0以上状态栏使用深色字体
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }else{
                //5.0-6.0 布局延伸到状态栏下
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            window.setNavigationBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //(8.0)Android 'O'或者更高的版本设置导航栏图标颜色为暗色
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }
        setContentView(R.layout.activity_setting_2);
        // Binding must follow setContentView, and updateSettingsViews() below uses the bound
        // views.
        ButterKnife.bind(this);
        String hours = getString(R.string.hours);
        // Only the 1-hour entry uses the singular string; number and unit are joined with a space,
        // for example "6 " plus the hours string.
        mIntervalItems = new String[]{
                1 + " " + getString(R.string.hour),
                2 + " " + hours,
                6 + " " + hours,
                12 + " " + hours};
        // Fills the rows and the two pick fields from stored state before the first draw.
        updateSettingsViews();
    }

    /**
     * Reached only while the interval row is enabled, which requires auto update to be on.
     */
    private void showIntervalPopup() {
        showSettingPopup(mIntervalMode);
    }

    /**
     * Builds a new dialog on each call with one row per option, marks the current choice blue and
     * shows it along the bottom of the screen. id selects the unit dialog or the interval dialog.
     */
    private void showSettingPopup(final int id) {
        // A fresh view is inflated on each call, so rows from an earlier dialog are not reused.
        View popupView = View.inflate(SettingActivity2.this, R.layout.popuwin_bottom, null);
        final TextView title = popupView.findViewById(R.id.title);
        LinearLayout itemLayout = popupView.findViewById(R.id.ll_item);
        Button btn = popupView.findViewById(R.id.btn_ok);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's kind is read back from its title text, so the temperature title set
                // below and this check must use the same string.
                if (title.getText().equals(getString(R.string.temp_settings))) {
                    // changeUnit() runs only when the pick differs from the stored unit. With
                    // Celsius stored, choosing index 1 changes the unit, while confirming index 0
                    // calls nothing.
                    if ((WeatherDataManager.getInstance().getUnitC() && mTempUnitIndex == 1)
                            || (!WeatherDataManager.getInstance().getUnitC() && mTempUnitIndex == 0)) {
                        changeUnit();
                    }
                } else {
                    // The interval is written even if it is unchanged, and updateSettingsViews()
                    // then reads it back.
                    SharedPreferences sharedPreferences = getSharedPreferences("auto_update_interval", Context.MODE_PRIVATE);
                    sharedPreferences.edit().putInt("interval",  mSelectedInterval).apply();
                    updateSettingsViews();
                }
                // Dismissing after saving lets the dismiss listener read back the values just
                // stored.
                mDialog.dismiss();
            }
        });
        if (id == mTemperatureMode) {
            title.setText(getString(R.string.temp_settings));
            // Two rows, Celsius then Fahrenheit, matching indexes 0 and 1.
            View weatherItem1 = View.inflate(SettingActivity2.this, R.layout.popuwin_bottom_item, null);
            View weatherItem2 = View.inflate(SettingActivity2.this, R.layout.popuwin_bottom_item, null);
            // Tapping a row paints its button blue and the other one gray and records the index;
            // the stored unit is untouched until OK.
            weatherItem1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    weatherItem1.findViewById(R.id.iv_btn).setBackgroundResource(R.drawable.popuwin_blue_btn);
                    weatherItem2.findViewById(R.id.iv_btn).setBackgroundResource(R.drawable.popuwin_gray_btn);
                    mTempUnitIndex = 0;
                }
            });
            weatherItem2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    weatherItem2.findViewById(R.id.iv_btn).setBackgroundResource(R.drawable.popuwin_blue_btn);
                    weatherItem1.findViewById(R.id.iv_btn).setBackgroundResource(R.drawable.popuwin_gray_btn);
                    mTempUnitIndex = 1;
                }
            });
            ((TextView) weatherItem1.findViewById(R.id.item_name)).setText(getString(R.string.celsius));
            ((TextView) weatherItem2.findViewById(R.id.item_name)).setText(getString(R.string.Fahrenheit));
            // Marks the stored unit's row blue; the other row's button is left as inflated.
            switch (mTempUnitIndex) {
                case 0:
                    weatherItem1.findViewById(R.id.iv_btn).setBackgroundResource(R.drawable.popuwin_blue_btn);
                    break;
                case 1:
                    weatherItem2.findViewById(R.id.iv_btn).setBackgroundResource(R.drawable.popuwin_blue_btn);
                    break;

                default:
                    break;
            }
            weatherItem1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    weatherItem1.findViewById(R.id.iv_btn).setBackgroundResource(R.drawable.popuwin_blue_btn);
                    weatherItem2.findViewById(R.id.iv_btn).setBackgroundResource(R.drawable.popuwin_gray_btn);
                    mTempUnitIndex = 0;
                }
            });
            weatherItem2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    weatherItem2.findViewById(R.id.iv_btn).setBackgroundResource(R.drawable.popuwin_blue_btn);
                    weatherItem1.findViewById(R.id.iv_btn).setBackgroundResource(R.drawable.popuwin_gray_btn);
                    mTempUnitIndex = 1;
                }
            });
            itemLayout.addView(weatherItem1);
            itemLayout.addView(weatherItem2);
        } else if (id == mIntervalMode) {
            title.setText(R.string.interval);
            // Four rows that map in order to 1, 2, 6 and 12 hours.
            View weatherItem1 = View.inflate(SettingActivity2.this, R.layout.popuwin_bottom_item, null);
            View weatherItem2 = View.inflate(SettingActivity2.this, R.layout.popuwin_bottom_item, null);
            View weatherItem3 = View.inflate(SettingActivity2.this, R.layout.popuwin_bottom_item, null);
            View weatherItem4 = View.inflate(SettingActivity2.this, R.layout.popuwin_bottom_item, null);
            ((TextView) weatherItem1.findViewById(R.id.item_name)).setText(mIntervalItems[0]);
            ((TextView) weatherItem2.findViewById(R.id.item_name)).setText(mIntervalItems[1]);
            ((TextView) weatherItem3.findViewById(R.id.item_name)).setText(mIntervalItems[2]);
            ((TextView) weatherItem4.findViewById(R.id.item_name)).setText(mIntervalItems[3]);
            // Only the row for the stored interval is marked; a stored value other than 1, 2, 6 or
            // 12 marks none.
            switch (mSelectedInterval) {
                case 1:
                    weatherItem1.findViewById(R.id.iv_btn).setBackgroundResource(R.drawable.popuwin_blue_btn);
                    break;
                case 2:
                    weatherItem2.findViewById(R.id.iv_btn).setBackgroundResource(R.drawable.popuwin_blue_btn);
                    break;
                case 6:
                    weatherItem3.findViewById(R.id.iv_btn).setBackgroundResource(R.drawable.popuwin_blue_btn);
                    break;
                case 12:
                    weatherItem4.findViewById(R.id.iv_btn).setBackgroundResource(R.drawable.popuwin_blue_btn);
                    break;
            }
            // Each row turns itself blue and the other three gray, then records its hour count;
            // nothing is saved until OK.
            weatherItem1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    weatherItem1.findViewById(R.id.iv_btn).setBackgroundResource(R.drawable.popuwin_blue_btn);
                    weatherItem2.findViewById(R.id.iv_btn).setBackgroundResource(R.drawable.popuwin_gray_btn);
                    weatherItem3.findViewById(R.id.iv_btn).setBackgroundResource(R.drawable.popuwin_gray_btn);
                    weatherItem4.findViewById(R.id.iv_btn).setBackgroundResource(R.drawable.popuwin_gray_btn);
                    mSelectedInterval = 1;
                }
            });
            weatherItem2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    weatherItem2.findViewById(R.id.iv_btn).setBackgroundResource(R.drawable.popuwin_blue_btn);
                    weatherItem1.findViewById(R.id.iv_btn).setBackgroundResource(R.drawable.popuwin_gray_btn);
                    weatherItem3.findViewById(R.id.iv_btn).setBackgroundResource(R.drawable.popuwin_gray_btn);
                    weatherItem4.findViewById(R.id.iv_btn).setBackgroundResource(R.drawable.popuwin_gray_btn);
                    mSelectedInterval = 2;
                }
            });
            weatherItem3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    weatherItem3.findViewById(R.id.iv_btn).setBackgroundResource(R.drawable.popuwin_blue_btn);
                    weatherItem1.findViewById(R.id.iv_btn).setBackgroundResource(R.drawable.popuwin_gray_btn);
                    weatherItem2.findViewById(R.id.iv_btn).setBackgroundResource(R.drawable.popuwin_gray_btn);
                    weatherItem4.findViewById(R.id.iv_btn).setBackgroundResource(R.drawable.popuwin_gray_btn);
                    mSelectedInterval = 6;
                }
            });
            weatherItem4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    weatherItem4.findViewById(R.id.iv_btn).setBackgroundResource(R.drawable.popuwin_blue_btn);
                    weatherItem1.findViewById(R.id.iv_btn).setBackgroundResource(R.drawable.popuwin_gray_btn);
                    weatherItem2.findViewById(R.id.iv_btn).setBackgroundResource(R.drawable.popuwin_gray_btn);
                    weatherItem3.findViewById(R.id.iv_btn).setBackgroundResource(R.drawable.popuwin_gray_btn);
                    mSelectedInterval = 12;
                }
            });
            itemLayout.addView(weatherItem1);
            itemLayout.addView(weatherItem2);
            itemLayout.addView(weatherItem3);
            itemLayout.addView(weatherItem4);
        }
        // R.style.dialog themes the window; the inflated view supplies the title, the options and
        // the OK button.
        mDialog = new AlertDialog.Builder(this, R.style.dialog).setView(popupView).create();
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // A pick that was not confirmed is dropped.
                updateSettingsViews();
            }
        });
        // Tapping outside the dialog closes it without saving, and the dismiss listener drops the
        // pick.
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();

        //修改界面显示效果，显示在底部，左右撑满
        WindowManager.LayoutParams p = mDialog.getWindow().getAttributes();
        int height = getResources().getDisplayMetrics().heightPixels;
        int width = getResources().getDisplayMetrics().widthPixels;
        // Placed at the bottom, lifted 10dp from the edge and 20dp narrower than the screen. On a
        // 1080-pixel-wide screen where 20dp is 60 pixels, the dialog is 1020 pixels wide.
        p.gravity = Gravity.BOTTOM | Gravity.CENTER;
        p.y = DensityUtil.dip2pix(this, 10);
        p.width = width - DensityUtil.dip2pix(this, 20);
        // Height wraps the content, so the dialog grows with its number of options.
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mDialog.getWindow().setAttributes(p);     //设置生效
    }

    /**
     * Copies stored state into the rows and into mTempUnitIndex and mSelectedInterval. It runs on
     * create, after each toggle or unit change and on every dialog dismiss, which is what clears a
     * pick that was not confirmed.
     */
    private void updateSettingsViews() {
        if(WeatherDataManager.getInstance().getUnitC()){
            mTxtTemperatureUnit.setText(getString(R.string.celsius));
            mTempUnitIndex = 0;
        }else{
            mTxtTemperatureUnit.setText(getString(R.string.Fahrenheit));
            mTempUnitIndex = 1;
        }
        SharedPreferences sharedPreferences = this.getSharedPreferences("auto_update_interval", Context.MODE_PRIVATE);
        // Falls back to 1 hour when no interval has been saved.
        mSelectedInterval = sharedPreferences.getInt("interval", 1);
        // With auto update off, the interval row is disabled and its texts use other black ARGB
        // colors: alpha 0xE6 and 0x73 when on, 0x96 and 0x53 when off.
        if(WeatherDataManager.getInstance().isAutoUpdateWeather()){
            mSwUpdate.setBackgroundResource(R.drawable.switch_focus);
            mRlUpdateTime.setEnabled(true);
            mTxtUpdateTimeUn.setTextColor(0xE6000000);
            mTxtUpdateTime.setTextColor(0x73000000);
        }else{
            mSwUpdate.setBackgroundResource(R.drawable.switch_normal);
            mRlUpdateTime.setEnabled(false);
            mTxtUpdateTimeUn.setTextColor(0x96000000);
            mTxtUpdateTime.setTextColor(0x53000000);
        }
        // Shows the number followed directly by the unit string, for example 1 with the hour
        // string and 6 with the hours string, with no space between them.
        if(mSelectedInterval == 1){
            mTxtUpdateTime.setText(mSelectedInterval + getResources().getString(R.string.hour));
        }else{
            mTxtUpdateTime.setText(mSelectedInterval + getResources().getString(R.string.hours));
        }
    }

    /**
     * Flips the stored auto-update flag, then reads it back so the toast reports the new state.
     * The rows are refreshed so the interval row is enabled or disabled to match.
     */
    public void changeAutoUpdateWeather() {
        WeatherDataManager.getInstance().setAutoUpdateWeather(!WeatherDataManager.getInstance().isAutoUpdateWeather());
        AppInfo.showToast(this, getString(WeatherDataManager.getInstance().isAutoUpdateWeather()
                ? R.string.autoupdate_weather_on_tips : R.string.autoupdate_weather_off_tips), Toast.LENGTH_SHORT);
        updateSettingsViews();
    }

    /**
     * Changes the stored unit and refreshes the label, then broadcasts weather and widget updates.
     * Unlike the city add in SearchCityActivity, the weather broadcast here carries no position
     * extra.
     */
    public void changeUnit() {
        WeatherDataManager.getInstance().changeUnit();
        updateSettingsViews();
        sendBroadcast(new Intent("com.sinozo.action.update_weather"));
        sendBroadcast(new Intent("com.sinozo.action.update_widget"));
        AppInfo.showToast(this, getString(R.string.unit_change_sucess), Toast.LENGTH_SHORT);
    }

    /**
     * Dispatches taps on the cancel icon and the three setting rows by view id; the interval row
     * opens its dialog only while it is enabled.
     */
    @OnClick({R.id.iv_setting_cancle, R.id.rl_update_time, R.id.rl_update, R.id.rl_temperature_unit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_setting_cancle:
                onBackPressed();
                break;
            case R.id.rl_update:
                changeAutoUpdateWeather();
                break;
            case R.id.rl_update_time:
                if (mRlUpdateTime.isEnabled()) {
                    showIntervalPopup();
                }
                break;
            case R.id.rl_temperature_unit:
                showSettingPopup(mTemperatureMode);
            default:
                break;
        }
    }
}
