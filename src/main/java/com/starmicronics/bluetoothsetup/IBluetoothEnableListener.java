/*
 * Receives whether Bluetooth ended up on after requestBluetoothEnable.
 */
package com.starmicronics.bluetoothsetup;

public interface IBluetoothEnableListener {
    void onEnableResult(boolean enable);
}
