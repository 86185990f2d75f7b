/*
 * Caches the printer's maintenance counter values in memory, in one map for the permanent set and
 * one for the user set, each keyed by counter. loadSettings sends six read commands in a single
 * transmission, and clearSetting sends one clear command. Both parse each response frame the same
 * way and store the decoded value. readCounter only reports what those callbacks have stored, so
 * it returns real values only after a load or clear has delivered responses. Each operation
 * reports its end to the Listener: onError on a stream failure, onComplete when the stream
 * finishes.
 */
package com.starmicronics.mcprintutility.model;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import com.starmicronics.mcprintutility.command.MaintenanceCounterCommand;
import com.starmicronics.mcprintutility.command.MaintenanceCounterCommand.Counter;
import com.starmicronics.mcprintutility.command.MaintenanceCounterCommand.CounterType;
import com.starmicronics.mcprintutility.communication.Communication;
import com.starmicronics.mcprintutility.communication.PrintSettingInfo;

import java.util.HashMap;

import kotlin.collections.ArraysKt;

public final class MaintenanceCounterManager {
    // Two-digit lowercase hex of an unsigned byte
    private String byteToHexString(byte b) {
        // Masking turns a negative byte into 0..255, so -13 becomes 243 and prints as "f3" rather
        // than "-d".
        int i = b & 0xFF;
        String hex = Integer.toString(i, 16);
        // Pads one digit to two, so 10 gives "0a" and four bytes always join into exactly eight
        // hex digits.
        return hex.length() == 1 ? '0' + hex : hex;
    }

    // Counter map

    private final HashMap<Counter, Long> permanentCounterMap = new HashMap<Counter, Long>();
    /**
     * Entries are written only by response callbacks, are overwritten per counter, and are never
     * removed.
     */
    private final HashMap<Counter, Long> userCounterMap = new HashMap<Counter, Long>();

    public final long readCounter(CounterType type, Counter counter) {
        // Any type other than Permanent reads from the user map.
        Long num = type == CounterType.Permanent ? permanentCounterMap.get(counter) : userCounterMap.get(counter);
        if (num != null) {
            return num;
        } else {
            // -1 means no response has stored a value for this counter yet.
            return -1;
        }
    }

    /**
     * Each operation ends with one of these callbacks, since an RxJava stream terminates either
     * with an error or with completion.
     */
    public interface Listener {
        void onComplete();

        void onError();
    }

    public final void clearSetting(PrintSettingInfo info, final Counter counter, final Listener listener) {
        final byte[] data = MaintenanceCounterCommand.Companion.clearCounterCommand(counter);

        // Clear setting
        Communication.INSTANCE.printerObservable(info, data, Communication.SendType.WaitQuickResponse).subscribe(new Consumer<byte[]>() {
            @Override
            public void accept(byte[] bytes) {
                // Response: type, status, counter id, then a 4-byte big-endian value
                int startIndex = Communication.INSTANCE.detectHeaderPattern(bytes, bytes.length, new byte[]{27, 29, 77});

                // A nonzero first byte marks the frame as a user counter; zero means permanent.
                boolean isUser = bytes[startIndex] == 0 ?
                        false :
                        true;
                // Only a zero status byte marks a current value, and only current values are
                // stored.
                boolean isCurrent = bytes[startIndex + 1] == 0 ?
                        true :
                        false;
                // Ids 0, 1 and 2 map to the three counters; any other id yields null and the frame
                // is ignored.
                Counter counter = bytes[startIndex + 2] == 0 ?
                        Counter.HeadEnergy :
                        bytes[startIndex + 2] == 1 ?
                                Counter.LFMotorTravel :
                                bytes[startIndex + 2] == 2 ?
                                Counter.CutterDrive :
                                null;
                String hexResult = byteToHexString(bytes[startIndex + 3]) +
                        byteToHexString(bytes[startIndex + 4]) +
                        byteToHexString(bytes[startIndex + 5]) +
                        byteToHexString(bytes[startIndex + 6]);
                long result;
                try {
                    // Eight hex digits fit a long even at ffffffff, so bytes 00 00 01 2c give
                    // "0000012c", which is 300.
                    result = Long.parseLong(hexResult, 16);
                } catch (NumberFormatException e) {
                    // A parse failure drops only this frame; the subscription keeps running.
                    return;
                }

                if (isCurrent && counter != null) {
                    if (isUser)
                        userCounterMap.put(counter, result);
                    else
                        permanentCounterMap.put(counter, result);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // Any failure in sending or reading ends here, and the maps keep whatever was
                // already stored.
                listener.onError();
            }
        }, new Action() {
            @Override
            public void run() {
                // Signals that all responses have been handled, so readCounter now reflects them.
                listener.onComplete();
            }
        });
    }

    public final void loadSettings(PrintSettingInfo info, final Listener listener) {
        // The frame is ordered permanent HeadEnergy, LFMotorTravel and CutterDrive, then the same
        // three for the user set.
        final byte[] data = ArraysKt.plus(ArraysKt.plus(ArraysKt.plus(ArraysKt.plus(ArraysKt.plus(MaintenanceCounterCommand.Companion.readCounterCommand(CounterType.Permanent, Counter.HeadEnergy),
                MaintenanceCounterCommand.Companion.readCounterCommand(CounterType.Permanent, Counter.LFMotorTravel)),
                MaintenanceCounterCommand.Companion.readCounterCommand(CounterType.Permanent, Counter.CutterDrive)),
                MaintenanceCounterCommand.Companion.readCounterCommand(CounterType.User, Counter.HeadEnergy)),
                MaintenanceCounterCommand.Companion.readCounterCommand(CounterType.User, Counter.LFMotorTravel)),
                MaintenanceCounterCommand.Companion.readCounterCommand(CounterType.User, Counter.CutterDrive));

        // The count 6 matches the six concatenated read commands, so each response is parsed
        // separately by the consumer below.
        Communication.INSTANCE.printerObservable(info, data, Communication.SendType.WaitQuickResponse, Communication.ReadType.Specific10Byte, 6).subscribe(new Consumer<byte[]>() {
            @Override
            public void accept(byte[] bytes) {
                // Response: type, status, counter id, then a 4-byte big-endian value
                int startIndex = Communication.INSTANCE.detectHeaderPattern(bytes, bytes.length, new byte[]{27, 29, 77});

                boolean isUser = bytes[startIndex] == 0 ?
                        false :
                        true;
                boolean isCurrent = bytes[startIndex + 1] == 0 ?
                        true :
                        false;
                Counter counter = bytes[startIndex + 2] == 0 ?
                        Counter.HeadEnergy :
                        bytes[startIndex + 2] == 1 ?
                                Counter.LFMotorTravel :
                                bytes[startIndex + 2] == 2 ?
                                        Counter.CutterDrive :
                                        null;
                String hexResult = byteToHexString(bytes[startIndex + 3]) +
                        byteToHexString(bytes[startIndex + 4]) +
                        byteToHexString(bytes[startIndex + 5]) +
                        byteToHexString(bytes[startIndex + 6]);
                long result;
                try {
                    result = Long.parseLong(hexResult, 16);
                } catch (NumberFormatException e) {
                    return;
                }

                // Each response lands in the map selected by its own type byte, not by the order
                // of the commands that were sent.
                if (isCurrent && counter != null) {
                    if (isUser)
                        userCounterMap.put(counter, result);
                    else
                        permanentCounterMap.put(counter, result);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                listener.onError();
            }
        }, new Action() {
            @Override
            public void run() {
                listener.onComplete();
            }
        });
    }
}
