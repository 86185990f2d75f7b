/*
 * Carries one status reading from the wire to the public StarPrinterStatus fields: a port fills
 * the shared buffer and its length, the parser sets the named flags, and publish copies them
 * outward.
 */
package com.starmicronics.stario;

/**
 * A status as the ports read it and StatusParser decodes it. TCPPort fills data/length,
 * BluetoothPort and UsbStarPort raw/rawLength, StatusParser reads rawStatus/statusVersion: the
 * three arrays are one buffer, and the parser calls publish() to hand its results to the names
 * the ports test and to the StarPrinterStatus fields.
 */
class PrinterStatus extends StarPrinterStatus implements Cloneable {
	/**
	 * The three names are initialised in order to one 264-byte array, so a write through any one
	 * name is seen through the others.
	 */
	byte[]	data = new byte[264], raw = data, rawStatus = data;
	int		length, rawLength;	// bytes in the buffer (TCPPort / the other ports)
	int		statusVersion;		// status length (StatusParser; 1 for the one-byte ESC/POS replies)
	boolean	offline, coverOpen, paperEmpty, drawerOpen, compulsionSwitch;
	boolean	statusVersionAtLeast9, checkedBlockAvailable, etbAvailable;	// ETB counter available
	int		byte7Value, checkedBlockState, etbCounter;						// ETB counter
	boolean	byte3Bit6, byte3Bit5, byte3Bit3, byte3Bit2, byte3Bit2Copy;
	boolean	byte4Bit6, byte4Bit5, byte4Bit3, byte4Bit2, byte4Bit1, byte4Bit1Copy;
	boolean	byte5Bit5, byte5Bit2, byte5Bit1;
	boolean	byte6Bit1, byte6Bit1Copy, byte6Bit1SecondCopy, byte6Bit1Clear, byte6Bit2Clear, byte6Bit3Clear;
	boolean	byte6Bit6WithoutBit5, byte6Bit6Clear;
	int		byte8Value, byte11Value;

	void publish() {
		checkedBlockAvailable = etbAvailable = etbCounterAvailable = statusVersionAtLeast9;
		checkedBlockState = etbCounter = etbCounterValue = byte7Value;
		compulsionSwitch = cashDrawerOpen = drawerOpen;
		printerCoverOpen = coverOpen;
		printerOffline = offline;
		headTemperatureError = byte3Bit6;
		nonRecoverableError = byte3Bit5;
		cutterError = byte3Bit3;
		g = byte3Bit2;
		headThermistorError = byte3Bit2Copy;
		i = byte4Bit6;
		j = byte4Bit5;
		k = byte4Bit3;
		l = byte4Bit2;
		m = byte4Bit1;
		voltageError = byte4Bit1Copy;
		o = byte5Bit5;
		printerPaperEmpty = paperEmpty;
		paperNearEmptyInner = byte5Bit2;
		paperNearEmptyOuter = byte5Bit1;
		// A given port fills only one of the two lengths and the other stays 0, so the maximum is
		// the length that was filled.
		statusLength = Math.max(length, rawLength);
	}

	@Override
	public Object clone() {
		try {
			PrinterStatus copy = (PrinterStatus) super.clone();
			// super.clone copies only the array reference; cloning the array and reassigning all
			// three names gives the copy its own buffer, still shared among its own names.
			copy.data = copy.raw = copy.rawStatus = rawStatus.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
