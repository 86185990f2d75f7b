/*
 * Builds a fixed, ordered table of barcode reader setting rows, one table per instance, and
 * exposes it in two ways. The constructor appends every row to the private list in display order.
 * Rows come from two BarcodeReaderItem constructors: a three-argument form for the rows named by
 * Group resources, and a seven-argument form for setting rows that carry their own list of
 * BarcodeReaderValue choices plus a BarcodeReaderCondition. getStandardList builds a fresh
 * filtered list on each call, while getDetailList returns the list itself. Nothing is static, so
 * two instances never share row objects.
 */
package com.starmicronics.mcprintutility.model.entities;

import com.starmicronics.mcprintutility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Declared final, so the row table can only be changed by editing the constructor below, not by
 * overriding it in a subclass.
 */
public final class BarcodeReaderSettingInfo {

    /**
     * Appends 61 rows. Their trailing int runs 0, 1, 2 … 60 in insertion order, so each row's last
     * argument equals its index in list. Inserting or removing a row keeps that match only if
     * every later row is renumbered. The second int of each setting row, the one just after the
     * value list, always lies inside that list's range, from 0 up to its size minus one.
     */
    public BarcodeReaderSettingInfo() {
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Group_PowerOn, true, 0));
        // Each value list uses double-brace initialization: an anonymous ArrayList subclass whose
        // instance initializer calls add. Because it is created in a constructor, each one holds a
        // reference to this instance. In every row, each value byte has no bit outside the
        // condition's byte; here values 0 and 16 both fit within 16.
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Setting_PowerOn_SoundEffect, new ArrayList<BarcodeReaderValue>() {{
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Common_Invalid, "0A40", (byte) 0));
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Common_Valid, "0A41", (byte) 16));
        }}, 1, true, true, new BarcodeReaderCondition(0, (byte) 16), 1));
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Group_Scan, false, 2));
        // The three value bytes 2, 4 and 1 all lie inside the condition byte 15, which is binary
        // 1111.
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Setting_Scan_Mode, new ArrayList<BarcodeReaderValue>() {{
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Scan_Mode_Standard, "8AC2", (byte) 2));
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Scan_Mode_Momentary, "8AC4", (byte) 4));
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Scan_Mode_Continue, "8AC1", (byte) 1));
        }}, 0, false, false, new BarcodeReaderCondition(64, (byte) 15), 3));
        // Shares condition number 65 with the good-read beep row further down. Their bytes are 64
        // and 1, which have no bit in common, so the two rows never claim the same bit under that
        // number.
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Setting_Scan_RejectSame, new ArrayList<BarcodeReaderValue>() {{
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Common_Invalid, "8B60", (byte) 0));
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Common_Valid, "8B61", (byte) 64));
        }}, 0, true, false, new BarcodeReaderCondition(65, (byte) 64), 4));
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Group_Beep, true, 5));
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Setting_Beep_GoodRead, new ArrayList<BarcodeReaderValue>() {{
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Common_Invalid, "8B00", (byte) 0));
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Common_Valid, "8B01", (byte) 1));
        }}, 1, true, true, new BarcodeReaderCondition(65, (byte) 1), 6));
        // In Java, (byte) 255 is stored as -1, so this condition byte would not equal the int 255
        // unless it is first masked with 0xFF. The level bytes 1, 5 and 9 all fit inside it. The
        // next two rows use the same 255 byte, with conditions 86 and 85.
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Setting_Beep_Level, new ArrayList<BarcodeReaderValue>() {{
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Beep_Level_Low, "8142001", (byte) 1));
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Beep_Level_Middle, "8142005", (byte) 5));
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Beep_Level_High, "8142009", (byte) 9));
        }}, 1, false, true, new BarcodeReaderCondition(84, (byte) 255), 7));
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Setting_Beep_Tone, new ArrayList<BarcodeReaderValue>() {{
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Beep_Tone_Low, "8162014", (byte) 14));
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Beep_Tone_Middle, "8162027", (byte) 27));
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Beep_Tone_High, "8162040", (byte) 40));
        }}, 1, false, false, new BarcodeReaderCondition(86, (byte) 255), 8));
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Setting_Beep_Time, new ArrayList<BarcodeReaderValue>() {{
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Beep_Time_100ms, "8152010", (byte) 10));
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Beep_Time_200ms, "8152020", (byte) 20));
        }}, 0, false, false, new BarcodeReaderCondition(85, (byte) 255), 9));
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Group_UPC_A, true, 10));
        // (byte) 128 is stored as -128. Every Read row in the table uses 0 and 128 for its two
        // values and 128 as its condition byte.
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Setting_Read, new ArrayList<BarcodeReaderValue>() {{
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Common_Invalid, "AA70", (byte) 0));
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Common_Valid, "AA71", (byte) 128));
        }}, 1, true, true, new BarcodeReaderCondition(128, (byte) 128), 11));
        // The four add-on bytes are 0, 4, 8 and 12. Since 12 = 4 | 8, the last choice sets both
        // bits of the two single choices, and the condition byte 12 covers exactly those two bits.
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Setting_AddOn, new ArrayList<BarcodeReaderValue>() {{
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_AddOn_None, "AB90", (byte) 0));
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_AddOn_2, "AB91", (byte) 4));
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_AddOn_5, "AB92", (byte) 8));
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_AddOn_2_5, "AB93", (byte) 12));
        }}, 0, false, false, new BarcodeReaderCondition(129, (byte) 12), 12));
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Group_UPC_E, true, 13));
        // Same shape as the UPC-A pair above. The add-on row's condition number is one more than
        // its Read row's: 152 and 153 here, 128 and 129 for UPC-A.
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Setting_Read, new ArrayList<BarcodeReaderValue>() {{
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Common_Invalid, "BA70", (byte) 0));
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Common_Valid, "BA71", (byte) 128));
        }}, 1, true, true, new BarcodeReaderCondition(152, (byte) 128), 14));
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Setting_AddOn, new ArrayList<BarcodeReaderValue>() {{
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_AddOn_None, "BB90", (byte) 0));
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_AddOn_2, "BB91", (byte) 4));
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_AddOn_5, "BB92", (byte) 8));
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_AddOn_2_5, "BB93", (byte) 12));
        }}, 0, false, false, new BarcodeReaderCondition(153, (byte) 12), 15));
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Group_EAN_13, true, 16));
        // Read uses 176, and the add-on row below uses 177, keeping the Read-plus-one pattern.
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Setting_Read, new ArrayList<BarcodeReaderValue>() {{
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Common_Invalid, "CA70", (byte) 0));
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Common_Valid, "CA71", (byte) 128));
        }}, 1, true, true, new BarcodeReaderCondition(176, (byte) 128), 17));
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Setting_AddOn, new ArrayList<BarcodeReaderValue>() {{
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_AddOn_None, "CB90", (byte) 0));
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_AddOn_2, "CB91", (byte) 4));
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_AddOn_5, "CB92", (byte) 8));
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_AddOn_2_5, "CB93", (byte) 12));
        }}, 0, false, false, new BarcodeReaderCondition(177, (byte) 12), 18));
        // Unlike the Read rows, the first choice here carries byte 1 and the second carries byte
        // 0. Under the 255 condition byte, both bytes fit.
        list.add(new BarcodeReaderItem(R.string.BCRSetting_EAN13_top_digit_zero_reading, new ArrayList<BarcodeReaderValue>() {{
            add(new BarcodeReaderValue(R.string.BCRSetting_EAN13_top_digit_zero_reading_Invalid, "A082001", (byte) 1));
            add(new BarcodeReaderValue(R.string.BCRSetting_EAN13_top_digit_zero_reading_Valid, "A082000", (byte) 0));
        }}, 0, true, true, new BarcodeReaderCondition(136, (byte) 255), 19));
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Group_EAN_8, true, 20));
        // The EAN-8 pair is numbered 200 and 201, the last of the four Read-plus-one pairs.
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Setting_Read, new ArrayList<BarcodeReaderValue>() {{
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Common_Invalid, "DA70", (byte) 0));
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Common_Valid, "DA71", (byte) 128));
        }}, 1, true, true, new BarcodeReaderCondition(200, (byte) 128), 21));
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Setting_AddOn, new ArrayList<BarcodeReaderValue>() {{
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_AddOn_None, "DB90", (byte) 0));
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_AddOn_2, "DB91", (byte) 4));
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_AddOn_5, "DB92", (byte) 8));
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_AddOn_2_5, "DB93", (byte) 12));
        }}, 0, false, false, new BarcodeReaderCondition(201, (byte) 12), 22));
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Group_Codabar, true, 23));
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Setting_Read, new ArrayList<BarcodeReaderValue>() {{
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Common_Invalid, "GA70", (byte) 0));
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Common_Valid, "GA71", (byte) 128));
        }}, 1, true, true, new BarcodeReaderCondition(272, (byte) 128), 24));
        // The type condition is 273, one past the Codabar Read row's 272. Its four bytes are 0, 4,
        // 8 and 12, all within the condition byte 12.
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Setting_Type, new ArrayList<BarcodeReaderValue>() {{
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Codabar_Type_Op1, "GB90", (byte) 0));
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Codabar_Type_Op2, "GB91", (byte) 4));
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Codabar_Type_Op3, "GB92", (byte) 8));
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Codabar_Type_Op4, "GB93", (byte) 12));
        }}, 0, false, false, new BarcodeReaderCondition(273, (byte) 12), 25));
        // Reuses condition number 272 from the Codabar Read row. Byte 1 here and byte 128 there
        // share no bit.
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Setting_SameStartStopCode, new ArrayList<BarcodeReaderValue>() {{
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Common_Invalid, "GA00", (byte) 0));
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Common_Valid, "GA01", (byte) 1));
        }}, 0, true, false, new BarcodeReaderCondition(272, (byte) 1), 26));
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Group_Code_128, true, 27));
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Setting_Read, new ArrayList<BarcodeReaderValue>() {{
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Common_Invalid, "FA70", (byte) 0));
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Common_Valid, "FA71", (byte) 128));
        }}, 1, true, true, new BarcodeReaderCondition(248, (byte) 128), 28));
        // Only three type bytes are listed, 0, 4 and 8, but the condition byte 12 also covers the
        // combination 4 | 8 = 12.
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Setting_Type, new ArrayList<BarcodeReaderValue>() {{
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Code_128_Type_Op1, "FB90", (byte) 0));
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Code_128_Type_Op2, "FB91", (byte) 4));
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Code_128_Type_Op3, "FB92", (byte) 8));
        }}, 0, false, false, new BarcodeReaderCondition(249, (byte) 12), 29));
        // Shares 249 with the Code 128 type row. (byte) 192 is 128 | 64, stored as -64, and has no
        // bit in common with that row's 12. The listed valid byte 64 is one of its two bits.
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Setting_VerifyChecksum, new ArrayList<BarcodeReaderValue>() {{
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Common_Invalid, "FBB0", (byte) 0));
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Common_Valid, "FBB1", (byte) 64));
        }}, 1, true, false, new BarcodeReaderCondition(249, (byte) 192), 30));
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Group_Code_93, true, 31));
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Setting_Read, new ArrayList<BarcodeReaderValue>() {{
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Common_Invalid, "KA70", (byte) 0));
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Common_Valid, "KA71", (byte) 128));
        }}, 1, true, true, new BarcodeReaderCondition(368, (byte) 128), 32));
        // The three bytes 0, 64 and 128 each use at most one of the two bits in 192. The int 2
        // after this list is the largest in the table and still indexes within its three values.
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Setting_VerifyChecksum, new ArrayList<BarcodeReaderValue>() {{
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Common_Invalid, "KBB0", (byte) 0));
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_VerifyChecksum1, "KBB1", (byte) 64));
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_VerifyChecksum2, "KBB2", (byte) 128));
        }}, 2, false, false, new BarcodeReaderCondition(369, (byte) 192), 33));
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Group_Code_39, true, 34));
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Setting_Read, new ArrayList<BarcodeReaderValue>() {{
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Common_Invalid, "EA70", (byte) 0));
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Common_Valid, "EA71", (byte) 128));
        }}, 1, true, true, new BarcodeReaderCondition(224, (byte) 128), 35));
        // Two type bytes, 0 and 4, under the same condition byte 12 used by the other Type rows.
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Setting_Type, new ArrayList<BarcodeReaderValue>() {{
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Code_39_Type_Standard, "EB90", (byte) 0));
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Code_39_Type_FullAscii, "EB91", (byte) 4));
        }}, 0, false, false, new BarcodeReaderCondition(225, (byte) 12), 36));
        // From here on, each group has a single Read row. These rows pass 0 after their value
        // list, where the Read rows above pass 1. The Read condition numbers across the table are
        // 128 + 24k for k = 0 to 19, each used exactly once. The list order differs from the
        // numeric order: Code 39 uses 224, Code 128 uses 248, and Code 93 uses 368.
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Group_Code_11, false, 37));
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Setting_Read, new ArrayList<BarcodeReaderValue>() {{
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Common_Invalid, "LA70", (byte) 0));
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Common_Valid, "LA71", (byte) 128));
        }}, 0, true, false, new BarcodeReaderCondition(392, (byte) 128), 38));
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Group_Interleaved2of5, false, 39));
        // Uses 296, one step of 24 after Codabar's 272.
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Setting_Read, new ArrayList<BarcodeReaderValue>() {{
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Common_Invalid, "HA70", (byte) 0));
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Common_Valid, "HA71", (byte) 128));
        }}, 0, true, false, new BarcodeReaderCondition(296, (byte) 128), 40));
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Group_Industrial2of5, false, 41));
        // Uses 320, 24 after the previous group's 296.
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Setting_Read, new ArrayList<BarcodeReaderValue>() {{
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Common_Invalid, "IA70", (byte) 0));
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Common_Valid, "IA71", (byte) 128));
        }}, 0, true, false, new BarcodeReaderCondition(320, (byte) 128), 42));
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Group_Matrix2of5, false, 43));
        // Uses 344. The following MSI row jumps to 416, because 368 and 392 are already taken by
        // Code 93 and Code 11 above.
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Setting_Read, new ArrayList<BarcodeReaderValue>() {{
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Common_Invalid, "JA70", (byte) 0));
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Common_Valid, "JA71", (byte) 128));
        }}, 0, true, false, new BarcodeReaderCondition(344, (byte) 128), 44));
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Group_MSI, false, 45));
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Setting_Read, new ArrayList<BarcodeReaderValue>() {{
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Common_Invalid, "MA70", (byte) 0));
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Common_Valid, "MA71", (byte) 128));
        }}, 0, true, false, new BarcodeReaderCondition(416, (byte) 128), 46));
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Group_UK, false, 47));
        // Uses 440, continuing the 24-step sequence after MSI's 416.
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Setting_Read, new ArrayList<BarcodeReaderValue>() {{
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Common_Invalid, "NA70", (byte) 0));
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Common_Valid, "NA71", (byte) 128));
        }}, 0, true, false, new BarcodeReaderCondition(440, (byte) 128), 48));
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Group_Telepen, false, 49));
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Setting_Read, new ArrayList<BarcodeReaderValue>() {{
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Common_Invalid, "OA70", (byte) 0));
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Common_Valid, "OA71", (byte) 128));
        }}, 0, true, false, new BarcodeReaderCondition(464, (byte) 128), 50));
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Group_RSS, false, 51));
        // Uses 488. The remaining groups continue the sequence with 512, 536, 560 and 584.
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Setting_Read, new ArrayList<BarcodeReaderValue>() {{
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Common_Invalid, "PA70", (byte) 0));
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Common_Valid, "PA71", (byte) 128));
        }}, 0, true, false, new BarcodeReaderCondition(488, (byte) 128), 52));
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Group_RSSLimit, false, 53));
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Setting_Read, new ArrayList<BarcodeReaderValue>() {{
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Common_Invalid, "QA70", (byte) 0));
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Common_Valid, "QA71", (byte) 128));
        }}, 0, true, false, new BarcodeReaderCondition(512, (byte) 128), 54));
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Group_RSSStack, false, 55));
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Setting_Read, new ArrayList<BarcodeReaderValue>() {{
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Common_Invalid, "RA70", (byte) 0));
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Common_Valid, "RA71", (byte) 128));
        }}, 0, true, false, new BarcodeReaderCondition(536, (byte) 128), 56));
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Group_RSSExpansionLimit, false, 57));
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Setting_Read, new ArrayList<BarcodeReaderValue>() {{
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Common_Invalid, "SA70", (byte) 0));
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Common_Valid, "SA71", (byte) 128));
        }}, 0, true, false, new BarcodeReaderCondition(560, (byte) 128), 58));
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Group_RSSExpansionStack, false, 59));
        // This is the last row, index 60, so list ends with 61 entries. Its condition number 584
        // is the top of the 128 + 24k range (k = 19).
        list.add(new BarcodeReaderItem(R.string.BCRSetting_Setting_Read, new ArrayList<BarcodeReaderValue>() {{
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Common_Invalid, "TA70", (byte) 0));
            add(new BarcodeReaderValue(R.string.BCRSetting_Setting_Common_Valid, "TA71", (byte) 128));
        }}, 0, true, false, new BarcodeReaderCondition(584, (byte) 128), 60));
    }

    /**
     * Walks list in order and copies every row whose isStandard returns true into a new ArrayList,
     * so the result keeps display order. If no row qualifies, the result is an empty list, not
     * null. The returned list is a separate object, but its rows are the same instances held in
     * list, so changes made through a row show up in both views.
     */
    public List<BarcodeReaderItem> getStandardList() {
        ArrayList<BarcodeReaderItem> standardList = new ArrayList<>();
        for (BarcodeReaderItem item : list) {
            if (item.isStandard()) {
                standardList.add(item);
            }
        }
        return standardList;
    }

    /**
     * Returns the backing list itself, every row, not a copy. A caller that adds to or removes
     * from it changes this instance, and with it what getStandardList returns afterwards.
     */
    public List<BarcodeReaderItem> getDetailList() {
        return list;
    }

    /**
     * Initialized at its declaration, so it is already an empty ArrayList when the constructor
     * body starts adding. Java runs field initializers before the constructor body even though
     * this field is written after the methods.
     */
    private final List<BarcodeReaderItem> list = new ArrayList<>();

}
