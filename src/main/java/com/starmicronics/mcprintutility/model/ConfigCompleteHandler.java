/*
 * RxJava completion action for loadConfigurationFromPrinter: when the load stream completes, it
 * calls the listener's onComplete.
 */
package com.starmicronics.mcprintutility.model;

import io.reactivex.functions.Action;

final class ConfigCompleteHandler implements Action {
   final NetworkConfiguration.Listener listener;

   ConfigCompleteHandler(NetworkConfiguration.Listener listener) {
      this.listener = listener;
   }

   @Override
   public final void run() {
      this.listener.onComplete();
   }
}
