/*
 * Decodes status and information replies read from a printer. The isX predicates recognize reply
 * headers in a partly filled buffer, and the length helpers read little-endian size fields to tell
 * how many bytes a complete frame should hold. The status methods write flags onto a PrinterStatus
 * from its rawStatus bytes, and most of them then call publish. Other helpers split model and
 * version text, read DIP switch bits, read a connect timeout from a settings string and cut the
 * bytes between two markers. Every member is static, and the only fields are constants, so calls
 * depend on nothing but their arguments.
 */
package com.starmicronics.stario;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

class StatusParser {
    private static final String prefixCBP = "SM-";

    private static final byte[] escSequence = new byte[] { 0x1b, 'B', 0x1b, '*', 'r', 'B', 0x00 };

	/**
	 * length is the count of valid bytes, which may be fewer than bytes.length, so the header is
	 * checked only once at least 4 bytes have arrived; below that the answer is false without
	 * reading the array.
	 */
	static boolean isBStatusReply(byte[] bytes, int length) {
		return !(length < 4) && (bytes[0] == 0x1b && bytes[1] == 0x1d && bytes[2] == 'B' && bytes[3] == '2');
	}

	/**
	 * Needs 7 valid bytes. isStatusBlock51 compares the same header and differs only in byte 6,
	 * '3' instead of '2'.
	 */
	static boolean isStatusBlock50(byte[] bytes, int length) {
		return !(length < 7) && (bytes[0] == 0x1b && bytes[1] == 0x1d && bytes[2] == ')' && bytes[3] == 'L' && bytes[4] == 0x03 && bytes[5] == 0x00 && bytes[6] == '2');
	}

	static boolean isStatusBlock51(byte[] bytes, int length) {
		return !(length < 7) && (bytes[0] == 0x1b && bytes[1] == 0x1d && bytes[2] == ')' && bytes[3] == 'L' && bytes[4] == 0x03 && bytes[5] == 0x00 && bytes[6] == '3');

	}

	/**
	 * Returns -1 until the 6 bytes holding the size have arrived. Bytes 4 and 5 are a
	 * little-endian count, masked with 0xff so values above 127 don't turn negative, and the 6
	 * header bytes are added. For example 0x10 and 0x01 give 6 + 16 + 256 = 278.
	 */
	static int getFrameLength(byte[] bytes, int length) {
		if (length < 6) {
			return -1;
		} else {
			return 6 + (int) (((long) bytes[4] & 0xff) + (((long) bytes[5] & 0xff) << 8));
		}
	}

	/**
	 * Same scheme as getFrameLength but with the count in bytes 7 and 8 and a 9-byte header, so
	 * 0x05 and 0x00 give 14.
	 */
	static int getPayloadLength(byte[] bytes, int length) {
		if (length < 9) {
			return -1;
		} else {
			return 9 + (int) (((long) bytes[7] & 0xff) + ((long) (bytes[8] & 0xff) << 8));
		}
	}

	/**
	 * Exactly 11 bytes counts as a complete 11-byte frame, while 12 or 13 bytes cannot yet hold
	 * the width and line fields and give -1.
	 */
	static int getRasterDataLength(byte[] bytes, int length) {
		if (length < 11) {
			return -1;
		} else if (length == 11) {
			return 11;
		} else if (length < 14) {
			return -1;
		}

		int colorCount = bytes[9];
		// Width in dots is rounded up to whole bytes, so a width of 20 gives (20 + 7) / 8 = 3.
		int bytesPerLine = ((int) ((((long) bytes[10] & 0xff) + (((long) bytes[11] & 0xff) << 8)) + 7)) / 8;
		int lineCount = (int) (((long) bytes[12] & 0xff) + (((long) bytes[13] & 0xff) << 8));

		// Each color adds one byte plus bytesPerLine * lineCount, framed by 14 header bytes and 2
		// trailing bytes. One color, width 20 and 2 lines give 14 + (1 + 3 * 2) * 1 + 2 = 23.
		return 14 + ((1 + (bytesPerLine * lineCount)) * colorCount) + 2;
	}

