/*
 * Completion action that reports success to a BluetoothSetting.Listener by calling onComplete when
 * the subscribed stream completes.
 */
package com.starmicronics.mcprintutility.model;

import io.reactivex.functions.Action;

final class SendCompleteAction implements Action {
    final BluetoothSetting.Listener listener;

    SendCompleteAction(BluetoothSetting.Listener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.onComplete();
    }
}
