/*
 * Turns brace-prefixed Code 128 data into symbol values, then into a bar pattern and
 * human-readable text for the Barcode base class. print runs three stages in order. encodeCode128
 * validates the input and produces the values, including start, checksum and stop. toPatternString
 * maps each value through a lookup table. expandCodes, run last, rebuilds the printable characters
 * from the same source. If either of the first two stages returns null, print stops before
 * anything is added, so invalid data produces no bars and no text.
 */
package com.starmicronics.command;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class Code128Encoder extends Barcode {
    Code128Encoder(int barcodeHeight) {
        super(barcodeHeight);
    }

    @Override // com.starmicronics.command.Barcode
    public void print(byte[] source, PrinterCommands.BarcodeSize barcodeWidth) {
        // A null source is ignored silently, and neither bars nor text are added.
        if (source == null) {
            return;
        }
        byte[] codes = encodeCode128(source);
        if (codes == null) {
            return;
        }
        String pattern = toPatternString(codes);
        if (pattern == null) {
            return;
        }
        // The anonymous map picks the Integer handed to addBarPattern: Mode1 through Mode5 give 2
        // through 6, and Mode6 through Mode9 all give 1.
        addBarPattern(pattern, new HashMap<PrinterCommands.BarcodeSize, Integer>() {
            {
                put(PrinterCommands.BarcodeSize.Mode1, 2);
                put(PrinterCommands.BarcodeSize.Mode2, 3);
                put(PrinterCommands.BarcodeSize.Mode3, 4);
                put(PrinterCommands.BarcodeSize.Mode4, 5);
                put(PrinterCommands.BarcodeSize.Mode5, 6);
                put(PrinterCommands.BarcodeSize.Mode6, 1);
                put(PrinterCommands.BarcodeSize.Mode7, 1);
                put(PrinterCommands.BarcodeSize.Mode8, 1);
                put(PrinterCommands.BarcodeSize.Mode9, 1);
            }
        }.get(barcodeWidth));
        // expandCodes reads the byte after each '{' without a bounds check. It runs here only
        // after encodeCode128 has rejected any source that ends in '{'.
        addText(expandCodes(source));
    }

    // Converts "{A"/"{B"/"{C"-prefixed data with "{" control sequences into Code 128 symbol values,
    // including start code, checksum and stop code. Returns null for invalid input.
    private static byte[] encodeCode128(byte[] source) {
        // At least the '{' and the set letter are needed. A bare "{A" with no data still encodes
        // as 103, 0, 106, because the start value alone gives a checksum of 103 % 103 = 0.
        if (source.length <= 1) {
            return null;
        }
        if (source[0] != '{') {
            return null;
        }
        // Only 'A', 'B' or 'C' after the brace is accepted. B needs no assignment because it is
        // the starting default.
        CodeSet codeSet = CodeSet.B;
        switch (source[1]) {
            case 'A':
                codeSet = CodeSet.A;
                break;
            case 'B':
                break;
            case 'C':
                codeSet = CodeSet.C;
                break;
            default:
                return null;
        }
        List<Byte> codes = new ArrayList<>();
        // The start value follows the initial set: 103 for A, 104 for B, 105 for C. It is also the
        // first term of the checksum below.
        codes.add(new HashMap<CodeSet, Byte>() {
            {
                put(CodeSet.A, (byte) 103);
                put(CodeSet.B, (byte) 104);
                put(CodeSet.C, (byte) 105);
            }
        }.get(codeSet));
        // codeSet persists across iterations, so set switches and pending shifts carry over to the
        // following bytes.
        for (int i = 2; i < source.length; i++) {
            // A shift applies to the next character only, then the other code set is restored.
            boolean shifted = false;
            CodeSet activeSet = codeSet;
            // ShiftA is entered only from B and ShiftB only from A, so the set to restore is fixed
            // by which shift is pending.
            if (codeSet == CodeSet.ShiftA) {
                codeSet = CodeSet.B;
                activeSet = CodeSet.A;
                shifted = true;
            } else if (codeSet == CodeSet.ShiftB) {
                codeSet = CodeSet.A;
                activeSet = CodeSet.B;
                shifted = true;
            }
            // '{' starts a two-byte control sequence: the byte after it is read as the control,
            // and i skips past it.
            if (source[i] == '{') {
                i++;
                // A trailing '{' with nothing after it rejects the whole input.
                if (source.length <= i) {
                    return null;
                }
                byte control = source[i];
                // A shift cannot directly follow another shift, but any other control is allowed
                // and uses up the pending shift.
                if (shifted && control == 'S') {
                    return null;
                }
                // The accepted control letters depend on the active set. A takes S, 1 to 4, B and
                // C; B takes A, C, S, '{' and 1 to 4; C takes only 1, A and B. Switches emit 99
                // for C, 100 for B and 101 for A, and they change codeSet. '4' emits 101 in A and
                // 100 in B, so what a value means depends on the set it appears in.
                switch (activeSet) {
                    case A:
                        switch (control) {
                            case 'S':
                                codes.add((byte) 98);
                                codeSet = CodeSet.ShiftB;
                                break;
                            case '1':
                                codes.add((byte) 102);
                                break;
                            case '2':
                                codes.add((byte) 97);
                                break;
                            case '3':
                                codes.add((byte) 96);
                                break;
                            case '4':
                                codes.add((byte) 101);
                                break;
                            case 'B':
                                codes.add((byte) 100);
                                codeSet = CodeSet.B;
                                break;
                            case 'C':
                                codes.add((byte) 99);
                                codeSet = CodeSet.C;
                                break;
                            default:
                                return null;
                        }
                        break;
                    case B:
                        switch (control) {
                            case 'A':
                                codes.add((byte) 101);
                                codeSet = CodeSet.A;
                                break;
                            case 'C':
                                codes.add((byte) 99);
                                codeSet = CodeSet.C;
                                break;
                            case 'S':
                                codes.add((byte) 98);
                                codeSet = CodeSet.ShiftA;
                                break;
                            // "{{" in B encodes a literal '{' as 91, which is '{' (123) minus 32
                            // under the B data rule.
                            case '{':
                                codes.add((byte) 91);
                                break;
                            case '1':
                                codes.add((byte) 102);
                                break;
                            case '2':
                                codes.add((byte) 97);
                                break;
                            case '3':
                                codes.add((byte) 96);
                                break;
                            case '4':
                                codes.add((byte) 100);
                                break;
                            default:
                                return null;
                        }
                        break;
                    case C:
                        switch (control) {
                            case '1':
                                codes.add((byte) 102);
                                break;
                            case 'A':
                                codes.add((byte) 101);
                                codeSet = CodeSet.A;
                                break;
                            case 'B':
                                codes.add((byte) 100);
                                codeSet = CodeSet.B;
                                break;
                            default:
                                return null;
                        }
                        break;
                    // activeSet is always A, B or C here, since any pending shift was resolved at
                    // the top of the loop.
                    default:
                        break;
                }
            } else {
                // Data bytes are signed, so bytes above 127 arrive negative and fail every range
                // check below.
                int value = source[i];
                switch (activeSet) {
                    case B:
                        // B accepts bytes 32 to 127, shifted down by 32: 'A' (65) becomes 33.
                        if (value < 32 || value > 127) {
                            return null;
                        }
                        value -= 32;
                        break;
                    case C:
                        // C takes the raw byte as the two-digit pair value, so byte 42 encodes the
                        // digits 4 and 2. An ASCII digit character is not converted: '4' (52)
                        // would encode the pair 52.
                        if (value < 0 || value > 99) {
                            return null;
                        }
                        break;
                    default:
                        // A maps control bytes 0 to 31 up to 64 to 95, and bytes 32 to 95 down to
                        // 0 to 63. Carriage return (13) becomes 77, and 'A' (65) becomes 33.
                        if (value >= 0 && value <= 31) {
                            value += 64;
                        } else {
                            if (value < 32 || value > 95) {
                                return null;
                            }
                            value -= 32;
                        }
                        break;
                }
                codes.add((byte) value);
            }
        }
        // Each value is weighted by its position, and the start value enters with weight 1 as the
        // initial sum. For "{BA": 104 + 33 * 1 = 137, and 137 % 103 = 34, so the result is 104,
        // 33, 34, 106.
        int checksum = codes.get(0);
        for (int i = 1; i < codes.size(); i++) {
            checksum += codes.get(i) * i;
        }
        codes.add((byte) (checksum % 103));
        codes.add((byte) 106);
        byte[] result = new byte[codes.size()];
        for (int i = 0; i < codes.size(); i++) {
            result[i] = codes.get(i);
        }
        return result;
    }

    // Builds the human-readable characters; function codes FNC1..FNC4 are marked as -127..-124.
    private static int[] expandCodes(byte[] source) {
        // This repeats encodeCode128's set tracking but emits characters instead of symbol values.
        // It does not recheck the leading '{' or reject unknown controls, because print only calls
        // it after encoding has succeeded.
        if (source.length <= 1) {
            return null;
        }
        CodeSet codeSet = CodeSet.B;
        // Any letter other than A or C leaves B, which matches the encoder once it has rejected
        // letters other than A, B and C.
        switch (source[1]) {
            case 'A':
                codeSet = CodeSet.A;
                break;
            case 'C':
                codeSet = CodeSet.C;
                break;
            default:
                break;
        }
        List<Byte> characters = new ArrayList<>();
        for (int i = 2; i < source.length; i++) {
            if (source[i] == '{') {
                i++;
                byte control = source[i];
                CodeSet activeSet = codeSet;
                // As in the encoder, a control right after a shift is read in the shifted set, and
                // the set then reverts. For data bytes, the switch further down does the
                // reverting.
                if (codeSet == CodeSet.ShiftA) {
                    codeSet = CodeSet.B;
                    activeSet = CodeSet.A;
                } else if (codeSet == CodeSet.ShiftB) {
                    codeSet = CodeSet.A;
                    activeSet = CodeSet.B;
                }
                // Set switches and shifts add no characters. FNC1 to FNC4 become the markers
                // described above, and "{{" in B yields '{' (123).
                switch (activeSet) {
                    case A:
                        switch (control) {
                            case 'S':
                                codeSet = CodeSet.ShiftB;
                                break;
                            case '1':
                                characters.add((byte) -127);
                                break;
                            case '2':
                                characters.add((byte) -126);
                                break;
                            case '3':
                                characters.add((byte) -125);
                                break;
                            case '4':
                                characters.add((byte) -124);
                                break;
                            case 'B':
                                codeSet = CodeSet.B;
                                break;
                            case 'C':
                                codeSet = CodeSet.C;
                                break;
                            default:
                                break;
                        }
                        break;
                    case B:
                        switch (control) {
                            case 'A':
                                codeSet = CodeSet.A;
                                break;
                            case 'C':
                                codeSet = CodeSet.C;
                                break;
                            case 'S':
                                codeSet = CodeSet.ShiftA;
                                break;
                            case '{':
                                characters.add((byte) 123);
                                break;
                            case '1':
                                characters.add((byte) -127);
                                break;
                            case '2':
                                characters.add((byte) -126);
                                break;
                            case '3':
                                characters.add((byte) -125);
                                break;
                            case '4':
                                characters.add((byte) -124);
                                break;
                            default:
                                break;
                        }
                        break;
                    case C:
                        switch (control) {
                            case '1':
                                characters.add((byte) -127);
                                break;
                            case 'A':
                                codeSet = CodeSet.A;
                                break;
                            case 'B':
                                codeSet = CodeSet.B;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // In A, B and the shifted states the byte is added unchanged; a pending shift only
                // restores the previous set.
                byte value = source[i];
                switch (codeSet) {
                    case ShiftA:
                        codeSet = CodeSet.B;
                        break;
                    case ShiftB:
                        codeSet = CodeSet.A;
                        break;
                    case C:
                        // Code C holds two digits per value.
                        characters.add((byte) (value / 10 + 48));
                        // Value 42 gives '4' (52) then '2' (50). A value under 10 gets a leading
                        // '0', so 7 appears as "07".
                        value = (byte) (value % 10 + 48);
                        break;
                    default:
                        break;
                }
                characters.add(value);
            }
        }
        // Bytes widen to int with their sign, which keeps the FNC markers negative in the returned
        // array.
        int[] result = new int[characters.size()];
        for (int i = 0; i < characters.size(); i++) {
            result[i] = characters.get(i);
        }
        return result;
    }

    /**
     * One table entry is appended per symbol value, in order, and "11" is added after the stop
     * value. The table is rebuilt on each call and keyed 0 to 106, the full range encodeCode128
     * produces. A value with no entry makes SparseArray.get return null, and that aborts the
     * barcode.
     */
    private static String toPatternString(byte[] codes) {
        SparseArray<String> patterns = new SparseArray<String>() {
            {
                append(0, "");
                append(1, "");
                append(2, "");
                append(3, "");
                append(4, "");
                append(5, "");
                append(6, "");
                append(7, "");
                append(8, "");
                append(9, "");
                append(10, "");
                append(11, "");
                append(12, "");
                append(13, "");
                append(14, "");
                append(15, "");
                append(16, "");
                append(17, "");
                append(18, "");
                append(19, "");
                append(20, "");
                append(21, "");
                append(22, "");
                append(23, "");
                append(24, "");
                append(25, "");
                append(26, "");
                append(27, "");
                append(28, "");
                append(29, "");
                append(30, "");
                append(31, "");
                append(32, "");
                append(33, "");
                append(34, "");
                append(35, "");
                append(36, "");
                append(37, "");
                append(38, "");
                append(39, "");
                append(40, "");
                append(41, "");
                append(42, "");
                append(43, "");
                append(44, "");
                append(45, "");
                append(46, "");
                append(47, "");
                append(48, "");
                append(49, "");
                append(50, "");
                append(51, "");
                append(52, "");
                append(53, "");
                append(54, "");
                append(55, "");
                append(56, "");
                append(57, "");
                append(58, "");
                append(59, "");
                append(60, "");
                append(61, "");
                append(62, "");
                append(63, "");
                append(64, "");
                append(65, "");
                append(66, "");
                append(67, "");
                append(68, "");
                append(69, "");
                append(70, "");
                append(71, "");
                append(72, "");
                append(73, "");
                append(74, "");
                append(75, "");
                append(76, "");
                append(77, "");
                append(78, "");
                append(79, "");
                append(80, "");
                append(81, "");
                append(82, "");
                append(83, "");
                append(84, "");
                append(85, "");
                append(86, "");
                append(87, "");
                append(88, "");
                append(89, "");
                append(90, "");
                append(91, "");
                append(92, "");
                append(93, "");
                append(94, "");
                append(95, "");
                append(96, "");
                append(97, "");
                append(98, "");
                append(99, "");
                append(100, "");
                append(101, "");
                append(102, "");
                append(103, "");
                append(104, "");
                append(105, "");
                append(106, "");
            }
        };
        StringBuilder sb = new StringBuilder();
        for (byte code : codes) {
            String pattern = patterns.get(code);
            if (pattern == null) {
                return null;
            }
            sb.append(pattern);
        }
        sb.append("11");
        return sb.toString();
    }

    /**
     * A, B and C are the code sets. ShiftA and ShiftB are pending states that last for one input
     * byte, and they never reach the start-value map, since only A, B or C is chosen before the
     * loop.
     */
    private enum CodeSet {
        A,
        B,
        C,
        ShiftA,
        ShiftB
    }
}
