/*
 * RxJava error consumer for the WaitHardReset subscription: it gives the listener's onError the
 * throwable's message, or "Unknown Error" when that message is null.
 */
package com.starmicronics.mcprintutility.model;

import io.reactivex.functions.Consumer;

final class WaitResetErrorHandler<T> implements Consumer<Throwable> {
   final NetworkConfiguration.Listener listener;

   WaitResetErrorHandler(NetworkConfiguration.Listener listener) {
      this.listener = listener;
   }

   @Override
   public final void accept(Throwable error) {
      String message = error.getMessage();
      if (message == null) {
         message = "Unknown Error";
      }

      listener.onError(message);
   }
}
