/*
 * A shared, stateless consumer that drops every byte array the SendOnly send emits, so only
 * completion or error matters.
 */
package com.starmicronics.mcprintutility.model;

import io.reactivex.functions.Consumer;

final class SendOnlyResultIgnorer<T> implements Consumer<byte[]> {
   public static final SendOnlyResultIgnorer INSTANCE = new SendOnlyResultIgnorer<>();

   // The received data is not used.
   @Override
   public final void accept(byte[] it) {
   }
}
