/*
 * RxJava completion action for sendCommand's SendOnly subscription; it passes the finished send to
 * the listener's onComplete.
 */
package com.starmicronics.mcprintutility.model;

import io.reactivex.functions.Action;

final class SendCompleteHandler implements Action {
   final NetworkConfiguration.Listener listener;

   SendCompleteHandler(NetworkConfiguration.Listener listener) {
      this.listener = listener;
   }

   @Override
   public final void run() {
      this.listener.onComplete();
   }
}
