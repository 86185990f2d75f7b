/*
 * Computes a modulo-10 check digit over the first length ASCII digit bytes and returns it as an
 * ASCII digit byte.
 */
package com.starmicronics.command;

class ChecksumCalculator {
    ChecksumCalculator() {
    }

    static byte computeCheckDigit(byte[] digits, int length) {
        if (digits.length < length) {
            throw new IllegalStateException();
        }
        int check = 0;
        int last = length - 1;
        // The last digit has weight 3; weights alternate 3 and 1 towards the front.
        for (int i = last; i >= 0; i--) {
            if (((last % 2) + i) % 2 == 0) {
                check += (digits[i] - 48) * 3;
            } else {
                check += digits[i] - 48;
            }
        }
        // A sum of 47 leaves 7, so '3' (byte 51) is returned; a remainder of 0 stays 0.
        int digit = check % 10;
        if (digit != 0) {
            digit = 10 - digit;
        }
        return (byte) (digit + 48);
    }
}
