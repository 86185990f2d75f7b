package com.starmicronics.mcprintutility.model.entities;

/**
 * The name under which the setting table builds its choices; the same thing as
 * BarcodeReaderValue.
 */
public final class BarcodeReaderItem2 extends BarcodeReaderValue {
    public BarcodeReaderItem2(int textResourceID, String code, byte value) {
        super(textResourceID, code, value);
    }
}
