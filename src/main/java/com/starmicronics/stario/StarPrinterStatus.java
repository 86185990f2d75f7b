/*
 * Plain mutable fields that callers read after retreiveStatus or the checked-block calls; a fresh
 * object has every flag false and both counts at 0.
 */
package com.starmicronics.stario;

/**
 * Printer status as StarIOPort returns it. The bits are those of the StarLine status bytes
 * (StatusParser.parseExtendedStatus); the ports fill the fields through PrinterStatus.publish().
 */
public class StarPrinterStatus {
	public boolean	printerCoverOpen;	// byte 2, 0x20
	public boolean	printerOffline;	// byte 2, 0x08
	/**
	 * publish sets this from the same flag as the compulsion switch.
	 */
	public boolean	cashDrawerOpen;	// compulsion switch (byte 2, 0x04)
	public boolean	headTemperatureError;	// byte 3, 0x40
	public boolean	nonRecoverableError;	// byte 3, 0x20
	public boolean	cutterError;	// byte 3, 0x08
	public boolean	g;	// mechanical error (byte 3, 0x04)
	public boolean	headThermistorError;	// byte 3, 0x04
	public boolean	i;	// byte 4, 0x40
	public boolean	j;	// byte 4, 0x20
	public boolean	k;	// byte 4, 0x08
	public boolean	l;	// byte 4, 0x04
	public boolean	m;	// head up (byte 4, 0x02)
	public boolean	voltageError;	// byte 4, 0x02
	public boolean	o;	// byte 5, 0x20
	public boolean	printerPaperEmpty;	// byte 5, 0x08
	public boolean	paperNearEmptyInner;	// byte 5, 0x04
	public boolean	paperNearEmptyOuter;	// byte 5, 0x02
	public boolean	etbCounterAvailable;	// status of 9 bytes or more
	public int		etbCounterValue;	// byte 7
	/**
	 * publish sets this to the larger of the two port-side lengths in PrinterStatus.
	 */
	public int		statusLength;	// raw status length; 0 when no status was read
}
