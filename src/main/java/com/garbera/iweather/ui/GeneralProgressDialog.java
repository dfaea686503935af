/*
 * Shows a centered, undecorated progress dialog whose window background comes from a drawable and
 * whose layout is a fixed resource. It closes itself when its window loses focus. Every dismissal
 * goes through a guard that does nothing once the host activity is gone or finishing.
 */
package com.garbera.iweather.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.WindowManager;

import com.smart.iweather.R;

public class GeneralProgressDialog extends Dialog {

	Activity activity;

	public GeneralProgressDialog(Activity activity, String content) {
		this(activity, R.style.GeneralProgressDialog, content);
	}

	public GeneralProgressDialog(Activity activity, int theme, String content) {
		super(activity, theme);
		this.activity = activity;
		setContentView(R.layout.general_progressd_dialog_layout);
		
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity=Gravity.CENTER;
		getWindow().setBackgroundDrawableResource(R.drawable.progress_module_bg);

		setCancelable(false);
		setCanceledOnTouchOutside(true);

	}

	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Losing focus, for example when another window comes to the front, routes through the
		// guarded dismiss below.
		if (!hasFocus) {
			dismiss() ;
		}
	}
	
	@Override
	public void dismiss() {
		// The dialog is closed only while its activity is held and not finishing; otherwise the
		// call is silently ignored.
		if( activity != null && !activity.isFinishing()){
			super.dismiss();
		}
	}
}
