/*
 * Holds three lookup tables, indexed by enum ordinal(), that map firmware-related enum constants
 * to small case numbers. The first covers FirmwareDownloadErrorType, the second
 * FirmwareUpdater.ErrorType and the third FirmwareUpdater.Progress. Any constant left unassigned
 * reads as 0, which no case matches.
 */
package com.starmicronics.mcprintutility.fragment;

import com.starmicronics.firmware.update.FirmwareUpdater;
import com.starmicronics.mcprintutility.model.entities.FirmwareDownloadErrorType;

public final class EnumSwitchMaps {
    public static final int[] $SwitchMap$com$starmicronics$mcprintutility$model$entities$FirmwareDownloadErrorType = new int[FirmwareDownloadErrorType.values().length];
    public static final int[] $SwitchMap$com$starmicronics$firmware$update$FirmwareUpdater$ErrorType;
    public static final int[] $SwitchMap$com$starmicronics$firmware$update$FirmwareUpdater$Progress;

    static {
        // Only InvalidPassword gets its own case; every other download error type stays 0.
        $SwitchMap$com$starmicronics$mcprintutility$model$entities$FirmwareDownloadErrorType[FirmwareDownloadErrorType.InvalidPassword.ordinal()] = 1;
        $SwitchMap$com$starmicronics$firmware$update$FirmwareUpdater$ErrorType = new int[FirmwareUpdater.ErrorType.values().length];
        // The three error types map to 1, 2 and 3 in order: getting the file, converting it,
        // sending it.
        $SwitchMap$com$starmicronics$firmware$update$FirmwareUpdater$ErrorType[FirmwareUpdater.ErrorType.GET_FILE_ERROR.ordinal()] = 1;
        $SwitchMap$com$starmicronics$firmware$update$FirmwareUpdater$ErrorType[FirmwareUpdater.ErrorType.CONVERT_ERROR.ordinal()] = 2;
        $SwitchMap$com$starmicronics$firmware$update$FirmwareUpdater$ErrorType[FirmwareUpdater.ErrorType.SEND_ERROR.ordinal()] = 3;
        $SwitchMap$com$starmicronics$firmware$update$FirmwareUpdater$Progress = new int[FirmwareUpdater.Progress.values().length];
        // The progress stages map in the same order: getting the file, converting it, writing it.
        $SwitchMap$com$starmicronics$firmware$update$FirmwareUpdater$Progress[FirmwareUpdater.Progress.GETTING_FILE.ordinal()] = 1;
        $SwitchMap$com$starmicronics$firmware$update$FirmwareUpdater$Progress[FirmwareUpdater.Progress.CONVERTING.ordinal()] = 2;
        $SwitchMap$com$starmicronics$firmware$update$FirmwareUpdater$Progress[FirmwareUpdater.Progress.WRITING.ordinal()] = 3;
    }
}
