/*
 * Builds spacing command sequences. Each method clamps spacing into 0 to 7, derives a doubled
 * value from it, and appends one byte array that begins with ESC (27) to the list.
 */
package com.starmicronics.command;

import java.util.List;

class SpacingCommands {
    SpacingCommands() {
    }

    static void addCharacterSpacing(List<byte[]> commandList, Integer spacing) {
        // A null spacing throws NullPointerException here. Out-of-range values are clamped, never
        // rejected.
        if (spacing.intValue() < 0) {
            spacing = 0;
        }
        if (spacing.intValue() > 7) {
            spacing = 7;
        }
        int charSpacing = spacing.intValue() * 2;
        byte[] commands = {27, 32, (byte) spacing.intValue(), 27, 115, 0, (byte) charSpacing, 27, 116, 0, (byte) spacing.intValue()};
        commandList.add(commands);
    }

    static void addKanjiSpacing(List<byte[]> commandList, Integer spacing) {
        if (spacing.intValue() < 0) {
            spacing = 0;
        }
        if (spacing.intValue() > 7) {
            spacing = 7;
        }
        int charSpacing = spacing.intValue() * 2;
        byte[] commands = {27, 32, (byte) spacing.intValue(), 28, 83, 0, (byte) charSpacing};
        commandList.add(commands);
    }

    static void addExtendedSpacing(List<byte[]> commandList, Integer spacing) {
        if (spacing.intValue() < 0) {
            spacing = 0;
        }
        if (spacing.intValue() > 7) {
            spacing = 7;
        }
        // Spacing 3 gives 10 here and 5 in the last byte; in addCharacterSpacing the same input
        // gives 6 and 3.
        int charSpacing = (spacing.intValue() * 2) + 4;
        byte[] commands = {27, 32, (byte) spacing.intValue(), 27, 115, 0, (byte) charSpacing, 27, 116, 0, (byte) (charSpacing / 2)};
        commandList.add(commands);
    }
}
