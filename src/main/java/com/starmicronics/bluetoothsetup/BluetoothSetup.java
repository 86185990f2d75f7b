/*
 * Drives Bluetooth setup on the default adapter. It turns Bluetooth on and asks for coarse
 * location through view-less fragments, scans for nearby devices, and bonds to one by MAC address.
 * startDiscovery registers DiscoveryReceiver, which reports named devices that are neither bonded
 * nor already reported in the run, and unregisters itself when the scan finishes. pairing
 * registers PairingReceiver, which unregisters on the first bonded or unbonded state. Each
 * operation stores its listener in a field, so a later call replaces the listener of an earlier
 * one.
 */
package com.starmicronics.bluetoothsetup;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import java.util.ArrayList;

public final class BluetoothSetup {
    /**
     * Replaced on each startDiscovery call; DiscoveryReceiver reads it at each broadcast, so the
     * latest listener gets all later events.
     */
    private OnDiscoveryListener mDiscoveryListener;
    /**
     * Replaced on each pairing call and read by PairingReceiver when a bond settles.
     */
    private OnPairingListener mPairingListener;
    /**
     * True from a successful startDiscovery until the finished broadcast of that run;
     * cancelDiscovery does nothing while it is false.
     */
    private boolean isDiscovery;
    /**
     * Set when startDiscovery cancels a running scan, cleared by ACTION_DISCOVERY_STARTED of the
     * new run.
     */
    private boolean isRestarting;
    /**
     * Non-null while a permission request is pending; addPermissionFragment adds no second
     * fragment until the callback clears it.
     */
    private BluetoothPermissionFragment mBluetoothPermissionFragment;

    private final PairingReceiver mPairingBroadcastReceiver = new PairingReceiver();
    private final DiscoveryReceiver mDiscoveryBroadcastReceiver = new DiscoveryReceiver();

