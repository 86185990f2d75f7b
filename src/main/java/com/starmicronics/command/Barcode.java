/*
 * Collects a barcode as two strings for a subclass's print to render: bars, with one character per
 * dot, and text, the line shown with it. Subclasses fill bars with addBarPattern for fixed-width
 * modules or writeBits for wide and narrow elements, and they may mix both in order. Text comes
 * from addText, and every call appends to what is already there.
 */
package com.starmicronics.command;

/**
 * A linear barcode drawn as dots across the paper, with its human-readable line. Bars are added
 * with addBarPattern, or with writeBits for Code39Barcode's wide and narrow elements, and the
 * text with addText.
 */
abstract class Barcode {
    /**
     * Bar height in raster lines (the image width in DitheredBitmap's line-by-line terms).
     */
    final int barcodeHeight;

    /**
     * One character per dot across: '1' bar, '0' space.
     */
    final StringBuilder bars = new StringBuilder();

    /**
     * The human-readable line, built by addText.
     */
    final StringBuilder text = new StringBuilder();

    Barcode(int barcodeHeight) {
        this.barcodeHeight = barcodeHeight;
    }

    public abstract void print(byte[] content, CommandOptions.BarcodeSize barcodeSize);

    /**
     * Each '1' of the pattern is a bar module and each '0' a space module, moduleWidth dots wide.
     */
    void addBarPattern(String pattern, int moduleWidth) {
        for (int i = 0; i < pattern.length(); i++) {
            for (int j = 0; j < moduleWidth; j++) {
                // Any character other than '1' counts as a space: "101" with moduleWidth 2 gives
                // "110011".
                bars.append(pattern.charAt(i) == '1' ? '1' : '0');
            }
        }
    }

    /**
     * Elements alternate bar and space, starting with a bar; a '1' element is wideWidth dots wide,
     * a '0' element narrowWidth.
     */
    void writeBits(String pattern, int wideWidth, int narrowWidth) {
        for (int i = 0; i < pattern.length(); i++) {
            int width = pattern.charAt(i) == '1' ? wideWidth : narrowWidth;
            for (int j = 0; j < width; j++) {
                // Colour comes from the element's position, not its digit: "100" with wide 3 and
                // narrow 1 gives "111", then "0", then "1".
                bars.append(i % 2 == 0 ? '1' : '0');
            }
        }
    }

    /**
     * Adds the human-readable characters. FNC1..FNC4 (-127..-124) are not shown; the start/stop
     * marker 0x80 shows as '*'.
     */
    void addText(int[] characters) {
        for (int c : characters) {
            if (c == 0x80) {
                text.append('*');
            } else if (c >= 0) {
                text.append((char) c);
            }
        }
    }
}