	/**
	 * Both keys are always present in the result, with an empty string where nothing was found.
	 */
	static Map<String, String> parseModelInfo(byte[] bytes) {
		String modelName = "";
		String version = "";

		Map<String, String> dictionary = new HashMap<>();

		try {
			String str = new String(bytes, "UTF-8");

			final String searchStr = "Ver";
			// The text is split at the first "Ver": what comes before is the model, and what
			// follows, without "Ver", is the version. "ABCVer2.1" gives "ABC" and "2.1".
			if (str.indexOf(searchStr) != -1) {
				int position = str.indexOf(searchStr);

				modelName = str.substring(0, position);
				version = str.substring(position + searchStr.length());

				dictionary.put(
					InfoKey.MODEL_NAME.toString(),
					modelName);
				dictionary.put(
					InfoKey.FW_VERSION.toString(),
					version);
			} else {
				// Without "Ver", an "S7" prefix fixes the model name and the rest is the version.
				// "S7J1.2" and "S71.2" both give "1.2".
				if (str.startsWith("S7")) {
					modelName = "SP700";
					// When the third character is J, T or K, that character is also left out of the
					// version.
					if (str.startsWith("J", 2) || str.startsWith("T", 2) || str.startsWith("K", 2)) {
						version = str.substring("S7".length() + 1);
					} else {
						version = str.substring("S7".length());
					}
					
					dictionary.put(
						InfoKey.MODEL_NAME.toString(),
						modelName);
					dictionary.put(
						InfoKey.FW_VERSION.toString(),
						version);
				} else {
					// Any other text becomes the model name whole, with an empty version.
					modelName = str;
					
					dictionary.put(
						InfoKey.MODEL_NAME.toString(),
						modelName);
					dictionary.put(
						InfoKey.FW_VERSION.toString(),
						version);
				}
			}
		} catch (UnsupportedEncodingException e) {
			// The exception can only come from the String constructor, before either variable is
			// assigned, so both keys get empty strings. UTF-8 must be supported on every Java
			// platform.
			dictionary.put(
				InfoKey.MODEL_NAME.toString(),
				modelName);
			dictionary.put(
				InfoKey.FW_VERSION.toString(),
				version);
		}

		return dictionary;
	}
	
	/**
	 * parseModelInfo uses these names through toString, so the map keys are "MODEL_NAME" and
	 * "FW_VERSION".
	 */
	enum InfoKey {
		MODEL_NAME,
		FW_VERSION;
	}

