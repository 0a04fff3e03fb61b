/*
 * Sets SplashActivity's splashScreen field to the required RelativeLayout with id splashScreen,
 * found under the decor view by default, and clears it on unbind.
 */
package com.jalbeza.app.firedrawing;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  public SplashActivity_ViewBinding(SplashActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    this.target = target;

    target.splashScreen = Utils.findRequiredViewAsType(source, R.id.splashScreen, "field 'splashScreen'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    SplashActivity target = this.target;
    // Unbinding twice throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.splashScreen = null;
  }
}
