/*
 * Encodes the logo commands as byte arrays. Two builders do all the work: createCommand wraps a
 * function byte and an optional key code in the short header, and createImageCommand packs a
 * bitmap into one bit per dot under the long header. The print methods add the trailing cut where
 * a job ends, and the Companion methods return bare commands.
 */
package com.starmicronics.mcprintutility.command;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.starmicronics.mcprintutility.model.entities.LogoKeyCode;

import kotlin.collections.ArraysKt;

/**
 * Logo commands, one family: ESC GS ) L pL pH fn [parameters], or ESC GS 8 L p1 p2 p3 p4 fn
 * [parameters] where the parameters carry image data. pL pH (p1..p4) count the bytes that follow
 * them, low byte first. The replies fit LogoManager, which skips no reply header: a space comes as
 * bare digits, the key list and a logo's size follow ESC GS fn.
 * The queries (Companion) are sent by LogoManager, the print commands (INSTANCE) by LogoPrint.
 */
public final class LogoEncoder {
    public static final LogoEncoder INSTANCE = new LogoEncoder();
    public static final Companion Companion = new Companion();

    /**
     * Function bytes are the ASCII digits '1' to '9', sent as fn right after the length bytes.
     */
    private static final byte FUNCTION_TOTAL_SPACE = '1';
    private static final byte FUNCTION_FREE_SPACE = '2';
    private static final byte FUNCTION_KEY_CODE_LIST = '3';
    private static final byte FUNCTION_CAPACITY = '4';
    private static final byte FUNCTION_STORE = '5';
    private static final byte FUNCTION_REMOVE = '6';
    private static final byte FUNCTION_CLEAR = '7';
    private static final byte FUNCTION_PRINT_LOGO = '8';
    private static final byte FUNCTION_PRINT_IMAGE = '9';

    private LogoEncoder() {
    }

    // Prints the image at once, then cuts.
    public final byte[] encodeBitmap(Bitmap bitmap) {
        // An empty key code keeps fn directly before the size fields.
        return ArraysKt.plus(createImageCommand(FUNCTION_PRINT_IMAGE, new byte[0], bitmap), createCut());
    }

    // Prints the stored logo, then cuts.
    public final byte[] encodeKeyCode(LogoKeyCode keyCode) {
        return ArraysKt.plus(encodeKeyCodeContinued(keyCode), createCut());
    }

    // Prints the stored logo with no cut, so that the next logo follows on the same paper.
    public final byte[] encodeKeyCodeContinued(LogoKeyCode keyCode) {
        // Several continued logos followed by one encodeKeyCode put all of them before a single
        // cut.
        return createCommand(FUNCTION_PRINT_LOGO, keyCode);
    }

    // LF ESC d n with n = '3' (partial cut with feed), as in com.starmicronics.command.CutCommands.
    private static byte[] createCut() {
        // The LF comes first so the current line is finished before the cut command.
        return new byte[]{0x0a, 0x1b, 'd', '3'};
    }

    // ESC GS ) L pL pH fn [kcH kcL]
    private static byte[] createCommand(byte function, LogoKeyCode keyCode) {
        // Example: removing a key gives 1B 1D 29 4C 03 00 36 kcH kcL. pL is 3 with a key and 1
        // without, so pH is always 0.
        byte[] parameters = keyCode != null
                ? new byte[]{function, keyCode.getHighByte(), keyCode.getLowByte()}
                : new byte[]{function};
        return ArraysKt.plus(new byte[]{0x1b, 0x1d, ')', 'L', (byte) parameters.length, 0x00}, parameters);
    }

    // ESC GS 8 L p1 p2 p3 p4 fn [kcH kcL] xL xH yL yH d1...dk: x dots wide, y dots high, each row
    // (x + 7) / 8 bytes, the leftmost dot in the top bit, 1 = black.
    private static byte[] createImageCommand(byte function, byte[] keyCode, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int rowBytes = (width + 7) / 8;
        // One ARGB int per pixel, read row by row from the top left.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        // Rows are padded to whole bytes: width 10 gives rowBytes 2, and x 9 sets bit 0x40 of the
        // row's second byte.
        byte[] data = new byte[rowBytes * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = pixels[y * width + x];
                // A pixel is black when its red, green and blue sum to less than 384: grey 127
                // gives 381 and prints black, while 128 gives 384 and stays white. Alpha is not
                // read.
                if (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) < 3 * 128) {
                    data[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }

        // Example: printing a 10 by 2 image gives fn, no key, 0A 00 02 00 and 4 data bytes, 9
        // bytes in all.
        byte[] parameters = ArraysKt.plus(ArraysKt.plus(ArraysKt.plus(new byte[]{function}, keyCode),
                new byte[]{(byte) (width % 256), (byte) (width / 256), (byte) (height % 256), (byte) (height / 256)}), data);
        // The length counts everything after the four length bytes, low byte first, so 9 gives 09
        // 00 00 00.
        int length = parameters.length;
        return ArraysKt.plus(new byte[]{0x1b, 0x1d, '8', 'L',
                (byte) length, (byte) (length >> 8), (byte) (length >> 16), (byte) (length >> 24)}, parameters);
    }

    /**
     * The constructor is private, so the static Companion field is the only instance.
     */
    public static final class Companion {
        private Companion() {
        }

        // Reply: the whole logo area in bytes as ASCII decimal, NUL.
        public final byte[] createUsedSpaceCommand() {
            return createCommand(FUNCTION_TOTAL_SPACE, null);
        }

        // Reply: the free logo area in bytes as ASCII decimal, NUL.
        public final byte[] createFreeSpaceCommand() {
            return createCommand(FUNCTION_FREE_SPACE, null);
        }

        // Reply: ESC GS fn nL nH, the stored key codes (kcH kcL each), LF NUL; nL nH count the
        // bytes after them.
        public final byte[] createKeyCodeListCommand() {
            return createCommand(FUNCTION_KEY_CODE_LIST, null);
        }

        // Reply: ESC GS fn kcH kcL, the logo's size in bytes as ASCII decimal (nothing when no
        // logo is stored under the key), LF NUL.
        public final byte[] createCapacityCommand(LogoKeyCode keyCode) {
            return createCommand(FUNCTION_CAPACITY, keyCode);
        }

        public final byte[] createStoreCommand(Bitmap bitmap, LogoKeyCode keyCode) {
            // Same image layout as encodeBitmap, but with the key after fn, so the length is 2
            // more: 11 for a 10 by 2 image.
            return createImageCommand(FUNCTION_STORE, new byte[]{keyCode.getHighByte(), keyCode.getLowByte()}, bitmap);
        }

        public final byte[] createRemoveCommand(LogoKeyCode keyCode) {
            return createCommand(FUNCTION_REMOVE, keyCode);
        }

        // Removes every stored logo.
        public final byte[] createClearCommand() {
            return createCommand(FUNCTION_CLEAR, null);
        }
    }
}
