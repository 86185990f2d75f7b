/*
 * Error consumer that prints the received Throwable's stack trace, then reports failure through
 * the listener's onError callback.
 */
package com.starmicronics.mcprintutility.model;

import io.reactivex.functions.Consumer;

final class ResetErrorConsumer<T> implements Consumer<Throwable> {
    final BluetoothSetting.Listener listener;

    ResetErrorConsumer(BluetoothSetting.Listener listener) {
        this.listener = listener;
    }

    @Override
    public final void accept(Throwable t) {
        t.printStackTrace();
        listener.onError();
    }
}
