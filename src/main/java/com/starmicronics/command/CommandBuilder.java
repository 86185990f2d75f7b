package com.starmicronics.command;

import android.graphics.Bitmap;

/**
 * The concrete command builder: text, code page and cut use the commands of CodePageCommands and
 * CutCommands; bitmaps become raster lines of 8 dots per byte, most significant bit first.
 * The alignment, bold, inverse, underline, spacing and raster line commands are not in the tree,
 * so they are left empty here (as in PaddingCommands and CutCommands.addCutRaster).
 */
public class CommandBuilder extends CommandBuilderBase {

    @Override
    public void addBytes(byte[] bytes) {
        CommandUtil.append(buffers, bytes);
    }

    @Override
    public void setAlignment(Alignment alignment) {
        buffers.add(new byte[]{});
    }

    @Override
    public void setBold(boolean enabled) {
        buffers.add(new byte[]{});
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
        addBitmap(bitmap, true, bitmap.getWidth() * 200 / density, true);
    }

    /**
     * One raster line per DitheredBitmap line, each dot repeated widthMultiplier times (0 counts as
     * 1). Without fillBlankLines a blank line is sent as PaddingCommands' empty line.
     */
    @Override
    protected void addRaster(DitheredBitmap ditheredBitmap, int widthMultiplier, boolean fillBlankLines) {
        int multiplier = Math.max(widthMultiplier, 1);
        int dots = ditheredBitmap.getHeight() * multiplier;
        for (int line = 0; line < ditheredBitmap.getWidth(); line++) {
            byte[] data = new byte[(dots + 7) / 8];
            boolean blank = true;
            for (int dot = 0; dot < dots; dot++) {
                if (ditheredBitmap.isDark(dot / multiplier, line)) {
                    data[dot / 8] |= (byte) (0x80 >> (dot % 8));
                    blank = false;
                }
            }
            if (blank && !fillBlankLines) {
                PaddingCommands.addEmptyLine(buffers);
            } else {
                buffers.add(new byte[]{}); // raster line command: not in the tree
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
