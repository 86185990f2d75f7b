// A stand-in for a printer device (an mC-Print printer on LAN, or over Bluetooth or USB through a pair of streams), for tests and tries: it keeps the printer's state, answers the app's queries from it, applies its writes and records what it was sent.
package printer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Data on TCP 9100; status on TCP 9101 ('2' and 50 NULs, answered once with a 9-byte status, then
 * closed); the LAN search on UDP 22222 only when a search address is given. The bytes are those of
 * TCPPort.java, Communication.kt and the command classes in
 * com.starmicronics.mcprintutility.command. A Bluetooth printer's serial link is a pair of streams
 * handed to serve(), with its status asked in band; a USB printer's link is one handed to
 * serveUsb(), which also sends the status by itself once it has been asked for in band.
 * In tests: {@code StandInPrinter p = StandInPrinter.start("127.0.0.1"); ... p.stop();}
 * On its own: {@code java stubs/printer/StandInPrinter.java [host] [search address]}; for the LAN
 * search give "0.0.0.0" (a socket bound to one address gets no broadcasts), and only inside a
 * network namespace of its own.
 */
public final class StandInPrinter {
    public static final int DATA_PORT = 9100;
    public static final int STATUS_PORT = 9101;
    public static final int SEARCH_PORT = 22222;
    private static final String MSW_NUMBERS = "0123456789ABCDEFGHIJKLMNOPQR";
    private static final int ANY = -1;
    private static final int STATUS_BACK_MILLIS = 300; // a USB printer's own status: often enough for UsbStarPort's 3 s, with 100 ms of quiet between

    private record Logo(int width, int height, byte[] data) {
        int size() {
            return 14 + data.length; // as LogoManager.getLogoSize counts it
        }
    }

    // The printer's state
    private String modelName = "mC-Print3";
    private String firmwareVersion = "1.0";
    private String hardwareVersion = "1.0";
    private String errorHistory = "00";
    private String serialNumber = "0000000001";
    private final int[] msw = new int[28];
    private final int[] mswFactory = new int[28];
    private int logoArea = 131072;
    private final Map<String, Logo> logos = new LinkedHashMap<>();
    private final long[][] counters = new long[2][3]; // [0 permanent, 1 user][0 head energy, 1 LF motor travel, 2 cutter drive]
    private final String[] network; // DHCP ("0" DHCP, "1" static), IP address, subnet mask, default gateway
    private final String[] networkFactory;
    private String usbSerial = "";
    private String btDeviceName = "mC-Print3";
    private String btIosPortName = "";
    private boolean btDiscovery = true;
    private boolean btAutoConnection = false;
    private boolean btNewPairing = true;
    private boolean btLeAdvertisement = false;
    private byte[] mac = {0x02, 0x00, 0x00, 0x00, 0x00, 0x01};
    private boolean offline, coverOpen, paperEmpty, paperNearEmpty, drawerOpen;
    private boolean headTemperatureError, nonRecoverableError, cutterError, headThermistorError, voltageError;
    private int rasterWidth, rasterHeight; // the raster image being received: dots per line, lines so far
    private int etb;
    private boolean etbArmed;
    private long silentUntil;
    private boolean statusBack; // asked for the status in band (ESC RS a), so a USB link sends it by itself
    private boolean hardReset, dropConnections;
    private int softResetMillis = 2000;
    private int hardResetMillis = 3000;
    // The barcode reader and the customer display that hang off the printer
    private boolean readerAttached = true, displayAttached = true;
    private final byte[] readerMemory = new byte[600]; // the reader's settings, by memory number
    private final ByteArrayOutputStream readerOutput = new ByteArrayOutputStream(); // scans and answers not yet fetched
    private final List<String> display = new ArrayList<>(); // each text sent to the display

    // What it was sent
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final List<String> events = new ArrayList<>();
    private int statusQueries;
    private volatile boolean log;

    private final String host;
    private final ServerSocket dataServer;
    private final ServerSocket statusServer;
    private final DatagramSocket searchSocket;
    private final List<Socket> dataSockets = new ArrayList<>();
    private final Thread[] acceptors; // a closed server socket listens on until its blocked accept() returns

    private StandInPrinter(String host, String searchAddress) throws IOException {
        this.host = host;
        network = new String[]{"0", host, "255.255.255.0", "0.0.0.0"};
        networkFactory = network.clone();
        InetAddress address = InetAddress.getByName(host);
        dataServer = new ServerSocket();
        dataServer.setReuseAddress(true);
        dataServer.bind(new InetSocketAddress(address, DATA_PORT));
        statusServer = new ServerSocket();
        statusServer.setReuseAddress(true);
        statusServer.bind(new InetSocketAddress(address, STATUS_PORT));
        searchSocket = searchAddress != null
                ? new DatagramSocket(new InetSocketAddress(InetAddress.getByName(searchAddress), SEARCH_PORT)) : null;
        acceptors = new Thread[]{thread("data", this::acceptData), thread("status", this::acceptStatus)};
        if (searchSocket != null) {
            thread("search", this::answerSearch);
        }
    }

    public static StandInPrinter start(String host) throws IOException {
        return new StandInPrinter(host, null);
    }

    /** Also answers the LAN search on UDP 22222 at searchAddress ("0.0.0.0" to get broadcasts). */
    public static StandInPrinter start(String host, String searchAddress) throws IOException {
        return new StandInPrinter(host, searchAddress);
    }

