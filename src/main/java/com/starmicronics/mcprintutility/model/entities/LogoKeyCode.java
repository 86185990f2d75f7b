/*
 * Value type for a two-byte key; every constructor ends in the same byte pair. Text conversion
 * uses US-ASCII in both directions. Equality, hashing, ordering and parcelling all work on the
 * same two bytes, so a key read back from a Parcel equals the one written.
 */
package com.starmicronics.mcprintutility.model.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;
import java.util.Comparator;

/**
 * Two-byte key code under which a logo is stored in the printer. The key is shown and entered as
 * its two characters, for example "01" or "AB".
 */
public final class LogoKeyCode implements Parcelable {
    private static final String CHARSET = "US-ASCII";

    private final byte highByte;
    private final byte lowByte;

    public LogoKeyCode(byte highByte, byte lowByte) {
        this.highByte = highByte;
        this.lowByte = lowByte;
    }

    /**
     * Key codes 1 to 99 become the two digits "01" to "99".
     */
    public LogoKeyCode(int number) {
        // Each digit becomes its ASCII character: 7 gives "07", 42 gives "42" and 0 gives "00".
        this((byte) ('0' + number / 10), (byte) ('0' + number % 10));
    }

    /**
     * Throws when the text is not exactly two characters of the key code character set.
     */
    public LogoKeyCode(String keyCode) throws UnsupportedEncodingException {
        this(toBytes(keyCode));
    }

    private LogoKeyCode(byte[] bytes) {
        this(bytes[0], bytes[1]);
    }

    /**
     * getBytes replaces a non-ASCII character with '?', so decoding the bytes again catches it:
     * "é1" becomes "?1" and throws. "ABC" throws because of its length.
     */
    private static byte[] toBytes(String keyCode) throws UnsupportedEncodingException {
        byte[] bytes = keyCode.getBytes(CHARSET);
        if (bytes.length != 2 || !new String(bytes, CHARSET).equals(keyCode)) {
            throw new UnsupportedEncodingException("Invalid key code: " + keyCode);
        }
        return bytes;
    }

    /**
     * Reads in the order writeToParcel writes: high byte, then low byte.
     */
    protected LogoKeyCode(Parcel in) {
        highByte = in.readByte();
        lowByte = in.readByte();
    }

    public final byte getHighByte() {
        return highByte;
    }

    public final byte getLowByte() {
        return lowByte;
    }

    @Override
    public String toString() {
        try {
            return new String(new byte[]{highByte, lowByte}, CHARSET);
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LogoKeyCode)) {
            return false;
        }
        LogoKeyCode other = (LogoKeyCode) o;
        return highByte == other.highByte && lowByte == other.lowByte;
    }

    @Override
    public int hashCode() {
        // Masking stops sign extension, so each pair maps to its own value: "01" gives 0x3031.
        return ((highByte & 0xFF) << 8) | (lowByte & 0xFF);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(highByte);
        dest.writeByte(lowByte);
    }

    /**
     * Parcelable requires this field to rebuild a key through the Parcel constructor.
     */
    public static final Creator<LogoKeyCode> CREATOR = new Creator<LogoKeyCode>() {
        @Override
        public LogoKeyCode createFromParcel(Parcel in) {
            return new LogoKeyCode(in);
        }

        @Override
        public LogoKeyCode[] newArray(int size) {
            return new LogoKeyCode[size];
        }
    };

    /**
     * Orders key codes by their high byte, then their low byte, so "01" comes before "02" and
     * "10".
     */
    public static final class LogoKeyCodeComparator implements Comparator<LogoKeyCode> {
        @Override
        public int compare(LogoKeyCode a, LogoKeyCode b) {
            // Masking treats bytes as 0..255, so 0x80 sorts after 0x7F, and the difference cannot
            // overflow. "01" against "10" gives -1 from the high bytes.
            int high = (a.highByte & 0xFF) - (b.highByte & 0xFF);
            return high != 0 ? high : (a.lowByte & 0xFF) - (b.lowByte & 0xFF);
        }
    }
}
