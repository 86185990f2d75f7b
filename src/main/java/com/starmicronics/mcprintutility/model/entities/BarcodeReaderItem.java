/*
 * Holds one barcode reader setting item: a text resource ID, switch and standard flags, an index,
 * and optionally a list of selectable values with a default position and memory information.
 * Fields are set only by the constructors and read through getters.
 */
package com.starmicronics.mcprintutility.model.entities;

import java.util.List;

public final class BarcodeReaderItem {

    private int textResourceID;

    private boolean isSwitch;

    private boolean isStandard;

    private List<? extends BarcodeReaderValue> list;

    private int defaultListIndex;

    private int index;

    private BarcodeReaderMemoryInformation memoryInformation;

    /**
     * Builds an item with no value list: isSwitch is false, list and memory information are null,
     * and defaultListIndex is 0, so callers of getList() must handle null.
     */
    public BarcodeReaderItem(int textResourceID, boolean isStandard, int index) {
        this.textResourceID = textResourceID;
        this.isStandard = isStandard;
        this.index = index;

        this.isSwitch = false;
        this.list = null;
        this.defaultListIndex = 0;
        this.memoryInformation = null;
    }

    /**
     * The list is stored as given, not copied, and defaultListIndex is not checked against the
     * list size.
     */
    public BarcodeReaderItem(int textResourceID, List<? extends BarcodeReaderValue> list, int defaultListIndex, boolean isSwitch, boolean isStandard, BarcodeReaderMemoryInformation memoryInfo, int index) {
        this.textResourceID = textResourceID;
        this.isSwitch = isSwitch;
        this.isStandard = isStandard;
        this.list = list;
        this.defaultListIndex = defaultListIndex;
        this.memoryInformation = memoryInfo;
        this.index = index;
    }

    public final int getTextResourceID() {
        return this.textResourceID;
    }

    public final boolean isSwitch() {
        return this.isSwitch;
    }

    public final boolean isStandard() {
        return this.isStandard;
    }

    public final List<? extends BarcodeReaderValue> getList() {
        return this.list;
    }

    public final int getDefaultListIndex() {
        return this.defaultListIndex;
    }

    public final int getIndex() {
        return this.index;
    }

    /**
     * Returns the same value as getIndex().
     */
    public final int getKey() {
        return this.index;
    }

    public final BarcodeReaderMemoryInformation getMemoryInformation() {
        return this.memoryInformation;
    }
}
