/*
 * Shows a printer's live status and its firmware and printer details as rows in a list. On create
 * and on each reload, updateStatusList clears the adapter, opens a progress dialog, builds
 * connection settings from PrinterInfo and asks Communication for one status reading. Only after
 * that reading succeeds does it chain to updatePrinterInfo, which asks the shared FirmwareInfo for
 * all data and appends the firmware, printer and, in error-history mode, error-history rows. The
 * dialog opened at the start is closed in whichever callback ends the chain: status failure,
 * firmware success or firmware failure. All rows go through addSeparate and addItem, and a lazily
 * built id-to-view map serves findCachedViewById until the view is destroyed.
 */
package com.starmicronics.mcprintutility.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.starmicronics.mcprintutility.R;
import com.starmicronics.mcprintutility.communication.Communication;
import com.starmicronics.mcprintutility.communication.PrintSettingInfo;
import com.starmicronics.mcprintutility.communication.PrinterInfo;
import com.starmicronics.mcprintutility.fragment.common.BaseListFragment;
import com.starmicronics.mcprintutility.fragment.common.IKey;
import com.starmicronics.mcprintutility.fragment.common.ItemList;
import com.starmicronics.mcprintutility.fragment.common.ItemListAdapter;
import com.starmicronics.mcprintutility.model.FirmwareInfo;

import java.util.ArrayList;
import java.util.HashMap;

public final class PrinterStatusFragment extends BaseListFragment {
    /**
     * Raw map from view id (autoboxed Integer) to the View found for it; it stays null until the
     * first findCachedViewById call.
     */
    private HashMap viewCache;

    /**
     * One FirmwareInfo is kept for the fragment's life and reused by every reload; its getters are
     * only read inside the onSuccess callback of its own request.
     */
    private final FirmwareInfo firmwareInfo = new FirmwareInfo();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the reload icon never becomes
        // visible.
        setHasOptionsMenu(true);
        // A retained instance keeps its adapter rows and firmwareInfo across configuration
        // changes, and onCreate, with the status request below, is not run again for them.
        setRetainInstance(true);

