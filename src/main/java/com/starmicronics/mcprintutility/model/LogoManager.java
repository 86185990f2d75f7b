/*
 * Tracks the logo storage of a printer and keeps a local tally of how much space each logo key
 * code uses. initialize reads two space figures and the key code list in one exchange, then
 * queries the size of each key. Store, replace, remove and clear send their commands and, on
 * completion, adjust the local tally without reading the printer again. Each exchange sets the
 * communicating flag, clears it on error or once the work ends, and reports through a Listener.
 * The space figures stay -1 until initialize completes or the four-argument constructor supplies
 * them.
 */
package com.starmicronics.mcprintutility.model;

import android.graphics.Bitmap;

import com.starmicronics.mcprintutility.command.LogoEncoder;
import com.starmicronics.mcprintutility.communication.Communication;
import com.starmicronics.mcprintutility.communication.Communication.ComItem;
import com.starmicronics.mcprintutility.communication.Communication.ReadType;
import com.starmicronics.mcprintutility.communication.Communication.SendType;
import com.starmicronics.mcprintutility.communication.PrintSettingInfo;
import com.starmicronics.mcprintutility.model.entities.LogoKeyCode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.IntRange;
import kotlin.text.Charsets;
import kotlin.text.Regex;

public final class LogoManager {
    public static final Companion Companion = new Companion();
    private final PrintSettingInfo printerInfo;
    private final Mode mode;
    /**
     * Maps each key code to its size as counted by getLogoSize or as reported by the printer; 0
     * marks a key that is listed but not yet sized.
     */
    private final Map<LogoKeyCode, Integer> logoCapacities;
    /**
     * Kept so that freeSpace equals usedSpace minus capacity after every local update.
     */
    private int capacity;
    private int freeSpace;
    private int usedSpace;
    /**
     * True from the moment a command is sent until its error or completion handler runs; polled
     * through isCommunication.
     */
    private boolean communicating;

    public enum Mode {
        All,
        Simple,
    }

    public LogoManager(PrintSettingInfo printerInfo, Mode mode, Map<LogoKeyCode, Integer> logoCapacities) {
        this.printerInfo = printerInfo;
        this.mode = mode;
        this.logoCapacities = logoCapacities;
        capacity = -1;
        freeSpace = -1;
        usedSpace = -1;
    }

    public LogoManager(PrintSettingInfo printerInfo) {
        // Uses a LinkedHashMap, so key codes are iterated, and later queried, in the order the
        // printer listed them.
        this(printerInfo, Mode.Simple, new LinkedHashMap<>());
    }

    public LogoManager(PrintSettingInfo printerInfo, Map<LogoKeyCode, Integer> logoCapacities, int usedSpace, int capacity) {
        this(printerInfo, Mode.Simple, logoCapacities);
        this.usedSpace = usedSpace;
        this.capacity = capacity;
        // Same relation that updateLogoInformation keeps, for example usedSpace 5000 and capacity
        // 1200 give freeSpace 3800.
        this.freeSpace = usedSpace - this.capacity;
    }

    public final int getCapacity() {
        return capacity;
    }

    /**
     * Returns the space that would remain if the logo were stored under this key, counting the old
     * entry's space as reclaimed. For example freeSpace 1000, an old entry of 200 and a new size
     * of 664 give 536; a negative result means the logo needs more than that.
     */
    public final int calcLogoCapacity(Bitmap logo, LogoKeyCode logoKeyCode) {
        int logoSize = getLogoSize(logo);
        Integer prevLogoSizeNullable = logoCapacities.get(logoKeyCode);
        int prevLogoSize = prevLogoSizeNullable != null ? prevLogoSizeNullable : 0;
        return freeSpace + prevLogoSize - logoSize;
    }

    public final int getIndividualLogoCapacity(LogoKeyCode logoKeyCode) {
        Integer capacityNullable = logoCapacities.get(logoKeyCode);
        return capacityNullable != null ? capacityNullable : 0;
    }

    public final void storeLogo(Bitmap logo, LogoKeyCode logoKeyCode, Listener listener) {
        storeLogoInternal(logo, logoKeyCode, false, listener);
    }

