/*
 * Asks the system to switch Bluetooth on from inside a host screen and passes the yes-or-no answer
 * back through IBluetoothEnableListener. Once the fragment is added, onCreate starts the system
 * request, onActivityResult reports the answer, and removeSelf takes the fragment out of its
 * manager on every path, so each instance serves a single request.
 */
package com.starmicronics.bluetoothsetup;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * A headless fragment that asks the user to switch Bluetooth on, reports the answer to its
 * listener, then removes itself.
 */
public final class BluetoothEnableFragment extends Fragment {
    /**
     * Held only in memory, never in the saved state; it must be set before the system dialog
     * returns, or the answer is dropped.
     */
    private IBluetoothEnableListener mListener;

    /**
     * With a null listener the result goes unreported, but the fragment still removes itself.
     */
    public void setListener(IBluetoothEnableListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so mListener stays set on the same instance.
        setRetainInstance(true);
        // Only a fresh creation asks. An instance rebuilt from saved state has lost its listener
        // and removes itself instead.
        if (savedInstanceState == null) {
            // Started from the fragment, so the result comes back to this fragment's
            // onActivityResult.
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BLUETOOTH);
        } else {
            removeSelf();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other request code leave the fragment in place.
        if (requestCode == REQUEST_ENABLE_BLUETOOTH) {
            if (mListener != null) {
                // Any result other than RESULT_OK, including the user backing out, reports false.
                mListener.onEnableResult(resultCode == Activity.RESULT_OK);
            }
            removeSelf();
        }
    }

    /**
     * commitAllowingStateLoss keeps the removal from throwing if the result arrives after state
     * has been saved.
     */
    private void removeSelf() {
        FragmentManager mgr = getFragmentManager();
        // Null once the fragment is detached, and then nothing is removed.
        if (mgr != null) {
            mgr.beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * Request code checked in onActivityResult.
     */
    private static final int REQUEST_ENABLE_BLUETOOTH = 1001;
}
