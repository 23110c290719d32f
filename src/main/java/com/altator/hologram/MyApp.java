/*
 * Keeps the running Application in static fields, set in onCreate, so code without a Context can
 * reach it; both getters return null before then.
 */
package com.altator.hologram;

import android.app.Application;
import android.content.Context;

public class MyApp extends Application {

  private static Context appContext;
  public static MyApp instance = null;

  public static Context getAppContext() {
    return appContext;
  }

  public static MyApp getInstance() {
    return instance;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    appContext = this;
    instance = this;
  }
}
