/*
 * Relays Android's low-memory callback by setting MemoryMonitor's low-memory flag, and ignores
 * configuration changes.
 */
package com.solvelix.adventuresmash;

import android.content.ComponentCallbacks;
import android.content.res.Configuration;

class LowMemoryListener implements ComponentCallbacks {
  final MonkeyGame game;

  LowMemoryListener(MonkeyGame game) {
    this.game = game;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {

  }

  @Override
  public void onLowMemory() {
    MemoryMonitor.setLowMemory(true);
  }
}
