/*
 * Turns the byte streams built by CommandBuilder, BitmapCommandFactory and the sample receipts
 * back into rows of dots with Raster, then checks width, row count, individual dot bits and the
 * bytes that follow the rows. Raster reads raster lines from the start of the array and stops at
 * the first byte that does not open one, leaving the remainder as text. Text receipts are decoded
 * with each language's charset and measured in columns between two rule lines.
 */
package com.starmicronics.mcprintutility.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import com.starmicronics.command.CommandBuilder;
import com.starmicronics.mcprintutility.printsample.EnglishSampleReceipts;
import com.starmicronics.mcprintutility.printsample.FrenchSampleReceipts;
import com.starmicronics.mcprintutility.printsample.GermanSampleReceipts;
import com.starmicronics.mcprintutility.printsample.ISampleReceipts;
import com.starmicronics.mcprintutility.printsample.JapaneseSampleReceipts;
import com.starmicronics.mcprintutility.printsample.PortugueseSampleReceipts;
import com.starmicronics.mcprintutility.printsample.RussianSampleReceipts;
import com.starmicronics.mcprintutility.printsample.SimplifiedChineseSampleReceipts;
import com.starmicronics.mcprintutility.printsample.SpanishSampleReceipts;
import com.starmicronics.mcprintutility.printsample.TraditionalChineseSampleReceipts;
import com.starmicronics.starioextension.ICommandBuilder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The rules the print jobs rest on: raster lines, the bitmap command, and receipts that fit their paper. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReceiptCommandsTest {
    /**
     * This is expected to be the entire remainder after the raster lines of a bitmap command or
     * raster receipt, compared against Raster.rest.
     */
    private static final String CUT = "\n\u001bd3";

    /** The raster lines at the start of the bytes (ESC GS R nL nH, then the dots), and what follows them. */
    private static final class Raster {
        final List<byte[]> lines = new ArrayList<>();
        /**
         * Holds the width of the last line parsed; every image in these tests gives all its lines
         * one width, so one field is enough.
         */
        int width;
        String rest;

        Raster(byte[] bytes) {
            int p = 0;
            // The loop needs the five header bytes to be present before it reads a line's width.
            while (p + 5 <= bytes.length && bytes[p] == 0x1b && bytes[p + 1] == 0x1d && bytes[p + 2] == 'R') {
                // The width is little-endian: for 576 dots, nL is 0x40 (64) and nH is 2, since 64
                // + 2 * 256 = 576.
                width = (bytes[p + 3] & 0xff) + (bytes[p + 4] & 0xff) * 256;
                // The byte count rounds up to whole bytes: width 10 gives (10 + 7) / 8 = 2 bytes,
                // the last 6 bits being padding. copyOfRange zero-fills past the array's end, so a
                // cut-off line shows up as light dots rather than an exception.
                lines.add(Arrays.copyOfRange(bytes, p + 5, p + 5 + (width + 7) / 8));
                p += 5 + (width + 7) / 8;
            }
            // ISO_8859_1 maps every byte to one char of the same value, so rest compares byte for
            // byte with CUT.
            rest = new String(bytes, p, bytes.length - p, StandardCharsets.ISO_8859_1);
        }

        int darkDots() {
            int dark = 0;
            for (byte[] line : lines) {
                for (byte b : line) {
                    // Masking with 0xff keeps a negative byte from sign-extending into 24 extra
                    // set bits, so bitCount counts only the eight dots.
                    dark += Integer.bitCount(b & 0xff);
                }
            }
            return dark;
        }
    }

    @Test
    public void rasterLinesCarryEachImageRowMostSignificantDotFirstAndTurnWithTheRotation() {
        // 10 x 3: row 1 dark at x = 0 and 9, row 2 dark at x = 8
        Bitmap bitmap = Bitmap.createBitmap(10, 3, Bitmap.Config.ARGB_8888);
        // Painting white makes the three pixels set below the only dark ones.
        bitmap.eraseColor(Color.WHITE);
        bitmap.setPixel(0, 1, Color.BLACK);
        bitmap.setPixel(9, 1, Color.BLACK);
        bitmap.setPixel(8, 2, Color.BLACK);

        CommandBuilder builder = new CommandBuilder();
        builder.addBitmap(bitmap, false, 10, true);
        Raster raster = new Raster(builder.toByteArray());
        assertEquals(10, raster.width);
        assertArrayEquals(new byte[]{0, 0}, raster.lines.get(0));
        // Row 1: x = 0 is the top bit of byte 0 (0x80), and x = 9 is the second bit of byte 1
        // (0x40). In row 2, x = 8 is the top bit of byte 1.
        assertArrayEquals(new byte[]{(byte) 0x80, 0x40}, raster.lines.get(1));
        assertArrayEquals(new byte[]{0, (byte) 0x80}, raster.lines.get(2));
        assertEquals(3, raster.lines.size());
        assertEquals("", raster.rest);

        // Turned right: each line is a column read bottom up, 3 dots wide.
        builder = new CommandBuilder();
        // Each line is a source column read bottom up (y = 2, 1, 0). Column 0 has y = 1 dark at
        // position 1, giving 0x40; column 8 has y = 2 dark at position 0, giving 0x80.
        builder.addBitmapWithRotation(bitmap, false, 3, true, ICommandBuilder.BitmapConverterRotation.Right90);
        raster = new Raster(builder.toByteArray());
        assertEquals(3, raster.width);
        assertEquals(10, raster.lines.size());
        assertArrayEquals(new byte[]{0x40}, raster.lines.get(0));
        assertArrayEquals(new byte[]{(byte) 0x80}, raster.lines.get(8));
        assertArrayEquals(new byte[]{0x40}, raster.lines.get(9));

        // Scaled to 20 dots: each dot doubled, the height with it.
        builder = new CommandBuilder();
        builder.addBitmap(bitmap, false, 20, true);
        raster = new Raster(builder.toByteArray());
        assertEquals(20, raster.width);
        assertEquals(6, raster.lines.size());
        assertArrayEquals(new byte[]{(byte) 0xc0, 0x00, 0x30}, raster.lines.get(2));
    }

    @Test
    public void bitmapCommandScalesToThePaperWidthKeepsProportionsDithersAndCuts() {
        Bitmap gray = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
        gray.eraseColor(Color.rgb(128, 128, 128));

        // The height keeps the proportions: 400 * 576 / 800 = 288 lines.
        Raster plain = new Raster(BitmapCommandFactory.INSTANCE.createBitmapCommand(gray, false, 576));
        assertEquals(576, plain.width);
        assertEquals(288, plain.lines.size());
        assertEquals(CUT, plain.rest);
        assertEquals(0, plain.darkDots()); // mid gray is light without dithering

        // With dithering the same gray is scaled to 384 dots, and 400 * 384 / 800 = 192 lines.
        Raster dithered = new Raster(BitmapCommandFactory.INSTANCE.createBitmapCommand(gray, true, 384));
        assertEquals(384, dithered.width);
        assertEquals(192, dithered.lines.size());
        double share = dithered.darkDots() / (384.0 * 192);
        // The test accepts a dithered share of dark dots strictly between 20 and 30 percent of all
        // 73728 dots.
        assertTrue("dark share " + share, share > 0.2 && share < 0.3);

        // A width of -1 keeps the bitmap's own 100 x 30 size, with no scaling.
        Raster ownWidth = new Raster(BitmapCommandFactory.INSTANCE.createBitmapCommand(Bitmap.createBitmap(100, 30, Bitmap.Config.ARGB_8888), true, -1));
        assertEquals(100, ownWidth.width);
        assertEquals(30, ownWidth.lines.size());
    }

    @Test
    public void receiptsFitTheirPaperWidth() {
        ISampleReceipts[] receipts = {EnglishSampleReceipts.INSTANCE, JapaneseSampleReceipts.INSTANCE, FrenchSampleReceipts.INSTANCE,
                GermanSampleReceipts.INSTANCE, SpanishSampleReceipts.INSTANCE, RussianSampleReceipts.INSTANCE,
                SimplifiedChineseSampleReceipts.INSTANCE, TraditionalChineseSampleReceipts.INSTANCE, PortugueseSampleReceipts.INSTANCE};
        // Each charset pairs with the receipt at the same index, so the two arrays must keep the
        // same order.
        String[] charsets = {"windows-1252", "Shift_JIS", "windows-1252", "windows-1252", "windows-1252", "windows-1251", "UTF-8", "UTF-8", "windows-1252"};

        // Text: every item row spans the whole line, 48 columns on three-inch paper and 32 on two-inch (ideographs and kana take two).
        for (int i = 0; i < receipts.length; i++) {
            Charset charset = Charset.forName(charsets[i]);
            for (int columns : new int[]{48, 32}) {
                // The 48-column check uses the large receipts and the 32-column check uses the
                // small ones.
                for (byte[] receipt : columns == 48
                        ? new byte[][]{receipts[i].largeLineReceipt(), receipts[i].largeKitchenReceipt()}
                        : new byte[][]{receipts[i].smallLineReceipt(), receipts[i].smallKitchenReceipt()}) {
                    String text = new String(receipt, charset);
                    String rule = "-".repeat(columns) + "\n";
                    // If the first rule is missing, indexOf gives -1 and from becomes
                    // rule.length() - 1, which the next assertion rejects. If the second rule is
                    // missing, to is -1.
                    int from = text.indexOf(rule) + rule.length(), to = text.indexOf(rule, from);
                    assertTrue(from >= rule.length() && to > from);
                    for (String row : text.substring(from, to).split("\n")) {
                        // The width counts each char once, plus once more if it is at or above
                        // 0x2E80. For example, 20 such chars and 8 others count 48. chars() counts
                        // UTF-16 units, so a surrogate pair would count as two.
                        assertEquals(charsets[i] + ": " + row, columns, row.length() + (int) row.chars().filter(c -> c >= 0x2E80).count());
                    }
                }
            }
        }

        // Raster: scaled to the width given, the height with it unless only the width is reduced.
        Raster three = new Raster(EnglishSampleReceipts.INSTANCE.rasterReceipt(576, true));
        Raster two = new Raster(EnglishSampleReceipts.INSTANCE.rasterReceipt(384, true));
        Raster narrowed = new Raster(EnglishSampleReceipts.INSTANCE.rasterReceipt(384, false));
        assertEquals(576, three.width);
        assertEquals(CUT, three.rest);
        assertEquals(384, two.width);
        // Shrinking from 576 to 384 scales the height by 2/3 with integer division; 900 lines
        // would give 600.
        assertEquals(three.lines.size() * 384 / 576, two.lines.size());
        assertEquals(384, narrowed.width);
        // With false, only the width shrinks and the line count stays that of the 576-dot receipt.
        assertEquals(three.lines.size(), narrowed.lines.size());
        Raster wide = new Raster(EnglishSampleReceipts.INSTANCE.largeReducedRasterReceipt(576, true));
        assertEquals(576, wide.width);
    }
}
