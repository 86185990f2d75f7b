/*
 * Appends zero-length byte arrays to a command list, one per call except addEmptyBlocks, which
 * adds three. They add list entries but no bytes once the list is concatenated.
 */
package com.starmicronics.command;

import java.util.List;

class PaddingCommands {
    PaddingCommands() {
    }

    static void addEmptyBlock(List<byte[]> commandList) {
        commandList.add(new byte[]{});
    }

    static void addEmptyLine(List<byte[]> commandList) {
        commandList.add(new byte[]{});
    }

    static void addEmptyBlocks(List<byte[]> commandList) {
        commandList.add(new byte[]{});
        commandList.add(new byte[]{});
        commandList.add(new byte[]{});
    }

    static void addEmptyMarker(List<byte[]> commandList) {
        commandList.add(new byte[]{});
    }
}
