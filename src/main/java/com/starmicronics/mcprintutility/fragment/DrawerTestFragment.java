/*
 * Runs a cash-drawer test for the printer. On first resume it asks which peripheral channel to
 * use, then drives it through SamplePrint. While that runs, a progress dialog is shown. On success
 * it shows a toast and closes itself. On failure it offers a retry dialog, and Retry runs the same
 * operation again. Dialog callbacks return through the two listener interfaces, and
 * isAlreadyPrinted is saved across recreation so the channel prompt is not shown twice.
 */
package com.starmicronics.mcprintutility.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.starmicronics.mcprintutility.R;
import com.starmicronics.mcprintutility.communication.PrintSettingInfo;
import com.starmicronics.mcprintutility.communication.PrinterInfo;
import com.starmicronics.mcprintutility.fragment.common.AlertDialogFragment;
import com.starmicronics.mcprintutility.fragment.common.BaseFragment;
import com.starmicronics.mcprintutility.fragment.common.IKey;
import com.starmicronics.mcprintutility.model.SamplePrint;
import com.starmicronics.starioextension.ICommandBuilder;

import java.util.Arrays;
import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DrawerTestFragment extends BaseFragment implements AlertDialogFragment.DialogResultListener, AlertDialogFragment.DialogItemClickListener {
    private enum SavedInst implements IKey {
        IsAlreadyPrinted;

        public String getKey() {
            return IKey.DefaultImpls.getKey(this);
        }

        @Override
        public String getName() {
            return name();
        }
    }

    /**
     * Starts at channel 1 and is overwritten only when the user picks an item in the channel
     * dialog.
     */
    @NonNull private ICommandBuilder.PeripheralChannel selectedChannel = ICommandBuilder.PeripheralChannel.No1;
    private PrintSettingInfo info;
    private SamplePrint     samplePrint;

    private boolean isAlreadyPrinted;

    private HashMap viewCache;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PrinterInfo printerInfo = new PrinterInfo(getContext());
		// Built once per fragment instance from the stored port name and sub-printer info, and
		// reused for every attempt, retries included; 10000 is passed through as given.
		info = new PrintSettingInfo(printerInfo.getPortName(), printerInfo.getSubPrinterInfo(), 10000, getContext());
        samplePrint = new SamplePrint();

        // A fresh start has no bundle and yields false, so the prompt appears; after recreation
        // the saved flag suppresses it.
        isAlreadyPrinted = (savedInstanceState != null) && savedInstanceState.getBoolean(SavedInst.IsAlreadyPrinted.getKey());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean(SavedInst.IsAlreadyPrinted.getKey(), isAlreadyPrinted);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    // Looks a view up in the fragment's root view once and keeps it by id.
    @Override
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            View root = getView();
            // Before the view exists or after it is destroyed, this returns null and caches
            // nothing.
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            // A missing id is stored as null, so later calls look it up again instead of reusing a
            // cached miss.
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        FragmentManager fm = getFragmentManager();
        // If another DrawerTestFragment is already attached, this one closes so that only one test
        // runs.
        for (Fragment fragment : fm.getFragments()) {
            if (fragment != this && (fragment instanceof DrawerTestFragment)) {
                finishFragment();
                return;
            }
        }

        if (!isAlreadyPrinted) {
            // Set before the dialog is shown, so resuming again while it is still open does not
            // stack a second prompt.
            isAlreadyPrinted = true;
            AlertDialogFragment dialog = AlertDialogFragment.factory.create(getContext(), R.string.PeripheralSelectDialog);
            dialog.setTitle(getString(R.string.DrawerTest_SelectChannelDialog));
            dialog.setListLayout(R.layout.dialog_list);
            dialog.setItems(Arrays.asList(getString(R.string.DrawerTest_SelectChannel1), getString(R.string.DrawerTest_SelectChannel2)));
            dialog.show(getChildFragmentManager());
        }
    }

    @Override
    public void onDialogResult(int id, @NonNull Intent data) {
        // A result counts as confirmed only when the dialog put the positive-button extra into the
        // intent.
        boolean success = data.hasExtra("bundle_label_positive");

        switch (id) {
            // Retry shows progress again and reruns the operation; Cancel, or a result without the
            // positive extra, falls through to close the fragment.
            case R.string.PeripheralFailToOperateDialog:
                if (success) {
                    showProgressDialog();

                    operatePeripheralInternal();
                    return;
                }
                break;
            // Any result from the channel dialog closes the fragment; picking an item is handled
            // in onDialogItemClickListener instead.
            case R.string.PeripheralSelectDialog:
                break;
            default:
                // Other dialog ids are ignored and leave the fragment open.
                return;
        }
        finishFragment();
    }

    /**
     * Both callbacks hand their work to checkBackground before touching dialogs, toasts or
     * fragments.
     */
    private void operatePeripheralInternal() {
        microsoftLoggerWithTime("operatePeripheral");
        samplePrint.operatePeripheral(info, selectedChannel, new SamplePrint.Listener() {
            @Override public void onComplete() {
                checkBackground(new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        dismissProgressDialog();

                        Toast.makeText(getContext(), getString(R.string.Common_Success), Toast.LENGTH_SHORT).show();
                        finishFragment();

                        return Unit.INSTANCE;
                    }
                });
            }

            @Override public void onError(@NonNull String reason) {
                checkBackground(new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        dismissProgressDialog();
                        AlertDialogFragment dialog = AlertDialogFragment.factory.create(getContext(), R.string.PeripheralFailToOperateDialog);
                        dialog.setMessage(getString(R.string.Common_CommunicateError));
                        dialog.setPositiveButtonText(getString(R.string.Common_Retry));
                        dialog.setNegativeButtonText(getString(R.string.Common_Cancel));
                        // Not cancelable, so the user must press Retry or Cancel, and both reach
                        // onDialogResult.
                        dialog.setCancelable(false);
                        dialog.show(getChildFragmentManager());
                        return Unit.INSTANCE;
                    }
                });
            }
        });
    }

    @Override
    public void onDialogItemClickListener(int id, @NonNull AdapterView<?> parent, @NonNull View view, int position, long rowId) {
        switch (id) {
            case R.string.PeripheralSelectDialog:
                // Position 1, the second item, selects channel 2; any other position, such as 0,
                // selects channel 1.
                selectedChannel = position == 1 ? ICommandBuilder.PeripheralChannel.No2 : ICommandBuilder.PeripheralChannel.No1;

                showProgressDialog();

                operatePeripheralInternal();
                break;
            default:
                break;
        }
    }
}
