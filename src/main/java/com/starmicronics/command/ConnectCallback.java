/*
 * Callback for the outcome of a connect attempt and for a later disconnection.
 */
package com.starmicronics.command;

public interface ConnectCallback {
    enum ConnectResult {Success, Failure, AlreadyConnected}

    void onConnectResult(ConnectResult result);

    void onDisconnected();
}