    /**
     * Reads rawStatus bytes 2 to 8, plus byte 11 when statusVersion is 12 or more. statusVersion
     * is the status length the port filled in.
     */
    static void parseExtendedStatus(PrinterStatus status) {
        status.statusVersion = Math.max(status.length, status.rawLength);
        // Byte 2 carries cover open (0x20), offline (0x08) and drawer open (0x04).
        status.coverOpen = (status.rawStatus[2] & 0x20) != 0;
        status.offline = (status.rawStatus[2] & 0x08) != 0;
        status.drawerOpen = (status.rawStatus[2] & 0x04) != 0;

        status.byte3Bit6 = (status.rawStatus[3] & 0x40) != 0;
        status.byte3Bit5 = (status.rawStatus[3] & 0x20) != 0;
        status.byte3Bit3 =  (status.rawStatus[3] & 0x08) != 0;
        status.byte3Bit2 = (status.rawStatus[3] & 0x04) != 0;
        // The Copy fields read the same bit as their base field, so each pair always agrees.
        status.byte3Bit2Copy =  (status.rawStatus[3] & 0x04) != 0;

        status.byte4Bit6 = (status.rawStatus[4] & 0x40) != 0;
        status.byte4Bit5 = (status.rawStatus[4] & 0x20) != 0;
        status.byte4Bit3 =  (status.rawStatus[4] & 0x08) != 0;
        status.byte4Bit2 = (status.rawStatus[4] & 0x04) != 0;
        status.byte4Bit1 = (status.rawStatus[4] & 0x02) != 0;
        status.byte4Bit1Copy =  (status.rawStatus[4] & 0x02) != 0;

        status.byte5Bit5 = (status.rawStatus[5] & 0x20) != 0;
        status.paperEmpty =  (status.rawStatus[5] & 0x08) != 0;
        status.byte5Bit2 =  (status.rawStatus[5] & 0x04) != 0;
        status.byte5Bit1 = (status.rawStatus[5] & 0x02) != 0;

        status.byte6Bit1 = (status.rawStatus[6] & 0x02) != 0;
        status.byte6Bit1Copy =  (status.rawStatus[6] & 0x02) != 0;
        status.byte6Bit1SecondCopy =  (status.rawStatus[6] & 0x02) != 0;

        // these three flags are set when their bit is clear
        status.byte6Bit1Clear = (status.rawStatus[6] & 0x02) == 0;
        status.byte6Bit2Clear = (status.rawStatus[6] & 0x04) == 0;
        status.byte6Bit3Clear =  (status.rawStatus[6] & 0x08) == 0;

		// bits 6 and 5 of byte 6 together select which of the two flags is set
		if (((status.rawStatus[6] & 0x40) == 0) && ((status.rawStatus[6] & 0x20) == 0)) {
            status.byte6Bit6WithoutBit5 = false;
            status.byte6Bit6Clear = true;
		} else if (((status.rawStatus[6] & 0x40) == 0) && ((status.rawStatus[6] & 0x20) != 0)) {
            status.byte6Bit6WithoutBit5 = false;
            status.byte6Bit6Clear = true;
		} else if (((status.rawStatus[6] & 0x40) != 0) && ((status.rawStatus[6] & 0x20) == 0)) {
            // Of the four combinations, only 0x40 set with 0x20 clear sets byte6Bit6WithoutBit5,
            // and byte6Bit6Clear is true exactly when 0x40 is clear.
            status.byte6Bit6WithoutBit5 = true;
            status.byte6Bit6Clear = false;
		} else if (((status.rawStatus[6] & 0x40) != 0) && ((status.rawStatus[6] & 0x20) != 0)) {
            status.byte6Bit6WithoutBit5 = false;
            status.byte6Bit6Clear = false;
		}

        status.statusVersionAtLeast9 = status.statusVersion >= 9;

		// Packs five bits into a value from 0 to 31: 0x40 and 0x20 move down two places, and 0x08,
		// 0x04 and 0x02 move down one. 0x6A gives 0x10 | 0x08 | 0x04 | 0x01 = 0x1D.
		status.byte7Value = (status.rawStatus[7] & 0x40) >> 2 | (status.rawStatus[7] & 0x20) >> 2 |
            (status.rawStatus[7] & 0x08) >> 1 | (status.rawStatus[7] & 0x04) >> 1 | (status.rawStatus[7] & 0x02) >> 1;

		// Bits 0x08, 0x04 and 0x02 move down one place, giving 0 to 7. 0x0A gives 0x05.
		status.byte8Value = (status.rawStatus[8] & 0x08) >> 1 | (status.rawStatus[8] & 0x04) >> 1 | (status.rawStatus[8] & 0x02) >> 1;

		// Byte 11 is read only for statuses of length 12 or more, so a shorter rawStatus is never
		// indexed there. Its bits 0x06 give a value from 0 to 3.
		if (status.statusVersion >= 12) {
            status.byte11Value = (status.rawStatus[11] & 0x06) >> 1;
        } else {
            status.byte11Value = 0x00000000;
        }
        // publish runs only after every field has been assigned.
        status.publish();
    }

