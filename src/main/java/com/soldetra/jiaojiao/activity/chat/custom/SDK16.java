/*
 * Runs a task on the view's next animation frame through View.postOnAnimation, an API 16 call.
 */
package com.soldetra.jiaojiao.activity.chat.custom;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {
  public static void postOnAnimation(View view, Runnable runnable) {
    view.postOnAnimation(runnable);
  }
}
