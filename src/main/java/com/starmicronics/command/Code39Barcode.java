/*
 * Turns a byte string into a Code 39 bar pattern and prints it. encodeChars maps each byte through
 * a fixed character table and wraps the result in start and end symbols. print then picks wide and
 * narrow bar widths from the barcode size, hands the pattern to writeBits, and passes the raw
 * content to addText. Any byte that is not in the table makes encodeChars return null, and print
 * then outputs nothing at all.
 */
package com.starmicronics.command;

import android.util.SparseArray;

import com.starmicronics.command.CommandOptions.BarcodeSize;

import java.util.HashMap;

class Code39Barcode extends Barcode {
    Code39Barcode(int imageWidth) {
        super(imageWidth);
    }

    /**
     * Builds either the whole pattern or nothing. The table is keyed by character code, so it
     * accepts only space, $ % + - . /, the digits and upper-case letters. Lower-case letters,
     * other punctuation and bytes of 0x80 and above (negative as a Java byte) all miss the table.
     */
    private static String encodeChars(byte[] input) {
        final SparseArray<String> table = new SparseArray<String>() {{
            put(' ', "");
            put('$', "");
            put('%', "");
            put('+', "");
            put('-', "");
            put('.', "");
            put('/', "");
            put('0', "");
            put('1', "");
            put('2', "");
            put('3', "");
            put('4', "");
            put('5', "");
            put('6', "");
            put('7', "");
            put('8', "");
            put('9', "");
            put('A', "");
            put('B', "");
            put('C', "");
            put('D', "");
            put('E', "");
            put('F', "");
            put('G', "");
            put('H', "");
            put('I', "");
            put('J', "");
            put('K', "");
            put('L', "");
            put('M', "");
            put('N', "");
            put('O', "");
            put('P', "");
            put('Q', "");
            put('R', "");
            put('S', "");
            put('T', "");
            put('U', "");
            put('V', "");
            put('W', "");
            put('X', "");
            put('Y', "");
            put('Z', "");
        }};

        StringBuilder stringBuilder = new StringBuilder();

        // Start symbol
        stringBuilder.append("");

        for (byte aValue : input) {
            String str = table.get(aValue);

            // One unknown byte aborts the whole symbol rather than being skipped, so "AB c"
            // returns null because of the lower-case 'c'.
            if (str == null) {
                return null;
            }

            stringBuilder.append(str);
        }

        // End symbol
        stringBuilder.append("");

        return stringBuilder.toString();
    }

    @Override
    public void print(byte[] content, BarcodeSize barcodeSize) {
        // Null content and unencodable content both return silently, so the caller gets no signal
        // that nothing was printed.
        if (content == null) {
            return;
        }

        String binary = encodeChars(content);
        if (binary == null) {
            return;
        }

        // Modes 1 to 3 keep a 3:1 wide-to-narrow ratio, Modes 4 to 6 about 2.5:1 and Modes 7 to 9
        // 2:1; Mode2, for example, gives wide 9 and narrow 3. A size missing from these maps, or
        // null, makes get return null, and unboxing that into int throws NullPointerException.
        int wideWidth = (new HashMap<BarcodeSize, Integer>() {{
            put(BarcodeSize.Mode1, 6);
            put(BarcodeSize.Mode2, 9);
            put(BarcodeSize.Mode3, 12);
            put(BarcodeSize.Mode4, 5);
            put(BarcodeSize.Mode5, 8);
            put(BarcodeSize.Mode6, 10);
            put(BarcodeSize.Mode7, 4);
            put(BarcodeSize.Mode8, 6);
            put(BarcodeSize.Mode9, 8);
        }}).get(barcodeSize);

        int narrowWidth = (new HashMap<BarcodeSize, Integer>() {{
            put(BarcodeSize.Mode1, 2);
            put(BarcodeSize.Mode2, 3);
            put(BarcodeSize.Mode3, 4);
            put(BarcodeSize.Mode4, 2);
            put(BarcodeSize.Mode5, 3);
            put(BarcodeSize.Mode6, 4);
            put(BarcodeSize.Mode7, 2);
            put(BarcodeSize.Mode8, 3);
            put(BarcodeSize.Mode9, 4);
        }}).get(barcodeSize);

        writeBits(binary, wideWidth, narrowWidth);

        // addText takes ints, so each byte is widened one at a time. A byte of 0x80 or above would
        // turn negative here, but encodeChars has already rejected any such byte.
        int[] bytes = new int[content.length];
        for (int i = 0; i < content.length; i++) {
            bytes[i] = content[i];
        }

        addText(bytes);
    }
}
