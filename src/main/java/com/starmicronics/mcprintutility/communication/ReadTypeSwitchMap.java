/*
 * Table from Communication.ReadType ordinals to switch case numbers 1 to 4 for the four listed
 * read types; any other type stays 0.
 */
package com.starmicronics.mcprintutility.communication;

public final class ReadTypeSwitchMap {
    public static final int[] readTypeMap = new int[Communication.ReadType.values().length];

    static {
        readTypeMap[Communication.ReadType.Null.ordinal()] = 1;
        readTypeMap[Communication.ReadType.LfNull.ordinal()] = 2;
        readTypeMap[Communication.ReadType.pLpHLfNull.ordinal()] = 3;
        readTypeMap[Communication.ReadType.pLpH3ByteLfNull.ordinal()] = 4;
    }
}
