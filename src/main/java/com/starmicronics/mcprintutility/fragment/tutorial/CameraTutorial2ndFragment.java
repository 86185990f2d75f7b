/*
 * Runs the camera tutorial step that scans a QR code with the ZXing IntentIntegrator and hands the
 * scanned text to a PrinterRegistrationFragment. The scanner starts shortly after a fresh view is
 * created and again whenever the reload button is tapped; both paths go through
 * startBarcodeReaderApp, which uses request code 123. onActivityResult accepts only that code with
 * RESULT_OK, reads the scanned string and adds the registration fragment with it as the scheme URI
 * argument. Views come from a HashMap cache that onDestroyView empties.
 */
package com.starmicronics.mcprintutility.fragment.tutorial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.zxing.integration.android.IntentIntegrator;
import com.starmicronics.mcprintutility.R;
import com.starmicronics.mcprintutility.ResourceIds;
import com.starmicronics.mcprintutility.fragment.PrinterRegistrationFragment;

import java.util.HashMap;

public final class CameraTutorial2ndFragment extends TutorialFragment {

    private HashMap viewCache;

    private final void startBarcodeReaderApp() {
        microsoftLoggerWithTime("StartQrCodeReader");
        // forSupportFragment ties the scan to this fragment, so the result comes back through this
        // fragment's onActivityResult.
        IntentIntegrator scanner = IntentIntegrator.forSupportFragment((android.support.v4.app.Fragment) this);
        String[] formats = new String[]{"QR_CODE"};
        scanner.setDesiredBarcodeFormats(formats);
        scanner.setPrompt(getString(com.starmicronics.mcprintutility.R.string.Tutorial_InScanningMessage));
        scanner.setBeepEnabled(false);
        scanner.setCameraId(0);
        // This request code must match the value tested in onActivityResult, or finished scans are
        // ignored.
        int requestCode = 123;
        startActivityForResult(scanner.createScanIntent(), requestCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater != null ? inflater.inflate(R.layout.fragment_camera_tutorial_2nd, container, false) : null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Cancelled scans, other request codes and a missing intent are all ignored.
        if (requestCode != 123 || resultCode != Activity.RESULT_OK || intent == null) {
            return;
        }

        microsoftLoggerWithTime("ScanResultQR");
        // SCAN_RESULT is the extra in which ZXing returns the decoded text; it is forwarded
        // unchanged and is null if the extra is absent.
        String schemeUri = intent.getStringExtra("SCAN_RESULT");
        Bundle bundle = new Bundle();
        bundle.putString(PrinterRegistrationFragment.BundleKey.SCHEME_URI.getKey(), schemeUri);
        String tag = "PrinterRegistrationFragment";
        PrinterRegistrationFragment fragment = new PrinterRegistrationFragment();
        fragment.setArguments(bundle);
        // The fragment is added with a tag but no container, so it takes no place in this layout;
        // commit() applies the transaction asynchronously.
        getFragmentManager().beginTransaction().add(fragment, tag).commit();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((Button) findViewCached(ResourceIds.Id.reloadButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (CameraTutorial2ndFragment.this.isDoubleTap()) {
                    return;
                }
                CameraTutorial2ndFragment.this.startBarcodeReaderApp();
            }
        });
        // A non-null saved state means the fragment is being restored, for example after rotation,
        // so the scanner is not launched a second time; the 100 ms post defers the launch until
        // after view setup has returned.
        if (savedInstanceState == null) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    CameraTutorial2ndFragment.this.startBarcodeReaderApp();
                }
            }, 100L);
        }
    }

    @Override
    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    /**
     * Same lazy cache as the other tutorial steps. Null results are looked up again, and nothing
     * is cached while getView() is null.
     */
    @Override
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            View rootView = getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
