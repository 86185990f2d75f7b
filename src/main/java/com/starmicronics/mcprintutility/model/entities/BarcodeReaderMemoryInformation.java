/*
 * Immutable pair of a memory number and a bit mask. equals is not overridden, so two instances
 * with the same number and mask are still different objects to a list or a map.
 */
package com.starmicronics.mcprintutility.model.entities;

/**
 * Where a barcode reader setting sits in the reader's memory: the memory number and the bits of
 * it that the setting uses.
 */
public class BarcodeReaderMemoryInformation {
    private final int number;
    private final byte mask;

    public BarcodeReaderMemoryInformation(int number, byte mask) {
        this.number = number;
        this.mask = mask;
    }

    public final int getNumber() {
        return number;
    }

    public final byte getMask() {
        return mask;
    }
}
