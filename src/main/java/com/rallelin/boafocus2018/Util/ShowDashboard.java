/*
 * Callback with a single no-argument method named showDashboard for implementers.
 */
package com.rallelin.boafocus2018.Util;

public interface ShowDashboard {
      void showDashboard();
}
