/*
 * Adapter for printer monitoring: events a subclass does not override are dropped with no effect.
 * A new event added to PrinterListener needs an empty method here as well, or every concrete
 * subclass that does not override it stops compiling.
 */
package com.starmicronics.command;

/**
 * PrinterListener with every callback empty, so a listener overrides only the events it needs.
 */
public abstract class MonitorListener implements PrinterListener {
    @Override public void onPrinterImpossible() {}
    @Override public void onPrinterOnline() {}
    @Override public void onPrinterOffline() {}
    @Override public void onPaperReady() {}
    @Override public void onPaperNearEmpty() {}
    @Override public void onPaperEmpty() {}
    @Override public void onCoverOpen() {}
    @Override public void onCoverClose() {}
    @Override public void onCashDrawerOpen() {}
    @Override public void onCashDrawerClose() {}
    @Override public void onBarcodeReaderImpossible() {}
    @Override public void onBarcodeReaderConnect() {}
    @Override public void onBarcodeReaderDisconnect() {}
    /**
     * The received bytes are ignored unless a subclass overrides this.
     */
    @Override public void onBarcodeDataReceive(byte[] data) {}
    @Override public void onUpdated(String message) {}
    @Override public void onAccessoryConnectSuccess() {}
    @Override public void onAccessoryConnectFailure() {}
    @Override public void onAccessoryDisconnect() {}
}
