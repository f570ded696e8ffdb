/*
 * Exposes a static init hook that accepts a Context and does nothing with it.
 */
package com.zenbevio.exit;

import android.content.Context;

public class ExitHelper {
  public static void init(Context context) {

  }
}
