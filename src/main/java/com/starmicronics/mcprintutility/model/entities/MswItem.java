/*
 * Immutable row description. The switch name becomes an index through getFunctionCode, and the
 * value code and value list together say which bits are written and what the user can choose.
 */
package com.starmicronics.mcprintutility.model.entities;

import java.util.List;

/**
 * One row of the memory switch function list. A group header has only its title; a setting row
 * names its switch ('0'..'9', 'A'..'R'), the bits it uses within that switch and the values that
 * can be chosen.
 */
public final class MswItem {
    private final int resourceID;
    private final char switchName;
    private final int valueCode;
    private final List<MswValueItem> valueList;
    private final boolean hardwareResetRequired;

    public MswItem(int resourceID, char switchName, int valueCode, List<MswValueItem> valueList, boolean hardwareResetRequired) {
        this.resourceID = resourceID;
        this.switchName = switchName;
        this.valueCode = valueCode;
        this.valueList = valueList;
        this.hardwareResetRequired = hardwareResetRequired;
    }

    public final int getResourceID() {
        return resourceID;
    }

    /**
     * Reads the same field as getResourceID.
     */
    public final int getTitleId() {
        return resourceID;
    }

    /**
     * Index of the switch: 0..9 for '0'..'9' and 10..27 for 'A'..'R'; -1 for a group header.
     */
    public final int getFunctionCode() {
        // Base 36 turns 'C' into 12 and 'R' into 27. Lower-case 'c' also gives 12, and any
        // character that is not a base-36 digit gives -1.
        return Character.digit(switchName, 36);
    }

    /**
     * Bits of the switch that this setting uses.
     */
    public final int getValueCode() {
        return valueCode;
    }

    /**
     * Null for a group header.
     */
    public final List<MswValueItem> getValueList() {
        return valueList;
    }

    public final boolean isHardwareResetRequired() {
        return hardwareResetRequired;
    }
}
