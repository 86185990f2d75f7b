/*
 * Turns builder calls into byte arrays appended to buffers in call order. Each text setting adds
 * one short command, code page and cut commands are written into the same buffers by
 * CodePageCommands and CutCommands, and printImageWithDensity passes images to the inherited
 * addBitmap.
 */
package com.starmicronics.command;

import android.graphics.Bitmap;

/**
 * The concrete command builder: text, code page and cut use the commands of CodePageCommands and
 * CutCommands; bitmaps become raster lines of 8 dots per byte, most significant bit first.
 * The tree has no alignment, bold or raster line command, so this builder has its own, in the
 * style of ESC GS t n: ESC GS A n (alignment: '0' left, '1' center, '2' right), ESC GS E n (bold:
 * '1' on, '0' off), ESC GS R nL nH d1...dk (one raster line of n dots, k = (n + 7) / 8 bytes).
 * The inverse, underline and spacing commands, which no receipt uses, are left empty.
 */
public class CommandBuilder extends CommandBuilderBase {

    @Override
    public void addBytes(byte[] bytes) {
        CommandUtil.append(buffers, bytes);
    }

    @Override
    public void setAlignment(Alignment alignment) {
        // The byte is '0' plus the enum ordinal, so Left, Center and Right must keep that order:
        // Center gives '1'.
        buffers.add(new byte[]{0x1b, 0x1d, 'A', (byte) ('0' + alignment.ordinal())}); // ESC GS A n
    }

    @Override
    public void setBold(boolean enabled) {
        buffers.add(new byte[]{0x1b, 0x1d, 'E', (byte) (enabled ? '1' : '0')}); // ESC GS E n
    }

    @Override
    public void setInverted(boolean enabled) {
        buffers.add(new byte[]{});
    }

    @Override
    public void setSpacing(int characterSize, int lineSize) {
        buffers.add(new byte[]{});
    }

    @Override
    public void setUnderline(boolean enabled) {
        buffers.add(new byte[]{});
    }

    /**
     * density is relative to printImage's 200: 400 prints the image at half its pixel width.
     */
    @Override
    public void printImageWithDensity(ImageSource imageSource, int density) {
        Bitmap bitmap = imageSource.getBitmap();
        // Example: a 600-pixel-wide image at density 300 gets 600 * 200 / 300 = 400. The
        // multiplication comes before the integer division, and density must not be 0.
        addBitmap(bitmap, true, bitmap.getWidth() * 200 / density, true);
    }

    /**
     * One raster line per DitheredBitmap line, each dot repeated widthMultiplier times (0 counts as
     * 1). Without fillBlankLines a blank line is sent as PaddingCommands' empty line.
     */
    @Override
    protected void addRaster(DitheredBitmap ditheredBitmap, int widthMultiplier, boolean fillBlankLines) {
        int multiplier = Math.max(widthMultiplier, 1);
        // Example: height 50 with multiplier 2 gives 100 dots, so each line has (100 + 7) / 8 = 13
        // bytes, with the last 4 bits unused.
        int dots = ditheredBitmap.getHeight() * multiplier;
        for (int line = 0; line < ditheredBitmap.getWidth(); line++) {
            byte[] data = new byte[(dots + 7) / 8];
            boolean blank = true;
            for (int dot = 0; dot < dots; dot++) {
                // Each source dot is repeated multiplier times: with multiplier 2, dots 8 and 9
                // both read source dot 4, and dot 9 sets bit 0x40 of byte 1.
                if (ditheredBitmap.isDark(dot / multiplier, line)) {
                    data[dot / 8] |= (byte) (0x80 >> (dot % 8));
                    blank = false;
                }
            }
            // When fillBlankLines is true, a blank line is still sent as a full raster line of
            // zeros.
            if (blank && !fillBlankLines) {
                PaddingCommands.addEmptyLine(buffers);
            } else {
                // nL and nH give the dot count low byte first, so 100 dots give 0x64 0x00.
                buffers.add(new byte[]{0x1b, 0x1d, 'R', (byte) dots, (byte) (dots >> 8)}); // ESC GS R nL nH
                buffers.add(data);
            }
        }
    }

    public void setCodePage(CodePage codePage) {
        CodePageCommands.addCodePageExtended(buffers, codePage);
    }

    public void addCut(CutType cutType) {
        CutCommands.addCutCommand(buffers, cutType);
    }
}
