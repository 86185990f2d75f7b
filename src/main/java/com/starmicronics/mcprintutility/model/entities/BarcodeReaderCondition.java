/*
 * Adds no state or behaviour: a condition holds the same memory number and mask as its parent and
 * is read through the same getters.
 */
package com.starmicronics.mcprintutility.model.entities;

/**
 * The name under which the setting table builds memory information; the same thing as
 * BarcodeReaderMemoryInformation.
 */
public final class BarcodeReaderCondition extends BarcodeReaderMemoryInformation {
    public BarcodeReaderCondition(int number, byte mask) {
        super(number, mask);
    }
}