    public void stop() {
        close(dataServer);
        close(statusServer);
        close(searchSocket);
        closeDataSockets();
        for (Thread acceptor : acceptors) {
            try {
                acceptor.join(2000); // until the ports are free for the next start
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public static void main(String[] args) throws Exception {
        String host = args.length > 0 ? args[0] : "127.0.0.1";
        StandInPrinter printer = start(host, args.length > 1 ? args[1] : null);
        printer.log = true;
        System.out.println("stand-in printer " + printer.modelName + " Ver" + printer.firmwareVersion + " on " + host
                + ", TCP " + DATA_PORT + "/" + STATUS_PORT + (args.length > 1 ? ", UDP " + SEARCH_PORT + " on " + args[1] : ""));
        Thread.currentThread().join();
    }

    // ---- for tests: what it was sent ----

    /** Every byte received on the data port, in order. */
    public synchronized byte[] received() {
        return received.toByteArray();
    }

    public synchronized void clearReceived() {
        received.reset();
        events.clear();
    }

    /** What the printer did with the commands it knew, e.g. "cut", "logo stored 01 (120 bytes)". */
    public synchronized List<String> events() {
        return new ArrayList<>(events);
    }

    public synchronized int statusQueries() {
        return statusQueries;
    }

    // ---- for tests: the state ----

    public synchronized void firmware(String modelName, String version) {
        this.modelName = modelName;
        this.firmwareVersion = version;
    }

    public synchronized void offline(boolean value) {
        offline = value;
    }

    public synchronized void coverOpen(boolean value) {
        coverOpen = value;
    }

    public synchronized void paperEmpty(boolean value) {
        paperEmpty = value;
    }

    public synchronized void paperNearEmpty(boolean value) {
        paperNearEmpty = value;
    }

    public synchronized void drawerOpen(boolean value) {
        drawerOpen = value;
    }

    /** Errors the printer reports in its status; any of them takes it offline. */
    public synchronized void errors(boolean headTemperature, boolean nonRecoverable, boolean cutter, boolean headThermistor, boolean voltage) {
        headTemperatureError = headTemperature;
        nonRecoverableError = nonRecoverable;
        cutterError = cutter;
        headThermistorError = headThermistor;
        voltageError = voltage;
    }

    public synchronized void errorHistory(String codes) {
        errorHistory = codes;
    }

    public synchronized int msw(char number) {
        return msw[MSW_NUMBERS.indexOf(number)];
    }

    /** Sets the current value of a memory switch, and its factory value if factory is true. */
    public synchronized void msw(char number, int value, boolean factory) {
        msw[MSW_NUMBERS.indexOf(number)] = value;
        if (factory) {
            mswFactory[MSW_NUMBERS.indexOf(number)] = value;
        }
    }

    public synchronized List<String> logoKeys() {
        return new ArrayList<>(logos.keySet());
    }

    /** Bytes the logo takes in the logo area, 0 when none is stored under the key. */
    public synchronized int logoSize(String key) {
        Logo logo = logos.get(key);
        return logo != null ? logo.size() : 0;
    }

    public synchronized void logoArea(int bytes) {
        logoArea = bytes;
    }

    /** Holds a blank logo of width x height dots under the key, as if one had been stored. */
    public synchronized void logo(String key, int width, int height) {
        logos.put(key, new Logo(width, height, new byte[(width + 7) / 8 * height]));
    }

    /** type 0 permanent, 1 user; id 0 head energy, 1 LF motor travel, 2 cutter drive. */
    public synchronized long counter(int type, int id) {
        return counters[type][id];
    }

    public synchronized void counter(int type, int id, long value) {
        counters[type][id] = value;
    }

    public synchronized boolean dhcp() {
        return network[0].equals("0");
    }

    /** IP address, subnet mask and default gateway. */
    public synchronized String[] addresses() {
        return Arrays.copyOfRange(network, 1, 4);
    }

    public synchronized void network(boolean dhcp, String ipAddress, String subnetMask, String defaultGateway) {
        network[0] = dhcp ? "0" : "1";
        network[1] = ipAddress;
        network[2] = subnetMask;
        network[3] = defaultGateway;
    }

    public synchronized String usbSerial() {
        return usbSerial;
    }

    public synchronized void usbSerial(String serial) {
        usbSerial = serial;
    }

    /** Device name, iOS port name, discovery permission, auto connection. */
    public synchronized List<Object> bluetooth() {
        return List.of(btDeviceName, btIosPortName, btDiscovery, btAutoConnection);
    }

    public synchronized void bluetooth(String deviceName, String iosPortName, boolean discovery, boolean autoConnection) {
        btDeviceName = deviceName;
        btIosPortName = iosPortName;
        btDiscovery = discovery;
        btAutoConnection = autoConnection;
    }

    public synchronized void resetMillis(int soft, int hard) {
        softResetMillis = soft;
        hardResetMillis = hard;
    }

    public synchronized boolean resetting() {
        return System.currentTimeMillis() < silentUntil;
    }

    public synchronized void readerAttached(boolean value) {
        readerAttached = value;
    }

    /** A barcode scanned at the reader: its data waits in the reader until fetched (ESC GS B 2). */
    public synchronized void scan(String data) {
        if (readerAttached) {
            readerOutput.writeBytes(ascii(data));
        }
    }

    public synchronized int readerMemory(int number) {
        return readerMemory[number] & 0xff;
    }

    public synchronized void readerMemory(int number, int value) {
        readerMemory[number] = (byte) value;
    }

    public synchronized void displayAttached(boolean value) {
        displayAttached = value;
    }

    /** Each text sent to the customer display, in order. */
    public synchronized List<String> display() {
        return new ArrayList<>(display);
    }

    // ---- connections ----

    private void acceptData() {
        while (!dataServer.isClosed()) {
            Socket socket;
            try {
                socket = dataServer.accept();
            } catch (IOException e) {
                return;
            }
            synchronized (this) {
                if (resetting() && hardReset) {
                    close(socket); // still starting up after a hard reset
                    continue;
                }
                dataSockets.add(socket);
            }
            thread("data connection", () -> serveData(socket));
        }
    }

    private void serveData(Socket socket) {
        try (socket) {
            serveData(socket.getInputStream(), socket.getOutputStream());
        } catch (IOException e) {
            // dropped by a hard reset or by the client
        } finally {
            synchronized (this) {
                dataSockets.remove(socket);
            }
        }
    }

    /**
     * Serves a data connection over a pair of streams, as a Bluetooth printer's serial link gives
     * them, with the same state and handling as the data port; it ends when the input ends.
     */
    public void serve(InputStream in, OutputStream out) {
        serve(in, out, false);
    }

    /**
     * Serves a USB printer's link over a pair of streams as serve() does; once the status has been
     * asked for in band, the printer also sends it by itself whenever the link has been idle for
     * STATUS_BACK_MILLIS.
     */
    public void serveUsb(InputStream in, OutputStream out) {
        serve(in, out, true);
    }

    private void serve(InputStream in, OutputStream out, boolean usb) {
        thread("stream connection", () -> {
            Thread sender = usb ? thread("status back", () -> sendStatusBack(out)) : null;
            try (in; out) {
                serveData(in, out);
            } catch (IOException e) {
                // the link closed
            } finally {
                if (sender != null) {
                    sender.interrupt();
                }
            }
        });
    }

    // Idle: nothing received during a whole period.
    private void sendStatusBack(OutputStream out) {
        int seen = -1;
        try {
            while (true) {
                Thread.sleep(STATUS_BACK_MILLIS);
                byte[] status;
                synchronized (this) {
                    status = statusBack && received.size() == seen && !resetting() ? status() : null;
                    seen = received.size();
                }
                if (status != null) {
                    synchronized (out) {
                        out.write(status);
                        out.flush();
                    }
                }
            }
        } catch (InterruptedException | IOException e) {
            // the link closed
        }
    }

    private void serveData(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int length = 0;
        while (true) {
            if (length == buffer.length) {
                buffer = Arrays.copyOf(buffer, buffer.length * 2);
            }
            int read = in.read(buffer, length, buffer.length - length);
            if (read < 0) {
                return; // the client closed its side: close ours, so its close() ends at once
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            int used;
            synchronized (this) {
                received.write(buffer, length, read);
                log("received " + hex(buffer, length, read));
                length += read;
                used = process(buffer, length, reply);
            }
            System.arraycopy(buffer, used, buffer, 0, length - used);
            length -= used;
            // All replies to one read go out in one write: TCPPort.readPort stalls on a lone
            // 7-byte reply (TCPPort.java:598-613).
            if (reply.size() > 0) {
                synchronized (out) {
                    out.write(reply.toByteArray());
                    out.flush();
                }
                log("answered " + hex(reply.toByteArray(), 0, reply.size()));
            }
            synchronized (this) {
                if (dropConnections) {
                    dropConnections = false;
                    closeDataSockets();
                }
            }
        }
    }

    private void acceptStatus() {
        while (!statusServer.isClosed()) {
            Socket socket;
            try {
                socket = statusServer.accept();
            } catch (IOException e) {
                return;
            }
            thread("status connection", () -> serveStatus(socket));
        }
    }

    // One request, one answer, then the connection closes (TCPPort.fetchStatus).
    private void serveStatus(Socket socket) {
        try (socket) {
            socket.setSoTimeout(5000);
            InputStream in = socket.getInputStream();
            byte[] request = new byte[51];
            int length = 0;
            while (length < request.length) {
                int read = in.read(request, length, request.length - length);
                if (read < 0) {
                    break;
                }
                length += read;
            }
            byte[] status;
            synchronized (this) {
                statusQueries++;
                status = length > 0 && request[0] == '2' && !resetting() ? status() : null;
            }
            if (status != null) {
                socket.getOutputStream().write(status);
                socket.getOutputStream().flush();
            }
        } catch (IOException e) {
            // the client gave up
        }
    }

    // 23 80, then bytes 2-8 as StatusParser.parseExtendedStatus reads them.
    private byte[] status() {
        byte[] status = new byte[9];
        status[0] = 0x23;
        status[1] = (byte) 0x80;
        boolean error = headTemperatureError || nonRecoverableError || cutterError || headThermistorError || voltageError;
        status[2] = (byte) ((coverOpen ? 0x20 : 0) | (offline || coverOpen || paperEmpty || error ? 0x08 : 0) | (drawerOpen ? 0x04 : 0));
        status[3] = (byte) ((headTemperatureError ? 0x40 : 0) | (nonRecoverableError ? 0x20 : 0) | (cutterError ? 0x08 : 0) | (headThermistorError ? 0x04 : 0));
        status[4] = (byte) (voltageError ? 0x02 : 0);
        status[5] = (byte) ((paperEmpty ? 0x08 : 0) | (paperNearEmpty ? 0x04 : 0));
        status[7] = (byte) (((etb & 0x18) << 2) | ((etb & 0x07) << 1));
        return status;
    }

    private void answerSearch() {
        byte[] buffer = new byte[1024];
        while (!searchSocket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                searchSocket.receive(packet);
                if (packet.getLength() < 28 || !new String(buffer, 0, 9, StandardCharsets.ISO_8859_1).equals("STR_BCAST")) {
                    continue;
                }
                byte[] answer;
                synchronized (this) {
                    log("search from " + packet.getSocketAddress());
                    answer = searchAnswer();
                }
                searchSocket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }

    // Device name at 36, MAC at 78..83, IPv4 at 88..91, model name at 204 (TCPPort.searchPrinter(s)).
    private byte[] searchAnswer() throws IOException {
        byte[] answer = new byte[204 + 64];
        byte[] name = modelName.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(name, 0, answer, 36, Math.min(name.length, 40));
        System.arraycopy(mac, 0, answer, 78, 6);
        System.arraycopy(InetAddress.getByName(host).getAddress(), 0, answer, 88, 4);
        // PrinterDiscovery keeps LAN printers whose model starts with MCP2 or MCP3.
        String model = modelName.startsWith("mC-Print") ? "MCP" + modelName.substring(8) : modelName;
        byte[] modelBytes = model.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(modelBytes, 0, answer, 204, Math.min(modelBytes.length, 63));
        return answer;
    }

    // ---- commands ----

    // Carries out the commands at the start of b[0..n) and returns how many bytes they took; an
    // unfinished command is left for the next read. While resetting, everything is dropped.
    private int process(byte[] b, int n, ByteArrayOutputStream reply) throws IOException {
        if (resetting()) {
            return n;
        }
        int p = 0;
        while (p < n) {
            int used = command(b, p, n, reply);
            if (used == 0) {
                break;
            }
            p += used;
        }
        return p;
    }

    // pattern.length when b[p..] starts with the pattern (ANY matches any byte), -1 when b ends
    // first, 0 when it does not match.
    private static int match(byte[] b, int p, int n, int... pattern) {
        for (int i = 0; i < pattern.length; i++) {
            if (p + i >= n) {
                return -1;
            }
            if (pattern[i] != ANY && (b[p + i] & 0xff) != pattern[i]) {
                return 0;
            }
        }
        return pattern.length;
    }

    // Index of the first terminator at or after from, or -1.
    private static int find(byte[] b, int from, int n, int... terminator) {
        for (int i = from; i < n; i++) {
            if (match(b, i, n, terminator) > 0) {
                return i;
            }
        }
        return -1;
    }

    // Bytes taken by the command at b[p], 0 when it is not complete yet. Unknown bytes are print data.
    private int command(byte[] b, int p, int n, ByteArrayOutputStream reply) throws IOException {
        // Raster line (com.starmicronics.command.CommandBuilder): ESC GS R nL nH, then (n + 7) / 8
        // bytes for n dots. Lines in a row make one image; anything else ends it.
        int raster = match(b, p, n, 0x1b, 0x1d, 0x52, ANY, ANY);
        if (raster > 0) {
            int dots = (b[p + 3] & 0xff) + (b[p + 4] & 0xff) * 256;
            if (p + 5 + (dots + 7) / 8 > n) {
                return 0;
            }
            if (dots != rasterWidth) {
                endRaster();
            }
            rasterWidth = dots;
            rasterHeight++;
            // The raster line only adds to the image's height and is then dropped, so nothing is
            // printed; a real printer prints each line as it comes.
            return 5 + (dots + 7) / 8;
        }
        if (raster == 0) {
            endRaster();
        }
        int c = b[p] & 0xff;
        if (c == 0x00) {
            return 1; // TCPPort writes a NUL before each status request
        }
        if (c == 0x17) {
            // ETB: the first one after ESC RS E NUL gives 1, ETB + ESC GS ETX 4 NUL NUL gives 2.
            if (etbArmed) {
                etbArmed = false;
                etb = 1;
                return 1;
            }
            int r = match(b, p, n, 0x17, 0x1b, 0x1d, 0x03, 0x04, 0x00, 0x00);
            if (r > 0) {
                etb = 2;
                event("checked block end");
            }
            return r < 0 ? 0 : Math.max(r, 1);
        }
        if (c == 'F') {
            // Firmware rewrite (WaitFwRewrite), a file in firmware.FirmwareServer's format:
            // "FIRMWARE <version> <length>" LF, then <length> bytes. Takes the version, then a hard reset.
            int r = match(b, p, n, 'F', 'I', 'R', 'M', 'W', 'A', 'R', 'E', ' ');
            int end = r > 0 ? find(b, p + r, n, 0x0a) : 0;
            if (r < 0 || end < 0) {
                return 0;
            }
            String[] header = r > 0 ? new String(b, p + r, end - p - r, StandardCharsets.ISO_8859_1).split(" ") : new String[0];
            if (header.length == 2 && header[1].matches("\\d{1,9}")) {
                int length = Integer.parseInt(header[1]);
                if (end + 1 + length > n) {
                    return 0;
                }
                // Only the version in the header is kept; the length bytes that follow are skipped
                // without being read, whereas a real printer installs the firmware it is sent.
                firmwareVersion = header[0];
                event("firmware rewritten to Ver" + firmwareVersion + " (" + length + " bytes)");
                // Communication.endCheckedReset's online pattern, sent before the reset drops the connection
                reply.write(new byte[]{0x1b, 0x23, 'F', 'W', 'O', 'K', 0x0a, 0x00});
                reset(true);
                return end + 1 + length - p;
            }
            return 1;
        }
        // Any byte that starts no known command is taken one at a time and dropped, so text and
        // other print data show up only in received(); a real printer prints them.
        if (c != 0x1b) {
            return 1;
        }
        boolean incomplete = false;
        int r;

        if ((r = match(b, p, n, 0x1b, 0x1e, 0x45, 0x00)) > 0) {
            etb = 0;
            etbArmed = true;
            return r;
        }
        incomplete |= r < 0;
        // in-band status request (BluetoothPort, UsbStarPort): ESC RS a 2, answered with the status
        if ((r = match(b, p, n, 0x1b, 0x1e, 0x61, 0x02)) > 0) {
            reply.write(status());
            statusBack = true;
            return r;
        }
        incomplete |= r < 0;
        if ((r = match(b, p, n, 0x1b, 0x2a, 0x72, 0x42)) > 0) {
            return r;
        }
        incomplete |= r < 0;
        if ((r = match(b, p, n, 0x1b, 0x1d, 0x03, ANY, 0x00, 0x00)) > 0) {
            return r;
        }
        incomplete |= r < 0;

        // quick check / firmware information
        if ((r = match(b, p, n, 0x1b, 0x23, 0x2a, 0x0a, 0x00)) > 0) {
            reply.write(new byte[]{0x1b, 0x23, 0x2a, 0x2c});
            reply.write(ascii(modelName + "Ver" + firmwareVersion));
            reply.write(new byte[]{0x0a, 0x00});
            return r;
        }
        incomplete |= r < 0;

        // memory switches: current value '?' (MswCommand.createSet(char)), factory value ';'
        // (createFactoryRead), bits set '+' and cleared '-' (createSet(char, int, int)), factory values, write + soft reset
        if ((r = match(b, p, n, 0x1b, 0x23, ANY, ANY, 0x0a, 0x00)) > 0 && MSW_NUMBERS.indexOf((char) b[p + 2]) >= 0
                && (b[p + 3] == '?' || b[p + 3] == ';')) {
            int[] values = b[p + 3] == '?' ? msw : mswFactory;
            reply.write(new byte[]{0x1b, 0x23, b[p + 2], b[p + 3]});
            reply.write(ascii(String.format("%04X", values[MSW_NUMBERS.indexOf((char) b[p + 2])])));
            reply.write(new byte[]{0x0a, 0x00});
            return r;
        }
        incomplete |= r < 0;
        if (match(b, p, n, 0x1b, 0x23, ANY, ANY) > 0 && MSW_NUMBERS.indexOf((char) b[p + 2]) >= 0 && (b[p + 3] == '+' || b[p + 3] == '-')) {
            if ((r = match(b, p, n, 0x1b, 0x23, ANY, ANY, ANY, ANY, ANY, ANY, 0x0a, 0x00)) > 0) {
                int number = MSW_NUMBERS.indexOf((char) b[p + 2]);
                int value = Integer.parseInt(new String(b, p + 4, 4, StandardCharsets.ISO_8859_1), 16);
                msw[number] = b[p + 3] == '+' ? msw[number] | value : msw[number] & ~value;
            }
            return r < 0 ? 0 : Math.max(r, 1);
        }
        if ((r = match(b, p, n, 0x1b, 0x1d, 0x23, 0x2a, 0x30, 0x30, 0x30, 0x30, 0x30, 0x0a, 0x00)) > 0) {
            System.arraycopy(mswFactory, 0, msw, 0, msw.length);
            event("memory switches set to factory values");
            return r;
        }
        incomplete |= r < 0;
        if ((r = match(b, p, n, 0x1b, 0x1d, 0x23, 0x57, 0x30, 0x30, 0x30, 0x30, 0x30, 0x0a, 0x00)) > 0) {
            event("memory switches written");
            reset(false);
            return r;
        }
        incomplete |= r < 0;

        // printer information
        if ((r = match(b, p, n, 0x1b, 0x1d, 0x29, 0x49, 0x01, 0x00, 0x31)) > 0) {
            String text = "PrHwV=" + hardwareVersion + ",PrErL=" + errorHistory + ",PrSrN=" + serialNumber
                    + ",BtDvN=" + fixed16(btDeviceName) + ",BtIpN=" + fixed16(btIosPortName)
                    + ",BtAtC=" + flag(btAutoConnection) + ",BtNpP=" + flag(btNewPairing) + ",BtAdV=" + flag(btLeAdvertisement)
                    + ",BtDsC=" + flag(btDiscovery) + ",UsSrN=" + usbSerial + ",";
            replyWithLength(reply, new byte[]{0x1b, 0x1d, 0x29, 0x49}, concat(ascii(text), new byte[]{0x0a, 0x00}));
            return r;
        }
        incomplete |= r < 0;

        // logos (LogoEncoder): ESC GS ) L pL pH fn ... and ESC GS 8 L p1 p2 p3 p4 fn ...
        if ((r = match(b, p, n, 0x1b, 0x1d, 0x29, 0x4c, ANY, ANY)) > 0) {
            int length = (b[p + 4] & 0xff) + (b[p + 5] & 0xff) * 256;
            if (p + 6 + length > n) {
                return 0;
            }
            logo(b, p + 6, length, reply);
            return 6 + length;
        }
        incomplete |= r < 0;
        if ((r = match(b, p, n, 0x1b, 0x1d, 0x38, 0x4c, ANY, ANY, ANY, ANY)) > 0) {
            long length = (b[p + 4] & 0xff) | (b[p + 5] & 0xff) << 8 | (b[p + 6] & 0xff) << 16 | (long) (b[p + 7] & 0xff) << 24;
            if (p + 8 + length > n) {
                return 0;
            }
            image(b, p + 8, (int) length);
            return 8 + (int) length;
        }
        incomplete |= r < 0;

        // maintenance counters (MaintenanceCounterCommand): ESC GS M 'R' type id, ESC GS M 'C' 1 id
        if ((r = match(b, p, n, 0x1b, 0x1d, 0x4d, 0x52, ANY, ANY)) > 0) {
            int type = b[p + 4], id = b[p + 5];
            if (type >= 0 && type < 2 && id >= 0 && id < 3) {
                long value = counters[type][id];
                reply.write(new byte[]{0x1b, 0x1d, 0x4d, (byte) type, 0x00, (byte) id,
                        (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value});
            }
            return r;
        }
        incomplete |= r < 0;
        if ((r = match(b, p, n, 0x1b, 0x1d, 0x4d, 0x43, 0x01, ANY)) > 0) {
            if (b[p + 5] >= 0 && b[p + 5] < 3) {
                counters[1][b[p + 5]] = 0;
                event("user counter " + b[p + 5] + " cleared");
            }
            return r;
        }
        incomplete |= r < 0;

        // network (NetworkConfigurationCommand): ESC # T item LF NUL, ESC # T item = value LF NUL
        if ((r = match(b, p, n, 0x1b, 0x23, 0x54, ANY, 0x0a, 0x00)) > 0) {
            int item = "DIMG".indexOf((char) b[p + 3]);
            if (item >= 0) {
                reply.write(new byte[]{0x1b, 0x23, 0x54, b[p + 3], 0x2c});
                reply.write(ascii(network[item]));
                reply.write(new byte[]{0x0a, 0x00});
            } else if (b[p + 3] == '*') {
                System.arraycopy(networkFactory, 0, network, 0, network.length);
                event("network set to factory values");
            } else if (b[p + 3] == 'W') {
                event("network written");
                reset(true);
            }
            return r;
        }
        incomplete |= r < 0;
        if ((r = match(b, p, n, 0x1b, 0x23, 0x54, ANY, 0x3d)) > 0) {
            int end = find(b, p + 5, n, 0x0a, 0x00);
            if (end < 0) {
                return 0;
            }
            int item = "DIMG".indexOf((char) b[p + 3]);
            if (item >= 0) {
                network[item] = new String(b, p + 5, end - p - 5, StandardCharsets.ISO_8859_1);
            }
            return end + 2 - p;
        }
        incomplete |= r < 0;

        // Bluetooth (BluetoothSettingCommand): ESC FS & R mark NUL, ESC FS & S mark value NUL, ESC FS & W NUL
        if ((r = match(b, p, n, 0x1b, 0x1c, 0x26, 0x52, ANY, 0x00)) > 0) {
            String value = switch (b[p + 4]) {
                case '2' -> btDeviceName;
                case '4' -> btIosPortName;
                case '5' -> flag(btDiscovery);
                case '9' -> flag(btAutoConnection);
                default -> null;
            };
            if (value != null) {
                reply.write(new byte[]{0x1b, 0x1c, 0x26, 0x52, b[p + 4]});
                reply.write(value.getBytes(StandardCharsets.UTF_8));
                reply.write(0x00);
            }
            return r;
        }
        incomplete |= r < 0;
        if ((r = match(b, p, n, 0x1b, 0x1c, 0x26, 0x53, ANY)) > 0) {
            int end = find(b, p + 5, n, 0x00);
            if (end < 0) {
                return 0;
            }
            String value = new String(b, p + 5, end - p - 5, StandardCharsets.UTF_8);
            switch (b[p + 4]) {
                case '2' -> btDeviceName = value;
                case '4' -> btIosPortName = value;
                case '5' -> btDiscovery = value.equals("0");
                case '9' -> btAutoConnection = value.equals("0");
                default -> { }
            }
            return end + 1 - p;
        }
        incomplete |= r < 0;
        if ((r = match(b, p, n, 0x1b, 0x1c, 0x26, 0x57, 0x00)) > 0) {
            event("Bluetooth settings written");
            reset(true);
            return r;
        }
        incomplete |= r < 0;

        // barcode reader (BarcodeReaderSettingCommand, PrinterMonitor): ESC GS B 0 pL pH data passed on to
        // the reader; ESC GS B 1 information (bit 1: a reader is attached, bit 0: data waits); ESC GS B 2
        // the data waiting (pL pH data); ESC GS B 3 (monitoring starts) has no answer
        if ((r = match(b, p, n, 0x1b, 0x1d, 0x42, 0x30, ANY, ANY)) > 0) {
            int length = (b[p + 4] & 0xff) + (b[p + 5] & 0xff) * 256;
            if (p + 6 + length > n) {
                return 0;
            }
            if (readerAttached) {
                reader(new String(b, p + 6, length, StandardCharsets.ISO_8859_1));
            }
            return 6 + length;
        }
        incomplete |= r < 0;
        if ((r = match(b, p, n, 0x1b, 0x1d, 0x42, ANY)) > 0 && b[p + 3] != 0x30) {
            if (b[p + 3] == 0x31) {
                reply.write(new byte[]{0x1b, 0x1d, 0x42, 0x31, (byte) ((readerAttached ? 2 : 0) | (readerOutput.size() > 0 ? 1 : 0))});
            } else if (b[p + 3] == 0x32) {
                replyWithLength(reply, new byte[]{0x1b, 0x1d, 0x42, 0x32}, readerOutput.toByteArray());
                readerOutput.reset();
            }
            return r;
        }
        incomplete |= r < 0;

        // customer display (DisplayTest): ESC GS C 0 pL pH text for the display; ESC GS C 1 answered
        // ESC GS C 1 n, bit 1 of n set when a display is attached
        if ((r = match(b, p, n, 0x1b, 0x1d, 0x43, 0x30, ANY, ANY)) > 0) {
            int length = (b[p + 4] & 0xff) + (b[p + 5] & 0xff) * 256;
            if (p + 6 + length > n) {
                return 0;
            }
            if (displayAttached) {
                display.add(new String(b, p + 6, length, StandardCharsets.UTF_8));
                event("display shows \"" + display.get(display.size() - 1) + "\"");
            }
            return 6 + length;
        }
        incomplete |= r < 0;
        if ((r = match(b, p, n, 0x1b, 0x1d, 0x43, 0x31)) > 0) {
            reply.write(new byte[]{0x1b, 0x1d, 0x43, 0x31, (byte) (displayAttached ? 2 : 0)});
            return r;
        }
        incomplete |= r < 0;

        // USB serial number (UsbSerialNumberCommand): ESC # # W '8' , 8 characters, or ESC # # W 0x10 , 16 characters
        if ((r = match(b, p, n, 0x1b, 0x23, 0x23, 0x57, ANY, 0x2c)) > 0) {
            int length = b[p + 4] == '8' ? 8 : b[p + 4] & 0xff;
            if (p + 6 + length > n) {
                return 0;
            }
            String serial = new String(b, p + 6, length, StandardCharsets.ISO_8859_1);
            usbSerial = serial.equals("????????") ? "" : serial;
            event("USB serial number set to \"" + usbSerial + "\"");
            reset(true); // stored, then the printer restarts (UsbSerialNumberSetting waits for a hard reset)
            return 6 + length;
        }
        incomplete |= r < 0;

        // Our own commands (CommandBuilder, EnglishSampleReceipts): ESC GS A n alignment, ESC GS E n
        // bold, ESC GS D n cash drawer on channel n ('1' or '2')
        if ((r = match(b, p, n, 0x1b, 0x1d, ANY, ANY)) > 0 && "AED".indexOf(b[p + 2]) >= 0) {
            if (b[p + 2] == 'D') {
                event("drawer " + (char) b[p + 3]);
            }
            return r;
        }
        incomplete |= r < 0;

        // ESC d n: cut (com.starmicronics.command.CutCommands)
        if ((r = match(b, p, n, 0x1b, 0x64, ANY)) > 0) {
            counters[0][2]++;
            counters[1][2]++;
            event("cut");
            return r;
        }
        incomplete |= r < 0;

        return incomplete ? 0 : 1;
    }

    private void endRaster() {
        if (rasterHeight > 0) {
            event("raster image " + rasterWidth + "x" + rasterHeight);
        }
        rasterWidth = 0;
        rasterHeight = 0;
    }

    // ESC GS ) L pL pH fn [kcH kcL]. The replies fit LogoManager as written, whose reply headers
    // to skip are empty (LogoManager.java:100, 107, 114, 298): the spaces come bare, the key list
    // and a logo's size after ESC GS fn.
    private void logo(byte[] b, int q, int length, ByteArrayOutputStream reply) throws IOException {
        if (length < 1) {
            return;
        }
        byte[] header = {0x1b, 0x1d, b[q]};
        String key = length >= 3 ? new String(b, q + 1, 2, StandardCharsets.ISO_8859_1) : null;
        switch (b[q]) {
            case '1', '2' -> {
                int used = 0;
                for (Logo logo : logos.values()) {
                    used += logo.size();
                }
                reply.write(ascii(Integer.toString(b[q] == '1' ? logoArea : logoArea - used)));
                reply.write(0x00);
            }
            case '3' -> {
                ByteArrayOutputStream list = new ByteArrayOutputStream();
                for (String stored : logos.keySet()) {
                    list.write(ascii(stored));
                }
                list.write(new byte[]{0x0a, 0x00});
                byte[] keys = list.toByteArray();
                replyWithLength(reply, header, keys);
            }
            case '4' -> {
                if (key != null) {
                    Logo logo = logos.get(key);
                    byte[] size = ascii(logo != null ? Integer.toString(logo.size()) : "");
                    reply.write(header);
                    reply.write(concat(concat(new byte[]{b[q + 1], b[q + 2]}, size), new byte[]{0x0a, 0x00}));
                }
            }
            case '6' -> {
                if (key != null && logos.remove(key) != null) {
                    event("logo removed " + key);
                }
            }
            case '7' -> {
                logos.clear();
                event("logos cleared");
            }
            case '8' -> {
                if (key != null) {
                    Logo logo = logos.get(key);
                    event(logo != null ? "logo printed " + key + " (" + logo.width() + "x" + logo.height() + ")" : "no logo " + key);
                }
            }
            default -> { }
        }
    }

    // ESC GS 8 L p1 p2 p3 p4 fn [kcH kcL] xL xH yL yH data
    private void image(byte[] b, int q, int length) {
        boolean store = length >= 7 && b[q] == '5';
        int at = store ? q + 3 : q + 1;
        if (length < 1 || !(store || b[q] == '9') || at + 4 > q + length) {
            return;
        }
        int width = (b[at] & 0xff) + (b[at + 1] & 0xff) * 256;
        int height = (b[at + 2] & 0xff) + (b[at + 3] & 0xff) * 256;
        byte[] data = Arrays.copyOfRange(b, at + 4, q + length);
        if (!store) {
            event("image printed (" + width + "x" + height + ")");
            return;
        }
        String key = new String(b, q + 1, 2, StandardCharsets.ISO_8859_1);
        Logo logo = new Logo(width, height, data);
        int free = logoArea;
        for (Map.Entry<String, Logo> stored : logos.entrySet()) {
            free -= stored.getKey().equals(key) ? 0 : stored.getValue().size();
        }
        if (logo.size() > free) {
            event("logo not stored " + key + ": logo area full");
            return;
        }
        logos.put(key, logo);
        event("logo stored " + key + " (" + logo.size() + " bytes)");
    }

    // Memory byte and bits of each setting-code slot (BarcodeReaderSettingInfo's memory information)
    private static final String READER_SLOTS = " 0A4=0/16 8AC=64/15 8B6=65/64 8B0=65/1 8142=84/255 8162=86/255"
            + " 8152=85/255 AA7=128/128 AB9=129/12 BA7=152/128 BB9=153/12 CA7=176/128 CB9=177/12 A082=136/255"
            + " DA7=200/128 DB9=201/12 GA7=272/128 GB9=273/12 GA0=272/1 FA7=248/128 FB9=249/12 FBB=249/192"
            + " KA7=368/128 KBB=369/192 EA7=224/128 EB9=225/12 LA7=392/128 HA7=296/128 IA7=320/128 JA7=344/128"
            + " MA7=416/128 NA7=440/128 OA7=464/128 PA7=488/128 QA7=512/128 RA7=536/128 SA7=560/128 TA7=584/128 ";

    // The reader takes commands that end with CR: ESC Z L S T empties its output, "MEMORY?" puts its
    // setting memory there, and a setting code (BarcodeReaderValue.code) is a slot and a number, its
    // last digit (the last three of seven characters), which goes into the slot's bits from the lowest.
    private void reader(String commands) {
        for (String command : commands.split("\r")) {
            int digits = command.length() == 7 ? 3 : 1;
            int at = command.length() > digits ? READER_SLOTS.indexOf(" " + command.substring(0, command.length() - digits) + "=") : -1;
            if (command.equals("\u001bZLST")) {
                readerOutput.reset();
            } else if (command.equals("MEMORY?")) {
                readerOutput.writeBytes(readerMemory);
            } else if (at >= 0 && command.substring(command.length() - digits).matches("\\d+")) {
                String[] slot = READER_SLOTS.substring(at + 1, READER_SLOTS.indexOf(' ', at + 1)).split("[=/]");
                int memory = Integer.parseInt(slot[1]);
                int mask = Integer.parseInt(slot[2]);
                int value = Integer.parseInt(command.substring(command.length() - digits)) << Integer.numberOfTrailingZeros(mask);
                readerMemory[memory] = (byte) ((readerMemory[memory] & ~mask) | (value & mask));
                event("reader setting " + command);
            }
        }
    }

    // Soft reset: silent for a while, the ETB counter back to 0. Hard reset: also drops every
    // connection once the replies to the commands before it are out, and takes none until it is over.
    private void reset(boolean hard) {
        etb = 0;
        etbArmed = false;
        hardReset = hard;
        silentUntil = System.currentTimeMillis() + (hard ? hardResetMillis : softResetMillis);
        event(hard ? "hard reset" : "soft reset");
        dropConnections |= hard;
    }

    // ---- helpers ----

    // header pL pH body, pL pH = body length
    private static void replyWithLength(ByteArrayOutputStream reply, byte[] header, byte[] body) throws IOException {
        reply.write(header);
        reply.write(new byte[]{(byte) body.length, (byte) (body.length >> 8)});
        reply.write(body);
    }

    // BluetoothSetting.analyze takes '0' as on.
    private static String flag(boolean on) {
        return on ? "0" : "1";
    }

    // Fixed 16 characters, NUL-padded (FirmwareInfo.analyzeConstPrinterInfo).
    private static String fixed16(String value) {
        StringBuilder text = new StringBuilder(value.length() > 16 ? value.substring(0, 16) : value);
        while (text.length() < 16) {
            text.append('\0');
        }
        return text.toString();
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static byte[] concat(byte[] first, byte[] second) {
        byte[] both = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, both, first.length, second.length);
        return both;
    }

    private static String hex(byte[] b, int offset, int length) {
        StringBuilder text = new StringBuilder();
        for (int i = offset; i < offset + length; i++) {
            text.append(String.format("%02X ", b[i]));
        }
        return text.toString().trim();
    }

    private void event(String text) {
        events.add(text);
        log(text);
    }

    private void log(String text) {
        if (log) {
            System.out.println(text);
        }
    }

    private synchronized void closeDataSockets() {
        for (Socket socket : new ArrayList<>(dataSockets)) {
            close(socket);
        }
        dataSockets.clear();
    }

    private static void close(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // closing anyway
        }
    }

    private static Thread thread(String name, Runnable body) {
        Thread thread = new Thread(body, "stand-in printer " + name);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }
}
