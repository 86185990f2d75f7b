/*
 * Starts printer registration from a scanned QR code and then hands control back to the main
 * screen. On first creation, a VIEW intent's URI goes to a PrinterRegistrationFragment that has no
 * view. The receiver waits for that setting to end. It reacts to the completion and cancel actions
 * that createIntentFilter lists, with getMReceiver handing the receiver to the base class. On
 * either action it shows a toast, launches MainActivity and finishes. The isExecuted flag is saved
 * and restored across recreation, so onResume can finish an instance that has already launched the
 * main screen.
 */
package com.starmicronics.mcprintutility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.starmicronics.mcprintutility.fragment.PrinterRegistrationFragment;

import java.util.HashMap;

public final class QRCodeSettingActivity extends BaseActivity {
    // Set once the main activity has been launched; the activity then finishes on resume
    private boolean isExecuted;
    /**
     * Created lazily by getCachedView and keyed by view id.
     */
    private HashMap<Integer, View> viewCache;
    
    public static final QRCodeSettingActivity.Companion Companion = new QRCodeSettingActivity.Companion();

    // Shows the result of the printer setting and returns to the main activity
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            int messageId;
            // Any action other than these two returns without a toast or navigation.
            switch (action) {
                case "ACTION_PRINTER_SETTING_COMPLETE":
                    messageId = R.string.PrinterRegister_SettingComplete;
                    break;
                case "ACTION_PRINTER_SETTING_CANCELED":
                    messageId = R.string.PrinterRegister_SettingCancel;
                    break;
                default:
                    return;
            }
            Toast.makeText(QRCodeSettingActivity.this, QRCodeSettingActivity.this.getString(messageId), Toast.LENGTH_SHORT).show();
            startMainActivity();
        }
    };

    private final void startMainActivity() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // The LAUNCHER category with NEW_TASK and RESET_TASK_IF_NEEDED opens the main screen as
        // the app's launcher entry would.
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(intent);
        // Setting the flag before finish lets onSaveInstanceState record it if the instance is
        // recreated.
        isExecuted = true;
        finish();
    }
    
    @java.lang.Override()
    public android.view.View getCachedView(int index) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(index);
        // A missing id also stores null, so a later call for the same id runs findViewById again
        // instead of reusing the cached result.
        if (view == null) {
            view = findViewById(index);
            viewCache.put(index, view);
        }
        return view;
    }

    @java.lang.Override()
    protected android.content.IntentFilter createIntentFilter() {
        // Lists exactly the two actions that mReceiver handles.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_PRINTER_SETTING_COMPLETE");
        filter.addAction("ACTION_PRINTER_SETTING_CANCELED");
        return filter;
    }

    @java.lang.Override()
    protected android.content.BroadcastReceiver getMReceiver() {
        return mReceiver;
    }

    @java.lang.Override()
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.MenuInitialSetting_SettingByCamera);
        // Runs only on first creation; a recreated activity skips it, so it does not add a second
        // registration fragment.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if ((intent != null ? intent.getAction() : null) != null) {
                // Opened through a scheme URI: hand it to the registration fragment
                if (getIntent().getAction().compareTo("android.intent.action.VIEW") == 0) {
                    Uri data = getIntent().getData();
                    Bundle arguments = new Bundle();
                    arguments.putString(PrinterRegistrationFragment.BundleKey.SCHEME_URI.getKey(), data.toString());
                    PrinterRegistrationFragment fragment = new PrinterRegistrationFragment();
                    fragment.setArguments(arguments);
                    // The URI is removed from the intent once it has been copied into the fragment
                    // arguments.
                    getIntent().setData(null);
                    // Added with a tag but no container, so the fragment does its work without a
                    // view in this layout.
                    getSupportFragmentManager().beginTransaction().add(fragment, "PrinterRegistrationFragment").commit();
                }
            }
        }
        // A recreated instance keeps its saved flag, so it finishes on resume only once the main
        // activity has been launched.
        isExecuted = savedInstanceState != null ? savedInstanceState.getBoolean("NotFirstCreated", false) : false;
    }

    @java.lang.Override()
    protected void onResume() {
        super.onResume();
        if (isExecuted) {
            finish();
        }
    }

    @java.lang.Override()
    protected void onSaveInstanceState(android.os.Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the key that onCreate reads back.
        if (outState != null) {
            outState.putBoolean("NotFirstCreated", isExecuted);
        }
    }
    
    public QRCodeSettingActivity() {
        super();
    }
    
    public static final class Companion {
        
        private Companion() {
            super();
        }
    }
}