        // The request starts before any view exists; rows go into the adapter, not into views.
        updateStatusList();
    }

    private final void updateStatusList() {
        // Clearing first makes a reload replace the list instead of appending a second copy of
        // every section.
        getAdapter().clear();
        setProgressTag("updateStatus");
        showProgressDialog();

        Context context = getContext();
        PrinterInfo printerInfo = new PrinterInfo(context);
        // The same port name and settings are read again in updatePrinterInfo, so both requests in
        // one chain target the same printer.
        String portName = printerInfo.getPortName();
        String portSettings = printerInfo.getPortSettings();

        Context settingContext = getContext();
        // Built with the same port values and number as the firmware request; only the context
        // argument differs.
        PrintSettingInfo printSettingInfo = new PrintSettingInfo(
                portName,
                portSettings,
                10000,
                settingContext);

        // Both handlers hand their work to checkBackground before touching the item list or
        // showing a toast.
        Communication.INSTANCE.retrieveStatusObservable(printSettingInfo)
                .subscribe(new io.reactivex.functions.Consumer<com.starmicronics.stario.StarPrinterStatus>() {
                    // Runs once for a successful status reading; every callback in this class
                    // wraps its body in a Function0 whose invoke calls run and returns Unit.
                    @Override
                    public final void accept(final com.starmicronics.stario.StarPrinterStatus status) {
                        PrinterStatusFragment.this.checkBackground(new kotlin.jvm.functions.Function0() {
                            @Override
                            public Object invoke() {
                                run();
                                return kotlin.Unit.INSTANCE;
                            }

                            public final void run() {
                                // getArguments() must be non-null here, so the fragment has to be
                                // created with an arguments bundle. In error-history mode the
                                // status rows are skipped, yet the reading must still succeed
                                // before firmware data is requested.
                                if (!PrinterStatusFragment.this.getArguments().getBoolean(BundleKey.IsErrorHistory.getKey())) {
                                    PrinterStatusFragment.this.createItems(status);
                                }

                                // The progress dialog is still open at this point; it is closed by
                                // one of the firmware callbacks, not here.
                                PrinterStatusFragment.this.updatePrinterInfo();
                            }
                        });
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public final void accept(final Throwable th) {
                        PrinterStatusFragment.this.checkBackground(new kotlin.jvm.functions.Function0() {
                            @Override
                            public Object invoke() {
                                run();
                                return kotlin.Unit.INSTANCE;
                            }

                            public final void run() {
                                // Closes the dialog because no firmware request follows a failed
                                // reading.
                                PrinterStatusFragment.this.dismissProgressDialog();
                                // Passing null adds no rows, so after the earlier clear the list
                                // stays empty and only the toast below reports the failure.
                                PrinterStatusFragment.this.createItems(null);
                                android.widget.Toast.makeText(PrinterStatusFragment.this.getActivity(),
                                        PrinterStatusFragment.this.getString(R.string.Status_CommunicationFailed),
                                        android.widget.Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
    }

    private final void updatePrinterInfo() {
        Context context = getContext();
        PrinterInfo printerInfo = new PrinterInfo(context);
        String portName = printerInfo.getPortName();
        String portSettings = printerInfo.getPortSettings();

        android.support.v4.app.FragmentActivity activity = getActivity();
        PrintSettingInfo printSettingInfo = new PrintSettingInfo(
                portName,
                portSettings,
                10000,
                activity);

        // RequestType.All asks for every kind of data read in onSuccess: version, name, hardware
        // version, serial number and error history.
        firmwareInfo.request(
                printSettingInfo,
                FirmwareInfo.RequestType.All,
                new FirmwareInfo.Listener() {
                    @Override
                    public void onSuccess() {
                        PrinterStatusFragment.this.checkBackground(new kotlin.jvm.functions.Function0() {
                            @Override
                            public Object invoke() {
                                run();
                                return kotlin.Unit.INSTANCE;
                            }

                            public final void run() {
                                // Closing the dialog before adding rows ends the chain that
                                // updateStatusList began.
                                PrinterStatusFragment.this.dismissProgressDialog();

                                // general information
                                {
                                    // These rows come after any status rows createItems already
                                    // added, so in normal mode the list reads status first, then
                                    // firmware and printer information.
                                    PrinterStatusFragment.this.addSeparate(
                                            getString(R.string.Status_FirmwareInformation));

                                    PrinterStatusFragment.this.addItem(
                                            getString(R.string.Status_FirmwareVersion),
                                            firmwareInfo.getFirmwareVersion(),
                                            Color.BLUE);

                                    PrinterStatusFragment.this.addSeparate(
                                            getString(R.string.Status_PrinterInformation));

                                    PrinterStatusFragment.this.addItem(
                                            getString(R.string.Status_PrinterName),
                                            firmwareInfo.getFirmwareName(),
                                            Color.BLUE);

                                    PrinterStatusFragment.this.addItem(
                                            getString(R.string.Status_HardwareVersion),
                                            firmwareInfo.getInformation(FirmwareInfo.Information.PrinterHardwareVersion),
                                            Color.BLUE);

                                    // The serial-number row is left out when the returned string
                                    // is empty, so some printers show one row fewer in this
                                    // section.
                                    if (firmwareInfo.getInformation(FirmwareInfo.Information.PrinterSerialNumber).length() > 0) {
                                        PrinterStatusFragment.this.addItem(
                                                getString(R.string.Status_ProductSerialNumber),
                                                firmwareInfo.getInformation(FirmwareInfo.Information.PrinterSerialNumber),
                                                Color.BLUE);
                                    }
                                }

                                // Error information
                                if (getArguments().getBoolean(BundleKey.IsErrorHistory.getKey())) {
                                    // Reads the same argument flag that decided, in the status
                                    // callback, whether status rows were added; the two modes
                                    // never show both sections.
                                    PrinterStatusFragment.this.addSeparate(
                                            getString(R.string.status_ErrorHistorySeparateTitle));

                                    // Numbers the entries from 1 in list order: with three entries
                                    // the titles read "<title> 1", "<title> 2" and "<title> 3",
                                    // since the increment comes before use.
                                    int index = 0;
                                    // An empty history adds only the separator above with no
                                    // entries beneath it.
                                    for (FirmwareInfo.ErrorHistoryType errorHistory : firmwareInfo.getErrorHistory()) {
                                        // Every listed case overwrites this value, so -1 never
                                        // reaches getString(valueId).
                                        int valueId = -1;
                                        switch (errorHistory) {
                                            case Unknown:
                                                valueId = R.string.status_ErrorHistoryUnknown;
                                                break;

                                            case None:
                                                valueId = R.string.status_ErrorHistoryNone;
                                                break;

                                            case CutterError:
                                                valueId = R.string.status_ErrorHistoryCutter;
                                                break;

                                            case VoltageError:
                                                valueId = R.string.status_ErrorHistoryVoltage;
                                                break;

                                            case HeadThermistorError:
                                                valueId = R.string.status_ErrorHistoryHeadThermistor;
                                                break;

                                            case BluetoothCommunicateError:
                                                valueId = R.string.status_ErrorHistoryBluetoothCommunicate;
                                                break;

                                            case FlashRomError:
                                                valueId = R.string.status_ErrorHistoryFlashRom;
                                                break;

                                            case EEPROMError:
                                                valueId = R.string.status_ErrorHistoryEEPROM;
                                                break;

                                            case SRAMError:
                                                valueId = R.string.status_ErrorHistorySRAM;
                                                break;

                                            case FWRewriteError:
                                                valueId = R.string.status_ErrorHistoryFWRewrite;
                                                break;

                                            case FWError:
                                                valueId = R.string.status_ErrorHistoryFWMalfunction;
                                                break;

                                            default:
                                                // An enum constant missing from the cases above ends
                                                // this callback with an exception instead of adding
                                                // a row with no text.
                                                throw new kotlin.NoWhenBranchMatchedException();
                                        }

                                        String title = getString(R.string.status_ErrorHistoryTitle);
                                        index++;
                                        PrinterStatusFragment.this.addItem(
                                                title + " " + index,
                                                getString(valueId),
                                                Color.BLUE);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        PrinterStatusFragment.this.checkBackground(new kotlin.jvm.functions.Function0() {
                            @Override
                            public Object invoke() {
                                run();
                                return kotlin.Unit.INSTANCE;
                            }

                            public final void run() {
                                // Rows already added by createItems remain; only the firmware and
                                // printer sections are missing after this failure.
                                PrinterStatusFragment.this.dismissProgressDialog();

                                // Uses getContext() where the status failure toast uses
                                // getActivity(); both show the message for the fragment's host.
                                android.widget.Toast.makeText(getContext(),
                                        getString(R.string.Status_FailedToGetPrinterInfo),
                                        android.widget.Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
    }

    /**
     * Adds the status section for one reading. A null status, or one whose statusLength is zero,
     * adds no rows at all, not even the separator. A set flag shows its abnormal text in red, and a
     * clear flag shows the normal text in blue.
     */
    private final void createItems(com.starmicronics.stario.StarPrinterStatus status) {
        if (status != null) {
            if (status.statusLength == 0) {
                return;
            }

            // separate: printer status
            {
                // The separator is added only after the null and zero-length checks, so a missing
                // reading adds no empty section.
                addSeparate(getString(R.string.Status_PrinterStatus));

                // Online status
                {
                    String title = getString(R.string.StatusOnlineStatusTitle);
                    // Each flag row takes both its text and its color from the same field, so a
                    // red value always has the abnormal wording.
                    String value = status.printerOffline ? getString(R.string.StatusOffline) : getString(R.string.StatusOnline);

                    addItem(
                            title,
                            value,
                            status.printerOffline ? Color.RED : Color.BLUE);
                }

                // Cover status
                {
                    String title = getString(R.string.StatusCoverStatusTitle);
                    String value = status.printerCoverOpen ? getString(R.string.StatusOpen) : getString(R.string.StatusClosed);

                    addItem(
                            title,
                            value,
                            status.printerCoverOpen ? Color.RED : Color.BLUE);
                }

                // Paper status
                if (status.printerPaperEmpty) {
                    String title = getString(R.string.StatusPaperStatusTitle);
                    String value = getString(R.string.StatusPaperEmpty);

                    addItem(title, value, Color.RED);
                } else {
                    // Either the inner or the outer near-empty flag alone is enough to show the
                    // near-empty row, colored orange from the app's color resources.
                    if (status.paperNearEmptyInner || status.paperNearEmptyOuter) {
                        String title = getString(R.string.StatusPaperStatusTitle);
                        String value = getString(R.string.StatusPaperNearEmpty);

                        addItem(
                                title,
                                value,
                                android.support.v4.content.ContextCompat.getColor(getContext(), R.color.colorOrange));
                    } else {
                        String title = getString(R.string.StatusPaperStatusTitle);
                        String value = getString(R.string.StatusPaperReady);

                        addItem(
                                title,
                                value,
                                Color.BLUE);
                    }
                }

                // Cash drawer status
                {
                    String title = getString(R.string.StatusCashDrawerStatusTitle);
                    String value = status.cashDrawerOpen ? getString(R.string.StatusOpen) : getString(R.string.StatusClosed);

                    addItem(
                            title,
                            value,
                            status.cashDrawerOpen ? Color.RED : Color.BLUE);
                }

                // Head temperature status
                {
                    String title = getString(R.string.StatusHeadTemperatureStatusTitle);
                    String value = status.headTemperatureError ? getString(R.string.StatusHeadTemperatureOccurs) : getString(R.string.StatusNormal);

                    addItem(
                            title,
                            value,
                            status.headTemperatureError ? Color.RED : Color.BLUE);
                }

                // Non recoverable error status
                {
                    String title = getString(R.string.StatusNonRecoverableErrorStatusTitle);
                    String value = status.nonRecoverableError ? getString(R.string.StatusError) : getString(R.string.StatusReady);

                    addItem(
                            title,
                            value,
                            status.nonRecoverableError ? Color.RED : Color.BLUE);
                }

                // Cutter error status
                {
                    String title = getString(R.string.StatusPaperCutterStatusTitle);
                    String value = status.cutterError ? getString(R.string.StatusError) : getString(R.string.StatusReady);

                    addItem(
                            title,
                            value,
                            status.cutterError ? Color.RED : Color.BLUE);
                }

                // Thermistor status
                {
                    String title = getString(R.string.StatusHeadThermistorStatusTitle);
                    String value = status.headThermistorError ? getString(R.string.StatusAbnormal) : getString(R.string.StatusReady);

                    addItem(
                            title,
                            value,
                            status.headThermistorError ? Color.RED : Color.BLUE);
                }

                // Voltage status
                {
                    String title = getString(R.string.StatusVoltageStatusTitle);
                    String value = status.voltageError ? getString(R.string.StatusAbnormal) : getString(R.string.StatusReady);

                    addItem(
                            title,
                            value,
                            status.voltageError ? Color.RED : Color.BLUE);
                }

                // ETB counter
                if (status.etbCounterAvailable) {
                    String title = getString(R.string.StatusEtbCounterStatusTitle);
                    // The counter is shown as its plain decimal value in the default color.
                    String value = String.valueOf(status.etbCounterValue);

                    addItem(title, value, Color.BLUE);
                }
            }
        }
    }

    private final void addSeparate(String title) {
        // Both row builders pass an empty image list; separators and status rows carry text only.
        ArrayList<ItemListAdapter.ListItem> imgList = new ArrayList();
        ArrayList<ItemListAdapter.TextInfo> textInfoList = new ArrayList();
        // A separator holds one text bound to separateTextView and is added with the false flag,
        // while status rows use the true flag.
        textInfoList.add(new ItemListAdapter.TextInfo(title, R.id.separateTextView));

        // The list_separate_row layout marks the start of a new section in the adapter.
        getAdapter().add(new ItemList(R.layout.list_separate_row, textInfoList, imgList, false));
    }

    private final void addItem(String title, String value, int color) {
        ArrayList<ItemListAdapter.ListItem> imgList = new ArrayList();
        ArrayList<ItemListAdapter.TextInfo> textInfoList = new ArrayList();
        textInfoList.add(new ItemListAdapter.TextInfo(title, R.id.statusListItem));
        // Only the value gets the caller's color; the title is built with the constructor that
        // takes no color.
        textInfoList.add(new ItemListAdapter.TextInfo(value, R.id.statusListStatus, color));

        // Each status row pairs a title and a value in the list_status_row layout.
        getAdapter().add(new ItemList(R.layout.list_status_row, textInfoList, imgList, true));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated unattached, since the fragment's container attaches it; a null
        // inflater yields no view.
        return inflater != null ? inflater.inflate(R.layout.fragment_status, container, false) : null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // This method inflates no menu itself; it only walks items already in the menu and reveals
        // the reload icon if one is present.
        int size = menu.size();
        for (int i = 0; i < size; i++) {
            MenuItem menuItem = menu.getItem(i);

            // Items other than reloadIcon keep whatever visibility they already have.
            if (menuItem.getItemId() == R.id.reloadIcon) {
                menuItem.setVisible(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reload reruns the full chain: clear, dialog, status reading, then firmware request.
        if (item.getItemId() == R.id.reloadIcon) {
            updateStatusList();
            // Returning true marks the reload item as handled, so it is not passed on; other items
            // go to the superclass.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void clearFindViewByIdCache() {
        // The null check covers a view destroyed before any cached lookup created the map.
        if(viewCache != null) viewCache.clear();
    }

    /**
     * The map is created on first use. When getView() is null, nothing is cached and null is returned.
     */
    @Override
    public View findCachedViewById(int id) {
        if(viewCache == null) viewCache = new HashMap();
        // A lookup that found nothing stores null, and since get then returns null again, later
        // calls retry findViewById instead of keeping the miss.
        View view = (View) viewCache.get(id);
        if(view == null) {
            View view2 = getView();
            if(view2 == null)
                return null;
            view = view2.findViewById(id);
            // The map holds the view until onDestroyView clears it, so entries tie to the current
            // view only.
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Dropping the cache here means later lookups go back to getView() and do not return views found
        // earlier.
        super.onDestroyView();
        // Clearing after super.onDestroyView() drops every cached view, so a recreated view is
        // looked up fresh.
        clearFindViewByIdCache();
    }

    /**
     * IsErrorHistory is read as a boolean from getArguments(). It selects between live status rows and the
     * error-history list, and both modes show firmware and printer info.
     */
    public enum BundleKey implements IKey {
        /**
         * The only key this fragment reads from its arguments.
         */
        IsErrorHistory;

        public String getKey() {
            // The key string comes from IKey.IKeyUtil rather than from the constant's name, so the
            // caller that builds the arguments must use getKey() as well.
            return IKey.IKeyUtil.getKey(this);
        }

        @Override
        public String getName() {
            // Returns the enum constant's own name, "IsErrorHistory".
            return name();
        }
    }
}