    public final void initialize(Listener listener) {
        // The three queries go out as one byte stream, and their replies arrive in the same order,
        // which the step counter below relies on.
        byte[] commands = ArraysKt.plus(ArraysKt.plus(LogoEncoder.Companion.createUsedSpaceCommand(),
                LogoEncoder.Companion.createFreeSpaceCommand()), LogoEncoder.Companion.createKeyCodeListCommand());

        List<ReadType> readTypes = new ArrayList<>();
        readTypes.add(ReadType.Null);
        readTypes.add(ReadType.Null);
        // The third reply carries a two-byte length field, so it needs a different read type from
        // the first two.
        readTypes.add(ReadType.pLpH3ByteLfNull);

        // Index of the response being handled; each response answers one of the commands above in order.
        Ref.IntRef step = new Ref.IntRef();
        step.element = 0;
        communicating = true;
        Communication.INSTANCE
                .printerObservable(printerInfo, commands, SendType.WaitQuickResponse, readTypes)
                .subscribe(response -> {
                    switch (step.element) {
                        case 0: {
                            int headerIndex = skipHeaderIndex(response, new byte[]{});
                            // The range is inclusive, so the slice stops one byte short of the end
                            // and drops the trailing terminator before the text is parsed as a
                            // number.
                            byte[] usedSpaceBytes = ArraysKt.sliceArray(response, new IntRange(headerIndex, response.length - 2));
                            String usedSpaceStr = new String(usedSpaceBytes, Charsets.UTF_8);
                            usedSpace = Integer.parseInt(usedSpaceStr);
                            break;
                        }
                        case 1: {
                            int headerIndex = skipHeaderIndex(response, new byte[]{});
                            byte[] freeSpaceBytes = ArraysKt.sliceArray(response, new IntRange(headerIndex, response.length - 2));
                            String freeSpaceStr = new String(freeSpaceBytes, Charsets.UTF_8);
                            freeSpace = Integer.parseInt(freeSpaceStr);
                            break;
                        }
                        case 2: {
                            // Skips three bytes after the header before the little-endian length;
                            // for example bytes 0x10 and 0x01 give 16 + 1 * 256 = 272.
                            int index = skipHeaderIndex(response, new byte[]{}) + 2 + 1;
                            int lengthL = response[index++] & 0xFF;
                            int lengthH = response[index++] & 0xFF;
                            int length = lengthL + lengthH * 256;

                            // Skips the key list when the stated length runs past the received
                            // data, which leaves the map unchanged instead of reading out of
                            // bounds.
                            if (index + length <= response.length) {
                                // The payload is a sequence of two-byte key codes.
                                for (int i = 0; i < length - 2; i += 2) {
                                    byte keyCodeH = response[index + i];
                                    byte keyCodeL = response[index + i + 1];
                                    LogoKeyCode logoKeyCode = new LogoKeyCode(keyCodeH, keyCodeL);
                                    // Registers the key with a zero size; the real size is filled
                                    // in by updateLogoInformationFromPrinter.
                                    logoCapacities.put(logoKeyCode, 0);
                                }
                            }
                            break;
                        }
                    }
                    step.element++;
                }, throwable -> {
                    communicating = false;
                    listener.onError();
                }, () -> {
                    // The capacity is derived from the two parsed figures before the per-key query
                    // starts; communicating stays true because that query follows straight away.
                    capacity = getUsedSpace() - getFreeSpace();
                    updateLogoInformationFromPrinter(listener);
                });
    }

    public final void removeLogo(LogoKeyCode logoKeyCode, Listener listener) {
        communicating = true;
        byte[] commands = LogoEncoder.Companion.createRemoveCommand(logoKeyCode);
        Communication.INSTANCE
                .printerObservable(printerInfo, commands, SendType.WaitQuickResponse)
                .subscribe(s -> {
                }, throwable -> {
                    communicating = false;
                    listener.onError();
                }, () -> {
                    communicating = false;
                    // Passing a null bitmap makes the new size 0, so the key is dropped and its
                    // space is returned to freeSpace.
                    updateLogoInformation(logoKeyCode, null);
                    listener.onComplete();
                });
    }

