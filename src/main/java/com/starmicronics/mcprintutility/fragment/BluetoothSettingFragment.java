/*
 * Lets the user edit the printer's Bluetooth settings through BluetoothSetting, which does the
 * exchange and calls back through a Listener. onCreate builds one PrintSettingInfo that serves
 * every read and write. Apply runs as a chain: confirmApply validates the names and asks,
 * onDialogResult calls writeSettings on Yes, and a successful write shows a success dialog and
 * reads again. Failures open a Retry/Cancel dialog whose id tells onDialogResult which step to
 * repeat. The UI work in the callbacks runs inside checkBackground.
 */
package com.starmicronics.mcprintutility.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import com.starmicronics.mcprintutility.R;
import com.starmicronics.mcprintutility.communication.PrintSettingInfo;
import com.starmicronics.mcprintutility.communication.PrinterInfo;
import com.starmicronics.mcprintutility.fragment.common.AlertDialogFragment;
import com.starmicronics.mcprintutility.fragment.common.BaseFragment;
import com.starmicronics.mcprintutility.model.BluetoothSetting;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The printer's Bluetooth settings (BluetoothSetting): device name, iOS port name, discovery
 * permission and auto connection are read into the fields when the screen opens; Apply checks
 * both names, asks, writes the settings (the printer resets) and reads them back.
 */
public final class BluetoothSettingFragment extends BaseFragment implements AlertDialogFragment.DialogResultListener {
    /**
     * One model object holds both the values read from the printer and the values to write.
     */
    private final BluetoothSetting bluetoothSetting = new BluetoothSetting();
    /**
     * Built once in onCreate with a 10000 ms open timeout and reused for every exchange.
     */
    private PrintSettingInfo info;

