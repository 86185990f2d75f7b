/*
 * Connects to a network printer over TCP and implements the PrinterPort operations for writing,
 * reading, status polling and checked-block printing. The constructor parses the settings string
 * and calls connect(). When no port number was given, connect() first queries the device by UDP
 * through searchPrinter, which records the device name and the port used for status. writePort
 * sends data in chunks of at most 1024 bytes, and fetchStatus reads status either from the print
 * connection or from a short-lived second socket on port 9101. readPort and readResponse share
 * buffer, readOffset, pendingBytes, partialPending and remainingBytes, which carry data and
 * multi-block payloads between calls.
 */
package com.starmicronics.stario;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeoutException;

class TCPPort extends PrinterPort {
	String									portName;
	String									portSettings;
	/**
	 * Stays "StarLine" unless the non-portable settings contain "ESCPOS" in any case. It selects
	 * the command bytes and the status path in fetchStatus and in both checked-block methods.
	 */
	private String							emulation	= "StarLine";
	Socket									socket;
	DataOutputStream						out;
	DataInputStream							inputStream;
	int										timeoutMillis;
	/**
	 * Starts equal to timeoutMillis. It can be replaced by readDkStatus or by
	 * setEndCheckedBlockTimeoutMillis, and endCheckedBlock raises any value below 10000 to 10000.
	 */
	int										endCheckedBlockTimeout;
	/**
	 * fetchStatus returns this field, and it changes only when a reply parses, so a poll that
	 * yields nothing returns the previous status. It starts marked offline.
	 */
	PrinterStatus							lastStatus;
	private Socket							statusSocket;
	private DataOutputStream				statusOut;
	private DataInputStream					statusIn;
	private String							modelName				= "";
	private String							firmwareVersion			= "";
	String									deviceName				= "";
	private String							dkVersion				= "";
	private boolean							isTsp100Lan				= false;
	/**
	 * Used only when a port was specified. It lets fetchStatus read the first reply even before
	 * bytes are available, and it caps one call at two replies before it resets to 0.
	 */
	private int								pollCount				= 0;

	/**
	 * The same UDP port is bound locally and targeted remotely. If the bind fails, searchPrinter
	 * falls back to 9100 and reports that no printer was found.
	 */
	private static final int				SEARCH_PORT				= 22222;
	/**
	 * A value of 0 means unknown and makes connect() run searchPrinter. parseSetting sets
	 * 9100–9109, and searchPrinter sets 9100 or 9101.
	 */
	private int								portNumber				= 0;
	boolean									keepAlive				= false;
	boolean									tcpNoDelay				= true;
	private boolean							optionZ					= false;
	/**
	 * True only after parseSetting parsed a number. connect() then uses that port directly, and
	 * several queries refuse to run or return blanks.
	 */
	private boolean							portSpecified			= false;
	/**
	 * Set by connect() when the settings give a connect timeout and no port was specified. It
	 * switches the retry loop to paced retries.
	 */
	private boolean							autoDetected			= false;
	/**
	 * Holds the bytes readPort hands out. Delivery starts at readOffset, with pendingBytes still
	 * unread. While partialPending is set, remainingBytes counts payload still expected from later
	 * status blocks.
	 */
	private byte[]							buffer;
	private int								readOffset				= 0;
	private int								pendingBytes			= 0;
	private boolean							partialPending			= false;
	private int								remainingBytes			= 0;

	/**
	 * Shared with IdleCloser under lock. It is stamped before each chunk that internalWritePort
	 * writes.
	 */
	private long							lastActivity;
	private final Object					lock					= new Object();
	private boolean							writing					= false;

	/**
	 * Settings are ';'-separated tokens. In portable mode, only exact one-letter tokens "a", "n"
	 * and "z" count. Otherwise each letter counts if it occurs anywhere in the whole string, so
	 * "9100;a" turns on keepAlive. Every token also goes through parseSetting for a port number.
	 */
	public TCPPort(String portName, String portSettings, int timeoutMillis) throws PortException {
		this.portName = portName;
		this.portSettings = portSettings;
		this.timeoutMillis = timeoutMillis;
		this.endCheckedBlockTimeout = timeoutMillis;

		if (portSettings.toUpperCase(Locale.US).contains("PORTABLE")) {
			for (String option : portSettings.split(";")) {
				if (option.length() == 1) {
					if (option.equals("a")) {
						this.keepAlive = true;
					} else if (option.equals("n")) {
						this.tcpNoDelay = false;
					} else if (option.equals("z")) {
						this.optionZ = true;
					}
				}
				parseSetting(option);
			}
		}
		else
		{
			// Matching here is case-sensitive substring search over the whole settings string, not
			// per token.
			this.keepAlive = portSettings.contains("a");
			this.tcpNoDelay = !portSettings.contains("n");
			this.optionZ = portSettings.contains("z");
			if (portSettings.toUpperCase(Locale.US).contains("ESCPOS")) {
				this.emulation = "ESCPOS";
			}
			for (String option : portSettings.split(";")) {
				parseSetting(option);
			}
		}

		this.lastStatus = new PrinterStatus();
		this.lastStatus.offline = true;

		// The constructor opens the connection itself, so an unreachable printer makes
		// construction throw PortException.
		connect();
	}

	/**
	 * Returns milliseconds left of timeout since start, going negative once overdue. For example,
	 * a timeout of 5000 started 6000 ms ago gives -1000; callers treat any value ≤ 0 as expired.
	 */
	private int remainingTime(int timeout, long start) {
		int elapsed = (int) (System.currentTimeMillis() - start);
		return timeout - elapsed;
	}

