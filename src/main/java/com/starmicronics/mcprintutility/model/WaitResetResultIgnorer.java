/*
 * A shared, stateless consumer that drops each byte array the WaitHardReset send emits, leaving
 * only completion and errors.
 */
package com.starmicronics.mcprintutility.model;

import io.reactivex.functions.Consumer;

final class WaitResetResultIgnorer<T> implements Consumer<byte[]> {
   public static final WaitResetResultIgnorer INSTANCE = new WaitResetResultIgnorer<>();

   // The received data is not used.
   @Override
   public final void accept(byte[] it) {
   }
}
