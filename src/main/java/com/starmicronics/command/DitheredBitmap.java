/*
 * Converts an Android Bitmap into a pixel grid for monochrome output. The constructor scales the
 * bitmap, copies it into pixels reoriented by rotation, and optionally replaces every cell with
 * black or white by error diffusion. Afterwards the grid is only read, through getWidth, getHeight
 * and isDark. width bounds the second array index and height the first, and both getGray and
 * isDark take the first index as their x parameter.
 */
package com.starmicronics.command;

import android.graphics.Bitmap;
import android.graphics.Color;

class DitheredBitmap {
    private int height;
    private int[][] pixels;
    private int width;

    public DitheredBitmap(Bitmap bitmap, boolean differentialPrinting, int printSize, boolean printDensity, PrinterCommands.BitmapConverterRotation rotation) {
        Bitmap resized;
        switch (rotation) {
            case Right90:
            case Left90:
                // printSize sets the scaled height for 90-degree rotations and the width
                // otherwise, and 0 or less keeps the source size. printDensity scales the other
                // side proportionally, with truncation: a 400x200 bitmap at printSize 200 becomes
                // 200x100, or 200x200 without printDensity.
                if (printSize <= 0) {
                    printSize = bitmap.getHeight();
                }
                resized = Bitmap.createScaledBitmap(bitmap, printDensity ? (bitmap.getWidth() * printSize) / bitmap.getHeight() : bitmap.getWidth(), printSize, false);
                break;
            default:
                if (printSize <= 0) {
                    printSize = bitmap.getWidth();
                }
                resized = Bitmap.createScaledBitmap(bitmap, printSize, printDensity ? (bitmap.getHeight() * printSize) / bitmap.getWidth() : bitmap.getHeight(), false);
                break;
        }
        switch (rotation) {
            case Right90:
            case Left90:
                this.width = resized.getWidth();
                this.height = resized.getHeight();
                break;
            default:
                this.width = resized.getHeight();
                this.height = resized.getWidth();
                break;
        }
        // The 7 extra rows and columns stay 0, whose alpha is 0. Reads up to 7 past the image edge
        // therefore stay in bounds, and isDark reports those cells as not dark.
        this.pixels = new int[this.height + 7][this.width + 7];
        int[] p = new int[this.width * this.height];
        resized.getPixels(p, 0, resized.getWidth(), 0, 0, resized.getWidth(), resized.getHeight());
        // Take W and H as the scaled size, a as the first index and b as the second. The default
        // case stores source row b, column a, which is a transpose. Rotate180 stores row H-1-b,
        // column W-1-a. Right90 stores row H-1-a, column b. Left90 stores row a, column W-1-b.
        switch (rotation) {
            case Right90:
                for (int x = 0; x < this.width; x++) {
                    for (int y = 0; y < this.height; y++) {
                        this.pixels[y][x] = p[(((resized.getHeight() - 1) - y) * resized.getWidth()) + x];
                    }
                }
                break;
            case Left90:
                for (int x2 = 0; x2 < this.width; x2++) {
                    for (int y2 = 0; y2 < this.height; y2++) {
                        this.pixels[y2][x2] = p[(y2 * resized.getWidth()) + ((resized.getWidth() - 1) - x2)];
                    }
                }
                break;
            case Rotate180:
                int i = (resized.getWidth() * resized.getHeight()) - 1;
                for (int x3 = 0; x3 < this.width; x3++) {
                    for (int y3 = 0; y3 < this.height; y3++) {
                        this.pixels[y3][x3] = p[i--];
                    }
                }
                break;
            default:
                for (int x4 = 0; x4 < this.width; x4++) {
                    for (int y4 = 0; y4 < this.height; y4++) {
                        this.pixels[y4][x4] = p[(this.height * x4) + y4];
                    }
                }
                break;
        }
        // Without dithering, pixels keep their scaled colours and isDark thresholds them directly.
        // The 1.5 brightening in getGray only affects the dithered path.
        if (differentialPrinting) {
            applyDithering();
        }
    }

