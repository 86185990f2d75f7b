/*
 * Renders content as a Code 93 bar pattern in three stages. encodeBytes turns each input byte into
 * one or two symbol values, frames them with start and stop value 47, and inserts two modulo-47
 * check values. buildSymbolString then maps every symbol value from 0 to 47 to its pattern string.
 * print chooses a module width from the size, adds the pattern with addBarPattern and the
 * human-readable text with addText. A null at any stage makes print return without output.
 */
package com.starmicronics.command;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.starmicronics.command.CommandOptions.BarcodeSize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class Code93Barcode extends Barcode {
    Code93Barcode(int imageWidth) {
        super(imageWidth);
    }

    /**
     * Only byte values 0x00 to 0x7F have table entries. Bytes of 0x80 and above are negative as a
     * Java byte, miss the table and make the method return null.
     */
    private byte[] encodeBytes(byte[] input) {
        if (input == null) {
            return null;
        }

        // Values of 100 and above encode a shift code (value / 100) followed by a character (value % 100)
        SparseIntArray table = new SparseIntArray() {{
            append(0x00, 0x114E);
            append(0x01, 0x10D6);
            append(0x02, 0x10D7);
            append(0x03, 0x10D8);
            append(0x04, 0x10D9);
            append(0x05, 0x10DA);
            append(0x06, 0x10DB);
            append(0x07, 0x10DC);
            append(0x08, 0x10DD);
            append(0x09, 0x10DE);
            append(0x0A, 0x10DF);
            append(0x0B, 0x10E0);
            append(0x0C, 0x10E1);
            append(0x0D, 0x10E2);
            append(0x0E, 0x10E3);
            append(0x0F, 0x10E4);
            append(0x10, 0x10E5);
            append(0x11, 0x10E6);
            append(0x12, 0x10E7);
            append(0x13, 0x10E8);
            append(0x14, 0x10E9);
            append(0x15, 0x10EA);
            append(0x16, 0x10EB);
            append(0x17, 0x10EC);
            append(0x18, 0x10ED);
            append(0x19, 0x10EE);
            append(0x1A, 0x10EF);
            append(0x1B, 0x113A);
            append(0x1C, 0x113B);
            append(0x1D, 0x113C);
            append(0x1E, 0x113D);
            append(0x1F, 0x113E);
            append(0x20, 0x0026);
            append(0x21, 0x119E);
            append(0x22, 0x119F);
            append(0x23, 0x11A0);
            append(0x24, 0x0027);
            append(0x25, 0x002A);
            append(0x26, 0x11A3);
            append(0x27, 0x11A4);
            append(0x28, 0x11A5);
            append(0x29, 0x11A6);
            append(0x2A, 0x11A7);
            append(0x2B, 0x0029);
            append(0x2C, 0x11A9);
            append(0x2D, 0x0024);
            append(0x2E, 0x0025);
            append(0x2F, 0x0028);
            append(0x30, 0x0000);
            append(0x31, 0x0001);
            append(0x32, 0x0002);
            append(0x33, 0x0003);
            append(0x34, 0x0004);
            append(0x35, 0x0005);
            append(0x36, 0x0006);
            append(0x37, 0x0007);
            append(0x38, 0x0008);
            append(0x39, 0x0009);
            append(0x3A, 0x11B7);
            append(0x3B, 0x113F);
            append(0x3C, 0x1140);
            append(0x3D, 0x1141);
            append(0x3E, 0x1142);
            append(0x3F, 0x1143);
            append(0x40, 0x114F);
            append(0x41, 0x000A);
            append(0x42, 0x000B);
            append(0x43, 0x000C);
            append(0x44, 0x000D);
            append(0x45, 0x000E);
            append(0x46, 0x000F);
            append(0x47, 0x0010);
            append(0x48, 0x0011);
            append(0x49, 0x0012);
            append(0x4A, 0x0013);
            append(0x4B, 0x0014);
            append(0x4C, 0x0015);
            append(0x4D, 0x0016);
            append(0x4E, 0x0017);
            append(0x4F, 0x0018);
            append(0x50, 0x0019);
            append(0x51, 0x001A);
            append(0x52, 0x001B);
            append(0x53, 0x001C);
            append(0x54, 0x001D);
            append(0x55, 0x001E);
            append(0x56, 0x001F);
            append(0x57, 0x0020);
            append(0x58, 0x0021);
            append(0x59, 0x0022);
            append(0x5A, 0x0023);
            append(0x5B, 0x1144);
            append(0x5C, 0x1145);
            append(0x5D, 0x1146);
            append(0x5E, 0x1147);
            append(0x5F, 0x1148);
            append(0x60, 0x1150);
            append(0x61, 0x1202);
            append(0x62, 0x1203);
            append(0x63, 0x1204);
            append(0x64, 0x1205);
            append(0x65, 0x1206);
            append(0x66, 0x1207);
            append(0x67, 0x1208);
            append(0x68, 0x1209);
            append(0x69, 0x120A);
            append(0x6A, 0x120B);
            append(0x6B, 0x120C);
            append(0x6C, 0x120D);
            append(0x6D, 0x120E);
            append(0x6E, 0x120F);
            append(0x6F, 0x1210);
            append(0x70, 0x1211);
            append(0x71, 0x1212);
            append(0x72, 0x1213);
            append(0x73, 0x1214);
            append(0x74, 0x1215);
            append(0x75, 0x1216);
            append(0x76, 0x1217);
            append(0x77, 0x1218);
            append(0x78, 0x1219);
            append(0x79, 0x121A);
            append(0x7A, 0x121B);
            append(0x7B, 0x1149);
            append(0x7C, 0x114A);
            append(0x7D, 0x114B);
            append(0x7E, 0x114C);
            append(0x7F, 0x114D);
        }};

        // Index 0 always holds the start value, which is why both check-digit loops begin at 1 and
        // leave it out of their sums.
        List<Byte> bytesWithChecks = new ArrayList<>();

        // Start code
        bytesWithChecks.add((byte) 47);

        for (byte b : input) {
            // The default of -1 separates a missing byte from a table value of 0, which '0' (0x30)
            // legitimately maps to.
            int c = table.get(b, -1);

            if (c == -1) {
                return null;
            }

            // Trace: 'A' (0x41) maps to 0x000A = 10 and adds the single value 10, while 0x00 maps
            // to 0x114E = 4430 and adds 44 and then 30. Every table entry splits into a shift of
            // 43 to 46 and a character below 47, so each value fits a byte and stays within
            // buildSymbolString's keys.
            if (100 <= c) {
                bytesWithChecks.add((byte) (c / 100));
            }

            bytesWithChecks.add((byte) (c % 100));
        }

        // Calculate the C-check digit
        int sum = 0;

        // Weights count from the right: the last value gets 1 and the one before it 2, rising to
        // 20 and then wrapping back to 1. For input "A" the list is [47, 10], so the sum is 10 × 1
        // and C = 10.
        for (int i = 1; i < bytesWithChecks.size(); i++) {
            sum += bytesWithChecks.get(i) * ((bytesWithChecks.size() - i - 1) % 20 + 1);
        }

        // C must be appended before K is computed, because the K sum includes it as its rightmost
        // value.
        bytesWithChecks.add((byte) (sum % 47));

        // Calculate the K-check digit
        sum = 0;

        // The K sum covers the data plus C, with weights wrapping after 15. Continuing the "A"
        // example over [47, 10, 10] gives 10 × 2 + 10 × 1 = 30, so K = 30 and the final array is
        // [47, 10, 10, 30, 47].
        for (int i = 1; i < bytesWithChecks.size(); i++) {
            sum += bytesWithChecks.get(i) * ((bytesWithChecks.size() - i - 1) % 15 + 1);
        }

        bytesWithChecks.add((byte) (sum % 47));

        // Stop code
        bytesWithChecks.add((byte) 47);

        // Copies the boxed list into a primitive array because buildSymbolString iterates over a
        // byte[].
        byte[] bytesWithChecksArray = new byte[bytesWithChecks.size()];

        for (int i = 0; i < bytesWithChecks.size(); i++) {
            bytesWithChecksArray[i] = bytesWithChecks.get(i);
        }

        return bytesWithChecksArray;
    }

    @Override
    public void print(byte[] content, BarcodeSize barcodeSize) {
        if (content == null) {
            return;
        }

        byte[] encodedContent = encodeBytes(content);
        if (encodedContent == null) {
            return;
        }

        String binary = buildSymbolString(encodedContent);
        if (binary == null) {
            return;
        }

        // Mode1 to Mode5 give module widths 2 to 6, while Mode6 to Mode9 all give 1. An unmapped
        // or null size unboxes a null and throws NullPointerException.
        final int unitWidth = (new HashMap<BarcodeSize, Integer>() {{
            put(BarcodeSize.Mode1, 2);
            put(BarcodeSize.Mode2, 3);
            put(BarcodeSize.Mode3, 4);
            put(BarcodeSize.Mode4, 5);
            put(BarcodeSize.Mode5, 6);
            put(BarcodeSize.Mode6, 1);
            put(BarcodeSize.Mode7, 1);
            put(BarcodeSize.Mode8, 1);
            put(BarcodeSize.Mode9, 1);
        }}).get(barcodeSize);

        // The text array is the content framed by 0x80 on both sides, so content "AB" becomes
        // [0x80, 'A', 'B', 0x80], four ints. Content bytes are copied as signed values, but
        // encodeBytes has already rejected any byte of 0x80 or above.
        int[] bytes = new int[2 + content.length];
        bytes[0] = 0x80;
        for (int i = 0; i < content.length; i++) {
            bytes[i + 1] = content[i];
        }
        bytes[bytes.length - 1] = 0x80;

        addBarPattern(binary, unitWidth);
        addText(bytes);
    }

    /**
     * Each symbol value indexes the pattern table. A value outside 0 to 47 returns null, although
     * encodeBytes produces none.
     */
    private static String buildSymbolString(byte[] bytes) {
        SparseArray<String> table = new SparseArray<String>() {{
            append(0x00, "");  // 0
            append(0x01, "");  // 1
            append(0x02, "");  // 2
            append(0x03, "");  // 3
            append(0x04, "");  // 4
            append(0x05, "");  // 5
            append(0x06, "");  // 6
            append(0x07, "");  // 7
            append(0x08, "");  // 8
            append(0x09, "");  // 9
            append(0x0A, "");  // 10
            append(0x0B, "");  // 11
            append(0x0C, "");  // 12
            append(0x0D, "");  // 13
            append(0x0E, "");  // 14
            append(0x0F, "");  // 15
            append(0x10, "");  // 16
            append(0x11, "");  // 17
            append(0x12, "");  // 18
            append(0x13, "");  // 19
            append(0x14, "");  // 20
            append(0x15, "");  // 21
            append(0x16, "");  // 22
            append(0x17, "");  // 23
            append(0x18, "");  // 24
            append(0x19, "");  // 25
            append(0x1A, "");  // 26
            append(0x1B, "");  // 27
            append(0x1C, "");  // 28
            append(0x1D, "");  // 29
            append(0x1E, "");  // 30
            append(0x1F, "");  // 31
            append(0x20, "");  // 32
            append(0x21, "");  // 33
            append(0x22, "");  // 34
            append(0x23, "");  // 35
            append(0x24, "");  // 36
            append(0x25, "");  // 37
            append(0x26, "");  // 38
            append(0x27, "");  // 39
            append(0x28, "");  // 40
            append(0x29, "");  // 41
            append(0x2A, "");  // 42
            append(0x2B, "");  // 43
            append(0x2C, "");  // 44
            append(0x2D, "");  // 45
            append(0x2E, "");  // 46
            append(0x2F, "");  // 47
        }};

        StringBuilder stringBuilder = new StringBuilder();

        for (byte b : bytes) {
            String str = table.get(b);

            if (str == null) {
                return null;
            }

            stringBuilder.append(str);
        }

        // The single "1" goes after the stop symbol's pattern, so it appears once per barcode and
        // not once per symbol.
        return stringBuilder.append("1").toString();
    }
}