    /**
     * Resets every decoded flag and value, then sets only offline, drawer open and cover open from
     * byte 0 and paper empty from byte 2. statusVersion is left as it was.
     */
    static void updateStatusFlags(PrinterStatus status) {
        status.byte4Bit3 = false;
        status.drawerOpen = false;
        status.coverOpen = false;
        status.byte3Bit3 = false;
        status.byte3Bit3 = false;
        status.statusVersionAtLeast9 = false;
        status.byte7Value = 0;
        status.byte3Bit2Copy = false;
        status.byte4Bit1 = false;
        status.byte3Bit2 = false;
        status.offline = false;
        status.byte3Bit6 = false;
        status.byte4Bit5 = false;
        status.byte6Bit1Copy = false;
        status.byte4Bit2 = false;
        status.byte6Bit1 = false;
        status.byte8Value = 0;
        status.byte5Bit5 = false;
        status.paperEmpty = false;
        status.byte5Bit2 = false;
        status.byte5Bit1 = false;
        status.byte4Bit6 = false;
        status.byte6Bit3Clear = false;
        status.byte6Bit2Clear = false;
        status.byte6Bit1Clear = false;
        status.byte6Bit6Clear = false;
        status.byte6Bit1SecondCopy = false;
        status.byte3Bit5 = false;
        status.byte6Bit6WithoutBit5 = false;
        status.byte4Bit1Copy = false;
        status.byte11Value = 0;

		if ((status.rawStatus[0] & 0x08) == 0x08) {
            status.offline = true;
        }
		if ((status.rawStatus[0] & 0x04) == 0x04) {
            status.drawerOpen = true;
        }
        if ((status.rawStatus[0] & 0x20) == 0x20) {
            status.coverOpen = true;
        }

		// Both bits 0x08 and 0x04 must be set, so 0x08 alone leaves paperEmpty false.
		if ((status.rawStatus[2] & 0x0c) == 0x0c) {
            status.paperEmpty = true;
        }
        status.publish();
    }

	/**
	 * Sets statusVersion to 1, clears every flag, then applies the single rule chosen by
	 * statusName. An unknown name leaves everything false but still publishes. statusName.equals
	 * throws NullPointerException on null.
	 */
	static void updateStatusByName(PrinterStatus status, String statusName) {
        status.statusVersion = 1;

        status.byte4Bit3 = false;
        status.drawerOpen = false;
        status.coverOpen = false;
        status.byte3Bit3 = false;
        status.byte3Bit3 = false;
        status.statusVersionAtLeast9 = false;
        status.byte7Value = 0;
        status.byte3Bit2Copy = false;
        status.byte4Bit1 = false;
        status.byte3Bit2 = false;
        status.offline = false;
        status.byte3Bit6 = false;
        status.byte4Bit5 = false;
        status.byte6Bit1Copy = false;
        status.byte4Bit2 = false;
        status.byte6Bit1 = false;
        status.byte8Value = 0;
        status.byte5Bit5 = false;
        status.paperEmpty = false;
        status.byte5Bit2 = false;
        status.byte5Bit1 = false;
        status.byte4Bit6 = false;
        status.byte6Bit3Clear = false;
        status.byte6Bit2Clear = false;
        status.byte6Bit1Clear = false;
        status.byte6Bit6Clear = false;
        status.byte6Bit1SecondCopy = false;
        status.byte3Bit5 = false;
        status.byte6Bit6WithoutBit5 = false;
        status.byte4Bit1Copy = false;
        status.byte11Value = 0;

        if (true == statusName.equals("PaperEmpty")) {
            // PaperEmpty
            if ((status.rawStatus[0] & 0x60) == 0x60) {
                status.offline = true;
                status.paperEmpty = true;
            }
        } else if (true == statusName.equals("CoverOpen")) {
            // CoverOpen
            if ((status.rawStatus[0] & 0x04) == 0x04) {
                status.offline = true;
                status.coverOpen = true;
            }
        } else if (true == statusName.equals("Online/CashDrawer")) {
            if ((status.rawStatus[0] & 0x08) == 0x08) {
                status.offline = true;
            }
            if ((status.rawStatus[0] & 0x04) == 0x04) {
                status.drawerOpen = true;
            }
        }
        status.publish();
    }

