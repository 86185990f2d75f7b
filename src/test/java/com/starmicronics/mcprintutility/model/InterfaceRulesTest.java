/*
 * Plain JUnit tests, with no Robolectric runner, of the interface-setting models and command
 * builders. They cover address parsing and storage in NetworkConfigurationIpAddress, byte-exact
 * commands and reply parsing in NetworkConfigurationCommand, the network apply guard, and the USB
 * serial number and Bluetooth name checks and commands. Expected commands are written as strings
 * and turned into bytes one char per byte by ascii, so every char in them must be below 256.
 */
package com.starmicronics.mcprintutility.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.starmicronics.mcprintutility.command.BluetoothSettingCommand;
import com.starmicronics.mcprintutility.command.NetworkConfigurationCommand;
import com.starmicronics.mcprintutility.command.UsbSerialNumberCommand;
import com.starmicronics.mcprintutility.communication.PrintSettingInfo;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

/** The rules of the interface settings: address, serial number and Bluetooth name checks, and the commands built. */
public class InterfaceRulesTest {

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }

    @Test
    public void networkAddressesMustBeFourNumbersFrom0To255() {
        NetworkConfigurationIpAddress address = new NetworkConfigurationIpAddress();
        assertTrue(address.setAddress("192.168.0.200"));
        assertEquals("192.168.0.200", address.getAddress());
        // getBytes gives signed bytes, so 192 and 200 are compared as their cast values, -64 and
        // -56.
        assertEquals(Arrays.asList((byte) 192, (byte) 168, (byte) 0, (byte) 200), address.getBytes());

        // These cover a part over 255, too few and too many parts, an empty part, letters, a sign,
        // a leading space, a number too large for int, and the empty string.
        for (String bad : List.of("256.0.0.1", "1.2.3", "1.2.3.4.5", "1..2.3", "a.b.c.d", "-1.0.0.0", " 1.2.3.4", "99999999999.0.0.0", "")) {
            assertFalse(bad, new NetworkConfigurationIpAddress().setAddress(bad));
        }
        // A refused address leaves the one stored before.
        assertFalse(address.setAddress("10.0.0.256"));
        assertEquals("192.168.0.200", address.getAddress());

        // From the four bytes of a reply, 128..255 arriving as negative bytes.
        assertTrue(address.setAddress(new byte[]{(byte) 192, (byte) 168, 1, (byte) 255}));
        assertEquals("192.168.1.255", address.getAddress());
        assertFalse(address.setAddress(new byte[]{10, 0, 0}));
    }

    @Test
    public void networkCommandsAndReplies() {
        NetworkConfigurationCommand command = NetworkConfigurationCommand.INSTANCE;
        assertArrayEquals(ascii("\u001b#TD\n\0\u001b#TI\n\0\u001b#TM\n\0\u001b#TG\n\0"), command.createLoadCommand());
        assertArrayEquals(ascii("\u001b#TD=0\n\0\u001b#TW\n\0"), command.createDhcpCommand());
        assertArrayEquals(ascii("\u001b#T*\n\0\u001b#TW\n\0"), command.createInitializeCommand());

        NetworkConfigurationIpAddress ip = new NetworkConfigurationIpAddress();
        NetworkConfigurationIpAddress mask = new NetworkConfigurationIpAddress();
        NetworkConfigurationIpAddress gateway = new NetworkConfigurationIpAddress();
        ip.setAddress("192.168.1.30");
        mask.setAddress("255.255.255.0");
        // createStaticCommand returns null as long as the gateway has never been set.
        assertNull("no command while an address is missing", command.createStaticCommand(ip, mask, gateway));
        gateway.setAddress("192.168.1.1");
        // The static command sets the mode to 1, then the address, mask and gateway, and ends with
        // the same TW step as the DHCP and initialize commands.
        assertArrayEquals(ascii("\u001b#TD=1\n\0\u001b#TI=192.168.1.30\n\0\u001b#TM=255.255.255.0\n\0\u001b#TG=192.168.1.1\n\0\u001b#TW\n\0"),
                command.createStaticCommand(ip, mask, gateway));

        assertEquals(0, command.parseDhcpMode(ascii("\u001b#TD,0\n\0")));
        assertEquals(1, command.parseDhcpMode(ascii("\u001b#TD,1\n\0")));
        // Any mode other than 0 or 1, or a reply for a different key, gives -1.
        assertEquals(-1, command.parseDhcpMode(ascii("\u001b#TD,2\n\0")));
        assertEquals(-1, command.parseDhcpMode(ascii("\u001b#TI,1\n\0")));
        // The key is found anywhere in the reply, so leading bytes are skipped. When the key is
        // absent, an address parser returns an empty string.
        assertEquals("10.0.0.5", command.parseIpAddress(ascii("xx\u001b#TI,10.0.0.5\n\0")));
        assertEquals("255.0.0.0", command.parseSubnetMask(ascii("\u001b#TM,255.0.0.0\n\0")));
        assertEquals("", command.parseDefaultGateway(ascii("\u001b#TM,255.0.0.0\n\0")));
    }

    @Test
    public void staticNetworkSettingsAreNotSentWhileAnAddressIsInvalid() {
        NetworkConfiguration configuration = new NetworkConfiguration();
        configuration.setShouldUseDhcp(false);
        assertTrue(configuration.setIpAddress("192.168.1.30"));
        assertTrue(configuration.setSubnetMask("255.255.255.0"));
        assertFalse(configuration.setDefaultGateway("192.168.1.300"));
        boolean[] called = new boolean[1];
        boolean sent = configuration.applyConfigurationToPrinter(true, new PrintSettingInfo("TCP:127.0.0.1", "", 10000, null),
                new NetworkConfiguration.Listener() {
                    @Override
                    public void onComplete() {
                        called[0] = true;
                    }

                    @Override
                    public void onError(String reason) {
                        called[0] = true;
                    }
                });
        assertFalse(sent);
        assertFalse(called[0]);
    }

    @Test
    public void usbSerialNumbersAreUpToSixteenDigitsAndCapitals() {
        // The empty string passes both the length and the character checks; 16 characters is the
        // limit and 17 fails.
        assertTrue(UsbSerialNumberSetting.Companion.isValidLength(""));
        assertTrue(UsbSerialNumberSetting.Companion.isValidLength("ABCD1234EFGH5678"));
        assertFalse(UsbSerialNumberSetting.Companion.isValidLength("ABCD1234EFGH56789"));
        assertTrue(UsbSerialNumberSetting.Companion.isValidCharacters("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ"));
        assertTrue(UsbSerialNumberSetting.Companion.isValidCharacters(""));
        // Lower case, a hyphen, a space, '?' and a non-ASCII letter are all refused, so '?' is
        // refused as input even though the initialize command writes it.
        for (String bad : List.of("abcd1234", "ABCD-123", "ABCD 123", "????????", "\u00c4BCD1234")) {
            assertFalse(bad, UsbSerialNumberSetting.Companion.isValidCharacters(bad));
        }

        UsbSerialNumberCommand command = UsbSerialNumberCommand.INSTANCE;
        assertArrayEquals(ascii("\u001b##W8,ABCD1234"), command.createSetUsbSerialNumber("ABCD1234"));
        assertArrayEquals(ascii("\u001b##W\u0010,ABCD1234EFGH5678"), command.createSetUsbSerialNumber("ABCD1234EFGH5678"));
        assertArrayEquals(ascii("\u001b##W8,????????"), command.createInitializeUsbSerialNumber());
    }

    @Test
    public void bluetoothNamesAreUpToSixteenListedCharacters() {
        BluetoothSetting.Companion rules = BluetoothSetting.Companion;
        // An empty name passes the length check here but fails the character check below.
        assertTrue(rules.isCheckNameLength(""));
        assertTrue(rules.isCheckNameLength("ABCDEFGHIJKLMNOP"));
        assertFalse(rules.isCheckNameLength("ABCDEFGHIJKLMNOPQ"));
        assertTrue(rules.isCheckNameCharacter("mC-Print3 Counter"));
        // Backslash, space and every bracket kind are listed as allowed; '<', both quote marks,
        // tab and accented letters are not.
        assertTrue(rules.isCheckNameCharacter(";:!?#$%&,.@_-= \\/*+~^[{(]})|"));
        for (String bad : List.of("", "Caf\u00e9", "a<b", "a'b", "a\"b", "tab\there")) {
            assertFalse(bad, rules.isCheckNameCharacter(bad));
        }

        BluetoothSettingCommand command = BluetoothSettingCommand.INSTANCE;
        // The read commands differ only in the digit that picks the item. The write commands swap
        // R for S, append the value and end with a NUL.
        assertArrayEquals(ascii("\u001b\u001c&R2\0"), command.createReadDeviceNameCommand());
        assertArrayEquals(ascii("\u001b\u001c&R4\0"), command.createReadIOSPortNameCommand());
        assertArrayEquals(ascii("\u001b\u001c&R5\0"), command.createReadDiscoveryPermissionCommand());
        assertArrayEquals(ascii("\u001b\u001c&R9\0"), command.createReadAutoConnectionCommand());
        assertArrayEquals(ascii("\u001b\u001c&S2Kitchen\0"), command.createWriteDeviceNameCommand("Kitchen"));
        assertArrayEquals(ascii("\u001b\u001c&S4Counter\0"), command.createWriteIOSPortNameCommand("Counter"));
        // A flag reads as on when its value is '0' (BluetoothSetting.analyze), so on is written as '0'.
        assertArrayEquals(ascii("\u001b\u001c&S50\0"), command.createWriteDiscoveryPermissionCommand(true));
        // Off is therefore written as '1'.
        assertArrayEquals(ascii("\u001b\u001c&S91\0"), command.createWriteAutoConnectionCommand(false));
        assertArrayEquals(ascii("\u001b\u001c&W\0"), command.createResetCommand());
    }
}
