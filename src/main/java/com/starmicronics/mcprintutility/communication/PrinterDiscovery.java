package com.starmicronics.mcprintutility.communication;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;

import com.starmicronics.stario.PortInfo;

import java.util.ArrayList;
import java.util.List;

import kotlin.Metadata;
import kotlin.a.j;
import kotlin.j.n;

@Metadata(a = "\u00004\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000b\n\u0002\b\f\n\u0002\u0010\u000e\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\u0018\0 \u001a2\u00020\u0001:\u0001\u001aB\u0005\u00a2\u0006\u0002\u0010\u0002J\u000e\u0010\u000f\u001a\u00020\u00042\u0006\u0010\u0010\u001a\u00020\u0011J\u0012\u0010\u0012\u001a\u0004\u0018\u00010\u00132\u0006\u0010\u0014\u001a\u00020\u0015H\u0002J\u0018\u0010\u0016\u001a\b\u0012\u0004\u0012\u00020\u00130\u00172\n\b\u0002\u0010\u0018\u001a\u0004\u0018\u00010\u0019R\u001a\u0010\u0003\u001a\u00020\u0004X\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\u0005\u0010\u0006\"\u0004\b\u0007\u0010\bR\u001a\u0010\t\u001a\u00020\u0004X\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\n\u0010\u0006\"\u0004\b\u000b\u0010\bR\u001a\u0010\f\u001a\u00020\u0004X\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\r\u0010\u0006\"\u0004\b\u000e\u0010\b\u00a8\u0006\u001b", b = {"Lcom/starmicronics/mcprintutility/communication/PrinterDiscovery;", "", "()V", "interfaceBluetooth", "", "getInterfaceBluetooth", "()Z", "setInterfaceBluetooth", "(Z)V", "interfaceLan", "getInterfaceLan", "setInterfaceLan", "interfaceUsb", "getInterfaceUsb", "setInterfaceUsb", "filteredBluetoothDevice", "macAddress", "", "filteredDevice", "Lcom/starmicronics/mcprintutility/communication/PortInfoAnalyser;", "portInfo", "Lcom/starmicronics/stario/PortInfo;", "startDiscovery", "Lio/reactivex/Observable;", "context", "Landroid/content/Context;", "Companion", "app_release"})
public final class PrinterDiscovery {
    public static final Companion companion = new Companion(null);
    private static final ArrayList<Long> whiteList = j.c(new Long[]{Long.valueOf(companion.macAddressToLong("00:11:62:17:3A:1C")), Long.valueOf(companion.macAddressToLong("00:11:62:17:3A:1F")), Long.valueOf(companion.macAddressToLong("00:11:62:17:3A:26")), Long.valueOf(companion.macAddressToLong("00:11:62:17:3A:28")), Long.valueOf(companion.macAddressToLong("00:11:62:17:3A:29")), Long.valueOf(companion.macAddressToLong("00:11:62:17:3A:2B")), Long.valueOf(companion.macAddressToLong("00:11:62:17:3A:2C")), Long.valueOf(companion.macAddressToLong("00:11:62:17:3A:2F")), Long.valueOf(companion.macAddressToLong("00:11:62:17:3A:32")), Long.valueOf(companion.macAddressToLong("00:11:62:17:3A:34")), Long.valueOf(companion.macAddressToLong("00:11:62:17:3A:37")), Long.valueOf(companion.macAddressToLong("00:11:62:17:3A:3A")), Long.valueOf(companion.macAddressToLong("00:11:62:17:3A:3C")), Long.valueOf(companion.macAddressToLong("00:11:62:17:3A:3D")), Long.valueOf(companion.macAddressToLong("00:11:62:17:3A:3E")), Long.valueOf(companion.macAddressToLong("00:11:62:17:3A:3F")), Long.valueOf(companion.macAddressToLong("00:11:62:17:3A:40")), Long.valueOf(companion.macAddressToLong("00:11:62:17:3A:47")), Long.valueOf(companion.macAddressToLong("00:11:62:17:3A:48")), Long.valueOf(companion.macAddressToLong("00:11:62:17:3A:4B")), Long.valueOf(companion.macAddressToLong("00:11:62:17:3A:4C")), Long.valueOf(companion.macAddressToLong("00:11:62:17:3A:4E")), Long.valueOf(companion.macAddressToLong("00:11:62:17:3A:58")), Long.valueOf(companion.macAddressToLong("00:11:62:17:3A:68")), Long.valueOf(companion.macAddressToLong("00:11:62:17:3A:DB")), Long.valueOf(companion.macAddressToLong("00:11:62:17:3A:E5"))});
    private boolean interfaceLan;
    private boolean interfaceBluetooth;
    private boolean interfaceUsb;

    private final PortInfoAnalyser filteredDevice(PortInfo portInfo) {
        PortInfoAnalyser analyser = new PortInfoAnalyser(portInfo);
        InterfaceType type = analyser.getType();
        switch (type) {
            case LAN:
                String modelName = portInfo.c();
                kotlin.f.b.j.a(modelName, "portInfo.modelName");
                if (!n.a(modelName, "MCP2", true)) {
                    String modelName1 = portInfo.c();
                    kotlin.f.b.j.a(modelName1, "portInfo.modelName");
                    if (!n.a(modelName1, "MCP3", true)) {
                        return null;
                    }
                }
                break;
            case BLUETOOTH:
                if (!filteredBluetoothDevice(analyser.getMacAddr())) {
                    return null;
                }
                break;
            default:
                return analyser;
        }
        return analyser;
    }

