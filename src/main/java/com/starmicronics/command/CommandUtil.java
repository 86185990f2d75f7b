/*
 * Appends the given array itself, not a copy, to a command buffer list.
 */
package com.starmicronics.command;

import java.util.List;

class CommandUtil {
    CommandUtil() {
    }

    static void append(List<byte[]> buffers, byte[] bytes) {
        buffers.add(bytes);
    }
}
