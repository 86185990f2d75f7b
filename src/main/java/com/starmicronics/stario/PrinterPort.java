/*
 * Holds the name and settings that getPort stores on every port, and gives all three release hooks
 * empty bodies, so the hooks a port leaves alone do nothing when releasePort calls them.
 */
package com.starmicronics.stario;

/**
 * Base of TCPPort, BluetoothPort and UsbStarPort. Each port overrides the one release hook it
 * has; StarIOPort.releasePort calls all three.
 */
abstract class PrinterPort extends StarIOPort {
	String	portName;		// as given to StarIOPort.getPort
	String	portSettings;

	@Override
	public String getPortName() {
		return portName;
	}

	@Override
	public String getPortSettings() {
		return portSettings;
	}

	protected void close() throws PortException {
	}

	protected void disconnect() throws PortException {
	}

	protected void releaseConnection() throws PortException {
	}
}
