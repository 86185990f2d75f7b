/*
 * Splits a PortInfo port name at its first colon into an interface prefix and an address. It then
 * looks the prefix up to get the interface type and copies the model name and MAC address. All
 * fields are set once in the constructor and exposed through getters. A port name without a colon
 * makes the constructor throw.
 */
package com.starmicronics.mcprintutility.communication;

import java.util.List;
import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

import com.starmicronics.stario.PortInfo;

public final class PortInfoAnalyser {
    private final Map<String, InterfaceType> prefixToTypeMap;
    private final InterfaceType type;
    private final String portName;
    private final String printerInfo;
    private final String macAddr;
    private final String subPrinterInfo;

    public PortInfoAnalyser(PortInfo info) {
        prefixToTypeMap = MapsKt.mapOf(
                TuplesKt.to("BT:", InterfaceType.BLUETOOTH),
                TuplesKt.to("TCP:", InterfaceType.LAN),
                TuplesKt.to("USB:", InterfaceType.USB));

        // A limit of 2 splits only at the first colon, so "TCP:host:9100" gives "TCP" and
        // "host:9100".
        List<String> splitPortName = StringsKt.split(info.getPortName(), new String[]{":"}, false, 2);

        // A name with no colon yields a single element and is rejected.
        if (splitPortName.size() != 2) {
            // sneakyThrow raises the checked Exception without a throws clause; the outer throw
            // only satisfies the compiler.
            throw PortInfoAnalyser.<RuntimeException>sneakyThrow(new Exception("Port FormatError"));
        }

        // The colon is re-added so the key matches the map keys such as "BT:".
        String identifier = splitPortName.get(0) + ":";
        String address = splitPortName.get(1);

        InterfaceType mappedType = prefixToTypeMap.get(identifier);
        // Any prefix missing from the map, such as "COM:", becomes UNDEFINED.
        type = mappedType == null ? InterfaceType.UNDEFINED : mappedType;
        portName = address;
        printerInfo = info.getModelName();
        macAddr = info.getMacAddress();

        switch (type) {
            case BLUETOOTH:
                // Bluetooth entries pair the prefix with the MAC address instead of the port
                // address.
                subPrinterInfo = identifier + macAddr;
                break;
            default:
                subPrinterInfo = identifier + address;
                break;
        }
    }

    public final InterfaceType getType() {
        return type;
    }

    public final String getPortName() {
        return portName;
    }

    public final String getPrinterInfo() {
        return printerInfo;
    }

    public final String getMacAddr() {
        return macAddr;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
