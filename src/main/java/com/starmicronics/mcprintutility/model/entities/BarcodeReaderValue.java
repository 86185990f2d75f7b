/*
 * Immutable choice whose equals and hashCode both use the label, the code and the value, so equal
 * choices match in lists and hash maps.
 */
package com.starmicronics.mcprintutility.model.entities;

/**
 * One choice of a barcode reader setting: its label, the setting code sent for it and the value
 * it stands for within the setting's bits. Two choices are equal when all three match.
 */
public class BarcodeReaderValue {
    private final int textResourceID;
    private final String code;
    private final byte value;

    public BarcodeReaderValue(int textResourceID, String code, byte value) {
        this.textResourceID = textResourceID;
        this.code = code;
        this.value = value;
    }

    public final int getTextResourceID() {
        return textResourceID;
    }

    public final String getCode() {
        return code;
    }

    public final byte getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BarcodeReaderValue)) {
            return false;
        }
        BarcodeReaderValue other = (BarcodeReaderValue) o;
        return textResourceID == other.textResourceID && value == other.value && code.equals(other.code);
    }

    @Override
    public int hashCode() {
        // The byte value is signed, so 0x80 adds -128. With label 1 and code hash h the result is
        // (31 + h) * 31 - 128, wrapping on int overflow.
        return (textResourceID * 31 + code.hashCode()) * 31 + value;
    }
}
