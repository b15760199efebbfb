/*
 * Binds the four-argument native doDaemon routine. The static block loads the daemon_api21 library
 * when the class is first initialized, before any instance is built.
 */
package com.galmeto.daemon.nativ;

import android.content.Context;
import android.support.annotation.Keep;

import com.galmeto.daemon.NativeDaemonBase;

@Keep
public class NativeDaemonAPI21 extends NativeDaemonBase {
  static {
    try {
      System.loadLibrary("daemon_api21");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public NativeDaemonAPI21(Context context) {
    super(context);
  }

  public native void doDaemon(String first, String second, String third, String fourth);
}
