/*
 * Holds a printer's network settings (a DHCP flag plus IP address, subnet mask and default
 * gateway) and moves them to and from the printer through Communication.INSTANCE observables.
 * loadConfigurationFromPrinter sends one load command and fills the fields from four replies in a
 * fixed order. applyConfigurationToPrinter and initializeConfigurationOfPrinter each build a
 * command and send it either plain or waiting for a hard reset. Callers get results only through
 * the Listener: onComplete when the stream completes, onError with a message when it fails. The
 * three address objects are created once and then changed in place, so the getters return live
 * objects that a later load overwrites.
 */
package com.starmicronics.mcprintutility.model;

import com.starmicronics.mcprintutility.command.NetworkConfigurationCommand;
import com.starmicronics.mcprintutility.communication.Communication;
import com.starmicronics.mcprintutility.communication.PrintSettingInfo;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

public final class NetworkConfiguration {
    /**
     * Starts as DHCP until a load or setShouldUseDhcp changes it; applyConfigurationToPrinter
     * reads it to choose between the DHCP command and the static command.
     */
    private boolean shouldUseDhcp = true;
    private NetworkConfigurationIpAddress ipAddress = new NetworkConfigurationIpAddress();
    private NetworkConfigurationIpAddress subnetMask = new NetworkConfigurationIpAddress();
    private NetworkConfigurationIpAddress defaultGateway = new NetworkConfigurationIpAddress();

    /**
     * Sends with SendType.SendOnly and drops any bytes received, so only completion or error
     * reaches the listener. The returned subscription is not kept, so the send can't be cancelled
     * from this class.
     */
    private final void sendCommand(PrintSettingInfo info, byte[] command, Listener listener) {
        Communication.INSTANCE.printerObservable(info, command, Communication.SendType.SendOnly)
                .subscribe(SendOnlyResultIgnorer.INSTANCE, new SendErrorHandler(listener),
                        new SendCompleteHandler(listener));
    }

    /**
     * Works like sendCommand but uses SendType.WaitHardReset, so the listener hears onComplete
     * only when that observable completes.
     */
    private final void sendCommandWithWaitingHardReset(PrintSettingInfo info, byte[] command, Listener listener) {
        // Create listener to process sending command
        Communication.INSTANCE.printerObservable(info, command, Communication.SendType.WaitHardReset)
                .subscribe(WaitResetResultIgnorer.INSTANCE, new WaitResetErrorHandler(listener),
                        new WaitResetCompleteHandler(listener));
    }

    public final void loadConfigurationFromPrinter(PrintSettingInfo info, final Listener listener) {
        // Create command for loading all of network configuration settings
        byte[] bytes = NetworkConfigurationCommand.INSTANCE.createLoadCommand();

        // Create read command set
        List<Communication.ReadType> value = new ArrayList<>();
        // Four reads, one for each reply the step switch below parses (DHCP mode, IP, mask,
        // gateway); keep this count in step with those cases.
        value.add(Communication.ReadType.LfNull);
        value.add(Communication.ReadType.LfNull);
        value.add(Communication.ReadType.LfNull);
        value.add(Communication.ReadType.LfNull);

        // A mutable holder lets the anonymous consumer advance the step; a captured local int
        // would have to be effectively final and could not be incremented.
        class StepCounter {
            int value;
        }

        // Prepare index of processing configuration steps
        final StepCounter step = new StepCounter();
        step.value = 0;

        // Create listener to receive connection result
        Communication.INSTANCE.printerObservable(info, bytes, Communication.SendType.WaitQuickResponse, value)
                .subscribe(new Consumer<byte[]>() {
            @Override
            public final void accept(byte[] response) {
                // Responses arrive in order: DHCP mode, IP address, subnet mask, default gateway
                NetworkConfigurationIpAddress address;
                String addressText;
                // Each reply raises step.value by one, so the n-th reply fills the n-th field. An
                // exception thrown here ends the stream with an error, which ConfigErrorHandler
                // turns into onError with the exception's message. Fields parsed before the
                // failure keep their new values.
                switch (step.value) {
                    case 0:
                        int mode = NetworkConfigurationCommand.INSTANCE.parseDhcpMode(response);
                        // Mode 0 selects DHCP and 1 selects static; any other value aborts the
                        // load before any address is read.
                        switch (mode) {
                            case 0:
                                NetworkConfiguration.this.setShouldUseDhcp(true);
                                // The step is raised here because the return below skips the
                                // shared increment at the end of accept.
                                ++step.value;
                                return;
                            case 1:
                                NetworkConfiguration.this.setShouldUseDhcp(false);
                                ++step.value;
                                return;
                            default:
                                throw new IllegalStateException("Cannot find the parameter. (DHCP or static)");
                        }
                    case 1:
                        // Parse IP address and update the property
                        address = NetworkConfiguration.this.getIpAddress();
                        addressText = NetworkConfigurationCommand.INSTANCE.parseIpAddress(response);
                        // setAddress reports whether the text was accepted. On false the load
                        // fails, and the mask and gateway keep their earlier values because their
                        // replies are never parsed.
                        if (!address.setAddress(addressText)) {
                            throw new IllegalStateException("Invalid format. (IP Address)");
                        }
                        break;
                    case 2:
                        address = NetworkConfiguration.this.getSubnetMask();
                        addressText = NetworkConfigurationCommand.INSTANCE.parseSubnetMask(response);

                        if (!address.setAddress(addressText)) {
                            throw new IllegalStateException("Invalid format. (Subnet Mask)");
                        }
                        break;
                    case 3:
                        address = NetworkConfiguration.this.getDefaultGateway();
                        addressText = NetworkConfigurationCommand.INSTANCE.parseDefaultGateway(response);
                        if (!address.setAddress(addressText)) {
                            throw new IllegalStateException("Invalid format. (Default Gateway)");
                        }
                        break;
                    // Replies after the fourth are ignored, but the counter still advances.
                    default:
                        break;
                }

                ++step.value;
            }
        }, new ConfigErrorHandler(listener), new ConfigCompleteHandler(listener));
    }