	/**
	 * Same reset as updateStatusByName. Bits 0x01, 0x04 and 0x02 of byte 0 each set offline
	 * together with one other flag, so any of them leaves the printer offline.
	 */
	static void applyBasicStatus(PrinterStatus status) {
        status.statusVersion = 1;

        status.byte4Bit3 = false;
        status.drawerOpen = false;
        status.coverOpen = false;
        status.byte3Bit3 = false;
        status.byte3Bit3 = false;
        status.statusVersionAtLeast9 = false;
        status.byte7Value = 0;
        status.byte3Bit2Copy = false;
        status.byte4Bit1 = false;
        status.byte3Bit2 = false;
        status.offline = false;
        status.byte3Bit6 = false;
        status.byte4Bit5 = false;
        status.byte6Bit1Copy = false;
        status.byte4Bit2 = false;
        status.byte6Bit1 = false;
        status.byte8Value = 0;
        status.byte5Bit5 = false;
        status.paperEmpty = false;
        status.byte5Bit2 = false;
        status.byte5Bit1 = false;
        status.byte4Bit6 = false;
        status.byte6Bit3Clear = false;
        status.byte6Bit2Clear = false;
        status.byte6Bit1Clear = false;
        status.byte6Bit6Clear = false;
        status.byte6Bit1SecondCopy = false;
        status.byte3Bit5 = false;
        status.byte6Bit6WithoutBit5 = false;
        status.byte4Bit1Copy = false;
        status.byte11Value = 0;

        // Paper Empty
		if ((status.rawStatus[0] & 0x01) == 0x01) {
            status.offline = true;
            status.paperEmpty = true;
        }

		// Bit 0x04 maps to byte5Bit5, not to drawerOpen as in updateStatusFlags.
		if ((status.rawStatus[0] & 0x04) == 0x04) {
            status.offline = true;
            status.byte5Bit5 = true;
        }

		if ((status.rawStatus[0] & 0x02) == 0x02) {
            status.offline = true;
            status.coverOpen = true;
        }
    }

	/**
	 * Returns 1 as soon as the bytes ESC GS ETX (NUL or SOH) NUL NUL SOH appear in order, and 0
	 * otherwise. Before a match begins, bytes with bit 0 clear are skipped. So {0x02, 0x1b, 0x1d,
	 * 0x03, 0x00, 0x00, 0x00, 0x01} gives 1.
	 */
	static int detectStatusPacket(byte[] statusPacket) {
		int i = 0;
		int stat = 0;

		for (; i < statusPacket.length; i++) {
			if ((stat == 0) && ((statusPacket[i] & 0x01) == 0)) {
				continue;
			}

			if ((statusPacket[i] == 0x1b) && (stat == 0)) {
				// ESC
				stat = 1;
			} else if ((statusPacket[i] == 0x1d) && (1 == stat)) {
				// ESC GS
				stat = 2;
			} else if ((statusPacket[i] == 0x03) && (2 == stat)) {
				// ESC GS ETX
				stat = 3;
			} else if (((statusPacket[i] == 0x00) || (statusPacket[i] == 0x01)) && (3 == stat)) {
				// ESC GS ETX NUL/SOH
				stat = 4;
			} else if ((statusPacket[i] == 0x00) && (4 == stat)) {
				// ESC GS ETX NUL/SOH NUL
				stat = 5;
			} else if ((statusPacket[i] == 0x00) && (5 == stat)) {
				// ESC GS ETX NUL/SOH NUL NUL
				stat = 6;
			} else if ((statusPacket[i] == 0x01) && (6 == stat)) {
				// ESC GS ETX NUL/SOH NUL NUL SOH
				return 1;
			} else if (stat == 0) {
				// While no match is in progress, any odd byte other than ESC ends the scan at
				// once. {0x05, 0x1b, ...} gives 0.
				return 0;
			} else {
				// A mismatch partway through drops back to the idle state, and the scan goes on
				// from the next byte; the mismatching byte is not tried as a new start.
				stat = 0;
			}
		}

		return 0;
	}

