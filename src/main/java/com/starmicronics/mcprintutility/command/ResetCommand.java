/*
 * Singleton whose hardware-reset builder returns an empty byte array, so sending it writes no
 * bytes.
 */
package com.starmicronics.mcprintutility.command;

public final class ResetCommand {
    public static final ResetCommand INSTANCE = new ResetCommand();

    private ResetCommand() {}

    public final byte[] createHardwareReset() {
        return new byte[]{};
    }
}
