/*
 * Gathers printer command bytes as a list of arrays and supplies convenience methods shared by
 * concrete builders. Subclasses implement the setters, addBytes and addRaster. Each wrapper here
 * calls a setter, then addBytes, then a second setter call. That second call restores a fixed
 * default (left alignment, spacing 1 and 1, style off), not whatever was set before. toByteArray
 * joins the list once building is done.
 */
package com.starmicronics.command;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

abstract class CommandBuilderBase implements PrinterCommands {
    /**
     * Every command is appended here in order; toByteArray reads the list, and appendBytes hands
     * it to CommandUtil.append.
     */
    List<byte[]> buffers = new ArrayList<>();

    protected abstract void addRaster(DitheredBitmap ditheredBitmap, int widthMultiplier, boolean fillBlankLines);

    @Override // com.starmicronics.command.PrinterCommands
    public abstract void addBytes(byte[] bytes);

    @Override // com.starmicronics.command.PrinterCommands
    public abstract void setAlignment(Alignment alignment);

    @Override // com.starmicronics.command.PrinterCommands
    public abstract void setBold(boolean enabled);

    public abstract void setInverted(boolean enabled);

    @Override // com.starmicronics.command.PrinterCommands
    public abstract void setSpacing(int characterSize, int lineSize);

    public abstract void setUnderline(boolean enabled);

    public abstract void printImageWithDensity(ImageSource imageSource, int density);

    @Override // com.starmicronics.command.PrinterCommands
    public void printImage(ImageSource imageSource) {
        // A fixed density of 200 is used; printImageWithDensity takes any other value.
        printImageWithDensity(imageSource, 200);
    }

    @Override // com.starmicronics.command.PrinterCommands
    public void appendBytes(byte[] bytes) {
        CommandUtil.append(this.buffers, bytes);
    }

    @Override // com.starmicronics.command.PrinterCommands
    public void addBytesWithHeight(byte[] bytes, int heightMultiplier) {
        setHeightMultiplier(heightMultiplier);
        addBytes(bytes);
        setHeightMultiplier(1);
    }

    @Override // com.starmicronics.command.PrinterCommands
    public void addBytesWithWidth(byte[] bytes, int widthMultiplier) {
        setWidthMultiplier(widthMultiplier);
        addBytes(bytes);
        setWidthMultiplier(1);
    }

    @Override // com.starmicronics.command.PrinterCommands
    public void addBytesWithSpacing(byte[] bytes, int characterSpacing, int lineSpacing) {
        setSpacing(characterSpacing, lineSpacing);
        addBytes(bytes);
        setSpacing(1, 1);
    }

    @Override // com.starmicronics.command.PrinterCommands
    public void addBytesAligned(byte[] bytes, Alignment alignment) {
        setAlignment(alignment);
        addBytes(bytes);
        setAlignment(Alignment.Left);
    }

    /**
     * Width and height both go through setSpacing with the other argument at 1, so after either
     * wrapper the spacing is back at (1, 1).
     */
    public void setWidthMultiplier(int width) {
        setSpacing(1, width);
    }

    public void setHeightMultiplier(int height) {
        setSpacing(height, 1);
    }

    @Override // com.starmicronics.command.PrinterCommands
    public byte[] toByteArray() {
        // Two passes are made. The first sums the lengths so a single array can be allocated, and
        // the second copies each buffer in list order. Buffers of 3 and 5 bytes give 8, with the
        // second starting at index 3. An empty list gives an empty array, and the list itself is
        // not cleared.
        int size = 0;
        for (byte[] buffer : this.buffers) {
            size += buffer.length;
        }
        byte[] bytes = new byte[size];
        int pos = 0;
        for (byte[] buffer : this.buffers) {
            System.arraycopy(buffer, 0, bytes, pos, buffer.length);
            pos += buffer.length;
        }
        return bytes;
    }

    @Override // com.starmicronics.command.PrinterCommands
    public void addBoldBytes(byte[] bytes) {
        setBold(true);
        addBytes(bytes);
        setBold(false);
    }

    @Override // com.starmicronics.command.PrinterCommands
    public void addUnderlinedBytes(byte[] bytes) {
        setUnderline(true);
        addBytes(bytes);
        setUnderline(false);
    }

    @Override // com.starmicronics.command.PrinterCommands
    public void addInvertedBytes(byte[] bytes) {
        setInverted(true);
        addBytes(bytes);
        setInverted(false);
    }

    @Override // com.starmicronics.command.PrinterCommands
    public void addBitmap(Bitmap bitmap, boolean differentialPrinting, int printSize, boolean printDensity) {
        addBitmapWithRotation(bitmap, differentialPrinting, printSize, printDensity, BitmapConverterRotation.Normal);
    }

    @Override // com.starmicronics.command.PrinterCommands
    public void addBitmapWithRotation(Bitmap bitmap, boolean differentialPrinting, int printSize, boolean printDensity, BitmapConverterRotation rotation) {
        // Scaling, rotation and the optional dithering all run in the DitheredBitmap constructor
        // before addRaster receives it. The subclass gets 0 for widthMultiplier and true for
        // fillBlankLines.
        addRaster(new DitheredBitmap(bitmap, differentialPrinting, printSize, printDensity, rotation), 0, true);
    }
}
