/*
 * Thin static facade over Glide: with(Context) returns exactly what Glide.with returns for that
 * context.
 */
package com.jalberix.wialon.presentation.support;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * The app's Glide entry point, in place of the one Glide's annotation processor generates. No
 * extensions are registered, so it hands out Glide's own request managers.
 */
public final class GlideApp {
  /**
   * Private constructor; the class only offers the static method.
   */
  private GlideApp() {
  }

  /**
   * @see Glide#with(Context)
   */
  public static RequestManager with(Context context) {
    return Glide.with(context);
  }
}