    public final void setShouldUseDhcp(boolean value) {
        this.shouldUseDhcp = value;
    }

    public final boolean getShouldUseDhcp() {
        return shouldUseDhcp;
    }

    /**
     * Returns setAddress's result so callers can reject bad text; setSubnetMask and
     * setDefaultGateway work the same way.
     */
    public final boolean setIpAddress(String IpAddress) {
        return this.ipAddress.setAddress(IpAddress);
    }

    /**
     * Returns false and sends nothing when the chosen command builder returns null. Otherwise it
     * returns true as soon as it has subscribed, before the printer answers, and the real outcome
     * arrives later through the listener.
     */
    public final boolean applyConfigurationToPrinter(boolean shouldWaitHardwareReset, PrintSettingInfo info, Listener listener) {
        byte[] bytes;

        if (shouldUseDhcp)
        {
            bytes = NetworkConfigurationCommand.INSTANCE.createDhcpCommand();
        }
        else
        {
            // Built from the current contents of the three address objects, whether they came from
            // setters or from an earlier load.
            bytes = NetworkConfigurationCommand.INSTANCE.createStaticCommand(ipAddress, subnetMask, defaultGateway);
        }

        if (bytes != null) {
            if (shouldWaitHardwareReset) {
                this.sendCommandWithWaitingHardReset(info, bytes, listener);
            } else {
                this.sendCommand(info, bytes, listener);
            }

            return true;
        } else {
            return false;
        }
    }

    public final NetworkConfigurationIpAddress getIpAddress() {
        return ipAddress;
    }

    /**
     * Has no return value; the outcome comes only through the listener, and
     * shouldWaitHardwareReset chooses between WaitHardReset and SendOnly exactly as in
     * applyConfigurationToPrinter.
     */
    public final void initializeConfigurationOfPrinter(boolean shouldWaitHardwareReset, PrintSettingInfo info, Listener listener) {
        byte[] bytes = NetworkConfigurationCommand.INSTANCE.createInitializeCommand();
        if (shouldWaitHardwareReset) {
            this.sendCommandWithWaitingHardReset(info, bytes, listener);
            return;
        }
        this.sendCommand(info, bytes, listener);
    }

    public final boolean setSubnetMask(String subnetMaskText) {
        return subnetMask.setAddress(subnetMaskText);
    }

    public final NetworkConfigurationIpAddress getSubnetMask() {
        return subnetMask;
    }

    public final boolean setDefaultGateway(String defaultGatewayText) {
        return defaultGateway.setAddress(defaultGatewayText);
    }

    public final NetworkConfigurationIpAddress getDefaultGateway() {
        return defaultGateway;
    }

    /**
     * The callback for every load and send in this class. A subscription that terminates calls
     * exactly one of these, and the handlers always give onError a non-null reason.
     */
    public interface Listener {
        void onComplete();
        void onError(String reason);
    }

}
