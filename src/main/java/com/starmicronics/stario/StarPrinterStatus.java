package com.starmicronics.stario;

/**
 * Printer status as StarIOPort returns it. The bits are those of the StarLine status bytes
 * (StatusParser.parseExtendedStatus); the ports fill the fields through PrinterStatus.publish().
 */
public class StarPrinterStatus {
	public boolean	a;	// cover open (byte 2, 0x20)
	public boolean	b;	// offline (byte 2, 0x08)
	public boolean	c;	// drawer open / compulsion switch (byte 2, 0x04)
	public boolean	d;	// head temperature error (byte 3, 0x40)
	public boolean	e;	// non-recoverable error (byte 3, 0x20)
	public boolean	f;	// cutter error (byte 3, 0x08)
	public boolean	g;	// mechanical error (byte 3, 0x04)
	public boolean	h;	// head thermistor error (byte 3, 0x04)
	public boolean	i;	// byte 4, 0x40
	public boolean	j;	// byte 4, 0x20
	public boolean	k;	// byte 4, 0x08
	public boolean	l;	// byte 4, 0x04
	public boolean	m;	// head up (byte 4, 0x02)
	public boolean	n;	// voltage error (byte 4, 0x02)
	public boolean	o;	// byte 5, 0x20
	public boolean	p;	// paper empty (byte 5, 0x08)
	public boolean	q;	// paper near empty (byte 5, 0x04)
	public boolean	r;	// paper near empty (byte 5, 0x02)
	public boolean	A;	// ETB counter available (status of 9 bytes or more)
	public int		B;	// ETB counter (byte 7)
	public int		E;	// raw status length; 0 when no status was read
}
