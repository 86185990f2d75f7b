/*
 * Looks up a USB port's device in sysfs once, in the constructor, and keeps six of its attribute
 * files as strings for readProperty. The constructor picks the match rule from the port name,
 * scans the device directories, copies the files of the first match and stops. normalizeDeviceName
 * separately turns a /dev/bus/usb path into a "bus-device" string.
 */
package com.starmicronics.command;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The sysfs properties of a USB port's device, read when constructed (while the device is still
 * attached): "usb:sn:<serial>" is matched by the serial file, "usb:<name>" by the directory name
 * under /sys/bus/usb/devices. Other port names have no properties.
 */
class UsbDeviceInfo {
    /**
     * Each key is read from the file of the same name in the matched device directory.
     */
    private static final String[] KEYS = {"busnum", "devnum", "serial", "idVendor", "idProduct", "product"};

    private final Map<String, String> properties = new HashMap<>();

    UsbDeviceInfo(String portName) {
        // Only the prefix check ignores case; the id keeps the case of portName, so serial and
        // name comparisons are exact.
        String lower = portName.toLowerCase(Locale.ENGLISH);
        if (!lower.startsWith("usb:")) {
            return;
        }
        boolean bySerial = lower.startsWith("usb:sn:");
        // Example: "USB:SN:AB12" gives the id "AB12", and "usb:1-2" gives "1-2".
        String id = portName.substring(bySerial ? "usb:sn:".length() : "usb:".length());
        // listFiles returns null when the directory is missing or unreadable, which leaves the
        // properties empty.
        File[] devices = new File("/sys/bus/usb/devices/").listFiles();
        if (devices == null) {
            return;
        }
        for (File device : devices) {
            // A missing serial file reads as "", which only an empty id equals.
            if (bySerial ? id.equals(readFile(new File(device, "serial"))) : id.equals(device.getName())) {
                for (String key : KEYS) {
                    // A key whose file is absent or unreadable is stored as "", which readProperty
                    // also returns for a key that was never read.
                    properties.put(key, readFile(new File(device, key)));
                }
                return;
            }
        }
    }

    /**
     * Returns "" for a property that was not read.
     */
    String readProperty(String key) {
        String value = properties.get(key);
        return value == null ? "" : value;
    }

    /**
     * "/dev/bus/usb/001/005" gives "1-5" (bus and device number without leading zeros); any other
     * name is returned unchanged.
     */
    static String normalizeDeviceName(String deviceName) {
        if (!deviceName.startsWith("/dev/bus/usb/")) {
            return deviceName;
        }
        String[] parts = deviceName.substring("/dev/bus/usb/".length()).split("/");
        // A path with only a bus part, such as "/dev/bus/usb/001", is returned unchanged.
        if (parts.length < 2) {
            return deviceName;
        }
        // Only leading zeros are removed, so "010" keeps its final zero and gives "10".
        return parts[0].replaceFirst("^0+", "") + "-" + parts[1].replaceFirst("^0+", "");
    }

    private static String readFile(File file) {
        if (!file.isFile()) {
            return "";
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line = reader.readLine();
            // Only the first line is read, and it is trimmed; an empty file gives "".
            return line == null ? "" : line.trim();
        } catch (IOException e) {
            return "";
        }
    }
}
