/*
 * Holds a printer's Bluetooth settings (device name, iOS port name, discovery permission, auto
 * connection) and moves them to and from the printer. readSettings clears the fields and sends
 * four read commands joined into one buffer. It then parses each response it receives into the
 * matching field. writeSettings sends the four current values, followed by a reset command.
 * Results reach the caller only through Listener, whose callbacks are fired by the helper consumer
 * and action classes. Companion checks a name's length and characters before it is written.
 */
package com.starmicronics.mcprintutility.model;

import com.starmicronics.mcprintutility.command.BluetoothSettingCommand;
import com.starmicronics.mcprintutility.communication.Communication;
import com.starmicronics.mcprintutility.communication.PrintSettingInfo;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public final class BluetoothSetting {

    public static final Companion Companion = new Companion();

    private String deviceName;
    private String iOSPortName;

    private boolean autoConnection;

    private boolean discoveryPermission;

    public BluetoothSetting() {
        deviceName = "";
        iOSPortName = "";
        autoConnection = false;
        discoveryPermission = false;

        initialize();
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public boolean getAutoConnection() {
        return autoConnection;
    }

    public void setAutoConnection(boolean autoConnection) {
        this.autoConnection = autoConnection;
    }

    public String getIOSPortName() {
        return iOSPortName;
    }

    public boolean getDiscoveryPermission() {
        return discoveryPermission;
    }

    public void setDiscoveryPermission(boolean discoveryPermission) {
        this.discoveryPermission = discoveryPermission;
    }

    public void setIOSPortName(String iOSPortName) {
        this.iOSPortName = iOSPortName;
    }

    /**
     * Restores the defaults, so any field that no response updates during a read stays empty or
     * false rather than keeping an earlier value.
     */
    private void initialize() {
        deviceName = "";
        iOSPortName = "";
        autoConnection = false;
        discoveryPermission = false;
    }

    public void readSettings(final PrintSettingInfo info, final Listener listener) {
        initialize();

        // The four read requests are joined into one buffer and sent in a single call, in the
        // order name, port name, discovery permission, auto connection.
        byte[] command = BluetoothSettingCommand.INSTANCE.createReadDeviceNameCommand();
        command = concatByteArray(command, BluetoothSettingCommand.INSTANCE.createReadIOSPortNameCommand());
        command = concatByteArray(command, BluetoothSettingCommand.INSTANCE.createReadDiscoveryPermissionCommand());
        command = concatByteArray(command, BluetoothSettingCommand.INSTANCE.createReadAutoConnectionCommand());

        // One read type per read command, matching the four requests above.
        List<Communication.ReadType> readTypes = new ArrayList<>(Arrays.asList(Communication.ReadType.Null,
                Communication.ReadType.Null, Communication.ReadType.Null, Communication.ReadType.Null));

        // The first consumer runs once per emitted response. The error consumer and the completion
        // action both end in a listener callback.
        Communication.INSTANCE.printerObservable(info, command, Communication.SendType.WaitQuickResponse, readTypes)
                .subscribe(new Consumer<byte[]>() {
                    @Override
                    public void accept(byte[] bytes) {
                        // A response that is not recognised reports onError but does not stop the
                        // subscription, so onComplete can still follow later.
                        if (!analyze(bytes)) {
                            listener.onError();
                        }
                    }
                }, new SendErrorConsumer(listener), new SendCompleteAction(listener));
    }

    /**
     * Writes all four fields as they are now, with no validation; callers are expected to check
     * the name with Companion first. The reset command is appended last, after every write.
     */
    public void writeSettings(final PrintSettingInfo info, final Listener listener) {
        byte[] command = BluetoothSettingCommand.INSTANCE.createWriteDeviceNameCommand(deviceName);
        command = concatByteArray(command, BluetoothSettingCommand.INSTANCE.createWriteIOSPortNameCommand(iOSPortName));
        command = concatByteArray(command,
                BluetoothSettingCommand.INSTANCE.createWriteDiscoveryPermissionCommand(discoveryPermission));
        command = concatByteArray(command,
                BluetoothSettingCommand.INSTANCE.createWriteAutoConnectionCommand(autoConnection));
        // 'Reset'
        command = concatByteArray(command, BluetoothSettingCommand.INSTANCE.createResetCommand());

        // The printer's reply bytes are ignored; the caller learns the outcome only from the reset
        // error or completion callbacks.
        Communication.INSTANCE.printerObservable(info, command, Communication.SendType.WaitHardReset)
                .subscribe(NoOpConsumer.INSTANCE, new ResetErrorConsumer(listener), new ResetCompleteAction(listener));
    }

    /**
     * Parses one response into at most one field and returns whether it was recognised; the byte
     * at the detected index selects the field.
     */
    private boolean analyze(byte[] allData) {
        final byte[] pattern = new byte[]{0x1b, 0x1c, 0x26, 0x52};
        // A result of 0 is treated as no header found.
        final int index = Communication.INSTANCE.detectHeaderPattern(allData, 0, allData.length, pattern);
        if (index == 0) {
            return false;
        }

        final byte mark = allData[index];

        switch (mark) {
            case 0x32: {
                // String fields run from the byte after the mark up to, but not including, the
                // last byte of the buffer. For example, with the mark at index 4 in a 10-byte
                // buffer, start is 5 and size is 4, covering bytes 5 to 8.
                int start = index + 1;
                int size = allData.length - start - 1;
                deviceName = new String(allData, start, size, kotlin.text.Charsets.UTF_8);
                return true;
            }
            case 0x34: {
                int start = index + 1;
                int size = allData.length - start - 1;
                iOSPortName = new String(allData, start, size, kotlin.text.Charsets.UTF_8);
                return true;
            }
            case 0x35: {
                // The flag is true only when the byte after the mark equals 0x30; any other value
                // gives false.
                discoveryPermission = allData[index + 1] == 0x30;
                return true;
            }
            case 0x39: {
                autoConnection = allData[index + 1] == 0x30;
                return true;
            }
            // An unknown mark leaves every field unchanged.
            default:
                return false;
        }
    }

    /**
     * Returns a new array holding array1 followed by array2; neither input is modified.
     */
    private byte[] concatByteArray(byte[] array1, byte[] array2) {
        byte[] result = new byte[array1.length + array2.length];
        System.arraycopy(array1, 0, result, 0, array1.length);
        System.arraycopy(array2, 0, result, array1.length, array2.length);
        return result;
    }

    public interface Listener {
        void onComplete();

        void onError();
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Accepts at most 16 UTF-16 chars, so an empty name passes this check; a null name throws
         * NullPointerException.
         */
        public boolean isCheckNameLength(String name) {
            return name.length() <= 16;
        }

        /**
         * Requires at least one character, and every character must be a letter, a digit, a space
         * or one of the listed symbols, so an empty name fails.
         */
        public boolean isCheckNameCharacter(String name) {
            Pattern pattern = Pattern.compile("^[0-9a-zA-Z;:!?#$%&,.@_\\-= \\\\/\\*\\+~\\^\\[\\{\\(\\]\\}\\)\\|]+$");
            return pattern.matcher(name).matches();
        }

    }

}
