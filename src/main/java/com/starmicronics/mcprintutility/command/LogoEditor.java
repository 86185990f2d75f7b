/*
 * Turns a colour bitmap into a black-and-white bitmap of the same size. resize scales to a target
 * width while keeping the aspect ratio. applyDithering then picks either a plain threshold or
 * Floyd-Steinberg error diffusion. Both paths read the pixels into an int array, look up each
 * pixel by the sum of its red, green and blue in a 768-entry table built from brightness, and
 * write Color.BLACK or Color.WHITE into a new RGB_565 bitmap. The input bitmap is only read.
 */
package com.starmicronics.mcprintutility.command;

import android.graphics.Bitmap;
import android.graphics.Color;

public final class LogoEditor {
    public static final LogoEditor INSTANCE = new LogoEditor();

    private LogoEditor() {
    }

    /**
     * Chooses the path in applyDithering; anything other than FloydSteignberg takes the threshold
     * path.
     */
    public static enum DitheringMethod {
        Straight,
        FloydSteignberg;

        private DitheringMethod() {
        }
    }

    /**
     * Height follows the same ratio and is truncated: 400x300 scaled to width 200 gives ratio 0.5
     * and height 150. Both sizes are clamped to at least 1, so 1000x1 scaled to width 500 (height
     * 0.5 truncated to 0) becomes 500x1. Filtering is off, so pixels are sampled without
     * smoothing.
     */
    public static Bitmap resize(Bitmap bitmap, int newWidth) {
        float ratio = ((float) newWidth) / ((float) bitmap.getWidth());
        int newHeight = (int) (((float) bitmap.getHeight()) * ratio);
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, newWidth < 1 ? 1 : newWidth, newHeight < 1 ? 1 : newHeight, false);
        return resizedBitmap;
    }

    public static Bitmap applyDithering(Bitmap bitmap, DitheringMethod ditheringMethod, float brightness) {
        switch (ditheringMethod) {
            case FloydSteignberg:
                return doFloydSteinbergDithering(bitmap, brightness);
            default:
                return doStraightToMonochromeDithering(bitmap, brightness);
        }
    }

    private static Bitmap doStraightToMonochromeDithering(Bitmap originalBitmap, float brightness) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        int[] grayScalePixels = new int[(width * height)];
        int[] binarizedPixels = new int[(width * height)];
        // Rows are read with a stride equal to width, so pixel (x, y) sits at y * width + x.
        originalBitmap.getPixels(grayScalePixels, 0, width, 0, 0, width, height);
        int[] monochromizeTable = createMonochromeTable(brightness);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int index = (y * width) + x;
                // The sum runs from 0 to 765, so it always falls inside the 768-entry table; alpha
                // is ignored.
                int sumValue = Color.red(grayScalePixels[index]) + Color.green(grayScalePixels[index]) + Color.blue(grayScalePixels[index]);
                binarizedPixels[index] = monochromizeTable[sumValue];
            }
        }
        // RGB_565 has no alpha, so every output pixel is opaque black or white.
        Bitmap binarizedBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.RGB_565);
        binarizedBitmap.setPixels(binarizedPixels, 0, width, 0, 0, width, height);
        return binarizedBitmap;
    }

    // Serpentine scan: even rows run left to right, odd rows right to left.
    private static Bitmap doFloydSteinbergDithering(Bitmap originalBitmap, float brightness) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        int[] grayScalePixels = new int[(width * height)];
        // Error carried into each pixel starts at zero and is filled only by neighbours visited
        // earlier in the scan.
        int[] errorPixels = new int[(width * height)];
        int[] binarizedPixels = new int[(width * height)];
        originalBitmap.getPixels(grayScalePixels, 0, width, 0, 0, width, height);
        int[] grayScaleTable = createGrayLevelTable(brightness);
        for (int yOriginal = 0; yOriginal < height; yOriginal++) {
            if ((yOriginal & 1) == 0) {
                for (int xOriginal = 0; xOriginal < width; xOriginal++) {
                    int column = xOriginal;
                    int row = yOriginal;
                    int index = (row * width) + column;
                    // Adds this pixel's darkness, 255 minus its gray level, to the carried error;
                    // a gray level of 128 adds 127.
                    errorPixels[index] = errorPixels[index] + (255 - grayScaleTable[Color.red(grayScalePixels[index]) + Color.green(grayScalePixels[index]) + Color.blue(grayScalePixels[index])]);
                    // Once darkness reaches 255 the pixel turns black and 255 is taken off:
                    // carried 140 plus 127 gives 267, so the pixel is black and 12 remains to
                    // spread.
                    if (errorPixels[index] >= 255) {
                        errorPixels[index] = errorPixels[index] - 255;
                        binarizedPixels[index] = Color.BLACK;
                    } else {
                        binarizedPixels[index] = Color.WHITE;
                    }
                    // Integer division means a remainder below 16 spreads nothing. A remainder of
                    // 48 gives 3, so 21 goes ahead, 15 below, 9 below-behind and 3 below-ahead,
                    // out of the 16 parts.
                    int multiplier = errorPixels[index] / 16;
                    int indexBottom = index + width;
                    // The column and row checks keep every write inside the current row and inside
                    // the image.
                    if (column < width - 1) {
                        errorPixels[index + 1] = errorPixels[index + 1] + (7 * multiplier);
                    }
                    if (row < height - 1) {
                        errorPixels[indexBottom] = errorPixels[indexBottom] + (5 * multiplier);
                        if (column > 0) {
                            errorPixels[indexBottom - 1] = errorPixels[indexBottom - 1] + (3 * multiplier);
                        }
                        if (column < width - 1) {
                            errorPixels[indexBottom + 1] = errorPixels[indexBottom + 1] + multiplier;
                        }
                    }
                }
            } else {
                // Odd rows mirror the weights: 7 goes to the left neighbour, 3 to the lower right
                // and 1 to the lower left.
                for (int xOriginal2 = width - 1; xOriginal2 >= 0; xOriginal2--) {
                    int column = xOriginal2;
                    int row = yOriginal;
                    int index2 = (row * width) + column;
                    errorPixels[index2] = errorPixels[index2] + (255 - grayScaleTable[Color.red(grayScalePixels[index2]) + Color.green(grayScalePixels[index2]) + Color.blue(grayScalePixels[index2])]);
                    if (errorPixels[index2] >= 255) {
                        errorPixels[index2] = errorPixels[index2] - 255;
                        binarizedPixels[index2] = Color.BLACK;
                    } else {
                        binarizedPixels[index2] = Color.WHITE;
                    }
                    int multiplier2 = errorPixels[index2] / 16;
                    int indexBottom2 = index2 + width;
                    if (column > 0) {
                        errorPixels[index2 - 1] = errorPixels[index2 - 1] + (7 * multiplier2);
                    }
                    if (row < height - 1) {
                        errorPixels[indexBottom2] = errorPixels[indexBottom2] + (5 * multiplier2);
                        if (column < width - 1) {
                            errorPixels[indexBottom2 + 1] = errorPixels[indexBottom2 + 1] + (3 * multiplier2);
                        }
                        if (column > 0) {
                            errorPixels[indexBottom2 - 1] = errorPixels[indexBottom2 - 1] + multiplier2;
                        }
                    }
                }
            }
        }
        Bitmap binarizedBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.RGB_565);
        binarizedBitmap.setPixels(binarizedPixels, 0, width, 0, 0, width, height);
        return binarizedBitmap;
    }

    // Indexed by red + green + blue of a pixel.
    private static int[] createMonochromeTable(float brightness) {
        int[] table = new int[768];
        int length = table.length;
        for (int i = 0; i < length; i++) {
            // i / 3 is integer division before scaling. With brightness 1.0, index 381 gives 127
            // and maps to white, while 380 gives 126 and maps to black. A larger brightness turns
            // more pixels white.
            table[i] = ((int) (i / 3 * brightness)) < 127 ? Color.BLACK : Color.WHITE;
        }
        return table;
    }

    // Indexed by red + green + blue of a pixel.
    private static int[] createGrayLevelTable(float brightness) {
        int[] table = new int[768];
        int length = table.length;
        for (int i = 0; i < length; i++) {
            // The value is capped at 255 so the darkness added during diffusion is never negative.
            // With brightness 1.5, index 600 gives 200 * 1.5 = 300, which is capped to 255.
            table[i] = (int) (i / 3 * brightness);
            if (255 < table[i]) {
                table[i] = 255;
            }
        }
        return table;
    }
}
