/*
 * RxJava completion action for the WaitHardReset subscription; when that stream completes it calls
 * the listener's onComplete.
 */
package com.starmicronics.mcprintutility.model;

import io.reactivex.functions.Action;

final class WaitResetCompleteHandler implements Action {
   final NetworkConfiguration.Listener listener;

   WaitResetCompleteHandler(NetworkConfiguration.Listener listener) {
      this.listener = listener;
   }

   @Override
   public final void run() {
      this.listener.onComplete();
   }
}
