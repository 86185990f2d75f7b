/*
 * RxJava error consumer for loadConfigurationFromPrinter: it passes the throwable's message to the
 * listener's onError, and sends "Unknown Error" instead when getMessage returns null, so the
 * reason is never null.
 */
package com.starmicronics.mcprintutility.model;

import io.reactivex.functions.Consumer;

final class ConfigErrorHandler<T> implements Consumer<Throwable> {
   final NetworkConfiguration.Listener listener;

   ConfigErrorHandler(NetworkConfiguration.Listener listener) {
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