	/**
	 * Called by readPort once buf[0..6] holds a valid 7-byte header. It reads the rest of the
	 * status, and when bit 7 of buf[1] is set, it also reads an extended section. That section may
	 * carry a data block that lands in the shared read buffer. Each step uses a single read call,
	 * so a short read throws ReadException carrying the count rather than retrying. The return
	 * value is the last read count.
	 */
	private int readResponse(byte[] buf) throws IOException, ReadException {
		int statusLength = StatusParser.getStatusLength(buf[0]);
		if (statusLength == 0) {
			ReadException e = new ReadException(String.format("ABS not found. The first byte of the status(0x%02x) was an unexpected value.", buf[0]));
			e.count = 0;
			throw e;
		} else {
			// getStatusLength gives the total status length, and 7 bytes are already in buf. The
			// rest must fit after offset 7; with readPort's 200-byte array, at most 193 more bytes
			// are allowed.
			statusLength -= 7;
			if (statusLength < 0 || statusLength > buf.length - 7) {
				ReadException e = new ReadException("ABS not found");
				e.count = 0;
				throw e;
			}
			int readCount = this.inputStream.read(buf, 7, statusLength);
			if (readCount != statusLength) {
				ReadException e = new ReadException("ABS not found");
				e.count = readCount;
				throw e;
			}

			// Check for 0x80 header
			if ((buf[1] & 0x80) == 0x80) {
				readCount = this.inputStream.read(buf, 0, 2);
				if (readCount != 2) {
					ReadException e = new ReadException("ABS not found");
					e.count = readCount;
					throw e;
				}
				// Big-endian length of the extended section; for example, bytes 0x01 0x2C give
				// 300. A zero length means no block follows.
				int lenParam = (buf[0] & 0xFF) * 256 + (buf[1] & 0xFF);
				// Getting parameter block
				if (lenParam != 0) {
					readCount = this.inputStream.read(buf, 0, 6);
					if (readCount != 6) {
						ReadException e = new ReadException("ABS not found");
						e.count = readCount;
						throw e;
					}
					// Two header layouts are accepted. Either 0x3A 0x42 sits at index 2–3 with the
					// block length at 4–5, or the marker sits at 4–5 with the length in the next
					// two bytes. Any other header returns without touching the read buffer.
					int lenBlock;
					if (buf[2] == 0x3A && buf[3] == 0x42) {
						// ..:B
						lenBlock = (buf[4] & 0xFF) * 256 + (buf[5] & 0xFF);
					} else if (buf[4] == 0x3A && buf[5] == 0x42){
						// ...:B
						readCount = this.inputStream.read(buf, 0, 2);
						if (readCount != 2) {
							ReadException e = new ReadException("ABS not found");
							e.count = readCount;
							throw e;
						}
						lenBlock = (buf[0] & 0xFF) * 256 + (buf[1] & 0xFF);
					} else {
						// not a block
						return readCount;
					}
					// lenBlock+1 bytes are read, but only the first lenBlock are copied onward.
					// For example, a block length of 10 reads 11 bytes and copies 10.
					byte[] block = new byte[lenBlock+1];
					readCount = this.inputStream.read(block, 0, lenBlock+1);
					if(readCount != lenBlock+1) {
						ReadException e = new ReadException("ABS not found");
						e.count = readCount;
						throw e;
					}
					// When no assembly is in progress, findBlockLength decides whether this block
					// starts a known payload. If it does, a buffer of that length+1 is allocated
					// and remainingBytes starts at the payload length.
					if (!this.partialPending) {
						int blockLength = findBlockLength(block, lenBlock);
						if (blockLength >= 0) {
							this.buffer = new byte[blockLength+1];
							this.remainingBytes = blockLength;
							this.partialPending = true;
						}
					}
					// Appends blocks until the payload is covered. For a 300-byte payload arriving
					// as 200 and 100: the first block leaves remainingBytes at 100, and the second
					// brings pendingBytes to 300 and clears partialPending. A block that would
					// overflow the buffer throws instead.
					if (this.remainingBytes > 0) {
						if (this.buffer == null || this.pendingBytes + lenBlock > this.buffer.length) {
							ReadException e = new ReadException("ABS not found");
							e.count = readCount;
							throw e;
						}
						System.arraycopy(block, 0, this.buffer, this.pendingBytes, lenBlock);
						this.pendingBytes += lenBlock;
						if (this.remainingBytes <= lenBlock) {
							this.remainingBytes = 0;
							this.partialPending = false;
						} else {
							this.remainingBytes -= lenBlock;
						}
					} else {
						this.buffer = block;
						this.pendingBytes = lenBlock;
						this.remainingBytes = 0;
					}
					// Delivery restarts at the front of the buffer, which readPort requires.
					this.readOffset = 0;
				}
			}
			return readCount;
		}
	}

