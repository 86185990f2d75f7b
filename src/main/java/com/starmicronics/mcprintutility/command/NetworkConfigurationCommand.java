/*
 * Builds the byte commands for the printer's network settings and parses their replies. Every
 * command comes from createCommand, which adds the item, an optional '=' value and the LF NUL end.
 * Each setter chains its commands and always puts the 'W' command last, so all items are set in
 * one send before the store. The load command asks for four items at once, and each parse method
 * searches the combined reply for its own item's header, so the order of the replies does not
 * matter to the parsers.
 */
package com.starmicronics.mcprintutility.command;

import com.starmicronics.mcprintutility.model.NetworkConfigurationIpAddress;

import java.nio.charset.StandardCharsets;

import kotlin.collections.ArraysKt;

/**
 * Network setting commands, in the ESC # family of the quick check: ESC # T item LF NUL reads an
 * item and is answered with ESC # T item ',' value LF NUL; ESC # T item '=' value LF NUL sets it.
 * Items: 'D' DHCP mode ('0' DHCP, '1' static), 'I' IP address, 'M' subnet mask, 'G' default
 * gateway, each address as dotted decimal text. ESC # T '*' LF NUL brings back the factory
 * settings; ESC # T 'W' LF NUL stores the settings and resets the printer (hard reset).
 */
public final class NetworkConfigurationCommand {
    public static final NetworkConfigurationCommand INSTANCE = new NetworkConfigurationCommand();

    private static final byte ITEM_DHCP_MODE = 'D';
    private static final byte ITEM_IP_ADDRESS = 'I';
    private static final byte ITEM_SUBNET_MASK = 'M';
    private static final byte ITEM_DEFAULT_GATEWAY = 'G';

    private NetworkConfigurationCommand() {
    }

    /**
     * A null value makes a read request with no '='; otherwise the value bytes follow '='.
     * Example: item 'D' with value {'1'} gives ESC # T D = 1 LF NUL, eight bytes, and with null it
     * gives ESC # T D LF NUL, six bytes.
     */
    private byte[] createCommand(byte item, byte[] value) {
        byte[] command = new byte[]{0x1b, '#', 'T', item};
        if (value != null) {
            command = ArraysKt.plus(ArraysKt.plus(command, new byte[]{'='}), value);
        }
        return ArraysKt.plus(command, new byte[]{'\n', 0});
    }

    // Reads DHCP mode, IP address, subnet mask and default gateway, answered in that order.
    public final byte[] createLoadCommand() {
        // Four six-byte read requests are joined into one 24-byte array, so a single send asks for
        // all four items.
        return ArraysKt.plus(ArraysKt.plus(ArraysKt.plus(createCommand(ITEM_DHCP_MODE, null),
                createCommand(ITEM_IP_ADDRESS, null)), createCommand(ITEM_SUBNET_MASK, null)),
                createCommand(ITEM_DEFAULT_GATEWAY, null));
    }

    // The value between "ESC # T item ," and the LF, or null when the reply is not there.
    private String parseValue(byte[] response, byte item) {
        byte[] header = new byte[]{0x1b, '#', 'T', item, ','};
        // Tries every start where the whole five-byte header still fits. A buffer that ends inside
        // a header therefore gives null. A buffer that ends right after the ',' gives an empty
        // string.
        for (int start = 0; start + header.length <= response.length; start++) {
            int matched = 0;
            while (matched < header.length && response[start + matched] == header[matched]) {
                matched++;
            }
            if (matched == header.length) {
                int end = start + header.length;
                // The value runs to the first LF or NUL, or to the end of the buffer when neither
                // comes. Example: ESC # T D , '1' LF NUL matches at 0, the end stops at index 6 on
                // the LF, and the value is "1".
                while (end < response.length && response[end] != '\n' && response[end] != 0) {
                    end++;
                }
                // Only the first match is used; a later reply for the same item is ignored.
                return new String(response, start + header.length, end - start - header.length, StandardCharsets.US_ASCII);
            }
        }
        return null;
    }

    // 0 DHCP, 1 static, -1 when the reply holds neither.
    public final int parseDhcpMode(byte[] response) {
        String value = parseValue(response, ITEM_DHCP_MODE);
        if ("0".equals(value)) {
            return 0;
        }
        if ("1".equals(value)) {
            return 1;
        }
        return -1;
    }

    public final String parseIpAddress(byte[] response) {
        String value = parseValue(response, ITEM_IP_ADDRESS);
        // A null from parseValue becomes an empty string here, as it does in the subnet mask and
        // gateway parsers.
        return value != null ? value : "";
    }

    public final String parseSubnetMask(byte[] response) {
        String value = parseValue(response, ITEM_SUBNET_MASK);
        return value != null ? value : "";
    }

    public final String parseDefaultGateway(byte[] response) {
        String value = parseValue(response, ITEM_DEFAULT_GATEWAY);
        return value != null ? value : "";
    }

    private byte[] createWriteCommand() {
        return createCommand((byte) 'W', null);
    }

    public final byte[] createDhcpCommand() {
        // Mode '0' is set and W follows, so the setting is stored; no addresses are sent in DHCP
        // mode.
        return ArraysKt.plus(createCommand(ITEM_DHCP_MODE, new byte[]{'0'}), createWriteCommand());
    }

    // Null when an address has not been set.
    public final byte[] createStaticCommand(NetworkConfigurationIpAddress ipAddress, NetworkConfigurationIpAddress subnetMask,
                                            NetworkConfigurationIpAddress defaultGateway) {
        // All three addresses must be present before anything is built, so a caller gets either a
        // full command or null, never a part.
        if (ipAddress.getAddress() == null || subnetMask.getAddress() == null || defaultGateway.getAddress() == null) {
            return null;
        }
        // Mode '1' goes first, then the three addresses as ASCII text, and W stays last so that
        // every item is set before the store and reset.
        byte[] command = createCommand(ITEM_DHCP_MODE, new byte[]{'1'});
        command = ArraysKt.plus(command, createCommand(ITEM_IP_ADDRESS, ipAddress.getAddress().getBytes(StandardCharsets.US_ASCII)));
        command = ArraysKt.plus(command, createCommand(ITEM_SUBNET_MASK, subnetMask.getAddress().getBytes(StandardCharsets.US_ASCII)));
        command = ArraysKt.plus(command, createCommand(ITEM_DEFAULT_GATEWAY, defaultGateway.getAddress().getBytes(StandardCharsets.US_ASCII)));
        return ArraysKt.plus(command, createWriteCommand());
    }

    public final byte[] createInitializeCommand() {
        // '*' brings back the factory settings, and the W that follows stores them and resets the
        // printer.
        return ArraysKt.plus(createCommand((byte) '*', null), createWriteCommand());
    }
}
