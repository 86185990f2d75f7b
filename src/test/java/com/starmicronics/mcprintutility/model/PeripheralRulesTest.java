/*
 * Checks that the barcode-reader setting table in BarcodeReaderSettingInfo fits the way values are
 * packed into memory bytes. It also checks the length framing of BarcodeReaderSettingCommand and
 * the DisplayInfo function list against the app's string resources. The table test walks the rows
 * in order and carries a map of bits already claimed per memory number, so overlaps between rows
 * are caught.
 */
package com.starmicronics.mcprintutility.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import com.starmicronics.mcprintutility.command.BarcodeReaderSettingCommand;
import com.starmicronics.mcprintutility.model.entities.BarcodeReaderItem;
import com.starmicronics.mcprintutility.model.entities.BarcodeReaderSettingInfo;
import com.starmicronics.mcprintutility.model.entities.BarcodeReaderValue;
import com.starmicronics.mcprintutility.model.entities.DisplayInfo;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the peripheral jobs rest on: the reader's setting table and commands, the display functions. */
@RunWith(RobolectricTestRunner.class)
public class PeripheralRulesTest {

    @Test
    public void eachReaderSettingReadsBackAsTheEntryWhoseCodeWasWritten() {
        List<BarcodeReaderItem> rows = new BarcodeReaderSettingInfo().getDetailList();
        Set<String> codes = new HashSet<>();
        // Maps each memory number to the OR of the masks of the rows seen so far.
        Map<Integer, Integer> bitsOfByte = new HashMap<>();
        for (int key = 0; key < rows.size(); key++) {
            BarcodeReaderItem row = rows.get(key);
            assertEquals("a row's key is its position", key, row.getKey());
            // A row without a list is a header and must carry no memory information.
            if (row.getList() == null) {
                assertNull(row.getMemoryInformation());
                continue;
            }
            int number = row.getMemoryInformation().getNumber();
            // Masking with 0xff makes the mask unsigned, so a mask with bit 7 set is not negative.
            int mask = row.getMemoryInformation().getMask() & 0xff;
            assertTrue("row " + key + " default", row.getDefaultListIndex() < row.getList().size());
            if (row.isSwitch()) {
                assertEquals("row " + key + " switch: off and on", 2, row.getList().size());
            }
            Set<Integer> values = new HashSet<>();
            for (BarcodeReaderValue entry : row.getList()) {
                int value = entry.getValue() & 0xff;
                // The value may only use bits inside the row's mask.
                assertEquals("row " + key + " value inside its bits", value, value & mask);
                assertTrue("row " + key + " entries told apart by their bits", values.add(value));
                assertTrue("code " + entry.getCode() + " unique", codes.add(entry.getCode()));
                // A code is a slot and the number that goes into the slot's bits from the lowest.
                String code = entry.getCode();
                int digits = code.length() == 7 ? 3 : 1;
                assertTrue(code, code.length() == 4 || code.length() == 7);
                // For example, with mask 0x30 a code ending in 2 gives 2 << 4 = 0x20. A
                // 7-character code contributes its last three digits and a 4-character code its
                // last one.
                assertEquals(code, value, Integer.parseInt(code.substring(code.length() - digits)) << Integer.numberOfTrailingZeros(mask));
            }
            Integer used = bitsOfByte.get(number);
            // Two rows on the same memory number must have masks with no bits in common.
            assertTrue("rows sharing memory " + number + " use other bits", used == null || (used & mask) == 0);
            bitsOfByte.put(number, (used == null ? 0 : used) | mask);
        }
        // The list fragments start on their second row.
        assertNotNull(rows.get(1).getList());
        assertNotNull(new BarcodeReaderSettingInfo().getStandardList().get(1).getList());
    }

    @Test
    public void readerCommandsCarryTheirLengthLowByteFirst() {
        BarcodeReaderSettingCommand command = BarcodeReaderSettingCommand.INSTANCE;
        byte[] data = new byte[300];
        byte[] passThrough = command.createPathThrough(data);
        // 300 bytes of data give a length of 44 + 1 * 256, sent low byte first. The total of 306
        // is the 6-byte header plus the data.
        assertArrayEquals(new byte[]{0x1b, 0x1d, 0x42, 0x30, 44, 1}, Arrays.copyOf(passThrough, 6));
        assertEquals(306, passThrough.length);
        // The length 6 counts the six bytes that follow the header.
        assertArrayEquals(new byte[]{0x1b, 0x1d, 0x42, 0x30, 6, 0, 0x1b, 'Z', 'L', 'S', 'T', 0x0d}, command.createClearRequest());
    }

    @Test
    public void displayFunctionsStartWithAGroupAndSendTheirPatternsText() {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        List<DisplayInfo.FunctionItem> items = new DisplayInfo(resources).getFunctionItems();
        // Row 0 is a group heading with no sub-items, and row 1 is the first row that can be
        // picked.
        assertNull("row 0 is a group", items.get(0).getSubItems());
        assertNotNull("the picker starts on row 1", items.get(1).getSubItems());
        for (DisplayInfo.FunctionItem item : items) {
            if (item.getSubItems() == null) {
                continue;
            }
            assertTrue(item.getDefaultIndex() < item.getSubItems().size());
            Set<String> texts = new HashSet<>();
            for (DisplayInfo.SubItem pattern : item.getSubItems()) {
                // Each pattern's bytes must be the UTF-8 form of the string resource its id names,
                // and the texts within one function must all differ.
                String text = new String(pattern.getData(), StandardCharsets.UTF_8);
                assertEquals(resources.getString(pattern.getId()), text);
                assertTrue("patterns differ", texts.add(text));
            }
        }
    }
}