	/**
	 * Writes a single zero byte on the print connection, then reads status according to the
	 * emulation. With the default emulation, replies on the print connection are parsed in a loop
	 * until none remain. When search chose 9101 and no port was specified, those bytes are
	 * discarded and status is instead read from a second socket. ESCPOS always uses the second
	 * socket. The method returns lastStatus, which is the previous value when nothing parsed.
	 */
	private synchronized PrinterStatus fetchStatus(boolean isRetry) throws PortException {
		PrinterStatus currentStatus = new PrinterStatus();

		if (!this.socket.isConnected()) {
			connect();
		}

		byte[] command = { 0 };
		writePort(command, 0, command.length);

		try {
			if (emulation.equals("StarLine")) {
				while (true) {
					// Check for response from printer
					boolean hasData;
					// With a specified port, the first pass always reads, which may wait up to the
					// socket timeout. The second pass reads only if bytes are available, and the
					// third pass stops and resets pollCount to 0.
					if (this.portSpecified) {
						if (this.pollCount < 2 && (this.inputStream.available() != 0 || this.pollCount == 0)) {
							this.pollCount++;
							hasData = true;
						} else {
							this.pollCount = 0;
							hasData = false;
						}
					} else {
						hasData = this.inputStream.available() != 0;
					}

					if (!hasData) {
						if (this.portNumber == 9101 && !this.portSpecified) {
							// Reads status on port 9101
							String host = this.portName.substring(4);
							try {
								InetSocketAddress address = new InetSocketAddress(host, 9101);
								this.statusSocket = new Socket();
								this.statusSocket.setSoTimeout(this.timeoutMillis);
								this.statusSocket.connect(address, this.timeoutMillis);
								this.statusOut = new DataOutputStream(this.statusSocket.getOutputStream());
								this.statusIn = new DataInputStream(this.statusSocket.getInputStream());
								// The request is the character '2' followed by 50 zero bytes, 51
								// bytes in all.
								this.statusOut.write(new byte[] {'2',
										0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
										0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
										0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
										0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
										0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
										}, 0, 51);
								byte[] returnBuf = new byte[264];
								int bytesReadStatus = this.statusIn.read(returnBuf, 0, returnBuf.length);
								// A reply of 7 or more bytes must pass the same bit masks as
								// isValidStatusHeader. It is then truncated to data.length and
								// parsed.
								if (bytesReadStatus >= 7) {
									if ((returnBuf[0] & 0x11) == 0x01 && (returnBuf[1] & 0x91) == 0x80 && (returnBuf[2] & 0x91) == 0x00
											&& (returnBuf[3] & 0x91) == 0x00 && (returnBuf[4] & 0x91) == 0x00 && (returnBuf[5] & 0x91) == 0x00
											&& (returnBuf[6] & 0x91) == 0x00) {
										if (bytesReadStatus > currentStatus.data.length) {
											currentStatus.length = currentStatus.data.length;
										} else {
											currentStatus.length = bytesReadStatus;
										}
										System.arraycopy(returnBuf, 0, currentStatus.data, 0, currentStatus.length);
										StatusParser.parseExtendedStatus(currentStatus);
										this.lastStatus = (PrinterStatus) currentStatus.clone();
									}
								}
								else if (bytesReadStatus == 4) {
									if ((returnBuf[0] & 0x90) == 0x10 && (returnBuf[1] & 0x90) == 0x00 && (returnBuf[2] & 0x90) == 0x00
											&& (returnBuf[3] & 0x90) == 0x00) {
										this.lastStatus.offline = false;
									}
									if (!isRetry) {
										throw new PortException("Failed to read status");
									}
								}
								else {
									throw new PortException("Failed to read status");
								}
							} catch (UnknownHostException e) {
								throw new PortException("Cannot connect to printer");
							} catch (IOException e) {
								throw new PortException(e.getMessage());
							} finally {
								if (this.statusOut != null) {
									try {
										this.statusOut.close();
									} catch (IOException e) {
									}
								}
								if (this.statusIn != null) {
									try {
										this.statusIn.close();
									} catch (IOException e) {
									}
								}
								if (this.statusSocket != null) {
									try {
										this.statusSocket.close();
									} catch (IOException e) {
									}
								}
							}
						}
						break;
					}

					// On this side-channel setup, the print connection is emptied first, and the
					// 9101 query runs only once it is empty.
					if (this.portNumber == 9101 && !this.portSpecified) {
						// Discard data received on the print connection
						this.inputStream.read(currentStatus.data, 0, currentStatus.data.length);
						continue;
					}

					// Read the status reply from the print connection
					if (this.inputStream.read(currentStatus.data, 0, 7) != 7) {
						throw new PortException("Failed to get status");
					}
					currentStatus.length = 7;
					int blockLength = 0;
					blockLength = StatusParser.getStatusLength(currentStatus.data[0]);
					if (blockLength == 0) {
						throw new PortException(String.format("Failed to get status. The first byte of the status(0x%02x) was an unexpected value.", currentStatus.data[0]));
					}
					blockLength -= 7;
					if (blockLength < 0 || currentStatus.length + blockLength > currentStatus.data.length) {
						throw new PortException("Failed to get status");
					}
					if (this.inputStream.read(currentStatus.data, currentStatus.length, blockLength) != blockLength) {
						throw new PortException("Failed to get status");
					}
					currentStatus.length += blockLength;

					// Check for extended status
					if ((currentStatus.data[1] & 0x80) == 0x80) {
						byte[] paramBuffer = new byte[200];

						// Getting header of parameter block
						if (this.inputStream.read(paramBuffer, 0, 2) != 2) {
							throw new PortException("Failed to get status");
						}
						int lenParam = (paramBuffer[1] & 0xFF) + (paramBuffer[0] & 0xFF) * 256;

						if (lenParam > 0) {
							if (lenParam > paramBuffer.length) {
								paramBuffer = new byte[lenParam];
							}
							if (this.inputStream.read(paramBuffer, 0, lenParam) != lenParam) {
								throw new PortException("Failed to get status");
							}
						}
					}
					// currentStatus is reused on the next pass of the loop, so lastStatus keeps a
					// clone taken after parsing.
					StatusParser.parseExtendedStatus(currentStatus);
					this.lastStatus = (PrinterStatus) currentStatus.clone();
				}
			}

			// Sends the character '3' and expects exactly 4 bytes. Any other count leaves
			// lastStatus unchanged, with no exception.
			if (emulation.equals("ESCPOS")) {
				// ESC/POS Client:
				// Reads status on port 9101
				String host = this.portName.substring(4);
				try {
					InetSocketAddress address = new InetSocketAddress(host, 9101);
					this.statusSocket = new Socket();
					this.statusSocket.setSoTimeout(this.timeoutMillis);
					this.statusSocket.connect(address, this.timeoutMillis);
					this.statusOut = new DataOutputStream(this.statusSocket.getOutputStream());
					this.statusIn = new DataInputStream(this.statusSocket.getInputStream());
					this.statusOut.write(new byte[] { '3' }, 0, 1);
					byte[] returnBuf = new byte[4];
					int bytesReadStatus;
					bytesReadStatus = this.statusIn.read(returnBuf, 0, returnBuf.length);

					if (bytesReadStatus == 4)
					{
						if ((returnBuf[0] & 0x90) == 0x10 && (returnBuf[1] & 0x90) == 0x00 && (returnBuf[2] & 0x90) == 0x00
								&& (returnBuf[3] & 0x90) == 0x00) {
							if (bytesReadStatus > currentStatus.data.length) {
								currentStatus.length = currentStatus.data.length;
							} else {
								currentStatus.length = bytesReadStatus;
							}
						}
	
						System.arraycopy(returnBuf, 0, currentStatus.data, 0, currentStatus.length);
						StatusParser.updateStatusFlags(currentStatus);
						this.lastStatus = (PrinterStatus) currentStatus.clone();
					}
				} catch (UnknownHostException e) {
					throw new PortException("Cannot connect to printer");
				} catch (IOException e) {
					throw new PortException(e.getMessage());
				} finally {
					if (this.statusOut != null) {
						try {
							this.statusOut.close();
						} catch (IOException e) {
						}
					}
					if (this.statusIn != null) {
						try {
							this.statusIn.close();
						} catch (IOException e) {
						}
					}
					if (this.statusSocket != null) {
						try {
							this.statusSocket.close();
						} catch (IOException e) {
						}
					}
				}
			}
		} catch (IOException e) {
			throw new PortException("Failed to get status");
		}
		return this.lastStatus;
	}

	/**
	 * An interrupt ends the sleep early and is swallowed, so callers continue as if the full time
	 * had passed.
	 */
	private void sleepMillis(long millis) {
		try	{
			Thread.sleep(millis);
		}
		catch (InterruptedException e) {
		}
	}

	/**
	 * Matches the prefix case-insensitively, so "tcp:host" passes and any string shorter than four
	 * characters fails.
	 */
	static boolean isTcpAddress(String portName) {
		// TCP Address is defined as "TCP:xxx.xxx.xxx.xxx".
		if (portName.length() < 4) {
			return false;
		}
		String portHeader = portName.substring(0, 4);
		if (portHeader.equalsIgnoreCase("TCP:")) {
			return true;
		}
		return false;
	}

