/*
 * Opens and drives a USB connection to a printer through Android's USB host API, as a PrinterPort.
 * The constructor and the read, write and status calls go through openConnection, which parses the
 * port name into a device index or serial, picks a device by vendor and product ID, asks for
 * permission, claims interface 0 and caches its bulk in and out endpoints. readPort and writePort
 * move raw bytes over those endpoints, and retreiveStatus, beginCheckedBlock, endCheckedBlock and
 * getFirmwareInformation build on them by sending command bytes and polling replies until they
 * match or a deadline passes. The static enumerate and hasDuplicateSerial read the attached
 * devices, falling back on sysfs entries before Android N. Shared fields hold the open connection,
 * the chosen protocol and the permission flags that a broadcast receiver sets.
 */
package com.starmicronics.stario;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeoutException;

/**
 * Holds at most one open device; usbDevice, usbInterface, connection and the endpoints are filled
 * by openConnection and cleared by releaseConnection or by a failed opening.
 */
class UsbStarPort extends PrinterPort
{
    /**
     * The same action string goes into the PendingIntent given to requestPermission and into the
     * IntentFilter for permissionReceiver, so the reply broadcast reaches that receiver.
     */
    private static final String ACTION_USB_PERMISSION = "com.StarMicronics.StarIO.USB_PERMISSION";

    /**
     * Static, but assigned through this in the constructor, so each new port replaces it for all
     * instances; ensurePermission registers the receiver with it and the receiver unregisters with
     * it.
     */
    private static Context appContext;
    /**
     * Set only by enumerate, which reads the USB service from it.
     */
    private static Context lookupContext;
    /**
     * Used as the bulk and control transfer timeout and as the permission wait limit; the
     * checked-block and model queries raise it to at least 10 000 ms.
     */
    private int timeoutMillis;
    /**
     * Starts equal to timeoutMillis; setEndCheckedBlockTimeoutMillis changes only this, and only
     * endCheckedBlock reads it.
     */
    private int endCheckedBlockTimeoutMillis;
    /**
     * Port name as given, e.g. "USB:SN:123", "USBVEN:2" or "USBPRN:"; its prefix sets
     * connectionMode and the text after the first colon selects the device.
     */
    private String deviceId;
    /**
     * Port settings; containing "ESCPOS" in any letter case selects that protocol, anything else
     * selects "StarLine".
     */
    private String emulation;
    /**
     * Non-null means a connection is open: openConnection returns at once on it, and each failure
     * path and releaseConnection set it back to null so the next call reconnects.
     */
    private UsbDevice usbDevice;
    private UsbManager usbManager;
    /**
     * Interface 0 of usbDevice, claimed while connection is open.
     */
    private UsbInterface usbInterface;
    /**
     * Null when closed; releaseConnection releases the interface and closes it.
     */
    private UsbDeviceConnection connection;
    /**
     * Found by direction on interface 0; if several endpoints share a direction, the last one in
     * the endpoint list is kept.
     */
    private UsbEndpoint inEndpoint;
    private UsbEndpoint outEndpoint;
    /**
     * Chooses the command set in the status and checked-block methods; openConnection overwrites
     * it from emulation.
     */
    private String protocol = "StarLine";
    /**
     * Filled by getFirmwareInformation, either from the printer's reply or with a fixed name when
     * tsp100Model is set.
     */
    private String modelName = "";
    private String firmwareVersion = "";

    /**
     * volatile because permissionReceiver writes these on the thread that delivers broadcasts
     * while ensurePermission reads them in a polling loop.
     */
    private volatile boolean permissionResponded;
    private volatile boolean permissionGranted;