	/**
	 * Only element 0 of each array is read. Bit n, counting from 0, of status1[0] becomes
	 * DIPSW1(n+1), and of status2[0] DIPSW2(n+1), for 16 entries. status1[0] = 0x05 sets DIPSW11
	 * and DIPSW13 true.
	 */
	static Map<String, Boolean> parseDipSwitches(byte[] status1, byte[] status2) {
		Map<String, Boolean> dipSwitches = new Hashtable<>();

        boolean sw11 = (status1[0] & 0x01) != 0;  // DIPSW1-1
        boolean sw12 = (status1[0] & 0x02) != 0;  // DIPSW1-2
        boolean sw13 = (status1[0] & 0x04) != 0;  // DIPSW1-3
        boolean sw14 = (status1[0] & 0x08) != 0;  // DIPSW1-4
        boolean sw15 = (status1[0] & 0x10) != 0;  // DIPSW1-5
        boolean sw16 = (status1[0] & 0x20) != 0;  // DIPSW1-6
        boolean sw17 = (status1[0] & 0x40) != 0;  // DIPSW1-7
        boolean sw18 = (status1[0] & 0x80) != 0;  // DIPSW1-8
        boolean sw21 = (status2[0] & 0x01) != 0;  // DIPSW2-1
        boolean sw22 = (status2[0] & 0x02) != 0;  // DIPSW2-2
        boolean sw23 = (status2[0] & 0x04) != 0;  // DIPSW2-3
        boolean sw24 = (status2[0] & 0x08) != 0;  // DIPSW2-4
		boolean sw25 = (status2[0] & 0x10) != 0;  // DIPSW2-5
		boolean sw26 = (status2[0] & 0x20) != 0;  // DIPSW2-6
		boolean sw27 = (status2[0] & 0x40) != 0;  // DIPSW2-7
		boolean sw28 = (status2[0] & 0x80) != 0;  // DIPSW2-8

		dipSwitches.put("DIPSW11", sw11);
		dipSwitches.put("DIPSW12", sw12);
		dipSwitches.put("DIPSW13", sw13);
		dipSwitches.put("DIPSW14", sw14);
		dipSwitches.put("DIPSW15", sw15);
		dipSwitches.put("DIPSW16", sw16);
		dipSwitches.put("DIPSW17", sw17);
		dipSwitches.put("DIPSW18", sw18);
		dipSwitches.put("DIPSW21", sw21);
		dipSwitches.put("DIPSW22", sw22);
		dipSwitches.put("DIPSW23", sw23);
		dipSwitches.put("DIPSW24", sw24);
		dipSwitches.put("DIPSW25", sw25);
		dipSwitches.put("DIPSW26", sw26);
		dipSwitches.put("DIPSW27", sw27);
		dipSwitches.put("DIPSW28", sw28);

        return dipSwitches;
    }

	/**
	 * Same "Ver" split as parseModelInfo, but on a String and without the "S7" rule. The keys are
	 * "ModelName" and "FirmwareVersion", and text without "Ver" is returned whole as the model.
	 */
	static Map<String,String> parseModelAndVersion(String modelName) {
		String versionName = "";

		Map<String, String> dictionary = new HashMap<>();

		final String searchStr = "Ver";
		if (modelName.indexOf(searchStr) != -1) {
			int position = modelName.indexOf(searchStr);

			// The version has to be cut before modelName is shortened, since both substrings read
			// the same variable.
			versionName = modelName.substring(position + searchStr.length());
			modelName = modelName.substring(0, position);
		}

		dictionary.put("ModelName", modelName);
		dictionary.put("FirmwareVersion", versionName);

        return dictionary;
    }

	/**
	 * Fields are split on ';' and the last one starting with "l" wins. No such field, or a
	 * non-digit value, gives -1. A bare "l", or a number above 300000, gives defaultTimeout.
	 */
	static int parseConnectTimeout(String portSettings, int defaultTimeout) {
		String[] fields = portSettings.split(";");
		int timeout = -1;
		for (String s : fields) {
			// Matching is case-sensitive and each later "l" field overwrites the earlier result,
			// so "n1;l5000" gives 5000 and "l5000;lx" gives -1.
			if (s.startsWith("l")) {
				String value = s.substring(1);
				if (value.isEmpty()) {
                    timeout = defaultTimeout;
				} else if (value.matches("^[0-9]+$")) { // numeric timeout
					try {
						timeout = Integer.parseInt(value);
						// The accepted range is 0 to 300000 inclusive, so "l0" gives 0 and
						// "l300000" is kept.
						if (timeout < 0 || timeout > 300000) {
                            timeout = defaultTimeout;
                        }
					} catch (NumberFormatException e) {
						// Digits that overflow int land here. For example "l99999999999" gives -1,
						// while "l300001" gives defaultTimeout.
						timeout = -1;
					}
				} else {
                    timeout = -1;
                }
			}
		}

		return timeout;
	}

