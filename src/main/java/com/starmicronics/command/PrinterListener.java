/*
 * Receives printer monitoring events: online state, paper level, cover and cash drawer changes,
 * barcode reader connection and data, accessory connection, and update messages. Extend
 * MonitorListener to implement only some of them.
 */
package com.starmicronics.command;

public interface PrinterListener {
    void onPrinterImpossible();

    void onPrinterOnline();

    void onPrinterOffline();

    void onPaperReady();

    void onPaperNearEmpty();

    void onPaperEmpty();

    void onCoverOpen();

    void onCoverClose();

    void onCashDrawerOpen();

    void onCashDrawerClose();

    void onBarcodeReaderImpossible();

    void onBarcodeReaderConnect();

    void onBarcodeReaderDisconnect();

    void onBarcodeDataReceive(byte[] data);

    void onUpdated(String message);

    void onAccessoryConnectSuccess();

    void onAccessoryConnectFailure();

    void onAccessoryDisconnect();
}