    /**
     * Records the answer to the permission request: a grant counts only when the intent also
     * carries a device, and a refusal clears the flag. Unregistering after the answer means each
     * later request must register again, which ensurePermission does.
     */
    private final BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_USB_PERMISSION.equals(intent.getAction())) {
                UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    if (device != null) {
                        permissionGranted = true;
                    }
                } else {
                    permissionGranted = false;
                }
                appContext.unregisterReceiver(permissionReceiver);
            }
            // Set for any intent the receiver gets; the filter it is registered with admits only
            // ACTION_USB_PERMISSION.
            permissionResponded = true;
        }
    };

    /**
     * Product IDs reached through the vendor interface; a match sets useVendorInterface, which
     * makes claimInterface run without force and makes readPort ask for pending data before each
     * bulk read.
     */
    private static final int[] vendorProductIds = new int[]
            {0x0002, 0x0004, 0x0006, 0x000a, 0x000c, 0x000e};
    /**
     * Product IDs handled through the printer interface; when connectionMode is EITHER this list
     * is tried before the vendor list for each device.
     */
    private static final int[] printerProductIds = new int[]
        {0x0001, 0x0003, 0x0005, 0x0009, 0x000b, 0x000f, 0x0011, 0x0015, 0x0017, 0x0043, 0x0047, 0x0049};

    /**
     * Set by findDeviceByIndex and findDeviceBySerial for the device they return.
     */
    private boolean useVendorInterface;
    /**
     * From deviceId's prefix: "USB:" gives EITHER, "USBVEN:" VENDOR, "USBPRN:" PRINTER; it limits
     * which product-ID lists the two find methods search.
     */
    private ConnectionMode connectionMode;

    /**
     * Set by openConnection from the device descriptor's release number for four product IDs; when
     * true, getFirmwareInformation skips the query to the printer.
     */
    private boolean tsp100Model = false;

    private enum ConnectionMode {
        PRINTER,
        VENDOR,
        EITHER
    }

    /**
     * Scans for the three bytes 0x1B 0x1D 0x03 and returns the byte six places after the start of
     * the first match, sign-extended to int, or -1 when there is none. The bound length-6 keeps
     * i+6 inside the array: in a 64-byte buffer i runs from 0 to 57, and the highest index read is
     * 63.
     */
    private int findStatusByte(byte [] buffer){
        for (int i=0; i<buffer.length-6; i++){
            if((buffer[i]==0x1B) && (buffer[i+1]==0x1D) && (buffer[i+2]==0x03)){
                return buffer[i+5+1];
            }
        }

        return -1;
    }
    /**
     * Reads into a scratch array, then copies to buffer at offset every byte that is not part of a
     * dropped four-byte group, and returns how many bytes were kept. A group is dropped when its
     * first byte masked with 0x93 is 0x10 and the next three bytes masked with 0x90 are 0, so the
     * status loops see only the remaining reply bytes.
     */
    private int readFilteredPort(byte[] buffer, int offset, int size) throws PortException {
        byte [] tempBuffer = new byte[size];
        int resultTemp = readPort(tempBuffer, offset, size);
        int resultSize = 0;
        for(int index=0; index<resultTemp; index++){
            // Only a full group of four can be dropped; the last three bytes of a reply are always
            // kept. Example: reply 0x12 0x14 0x00 0x00 0x00 0x16 keeps 0x12, drops the group
            // starting at 0x14 (0x14 & 0x93 = 0x10), keeps 0x16, and returns 2.
            if(resultTemp-index>=4){
                if(((tempBuffer[index + 0]&0x93)==0x10) && ((tempBuffer[index + 1]&0x90)==0x00)
                        && ((tempBuffer[index + 2]&0x90)==0x00) && ((tempBuffer[index + 3]&0x90)==0x00)){
                    // Jumps three bytes here; the loop's own increment then moves past the fourth
                    // byte of the group.
                    index = index + 3;
                    continue;
                }
            }

            buffer[offset + resultSize++] = tempBuffer[index];
        }
        return resultSize;
    }


    /**
     * Returns the index-th (1-based) device that has vendor ID 1305 and a product ID in an allowed
     * list, counting in the order of deviceNameTab, or null when fewer devices match. Example: for
     * "USB:2" with EITHER, a printer-list device makes the count 1 and a following vendor-list
     * device makes it 2 and is returned with useVendorInterface true.
     */
    private UsbDevice findDeviceByIndex(int index, String [] deviceNameTab, HashMap<String, UsbDevice> deviceMap)
    {
        int deviceIndex = 0;

        for (int i = 0; i < deviceNameTab.length; i++) {

            UsbDevice device = deviceMap.get(deviceNameTab[i]);

            // 1305 is the vendor ID that the find methods, enumerate and hasDuplicateSerial all
            // require.
            if (device.getVendorId() != 1305) {
                continue;
            }
            if ((connectionMode == ConnectionMode.EITHER) || (connectionMode == ConnectionMode.PRINTER)) {
                for (int j = 0; j < printerProductIds.length; j++) {
                    if (printerProductIds[j] == device.getProductId()) {
                        deviceIndex++;
                    }
                    // Tested after every product ID, so it is true right after the increment that
                    // reaches index; a device whose product ID is in neither list never raises the
                    // count.
                    if (deviceIndex == index) {
                        useVendorInterface = false;
                        return device;
                    }
                }
            }
            if ((connectionMode == ConnectionMode.EITHER) || (connectionMode == ConnectionMode.VENDOR)) {
                for (int j = 0; j < vendorProductIds.length; j++) {
                    if (vendorProductIds[j] == device.getProductId()) {
                        deviceIndex++;
                    }
                    if (deviceIndex == index) {
                        useVendorInterface = true;
                        return device;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the first device with vendor ID 1305, an allowed product ID, granted permission and
     * at least one interface whose serial matches serialNumber, or null. Permission is requested
     * per candidate, so each one can block for the permission wait. Printer-list IDs are tried
     * before vendor-list IDs for each device, and the list that matched sets useVendorInterface.
     */
    private UsbDevice findDeviceBySerial(String serialNumber, String[] deviceNameTab, HashMap<String, UsbDevice> deviceMap) throws PortException {
        for (int i = 0; i < deviceNameTab.length; i++) {

            UsbDevice device = deviceMap.get(deviceNameTab[i]);

            if (device.getVendorId() != 1305) {
                continue;
            }
            if ((connectionMode == ConnectionMode.EITHER) || (connectionMode == ConnectionMode.PRINTER)) {
                for (int j = 0; j < printerProductIds.length; j++) {
                    if (printerProductIds[j] != device.getProductId()) {
                        continue;
                    }
                    // A device for which permission is not obtained is skipped without reading its
                    // serial.
                    if (!ensurePermission(device)) {
                        continue;
                    }
                    if (device.getInterfaceCount() <= 0) {
                        continue;
                    }

                    // From Android N the serial comes from UsbDevice. A match is accepted for
                    // serialNumber without its first three characters ("SN:ABC" gives "ABC"), for
                    // serialNumber as given, or for the bus-device text from deviceNameToPort.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        final String serial = device.getSerialNumber();
                        // portSerial is the bus-device text, e.g. "/dev/bus/usb/001/005" gives
                        // "1-5", which is what enumerate writes after "USB:" for a device that
                        // reports no serial.
                        String portSerial = deviceNameToPort(device.getDeviceName());
                        int ITEM_NUM_LENGTH = "SN:".length();
                        String tmpSerial = serialNumber.substring(Math.min(ITEM_NUM_LENGTH, serialNumber.length()));
                        if (tmpSerial.equals(serial)) {
                            useVendorInterface = false;
                            return device;
                        }
                        if (serialNumber.equals(serial)) {
                            useVendorInterface = false;
                            return device;
                        }

                        if (serialNumber.equals(portSerial)) {
                            useVendorInterface = false;
                            return device;
                        }
                    } else {
                        // Before N the device is opened briefly, interface 0 is claimed and an IN
                        // control transfer with a 200 ms timeout returns the text used below; the
                        // connection is closed again, so openConnection opens the device afresh
                        // later.
                        UsbInterface usbInterface0 = device.getInterface(0);
                        UsbDeviceConnection usbDeviceConnection = usbManager.openDevice(device);
                        usbDeviceConnection.claimInterface(usbInterface0, true);

                        byte[] buffer = new byte[257];
                        int len = usbDeviceConnection.controlTransfer(0xA1, 0x00, 0, 0, buffer, buffer.length, 200);
                        usbDeviceConnection.releaseInterface(usbInterface0);
                        usbDeviceConnection.close();

                        String serial = "";
                        // The first two reply bytes are skipped and each remaining byte becomes
                        // one char; a failed transfer returns a negative length and leaves serial
                        // empty.
                        for (int iLen = 2; iLen < len; iLen++) {
                            serial += (char) buffer[iLen];
                        }
                        // A sysfs entry matches when its devnum equals this device's number and
                        // its non-empty serial is contained in serialNumber, so "SN:ABC" matches a
                        // sysfs serial of "ABC".
                        HashMap<String, HashMap<String, String>> sysLib = listSysUsbDevices();
                        int deviceNumber = getDeviceNumber(device);
                        for (String keyName : sysLib.keySet()) {
                            HashMap<String, String> data = sysLib.get(keyName);
                            int lineNumber = Integer.parseInt(data.get("devnum"));
                            if (deviceNumber == lineNumber) {
                                String serialNumberFromSysLib = data.get("serial");
                                if (serialNumberFromSysLib.length() != 0 && serialNumber.contains(serialNumberFromSysLib)) {
                                    useVendorInterface = false;
                                    return device;
                                }
                            }
                        }

                        // A name without the "SN:" prefix also matches when it appears inside the
                        // text from the control transfer.
                        if (!serialNumber.startsWith("SN:")) {
                            if (serial.contains(serialNumber)) {
                                useVendorInterface = false;
                                return device;
                            }
                        }

                        // Last, serialNumber is looked up as a sysfs entry name, the form
                        // enumerate writes after "USB:" before N; a missing entry or an unparsable
                        // devnum throws, and the empty catch treats that as no match.
                        try {
                            int deviceNum = Integer.parseInt(listSysUsbDevices().get(serialNumber).get("devnum"));
                            int deviceNum2 = getDeviceNumber(device);
                            if (deviceNum2 == deviceNum) {
                                useVendorInterface = false;
                                return device;
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            }
            // Same matching for the vendor-list product IDs, except that the pre-N control
            // transfer uses request type 0xC0 and a match sets useVendorInterface true.
            if ((connectionMode == ConnectionMode.EITHER) || (connectionMode == ConnectionMode.VENDOR)) {
                for (int j = 0; j < vendorProductIds.length; j++) {
                    if (vendorProductIds[j] != device.getProductId()) {
                        continue;
                    }
                    if (!ensurePermission(device)) {
                        continue;
                    }
                    if (device.getInterfaceCount() <= 0) {
                        continue;
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        final String serial = device.getSerialNumber();
                        String portSerial = deviceNameToPort(device.getDeviceName());

                        int ITEM_NUM_LENGTH = "SN:".length();
                        String tmpSerial = serialNumber.substring(Math.min(ITEM_NUM_LENGTH, serialNumber.length()));
                        if (tmpSerial.equals(serial)) {
                            useVendorInterface = true;
                            return device;
                        }
                        if (serialNumber.equals(serial)) {
                            useVendorInterface = true;
                            return device;
                        }

                        if (serialNumber.equals(portSerial)) {
                            useVendorInterface = true;
                            return device;
                        }
                    } else {
                        UsbInterface usbInterface0 = device.getInterface(0);
                        UsbDeviceConnection usbDeviceConnection = usbManager.openDevice(device);
                        usbDeviceConnection.claimInterface(usbInterface0, true);

                        byte[] buffer = new byte[257];
                        int len = usbDeviceConnection.controlTransfer(0xC0, 0x00, 0, 0, buffer, buffer.length, 200);
                        usbDeviceConnection.releaseInterface(usbInterface0);
                        usbDeviceConnection.close();

                        String serial = "";
                        for (int iLen = 2; iLen < len; iLen++) {
                            serial += (char) buffer[iLen];
                        }

                        HashMap<String, HashMap<String, String>> sysLib = listSysUsbDevices();
                        int deviceNumber = getDeviceNumber(device);
                        for (String keyName : sysLib.keySet()) {
                            HashMap<String, String> data = sysLib.get(keyName);
                            int lineNumber = Integer.parseInt(data.get("devnum"));
                            if (deviceNumber == lineNumber) {
                                String serialNumberFromSysLib = data.get("serial");
                                if (serialNumberFromSysLib.length() != 0 && serialNumber.contains(serialNumberFromSysLib)) {
                                    useVendorInterface = true;
                                    return device;
                                }
                            }
                        }

                        if (!serialNumber.startsWith("SN:")) {
                            if (serial.contains(serialNumber)) {
                                useVendorInterface = true;
                                return device;
                            }
                        }

                        try {
                            int deviceNum = Integer.parseInt(listSysUsbDevices().get(serialNumber).get("devnum"));
                            int deviceNum2 = getDeviceNumber(device);
                            if (deviceNum2 == deviceNum) {
                                useVendorInterface = true;
                                return device;
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            }
        }
        return null;
    }





    /**
     * Stores the settings and connects at once, so a PortException from openConnection means no
     * port object is created. endCheckedBlockTimeoutMillis starts equal to timeoutMillis.
     */
    UsbStarPort(String portName, String portSettings, int timeoutMillis,
                Context context) throws PortException
    {
        this.deviceId = portName;
        this.emulation = portSettings;
        this.timeoutMillis = timeoutMillis;
        this.endCheckedBlockTimeoutMillis = timeoutMillis;
        this.appContext = context;
        usbDevice = null;

        openConnection();
    }

    /**
     * Lists ports for attached devices with vendor ID 1305 and at least one interface; product IDs
     * are not checked here. It throws when serials repeat or when no USB device at all is
     * attached, and returns an empty list when devices are attached but none has that vendor ID.
     */
    public static ArrayList<PortInfo> enumerate(Context context) throws PortException {
        if (hasDuplicateSerial(context)) {
            throw new PortException("USB serial number is duplicated.");
        }
        ArrayList<PortInfo> printers = new ArrayList<PortInfo>();
        lookupContext = context;
        UsbManager usbman = (UsbManager) lookupContext.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = usbman.getDeviceList();

        if (deviceList.isEmpty()) {
            throw new PortException("Cannot find printer");
        }

        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            while (deviceIterator.hasNext()) {
                UsbDevice device = deviceIterator.next();
                if (device.getInterfaceCount() == 0) {
                    continue;
                }
                if (device.getVendorId() != 1305) {
                    continue;
                }

                final String serial = device.getSerialNumber();
                if (serial != null) {
                    // A name from here given to the constructor takes the serial path in
                    // openConnection: "USB:SN:123" leaves "SN:123" after the first colon, which is
                    // not all digits, and findDeviceBySerial strips it to "123".
                    printers.add(new PortInfo("USB:SN:" + device.getSerialNumber(), "", device.getProductName(), " SN:" + device.getSerialNumber()));
                }else{
                    String usbPort = deviceNameToPort(device.getDeviceName());
                    if(usbPort != null){
                        // Without a serial the name becomes, e.g., "USB:1-5", which
                        // findDeviceBySerial matches through deviceNameToPort.
                        printers.add(new PortInfo("USB:" + usbPort, "", device.getProductName(), " SN:" + device.getSerialNumber()));
                    }
                }
            }
        }else{
            HashMap<String, HashMap<String, String>> sysLib = listSysUsbDevices();

            while (deviceIterator.hasNext()) {
                UsbDevice device = deviceIterator.next();
                if (device.getInterfaceCount() == 0) {
                    continue;
                }
                if (device.getVendorId() != 1305) {
                    continue;
                }

                // The number parsed from the /dev path pairs each device with the sysfs entry that
                // has the same devnum.
                int deviceNumber = getDeviceNumber(device);
                for (String keyName : sysLib.keySet()) {
                    HashMap<String, String> data = sysLib.get(keyName);
                    int lineNumber = Integer.parseInt(data.get("devnum"));
                    if (deviceNumber == lineNumber) {
                        if(!data.get("serial").isEmpty())
                        {
                            printers.add(new PortInfo("USB:SN:" + data.get("serial"), "", data.get("product"), " SN:" + data.get("serial")));
                        }else
                        {
                            // An entry without a serial is named by its sysfs directory name,
                            // which findDeviceBySerial later looks up as a key of
                            // listSysUsbDevices.
                            printers.add(new PortInfo("USB:" + data.get("USBPort"), "", data.get("product"), " SN:" + data.get("serial")));
                        }
                    }
                }
            }
        }
        return printers;
    }

    /**
     * Returns at once when permission is already held. Otherwise it registers permissionReceiver,
     * requests permission and waits in three stages: polling hasPermission until timeoutMillis
     * passes, then sleeping 100 ms at a time until the receiver answers, permission appears or a
     * second timeoutMillis passes, then, if a grant was reported, until hasPermission turns true.
     * The result is hasPermission read at the end. The receiver runs on the main thread, so the
     * flag loops see its answer only when this runs on another thread.
     */
    private boolean ensurePermission(UsbDevice device) throws PortException {
        boolean permission = usbManager.hasPermission(device);
        if (!permission) {
            // Both flags are reset before each request so an answer for an earlier device is not
            // taken for this one.
            permissionResponded = false;
            permissionGranted = false;
            PendingIntent mPermissionIntent = PendingIntent
                    .getBroadcast(appContext, 0, new Intent(ACTION_USB_PERMISSION), 0);
            IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
            appContext.registerReceiver(permissionReceiver, filter);
            usbManager.requestPermission(device, mPermissionIntent);
            permission = usbManager.hasPermission(device);

            long start = System.currentTimeMillis();
            // This first wait polls without sleeping.
            while (!permission) {
                permission = usbManager.hasPermission(device);
                if ((System.currentTimeMillis() - start) > timeoutMillis) {
                    break;
                }
                if (permission) {
                    break;
                }
            }
            // The second wait gets its own deadline counted from here, so the two stages together
            // can take about twice timeoutMillis.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MILLISECOND, timeoutMillis);

            while (!permissionResponded) {
                if (usbManager.hasPermission(device)) {
                    break;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    throw new PortException("Firmware check firmware");
                }
                if (calendar.before(Calendar.getInstance())){
                    break;
                }
            }

            // Waits without a deadline until the manager reports the grant; an interrupt ends it
            // with a PortException.
            if (permissionGranted) {
                while (true) {
                    if (usbManager.hasPermission(device)) {
                        break;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        throw new PortException("Firmware check firmware");
                    }
                }
            }
            permission = usbManager.hasPermission(device);
        }

        return permission;
    }

    /**
     * Case-insensitive check for the three prefixes openConnection understands; e.g. "usbprn:1"
     * gives true and "TCP:..." gives false.
     */
    static boolean isUsbName(String portName)
    {
        if (portName.toUpperCase().startsWith("USB:")) {
            return true;
        }
        if (portName.toUpperCase().startsWith("USBVEN:")) {
            return true;
        }
        if (portName.toUpperCase().startsWith("USBPRN:")) {
            return true;
        }
        return false;
    }

    /**
     * Works on a copy: it first zeroes each 8-byte block that starts at 0x1B 0x1D 0x03 so none of
     * those bytes can be picked, then returns the last byte whose bits under mask 0x93 equal 0x12,
     * or 0 if none does. Zero bytes never match, so unused space after a short reply is passed
     * over; e.g. a buffer holding 0x16 then zeros returns 0x16, since 0x16 & 0x93 = 0x12.
     */
    private byte findOnlineStatus(byte [] buffer){
        byte [] tmp = buffer.clone();
        for (int i=0; i<tmp.length-2; i++){
            if((tmp[i]==0x1B) && (tmp[i+1]==0x1D) && (tmp[i+2]==0x03)){
                for(int clearIndex=i; clearIndex<Math.min(i+8, tmp.length); clearIndex++){
                    tmp[clearIndex] = 0;
                }
                // With the loop's own increment, scanning resumes nine bytes after the start of
                // the match.
                i = i + 8;
            }
        }

        for (int i=tmp.length-1; i>=0; i--){
            if((tmp[i]&0x93)==0x12){
                return tmp[i];
            }
        }
        return 0x00;
    }



    /**
     * Parses the three characters after the last '/' of the device name, e.g.
     * "/dev/bus/usb/001/007" gives 7; a last part shorter than three characters makes substring
     * throw.
     */
    private static int getDeviceNumber(UsbDevice device)
    {
        int startNumber = device.getDeviceName().lastIndexOf("/") + 1;
        //0-9 count 3
        int endMumber = startNumber + 3;
        return Integer.parseInt(device.getDeviceName().substring(startNumber, endMumber));
    }

    /**
     * From N, collects the non-null serials of devices with vendor ID 1305; before N, the serial
     * of every entry listSysUsbDevices returns. Returns true if a non-empty serial appears twice;
     * empty serials, which sysfs gives when the file is missing, never count. enumerate and
     * openConnection refuse to continue when this is true.
     */
    private static boolean hasDuplicateSerial(Context context) {
        ArrayList<String> serials = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            UsbManager usbman = (UsbManager) context
                    .getSystemService(Context.USB_SERVICE);
            HashMap<String, UsbDevice> deviceList = usbman.getDeviceList();

            Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();

            while (deviceIterator.hasNext()) {
                UsbDevice device = deviceIterator.next();
                final String serial = device.getSerialNumber();
                if (serial == null) {
                    continue;
                }
                if (device.getVendorId() != 1305) {
                    continue;
                }
                serials.add(serial);
            }
        } else {
            HashMap<String, HashMap<String, String>> sysLib = listSysUsbDevices();
            for (String keyName : sysLib.keySet()) {
                HashMap<String, String> data = sysLib.get(keyName);
                serials.add(data.get("serial"));
            }
        }
        boolean bReturnValue = false;
        for(int i = 0; i < serials.size(); i++){
            if(!serials.get(i).isEmpty()) {
                for (int j = i + 1; j < serials.size(); j++) {
                    if (serials.get(i).equals(serials.get(j))) {
                        bReturnValue = true;
                    }
                }
            }
        }

        return bReturnValue;
    }

    /**
     * Checks each char with Character.isDigit; an empty string gives true.
     */
    private boolean isNumeric(String str)
    {
        for (int i = 0; i < str.length(); i++)
        {
            if (!Character.isDigit(str.charAt(i)))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Turns "/dev/bus/usb/001/005" into "1-5" by dropping leading zeros from the bus and device
     * parts; any other prefix gives null. A part made only of zeros becomes empty, so bus "000"
     * gives "-5".
     */
    private static String deviceNameToPort(String deviceName)
	{
        if (deviceName.startsWith("/dev/bus/usb/")){
            String ac[] = deviceName.substring("/dev/bus/usb/".length()).split("/");
            String usbBus = ac[0];
            String usbDev = ac[1];
            usbBus = usbBus.replaceFirst("^0+", "");
            usbDev = usbDev.replaceFirst("^0+", "");

            if(null == usbBus || null == usbDev){
                return null;
            }else{
                return (usbBus + "-" + usbDev);
            }
        }else{
            return null;
        }
    }
    /**
     * Sends the model-and-version request and, every 100 ms, reads a reply, appends everything
     * after its status prefix to a 128-byte buffer, and tries StatusParser.extractBetween with
     * head and tail until it finds a block. The parsed map then fills modelName and
     * firmwareVersion. A buffer overflow, an interrupt or the deadline ends it with a
     * PortException.
     */
    private void queryModelAndVersion() throws PortException {
        byte [] modelAndFirmCommand = {0x1b,0x23,0x2A,0x0A,0x00};
        try{
            writePort(modelAndFirmCommand, 0, modelAndFirmCommand.length);
        }catch(PortException e){
            throw new PortException(e.getMessage());
        }
        // Waits at least 10 s: timeoutMillis 3000 gives 10 000 ms, while 15 000 stays 15 000.
        int effectiveTimeout = timeoutMillis > 10 * 1000 ? timeoutMillis : 10 * 1000;
        long startTime = System.currentTimeMillis();

        byte [] buffer = new byte [128];
        byte [] pBuffer = new byte [128];

        int tmpLength = 0;
        byte [] head = {0x1b,0x23,0x2a,0x2c};
        byte [] tail = {0x0a,0x00};
        byte[] modelAndFirmBuffer = null;
        try {
            while(tmpLength<buffer.length){
                try
                {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    throw new PortException("Interrupt occurred in retieveFwInfo");
                }

                int result = readPort(pBuffer, 0, pBuffer.length);
                // The value StatusParser.getStatusLength gives for the first byte is used as the
                // count of leading bytes to skip; a reply no longer than that adds nothing.
                int status = StatusParser.getStatusLength(pBuffer[0]);
                if(status<result){
                    // Example: with 100 bytes gathered, a 40-byte reply whose status part is 10
                    // bytes would need 130 > 128, so the query fails instead of writing past the
                    // buffer.
                    if(buffer.length < tmpLength + (result - status)){
                        throw new PortException("FirmwareInfo data length was too long");
                    }
                    System.arraycopy(pBuffer, status, buffer, tmpLength, result - status);
                    tmpLength += result-status;
                }

                // Parsing is tried only once the gathered bytes could hold head and tail together,
                // which is six bytes.
                if(head.length + tail.length <= tmpLength){
                    byte [] tmp = new byte [tmpLength];
                    System.arraycopy(buffer, 0, tmp, 0, tmpLength);
                    modelAndFirmBuffer = StatusParser.extractBetween(tmp, head, tail);
                }

                if(modelAndFirmBuffer != null){
                    break;
                }
                long nowTime = System.currentTimeMillis();
                if(effectiveTimeout < nowTime - startTime){
                    throw new TimeoutException("There was no response of the printer within the timeout period.");
                }
            }
        } catch (TimeoutException e) {
            // TimeoutException and PortException are both rewrapped into a new PortException that
            // keeps only the message.
            throw new PortException(e.getMessage());
        }catch (PortException e) {
            throw new PortException(e.getMessage());
        }

        if(modelAndFirmBuffer ==  null){
            throw new PortException("Failed to parse model and version");
        }

        Map<String,String> infoMap = StatusParser.parseModelInfo(modelAndFirmBuffer);
        this.modelName = infoMap.get(StatusParser.InfoKey.MODEL_NAME.toString());
        this.firmwareVersion = infoMap.get(StatusParser.InfoKey.FW_VERSION.toString());
    }


    /**
     * Returns the whole text of a file with surrounding whitespace trimmed, read in 1024-char
     * chunks, or "" when the file is missing, is a directory or cannot be read; listSysUsbDevices
     * relies on "" for attributes a device does not have.
     */
    private static String readFileTrimmed(String sourceFileName)
    {
        File source = new File(sourceFileName);
        if (!source.exists()) {
            return "";
        }
        if (source.isDirectory()) {
            return "";
        }
        BufferedReader streamIn = null;
        int bufferCapacity = 1024;
        StringBuffer contense = null;
        int n = 0;
        try {
            contense = new StringBuffer(1000);
            streamIn = new BufferedReader(new FileReader(sourceFileName));
            char buffer[] = new char[bufferCapacity];
            while ((n = streamIn.read(buffer)) != -1) {
                contense.append(String.valueOf(buffer, 0, n));
                buffer = new char[bufferCapacity];
            }
            streamIn.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }

        String value = contense.toString();
        if (value == null) {
            value = "";
        }

        return value.trim();
    }

    /**
     * Opens the device once and returns at once while usbDevice is set; a failed opening leaves it
     * cleared. Every read, write and status call goes through here, so clearing usbDevice makes
     * the next call reconnect.
     */
    private void openConnection() throws PortException {
        if(usbDevice != null){
            return;
        }
        int deviceNumber = 0;
        String serialNumber = "";

        // A name with none of the three prefixes leaves connectionMode as it was, which is null on
        // a new port, and then neither search branch matches any device.
        if(deviceId.toUpperCase().startsWith("USB:")){
            connectionMode = ConnectionMode.EITHER;
        }else if(deviceId.toUpperCase().startsWith("USBVEN:")){
            connectionMode = ConnectionMode.VENDOR;
        }else if(deviceId.toUpperCase().startsWith("USBPRN:")){
            connectionMode = ConnectionMode.PRINTER;
        }

        // Checked before the name is parsed, so even an index name is refused while two attached
        // devices share a serial.
        if (hasDuplicateSerial(appContext)) {
            throw new PortException("USB serial number is duplicated.");
        }

        // The text after the first colon selects the device: all digits gives a 1-based index,
        // anything else a serial. "USBPRN:2" gives index 2, "USB:SN:ABC" gives serial "SN:ABC",
        // "USB:0" gives index 0 and so is searched as serial "0", and "USB:" gives index 1.
        int start_index = deviceId.indexOf(":") + 1;

        if (deviceId.length() > start_index) {
            String deviceNumberOrSeyialNumberStr = deviceId.substring(start_index);
            try {
                if (isNumeric(deviceNumberOrSeyialNumberStr)) {
                    //NumberFormatException error
                    deviceNumber = Integer.parseInt(deviceNumberOrSeyialNumberStr);
                }else{
                    deviceNumber = 0;
                }
                if (deviceNumber == 0) {
                    serialNumber = deviceNumberOrSeyialNumberStr;
                }
            } catch (NumberFormatException e) {
                deviceNumber = 1;
            }
        } else {
            deviceNumber = 1;
        }



        // Locale.US keeps the upper-casing independent of the device's default locale.
        if (emulation.toUpperCase(Locale.US).contains("ESCPOS")) {
            protocol = "ESCPOS";
        }else{
            protocol = "StarLine";
        }

        usbManager = (UsbManager) appContext
                .getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();

        if (deviceList.isEmpty()) {
            throw new PortException("Cannot find printer");
        }

        Set<String> deviceNames = deviceList.keySet();
        // The key set is copied once, so the search walks the names in one fixed order.
        String[] deviceNameTab = new String[deviceNames.size()];
        deviceNames.toArray(deviceNameTab);

        if(deviceNumber > 0){
            usbDevice = findDeviceByIndex(deviceNumber, deviceNameTab, deviceList);
        }else{
            usbDevice = findDeviceBySerial(serialNumber, deviceNameTab, deviceList);
        }

        if (usbDevice == null) {
            throw new PortException("Cannot find star micronics printer");
        }
        if (usbDevice.getInterfaceCount() == 0) {
            usbDevice = null;
            throw new PortException("Cannot find printer");
        }
        // Only interface 0 is used, both for finding endpoints and for claiming.
        usbInterface = usbDevice.getInterface(0);
        int endPointCount = usbInterface.getEndpointCount();

        for (int i = 0; i < endPointCount; i++) {
            UsbEndpoint usbEndPoint = usbInterface.getEndpoint(i);
            if (usbEndPoint.getDirection() == UsbConstants.USB_DIR_IN) {
                inEndpoint = usbEndPoint;
            } else if (usbEndPoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                outEndpoint = usbEndPoint;
            }
        }

        if (inEndpoint == null || outEndpoint == null) {
            usbDevice = null;
            throw new PortException("Missing usb endpiont");
        }

        // The permission wait's own result is not used; the manager is asked again below, and a
        // refusal clears usbDevice.
        ensurePermission(usbDevice);

        boolean permission = usbManager.hasPermission(usbDevice);
        if (!permission) {
            usbDevice = null;
            throw new PortException("Permission denied");
        }

        connection = usbManager.openDevice(usbDevice);

        if (connection == null) {
            usbDevice = null;
            throw new PortException("unable to connect to printer");
        }

        // The force argument is !useVendorInterface, so only printer-list devices are claimed with
        // force; a failed claim goes through releaseConnection, which also clears usbDevice.
        if (!connection.claimInterface(usbInterface, !useVendorInterface)) {
            releaseConnection();
            throw new PortException("unable to claim interface");
        }

        // TSP100 is recognised by the release number in the device descriptor
        if ((usbDevice.getProductId() == 0x0003)
                || (usbDevice.getProductId() == 0x0004)
                || (usbDevice.getProductId() == 0x0005)
                || (usbDevice.getProductId() == 0x0006)) {
            // Reads the 18-byte standard device descriptor (request 0x06, value 0x0100) with a 200
            // ms timeout; a reply of any other length releases the connection and fails the
            // opening.
            final int resultLength = 18;
            byte[] usbDeviceDescriptor = new byte[resultLength];
            if (connection.controlTransfer((UsbConstants.USB_TYPE_STANDARD | UsbConstants.USB_DIR_IN),
                    0x06, 0x0100, 0, usbDeviceDescriptor, usbDeviceDescriptor.length, 200) != resultLength) {
                releaseConnection();
                throw new PortException("unable to get device descriptor");
            } else {
                // Bytes 12 and 13 hold the release number, low byte first; e.g. byte 12 = 0x00 and
                // byte 13 = 0x01 give 0x0100, one of the two values that set tsp100Model.
                int version = usbDeviceDescriptor[12] + (usbDeviceDescriptor[13] << 8);
                tsp100Model = ((version == 0x0001) || (version == 0x0100));
            }
        }
    }

    /**
     * Reads each entry of /sys/bus/usb/devices and keeps those whose idVendor text contains
     * "0519", the hex form of vendor ID 1305, mapping the entry name to its busnum, devnum,
     * serial, idProduct, idVendor, product, path and the name itself under "USBPort". Attributes
     * whose files are missing map to "". Callers use it only on releases before Android N.
     */
    private static HashMap<String, HashMap<String, String>>  listSysUsbDevices()
    {
        HashMap<String, HashMap<String, String>> deviceMap = new HashMap<String, HashMap<String, String>>();
        deviceMap.clear();
        File deviceDir = new File("/sys/bus/usb/devices/");

        for (File device : deviceDir.listFiles()) {
            HashMap<String, String> deviceProperties = new HashMap<String, String>();

            if (".".equals(device.getName()) || "..".equals(device.getName())) {
                continue;
            }

            String path = device.getAbsolutePath() + File.separator;

            String busNumber = readFileTrimmed(path + "busnum");
            String deviceNumber = readFileTrimmed(path + "devnum");
            String idProduct = readFileTrimmed(path + "idProduct");
            String product = readFileTrimmed(path + "product");
            String serialNumber = readFileTrimmed(path + "serial");
            String idVendor = readFileTrimmed(path + "idVendor");

            if (!idVendor.contains("0519")) {
                continue;
            }

            String portId = device.getName();
            deviceProperties.put("busnum", busNumber);
            deviceProperties.put("devnum", deviceNumber);
            deviceProperties.put("serial", serialNumber);
            deviceProperties.put("idProduct", idProduct);
            deviceProperties.put("idVendor", idVendor);
            deviceProperties.put("product", product);
            deviceProperties.put("parentPath", path);
            deviceProperties.put("USBPort", portId);

            deviceMap.put(portId, deviceProperties);
        }
        return deviceMap;
    }

    /**
     * Releases the interface and closes the connection when one exists, then clears the fields; a
     * second call finds connection null and only clears them again. Clearing usbDevice makes the
     * next read, write or status call open the device afresh.
     */
    @Override
    protected void releaseConnection() throws PortException
    {
        if(connection != null){
            connection.releaseInterface(usbInterface);
            connection.close();
        }
        usbDevice = null;
        usbInterface = null;
        connection = null;
    }

    /**
     * Starts a checked block. It reads the status and refuses if the printer is offline or, for
     * "StarLine", if etbAvailable is false, then sends the protocol's opening commands and waits
     * at least 10 s for the printer to confirm. "StarLine" sends one 0x17 byte and polls
     * retreiveStatus every 500 ms until etbCounter is 1; "ESCPOS" repeats a realtime status
     * request every 200 ms until a long reply has carried the marker status value 0 and a nonzero
     * status byte has been seen. Both paths send one closing command before returning a status.
     */
    @Override
    public PrinterStatus beginCheckedBlock() throws PortException
    {
        PrinterStatus status;
        try {
            status = retreiveStatus();
            if (status.offline) {
                throw new PortException("Printer is offline");
            }
            // Empty then-branch: only "StarLine" requires etbAvailable, so any other protocol
            // passes.
            if (!"StarLine".equals(protocol) || status.etbAvailable == true) {
            } else {
                throw new PortException("Checked block is not available for this printer");
            }

            byte [] command;
            if ("StarLine".equals(protocol)){
                byte command2[] =
                        {0x1b, 0x2a, 0x72, 0x42, 0x1b, 0x1d, 0x03, 0x04, 0x00, 0x00};
                command = command2;
            }else{
                byte command2[] =
                        {0x1b, 0x1d, 0x03, 0x04, 0x00, 0x00};
                command = command2;
            }

            byte commandEscPosBegin[] =
                    {0x1b, 0x1e, 0x45, 0x00};
            byte commandEscPosDeviceStatus[] =
                    {0x1b, 0x1d, 0x03, 0x02, 0x00, 0x00};
            byte[] commandFollow = null;
            if ("StarLine".equals(protocol)){
                commandFollow = commandEscPosBegin;
            }else if("ESCPOS".equals(protocol)){
                commandFollow = commandEscPosDeviceStatus;
            }

            // commandFollow is set for both protocol values openConnection assigns, so it is not
            // null here.
            writePort(command, 0, command.length);
            writePort(commandFollow, 0, commandFollow.length);
            int effectiveTimeout = timeoutMillis > 10 * 1000 ? timeoutMillis : 10 * 1000;
            long startTime = System.currentTimeMillis();

            if ("StarLine".equals(protocol)) {
                byte command123[] = {0x17};
                writePort(command123, 0, command123.length);

                while (true) {
                    status = retreiveStatus();
                    if (status.offline) {
                        throw new PortException("Printer is offline");
                    }
                    // On this path the closing command is sent and the status returned here, so
                    // the code after the ESC/POS branch runs only for that protocol.
                    if (status.etbCounter == 1) {

                        byte command2[] =
                                {0x1b, 0x1d, 0x03, 0x03, 0x00, 0x00};
                        writePort(command2, 0, command2.length);

                        return status;
                    }

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    long nowTime = System.currentTimeMillis();
                    if (effectiveTimeout < nowTime - startTime) {
                        throw new TimeoutException("There was no response of the printer within the timeout period.");
                    }
                }
            }else{
                byte commandDeviceStatus[] =
                        {0x1b, 0x1d, 0x03, 0x00, 0x00, 0x00};
                writePort(commandDeviceStatus, 0, commandDeviceStatus.length);
                // Becomes true once a long reply carried the marker with status value 0; the loop
                // then ends at the next reply of 1 to 7 bytes.
                boolean gotStatusByte = false;
                int readLength = 0;
                while(true) {
                    byte[] readBuffer = new byte[64];

                    byte[] getStatus = {0x10, 0x04, 0x01};
                    writePort(getStatus, 0, getStatus.length);

                    readLength = 0;
                    while (readLength == 0) {
                        readLength = readFilteredPort(readBuffer, 0, readBuffer.length);

                        long nowTime = System.currentTimeMillis();
                        if (effectiveTimeout < nowTime - startTime) {
                            throw new TimeoutException("There was no response of the printer within the timeout period.");
                        }

                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {

                        }
                    }

                    // A reply of 8 or more bytes is searched for the marker: with 9 or more bytes
                    // a nonzero online-status byte ends the wait at once, with exactly 8 one more
                    // reply is read to get that byte.
                    if(readLength >= 8){
                        byte deviceStatus = 0x00;

                        if(findStatusByte(readBuffer) == 0){
                            if(readLength>=9){
                                deviceStatus = findOnlineStatus(readBuffer);
                                if(deviceStatus != 0){
                                    break;
                                }
                            }else{
                                readLength = 0;
                                while (readLength == 0) {
                                    readBuffer = new byte[64];
                                    readLength = readFilteredPort(readBuffer, 0, readBuffer.length);

                                    long nowTime = System.currentTimeMillis();
                                    if (effectiveTimeout < nowTime - startTime) {
                                        throw new TimeoutException("There was no response of the printer within the timeout period.");
                                    }

                                    try {
                                        Thread.sleep(10);
                                    } catch (InterruptedException e) {

                                    }
                                }
                            }
                            gotStatusByte = true;
                        }
                    }

                    // A reply read by the inner loop above is also checked here in the same pass.
                    // Bit 0x08 set in its status byte aborts the block as offline.
                    if (readLength >= 1 && readLength < 8) {
                        byte deviceStatus;
                        deviceStatus = findOnlineStatus(readBuffer);
                        if (deviceStatus != 0) { //offline
                            if((deviceStatus & 0x08) == 0x08){
                                throw new PortException("Printer is offline");
                            }
                        }
                        if(gotStatusByte){
                            break;
                        }
                    }

                    long nowTime = System.currentTimeMillis();
                    if (effectiveTimeout < nowTime - startTime) {
                        throw new TimeoutException("There was no response of the printer within the timeout period.");
                    }

                    try
                    {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {

                    }
                }
            }

            // A fresh status is read after the wait and returned once the closing command has been
            // sent.
            status = retreiveStatus();

            byte command2[] =
                    {0x1b, 0x1d, 0x03, 0x03, 0x00, 0x00};
            writePort(command2, 0, command2.length);
        } catch (TimeoutException e) {
            throw new PortException(e.getMessage());
        }

        return status;
    }

    /**
     * Closes the block that beginCheckedBlock opened: sends the end commands, then waits at least
     * 10 s (endCheckedBlockTimeoutMillis if larger). "StarLine" polls retreiveStatus every 500 ms
     * and returns once it is offline or etbCounter reaches 2; "ESCPOS" polls realtime status as
     * beginCheckedBlock does, and an offline short reply ends the wait instead of throwing. A
     * PortException from any write or read is rethrown with the message "can not write to
     * printer".
     */
    @Override
    public PrinterStatus endCheckedBlock() throws PortException
    {
        try {
            if ("StarLine".equals(protocol)){
                byte commandEscPosEnd[] =
                        {0x1b, 0x1e, 0x61, 0x02};
                writePort(commandEscPosEnd, 0, commandEscPosEnd.length);
            }

            byte[] command = null;
            if("StarLine".equals(protocol)){
                byte command2[] = {0x17};
                command = command2;
            }else if("ESCPOS".equals(protocol)){
                byte command2[] =
                        {0x1b, 0x1d, 0x03, 0x01, 0x00, 0x00};
                command = command2;
            }

            // command is null only for a protocol value other than the two openConnection assigns.
            writePort(command, 0, command.length);

            byte command2[] =
                    {0x1b, 0x1d, 0x03, 0x04, 0x00, 0x00};
            writePort(command2, 0, command2.length);

            PrinterStatus status;

            // E.g. after setEndCheckedBlockTimeoutMillis(30000) the wait is 30 s, and after
            // setEndCheckedBlockTimeoutMillis(5000) it is 10 s.
            int effectiveTimeout = endCheckedBlockTimeoutMillis > 10 * 1000 ? endCheckedBlockTimeoutMillis : 10 * 1000;
            long startTime = System.currentTimeMillis();
            boolean gotStatusByte = false;

            if ("StarLine".equals(protocol)) {
                // This first status is discarded; the loop reads again before testing.
                status = retreiveStatus();

                while (true) {
                    status = retreiveStatus();
                    if (status.offline) {
                        return status;
                    }

                    // etbCounter was 1 when beginCheckedBlock returned; 2 is the count once the
                    // 0x17 sent above has been counted as well.
                    if (status.etbCounter == 2) {
                        return status;
                    }

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    long nowTime = System.currentTimeMillis();
                    if (effectiveTimeout < nowTime - startTime) {
                        throw new TimeoutException("There was no response of the printer within the timeout period.");
                    }
                }
            }else{
                int readLength = 0;
                while(true) {

                    byte[] readBuffer = new byte[64];

                    byte[] getStatus = {0x10, 0x04, 0x01};
                    writePort(getStatus, 0, getStatus.length);

                    readLength = 0;
                    while (readLength == 0) {
                        readLength = readFilteredPort(readBuffer, 0, readBuffer.length);

                        long nowTime = System.currentTimeMillis();
                        if (effectiveTimeout < nowTime - startTime) {
                            throw new TimeoutException("There was no response of the printer within the timeout period.");
                        }

                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {

                        }
                    }
                    if(readLength >= 8){
                        byte deviceStatus = 0x00;
                        // Unlike beginCheckedBlock, this path needs the marker status value to be
                        // above 0; -1 (no marker) and 0 do not count.
                        if(findStatusByte(readBuffer) > 0){
                            if(readLength>=9){
                                deviceStatus = findOnlineStatus(readBuffer);
                                if(deviceStatus != 0){
                                    break;
                                }
                            }else{
                                readLength = 0;
                                while (readLength == 0) {
                                    readBuffer = new byte[64];
                                    readLength = readFilteredPort(readBuffer, 0, readBuffer.length);

                                    try {
                                        Thread.sleep(10);
                                    } catch (InterruptedException e) {

                                    }

                                    long nowTime = System.currentTimeMillis();
                                    if (effectiveTimeout < nowTime - startTime) {
                                        throw new TimeoutException("There was no response of the printer within the timeout period.");
                                    }
                                }
                            }
                            gotStatusByte = true;
                        }
                    }

                    if (readLength >= 1 && readLength < 8) {
                        byte deviceStatus;
                        deviceStatus = findOnlineStatus(readBuffer);
                        if (deviceStatus != 0) { //offline
                            if((deviceStatus & 0x08) == 0x08){
                                // Offline ends the wait here, and the final retreiveStatus below
                                // reports it to the caller instead of an exception.
                                break;
                            }
                        }
                        if(gotStatusByte){
                            break;
                        }
                    }

                    long nowTime = System.currentTimeMillis();
                    if (effectiveTimeout < nowTime - startTime) {
                        throw new TimeoutException("There was no response of the printer within the timeout period.");
                    }

                    try
                    {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {

                    }
                }
            }
            status = retreiveStatus();

            return status;
        }catch (TimeoutException e) {
            throw new PortException(e.getMessage());
        } catch (PortException e) {
            throw new PortException("can not write to printer");
        }
    }

    /**
     * Throws on every call; this port does not report DIP switch settings.
     */
    @Override
    public Map<String, Boolean> getDipSwitchInformation() throws PortException {
        throw new PortException("This model is not supported this method.");
    }

    /**
     * Refuses when the printer is offline and returns a map with the keys "ModelName" and
     * "FirmwareVersion". When tsp100Model is set it uses a fixed model name and an empty version
     * without asking the printer; otherwise queryModelAndVersion fills both, and a key missing
     * from its parsed map leaves that value null.
     */
    @Override
    public Map<String, String> getFirmwareInformation() throws PortException {
        PrinterStatus status = retreiveStatus();
        if(status.offline){
            throw new PortException("printer is offline.");
        }
        Map<String,String> map = new HashMap<>();
        if(tsp100Model){
            modelName = "TSP100";
            firmwareVersion = "";
        }else{
            queryModelAndVersion();
        }
        map.put("ModelName", modelName);
        map.put("FirmwareVersion", firmwareVersion);

        return map;
    }

    /**
     * Opens the device if needed, then does one bulk read from the in endpoint. With offset 0 it
     * asks for buffer.length bytes and turns a failed transfer's negative result into 0; with an
     * offset it reads into a scratch array and copies the received bytes in. size is used only in
     * the vendor request below.
     */
    @Override
    public int readPort(byte[] buffer, int offset, int size) throws PortException
    {
        int bytes = 0;
        openConnection();
        if (useVendorInterface) {

            byte [] b = new byte[2];
            // Vendor status request: nothing to read while neither pipe is processing
            connection.controlTransfer(0xC0, 0x03, size, 0, b, b.length, timeoutMillis);
            // Returning 0 skips the bulk read; the polling callers treat 0 as no reply yet and try
            // again.
            if(b[0] == 0 && b[1] == 0){
                return 0;
            }
        }

        if (offset == 0) {
            bytes = connection.bulkTransfer(inEndpoint, buffer, buffer.length, timeoutMillis);
            if (bytes < 0) {
                bytes = 0;
            }
        } else {
            // The scratch array holds buffer.length - offset bytes, so the copy cannot run past
            // the end of buffer.
            byte [] tempBuffer = new byte [buffer.length - offset];
            bytes = connection.bulkTransfer(inEndpoint, tempBuffer, tempBuffer.length, timeoutMillis);
            for(int index=0; index<bytes; index++){
                buffer[offset + index] = tempBuffer[index];
            }
        }
        return bytes;
    }

    /**
     * Builds a fresh PrinterStatus from the printer. "StarLine" first drains up to 100 bytes and
     * uses a reply of 7 or more bytes if one is waiting; otherwise it sends a status request and
     * parses the second such reply. "ESCPOS" sends three realtime requests in turn, each answered
     * by one reply byte, and merges their flags. Each path gives up after 3 s counted from its
     * start, whatever timeoutMillis is.
     */
    @Override
    public PrinterStatus retreiveStatus() throws PortException
    {
        openConnection();

        PrinterStatus printerStatus = new PrinterStatus();

        if ("StarLine".equals(protocol)) { //StarLine
            byte[] dummy = new byte[100];
            // This first read discards whatever is queued, so the status parsed comes from a later
            // read.
            readPort(dummy, 0, dummy.length);

            printerStatus.rawLength = readPort(printerStatus.raw, 0, printerStatus.raw.length);
            if (printerStatus.rawLength >= 7) {
                StatusParser.parseExtendedStatus(printerStatus);
                return printerStatus;
            }

            byte [] command = {0x1b, 0x1e, 0x61, 0x02};
            writePort(command, 0, command.length);

            long startTime = System.currentTimeMillis();
            boolean isFirst = true;
            while (true) {
                printerStatus.rawLength = readPort(printerStatus.raw, 0, printerStatus.raw.length);
                if (printerStatus.rawLength >= 7) {
                    // The first full reply after the request is skipped and the next one parsed.
                    if(isFirst){
                        isFirst = false;
                        continue;
                    }
                    StatusParser.parseExtendedStatus(printerStatus);
                    return printerStatus;
                }
                long currentTime = System.currentTimeMillis();
                long limitTime = 3000;
                if (limitTime < currentTime - startTime) {
                    throw new PortException("unable to read status");
                }
            }
        } else if ("ESCPOS".equals(protocol)) {
            long startTime = System.currentTimeMillis();

            byte command1[] = {0x1b, 0x1d, 0x03, 0x04, 0x00, 0x00};
            writePort(command1, 0, command1.length);

            byte command2[] = {0x10, 0x04, 0x01};
            writePort(command2, 0, command2.length);

            while (true) { //Online
                printerStatus.rawLength = readFilteredPort(printerStatus.raw, 0, printerStatus.raw.length);
                if (printerStatus.rawLength >= 1) {
                    // Only a first byte whose bits under mask 0x93 equal 0x12 is taken as the
                    // reply; any other byte keeps the loop waiting.
                    int code = printerStatus.raw[0] & 0x93;
                    if (code == 0x12) {
                        StatusParser.updateStatusByName(printerStatus, "Online/CashDrawer");
                        // Each updateStatusByName call can overwrite the same fields, so the cash
                        // drawer and error flags are saved here before the next request.
                        boolean isOnCashDrawer = printerStatus.compulsionSwitch;
                        boolean isOnPrinterError = printerStatus.offline;

                        byte command3[] = {0x10, 0x04, 0x02};
                        writePort(command3, 0, command3.length);

                        while (true) { //CoverOpen
                            printerStatus.rawLength = readFilteredPort(printerStatus.raw, 0, printerStatus.raw.length);
                            if (printerStatus.rawLength >= 1) {
                                int code2 = printerStatus.raw[0] & 0x93;
                                if (code2 == 0x12) {
                                    StatusParser.updateStatusByName(printerStatus, "CoverOpen");
                                    boolean isCoverOpen = printerStatus.coverOpen;
                                    boolean isOnPrinterError2 = printerStatus.offline;

                                    byte command4[] = {0x10, 0x04, 0x04};
                                    writePort(command4, 0, command4.length);

                                    while (true) { //PaperEmpty
                                        printerStatus.rawLength = readFilteredPort(printerStatus.raw, 0, printerStatus.raw.length);
                                        if (printerStatus.rawLength >= 1) {
                                            int code3 = printerStatus.raw[0] & 0x93;
                                            if (code3 == 0x12) {
                                                StatusParser.updateStatusByName(printerStatus, "PaperEmpty");
                                                boolean isOnPrinterError3 = printerStatus.offline;
                                                printerStatus.compulsionSwitch = isOnCashDrawer;
                                                printerStatus.coverOpen = isCoverOpen;
                                                // offline is true if any of the three replies
                                                // reported an error; e.g. false, true and false give
                                                // true.
                                                printerStatus.offline = isOnPrinterError2 || isOnPrinterError || isOnPrinterError3 ? true : false;


                                                return printerStatus;//finish all
                                            }
                                        }

                                        long currentTime = System.currentTimeMillis();
                                        long limitTime = 3000;
                                        if (limitTime < currentTime - startTime) {
                                            throw new PortException("There was no response of the printer within the timeout period.");
                                        }

                                        try {
                                            Thread.sleep(10);
                                        } catch (InterruptedException e) {

                                        }
                                    }
                                }
                            }

                            long currentTime = System.currentTimeMillis();
                            long limitTime = 3000;
                            if (limitTime < currentTime - startTime) {
                                throw new PortException("There was no response of the printer within the timeout period.");
                            }

                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {

                            }
                        }
                    }
                }

                long currentTime = System.currentTimeMillis();
                long limitTime = 3000;
                if (limitTime < currentTime - startTime) {
                    throw new PortException("There was no response of the printer within the timeout period.");
                }

                try
                {
                    Thread.sleep(10);
                } catch (InterruptedException e) {

                }
            }
        }
        // Reached only for a protocol value other than the two openConnection assigns, in which
        // case the status is returned unfilled.
        return printerStatus;
    }

    /**
     * Read only by endCheckedBlock, which raises a value below 10 000 to 10 000.
     */
    @Override
    public void setEndCheckedBlockTimeoutMillis(int timeoutMillis) {
        this.endCheckedBlockTimeoutMillis = timeoutMillis;
    }

    /**
     * Copies buffer from offset for size bytes and sends it in bulk transfers, resending the
     * unsent tail after a partial write: size 100 and a first write of 64 leave a 36-byte array
     * for the next transfer. A zero-length result stops the loop without an error, and a negative
     * one throws.
     */
    @Override
    public void writePort(byte[] buffer, int offset, int size) throws PortException
    {
        openConnection();
        byte [] temp = new byte[size];
        for(int index=0; index<size; index++){
            temp[index] = buffer[index + offset];
        };

        int totalWriteLength = 0;
        int length = temp.length;

        while(totalWriteLength < length){
            int writeLength = connection.bulkTransfer(outEndpoint, temp, temp.length, timeoutMillis);

            if(writeLength==0){
                break;
            }

            if(writeLength < 0){
                throw new PortException("unable to claim write");
            }

            totalWriteLength += writeLength;

            temp = new byte [size - totalWriteLength];
            for(int index=0; index<temp.length; index++){
                temp[index] = buffer[index + offset + totalWriteLength];
            };

        }
    }
}
