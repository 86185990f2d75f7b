/*
 * The entry point for printer I/O. Static methods choose a port class from the form of the name,
 * release a port, or search for printers. The abstract methods are the write, read, status and
 * information calls each port implements. A port obtained from getPort is used and then passed to
 * releasePort.
 */
package com.starmicronics.stario;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * A printer port. getPort picks TCPPort, BluetoothPort or UsbStarPort by the port name's prefix
 * and returns the port itself.
 */
public abstract class StarIOPort {
	public static StarIOPort getPort(String portName, String portSettings, int timeoutMillis, Context context) throws StarIOPortException {
		PrinterPort port;
		// The TCP test runs first, then Bluetooth, then USB, so a name that matches more than one
		// goes to the earliest.
		if (TCPPort.isTcpAddress(portName)) {
			port = new TCPPort(portName, portSettings, timeoutMillis);
		} else if (BluetoothPort.hasPortPrefix(portName)) {
			port = new BluetoothPort(portName, portSettings, timeoutMillis);
		} else if (UsbStarPort.isUsbName(portName)) {
			port = new UsbStarPort(portName, portSettings, timeoutMillis, context);
		} else {
			throw new StarIOPortException("Invalid port name");
		}
		// Stored after construction so that getPortName and getPortSettings return exactly what
		// the caller passed.
		port.portName = portName;
		port.portSettings = portSettings;
		return port;
	}

	public static void releasePort(StarIOPort port) throws StarIOPortException {
		if (port == null) {
			return;
		}
		// A StarIOPort not derived from PrinterPort fails this cast with a ClassCastException, and
		// a PortException from one hook skips the hooks after it.
		PrinterPort printerPort = (PrinterPort) port;
		printerPort.close();
		printerPort.disconnect();
		printerPort.releaseConnection();
	}

	public static List<PortInfo> searchPrinter(String target, Context context) throws StarIOPortException {
		if (TCPPort.isTcpAddress(target)) {
			return TCPPort.searchPrinters();
		} else if (BluetoothPort.hasPortPrefix(target)) {
			return BluetoothPort.discoverPrinters(target);
		} else if (UsbStarPort.isUsbName(target)) {
			return UsbStarPort.enumerate(context);
		}
		throw new StarIOPortException("Invalid port name");
	}

	public abstract String getPortName();

	public abstract String getPortSettings();

	public abstract void writePort(byte[] data, int offset, int size) throws StarIOPortException;

	/** Returns the bytes waiting, 0 when none. */
	public abstract int readPort(byte[] data, int offset, int size) throws StarIOPortException;

	public abstract StarPrinterStatus retreiveStatus() throws StarIOPortException;

	public abstract StarPrinterStatus beginCheckedBlock() throws StarIOPortException;

	public abstract StarPrinterStatus endCheckedBlock() throws StarIOPortException;

	public abstract void setEndCheckedBlockTimeoutMillis(int timeoutMillis);

	public abstract Map<String, String> getFirmwareInformation() throws StarIOPortException;

	public abstract Map<String, Boolean> getDipSwitchInformation() throws StarIOPortException;
}
