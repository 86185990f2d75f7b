/*
 * The fields are final, but getValueIds hands out the array itself, so a caller that changes the
 * array changes the item.
 */
package com.starmicronics.mcprintutility.model.entities;

/**
 * One choice of a memory switch setting: its label and the switch bits it stands for. Some
 * choices match more than one bit pattern; the first is the one written.
 */
public final class MswValueItem {
    private final int[] valueIds;
    private final int resourceID;

    public MswValueItem(int valueId, int resourceID) {
        // A single value becomes a one-element array, so callers always get an array.
        this(new int[]{valueId}, resourceID);
    }

    public MswValueItem(int[] valueIds, int resourceID) {
        this.valueIds = valueIds;
        this.resourceID = resourceID;
    }

    public final int[] getValueIds() {
        return valueIds;
    }

    public final int getResourceID() {
        return resourceID;
    }
}