    private final class PairingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(@Nullable Context context, @Nullable Intent intent) {
            if (intent == null || context == null) {
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.compareTo(action) == 0) {
                //Pairing Receiver
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device == null) {
                    return;
                }
                // BOND_BONDING is a middle state, so only BOND_NONE and BOND_BONDED end the wait
                // by unregistering.
                switch (device.getBondState()) {
                    case BluetoothDevice.BOND_NONE:
                        // Unregisters before the listener check, so the receiver is removed even
                        // when no listener is set.
                        context.unregisterReceiver(this);
                        if (mPairingListener == null) {
                            return;
                        }
                        mPairingListener.onPaired(false, device);
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        context.unregisterReceiver(this);
                        if (mPairingListener == null) {
                            return;
                        }
                        mPairingListener.onPaired(true, device);
                        break;
                }
            }
        }
    }

    private final class DiscoveryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(@Nullable Context context, @Nullable Intent intent) {
            if (intent == null || context == null) {
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case BluetoothDevice.ACTION_FOUND: {
                    Log.d("BluetoothSetup", "Device Found");
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Unnamed devices are not added to discoveredAddresses, so a later broadcast
                    // for the same address that carries a name is still reported.
                    if (device.getName() == null) {
                        Log.d("BluetoothSetup", "null Ignore " + device.getAddress());
                        return;
                    }
                    // Bonded devices are skipped first, then repeats within the run; "AA:BB" and
                    // "aa:bb" count as one address because both checks ignore case.
                    if (isAddressUnpaired(device.getAddress())) {
                        if (addUniqueAddress(device.getAddress())) {
                            if (mDiscoveryListener != null) {
                                mDiscoveryListener.onDiscovered(device);
                            }
                        }

                    }
                }
                break;
                case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                    // The new run has begun, so the next finished broadcast belongs to it and gets
                    // the full cleanup.
                    isRestarting = false;
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    Log.d("BluetoothSetup", "Discovery Finished");
                    // The end of the run that startDiscovery cancelled, not of this one.
                    if (isRestarting) {
                        break;
                    }
                    // Unregisters, clears the flag, notifies the listener and then empties the
                    // list, so the next run starts with no remembered addresses.
                    context.unregisterReceiver(this);
                    isDiscovery = false;
                    if (mDiscoveryListener != null) {
                        mDiscoveryListener.onDiscoverFinished();
                    }
                    discoveredAddresses.clear();
                    break;

            }
        }

        // Returns true when the address is not among the bonded devices.
        private boolean isAddressUnpaired(final String address){
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // The bonded set is read again for each found device, so a device bonded during the
            // scan is skipped from then on.
            for (BluetoothDevice pairedDevice : bluetoothAdapter.getBondedDevices()) {
                if (address.compareToIgnoreCase(pairedDevice.getAddress()) == 0) {
                    Log.d("BluetoothSetup", "paired " + address);
                    return false;
                }
            }
            return true;
        }

        private boolean addUniqueAddress(final String address) {
            // Linear scan with case-insensitive matching; the list grows by one entry per new
            // address in a run.
            for (String discoveredAddress : discoveredAddresses) {
                if (address.compareToIgnoreCase(discoveredAddress) == 0) {
                    Log.d("BluetoothSetup", "Duplicate " + address);
                    return false;
                }
            }
            discoveredAddresses.add(address);
            return true;
        }

        /**
         * Lives as long as the single receiver instance, so it is shared across runs and emptied
         * on ACTION_DISCOVERY_FINISHED and when startDiscovery ends a run in progress.
         */
        private final java.util.List<String> discoveredAddresses = new ArrayList<>();
    }

    /**
     * A call made while a request is pending adds nothing, and its listener is never called.
     */
    private void addPermissionFragment(@NonNull final FragmentManager mgr, @NonNull final OnPermissionListener listener) {
        if (mBluetoothPermissionFragment == null) {
            BluetoothPermissionFragment fragment =new BluetoothPermissionFragment();
            fragment.setListener(new BluetoothPermissionFragment.Callback() {
                    @Override
                    public void onRequestPermissionResult(boolean result) {
                        // Cleared before notifying, so the listener may start another permission
                        // request from inside its callback.
                        mBluetoothPermissionFragment = null;
                        listener.onPermissionRequested(result);
                    }
            });
            mBluetoothPermissionFragment = fragment;
            // Added without a view, under the same tag that addBluetoothEnableFragment uses.
            mgr.beginTransaction().add(mBluetoothPermissionFragment, "tag_StarDiscovery_Frag").commit();
        }
    }

    private void addBluetoothEnableFragment(@NonNull final FragmentManager mgr, @NonNull final IBluetoothEnableListener listener) {
        // No pending check here, so each call adds a new fragment.
        BluetoothEnableFragment fragment = new BluetoothEnableFragment();
        fragment.setListener(listener);
        mgr.beginTransaction().add(fragment, "tag_StarDiscovery_Frag").commit();
    }

    /**
     * False both when the device has no adapter and when the adapter is off.
     */
    public final boolean checkBluetoothAdapter() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return (bluetoothAdapter != null) && (bluetoothAdapter.isEnabled());
    }

    private boolean checkHaveBluetooth() {
        return  BluetoothAdapter.getDefaultAdapter() != null;
    }

    public void requestDiscoveryPermission(@NonNull final FragmentManager mgr, @NonNull final OnPermissionListener listener) {
        // Bluetooth must be on before asking; if enabling fails, the listener gets false and no
        // permission request is made.
        if (checkBluetoothAdapter()) {
            addPermissionFragment(mgr, listener);
        } else {
            requestBluetoothEnable(mgr, new IBluetoothEnableListener() {
                @Override
                public void onEnableResult(boolean enable) {
                    if (enable) {
                        addPermissionFragment(mgr, listener);
                    } else {
                        listener.onPermissionRequested(false);
                    }
                }
            });
        }
    }

    /**
     * Three outcomes: no adapter reports false at once; adapter off adds the enable fragment,
     * which reports later; adapter on reports true at once.
     */
    public void requestBluetoothEnable(@NonNull FragmentManager mgr, @NonNull IBluetoothEnableListener listener) {
        boolean enable = false;
        Log.d("BluetoothSetup", "Request Bluetooth Enable " + checkHaveBluetooth() + " " + checkBluetoothAdapter() + " ");
        if (checkHaveBluetooth()) {
                if (!checkBluetoothAdapter()) {
                addBluetoothEnableFragment(mgr, listener);
                return;
            } else {
                enable = true;
            }
        }
        listener.onEnableResult(enable);
    }

    public final boolean isDiscovery()  {
        return isDiscovery;
    }

    public final boolean checkRuntimePermission(@NonNull final Context context) {
        // Below API 23 the permission is granted at install, so it returns true without checking.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            int permitted = context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            if (permitted  != PackageManager.PERMISSION_GRANTED) {
                Log.e("BluetoothSetup", "Not have ACCESS_COARSE_LOCATION permission.");
                return false;
            }
        }
        return true;
    }

    public final boolean startDiscovery(@NonNull final Context context, @NonNull final OnDiscoveryListener listener) {
        if (!(checkBluetoothAdapter() && checkRuntimePermission(context))) {
            return false;
        }
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Ends a run already in progress before starting this one. Its finished broadcast is
        // ignored until this run has started, and its devices are reported again.
        isRestarting = bluetoothAdapter.isDiscovering();
        if (isRestarting) {
            bluetoothAdapter.cancelDiscovery();
            mDiscoveryBroadcastReceiver.discoveredAddresses.clear();
        }
        // Set before registering, so every broadcast from the new run goes to the new listener.
        mDiscoveryListener = listener;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Registered before the adapter starts, so ACTION_DISCOVERY_STARTED, which clears
        // isRestarting, is received.
        context.registerReceiver(mDiscoveryBroadcastReceiver, intentFilter);
        // When the adapter refuses to start, the receiver is removed and isDiscovery is left as it
        // was.
        if (!bluetoothAdapter.startDiscovery()) {
            context.unregisterReceiver(mDiscoveryBroadcastReceiver);
            return false;
        }
        isDiscovery = true;
        return true;
    }

    /**
     * Returns the createBond result. It is always false below API 19, where createBond does not
     * exist. On false the receiver is removed again; otherwise the outcome arrives through
     * PairingReceiver.
     */
    public final boolean pairing(@NonNull final Context context, @NonNull final String macAddress, @NonNull final OnPairingListener listener) {
        boolean result = false;
        if (!checkBluetoothAdapter()) {
            return false;
        }
        mPairingListener = listener;
        // Registered before createBond, so the first bond state broadcast is caught.
        context.registerReceiver(mPairingBroadcastReceiver,
                new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // getRemoteDevice rejects a malformed address with IllegalArgumentException.
        BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(macAddress);

        if (android.os.Build.VERSION.SDK_INT >= 19){
            result = bluetoothDevice.createBond();
        }
        if (!result) {
            context.unregisterReceiver(mPairingBroadcastReceiver);
        }
        return result;
    }

    public final void cancelDiscovery() {
        if (isDiscovery) {
            // The adapter then sends its finished broadcast, which DiscoveryReceiver handles as
            // the end of the run.
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        }
    }

    /**
     * onDiscovered fires once per new, named, unbonded address in a run; onDiscoverFinished fires
     * when a run that was not replaced ends.
     */
    public interface OnDiscoveryListener {
        void onDiscovered(@NonNull final BluetoothDevice device);
        void onDiscoverFinished();
    }

    public interface OnPairingListener {
        /**
         * success is true for BOND_BONDED and false for BOND_NONE.
         */
        void onPaired(final boolean success, @NonNull final BluetoothDevice device);
    }

    public interface OnPermissionListener {
        /**
         * result is false when Bluetooth stays off or coarse location is refused.
         */
        void onPermissionRequested(boolean result);
    }
}
