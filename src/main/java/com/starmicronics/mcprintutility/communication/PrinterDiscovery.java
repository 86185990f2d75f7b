package com.starmicronics.mcprintutility.communication;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;

import com.starmicronics.stario.PortInfo;
import com.starmicronics.stario.StarIOPort;
import com.starmicronics.stario.StarIOPortException;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.CharsKt;
import kotlin.text.StringsKt;

public final class PrinterDiscovery {
    public static final Companion companion = new Companion(null);
    private static final ArrayList<Long> whiteList = CollectionsKt.arrayListOf(new Long[]{Long.valueOf(companion.macAddressToLong("00:11:62:17:3A:1C")), Long.valueOf(companion.macAddressToLong("00:11:62:17:3A:1F")), Long.valueOf(companion.macAddressToLong("00:11:62:17:3A:26")), Long.valueOf(companion.macAddressToLong("00:11:62:17:3A:28")), Long.valueOf(companion.macAddressToLong("00:11:62:17:3A:29")), Long.valueOf(companion.macAddressToLong("00:11:62:17:3A:2B")), Long.valueOf(companion.macAddressToLong("00:11:62:17:3A:2C")), Long.valueOf(companion.macAddressToLong("00:11:62:17:3A:2F")), Long.valueOf(companion.macAddressToLong("00:11:62:17:3A:32")), Long.valueOf(companion.macAddressToLong("00:11:62:17:3A:34")), Long.valueOf(companion.macAddressToLong("00:11:62:17:3A:37")), Long.valueOf(companion.macAddressToLong("00:11:62:17:3A:3A")), Long.valueOf(companion.macAddressToLong("00:11:62:17:3A:3C")), Long.valueOf(companion.macAddressToLong("00:11:62:17:3A:3D")), Long.valueOf(companion.macAddressToLong("00:11:62:17:3A:3E")), Long.valueOf(companion.macAddressToLong("00:11:62:17:3A:3F")), Long.valueOf(companion.macAddressToLong("00:11:62:17:3A:40")), Long.valueOf(companion.macAddressToLong("00:11:62:17:3A:47")), Long.valueOf(companion.macAddressToLong("00:11:62:17:3A:48")), Long.valueOf(companion.macAddressToLong("00:11:62:17:3A:4B")), Long.valueOf(companion.macAddressToLong("00:11:62:17:3A:4C")), Long.valueOf(companion.macAddressToLong("00:11:62:17:3A:4E")), Long.valueOf(companion.macAddressToLong("00:11:62:17:3A:58")), Long.valueOf(companion.macAddressToLong("00:11:62:17:3A:68")), Long.valueOf(companion.macAddressToLong("00:11:62:17:3A:DB")), Long.valueOf(companion.macAddressToLong("00:11:62:17:3A:E5"))});
    private boolean interfaceLan;
    private boolean interfaceBluetooth;
    private boolean interfaceUsb;

    private final PortInfoAnalyser filteredDevice(PortInfo portInfo) {
        PortInfoAnalyser analyser = new PortInfoAnalyser(portInfo);
        InterfaceType type = analyser.getType();
        switch (type) {
            case LAN:
                String modelName = portInfo.getModelName();
                Intrinsics.checkExpressionValueIsNotNull(modelName, "portInfo.modelName");
                if (!StringsKt.startsWith(modelName, "MCP2", true)) {
                    if (!StringsKt.startsWith(modelName, "MCP3", true)) {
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
        Observable observable = Observable.create(new ObservableOnSubscribe() {
            @Override
            public final void subscribe(ObservableEmitter emitter) {
                PortInfoAnalyser analyser;
                Intrinsics.checkParameterIsNotNull(emitter, "emitter");
                List<String> list = new ArrayList<>();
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
                for (String portName : list) {
                    try {
                        for (PortInfo portInfo : StarIOPort.searchPrinter(portName, context)) {
                            Intrinsics.checkExpressionValueIsNotNull(portInfo, "infoList");
                            analyser = filteredDevice(portInfo);
                            if (analyser != null) {
                                emitter.onNext(analyser);
                            }
                        }
                    } catch (StarIOPortException e) {
                        e.printStackTrace();
                    }
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnError(StackTracePrinter.INSTANCE).doOnComplete(NoOpAction.INSTANCE);
        Intrinsics.checkExpressionValueIsNotNull(observable, "Observable\n             …plete {\n                }");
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
        Intrinsics.checkParameterIsNotNull(macAddress, "macAddress");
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

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        // Parses the address as hexadecimal after removing the colons; 0 when it cannot be parsed.
        private final long macAddressToLong(String macAddress) {
            String stripped = StringsKt.replace(macAddress, ":", "", false);
            try {
                return Long.parseLong(stripped, CharsKt.checkRadix(16));
            } catch (NumberFormatException exception) {
                exception.printStackTrace();
                return 0L;
            }
        }
    }
}
