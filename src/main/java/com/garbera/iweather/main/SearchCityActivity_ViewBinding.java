/*
 * Connects SearchCityActivity's bound fields and handlers to the views in its layout. The
 * constructor finds each view by id and fails on a missing one. It assigns the two fields and
 * installs listeners that forward to onEditorAction, back, del and search. The views that carry
 * listeners are kept so unbind() can detach them. unbind() clears both fields and all four
 * listeners and may run once.
 */
package com.garbera.iweather.main;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.smart.iweather.R;

public class SearchCityActivity_ViewBinding<T extends SearchCityActivity> implements Unbinder {
  /**
   * Set to null at the end of unbind(), which is how a second unbind is detected.
   */
  protected T target;

  /**
   * These views are kept only so unbind() can remove their listeners.
   */
  private View citySearchTextView;

  private View backImageView;

  private View delTextButtonView;

  private View searchImageView;

  public SearchCityActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The description string is the text used in the exception when the id is missing or the view
    // has the wrong type.
    view = Utils.findRequiredView(source, R.id.citysearchtext, "field 'mCitySearchEditText' and method 'onEditorAction'");
    target.mCitySearchEditText = Utils.castView(view, R.id.citysearchtext, "field 'mCitySearchEditText'", EditText.class);
    citySearchTextView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        return target.onEditorAction(p0, p1, p2);
      }
    });
    target.mCityListView = Utils.findRequiredViewAsType(source, R.id.citylistView, "field 'mCityListView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.back_image, "method 'back'");
    backImageView = view;
    // ButterKnife's debouncing listener drops repeat clicks that arrive before the first one has
    // been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.del_text_button, "method 'del'");
    delTextButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.del();
      }
    });
    view = Utils.findRequiredView(source, R.id.search_image, "method 'search'");
    searchImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.search();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call throws, because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mCitySearchEditText = null;
    target.mCityListView = null;

    ((TextView) citySearchTextView).setOnEditorActionListener(null);
    citySearchTextView = null;
    backImageView.setOnClickListener(null);
    backImageView = null;
    delTextButtonView.setOnClickListener(null);
    delTextButtonView = null;
    searchImageView.setOnClickListener(null);
    searchImageView = null;

    this.target = null;
  }
}
