/*
 * Builds extended status bytes and model-info strings by hand, passes them to StatusParser, and
 * checks the fields it fills in. The parse helper copies the bytes into a fresh PrinterStatus,
 * sets its length and runs parseExtendedStatus on that same object. Each test then reads the
 * results straight off the object's public fields. The model-info test instead reads the map that
 * parseModelInfo returns, keyed by the InfoKey names as strings.
 */
package com.starmicronics.stario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;
import org.junit.Test;

public class StatusParserTest {

    /**
     * The bytes are taken as ints so that hex literals above 0x7f need no casts, and each one is
     * narrowed to a byte. Passing more bytes than data holds throws
     * ArrayIndexOutOfBoundsException.
     */
    private static PrinterStatus parse(int... bytes) {
        PrinterStatus status = new PrinterStatus();
        for (int i = 0; i < bytes.length; i++) {
            status.data[i] = (byte) bytes[i];
        }
        status.length = bytes.length;
        StatusParser.parseExtendedStatus(status);
        return status;
    }

    @Test
    public void nineByteStatusGivesFlagsAndTheEtbCounter() {
        PrinterStatus status = parse(0x23, 0x80, 0x2c, 0x00, 0x02, 0x08, 0x00, 0x6e, 0x00);
        assertTrue(status.printerCoverOpen);
        assertTrue(status.printerOffline);
        assertTrue(status.cashDrawerOpen);
        assertTrue(status.voltageError);
        assertTrue(status.printerPaperEmpty);
        assertFalse(status.paperNearEmptyInner);
        assertTrue(status.etbCounterAvailable);
        assertEquals(31, status.etbCounterValue);
        assertEquals(31, status.checkedBlockState);
        assertEquals(9, status.statusLength);
    }

    @Test
    public void shortStatusHasNoCheckedBlockAndOnlyLongOnesReadByte11() {
        PrinterStatus seven = parse(0x0f, 0x80, 0x00, 0x00, 0x00, 0x00, 0x00);
        assertFalse(seven.etbCounterAvailable);
        assertFalse(seven.checkedBlockAvailable);

        PrinterStatus twelve = parse(0x29, 0x80, 0, 0, 0, 0, 0, 0x02, 0, 0, 0, 0x06);
        assertEquals(1, twelve.etbCounterValue);
        assertEquals(3, twelve.byte11Value);
    }

    @Test
    public void sp700ModelInfoLeavesOutOnlyTheLetterBeforeTheVersion() {
        Map<String, String> info = StatusParser.parseModelInfo("S7J1.0".getBytes());
        assertEquals("SP700", info.get(StatusParser.InfoKey.MODEL_NAME.toString()));
        assertEquals("1.0", info.get(StatusParser.InfoKey.FW_VERSION.toString()));
        // When nothing follows the letter, the version entry is still present as an empty string,
        // not absent.
        assertEquals("", StatusParser.parseModelInfo("S7J".getBytes()).get(StatusParser.InfoKey.FW_VERSION.toString()));
    }
}
