package com.starmicronics.mcprintutility.communication;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.Map;

import kotlin.a.y;
import kotlin.f.b.j;
import kotlin.Metadata;
import kotlin.q;

@Metadata(a = "\u00006\n\u0002\u0018\u0002\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\u0013\n\u0002\u0010$\n\u0002\u0018\u0002\n\u0002\b\u000e\n\u0002\u0010\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0005\u0018\u00002\u00020\u0001B\r\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004J0\u0010)\u001a\u00020*2\u0006\u0010&\u001a\u00020\u001b2\u0006\u0010\u001e\u001a\u00020\u00062\u0006\u0010\"\u001a\u00020\u00062\u0006\u0010\u001c\u001a\u00020\u00062\u0006\u0010$\u001a\u00020\u0006H\u0002J&\u0010+\u001a\u00020*2\u0006\u0010&\u001a\u00020\u001b2\u0006\u0010\u001e\u001a\u00020\u00062\u0006\u0010\"\u001a\u00020\u00062\u0006\u0010\u001c\u001a\u00020\u0006J\u000e\u0010+\u001a\u00020*2\u0006\u0010,\u001a\u00020-J\u000e\u0010.\u001a\u00020*2\u0006\u0010/\u001a\u00020\u0006J\u000e\u00100\u001a\u00020*2\u0006\u00101\u001a\u00020\u0006R\u000e\u0010\u0005\u001a\u00020\u0006X\u0082D\u00a2\u0006\u0002\n\0R\u000e\u0010\u0007\u001a\u00020\u0006X\u0082D\u00a2\u0006\u0002\n\0R\u000e\u0010\b\u001a\u00020\u0006X\u0082D\u00a2\u0006\u0002\n\0R\u000e\u0010\t\u001a\u00020\u0006X\u0082D\u00a2\u0006\u0002\n\0R\u000e\u0010\n\u001a\u00020\u0006X\u0082D\u00a2\u0006\u0002\n\0R\u000e\u0010\u000b\u001a\u00020\u0006X\u0082D\u00a2\u0006\u0002\n\0R\u000e\u0010\f\u001a\u00020\u0006X\u0082D\u00a2\u0006\u0002\n\0R\u000e\u0010\r\u001a\u00020\u0006X\u0082D\u00a2\u0006\u0002\n\0R\u000e\u0010\u000e\u001a\u00020\u0006X\u0082D\u00a2\u0006\u0002\n\0R\u000e\u0010\u000f\u001a\u00020\u0006X\u0082D\u00a2\u0006\u0002\n\0R\u000e\u0010\u0010\u001a\u00020\u0006X\u0082D\u00a2\u0006\u0002\n\0R\u000e\u0010\u0011\u001a\u00020\u0006X\u0082D\u00a2\u0006\u0002\n\0R\u0011\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\b\n\0\u001a\u0004\b\u0012\u0010\u0013R\u0011\u0010\u0014\u001a\u00020\u00068F\u00a2\u0006\u0006\u001a\u0004\b\u0015\u0010\u0016R\u0011\u0010\u0017\u001a\u00020\u00068F\u00a2\u0006\u0006\u001a\u0004\b\u0018\u0010\u0016R\u001a\u0010\u0019\u001a\u000e\u0012\u0004\u0012\u00020\u001b\u0012\u0004\u0012\u00020\u00060\u001aX\u0082\u0004\u00a2\u0006\u0002\n\0R\u0011\u0010\u001c\u001a\u00020\u00068F\u00a2\u0006\u0006\u001a\u0004\b\u001d\u0010\u0016R\u0011\u0010\u001e\u001a\u00020\u00068F\u00a2\u0006\u0006\u001a\u0004\b\u001f\u0010\u0016R\u0014\u0010 \u001a\u00020\u0006X\u0086D\u00a2\u0006\b\n\0\u001a\u0004\b!\u0010\u0016R\u0011\u0010\"\u001a\u00020\u00068F\u00a2\u0006\u0006\u001a\u0004\b#\u0010\u0016R\u0011\u0010$\u001a\u00020\u00068F\u00a2\u0006\u0006\u001a\u0004\b%\u0010\u0016R\u0011\u0010&\u001a\u00020\u001b8F\u00a2\u0006\u0006\u001a\u0004\b'\u0010(\u00a8\u00062", b = {"Lcom/starmicronics/mcprintutility/communication/PrinterInfo;", "", "context", "Landroid/content/Context;", "(Landroid/content/Context;)V", "PREF_KEY_ALLRECEIPTS_SETTINGS", "", "PREF_KEY_DRAWER_OPEN_STATUS", "PREF_KEY_EMULATION", "PREF_KEY_FIRMWARE_NAME", "PREF_KEY_HELP_MODEL", "PREF_KEY_INTERFACE_TYPE", "PREF_KEY_MAC_ADDRESS", "PREF_KEY_MODEL_NAME", "PREF_KEY_PORT_NAME", "PREF_KEY_PORT_SETTINGS", "PREF_KEY_PRINTER_INFO", "PREF_KEY_SUB_PRINTER_INFO", "getContext", "()Landroid/content/Context;", "firmwareName", "getFirmwareName", "()Ljava/lang/String;", "helpModel", "getHelpModel", "interfaceTypeMap", "", "Lcom/starmicronics/mcprintutility/communication/InterfaceType;", "macAddr", "getMacAddr", "portName", "getPortName", "portSettings", "getPortSettings", "printerInfo", "getPrinterInfo", "subPrinterInfo", "getSubPrinterInfo", "type", "getType", "()Lcom/starmicronics/mcprintutility/communication/InterfaceType;", "localSave", "", "save", "info", "Lcom/starmicronics/mcprintutility/communication/PortInfoAnalyser;", "saveFirmwareName", "name", "saveHelpModel", "model", "app_release"})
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
    private final Map<InterfaceType, String> interfaceTypeMap = y.a(q.a(InterfaceType.BLUETOOTH, "BLUETOOTH"), q.a(InterfaceType.LAN, "LAN"), q.a(InterfaceType.USB, "USB"));
    private final String subPrinterInfo = "";
    private final Context context;

    private final void localSave(InterfaceType type, String portName, String printerInfo, String macAddr, String subPrinterInfo) {
        String string = interfaceTypeMap.get(type);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(portNameKey, portName).putString(macAddressKey, macAddr).putString(printerInfoKey, printerInfo).putString(subPrinterInfoKey, subPrinterInfo).putString(interfaceTypeKey, string).apply();
    }

    public final void save(InterfaceType type, String portName, String printerInfo, String macAddr) {
        j.b(type, "type");
        j.b(portName, "portName");
        j.b(printerInfo, "printerInfo");
        j.b(macAddr, "macAddr");
        localSave(type, portName, printerInfo, macAddr, subPrinterInfo);
    }

    public final void saveHelpModel(String model) {
        j.b(model, "model");
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(helpModelKey, model).apply();
    }

    public final void saveFirmwareName(String name) {
        j.b(name, "name");
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(firmwareNameKey, name).apply();
    }

    public final String getPortName() {
        String string = PreferenceManager.getDefaultSharedPreferences(context).getString(portNameKey, "");
        kotlin.f.b.j.a(string, "PreferenceManager\n      \u2026g(PREF_KEY_PORT_NAME, \"\")");
        return string;
    }

    public final String getSubPrinterInfo() {
        return subPrinterInfo;
    }

    public final String getMacAddr() {
        String string = PreferenceManager.getDefaultSharedPreferences(context).getString(macAddressKey, "");
        kotlin.f.b.j.a(string, "PreferenceManager\n      \u2026PREF_KEY_MAC_ADDRESS, \"\")");
        return string;
    }

    public final String getPrinterInfo() {
        String string = PreferenceManager.getDefaultSharedPreferences(context).getString(printerInfoKey, "");
        kotlin.f.b.j.a(string, "PreferenceManager\n      \u2026REF_KEY_PRINTER_INFO, \"\")");
        return string;
    }

    public final String getHelpModel() {
        String string = PreferenceManager.getDefaultSharedPreferences(context).getString(helpModelKey, "");
        kotlin.f.b.j.a(string, "PreferenceManager\n      \u2026(PREF_KEY_HELP_MODEL, \"\")");
        return string;
    }

    public final InterfaceType getType() {
        String string = PreferenceManager.getDefaultSharedPreferences(context).getString(interfaceTypeKey, "");
        for (InterfaceType type : interfaceTypeMap.keySet()) {
            String interfaceString = (String)interfaceTypeMap.get(type);
            if (interfaceString != null) {
                kotlin.f.b.j.a(string, "value");
                if (interfaceString.compareTo(string) == 0) return type;
            }
        }
        return InterfaceType.UNDEFINED;
    }

    public final String getFirmwareName() {
        String string = PreferenceManager.getDefaultSharedPreferences(context).getString(firmwareNameKey, "");
        kotlin.f.b.j.a(string, "PreferenceManager\n      \u2026EF_KEY_FIRMWARE_NAME, \"\")");
        return string;
    }

    public PrinterInfo(Context context) {
        super();
        this.context = context;
    }
}
