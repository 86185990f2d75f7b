/*
 * Appends one printer command per call that selects a character code page. Two of the methods emit
 * ESC GS t n and two emit ESC t n, and each looks up n for the requested CodePage in its own
 * table. A fifth method leaves the list unchanged. All five take the same (list, code) arguments,
 * so any one can stand where another is expected. Each command is added as one byte array at the
 * end of the caller's list.
 */
package com.starmicronics.command;

import com.starmicronics.command.CommandOptions.CodePage;

import java.util.HashMap;
import java.util.List;

@SuppressWarnings("WeakerAccess")
class CodePageCommands {

    /**
     * Emits ESC GS t n as a four-byte array; for CP852 that is {0x1b, 0x1d, 't', 5}. Some pages
     * share a value, so n does not identify the page: CP999 and CP1252 both give 32. UTF8 uses
     * 0x80, stored as -128, and Blank uses 0xff, stored as -1. A CodePage without an entry, or
     * null, unboxes a null Byte and throws NullPointerException before anything is added.
     */
    static void addCodePageExtended(List<byte[]> list, final CodePage code) {
        list.add(new byte[]{
                0x1b, 0x1d, 't', // ESC GS t n
                (new HashMap<CodePage, Byte>() {{
                    put(CodePage.CP437, (byte) 1);
                    put(CodePage.CP737, (byte) 15);
                    put(CodePage.CP772, (byte) 19);
                    put(CodePage.CP774, (byte) 20);
                    put(CodePage.CP851, (byte) 16);
                    put(CodePage.CP852, (byte) 5);
                    put(CodePage.CP855, (byte) 11);
                    put(CodePage.CP857, (byte) 12);
                    put(CodePage.CP858, (byte) 4);
                    put(CodePage.CP860, (byte) 6);
                    put(CodePage.CP861, (byte) 7);
                    put(CodePage.CP862, (byte) 13);
                    put(CodePage.CP863, (byte) 8);
                    put(CodePage.CP864, (byte) 14);
                    put(CodePage.CP865, (byte) 9);
                    put(CodePage.CP866, (byte) 10);
                    put(CodePage.CP869, (byte) 17);
                    put(CodePage.CP874, (byte) 21);
                    put(CodePage.CP928, (byte) 18);
                    put(CodePage.CP932, (byte) 2);
                    put(CodePage.CP998, (byte) 0);
                    put(CodePage.CP999, (byte) 32);
                    put(CodePage.CP1001, (byte) 72);
                    put(CodePage.CP1250, (byte) 33);
                    put(CodePage.CP1251, (byte) 34);
                    put(CodePage.CP1252, (byte) 32);
                    put(CodePage.CP2001, (byte) 73);
                    put(CodePage.CP3001, (byte) 74);
                    put(CodePage.CP3002, (byte) 75);
                    put(CodePage.CP3011, (byte) 76);
                    put(CodePage.CP3012, (byte) 77);
                    put(CodePage.CP3021, (byte) 78);
                    put(CodePage.CP3041, (byte) 79);
                    put(CodePage.CP3840, (byte) 64);
                    put(CodePage.CP3841, (byte) 65);
                    put(CodePage.CP3843, (byte) 66);
                    put(CodePage.CP3844, (byte) 67);
                    put(CodePage.CP3845, (byte) 68);
                    put(CodePage.CP3846, (byte) 69);
                    put(CodePage.CP3847, (byte) 70);
                    put(CodePage.CP3848, (byte) 71);
                    put(CodePage.UTF8, (byte) 0x80);
                    put(CodePage.Blank, (byte) 0xff);
                }}).get(code)
        });
    }

    /**
     * Matches the other methods' signature but adds nothing, so selecting it leaves the caller's
     * list untouched.
     */
    static void addNoOp(List<byte[]> list, final CodePage code) {
        // NO-OP
    }