    // readSettings may report onError and still complete; the fields are then left as they are.
    private boolean readFailed;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrinterInfo printerInfo = new PrinterInfo(getContext());
        info = new PrintSettingInfo(printerInfo.getPortName(), printerInfo.getSubPrinterInfo(), 10000, getContext());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bluetooth_setting, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Apply only validates and asks; the write starts from the dialog answer.
        view.findViewById(R.id.bluetoothApplyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                if (!isDoubleTap()) {
                    confirmApply();
                }
            }
        });
        // Each new view starts its own read, so a recreated view is filled again from the printer.
        readSettings();
    }

    /**
     * The accessors cast the cached views, so these ids must be an EditText or a Switch in the
     * layout.
     */
    private EditText deviceNameText() {
        return (EditText) findViewCached(R.id.newDeviceName);
    }

    private EditText iOSPortNameText() {
        return (EditText) findViewCached(R.id.newIOSPortName);
    }

    private Switch discoveryPermissionSwitch() {
        return (Switch) findViewCached(R.id.pairingPermissionEnableSwitch);
    }

    private Switch autoConnectionSwitch() {
        return (Switch) findViewCached(R.id.autoConnectionEnableSwitch);
    }

    private void readSettings() {
        showProgressDialog();
        // The flag is cleared before each read, so a retried read can fill the fields again.
        readFailed = false;
        bluetoothSetting.readSettings(info, new BluetoothSetting.Listener() {
            @Override
            public void onComplete() {
                // The progress dialog always closes, but the fields are filled only when no error
                // came earlier in this read.
                checkBackground(new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        dismissProgressDialog();
                        if (!readFailed) {
                            deviceNameText().setText(bluetoothSetting.getDeviceName());
                            iOSPortNameText().setText(bluetoothSetting.getIOSPortName());
                            discoveryPermissionSwitch().setChecked(bluetoothSetting.getDiscoveryPermission());
                            autoConnectionSwitch().setChecked(bluetoothSetting.getAutoConnection());
                        }
                        return Unit.INSTANCE;
                    }
                });
            }

            @Override
            public void onError() {
                checkBackground(new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        dismissProgressDialog();
                        // Only the first error of a read opens a dialog. The flag it sets also
                        // stops onComplete from filling the fields.
                        if (!readFailed) {
                            readFailed = true;
                            showErrorDialog(R.string.BluetoothSettingDialogReadFailureTag);
                        }
                        return Unit.INSTANCE;
                    }
                });
            }
        });
    }

    // Both names must pass the model's checks; otherwise a toast tells why and nothing is sent.
    private void confirmApply() {
        String deviceName = deviceNameText().getText().toString();
        String iOSPortName = iOSPortNameText().getText().toString();
        int caution = 0;
        // The length is checked before the characters, so a name that fails both checks shows only
        // the too-long toast.
        if (!BluetoothSetting.Companion.isCheckNameLength(deviceName) || !BluetoothSetting.Companion.isCheckNameLength(iOSPortName)) {
            caution = R.string.BluetoothSettingNameTooLongCautionToast;
        } else if (!BluetoothSetting.Companion.isCheckNameCharacter(deviceName) || !BluetoothSetting.Companion.isCheckNameCharacter(iOSPortName)) {
            caution = R.string.BluetoothSettingInvalidCharCautionToast;
        }
        if (caution != 0) {
            Toast.makeText(getContext(), caution, Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog id BluetoothSettingDialogApplyTag sends the Yes answer to writeSettings in
        // onDialogResult.
        AlertDialogFragment dialog = AlertDialogFragment.factory.create(getContext(), R.string.BluetoothSettingDialogApplyTag);
        dialog.setMessage(getString(R.string.InterfaceSetting_AskApplyMessage));
        dialog.setPositiveButtonText(getString(R.string.Common_Yes));
        dialog.setNegativeButtonText(getString(R.string.Common_No));
        dialog.show(getChildFragmentManager());
    }

    private void writeSettings() {
        microsoftLoggerWithTime("writeSettings");
        // The model takes the values from the fields at the moment of the write, so a Retry after
        // an error sends what the fields hold then.
        bluetoothSetting.setDeviceName(deviceNameText().getText().toString());
        bluetoothSetting.setIOSPortName(iOSPortNameText().getText().toString());
        bluetoothSetting.setDiscoveryPermission(discoveryPermissionSwitch().isChecked());
        bluetoothSetting.setAutoConnection(autoConnectionSwitch().isChecked());

        showProgressDialog();
        bluetoothSetting.writeSettings(info, new BluetoothSetting.Listener() {
            @Override
            public void onComplete() {
                checkBackground(new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        dismissProgressDialog();
                        AlertDialogFragment dialog = AlertDialogFragment.factory.create(getContext(), R.string.CommonSuccessDialog);
                        dialog.setMessage(getString(R.string.Common_Success));
                        dialog.setPositiveButtonText(getString(R.string.Common_Ok));
                        dialog.show(getChildFragmentManager());
                        // The read-back refills the fields from the printer and shows its own
                        // progress dialog while the success dialog is open.
                        readSettings();
                        return Unit.INSTANCE;
                    }
                });
            }

            @Override
            public void onError() {
                checkBackground(new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        dismissProgressDialog();
                        // The write tag makes Retry run writeSettings again.
                        showErrorDialog(R.string.BluetoothSettingDialogWriteErrorTag);
                        return Unit.INSTANCE;
                    }
                });
            }
        });
    }

    private void showErrorDialog(int dialogId) {
        AlertDialogFragment dialog = AlertDialogFragment.factory.create(getContext(), dialogId);
        dialog.setMessage(getString(R.string.Common_CommunicateError));
        dialog.setPositiveButtonText(getString(R.string.Common_Retry));
        dialog.setNegativeButtonText(getString(R.string.Common_Cancel));
        // The dialog cannot be dismissed without a button, so every failure ends in Retry or
        // Cancel.
        dialog.setCancelable(false);
        dialog.show(getChildFragmentManager());
    }

    @Override
    public void onDialogResult(int dialogId, @NonNull Intent intent) {
        boolean isPositive = intent.hasExtra("bundle_label_positive");
        switch (dialogId) {
            // Yes on Apply and Retry after a failed write both run writeSettings; No and Cancel do
            // nothing.
            case R.string.BluetoothSettingDialogApplyTag:
            case R.string.BluetoothSettingDialogWriteErrorTag:
                if (isPositive) {
                    writeSettings();
                }
                return;
            // Retry reads again, and Cancel hands PrinterCommunicateError to sendAction.
            case R.string.BluetoothSettingDialogReadFailureTag:
                if (isPositive) {
                    readSettings();
                } else {
                    sendAction("PrinterCommunicateError");
                }
                return;
            default:
                return;
        }
    }
}