    public final Observable<PortInfoAnalyser> startDiscovery(Context context) {
        Observable observable = Observable.create((ObservableOnSubscribe) new ObservableOnSubscribe() {
            @Override
            public final void subscribe(ObservableEmitter emitter) {
                PortInfoAnalyser analyser;
                kotlin.f.b.j.b(emitter, "emitter");
                List list = (List) new ArrayList();
                if (PrinterDiscovery.this.getInterfaceBluetooth()) {
                    list.add("BT:");
                }
                if (getInterfaceUsb()) {
                    if (context != null) {
                        list.add("USB:");
                    }
                }
                if (PrinterDiscovery.this.getInterfaceLan()) {
                    list.add("TCP:");
                }
                for (String portName : (List<String>) list) {
                    try {
                        for (PortInfo portInfo : com.starmicronics.stario.c.searchPrinter(portName, context)) {
                            PrinterDiscovery discovery = PrinterDiscovery.this;
                            kotlin.f.b.j.a(portInfo, "infoList");
                            analyser = discovery.filteredDevice(portInfo);
                            if (analyser != null) {
                                emitter.onNext(analyser);
                            }
                        }
                    } catch (com.starmicronics.stario.d e) {
                        e.printStackTrace();
                    }
                }
                emitter.onComplete();
            }
        }).b(Schedulers.b()).a(AndroidSchedulers.mainThread()).a((Consumer) StackTracePrinter.INSTANCE).a((Action) NoOpAction.INSTANCE);
        kotlin.f.b.j.a(observable, "Observable\n             …plete {\n                }");
        return observable;
    }

    public final void setInterfaceLan(boolean value) {
        interfaceLan = value;
    }

    public final boolean getInterfaceLan() {
        return interfaceLan;
    }

    // Accepts addresses inside the known Bluetooth address ranges or on the whitelist.
    public final boolean filteredBluetoothDevice(String macAddress) {
        kotlin.f.b.j.b(macAddress, "macAddress");
        long address = companion.macAddressToLong(macAddress);
        return companion.macAddressToLong(new StringBuilder().append("00:11:62").append("00:06:40").toString()) <= address && address <= companion.macAddressToLong(new StringBuilder().append("00:11:62").append("00:06:FF").toString()) || companion.macAddressToLong(new StringBuilder().append("00:11:62").append("00:08:00").toString()) <= address && address <= companion.macAddressToLong(new StringBuilder().append("00:11:62").append("00:08:FF").toString()) || companion.macAddressToLong(new StringBuilder().append("00:11:62").append("19:71:00").toString()) <= address && address <= companion.macAddressToLong(new StringBuilder().append("00:11:62").append("1B:E1:FF").toString()) || companion.macAddressToLong(new StringBuilder().append("00:11:62").append("1B:E2:00").toString()) <= address && address <= companion.macAddressToLong(new StringBuilder().append("00:11:62").append("1D:21:FF").toString()) || companion.macAddressToLong(new StringBuilder().append("00:11:62").append("1D:22:00").toString()) <= address && address <= companion.macAddressToLong(new StringBuilder().append("00:11:62").append("1F:A1:FF").toString()) || companion.macAddressToLong(new StringBuilder().append("00:11:62").append("1F:A2:00").toString()) <= address && address <= companion.macAddressToLong(new StringBuilder().append("00:11:62").append("20:E1:FF").toString()) || companion.macAddressToLong(new StringBuilder().append("00:11:62").append("22:22:00").toString()) <= address && address <= companion.macAddressToLong(new StringBuilder().append("00:11:62").append("23:61:FF").toString()) || whiteList.contains(address);
    }

    public final void setInterfaceBluetooth(boolean value) {
        interfaceBluetooth = value;
    }

    public final boolean getInterfaceBluetooth() {
        return interfaceBluetooth;
    }

    public final void setInterfaceUsb(boolean value) {
        interfaceUsb = value;
    }

    public final boolean getInterfaceUsb() {
        return interfaceUsb;
    }

    @Metadata(a = "\0$\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\u0010\t\n\u0002\u0018\u0002\n\u0002\b\u0003\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u0010\u0010\u000b\u001a\u00020\t2\u0006\u0010\f\u001a\u00020\u0004H\u0002R\u000e\u0010\u0003\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0005\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u000e\u0010\u0006\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0R\u001e\u0010\u0007\u001a\u0012\u0012\u0004\u0012\u00020\t0\bj\b\u0012\u0004\u0012\u00020\t`\nX\u0082\u0004\u00a2\u0006\u0002\n\0\u00a8\u0006\r", b = {"Lcom/starmicronics/mcprintutility/communication/PrinterDiscovery$Companion;", "", "()V", "BLUETOOTH_PREFIX", "", "LAN_PREFIX", "USB_PREFIX", "whiteList", "Ljava/util/ArrayList;", "", "Lkotlin/collections/ArrayList;", "macAddressToLong", "macAddress", "app_release"})
    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.f.b.g marker) {
            this();
        }

        // Parses the address as hexadecimal after removing the colons; 0 when it cannot be parsed.
        private final long macAddressToLong(String macAddress) {
            String stripped = n.a(macAddress, ":", "", false, 4, null);
            try {
                return Long.parseLong(stripped, kotlin.j.a_2.a(16));
            } catch (NumberFormatException exception) {
                exception.printStackTrace();
                return 0L;
            }
        }
    }
}
