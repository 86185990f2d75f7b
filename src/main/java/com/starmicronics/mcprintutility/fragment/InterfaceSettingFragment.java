/*
 * Adds no members besides the package-private InterfaceType enum, so only code in this package can
 * name its constants.
 */
package com.starmicronics.mcprintutility.fragment;

import com.starmicronics.mcprintutility.fragment.common.BaseFragment;

/**
 * Base of the screens that change a printer interface setting (NetworkConfigurationFragment). It
 * holds the interface type that such a screen detects from the port name of the registered
 * printer; ChannelSwitchMaps indexes the same type.
 */
public abstract class InterfaceSettingFragment extends BaseFragment {

    enum InterfaceType {
        BLUETOOTH,
        LAN,
        USB,
        USBSerialNumber,
        UNKNOWN
    }
}