	/**
	 * Sends the discovery datagram to host and waits up to 2000 ms per attempt, opening a new
	 * socket and resending until timeout is used up. For example, a 5000 ms budget gives waits of
	 * 2000, 2000 and 1000 ms. The device name in the reply sets portNumber, and for two names it
	 * also captures extra details. A bind, send or non-timeout receive error sets 9100 and returns
	 * false, which connect() turns into an exception.
	 */
	private synchronized boolean searchPrinter(String host, int timeout) throws PortException {
		long start = System.currentTimeMillis();
		long waitTill = System.currentTimeMillis() + timeout;
		InetAddress hostAddr;
		byte[] buffer = new byte[512];

		try {
			hostAddr = InetAddress.getByName(host);
		} catch (Exception e) {
			throw new PortException("Failed to find printer");
		}

		byte[] searchCommand = { 0x53, 0x54, 0x52, 0x5F, 0x42, 0x43, 0x41, 0x53, 0x54, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00, 0x00, 0x52, 0x51, 0x31, 0x2E, 0x30, 0x2E, 0x30, 0x00, 0x00, 0x1C, 0x64, 0x31 };

		for (;;) {
			int timeLeft = remainingTime(timeout, start);
			int portTime = 2000;
			if (portTime > timeLeft) {
				portTime = timeLeft;
			}
			if (portTime <= 0) {
				break;
			}

			DatagramPacket datagramPacketSend = new DatagramPacket(searchCommand, searchCommand.length, hostAddr, SEARCH_PORT);
			DatagramSocket ds = null;
			try {
				ds = new DatagramSocket(SEARCH_PORT);
				ds.setSoTimeout(portTime);
				ds.send(datagramPacketSend);
			} catch (SocketException e) {
				if (ds != null) {
					ds.close();
				}
				this.portNumber = 9100;
				return false;
			} catch (IOException e) {
				if (ds != null) {
					ds.close();
				}
				this.portNumber = 9100;
				return false;
			}

			DatagramPacket datagramPacketRecv = new DatagramPacket(buffer, 512);
			try {
				ds.receive(datagramPacketRecv);
				byte[] data = datagramPacketRecv.getData();
				int modelNameLength = 0;
				// The device name starts at offset 36 and ends at the first zero byte or after 100
				// bytes. The 512-byte buffer keeps the scan in range.
				for (modelNameLength = 0; modelNameLength < 100; modelNameLength++) {
					if (data[36 + modelNameLength] == 0) {
						break;
					}
				}
				byte[] chName = new byte[modelNameLength];
				System.arraycopy(data, 36, chName, 0, modelNameLength);
				this.deviceName = new String(chName);

				if (this.deviceName.equals("IFBD-HE05/06")) {
					this.portNumber = 9100;
				} else if (this.deviceName.equals("DK-AirCash")) {
					this.portNumber = 9101;
					// The length is counted from offset 52, and the copy starts at 53, so the byte
					// at 52 is skipped. For example, bytes X,'2','.','0',0 at 52–56 give a count
					// of 4, reduced to 3, yielding "2.0".
					int versionNameLength = 0;
					for (versionNameLength = 0; versionNameLength < 100; versionNameLength++) {
						if (data[52 + versionNameLength] == 0) {
							break;
						}
					}
					if (versionNameLength > 0) {
						versionNameLength--;
					}
					byte[] chVersion = new byte[versionNameLength];
					System.arraycopy(data, 53, chVersion, 0, versionNameLength);
					dkVersion = new String(chVersion);
				} else if (this.deviceName.equals("TSP100LAN")) {
					this.portNumber = 9101;
					isTsp100Lan = isTsp143Or113(data);
				} else {
					this.portNumber = 9101;
				}
				return true;
			} catch (SocketTimeoutException e) {
			} catch (IOException e) {
				this.portNumber = 9100;
				return false;
			} finally {
				ds.close();
			}
			if (System.currentTimeMillis() >= waitTill) {
				break;
			}
		}
		return false;
	}

	/**
	 * Requires exactly 7 bytes. Byte 0 must have bit 0 set and bit 4 clear; byte 1 must have bit 7
	 * set and bits 0 and 4 clear; bytes 2–6 must have bits 0, 4 and 7 clear.
	 */
	private boolean isValidStatusHeader(byte[] reply, int replyLength) {
		if (replyLength != 7) {
			return false;
		}
		return (reply[0] & 0x11) == 0x01 && (reply[1] & 0x91) == 0x80 && (reply[2] & 0x91) == 0x00
				&& (reply[3] & 0x91) == 0x00 && (reply[4] & 0x91) == 0x00 && (reply[5] & 0x91) == 0x00
				&& (reply[6] & 0x91) == 0x00;
	}

	/**
	 * Sends prefix+suffix, then polls available() without sleeping until at least 7 bytes have
	 * arrived. The wait lasts up to the larger of timeoutMillis and 10000 ms, so 3000 gives 10000.
	 * It returns what StatusParser.extractBetween finds between prefix and suffix, and a null
	 * result is an error.
	 */
	private byte[] transceive(byte[] commandPrefix, byte[] commandSuffix) throws PortException {
		final byte[] command = new byte[commandPrefix.length + commandSuffix.length];
		System.arraycopy(commandPrefix, 0, command, 0, commandPrefix.length);
		System.arraycopy(commandSuffix, 0, command, commandPrefix.length, commandSuffix.length);

		try {
			writePort(command, 0, command.length);
		} catch (PortException e) {
			throw new PortException(e.getMessage());
		}

		final int timeout = (this.timeoutMillis > 10000 ? this.timeoutMillis : 10000);
		final long clock = System.currentTimeMillis();
		final byte[] response = new byte[100];
		int read = 0;
		int pos = 0;

		try {
			do {
				// printer: normal reply code 7 or more
				if (this.inputStream.available() > 0) {
					read = this.inputStream.read(response, pos, response.length - pos);
					pos += read;
					if (pos >= 7)
					{
						break;
					}
				}
				if ((System.currentTimeMillis() - clock) > timeout ) {
					throw new TimeoutException("There was no response of the device within the timeout period.");
				}
			} while (true);
		} catch (IOException e) {
			throw new PortException(e.getMessage());
		} catch (TimeoutException e) {
			throw new PortException(e.getMessage());
		}

		byte[] buf = new byte[pos];
		System.arraycopy(response, 0, buf, 0, pos);
		buf = StatusParser.extractBetween(buf, commandPrefix, commandSuffix);
		if (buf == null) {
			throw new PortException("Failed to parse dip-switch condition.");
		}
		return buf;
	}

	/**
	 * Tokens starting with "l" are skipped. Elsewhere, "910" plus the next character must parse as
	 * a number, so "9103" gives 9103 and "19100" gives 9100. "910x" fails to parse, which sets
	 * portNumber to 0 and leaves portSpecified unchanged.
	 */
	private void parseSetting(String setting) {
		if (setting.startsWith("l")) {
			return;
		}
		int foundAt = setting.indexOf("910");
		if (foundAt != -1 && setting.length() >= foundAt + 4) {
			String nums = setting.substring(foundAt, foundAt + 4);
			try {
				this.portNumber = Integer.parseInt(nums);
				this.portSpecified = true;
			} catch (NumberFormatException e) {
				this.portNumber = 0;
			}
		}
	}

	/**
	 * Stores a reply that is not a status header as plain data for readPort. Only when exactly 7
	 * bytes were read and more are waiting does it pull up to 193 more, so at most 200 bytes are
	 * held.
	 */
	private void storeReadBuffer(byte[] reply, int replyLength) throws IOException {
		byte[] temp = new byte[200];
		int tempLength = 0;
		if (replyLength == 7 && this.inputStream.available() > 0) {
			tempLength = this.inputStream.read(temp, 0, temp.length - replyLength);
		}
		int totalLength = replyLength + tempLength;
		this.buffer = new byte[totalLength];
		for (int i = 0; i < replyLength; i++) {
			this.buffer[i] = reply[i];
		}
		for (int i = 0; i < tempLength; i++) {
			this.buffer[i + replyLength] = temp[i];
		}
		this.pendingBytes = totalLength;
		this.readOffset = 0;
	}

	/**
	 * Watchdog for internalWritePort. While writing is true, it wakes once a second and checks,
	 * under lock, whether more than idleLimit ms have passed since the last chunk. If so, it
	 * closes out and stops.
	 */
	private class IdleCloser extends Thread {
		int idleLimit;

		IdleCloser(int idleLimit) {
			this.idleLimit = idleLimit;
		}

