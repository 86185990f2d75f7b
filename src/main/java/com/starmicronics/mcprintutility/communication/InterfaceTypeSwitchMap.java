/*
 * Table from InterfaceType ordinals to switch case numbers; only BLUETOOTH is 1, others 0.
 */
package com.starmicronics.mcprintutility.communication;

public final class InterfaceTypeSwitchMap {
    public static final int[] interfaceTypeMap = new int[InterfaceType.values().length];

    static {
        interfaceTypeMap[InterfaceType.BLUETOOTH.ordinal()] = 1;
    }
}