    public final int getFreeSpace() {
        return freeSpace;
    }

    public final void replaceLogo(Bitmap logo, LogoKeyCode logoKeyCode, Listener listener) {
        storeLogoInternal(logo, logoKeyCode, true, listener);
    }

    public final void clearLogo(Listener listener) {
        communicating = true;
        byte[] commands = LogoEncoder.Companion.createClearCommand();
        Communication.INSTANCE
                .printerObservable(printerInfo, commands, SendType.WaitQuickResponse)
                .subscribe(s -> {
                }, throwable -> {
                    communicating = false;
                    listener.onError();
                }, () -> {
                    communicating = false;
                    // Everything is reset locally rather than read back, and capacity 0 makes
                    // freeSpace equal usedSpace.
                    logoCapacities.clear();
                    capacity = 0;
                    freeSpace = getUsedSpace();
                    listener.onComplete();
                });
    }

    public final int getUsedSpace() {
        return usedSpace;
    }

    public final boolean isCommunication() {
        return communicating;
    }

    public final Set<LogoKeyCode> getKeyCodes() {
        // Returns the map's live key view, so it reflects later store, remove and clear calls.
        return logoCapacities.keySet();
    }

    public final Collection<Integer> getCapacities() {
        return logoCapacities.values();
    }

    private void storeLogoInternal(Bitmap logo, LogoKeyCode logoKeyCode, boolean replace, Listener listener) {
        // A replace sends the remove command ahead of the store command in a single exchange, so
        // the key is emptied before the new image is written.
        byte[] commands = replace
                ? ArraysKt.plus(LogoEncoder.Companion.createRemoveCommand(logoKeyCode),
                LogoEncoder.Companion.createStoreCommand(logo, logoKeyCode))
                : LogoEncoder.Companion.createStoreCommand(logo, logoKeyCode);

        communicating = true;
        Communication.INSTANCE
                .printerObservable(printerInfo, commands, SendType.WaitQuickResponse)
                .subscribe(response -> {
                }, throwable -> {
                    communicating = false;
                    listener.onError();
                }, () -> {
                    communicating = false;
                    // The tally is updated only on completion, so a failed send leaves the
                    // recorded sizes unchanged.
                    updateLogoInformation(logoKeyCode, logo);
                    listener.onComplete();
                });
    }

    private int getLogoSize(Bitmap logo) {
        int headerSize = 14;
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();
        int padding = 7;
        // Adding 7 before dividing by 8 rounds each row up to whole bytes at one bit per pixel.
        // For example width 100 and height 50 give 107 / 8 = 13 bytes per row, 650 bytes, plus the
        // 14-byte header, 664.
        int length = (logoWidth + padding) / 8 * logoHeight;
        return headerSize + length;
    }

    private void updateLogoInformation(LogoKeyCode logoKeyCode, Bitmap logo) {
        Integer prevSizeNullable = logoCapacities.get(logoKeyCode);
        int prevSize = prevSizeNullable != null ? prevSizeNullable : 0;
        int newSize = logo != null ? getLogoSize(logo) : 0;

        // Applies only the difference, for example replacing a 200-byte entry with a 664-byte one
        // adds 464 to capacity and takes 464 from freeSpace.
        capacity += newSize - prevSize;
        freeSpace = usedSpace - capacity;

        // A zero size removes the key rather than storing a zero, unlike the placeholders that
        // initialize adds.
        if (newSize != 0) {
            logoCapacities.put(logoKeyCode, newSize);
        } else {
            logoCapacities.remove(logoKeyCode);
        }
    }

