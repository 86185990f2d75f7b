/*
 * A view-less fragment that asks for coarse location permission when it is first created, passes
 * the yes or no to the Callback given through setListener, and then removes itself from its
 * FragmentManager. It is retained across configuration changes, and every saved state carries a
 * marker. A copy rebuilt from that state removes itself without asking again. The Companion holds
 * no state and has only constructors.
 */
package com.starmicronics.bluetoothsetup;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * A simple [Fragment] subclass.
 */
public final class BluetoothPermissionFragment extends Fragment {
    /**
     * Null until setListener is called; a result that arrives while it is null goes unreported,
     * but the fragment still removes itself.
     */
    private Callback mListener;

    /**
     * Reacts only to this fragment's own request code. It reports the coarse location result, then
     * removes itself. An interrupted request, delivered with empty arrays, counts as refused.
     * commitAllowingStateLoss keeps the removal from throwing if the result arrives after state has
     * been saved.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_LOCATION) {
            if (permissions.length == 0) {
                permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
                grantResults = new int[]{PackageManager.PERMISSION_DENIED};
            }
            for (int i = 0, length = permissions.length; i < length; i++) {
                // Matches by exact string; the loop stops at the first coarse location entry, so
                // each call reports at most one result.
                if (Manifest.permission.ACCESS_COARSE_LOCATION.compareTo(permissions[i]) == 0) {
                    boolean result = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    if (mListener != null) {
                        mListener.onRequestPermissionResult(result);
                    }
                    FragmentManager mgr = getFragmentManager();
                    if (mgr != null) {
                        FragmentTransaction trn = mgr.beginTransaction();
                        if (trn != null) {
                            FragmentTransaction remove = trn.remove(this);
                            if (remove != null) {
                                remove.commitAllowingStateLoss();
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeping the instance keeps mListener, which is never written to the bundle, and stops
        // onCreate from running again on a configuration change.
        setRetainInstance(true);
        Log.d("BluetoothPermissionFrag", "onCreate " + this + " " + (savedInstanceState == null) );
        // A null bundle means a fresh fragment, so the permission is requested once per fragment.
        if (savedInstanceState == null) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSION_LOCATION);
        } else {
            // True means onSaveInstanceState ran, so this is a new instance rebuilt from saved
            // state with no listener set, and it leaves instead of asking.
            if (savedInstanceState.getBoolean(BUNDLE_KEY, false)) {
                Log.d("BluetoothPermissionFrag", "removed");
                FragmentManager mgr = getFragmentManager();
                if (mgr != null) {
                    FragmentTransaction trn = mgr.beginTransaction();
                    if (trn != null) {
                        FragmentTransaction remove = trn.remove(this);
                        if (remove != null) {
                            remove.commit();
                        }
                    }
                }
            } else {
                Log.d("BluetoothPermissionFrag", "Invalid parameter at savedInstanceState");
            }
        }
    }

    public final void setListener(@Nullable Callback listener) {
        this.mListener = listener;
    }

    @Override
    public void onSaveInstanceState(@NotNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Always true, so any instance rebuilt from this state takes the removal branch in
        // onCreate rather than requesting again.
        outState.putBoolean(BUNDLE_KEY, true);
    }

    /**
     * Only results carrying this code are handled; results for other codes pass through untouched.
     */
    private final static int REQUEST_PERMISSION_LOCATION = 1000;
    private static final String BUNDLE_KEY = "Regeneration";

    public interface Callback {
        void onRequestPermissionResult(boolean result);
    }

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

}