	/**
	 * The top two bits of byte 0 set the amount added to timeoutMillis: 00 adds 20000, 01 adds
	 * 10000, 10 adds 5000, and 11 adds nothing. For example 0x45 with timeoutMillis 100 gives 10100.
	 */
	static int computeDelay(byte[] statusPacket, int timeoutMillis) {
		final int speed = statusPacket[0] & 0xff;
		int deadline = timeoutMillis;

		// speed is masked to 0 through 255, so speed >> 6 is always 0 to 3. Value 3 matches no
		// case and leaves the deadline unchanged.
		switch (speed >> 6) {
		case 0:
			deadline += 20 * 1000;
			break;
		case 1:
			deadline += 10 * 1000;
			break;
		case 2:
			deadline += 5 * 1000;
			break;
		}
		return deadline;
	}

	static int getStatusLength(byte headerByte) {
		// Clearing bit 6 lets 0x6f and 0x2f both map to 15. Odd values 0x21 through 0x2f give 8
		// through 15, 0x0f gives 7, and anything else gives 0, so 0x63 gives 9.
		headerByte = (byte) (headerByte & 0xbf);

		switch (headerByte) {
		case 0x2f:
			return 15;
		case 0x2d:
			return 14;
		case 0x2b:
			return 13;
		case 0x29:
			return 12;
		case 0x27:
			return 11;
		case 0x25:
			return 10;
		case 0x23:
			return 9;
		case 0x21:
			return 8;
		case 0x0f:
			return 7;
		default:;
		}

		return 0;
	}

	static String getModelPrefix() {
        return prefixCBP;
    }

	/**
	 * A new array is built on each call, so a caller may change the returned bytes without
	 * affecting later calls. getTransmitStatusCommand does the same.
	 */
	static byte[] getHeaderBytes() {
        return new byte[] { 0x1b, 0x1d };
    }

	static byte[] getTransmitStatusCommand() {
        return new byte[] { 0x10, 0x04, 0x04 };
    }

	/**
	 * Returns the bytes strictly between the first begin marker and the first end marker found
	 * after it, or null when either marker is missing. For a packet {1, 2, 9, 9, 3, 4}, begin {1,
	 * 2} and end {3, 4}, the result is {9, 9}.
	 */
	static byte[] extractBetween(byte[] statusPacket, byte[] begin, byte[] end) {
		byte[] chunk;
		int begin_index = -1, end_index = -1;
		int scanIndex;

		byte[] compare = new byte[begin.length];

		for (scanIndex = 0; scanIndex < statusPacket.length - begin.length + 1; scanIndex++) {
			System.arraycopy(statusPacket, scanIndex, compare, 0, begin.length);
			if (Arrays.equals(compare, begin)) {
				begin_index = scanIndex;
				break;
			}
		}

		compare = new byte[end.length];

		// The end search starts just past the begin marker, so a match for end cannot overlap the
		// begin bytes.
		for (scanIndex = begin.length + begin_index; scanIndex < statusPacket.length - end.length + 1; scanIndex++) {
			System.arraycopy(statusPacket, scanIndex, compare, 0, compare.length);
			if (Arrays.equals(compare, end)) {
				end_index = scanIndex;
				break;
			}
		}

		if (begin_index >= 0 && end_index >= 0) {
			// When end follows begin directly, the gap is zero and an empty array is returned, not
			// null.
			chunk = new byte[end_index - begin_index - begin.length];
			System.arraycopy(statusPacket, begin_index + begin.length, chunk, 0, end_index - begin_index - begin.length);
		} else {
			chunk = null;
		}

		return chunk;
	}
}
