package com.starmicronics.mcprintutility.communication;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

public final class PrinterInfo {
    private final String portNameKey = "pref_key_port_name";
    private final String printerInfoKey = "pref_key_printer_info";
    private final String subPrinterInfoKey = "pref_key_sub_printer_info";
    private final String interfaceTypeKey = "pref_key_interface_type";
    private final String macAddressKey = "pref_key_mac_address";
    private final String portSettingsKey = "pref_key_port_settings";
    private final String firmwareNameKey = "pref_key_firmware_name";
    private final String modelNameKey = "pref_key_model_name";
    private final String emulationKey = "pref_key_emulation";
    private final String allReceiptsSettingsKey = "pref_key_allreceipts_settings";
    private final String drawerOpenStatusKey = "pref_key_drawer_open_status";
    private final String helpModelKey = "pref_key_help_model";
    private final Map<InterfaceType, String> interfaceTypeMap = MapsKt.mapOf(TuplesKt.to(InterfaceType.BLUETOOTH, "BLUETOOTH"), TuplesKt.to(InterfaceType.LAN, "LAN"), TuplesKt.to(InterfaceType.USB, "USB"));
    private final String subPrinterInfo = "";
    private final Context context;

    private final void localSave(InterfaceType type, String portName, String printerInfo, String macAddr, String subPrinterInfo) {
        String string = interfaceTypeMap.get(type);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(portNameKey, portName).putString(macAddressKey, macAddr).putString(printerInfoKey, printerInfo).putString(subPrinterInfoKey, subPrinterInfo).putString(interfaceTypeKey, string).apply();
    }

    public final void save(InterfaceType type, String portName, String printerInfo, String macAddr) {
        Intrinsics.checkParameterIsNotNull(type, "type");
        Intrinsics.checkParameterIsNotNull(portName, "portName");
        Intrinsics.checkParameterIsNotNull(printerInfo, "printerInfo");
        Intrinsics.checkParameterIsNotNull(macAddr, "macAddr");
        localSave(type, portName, printerInfo, macAddr, subPrinterInfo);
    }

    public final void saveHelpModel(String model) {
        Intrinsics.checkParameterIsNotNull(model, "model");
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(helpModelKey, model).apply();
    }

    public final void saveFirmwareName(String name) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(firmwareNameKey, name).apply();
    }

    public final String getPortName() {
        String string = PreferenceManager.getDefaultSharedPreferences(context).getString(portNameKey, "");
        Intrinsics.checkExpressionValueIsNotNull(string, "PreferenceManager\n      \u2026g(PREF_KEY_PORT_NAME, \"\")");
        return string;
    }

    public final String getPortSettings() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(portSettingsKey, "");
    }

    public final String getSubPrinterInfo() {
        return subPrinterInfo;
    }

    public final String getMacAddr() {
        String string = PreferenceManager.getDefaultSharedPreferences(context).getString(macAddressKey, "");
        Intrinsics.checkExpressionValueIsNotNull(string, "PreferenceManager\n      \u2026PREF_KEY_MAC_ADDRESS, \"\")");
        return string;
    }

    public final String getPrinterInfo() {
        String string = PreferenceManager.getDefaultSharedPreferences(context).getString(printerInfoKey, "");
        Intrinsics.checkExpressionValueIsNotNull(string, "PreferenceManager\n      \u2026REF_KEY_PRINTER_INFO, \"\")");
        return string;
    }

    public final String getHelpModel() {
        String string = PreferenceManager.getDefaultSharedPreferences(context).getString(helpModelKey, "");
        Intrinsics.checkExpressionValueIsNotNull(string, "PreferenceManager\n      \u2026(PREF_KEY_HELP_MODEL, \"\")");
        return string;
    }

    public final InterfaceType getType() {
        String string = PreferenceManager.getDefaultSharedPreferences(context).getString(interfaceTypeKey, "");
        for (InterfaceType type : interfaceTypeMap.keySet()) {
            String interfaceString = interfaceTypeMap.get(type);
            if (interfaceString != null) {
                Intrinsics.checkExpressionValueIsNotNull(string, "value");
                if (interfaceString.compareTo(string) == 0) return type;
            }
        }
        return InterfaceType.UNDEFINED;
    }

    public final String getFirmwareName() {
        String string = PreferenceManager.getDefaultSharedPreferences(context).getString(firmwareNameKey, "");
        Intrinsics.checkExpressionValueIsNotNull(string, "PreferenceManager\n      \u2026EF_KEY_FIRMWARE_NAME, \"\")");
        return string;
    }

    public PrinterInfo(Context context) {
        super();
        this.context = context;
    }
}