    /**
     * Transparent pixels count as white (255). Otherwise the RGB average is multiplied by 1.5 and
     * clamped: an average of 100 gives 150, and 200 gives 300, clamped to 255.
     */
    private int getGray(int x, int y) {
        int grayScale;
        int pixel = this.pixels[x][y];
        if (Color.alpha(pixel) == 0) {
            grayScale = 255;
        } else {
            grayScale = (int) ((float) (((Color.red(pixel) + Color.green(pixel)) + Color.blue(pixel)) / 3.0d) * 1.5f);
        }
        return grayScale > 255 ? 255 : grayScale;
    }

    // Serpentine error diffusion; each pixel becomes Color.BLACK or Color.WHITE.
    private void applyDithering() {
        // errors matches the unpadded grid, so explicit edge checks guard each neighbour. Each
        // cell adds its darkness, 255 minus gray, to the error carried into it. At 255 or more the
        // cell turns black and keeps the excess. Even values of the second index scan forward
        // along the first index, odd ones backward.
        int[][] errors = new int[this.height][this.width];
        int x = 0;
        while (true) {
            int x2 = x;
            if (x2 < this.width) {
                if ((x2 & 1) == 0) {
                    for (int y = 0; y < this.height; y++) {
                        errors[y][x2] = errors[y][x2] + (255 - getGray(y, x2));
                        if (errors[y][x2] >= 255) {
                            this.pixels[y][x2] = Color.BLACK;
                            errors[y][x2] = errors[y][x2] - 255;
                        } else {
                            this.pixels[y][x2] = Color.WHITE;
                        }
                        // The leftover error stays even on white cells and is spread in truncated
                        // sixteenths. With no carried error, gray 128 leaves 127, so the unit is
                        // 7: the next cell in scan order gets 49 and the same cell one step on in
                        // the second index gets 35.
                        int errorTemp = errors[y][x2] / 16;
                        if (y < this.height - 1) {
                            errors[y + 1][x2] = errors[y + 1][x2] + (errorTemp * 7);
                        }
                        if (x2 < this.width - 1) {
                            errors[y][x2 + 1] = errors[y][x2 + 1] + (errorTemp * 5);
                            if (y > 0) {
                                errors[y - 1][x2 + 1] = errors[y - 1][x2 + 1] + (errorTemp * 3);
                            }
                            if (y < this.height - 1) {
                                errors[y + 1][x2 + 1] = errors[y + 1][x2 + 1] + (errorTemp * 1);
                            }
                        }
                    }
                } else {
                    for (int y2 = this.height - 1; y2 >= 0; y2--) {
                        errors[y2][x2] = errors[y2][x2] + (255 - getGray(y2, x2));
                        if (errors[y2][x2] >= 255) {
                            this.pixels[y2][x2] = Color.BLACK;
                            errors[y2][x2] = errors[y2][x2] - 255;
                        } else {
                            this.pixels[y2][x2] = Color.WHITE;
                        }
                        int errorTemp2 = errors[y2][x2] / 16;
                        if (y2 > 0) {
                            errors[y2 - 1][x2] = errors[y2 - 1][x2] + (errorTemp2 * 7);
                        }
                        if (x2 < this.width - 1) {
                            errors[y2][x2 + 1] = errors[y2][x2 + 1] + (errorTemp2 * 5);
                            if (y2 < this.height - 1) {
                                errors[y2 + 1][x2 + 1] = errors[y2 + 1][x2 + 1] + (errorTemp2 * 3);
                            }
                            if (y2 > 0) {
                                errors[y2 - 1][x2 + 1] = errors[y2 - 1][x2 + 1] + (errorTemp2 * 1);
                            }
                        }
                    }
                }
                x = x2 + 1;
            } else {
                return;
            }
        }
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    /**
     * Transparent cells are never dark. Otherwise the channel sum must be under 381: (127,127,126)
     * sums to 380 and is dark, while (127,127,127) is not.
     */
    boolean isDark(int x, int y) {
        int pixel = this.pixels[x][y];
        if (Color.alpha(pixel) == 0) {
            return false;
        }
        return (Color.red(pixel) + Color.green(pixel)) + Color.blue(pixel) < 381;
    }
}