    /**
     * Emits the three-byte ESC t n, for example {0x1b, 't', 3} for CP860. Most pages map to 0
     * here, so CP437, CP737 and UTF8 all produce the same command. Only CP852, CP858, CP860,
     * CP863, CP865, CP866, CP932, CP999, CP1252 and Blank get other values, and CP999 and CP1252
     * share 16.
     */
    static void addCodePage(List<byte[]> list, final CodePage code) {
        list.add(new byte[]{
                0x1b, 't', // ESC t n
                (new HashMap<CodePage, Byte>() {{
                    put(CodePage.CP437, (byte) 0);
                    put(CodePage.CP737, (byte) 0);
                    put(CodePage.CP772, (byte) 0);
                    put(CodePage.CP774, (byte) 0);
                    put(CodePage.CP851, (byte) 0);
                    put(CodePage.CP852, (byte) 18);
                    put(CodePage.CP855, (byte) 0);
                    put(CodePage.CP857, (byte) 0);
                    put(CodePage.CP858, (byte) 19);
                    put(CodePage.CP860, (byte) 3);
                    put(CodePage.CP861, (byte) 0);
                    put(CodePage.CP862, (byte) 0);
                    put(CodePage.CP863, (byte) 4);
                    put(CodePage.CP864, (byte) 0);
                    put(CodePage.CP865, (byte) 5);
                    put(CodePage.CP866, (byte) 17);
                    put(CodePage.CP869, (byte) 0);
                    put(CodePage.CP874, (byte) 0);
                    put(CodePage.CP928, (byte) 0);
                    put(CodePage.CP932, (byte) 1);
                    put(CodePage.CP998, (byte) 0);
                    put(CodePage.CP999, (byte) 16);
                    put(CodePage.CP1001, (byte) 0);
                    put(CodePage.CP1250, (byte) 0);
                    put(CodePage.CP1251, (byte) 0);
                    put(CodePage.CP1252, (byte) 16);
                    put(CodePage.CP2001, (byte) 0);
                    put(CodePage.CP3001, (byte) 0);
                    put(CodePage.CP3002, (byte) 0);
                    put(CodePage.CP3011, (byte) 0);
                    put(CodePage.CP3012, (byte) 0);
                    put(CodePage.CP3021, (byte) 0);
                    put(CodePage.CP3041, (byte) 0);
                    put(CodePage.CP3840, (byte) 0);
                    put(CodePage.CP3841, (byte) 0);
                    put(CodePage.CP3843, (byte) 0);
                    put(CodePage.CP3844, (byte) 0);
                    put(CodePage.CP3845, (byte) 0);
                    put(CodePage.CP3846, (byte) 0);
                    put(CodePage.CP3847, (byte) 0);
                    put(CodePage.CP3848, (byte) 0);
                    put(CodePage.UTF8, (byte) 0);
                    put(CodePage.Blank, (byte) 0xff);
                }}).get(code)
        });
    }

    /**
     * Also emits ESC t n, but with a numbering that differs from addCodePage. CP852 gives 6 here
     * against 18 there, CP999 and CP1252 give 17 instead of 16, and Blank gives 0 rather than
     * 0xff. Pages without their own value, such as CP851 or UTF8, fall back to 0, the same as
     * CP437.
     */
    static void addCharacterTable(List<byte[]> list, final CodePage code) {
        list.add(new byte[]{
                0x1b, 't', // ESC t n
                (new HashMap<CodePage, Byte>() {{
                    put(CodePage.CP437, (byte) 0);
                    put(CodePage.CP737, (byte) 13);
                    put(CodePage.CP772, (byte) 14);
                    put(CodePage.CP774, (byte) 15);
                    put(CodePage.CP851, (byte) 0);
                    put(CodePage.CP852, (byte) 6);
                    put(CodePage.CP855, (byte) 9);
                    put(CodePage.CP857, (byte) 10);
                    put(CodePage.CP858, (byte) 2);
                    put(CodePage.CP860, (byte) 3);
                    put(CodePage.CP861, (byte) 7);
                    put(CodePage.CP862, (byte) 11);
                    put(CodePage.CP863, (byte) 4);
                    put(CodePage.CP864, (byte) 12);
                    put(CodePage.CP865, (byte) 5);
                    put(CodePage.CP866, (byte) 8);
                    put(CodePage.CP869, (byte) 0);
                    put(CodePage.CP874, (byte) 16);
                    put(CodePage.CP928, (byte) 0);
                    put(CodePage.CP932, (byte) 1);
                    put(CodePage.CP998, (byte) 0);
                    put(CodePage.CP999, (byte) 17);
                    put(CodePage.CP1001, (byte) 0);
                    put(CodePage.CP1250, (byte) 0);
                    put(CodePage.CP1251, (byte) 0);
                    put(CodePage.CP1252, (byte) 17);
                    put(CodePage.CP2001, (byte) 0);
                    put(CodePage.CP3001, (byte) 0);
                    put(CodePage.CP3002, (byte) 0);
                    put(CodePage.CP3011, (byte) 0);
                    put(CodePage.CP3012, (byte) 0);
                    put(CodePage.CP3021, (byte) 0);
                    put(CodePage.CP3041, (byte) 0);
                    put(CodePage.CP3840, (byte) 0);
                    put(CodePage.CP3841, (byte) 0);
                    put(CodePage.CP3843, (byte) 0);
                    put(CodePage.CP3844, (byte) 0);
                    put(CodePage.CP3845, (byte) 0);
                    put(CodePage.CP3846, (byte) 0);
                    put(CodePage.CP3847, (byte) 0);
                    put(CodePage.CP3848, (byte) 0);
                    put(CodePage.UTF8, (byte) 0);
                    put(CodePage.Blank, (byte) 0);
                }}).get(code)
        });
    }

