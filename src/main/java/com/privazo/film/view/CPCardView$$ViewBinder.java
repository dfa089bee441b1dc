/*
 * Looks up the three child views of a CPCardView by resource id and stores them in its
 * package-visible fields; unbind clears those fields again. findRequiredView raises an error
 * naming the quoted field when the id is absent from the inflated layout.
 */
package com.privazo.film.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.privazo.film.R;

public class CPCardView$$ViewBinder<T extends CPCardView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.scroll_view, "field 'mainScrollView'");
    target.mainScrollView = finder.castView(view, R.id.scroll_view, "field 'mainScrollView'");
    view = finder.findRequiredView(source, R.id.image_layout, "field 'imageLayout'");
    target.imageLayout = finder.castView(view, R.id.image_layout, "field 'imageLayout'");
    view = finder.findRequiredView(source, R.id.back_image_view, "field 'backImageView'");
    target.backImageView = finder.castView(view, R.id.back_image_view, "field 'backImageView'");
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields drops the view references, so later use of them fails until bind runs
    // again.
    target.mainScrollView = null;
    target.imageLayout = null;
    target.backImageView = null;
  }
}
