/*
 * Builds paper-cut and line-feed commands by appending byte arrays to the caller's list, with one
 * method per command style. Each method picks its parameter bytes from the CutType, and
 * addCutCommand and addPaperCut both send a line feed (0x0a) ahead of the cut sequence.
 */
package com.starmicronics.command;

import com.starmicronics.command.CommandOptions.CutType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("WeakerAccess")
class CutCommands {

    /**
     * The n byte is an ASCII digit, not a small number: FullCut sends '0' (0x30) and
     * PartialCutWithFeed sends '3' (0x33).
     */
    static void addCutCommand(List<byte[]> list, final CutType type) {
        list.add(new byte[]{
                0x0a, 0x1b, 'd', // LF ESC d n
                (new HashMap<CutType, Byte>() {{
                    put(CutType.FullCut, (byte) '0');
                    put(CutType.PartialCut, (byte) '1');
                    put(CutType.FullCutWithFeed, (byte) '2');
                    put(CutType.PartialCutWithFeed, (byte) '3');
                }}).get(type)
        });
    }

    /**
     * Appends six arrays: the same three-part group twice, with the middle part chosen by type.
     * Both groups share that middle part as the same array instance.
     */
    static void addCutRaster(List<byte[]> list, final CutType type) {
        Map<CutType, byte[]> map = (new HashMap<CutType, byte[]>() {{
            put(CutType.FullCut, new byte[]{});
            put(CutType.PartialCut, new byte[]{});
            put(CutType.FullCutWithFeed, new byte[]{});
            put(CutType.PartialCutWithFeed, new byte[]{});
        }});

        list.add(new byte[]{});
        list.add(map.get(type));
        list.add(new byte[]{});

        list.add(new byte[]{});
        list.add(map.get(type));
        list.add(new byte[]{});
    }

    /**
     * Sends LF GS V m n with n fixed at 0; m is '0' or '1' for the plain cuts and 'A' or 'B' for
     * the cuts with feed.
     */
    static void addPaperCut(List<byte[]> list, final CutType type) {
        list.add(new byte[]{
                0x0a, 0x1d, 'V', // LF GS V m n
                (new HashMap<CutType, Byte>() {{
                    put(CutType.FullCut, (byte) '0');
                    put(CutType.PartialCut, (byte) '1');
                    put(CutType.FullCutWithFeed, (byte) 'A');
                    put(CutType.PartialCutWithFeed, (byte) 'B');
                }}).get(type),
                (byte) 0x00
        });
    }

    /**
     * Feed types get four LFs and every other type gets one, while a null type throws
     * NullPointerException at the switch. A second array is always appended after the feeds.
     */
    static void addLineFeed(List<byte[]> list, CutType type) {
        byte[] lineFeedData;

        switch (type) {
            case FullCutWithFeed:
            case PartialCutWithFeed:
                final int nLineFeedCount = 4;
                lineFeedData = new byte[nLineFeedCount];

                for (int i = 0; i < nLineFeedCount; i++) {
                    lineFeedData[i] = 0x0a;
                }
                break;
            default:
                lineFeedData = new byte[]{0x0a};
        }

        list.add(lineFeedData);
        list.add(new byte[]{});
    }
}