    private void updateLogoInformationFromPrinter(Listener listener) {
        Set<LogoKeyCode> keys = logoCapacities.keySet();

        // Bounds for All mode, which tries every key code whose two bytes both fall in 32 to 126.
        int workStartIndex = 32;
        int workEndIndex = 126;

        List<Byte> bytes = new ArrayList<>();
        List<ReadType> readTypes = new ArrayList<>();
        List<ComItem> requests = new ArrayList<>();

        // Capacity queries are grouped 32 to a request. In All mode 95 * 95 = 9025 queries make
        // 282 full requests plus one request holding the single query left over.
        int chunkSize = 32;
        int chunkCount = 0;
        SendType sendType = SendType.WaitQuickResponse;

        // Simple mode queries only the keys the printer listed during initialize.
        if (mode == Mode.Simple) {
            for (LogoKeyCode logoKeyCode : keys) {
                bytes.addAll(ArraysKt.toList(LogoEncoder.Companion.createCapacityCommand(logoKeyCode)));
                readTypes.add(ReadType.pLpHLfNull);
                ++chunkCount;

                if (chunkSize <= chunkCount) {
                    requests.add(new ComItem(CollectionsKt.toByteArray(bytes), sendType, readTypes));
                    bytes.clear();
                    readTypes.clear();
                    chunkCount = 0;
                    sendType = SendType.WaitQuickResponse;
                }
            }
        } else {
            for (int keyCodeH = workStartIndex; keyCodeH <= workEndIndex; ++keyCodeH) {
                for (int keyCodeL = workStartIndex; keyCodeL <= workEndIndex; ++keyCodeL) {
                    LogoKeyCode logoKeyCode = new LogoKeyCode((byte) keyCodeH, (byte) keyCodeL);
                    bytes.addAll(ArraysKt.toList(LogoEncoder.Companion.createCapacityCommand(logoKeyCode)));
                    readTypes.add(ReadType.pLpHLfNull);
                    ++chunkCount;

                    if (chunkSize <= chunkCount) {
                        requests.add(new ComItem(CollectionsKt.toByteArray(bytes), sendType, readTypes));
                        bytes.clear();
                        readTypes.clear();
                        chunkCount = 0;
                        sendType = SendType.WaitQuickResponse;
                    }
                }
            }
        }

        // Sends the partial last group; an empty map in Simple mode adds no request at all.
        if (chunkCount != 0) {
            requests.add(new ComItem(CollectionsKt.toByteArray(bytes), sendType, readTypes));
        }

        communicating = true;
        Communication.INSTANCE
                .printerObservable(printerInfo, requests)
                .subscribe(response -> {
                    // Each reply echoes the key code after three bytes past the header, so sizes
                    // are matched by the key in the reply rather than by the order of the
                    // requests.
                    int index = skipHeaderIndex(response, new byte[]{}) + 2 + 1;
                    byte keyCodeH = response[index++];
                    byte keyCodeL = response[index++];
                    LogoKeyCode logoKeyCode = new LogoKeyCode(keyCodeH, keyCodeL);
                    // The inclusive range ends two bytes before the end of the reply, so the
                    // trailing two bytes are left out of the parsed number.
                    byte[] capacityBytes = ArraysKt.sliceArray(response, new IntRange(index, response.length - 3));
                    String capacityStr = new String(capacityBytes, Charsets.UTF_8);
                    if (new Regex("").containsMatchIn(capacityStr)) {
                        // put also adds keys that were not listed before, which is how All mode
                        // fills the map.
                        logoCapacities.put(logoKeyCode, Integer.parseInt(capacityStr));
                    }
                }, throwable -> {
                    communicating = false;
                    listener.onError();
                }, () -> {
                    communicating = false;
                    listener.onComplete();
                });
    }

    // Returns the index just past the first occurrence of the header in the received data, or -1 if absent.
    private int skipHeaderIndex(byte[] receivedCommands, byte[] skipHeaderCommands) {
        // A negative maxIndex means the header is longer than the data, so the method skips
        // straight to returning -1.
        int maxIndex = receivedCommands.length - skipHeaderCommands.length;
        if (maxIndex >= 0) {
            for (int idx = 0; idx <= maxIndex; idx++) {
                boolean matched = true;
                for (int jdx = 0; jdx < skipHeaderCommands.length; jdx++) {
                    if (receivedCommands[idx + jdx] != skipHeaderCommands[jdx]) {
                        matched = false;
                        break;
                    }
                }
                if (matched) {
                    return idx + skipHeaderCommands.length;
                }
            }
        }
        return -1;
    }

    /**
     * Only one of the two callbacks is invoked for each operation, either when its work ends or
     * when a step fails.
     */
    public interface Listener {

        void onComplete();

        void onError();
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