    /**
     * Same ESC GS t n command as addCodePageExtended, and every entry matches that table except
     * Blank, which gives 0 here instead of 0xff. The two methods therefore produce identical bytes
     * for every page but Blank, and editing one table without the other makes them differ.
     */
    static void addCodePageWide(List<byte[]> list, final CodePage code) {
        list.add(new byte[]{
                0x1b, 0x1d, 't', // ESC GS t n
                (new HashMap<CodePage, Byte>() {{
                    put(CodePage.CP437, (byte) 1);
                    put(CodePage.CP737, (byte) 15);
                    put(CodePage.CP772, (byte) 19);
                    put(CodePage.CP774, (byte) 20);
                    put(CodePage.CP851, (byte) 16);
                    put(CodePage.CP852, (byte) 5);
                    put(CodePage.CP855, (byte) 11);
                    put(CodePage.CP857, (byte) 12);
                    put(CodePage.CP858, (byte) 4);
                    put(CodePage.CP860, (byte) 6);
                    put(CodePage.CP861, (byte) 7);
                    put(CodePage.CP862, (byte) 13);
                    put(CodePage.CP863, (byte) 8);
                    put(CodePage.CP864, (byte) 14);
                    put(CodePage.CP865, (byte) 9);
                    put(CodePage.CP866, (byte) 10);
                    put(CodePage.CP869, (byte) 17);
                    put(CodePage.CP874, (byte) 21);
                    put(CodePage.CP928, (byte) 18);
                    put(CodePage.CP932, (byte) 2);
                    put(CodePage.CP998, (byte) 0);
                    put(CodePage.CP999, (byte) 32);
                    put(CodePage.CP1001, (byte) 72);
                    put(CodePage.CP1250, (byte) 33);
                    put(CodePage.CP1251, (byte) 34);
                    put(CodePage.CP1252, (byte) 32);
                    put(CodePage.CP2001, (byte) 73);
                    put(CodePage.CP3001, (byte) 74);
                    put(CodePage.CP3002, (byte) 75);
                    put(CodePage.CP3011, (byte) 76);
                    put(CodePage.CP3012, (byte) 77);
                    put(CodePage.CP3021, (byte) 78);
                    put(CodePage.CP3041, (byte) 79);
                    put(CodePage.CP3840, (byte) 64);
                    put(CodePage.CP3841, (byte) 65);
                    put(CodePage.CP3843, (byte) 66);
                    put(CodePage.CP3844, (byte) 67);
                    put(CodePage.CP3845, (byte) 68);
                    put(CodePage.CP3846, (byte) 69);
                    put(CodePage.CP3847, (byte) 70);
                    put(CodePage.CP3848, (byte) 71);
                    put(CodePage.UTF8, (byte) 0x80);
                    put(CodePage.Blank, (byte) 0);
                }}).get(code)
        });
    }
}
