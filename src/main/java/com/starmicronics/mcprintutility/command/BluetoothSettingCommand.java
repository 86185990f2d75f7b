/*
 * Builds the byte commands that read and change a printer's Bluetooth settings. Every public
 * method returns a new array built from the four marks and the two private builders, so the single
 * INSTANCE holds no state. A caller sends the writes and then createResetCommand, so that the
 * changes are stored.
 */
package com.starmicronics.mcprintutility.command;

import java.nio.charset.StandardCharsets;

import kotlin.collections.ArraysKt;

/**
 * Bluetooth setting commands: ESC FS & 'R' mark NUL reads a setting and is answered with
 * ESC FS & 'R' mark value NUL; ESC FS & 'S' mark value NUL sets it; ESC FS & 'W' NUL stores the
 * settings and resets the printer (hard reset).
 * Marks: '2' device name, '4' iOS port name, '5' discovery permission, '9' auto connection. A flag
 * reads as on when its value is '0' (BluetoothSetting.analyze), so on is sent as '0' and off as '1'.
 */
public final class BluetoothSettingCommand {
    public static final BluetoothSettingCommand INSTANCE = new BluetoothSettingCommand();

    private static final byte MARK_DEVICE_NAME = '2';
    private static final byte MARK_IOS_PORT_NAME = '4';
    private static final byte MARK_DISCOVERY_PERMISSION = '5';
    private static final byte MARK_AUTO_CONNECTION = '9';

    private BluetoothSettingCommand() {
    }

    private byte[] createReadCommand(byte mark) {
        // A read is always six bytes; the value comes only in the reply.
        return new byte[]{0x1b, 0x1c, '&', 'R', mark, 0};
    }

    private byte[] createWriteCommand(byte mark, byte[] value) {
        // Example: createWriteDeviceNameCommand("AB") gives 1B 1C 26 53 32 41 42 00. The value has
        // no length byte, only the NUL after it.
        return ArraysKt.plus(ArraysKt.plus(new byte[]{0x1b, 0x1c, '&', 'S', mark}, value), new byte[]{0});
    }

    private byte[] flagValue(boolean on) {
        // flagValue(true) gives '0' (0x30), which the printer reads as on.
        return new byte[]{(byte) (on ? '0' : '1')};
    }

    public final byte[] createReadDeviceNameCommand() {
        return createReadCommand(MARK_DEVICE_NAME);
    }

    public final byte[] createReadIOSPortNameCommand() {
        return createReadCommand(MARK_IOS_PORT_NAME);
    }

    public final byte[] createReadDiscoveryPermissionCommand() {
        return createReadCommand(MARK_DISCOVERY_PERMISSION);
    }

    public final byte[] createReadAutoConnectionCommand() {
        return createReadCommand(MARK_AUTO_CONNECTION);
    }

    public final byte[] createWriteDeviceNameCommand(String deviceName) {
        // UTF-8, so a name with non-ASCII letters takes more than one byte per letter.
        return createWriteCommand(MARK_DEVICE_NAME, deviceName.getBytes(StandardCharsets.UTF_8));
    }

    public final byte[] createWriteIOSPortNameCommand(String iOSPortName) {
        return createWriteCommand(MARK_IOS_PORT_NAME, iOSPortName.getBytes(StandardCharsets.UTF_8));
    }

    public final byte[] createWriteDiscoveryPermissionCommand(boolean discoveryPermission) {
        return createWriteCommand(MARK_DISCOVERY_PERMISSION, flagValue(discoveryPermission));
    }

    public final byte[] createWriteAutoConnectionCommand(boolean autoConnection) {
        return createWriteCommand(MARK_AUTO_CONNECTION, flagValue(autoConnection));
    }

    public final byte[] createResetCommand() {
        // Carries no mark: one command stores every setting written before it.
        return new byte[]{0x1b, 0x1c, '&', 'W', 0};
    }
}
