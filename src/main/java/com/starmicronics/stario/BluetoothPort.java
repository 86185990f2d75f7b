/*
 * Provides a printer port over a Bluetooth RFCOMM socket to a device already bonded with the
 * phone. The constructor parses the port settings and connects; readPort, writePort and readStatus
 * call connect again each time, so after disconnect clears the socket the next I/O reopens it.
 * Status and device queries follow one pattern: write a request, then poll the non-blocking
 * readPort with short sleeps until StatusParser finds a complete reply or a deadline of at least
 * ten seconds passes. Checked blocks run as a pair: beginCheckedBlock writes a command batch and
 * waits for the printer to report the block started, and endCheckedBlock writes terminators and
 * waits for completion. Both have separate StarLine and ESCPOS branches, chosen by the protocol
 * field. The static cachedResponse carries a reply captured by readStatusReply over to the ESCPOS
 * polling loops.
 */
package com.starmicronics.stario;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class BluetoothPort extends PrinterPort {
    // Port names carry a three-character prefix followed by the paired device's
    // name or Bluetooth address. A bare prefix selects the first bonded printer.

    private final String prefix = "BT:";

    /**
     * Static, so every instance shares it. readStatusReply stores a raw reply containing an 0x1B
     * byte here, and the ESCPOS loops in beginCheckedBlock and endCheckedBlock read that reply
     * instead of reading the port, then set it back to null.
     */
    private static byte[] cachedResponse;

    /**
     * The full port name, prefix included; substring(3) is the device name or address that connect
     * matches. findBondedPrinterAddress replaces a bare prefix with the prefix plus a concrete
     * address.
     */
    private String deviceName;
    /**
     * Null means not connected. connect returns early while it is non-null, and disconnect and the
     * connect failure paths reset it to null.
     */
    private BluetoothSocket socket = null;
    private InputStream inputStream;
    private OutputStream outputStream;
    /**
     * Set by parseSettings; when true, writePort flushes the output stream after each write.
     */
    private boolean flushOnWrite;
    /**
     * The caller's timeout in milliseconds; every polling loop uses the larger of this and 10000.
     */
    private int timeoutMillis;
    private String portSettings;
    /**
     * Starts equal to timeoutMillis. readDipSwitch1 or setEndCheckedBlockTimeoutMillis may replace
     * it, and endCheckedBlock raises it to at least 10000 ms.
     */
    private int endCheckedBlockTimeout;
    /**
     * Chooses the socket factory in connect: true calls createRfcommSocketToServiceRecord
     * directly, false calls the insecure variant through reflection.
     */
    private boolean secureConnection = false;
    /**
     * Thrown and caught only inside connect's retry loop. It turns an adapter that is off or
     * disabled into one more attempt instead of an immediate failure.
     */
    class AdapterException extends Exception
    {
        AdapterException(String message)
        {
            super(message);
        }
    }

    /**
     * Every branch compares against "StarLine" or "ESCPOS"; readStatus returns null for any other
     * value.
     */
    private String protocol = "StarLine";

    /**
     * Both start empty and are filled by queryModelAndVersion from the map returned by
     * StatusParser.parseModelInfo. A key missing from that map leaves the field null.
     */
    private String modelName = "";
    private String firmwareVersion = "";
    /**
     * True when StatusParser.parseConnectTimeout returned anything but -1. It makes connect use
     * the timed retry loop instead of a single attempt.
     */
    private boolean connectRetry = false;
    /**
     * Budget in milliseconds for connect's retry loop, measured from before the first attempt.
     */
    private int  connectTimeout = 0;
    /**
     * -1 means no delay was configured; otherwise it holds 0 to 255 from parseNumberField. It adds
     * a command to the beginCheckedBlock batch and stretches the endCheckedBlock deadline to
     * (delay + 3) * 1000 ms.
     */
    private int checkedBlockDelay = -1;

    private static Vector<BluetoothSocket> openSockets = new Vector<BluetoothSocket>();
    
    /**
     * Stores the arguments, then connects at once, so construction throws PortException if the
     * printer cannot be found or reached.
     */
    BluetoothPort(String arg_deviceName, String arg_portSettings, int arg_timeoutMillis) throws PortException
    {
        deviceName = arg_deviceName;
        portSettings = arg_portSettings;
        timeoutMillis = arg_timeoutMillis;
        endCheckedBlockTimeout = arg_timeoutMillis;

        this.connect();
    }

    /**
     * Checks whether the first three characters of the port name match the expected prefix.
     * @param portName port name
     * @return boolean
     */
    static boolean hasPortPrefix(String portName)
    {
        // Names shorter than three characters cannot hold the prefix; returning early also keeps
        // substring(0, 3) from throwing.
        if(portName.length() < 3)
        {
            return false;
        }

        // The comparison ignores case, so "bt:Printer" is accepted as well as "BT:Printer".
        if((portName.substring(0, 3)).equalsIgnoreCase("BT:"))
        {
            return true;
        }
        else
        {
            return false;
        }
    }


    /**
     * Works in two passes: the first sums the lengths to size the result, and the second copies
     * each array at a running offset. For arrays of 2 and 4 bytes the result has 6 bytes, with the
     * second array starting at index 2. An empty list yields an empty array, and a null element
     * throws NullPointerException.
     */
    private static byte[] concatBytes(List<byte[]> commandsList){

        int cmdSize = 0;
        for (int i = 0; i < commandsList.size(); i++) {
            cmdSize += commandsList.get(i).length ;
        }

        byte [] combinedArray = new byte[cmdSize];

        int start = 0;
        for (int i = 0; i < commandsList.size(); i++) {

            System.arraycopy(commandsList.get(i), 0, combinedArray, start, commandsList.get(i).length);

            start += commandsList.get(i).length;

        }

        return combinedArray;

    }

    /**
     * Sends command and pattern as a single write, then reads the reply into a 128-byte buffer.
     * StatusParser.extractBetween returns the bytes framed by the echoed command and the pattern.
     * If the buffer fills without a match, or the deadline passes, the method fails with
     * PortException.
     */
    private byte[] sendCommandAndAwaitReply(byte[] command, byte[] pattern) throws PortException
    {
        byte[] commandStringBytes=new byte[command.length+pattern.length];

        System.arraycopy(command ,0,commandStringBytes ,0,command.length);
        System.arraycopy(pattern ,0,commandStringBytes ,command.length,pattern.length);

        try {
            this.writePort(commandStringBytes, 0, commandStringBytes.length);
        }catch (PortException e)
        {
            throw new PortException(e.getMessage());
        }

        // The deadline is never below 10 s: a timeoutMillis of 3000 still waits 10000 ms, while
        // 15000 waits 15000 ms.
        int endTimeout = timeoutMillis;
        if(10000 > timeoutMillis)
        {
            endTimeout = 10000;
        }
        long start = System.currentTimeMillis();
        byte []buffer=new byte[128];
        byte[] response=null;
        int readLength=0;

        try{

            while (buffer.length > readLength )
            {
                readLength += this.readPort(buffer, readLength, buffer.length - readLength);

                // A parse is attempted only once enough bytes have arrived to hold both markers.
                // Only the filled part of the buffer is copied, so extractBetween never sees
                // unfilled zeros.
                if (command.length+pattern.length <= readLength) {
                    byte[] readDataResponse = new byte[readLength];
                    System.arraycopy(buffer, 0, readDataResponse, 0, readDataResponse.length);
                    response = StatusParser.extractBetween(readDataResponse, command, pattern);
                }

                if (response != null) {
                    break;
                }

                // readPort returns 0 at once when nothing is available, so this pause keeps the
                // loop from spinning. An interrupt is ignored and polling goes on.
                try {
                    Thread.sleep(50);//Wait 50 ms
                } catch (InterruptedException e) {
                }

                if ((System.currentTimeMillis() - start) > endTimeout) {
                    throw new TimeoutException("There was no response of the device within the timeout period.");
                }
            }
        }
        catch (TimeoutException e)
        {
            throw new PortException(e.getMessage());
        }
        catch (PortException e)
        {
            throw new PortException(e.getMessage());
        }

        if (null == response) {
            throw new PortException("Failed to parse dip-switch1 condition.");
        }
        return response;
    }

    /**
     * Lists bonded devices that pass isPrinterAddress, naming each port "BT:" plus the device name
     * and passing the address as the second PortInfo field. A missing or disabled adapter yields
     * an empty list rather than an exception.
     */
    public static ArrayList<PortInfo> discoverPrinters(String arg_port) throws PortException
    {
        ArrayList<PortInfo> detectedList = new ArrayList<>();

        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();

        if(null != btAdapter && btAdapter.isEnabled()) {
            Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    if (isPrinterAddress(device.getAddress())) {
                        PortInfo info = new PortInfo("BT:" + device.getName(),
                                device.getAddress(),
                                "",
                                "");
                        detectedList.add(info);
                    }
                }
            }

        }

        //Match port with given arg.
        if(!arg_port.equals(""))
        {
            ArrayList<PortInfo> forwardedList = new ArrayList<>();

            // Both sides drop their three-character prefix and are upper-cased, so the filter is a
            // case-insensitive prefix match on the device name. For example, "BT:tsp" keeps
            // "BT:TSP100" and drops "BT:mPOP".
            String procArg = arg_port.substring(3).toUpperCase();

            for (PortInfo info: detectedList)
            {
                String thisPortName = info.getPortName();

                thisPortName = thisPortName.substring(3);
                thisPortName = thisPortName.toUpperCase();

                if (thisPortName.startsWith(procArg))
                    forwardedList.add(info);
            }

            return forwardedList;
        }

        return detectedList;
    }

    /**
     * Always refreshes the model name and firmware version. DIP switch 1 is read only when the
     * model name is empty and the first three characters of the firmware version parse to at least
     * 2.0: "2.1" reads it, "1.0" skips it. A version that is not numeric becomes a PortException.
     */
    private void initDeviceInfo() throws PortException {

        try {
            this.queryModelAndVersion();
            if(modelName.equals(""))
            {
                try{
                    if(Float.parseFloat(firmwareVersion.substring(0,3)) >= 2.0F) {
                        this.readDipSwitch1();
                    }
                }catch (NumberFormatException e){
                    throw new PortException(e.getMessage());
                }
            }
        } catch (PortException e) {
            throw new PortException(e.getMessage());
        }
    }

    // Queries the printer's model name and firmware version
    private void queryModelAndVersion() throws PortException {
        // Written unframed; the reply is then found between the header and delimiter defined
        // below.
        byte [] modelVersionQuery = {0x1b, 0x23, 0x2a, 0x0a, 0x00};

        try {
            this.writePort(modelVersionQuery, 0, modelVersionQuery.length);
        }
        catch (PortException e)
        {
            throw new PortException(e.getMessage());
        }

        // The same floor of 10 s as the other polling loops.
        int endTimeout = timeoutMillis;
        if(10000 > timeoutMillis)
        {
            endTimeout = 10000;
        }
        long start = System.currentTimeMillis();
        byte []buffer = new byte[128];
        byte[] response = null;
        int readLength = 0;

        // extractBetween returns the bytes between this four-byte header and the two-byte
        // delimiter, and parseModelInfo splits them into model and version.
        byte[] command = new byte[] {0x1b, 0x23, 0x2a, 0x2c};
        byte[] delimiter = new byte[] {0x0A, 0x00};

        try{
            while (buffer.length > readLength)
            {
                readLength += this.readPort(buffer, readLength, buffer.length - readLength);
                if (command.length + delimiter.length <= readLength) {
                    byte[] readDataResponse = new byte[readLength];
                    System.arraycopy(buffer, 0, readDataResponse, 0, readDataResponse.length);
                    // The whole filled prefix is rescanned on every poll, so a reply split across
                    // reads is still found once its last byte arrives.
                    response = StatusParser.extractBetween(readDataResponse, command, delimiter);
                }

                if (response != null) {
                    break;
                }

                try {
                    Thread.sleep(50);//Wait 50 ms
                } catch (InterruptedException e) {
                }

                if ((System.currentTimeMillis() - start) > endTimeout)
                {
                    throw new TimeoutException("There was no response of the device within the timeout period.");
                }

            }
        }
        catch (TimeoutException e)
        {
            throw new PortException(e.getMessage());
        }
        catch (PortException e)
        {
            throw new PortException(e.getMessage());
        }

        if (null == response) {
            throw new PortException("Failed to parse model and version");
        }

        // The map is keyed by the string forms of the StatusParser.InfoKey constants.
        Map<String, String> infoMap = StatusParser.parseModelInfo(response);
        
        modelName = infoMap.get(StatusParser.InfoKey.MODEL_NAME.toString());
        firmwareVersion = infoMap.get(StatusParser.InfoKey.FW_VERSION.toString());

    }

    /**
     * Filters the bonded devices in discovery, in connect and in findBondedPrinterAddress. The
     * address is upper-cased first, so lower-case hex digits compare the same as upper-case.
     */
    private static boolean isPrinterAddress(String address) {
        String addrPrefix = address.toUpperCase();

        if (addrPrefix.startsWith("") ||
                addrPrefix.startsWith("") ||
                addrPrefix.startsWith("") ||
                addrPrefix.startsWith("") ||
                addrPrefix.startsWith("")) {
            return true;
        }

        return false;
    }

    /**
     * Applies two patterns: first the outer one, then the first run of decimal digits inside its
     * match. It returns -1 when either finds nothing or the number exceeds 255, so "20" gives 20
     * and "300" gives -1. A run of more digits than an int holds makes Integer.parseInt throw
     * NumberFormatException.
     */
    private static int parseNumberField(String text) {
        Pattern p = Pattern.compile("");
        Matcher m = p.matcher(text);

        if (m.find()) {
            String foundStr = m.group();

            m = Pattern.compile("[0-9]+").matcher(foundStr);
            if (m.find()) {
                int number = Integer.parseInt(m.group());

                if (255 >= number) {
                    return number;
                }
            }
        }

        return -1;
    }

    /**
     * Unlike the other queries, this reads inputStream directly, polling every 100 ms until at
     * least 7 bytes have arrived or the deadline passes. It then searches for a 7-byte frame and
     * passes the byte at offset 4 to StatusParser.computeDelay.
     */
    private void readDipSwitch1() throws PortException {
        byte [] modelVersionQuery = {};

        try {
            this.writePort(modelVersionQuery, 0, modelVersionQuery.length);
        }
        catch (PortException e)
        {
            throw new PortException(e.getMessage());
        }

        int endTimeout = timeoutMillis;
        if(10000 > timeoutMillis)
        {
            endTimeout = 10000;
        }

        long start = System.currentTimeMillis();

        byte [] response = new byte[100];
        int readLength = 0;
        int bytesRead;

        try {
            while (true) {
                // Checking available() first keeps read from blocking past the deadline when the
                // printer sends nothing.
                if (inputStream.available() > 0) {
                    bytesRead = inputStream.read(response, readLength, response.length - readLength);
                    readLength += bytesRead;

                    if (readLength >= 7) {
                        break;
                    }
                }

                if (System.currentTimeMillis() - start > endTimeout) {
                    throw new TimeoutException("There was no response of the device within the timeout period.");
                }

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }
        } catch (IOException e) {
            throw new PortException(e.getMessage());
        } catch (TimeoutException e) {
            throw new PortException(e.getMessage());
        }

        boolean detectFlg = false;
        int index = 0;
        // A sliding scan: each step moves index forward and shrinks readLength, so index + 6 never
        // passes the last byte read. With 9 bytes read, offsets 0, 1 and 2 are tried.
        while (7 <= readLength) {
            // The frame must have fixed bytes at offsets 0 to 3 and at 5 and 6. Offset 4 holds the
            // switch value and may be anything.
            if ((0x1B == response[index])
                    && (0x23 == response[index+1])
                    && (0x2C == response[index+2])
                    && (0x31 == response[index+3])
                    && (0x0A == response[index+5])
                    && (0x00 == response[index+6])) {
                detectFlg = true;
                break;
            }

            index++;
            readLength--;
        }

        if (true != detectFlg) {
            throw new PortException("Failed to parse dip-switch1 condition.");
        }

        byte[] cutDelayBytes = new byte[1];
        cutDelayBytes[0] = response[index+4];
        // computeDelay receives the single switch byte and timeoutMillis. A result of zero leaves
        // endCheckedBlockTimeout unchanged.
        int cutDelay = StatusParser.computeDelay(cutDelayBytes, timeoutMillis);

        if(cutDelay != 0) {
            endCheckedBlockTimeout = cutDelay;
        }
    }

    /**
     * Takes the first device in the bonded set whose address passes isPrinterAddress, and rewrites
     * deviceName to the prefix plus that address. connect's address match then finds the same
     * device. Callers check for a null adapter before calling.
     */
    private void findBondedPrinterAddress() throws PortException
    {
        BluetoothAdapter btAdapter;
        btAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();
        BluetoothDevice[] devices = pairedDevices.toArray(new BluetoothDevice[pairedDevices.toArray().length]);
        String addressFormat = "";
        for (int i=0; i<devices.length;i++)
        {
            addressFormat = devices[i].getAddress();
            if (isPrinterAddress(addressFormat))
            {
                deviceName = "BT:" + addressFormat;
                return;
            }
        }

        throw new PortException("Cannot find bluetooth printer");
    }

    /**
     * Opens the Bluetooth socket to the printer unless it is already open.
     * @throws PortException
     */
    private void connect() throws PortException
    {
        // This early return lets readPort, writePort and readStatus call connect before every
        // operation without reopening a live socket.
        if (socket != null) {
            return;
        }

        try {
            // Settings are parsed again on every real connect, so flushOnWrite, secureConnection,
            // checkedBlockDelay and the retry settings always reflect portSettings.
            this.parseSettings();

            BluetoothAdapter btAdapter=BluetoothAdapter.getDefaultAdapter();
            if(null == btAdapter)
            {
                throw new PortException("No bluetooth adapter found");
            }

            // The single-attempt path: any failure here ends the call with PortException.
            if(!connectRetry) {
                if(btAdapter.getState() != BluetoothAdapter.STATE_ON)
                {
                    throw new PortException("bluetooth adapter is off");
                }

                // A bare prefix names no device, so the first bonded printer address is chosen.
                if(deviceName.length() == 3)
                {
                    findBondedPrinterAddress();
                }

                BluetoothDevice device = null;

                Set<BluetoothDevice> remoteDevices = btAdapter.getBondedDevices();
                BluetoothDevice[] devices = remoteDevices.toArray(new BluetoothDevice[remoteDevices.toArray().length]);

                // Matching tries the exact device name first. Only if that fails, and the text
                // after the prefix is a valid address, is it matched against device addresses.
                // Both matches also require isPrinterAddress.
                for(int i = 0; i<devices.length; i++){
                    if(devices[i].getName().equals(deviceName.substring(3)) &&
                            isPrinterAddress(devices[i].getAddress()))
                    {
                        device = devices[i];
                        break;
                    }
                }

                if(device == null)
                {
                    // BluetoothAdapter.checkBluetoothAddress accepts only the upper-case,
                    // colon-separated form, such as "00:11:22:AA:BB:CC".
                    if(BluetoothAdapter.checkBluetoothAddress(deviceName.substring(3)))
                    {
                        for(int i = 0; i < devices.length; i++)
                        {
                            if(devices[i].getAddress().equals(deviceName.substring(3)) &&
                                    isPrinterAddress(devices[i].getAddress()))
                            {
                                device = devices[i];
                                break;
                            }
                        }
                    }
                }

                if(device == null)
                {
                    throw new PortException("Cannot find printer");
                }

                if(secureConnection) {
                    socket=device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")); // secure method
                }
                else {
                    // The insecure factory is looked up through reflection; if it is absent, the
                    // NoSuchMethodException handler below turns that into a PortException.
                    Method m = device.getClass().getMethod(
                            "createInsecureRfcommSocketToServiceRecord", new Class[] {UUID.class});
                    socket = (BluetoothSocket) m.invoke(device, UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                }
                // Cancel device discovery if it is running
                if (btAdapter.isDiscovering()) {
                    btAdapter.cancelDiscovery();
                }
                // Blocks until the link is up or fails with IOException, which the outer handler
                // below catches.
                socket.connect(); //throws IOException;

                // Short pause before the streams are used
                Thread.sleep(100);

                outputStream = socket.getOutputStream();
                inputStream = socket.getInputStream();
            }
            else {
                // The retry path repeats the whole lookup and connect. AdapterException and
                // IOException lead to another attempt 500 ms later, while a PortException such as
                // "Cannot find printer" ends the call at once. For example, with connectTimeout
                // 10000, attempts continue until one fails after more than 10 s have passed.
                long endTime;
                long startTime = System.currentTimeMillis();
                long currentTime;
                String exceptionClassName;
                String exceptionMessage;
                while (true) {
                    try{
                        if(btAdapter.getState() != BluetoothAdapter.STATE_ON)
                        {
                            // Two adapter checks, each with its own code in the message, so the
                            // final timeout message shows which check failed last.
                            throw new AdapterException("Adapter failed: code 001");
                        }
                        if(!btAdapter.isEnabled())
                        {
                            throw new AdapterException("Adapter failed: code 002");
                        }
                        if(deviceName.length() == 3)
                        {
                            findBondedPrinterAddress();
                        }

                        BluetoothDevice device = null;

                        Set<BluetoothDevice> remoteDevices = btAdapter.getBondedDevices();
                        BluetoothDevice[] devices = remoteDevices.toArray(new BluetoothDevice[remoteDevices.toArray().length]);

                        for(int i = 0; i<devices.length; i++){
                            if(devices[i].getName().equals(deviceName.substring(3)) &&
                                    isPrinterAddress(devices[i].getAddress()))
                            {
                                device = devices[i];
                                break;
                            }
                        }

                        if(device == null)
                        {
                            if(BluetoothAdapter.checkBluetoothAddress(deviceName.substring(3)))
                            {
                                for(int i = 0; i < devices.length; i++)
                                {
                                    if(devices[i].getAddress().equals(deviceName.substring(3)) &&
                                            isPrinterAddress(devices[i].getAddress()))
                                    {
                                        device = devices[i];
                                        break;
                                    }
                                }
                            }
                        }

                        if(device == null)
                        {
                            throw new PortException("Cannot find printer");
                        }

                        if(secureConnection) {
                            socket=device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")); // secure method
                        }
                        else {
                            Method m = device.getClass().getMethod(
                                    "createInsecureRfcommSocketToServiceRecord", new Class[] {UUID.class});
                            socket = (BluetoothSocket) m.invoke(device, UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                        }
                        // Cancel device discovery if it is running
                        if (btAdapter.isDiscovering()) {
                            btAdapter.cancelDiscovery();
                        }
                        socket.connect(); //throws IOException;

                        // Short pause before the streams are used
                        Thread.sleep(100);

                        outputStream = socket.getOutputStream();
                        inputStream = socket.getInputStream();

                        // Returns on the first successful attempt; the outer loop runs only after
                        // a caught failure.
                        return;
                    }catch (AdapterException e) {
                        exceptionClassName = e.getClass().toString();
                        exceptionMessage = e.getMessage();
                    }catch (IOException e) {
                        exceptionClassName = e.getClass().toString();
                        exceptionMessage = e.getMessage();

                        // A failed socket is closed and the streams cleared, so the next attempt
                        // builds a new socket. socket must be null for connect to try again at
                        // all.
                        if (socket != null) {
                            socket.close(); //throws IOException;
                        }
                        socket = null;
                        outputStream = null;
                        inputStream = null;
                    }

                    endTime = System.currentTimeMillis();
                    currentTime = endTime - startTime;

                    // The elapsed time is checked only after a failed attempt. The message carries
                    // the class and text of the last caught exception.
                    if(connectTimeout < currentTime)
                    {
                        throw new PortException("Failed to connect port within the timeout period."
                                + exceptionClassName + " : " + exceptionMessage);
                    }

                    // Wait before the next attempt
                    Thread.sleep(500);
                }
            }
        } catch (PortException e) {
            // PortException is rethrown unchanged, so messages from the retry loop reach the
            // caller intact.
            throw e;
        } catch (IOException e) {
            // Reached only from the single-attempt path; errors while closing are ignored, so the
            // original IOException message is what the caller sees.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ce) {
                }
            }
            socket = null;
            e.printStackTrace();
            throw new PortException(e.getMessage());
        } catch (SecurityException e) {
            // Each remaining handler clears socket, so a later call starts a fresh connect instead
            // of reusing a partly built socket.
            socket = null;
            throw new PortException(e.getMessage());
        } catch (NoSuchMethodException e) {
            socket = null;
            throw new PortException("Need android version 3.1 to use unsecure method");
        } catch (IllegalArgumentException e) {
            socket = null;
            throw new PortException(e.getMessage());
        } catch (IllegalAccessException e) {
            socket = null;
            throw new PortException(e.getMessage());
        } catch (InvocationTargetException e) {
            socket = null;
            throw new PortException(e.getMessage());
        } catch (InterruptedException e) {
            socket = null;
            throw new PortException(e.getMessage());
        }

    }

    /**
     * Two formats. If "PORTABLE" appears anywhere, connections default to secure and
     * single-character fields between semicolons toggle flags. Otherwise, only the text after the
     * first semicolon is scanned for markers. The connect timeout is derived in both cases.
     */
    private void parseSettings()
    {
        String fieldString;
        // Locale.US keeps the upper-casing independent of the device's locale.
        if(portSettings.toUpperCase(Locale.US).contains("PORTABLE")){
            secureConnection = true; // portable printers default to a secure connection
            String[] settingFields = portSettings.split(";");

            for(String field : settingFields) {
                if(field.length() == 1) {
                    if (field.equals(""))
                    {
                        flushOnWrite = true;
                    }
                    else if (field.equals(""))
                    {
                        secureConnection = false;
                    }
                }
            }
        }
        else if(portSettings.contains(";"))
        {
            // Everything before the first semicolon is skipped, so markers there have no effect.
            int startIndex = portSettings.indexOf(';');
            startIndex++;

            fieldString = portSettings.substring(startIndex);

            if (fieldString.contains("")) {
                flushOnWrite = true;
            }
            if (fieldString.contains("")) {
                secureConnection = true;
            }

            if (fieldString.contains("")) {
                // parseNumberField may return -1 here, which leaves the delay unset.
                checkedBlockDelay = parseNumberField(fieldString);
            }

        }

        // The default connect timeout is the larger of timeoutMillis and 10000: 5000 gives 10000,
        // and 15000 gives 15000.
        int connectTimeoutDefault;
        if(timeoutMillis > 10000) {
            connectTimeoutDefault = timeoutMillis;
        }
        else {
            connectTimeoutDefault = 10000;
        }
        connectTimeout = StatusParser.parseConnectTimeout(portSettings, connectTimeoutDefault);
        // -1 from parseConnectTimeout means no retry; any other value turns on the retry loop with
        // that budget.
        connectRetry = connectTimeout != -1 ? true : false;

    }

    /**
     * Reads the printer status.
     */
    private PrinterStatus readStatus() throws PortException
    {
        // Ensures a connection, then runs one status exchange for the current protocol. A complete
        // StarLine status is whatever length StatusParser.getStatusLength reports for its first
        // byte; 0 means that byte does not start a status.
        int dwIn;
        long endTime;

        try {

            this.connect();

            if ("StarLine".equals(protocol)) {
                byte[] sendBytes = {0x1b, 0x1e, 0x61, 0x02};
                this.writePort(sendBytes,0, sendBytes.length);

                long endTimeout;
                if (10000 > timeoutMillis) {
                    endTimeout = 10000;
                } else {
                    endTimeout = timeoutMillis;
                }


                long start = System.currentTimeMillis();
                boolean newData;
                boolean hadNewData = false;
                boolean waitForCmd = true;

                PrinterStatus returnedStatus = new PrinterStatus();
                // The buffer matches PrinterStatus.raw in size, so a complete status always fits
                // when it is copied over.
                byte[] buffer = new byte[returnedStatus.raw.length];
                int bufferLength = 0;
                int validDataLength = 0;

                do {
                    Thread.sleep(100);//Wait 100 ms

                    // Each poll asks only for the space left, so data accumulates after the bytes
                    // already buffered.
                    dwIn = this.readPort(buffer, bufferLength, buffer.length - bufferLength);
                    newData = dwIn != 0;
                    bufferLength += dwIn;
                    validDataLength = 0;

                    if (bufferLength != 0) {
                        validDataLength = StatusParser.getStatusLength(buffer[0]);
                    }

                    // When the buffer does not start with a status header and holds more than 15
                    // bytes, only the last 15 are kept. With 20 bytes, bytes 5 to 19 move to the
                    // front.
                    if (validDataLength == 0 && 15 < bufferLength ) {
                        System.arraycopy(buffer, bufferLength - 15, buffer, 0, 15);
                        bufferLength = 15;
                    }

                    // Nothing new arrived after data did: look for a status header in the buffered bytes
                    if (validDataLength == 0 && !newData && hadNewData) {
                        // Tries the longest length first. A byte at distance i from the end whose
                        // status length equals i starts a status that ends exactly at the end of
                        // the buffer. With 12 bytes buffered and i = 9, the byte at index 3
                        // claiming 9 bytes is moved to the front.
                        for (int i = 15; i > 0; i--) {
                            if ((bufferLength - i >= 0) && (i == StatusParser.getStatusLength(buffer[bufferLength - i]))) {
                                System.arraycopy(buffer, bufferLength - i, buffer, 0, i);
                                bufferLength = i;
                                validDataLength = bufferLength;
                                break;
                            }
                        }
                    }

                    // A status counts as complete once the expected length has arrived. Extended
                    // fields are parsed only when it has at least 7 bytes.
                    if (validDataLength != 0 && validDataLength <= bufferLength) {
                        System.arraycopy(buffer, 0, returnedStatus.raw, 0, validDataLength);
                        returnedStatus.rawLength = validDataLength;

                        if (returnedStatus.rawLength >= 7) {
                            StatusParser.parseExtendedStatus(returnedStatus);
                        }

                        break;
                    }

                    endTime = System.currentTimeMillis();

                    waitForCmd = ((endTime - start) <= endTimeout);

                    // Remembering whether the previous poll got data means the recovery scan runs
                    // only on a quiet poll that follows one with data.
                    hadNewData = newData;

                } while (waitForCmd);

                // The loop exits without a break only after the deadline, so reaching here means
                // no complete status arrived.
                if (!waitForCmd) {
                    throw new PortException("There was no response of the device within the timeout period.");
                }

                return returnedStatus;
            }
            else if ("ESCPOS".equals(protocol)) {
                // ESCPOS status takes three request and reply rounds, 100 ms apart, for the cover,
                // the paper sensor and the online/cash drawer state. Flags from the first two
                // rounds are copied into the third status, which is returned. A round with an
                // empty reply counts its flag as false.
                boolean coverOpenFlg;
                boolean paperEmpty;
                PrinterStatus printerStatus;

                byte[] sendBytes = {};
                this.writePort(sendBytes,0, sendBytes.length);

                printerStatus = readStatusReply();

                if (printerStatus.rawLength >= 1) {
                    StatusParser.updateStatusByName(printerStatus, "CoverOpen");
                    coverOpenFlg = printerStatus.coverOpen;
                } else {
                    coverOpenFlg = false;
                }

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }

                ///// paper sensor
                byte[]  sendBytes_sensor = {};
                this.writePort(sendBytes_sensor,0, sendBytes_sensor.length);

                PrinterStatus printerStatus_sensor = readStatusReply();

                if (printerStatus_sensor.rawLength >= 1) {
                    StatusParser.updateStatusByName(printerStatus_sensor, "PaperEmpty");
                    paperEmpty = printerStatus_sensor.paperEmpty;

                    // The cover flag is carried into the sensor status only when the sensor reply
                    // had data.
                    if (coverOpenFlg) {
                        printerStatus_sensor.coverOpen = true;
                    }
                }
                else {
                    paperEmpty = false;
                }


                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }

                ///// cash drawer
                byte[]  sendBytes_drawer = {};
                this.writePort(sendBytes_drawer,0, sendBytes_drawer.length);

                PrinterStatus printerStatus_drawer = readStatusReply();

                if (printerStatus_drawer.rawLength >= 1) {
                    StatusParser.updateStatusByName(printerStatus_drawer, "Online/CashDrawer");
                    // The four cases together just copy coverOpenFlg and paperEmpty into the
                    // drawer status.
                    if (coverOpenFlg && paperEmpty) {
                        printerStatus_drawer.coverOpen = true;
                        printerStatus_drawer.paperEmpty = true;
                    } else if (!coverOpenFlg && paperEmpty) {
                        printerStatus_drawer.coverOpen  = false;
                        printerStatus_drawer.paperEmpty = true;
                    } else if (coverOpenFlg && !paperEmpty) {
                        printerStatus_drawer.coverOpen = true;
                        printerStatus_drawer.paperEmpty = false;
                    } else {
                        printerStatus_drawer.coverOpen = false;
                        printerStatus_drawer.paperEmpty = false;
                    }

                    return printerStatus_drawer;
                }
                else {
                    // With an empty drawer reply the status is returned without the earlier flags.
                    return printerStatus_drawer;
                }
            }
            else {
                // Other protocol values yield null.
                return null;
            }
        } catch (InterruptedException e) {
            throw new PortException(e.getMessage());
        } catch (PortException e) {
            throw new PortException(e.getMessage());
        }
    }

    // Reads one status reply. A reply containing an ESC packet is kept in cachedResponse
    // for the checked-block polling loops; a longer reply is reduced to its first status byte.
    private PrinterStatus readStatusReply() throws PortException
    {
        // Waits 100 ms, then performs one non-blocking read. Replies under 8 bytes are returned
        // unchanged. A reply of 8 or more bytes with an 0x1B byte is stored in cachedResponse, and
        // one longer than 8 bytes is cut down to its first status byte.
        PrinterStatus printerStatus;
        int numBytesRead;
        printerStatus = new PrinterStatus();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
        }

        numBytesRead = this.readPort(printerStatus.raw, 0, printerStatus.raw.length);
        printerStatus.rawLength = numBytesRead;

        if (numBytesRead < 8)
            return printerStatus;

        int i;
        for (i=0;i<numBytesRead;i++){
            if (0x1B == printerStatus.raw[i]){
                // cachedResponse points at the raw array itself, so its length is the array's
                // capacity, not numBytesRead.
                cachedResponse = printerStatus.raw;
                break;
            }
        }

        if (numBytesRead <= 8)
            return printerStatus;

        // Skip 8-byte ESC packets and keep the first status byte found
        int G_packet_size = 8;
        // On 0x1B the index moves 7 and the loop adds 1, skipping a whole 8-byte packet. The first
        // other byte with both 0x10 and 0x02 set becomes the whole status. For a 0x1B packet
        // followed by 0x16, index 8 is tested and 0x16 & 0x12 equals 0x12, so raw becomes {0x16}.
        for (i=0;i<numBytesRead;i++){
            if (0x1B == printerStatus.raw[i]) {
                i+=G_packet_size-1;
            } else if (0x12 ==
                    ( printerStatus.raw[i] & 0x12) ) {
                // Replacing raw leaves the array already stored in cachedResponse untouched.
                printerStatus.raw = new byte[] {printerStatus.raw[i]};
                printerStatus.rawLength = printerStatus.raw.length;
                break;
            }
        }

        return printerStatus;
    }

    /**
     * Closes the link and clears socket, so the next readPort or writePort reconnects. On KitKat
     * it first tries to close the socket's file descriptor, read through reflection from a
     * declared field. If that field cannot be read, it falls back to closing the streams and then
     * the socket.
     */
    @Override
    protected void disconnect()  throws PortException
    {
        try {
            boolean needToClose = false;

            // On KitKat the socket's file descriptor is closed directly when it can be reached
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                ParcelFileDescriptor pfd = null;
                try {
                    Field f = BluetoothSocket.class.getDeclaredField("");
                    f.setAccessible(true);
                    pfd = (ParcelFileDescriptor)f.get(socket);
                } catch (NoSuchFieldException e) {
                } catch (IllegalAccessException e) {
                }
                // Errors while closing the descriptor or socket are ignored on this path.
                if (null != pfd) {
                    try {
                        pfd.close();
                        socket.close();
                    } catch (IOException e) {
                    }
                } else {
                    needToClose = true;
                }
            } else {
                needToClose = true;
            }

            if (needToClose) {
                outputStream.close();
                inputStream.close();
                socket.close();
            }
        }
        catch (IOException e)
        {
            // socket is cleared even when closing fails, so the next call still reconnects before
            // the error is reported.
            socket = null;
            throw new PortException(e.getMessage());
        }

        socket = null;
        try {
            // A fixed 500 ms pause after closing, before the method returns.
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }
    }

    // blocks within this call until printer is ready to start printing
    @Override
    public PrinterStatus beginCheckedBlock() throws PortException
    {
        PrinterStatus thePrinterStatus;
        long start;

        try {
            // The first status is checked before anything is written: offline fails, and on
            // StarLine the printer must report checkedBlockAvailable.
            thePrinterStatus = retreiveStatus();

            if (thePrinterStatus.offline) {
                throw new PortException("Printer is offline");
            }

            if ("StarLine".equals(protocol) && !thePrinterStatus.checkedBlockAvailable) {
                throw new PortException("Checked block is not available for this printer");
            }

            try{
                // Runs before the batch is sent, so a DIP-switch-derived endCheckedBlockTimeout is
                // in place before endCheckedBlock needs it.
                this.initDeviceInfo();

            }catch (PortException e){
                throw new PortException(e.getMessage());
            }

            // The commands collect in order: an optional delay command when checkedBlockDelay is
            // set, the begin-checking command, and a skip-status command. Each branch then appends
            // its own command and writes the batch as one write.
            List<byte[]> commandsList= new ArrayList<byte[]>();

            if(checkedBlockDelay != -1)
            {
                byte[] beginDelayCmd = {};
                commandsList.add(beginDelayCmd);
            }

            byte[] beginChecking = {};
            if("StarLine".equals(protocol)){
                beginChecking = new byte[] {0x1b, 0x2a, 0x72, 0x42};
            }

            commandsList.add(beginChecking);

            byte[] RQSkipStatus = null;
            if("StarLine".equals(protocol)) {
                RQSkipStatus = new byte[] {0x1b, 0x1d, 0x03, 0x04, 0x00, 0x00};
            }
            else if("ESCPOS".equals(protocol)){
                RQSkipStatus = new byte[] {};
            }

            commandsList.add(RQSkipStatus);

            // The polling deadline is the larger of timeoutMillis and 10000 ms, counted from just
            // before the batch is written.
            int end_timeout = timeoutMillis;
            if(10000 > timeoutMillis)
            {
                end_timeout = 10000;
            }
            start = System.currentTimeMillis();

            if("StarLine".equals(protocol)) {

                byte[] APISTLBCKSML = {0x1b, 0x1e, 0x45, 0x00, 0x17};
                commandsList.add(APISTLBCKSML);

                byte[] combinedArray = concatBytes(commandsList);
                this.writePort(combinedArray, 0, combinedArray.length);

                // Polls the status every 200 ms. A checkedBlockState of 1 makes it write the
                // release command and return that status; going offline fails at once.
                do {
                    thePrinterStatus = retreiveStatus();

                    if (thePrinterStatus.offline) {
                        throw new PortException("Printer is offline");
                    }

                    if(thePrinterStatus.checkedBlockState == 1) {
                        byte[] RLSkipStatus = {0x1b, 0x1d, 0x03, 0x03, 0x00, 0x00};
                        this.writePort(RLSkipStatus, 0, RLSkipStatus.length);
                        return thePrinterStatus;
                    }

                    try {
                        Thread.sleep(200);//Wait 200 ms
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                } while ((System.currentTimeMillis() - start) <= end_timeout);

                throw new TimeoutException("There was no response of the printer within the timeout period.");
            }

            // The ESCPOS path adds a sensor request to the batch, then polls. Each poll reads the
            // status, which may capture a reply into cachedResponse, and then uses that reply or
            // reads up to 10 bytes.
            byte[] RPSSensor = {};
            commandsList.add(RPSSensor);

            byte[] escpos_tspm_rsp = new byte[10];
            int  escpos_tspm_rsp_len;

            byte[] combinedArray = concatBytes(commandsList);
            this.writePort(combinedArray, 0, combinedArray.length);

            do {
                thePrinterStatus = retreiveStatus();
                if (thePrinterStatus.offline) {
                    throw new PortException("Printer is offline");
                }

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // A reply stored by readStatusReply is used in place of a fresh read, since that
                // read has already consumed those bytes from the stream.
                if (cachedResponse != null) {
                    escpos_tspm_rsp=cachedResponse;
                    escpos_tspm_rsp_len=cachedResponse.length;
                }
                else
                    escpos_tspm_rsp_len=this.readPort(escpos_tspm_rsp, 0,  escpos_tspm_rsp.length);

                // A reply is judged only at 8 bytes or more. cachedResponse is cleared either way,
                // so a stale reply is never judged twice.
                if (escpos_tspm_rsp_len >= 8) {
                    int status=StatusParser.detectStatusPacket(escpos_tspm_rsp);

                    cachedResponse =null;
                    // detectStatusPacket returning 0 ends the wait; any other value causes the
                    // status request to be written again before the next poll.
                    if(status == 0) {
                        byte[] RLSkipStatus = {};
                        this.writePort(RLSkipStatus, 0, RLSkipStatus.length);
                        return thePrinterStatus;
                    }

                    byte[] statusRequest = {};
                    this.writePort(statusRequest, 0, statusRequest.length);
                }

            } while ((System.currentTimeMillis() - start) <= end_timeout);

            throw new TimeoutException("There was no response of the printer within the timeout period.");

        } catch (TimeoutException e) {
            throw new PortException(e.getMessage());
        }
    }

    @Override
    public PrinterStatus endCheckedBlock() throws PortException
    {
        PrinterStatus thePrinterStatus;
        long start;

        try {
            // Writes the protocol's terminator and then a status query, and polls until the block
            // completes or the deadline passes.
            byte[] ERVALUE = null;
            if("StarLine".equals(protocol)) {

                ERVALUE = new byte[] {23};
            }
            else if("ESCPOS".equals(protocol)) {
                ERVALUE = new byte[] {};
            }
            this.writePort(ERVALUE, 0, ERVALUE.length);

            byte[] QSResponseEND = {0x1b, 0x1d, 0x03, 0x04, 0x00, 0x00};
            this.writePort(QSResponseEND, 0, QSResponseEND.length);

            // The deadline is the largest of endCheckedBlockTimeout, 10000 and (checkedBlockDelay
            // + 3) * 1000. A timeout of 5000 with delay 20 gives 23000 ms, and a delay of -1 gives
            // 2000, which never wins.
            int end_timeout = endCheckedBlockTimeout;
            if(10000 > endCheckedBlockTimeout)
            {
                end_timeout = 10000;
            }

            if(((checkedBlockDelay+3)*1000) > end_timeout)
            {
                end_timeout = (checkedBlockDelay+3) * 1000;
            }

            start = System.currentTimeMillis();

            // The result of this read is discarded; the loop starts with a fresh status.
            retreiveStatus();

            if("StarLine".equals(protocol)) {

                // Polls every 200 ms. An offline printer is returned rather than thrown, so the
                // caller can inspect it, and a checkedBlockState of 2 means the block has
                // finished.
                do {
                    thePrinterStatus = retreiveStatus();

                    if (thePrinterStatus.offline) {
                        // need to report printer problem
                        return thePrinterStatus;
                    }

                    if(thePrinterStatus.checkedBlockState == 2) {
                        return thePrinterStatus;
                    }

                    try {
                        Thread.sleep(200);//Wait 200 ms
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                } while ((System.currentTimeMillis() - start) <= end_timeout);

                throw new TimeoutException("There was no response of the printer within the timeout period.");
            }

            byte[] PSTatusSensorSet = {};
            byte[] escpos_QS_rsp = new byte[10];
            int escpos_QS_rsp_len;
            this.writePort(PSTatusSensorSet, 0, PSTatusSensorSet.length);

            // Works like the ESCPOS loop in beginCheckedBlock, but finishes when
            // detectStatusPacket returns 1, rewrites the sensor request otherwise, and throws when
            // offline.
            do {
                thePrinterStatus = retreiveStatus();
                if (thePrinterStatus.offline) {
                    throw new PortException("Printer is offline");
                }

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (cachedResponse != null) {
                    escpos_QS_rsp=cachedResponse;
                    escpos_QS_rsp_len=cachedResponse.length;
                }
                else
                    escpos_QS_rsp_len=this.readPort(escpos_QS_rsp,0,escpos_QS_rsp.length);

                if(escpos_QS_rsp_len >= 8){
                    int status=StatusParser.detectStatusPacket(escpos_QS_rsp);

                    cachedResponse =null;
                    if(status == 1) {
                        return thePrinterStatus;
                    }

                    this.writePort(PSTatusSensorSet, 0, PSTatusSensorSet.length);
                }

            } while ((System.currentTimeMillis() - start) <= end_timeout);

            throw new TimeoutException("There was no response of the printer within the timeout period.");

        } catch (TimeoutException e) {
            throw new PortException(e.getMessage());
        }
        catch (PortException e)
        {
            throw new PortException(e.getMessage());
        }
    }

    @Override
    public Map<String,Boolean> getDipSwitchInformation() throws PortException {

        // Requires an online printer and a fresh model query; only printers that report an empty
        // model name are accepted.
        PrinterStatus retrievedStatus = this.readStatus();
        if (retrievedStatus.offline) {
            throw new PortException("printer is offline.");
        }

        this.queryModelAndVersion();

        if(!modelName.equals("")){
            throw new PortException("This model is not supported this method.");
        }

        byte [] command1;
        byte [] command2;
        // A firmware version of exactly "1.0" selects one command pair; any other version selects
        // the other.
        if(firmwareVersion.equals("1.0")) {
            command1 =  new byte[] {};
            command2 =  new byte[] {};
        }
        else {
            command1 =  new byte[] {};
            command2 =  new byte[] {};
        }

        byte[] mybytebuffer = new byte[] {0x0A, 0x00};
        // Both switch banks are read by separate request and reply exchanges ending in the same
        // two-byte terminator; a failure in either throws PortException.
        byte[] dip1 = sendCommandAndAwaitReply(command1, mybytebuffer);
        byte[] dip2 = sendCommandAndAwaitReply(command2, mybytebuffer);

        Map<String, Boolean> DipSwitches=StatusParser.parseDipSwitches(dip1,dip2);

        return  DipSwitches;

    }

    @Override
    public Map<String,String> getFirmwareInformation() throws PortException
    {
        // Requires an online printer, then queries again, so the values are current on every call.
        // A value missing from the reply is stored as null.
        PrinterStatus retrievedStatus = this.readStatus();
        if (retrievedStatus.offline) {
            throw new PortException("printer is offline.");
        }
        Map<String,String> fwInfoMap=new HashMap<String,String>();

        this.queryModelAndVersion();

        fwInfoMap.put("ModelName", modelName);
        fwInfoMap.put("FirmwareVersion", firmwareVersion);
        return fwInfoMap;
    }

    @Override
    public  int readPort(byte[] byte_array, int offset, int size) throws PortException {
        // Non-blocking: it returns 0 when no bytes are available and also at end of stream, so
        // callers see a closed stream as "no data yet". It connects first if needed.
        long dwIn;

        try {
            this.connect();
            if (inputStream.available() == 0)
                return 0;
            dwIn = inputStream.read(byte_array,offset, size);
            return (dwIn == -1)?0:(int)dwIn;
        } catch (IOException e) {
            // The original IOException message is replaced by a fixed text.
            throw new PortException("Failed to read");
        }
    }

    @Override
    public PrinterStatus retreiveStatus() throws PortException {
        // Every status read goes through readStatus, and so through connect.
        return this.readStatus();
    }

    @Override
    public void setEndCheckedBlockTimeoutMillis(int timeout) {
        // A later beginCheckedBlock may replace this value through readDipSwitch1, and
        // endCheckedBlock still raises it to at least 10000 ms.
        endCheckedBlockTimeout = timeout;
    }

    @Override
    public void writePort(byte[] byte_array, int offset, int size) throws PortException {
        // Buffers over 1024 bytes go out in 1024-byte chunks, the last one shrunk to what remains:
        // 2500 bytes become 1024, 1024 and 452. A size of exactly 1024 is written in one call.
        int actuallyWritten = 0;
        int writeChunkSize = 1024;

        try {
            this.connect();

            // write large buffers in chunks of 1024 bytes
            if (writeChunkSize < size) {
                actuallyWritten = 0;

                // service data in blocks
                while (actuallyWritten < size) {
                    outputStream.write(byte_array, offset, writeChunkSize);
                    actuallyWritten += writeChunkSize;
                    offset += writeChunkSize;
                    int bytesLeftToWrite = size - actuallyWritten;

                    if (bytesLeftToWrite < writeChunkSize)
                        writeChunkSize = bytesLeftToWrite;

                    try {
                        Thread.sleep(0);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            else
                outputStream.write(byte_array,offset, size);

            // Flushing happens once per call, after all chunks, and only when the settings asked
            // for it.
            if (this.flushOnWrite) {
                outputStream.flush();
            }
        } catch (IOException e) {
            // Any stream failure surfaces as the fixed message "failed to write".
            throw new PortException("failed to write");
        }
    }
}
