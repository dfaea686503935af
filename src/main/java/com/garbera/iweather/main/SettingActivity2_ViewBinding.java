/*
 * Binds SettingActivity2's view fields and click handling to a view hierarchy. The constructor
 * looks up each required view in source by id, casts it to the field's type and stores it on the
 * target. The cancel icon and three setting rows also get a debouncing click listener that
 * forwards to target.onViewClicked. Those four views are kept here so unbind can detach their
 * listeners. unbind nulls every bound field, detaches the listeners and drops the target, so a
 * second unbind throws IllegalStateException.
 */
package com.garbera.iweather.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.smart.iweather.R;

public class SettingActivity2_ViewBinding<T extends SettingActivity2> implements Unbinder {
    /**
     * Set to null by unbind, which is how a repeated unbind is detected.
     */
    protected T target;
    /**
     * Kept only to remove the click listener again in unbind; the matching fields on the target
     * are cleared separately.
     */
    private View viewIvSettingCancle;
    private View viewRlTemperatureUnit;
    private View viewRlUpdate;
    private View viewRlUpdateTime;

    public SettingActivity2_ViewBinding(final T target, View source) {
        this.target = target;

        // One variable is reused for each clickable view, fetched untyped first so the same object
        // can be both cast into a field and given a listener.
        View view;
        // The description text names the field and method in the error raised when the id is
        // absent from source.
        view = Utils.findRequiredView(source, R.id.iv_setting_cancle, "field 'mIvSettingCancle' and method 'onViewClicked'");
        target.mIvSettingCancle = Utils.castView(view, R.id.iv_setting_cancle, "field 'mIvSettingCancle'", ImageView.class);
        viewIvSettingCancle = view;
        // Every clickable view calls the same onViewClicked, which must tell them apart by the
        // view passed in; the debouncing base class drops repeated clicks arriving in quick
        // succession.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // Non-clickable views are found and cast in one step; a wrong view type fails with the
        // same description text.
        target.mImgRight = Utils.findRequiredViewAsType(source, R.id.img_right, "field 'mImgRight'", ImageView.class);
        target.mTxtTemperatureUnit = Utils.findRequiredViewAsType(source, R.id.txt_temperature_unit, "field 'mTxtTemperatureUnit'", TextView.class);
        view = Utils.findRequiredView(source, R.id.rl_temperature_unit, "field 'mRlTemperatureUnit' and method 'onViewClicked'");
        target.mRlTemperatureUnit = Utils.castView(view, R.id.rl_temperature_unit, "field 'mRlTemperatureUnit'", RelativeLayout.class);
        viewRlTemperatureUnit = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.mSwUpdate = Utils.findRequiredViewAsType(source, R.id.sw_update, "field 'mSwUpdate'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.rl_update, "field 'mRlUpdate' and method 'onViewClicked'");
        target.mRlUpdate = Utils.castView(view, R.id.rl_update, "field 'mRlUpdate'", RelativeLayout.class);
        viewRlUpdate = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.mTxtUpdateTimeUn = Utils.findRequiredViewAsType(source, R.id.txt_update_time_un, "field 'mTxtUpdateTimeUn'", TextView.class);
        target.mImgUpdateTime = Utils.findRequiredViewAsType(source, R.id.img_update_time, "field 'mImgUpdateTime'", ImageView.class);
        target.mTxtUpdateTime = Utils.findRequiredViewAsType(source, R.id.txt_update_time, "field 'mTxtUpdateTime'", TextView.class);
        view = Utils.findRequiredView(source, R.id.rl_update_time, "field 'mRlUpdateTime' and method 'onViewClicked'");
        target.mRlUpdateTime = Utils.castView(view, R.id.rl_update_time, "field 'mRlUpdateTime'", RelativeLayout.class);
        viewRlUpdateTime = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // Bound as a plain View, so any widget type is accepted for this id.
        target.mViewDivide = Utils.findRequiredView(source, R.id.view_divide, "field 'mViewDivide'");
        target.mActivitySetting = Utils.findRequiredViewAsType(source, R.id.activity_setting, "field 'mActivitySetting'", LinearLayout.class);
        target.mRL = Utils.findRequiredViewAsType(source, R.id.rl, "field 'mRL'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Guards against a second unbind, since this.target is nulled at the end.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.mIvSettingCancle = null;
        target.mImgRight = null;
        target.mTxtTemperatureUnit = null;
        target.mRlTemperatureUnit = null;
        target.mSwUpdate = null;
        target.mRlUpdate = null;
        target.mTxtUpdateTimeUn = null;
        target.mImgUpdateTime = null;
        target.mTxtUpdateTime = null;
        target.mRlUpdateTime = null;
        target.mViewDivide = null;
        target.mActivitySetting = null;
        target.mRL = null;

        // Listeners are removed from the retained views, not from the target fields, which are
        // already null at this point.
        viewIvSettingCancle.setOnClickListener(null);
        viewIvSettingCancle = null;
        viewRlTemperatureUnit.setOnClickListener(null);
        viewRlTemperatureUnit = null;
        viewRlUpdate.setOnClickListener(null);
        viewRlUpdate = null;
        viewRlUpdateTime.setOnClickListener(null);
        viewRlUpdateTime = null;

        this.target = null;
    }
}
