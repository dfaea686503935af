/*
 * Wires AboutUsActivity's title and version fields and its back handler to views found under a
 * source view, and unbind releases them. The activity must call unbind only once, since the binder
 * drops its target after the first call.
 */
package com.garbera.iweather.main;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.smart.iweather.R;

public class AboutUsActivity_ViewBinding<T extends AboutUsActivity> implements Unbinder {
  protected T target;

  private View backView;

  public AboutUsActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mTitleTextView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleTextView'", TextView.class);
    target.mSubVersion = Utils.findRequiredViewAsType(source, R.id.subVersion, "field 'mSubVersion'", TextView.class);
    // The back image's clicks go through DebouncingOnClickListener, so rapid repeated taps trigger
    // back() only once.
    view = Utils.findRequiredView(source, R.id.back_image, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTitleTextView = null;
    target.mSubVersion = null;

    backView.setOnClickListener(null);
    backView = null;

    this.target = null;
  }
}