		@Override
		public void run()
		{
			lastActivity = System.currentTimeMillis();
			while( writing ) {
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException ie) {
				}
				synchronized( lock )
				{
					if( idleLimit < System.currentTimeMillis() - lastActivity )
					{
						if( out != null ) {
							try
							{
								out.close();
								break;
							}
							catch (IOException ioe)
							{
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Reads a zero-terminated name of up to 64 bytes at offset 204 and compares it with two fixed
	 * model strings.
	 */
	private boolean isTsp143Or113(byte[] returnBuf) {
		int modelNameLen = 0;
		for (modelNameLen = 0; modelNameLen < 64; modelNameLen++) {
			if (returnBuf[204 + modelNameLen] == 0) {
				break;
			}
		}
		String deviceName = new String(returnBuf, 204, modelNameLen);
		return deviceName.equals("TSP143 (STR_T-001)") || deviceName.equals("TSP113 (STR_T-001)");
	}

	/**
	 * Asks StatusParser's three recognizers in order, and the first match supplies the payload
	 * length. A result of -1 means unrecognized, and readResponse then hands the block out as it
	 * is.
	 */
	private int findBlockLength(byte[] reply, int replyLength) {
		if (StatusParser.isStatusBlock50(reply, replyLength)) {
			return StatusParser.getPayloadLength(reply, replyLength);
		} else if (StatusParser.isStatusBlock51(reply, replyLength)) {
			return StatusParser.getRasterDataLength(reply, replyLength);
		} else if (StatusParser.isBStatusReply(reply, replyLength)) {
			return StatusParser.getFrameLength(reply, replyLength);
		}
		return -1;
	}

	/**
	 * Broadcasts the discovery datagram twice, and each round collects replies until a 3000 ms
	 * receive timeout ends it. Each reply yields an IPv4 address from bytes 88–91, a lowercase
	 * colon-separated MAC from 78–83 and a name at 204. The second round skips MACs already
	 * listed. The result can be empty.
	 */
	static ArrayList<PortInfo> searchPrinters() throws PortException {
		// 53h 54h 52h 5Fh 42h 43h 41h 53h 54h 00h 00h 00h 00h 00h 00h 00h
		// 52h 51h 31h 2Eh 30h 2Eh 30h  0h  0h 1Ch 64h 31h}
		final byte[] searchCommand = { 0x53, 0x54, 0x52, 0x5F, 0x42, 0x43, 0x41, 0x53, 0x54, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00, 0x00, 0x52, 0x51, 0x31, 0x2E, 0x30, 0x2E, 0x30, 0x00, 0x00, 0x1C, 0x64, 0x31 };
		DatagramSocket ds = null;
		ArrayList<PortInfo> pi = new ArrayList<PortInfo>();		
		for (int i = 0; i < 2; i++)
		{
			try
			{
				ds = new DatagramSocket(SEARCH_PORT);
				InetAddress targetIP = InetAddress.getByName("255.255.255.255");
				DatagramPacket datagramPacketSend = new DatagramPacket(searchCommand, searchCommand.length, targetIP,
						SEARCH_PORT);
				ds.send(datagramPacketSend);
				long start = System.currentTimeMillis();
				final int RECEIVE_BUFFER_SIZE = 1024;
				for (;;) {
					byte[] buffer = new byte[RECEIVE_BUFFER_SIZE];
					DatagramPacket datagramPacketRecv = new DatagramPacket(buffer, RECEIVE_BUFFER_SIZE);
					ds.setSoTimeout(3000);
					ds.receive(datagramPacketRecv);
					byte[] data = datagramPacketRecv.getData();
					String ipAddress = null;

					// IPV4
					ipAddress = Integer.toString(data[88] & 0x00FF) + ".";
					ipAddress = ipAddress + Integer.toString(data[89] & 0x00FF) + ".";
					ipAddress = ipAddress + Integer.toString(data[90] & 0x00FF) + ".";
					ipAddress = ipAddress + Integer.toString(data[91] & 0x00FF);
					String portName = "TCP:" + ipAddress;

					// Replies with an all-zero address are skipped. Such a reply also ends the
					// round if more than 3000 ms have passed since the send.
					if (ipAddress.equals("0.0.0.0")) {
						if (System.currentTimeMillis() - start > 3000)
							break;
						continue;
					}

					int modelNameLength = 0;
					for (modelNameLength = 0; modelNameLength < 64; modelNameLength++) {
						if (data[204 + modelNameLength] == 0) {
							break;
						}
					}
					String deviceName = new String(data, 204, modelNameLength);

					String strMacAddress = null;
					strMacAddress = String.format("%1$02x", data[78] & 0x00FF) + ":";
					strMacAddress = strMacAddress + String.format("%1$02x", data[79] & 0x00FF) + ":";
					strMacAddress = strMacAddress + String.format("%1$02x", data[80] & 0x00FF) + ":";
					strMacAddress = strMacAddress + String.format("%1$02x", data[81] & 0x00FF) + ":";
					strMacAddress = strMacAddress + String.format("%1$02x", data[82] & 0x00FF) + ":";
					strMacAddress = strMacAddress + String.format("%1$02x", data[83] & 0x00FF);

					PortInfo portInfo;

					if (i != 0) {
						boolean isDuplicate = false;
						Iterator<PortInfo> iteratorDev = pi.iterator();
						while (iteratorDev.hasNext()) {
							PortInfo portInfoTmp = iteratorDev.next();
							if (portInfoTmp.getMacAddress().equals(strMacAddress)) {
								isDuplicate = true;
							}
						}
						if (isDuplicate) {
							continue;
						}
						portInfo = new PortInfo(portName, strMacAddress, deviceName, "");
					} else {
						portInfo = new PortInfo(portName, strMacAddress, deviceName, "");
					}
					pi.add(portInfo);
				}
			} catch (SocketTimeoutException e) {
				if( (ds != null) ) {
					ds.close();
				}
				continue;
			} catch (UnknownHostException e) {
				throw new PortException(e.getMessage());
			} catch (IOException e) {
				throw new PortException(e.getMessage());
			} finally {
				if( (ds != null) ) {
					ds.close();
				}
			}
		}
		return pi;
	}

	/**
	 * Applies only to the device name that searchPrinter records a version for. The first three
	 * characters of dkVersion are parsed as a number: "2.1" triggers readDkStatus, while "1.0"
	 * does nothing.
	 */
	private void checkDkVersion() throws PortException {
		try {
			if( !this.deviceName.equals("DK-AirCash") ) return;
			if( 2 <= Float.parseFloat( this.dkVersion.substring(0, 3) ) ){
				readDkStatus();
			}
		}
		catch(NumberFormatException e) {
			throw new PortException(e.getMessage());
		}
		catch(PortException e) {
			throw new PortException(e.getMessage());
		}
	}

	/**
	 * Sends the model query, then calls readPort repeatedly, extracting the reply between filterV1
	 * and filterV2. It stops at the first match or after the larger of timeoutMillis and 10000 ms.
	 * readPort returns 0 at once when idle, so this loop spins without pausing.
	 */
	private void queryModelAndVersion() throws PortException {
		final byte[] command = { 0x1B, 0x23, 0x2A, 0x0A, 0x00 };
		try {
			this.writePort(command, 0, command.length);
		} catch (PortException e) {
			throw new PortException(e.getMessage());
		}

		int timeout = (this.timeoutMillis > 10000 ? this.timeoutMillis : 10000);
		long clock = System.currentTimeMillis();

		byte[] reply = new byte[100];
		int read, length;
		byte[] filterV1 = new byte[] { 0x1B, 0x23, 0x2A, 0x2C };
		byte[] filterV2 = new byte[] { 0x0A, 0x00 };

		try {
			do {
				read = this.readPort(reply, 0, reply.length);
				if (read != 0) {
					length = read;
					byte[] buf = new byte[length];
					System.arraycopy(reply, 0, buf, 0, length);
					buf = StatusParser.extractBetween(buf, filterV1, filterV2);
					if (buf != null) {
						Map<String, String> fwInfo = StatusParser.parseModelInfo(buf);
						this.modelName = fwInfo.get(StatusParser.InfoKey.MODEL_NAME.toString());
						this.firmwareVersion = fwInfo.get(StatusParser.InfoKey.FW_VERSION.toString());
						return;
					}
				}
				if ((System.currentTimeMillis() - clock) > timeout) {
					throw new TimeoutException("There was no response of the device within the timeout period.");
				}
			} while (true);
		} catch (TimeoutException e) {
			throw new PortException(e.getMessage());
		} catch (PortException e) {
			throw new PortException(e.getMessage());
		}
	}

	/**
	 * Sends a query and polls every 100 ms for a 7-byte reply whose bytes 0–3, 5 and 6 are fixed.
	 * Byte 4 goes to computeDelay, and a nonzero result becomes endCheckedBlockTimeout.
	 */
	private void readDkStatus() throws PortException {
		byte[] command = new byte[] { 0x1B, 0x23, 0x2C, 0x31, 0x0A, 0x00 };
		int read = 0, total = 0, pos = 0;

		try {
			this.writePort(command, 0, command.length);
		} catch (PortException e) {
			throw new PortException(e.getMessage());
		}

		byte AirCashStatus[] = new byte[1];
		int AirCashStatusOffset = 0;
		boolean isOk = false;

		int timeout = (this.timeoutMillis > 10000 ? this.timeoutMillis : 10000);
		long clock = System.currentTimeMillis();
		byte[] reply = new byte[512];

		try {
			do {
				if (this.inputStream.available() > 0) {
					read = this.inputStream.read(reply, pos, reply.length - pos);
					pos += read;
					total += read;
				}
				// total and the offset persist across polls, so scanning resumes where it stopped,
				// and offset+6 always lies within received data. For example, 10 received bytes
				// test offsets 0–3 and leave total at 6.
				for (; total >= 7; total--, AirCashStatusOffset++) {
					if (reply[AirCashStatusOffset] == 0x1B && reply[AirCashStatusOffset + 1] == 0x23
							&& reply[AirCashStatusOffset + 2] == 0x2C && reply[AirCashStatusOffset + 3] == 0x31
							&& reply[AirCashStatusOffset + 5] == 0x0A && reply[AirCashStatusOffset + 6] == 0x00) {
						isOk = true;
						break;
					}
				}
				if (isOk == true) {
					break;
				}
				if ((System.currentTimeMillis() - clock) > timeout) {
					throw new TimeoutException("There was no response of the device within the timeout period.");
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException ignore) {
				}
			} while (true);
		} catch (IOException e) {
			throw new PortException(e.getMessage());
		} catch (TimeoutException e) {
			throw new PortException(e.getMessage());
		}

		AirCashStatus[0] = reply[AirCashStatusOffset + 4];
		int newTimeout = StatusParser.computeDelay(AirCashStatus, this.timeoutMillis);
		if (newTimeout != 0) {
			this.endCheckedBlockTimeout = newTimeout;
		}
	}

	/**
	 * Clears the buffer and the multi-block assembly state. pendingBytes and readOffset are not
	 * touched here.
	 */
	private void resetReadBuffer() {
		this.buffer = null;
		this.remainingBytes = 0;
		this.partialPending = false;
	}

	/**
	 * Writes like writePort, but in chunks of at most 1024 bytes with an IdleCloser watching for
	 * stalls; 2500 bytes go out as 1024, 1024 and 452. Clearing writing in finally ends the
	 * watchdog within about a second.
	 */
	private synchronized void internalWritePort(byte[] data, int offset, int size, int idleLimit) throws PortException {
		try {
			if (!this.socket.isConnected()) {
				connect();
			}
			IdleCloser closer = new IdleCloser(idleLimit);
			this.writing = true;
			closer.start();
			for (int written = 0; written < size; ) {
				int chunk = size - written;
				if (chunk >= 1024) {
					chunk = 1024;
				}
				synchronized (lock) {
					this.lastActivity = System.currentTimeMillis();
				}
				out.write(data, offset + written, chunk);
				written += chunk;
			}
		} catch (IOException e) {
			throw new PortException("Failed to write");
		} finally {
			this.writing = false;
		}
	}

	/**
	 * Flushes, half-closes the output, then reads until end of stream, each read waiting at most
	 * 2000 ms, so the printer's remaining output is consumed before closing. A timeout or other
	 * I/O error skips ahead to the finally block, which closes streams and socket while ignoring
	 * errors.
	 */
	@Override
	synchronized protected void close() throws PortException {
		// make sure the read buffer is clean
		resetReadBuffer();

		try
		{
			this.socket.setSoTimeout(2000);
			this.out.flush();

			try
			{
				this.socket.shutdownOutput();
			} catch (IOException ioe) { }

			byte[] buf = new byte[200];

			// Drain input until the remote side closes
			while( this.inputStream.read(buf, 0, buf.length) >= 0 ) { }

			try
			{
				this.socket.shutdownInput();
			} catch (IOException ioe) {	}
		} catch (IOException ioe) {
		} finally {
			if( this.inputStream != null ) {
				try {
					this.inputStream.close();
				} catch (IOException e) {
				}
			}

			if( this.out != null ) {
				try {
					this.out.close();
				} catch (IOException e) {
				}
			}
			if( this.socket != null ) {
				try {
					this.socket.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Sets the time budget: the connect timeout from the settings when present and no port was
	 * specified, otherwise timeoutMillis. The same start time covers both search and the connect
	 * retries. The print connection always goes to 9100 unless a port was specified, even when
	 * search chose 9101 for status.
	 */
	protected void connect() throws PortException {
		synchronized (this) {
			long start = System.currentTimeMillis();
			int portTimeout = this.timeoutMillis;
			int connectTimeout = StatusParser.parseConnectTimeout(this.portSettings, this.timeoutMillis);
			if (connectTimeout != -1 && !portSpecified) {
				portTimeout = connectTimeout;
				this.autoDetected = true;
			} else {
				this.autoDetected = false;
			}
			
			String host = this.portName.substring(4);
			boolean found = true;
			if (this.portNumber == 0) {
				found = searchPrinter(host, portTimeout);
			} else {
				if (this.portNumber < 9100 || this.portNumber > 9109) {
					throw new PortException("Not supported port number");
				}
			}
			int reservedPort;
			if (portSpecified) {
				reservedPort = this.portNumber;
			} else {
				reservedPort = 9100;
			}
			if (!found) {
				throw new PortException("Printer is power off.");
			}
			// Without auto-detection, six attempts run back to back and the sixth failure throws.
			// With auto-detection, attempts after the sixth each wait up to 1000 ms first, until
			// the budget runs out.
			int retryCount = 5;
			for (;;) {
				int retryTimeLeft = remainingTime(portTimeout, start);
				if (retryTimeLeft <= 0) {
					throw new PortException("TCP Port " + Integer.toString(reservedPort) + " is busy.");
				}
				try {
					InetSocketAddress address = new InetSocketAddress(host, reservedPort);
					this.socket = new Socket();
					this.socket.setSoTimeout(this.timeoutMillis);
					this.socket.setKeepAlive(this.keepAlive);
					this.socket.setTcpNoDelay(this.tcpNoDelay);
					this.socket.setReuseAddress(true);
					// retryTimeLeft is positive here, which matters because a connect timeout of 0
					// would mean no limit.
					this.socket.connect(address, retryTimeLeft);

					this.out = new DataOutputStream(this.socket.getOutputStream());
					this.inputStream = new DataInputStream(this.socket.getInputStream());
				} catch (UnknownHostException e) {
					throw new PortException("Cannot connect to printer");
				} catch (IOException e) {
					try {
						this.socket.close();
					} catch (IOException ce) {
					}
					if (!autoDetected && retryCount == 0) {
						if (portSpecified) {
							throw new PortException(e.getMessage());
						}
						throw new PortException("TCP Port " + Integer.toString(reservedPort) + " is busy.");
					} else if (autoDetected && retryCount <= 0) {
						int sleepTime = 1000;
						retryTimeLeft = remainingTime(portTimeout, start);
						if (sleepTime > retryTimeLeft) {
							sleepTime = retryTimeLeft;
						}
						if (sleepTime <= 0) {
							throw new PortException("TCP Port " + Integer.toString(reservedPort) + " is busy.");
						}
						sleepMillis(sleepTime);
					}
					retryCount--;
					continue;
				}
				if (this.emulation.equals("ESCPOS")) {
					try {
						// Initial sequence sent to ESC/POS printers after connecting
						byte[] firstSequence = new byte[] { 0x1D, 0x61, (byte) 0xFF };
						this.out.write(firstSequence);
					} catch (IOException e) {
						throw new PortException("TCP Port " + Integer.toString(reservedPort) + " is busy.");
					}
				}
				return;
			}
		}
	}

	/**
	 * Checks that the printer is online and supports checked blocks, then runs checkDkVersion and
	 * sends the setup commands. It then polls for readiness for up to the larger of timeoutMillis
	 * and 10000 ms. Default emulation polls fetchStatus every 200 ms until checkedBlockState is 1.
	 * ESCPOS reads replies through readPort until detectStatusPacket returns 0, resending the
	 * request after each other reply of 8 or more bytes. Going offline throws.
	 */
	@Override
	synchronized public PrinterStatus beginCheckedBlock() throws PortException {
		PrinterStatus status = null;

		try
		{
			status = retreiveStatus();
			if( status.offline ) {
				throw new PortException("Printer is offline");
			}
			else if( this.emulation.equals("StarLine") && !status.checkedBlockAvailable ) {
				throw new PortException("Checked block is not available for this printer");
			}
				
			try {
				checkDkVersion();
			} catch (PortException e) {
				throw new PortException(e.getMessage());
			}

			byte[] buf = null;
			if( this.emulation.equals("StarLine") ) {
				buf = new byte[] { 0x1B, 0x2A, 0x72, 0x42, 0x1B, 0x1D, 0x03, 0x04, 0x00, 0x00 };
			}
			else {
				buf = new byte[] { 0x1B, 0x1D, 0x03, 0x04, 0x00, 0x00 };
			}
			writePort(buf, 0, buf.length);
			int timeout = this.timeoutMillis;

			if( this.emulation.equals("StarLine") )
			{
				if( status.checkedBlockAvailable )
				{
					buf = new byte[] { 0x1B, 0x1E, 0x45, 0x00 };
				}
				else {
					throw new PortException("Checked block is not available for this printer");
				}
			}
			else if( this.emulation.equals("ESCPOS") ) {
				buf = new byte[] { 0x1b, 0x1d, 0x03, 0x02, 0x00, 0x00 };
			}

			writePort(buf, 0, buf.length);

			timeout = ((timeout > 10000) ? timeout : 10000);
			long clock = System.currentTimeMillis();

			if( this.emulation.equals("StarLine") )
			{
				buf = new byte[] { 0x17 };
				writePort(buf, 0, buf.length);
				do {
					status = fetchStatus(false);

					if (status.offline) {
						throw new PortException("Printer is offline");
					}
					if( status.checkedBlockState == 1 ) {
						break;
					}
					
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (System.currentTimeMillis() - clock > timeout) {
						throw new TimeoutException("There was no response of the printer within the timeout period.");
					}
				}while (true);

				buf = new byte[] { 0x1B, 0x1D, 0x03, 0x03, 0x00, 0x00 };
				writePort(buf, 0, buf.length);
			}
			else {
				byte reply[] = new byte[10];
				buf = new byte[] { 0x1B, 0x1D, 0x03, 0x00, 0x00, 0x00 };
				writePort(buf, 0, buf.length);
				do {
					int readCount = readPort(reply, 0, reply.length);
					if( readCount >= 8 ) {
						// Breaking here skips this pass's fetchStatus, so the returned status
						// comes from the previous pass.
						if( StatusParser.detectStatusPacket(reply) == 0 ) {
							break;
						}
						writePort(buf, 0, buf.length);
					}
					status = fetchStatus(false);

					if( status.offline ) {
						throw new PortException("Printer is offline");
					}

					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if ( ( System.currentTimeMillis() - clock ) > timeout ) {
						throw new TimeoutException("There was no response of the printer within the timeout period.");
					}
				}while(true);

				buf = new byte[] { 0x1B, 0x1D, 0x03, 0x03, 0x00, 0x00 };
				writePort(buf, 0, buf.length);
			}
		}
		catch (TimeoutException e) {
				throw new PortException(e.getMessage());
		}
		return status;
	}

	/**
	 * Mirrors beginCheckedBlock, using endCheckedBlockTimeout with a 10000 ms floor. Default
	 * emulation waits for checkedBlockState 2, and ESCPOS waits for detectStatusPacket to return
	 * 1. Unlike the begin path, going offline ends the wait and returns that status without
	 * throwing.
	 */
	@Override
	public PrinterStatus endCheckedBlock() throws PortException
	{
		PrinterStatus status = null;
		try {
			byte[] buf = null;
			if( this.emulation.equals("StarLine") ) {
				buf = new byte[] { 0x17 };
			}
			else if( this.emulation.equals("ESCPOS") ) {
				buf = new byte[] { 0x1b, 0x1d, 0x03, 0x01, 0x00, 0x00 };
			}

			writePort(buf, 0, buf.length);

			buf = new byte[] { 0x1B, 0x1D, 0x03, 0x04, 0x00, 0x00 };
			writePort(buf, 0, buf.length);

			int timeout = this.endCheckedBlockTimeout;

			timeout = ((timeout > 10000) ? timeout : 10000);
			long clock = System.currentTimeMillis();

			status = fetchStatus(false);
			if( this.emulation.equals("StarLine") ) {
				do {
					status = fetchStatus(false);

					if( status.offline ) {
						break;
					}
	
					if( status.checkedBlockState == 2 ) {
						break;
					}
	
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if ((System.currentTimeMillis() - clock) > timeout) {
						throw new TimeoutException("There was no response of the printer within the timeout period.");
					}
				} while (true);
			}
			else {
				byte reply[] = new byte[10];
				buf = new byte[] { 0x1B, 0x1D, 0x03, 0x00, 0x00, 0x00 };
				writePort(buf, 0, buf.length);
				do {
					int readCount = readPort(reply, 0, reply.length);
					if( readCount >= 8 ) {
						if( StatusParser.detectStatusPacket(reply) == 1 ) {
							break;
						}
						else {
							writePort(buf, 0, buf.length);
						}
					}
					status = fetchStatus(false);

					if( status.offline ) {
						break;
					}

					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					if ( ( System.currentTimeMillis() - clock ) > timeout ) {
						throw new TimeoutException("There was no response of the printer within the timeout period.");
					}

				} while (true);
			}
		}
		catch (TimeoutException e) {
				throw new PortException(e.getMessage());
		}
		return status;
	}

	/**
	 * Works only for an online printer found by search, under the device name tested in
	 * checkDkVersion. A dkVersion of exactly "1.0" selects the older prefix pair. Two transceive
	 * queries supply the two inputs to parseDipSwitches.
	 */
	@Override
	public Map<String, Boolean> getDipSwitchInformation() throws PortException {
		if( retreiveStatus().offline ) {
			throw new PortException("printer is offline.");
		} else if (this.portSpecified) {
			throw new PortException("This model is not supported this method.");
		} else if (this.deviceName.startsWith("DK-AirCash") != true) {
			throw new PortException("This model is not supported this method.");
		}

		byte[] commandPrefix1, commandPrefix2;
		if( this.dkVersion.equals("1.0") ) {
			commandPrefix1 = new byte[] { 0x1B, 0x3F, 0x21, 0x31 };
			commandPrefix2 = new byte[] { 0x1B, 0x3F, 0x21, 0x32 };
		}
		else {
			commandPrefix1 = new byte[] { 0x1B, 0x23, 0x2C, 0x31 };
			commandPrefix2 = new byte[] { 0x1B, 0x23, 0x2C, 0x32 };
		}
		byte commandSuffix[] = { 0x0A, 0x00 };
		return StatusParser.parseDipSwitches(transceive(commandPrefix1, commandSuffix), transceive(commandPrefix2, commandSuffix));
	}

	/**
	 * The source is chosen in order: the flag set during search, the device name with a stored
	 * version, a specified port giving blanks, and otherwise a live query. The result is
	 * recomputed on every call.
	 */
	@Override
	public Map<String, String> getFirmwareInformation() throws PortException {
		if( retreiveStatus().offline ) {
			throw new PortException("printer is offline.");
		}

		Map<String, String> firmwareInformation = new HashMap<String, String>();
		if( this.isTsp100Lan == true ) {
			this.modelName = "TSP100LAN";
			this.firmwareVersion = "";
		}
		else if( this.deviceName.equals("DK-AirCash") ) {
			this.modelName = this.deviceName;
			this.firmwareVersion = this.dkVersion;
		}
		else if( this.portSpecified ) {
			this.modelName = "";
			this.firmwareVersion = "";
		}
		else {
			queryModelAndVersion();
		}
		firmwareInformation.put("ModelName", this.modelName);
		firmwareInformation.put("FirmwareVersion", this.firmwareVersion);
		return firmwareInformation;
	}

	@Override
	synchronized public String getPortName() {
		return this.portName;
	}

	@Override
	synchronized public String getPortSettings() {
		return this.portSettings;
	}

	/**
	 * Buffered bytes come first: a call returns at most what is pending and never mixes pending
	 * and new data. For example, with 300 pending and size 100, it returns 100, leaving readOffset
	 * at 100 and 200 pending. Otherwise it reads up to 7 bytes. A valid header goes to
	 * readResponse, and anything else is stored as plain data.
	 */
	@Override
	synchronized public int readPort(byte[] buf, int offset, int size) throws PortException {
		int timeout;
		long clock;
		byte[] reply;
		int readLength;
		try {
			if (!this.socket.isConnected()) {
				connect();
			}

			int count = 0;
			while (size > 0) {
				if (this.pendingBytes > 0) {
					if (this.pendingBytes < size) {
						size = this.pendingBytes;
					}
					for (int i = 0; i < size; i++) {
						buf[i + offset] = buffer[i + this.readOffset];
					}
					count += size;
					this.readOffset += size;
					this.pendingBytes -= size;
					if (this.pendingBytes == 0) {
						resetReadBuffer();
					}
					return count;
				}
				timeout = this.timeoutMillis;
				clock = System.currentTimeMillis();
				do {
					reply = new byte[200];
					if (this.inputStream.available() != 0) {
						readLength = this.inputStream.read(reply, 0, 7);
						// Check if successful Header
						if (isValidStatusHeader(reply, readLength)) {
							try {
								readResponse(reply);
							} catch (ReadException e) {
								resetReadBuffer();
								return 0;
							}
						} else {
							storeReadBuffer(reply, readLength);
						}
					} else { // No Data from inputStream
						// With nothing pending, an empty socket returns 0 at once. Only an
						// unfinished multi-block payload makes it wait, spinning until
						// timeoutMillis passes.
						if (!this.partialPending) {
							return 0;
						}
						if (timeout < (System.currentTimeMillis() - clock)) {
							throw new IOException("There was no response of the device within the timeout period.");
						}
					}
				} while (this.remainingBytes > 0);
			}
		} catch (IOException e) {
			resetReadBuffer();
			throw new PortException("Failed to read");
		}
		return 0;
	}

	@Override
	synchronized public PrinterStatus retreiveStatus() throws PortException {
		return fetchStatus(false);
	}

	/**
	 * Not validated here; endCheckedBlock raises values below 10000 to 10000.
	 */
	@Override
	public void setEndCheckedBlockTimeoutMillis(int timeout) {
		this.endCheckedBlockTimeout = timeout;
	}

	/**
	 * Sizes above 1024 go out in 1024-byte pieces with a shorter last piece, so 2500 becomes 1024,
	 * 1024 and 452. Smaller sizes are written in a single call.
	 */
	@Override
	synchronized public void writePort(byte[] command, int offset, int size) throws PortException
	{
		try {
			if( ! socket.isConnected() ) {
				connect();
			}

			int writeSize = 1024;
			int written = 0;
			if( writeSize < size) {
				while( written < size ) {
					out.write(command, offset + written, writeSize);
					written += writeSize;
					if( (size - written) < writeSize ) {
						writeSize = size - written;
					}
				}
			} else {
				out.write(command, offset, size);
			}
		} catch (IOException e) {
			throw new PortException("Failed to write");
		}
	}
}
