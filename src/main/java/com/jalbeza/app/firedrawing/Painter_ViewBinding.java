/*
 * Sets Painter's bannerContainer field to the required RelativeLayout with id bannerContainer,
 * found under the decor view by default, and sets it back to null on unbind.
 */
package com.jalbeza.app.firedrawing;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class Painter_ViewBinding implements Unbinder {
  private Painter target;

  public Painter_ViewBinding(Painter target) {
    this(target, target.getWindow().getDecorView());
  }

  public Painter_ViewBinding(Painter target, View source) {
    this.target = target;

    target.bannerContainer = Utils.findRequiredViewAsType(source, R.id.bannerContainer, "field 'bannerContainer'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    Painter target = this.target;
    // Only one unbind is allowed; target is set to null, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bannerContainer = null;
  }
}
