/*
 * Shows a password prompt that guards a service-function menu, and opens that menu only when the
 * entered text matches. onResume opens the password dialog once and only if no other
 * PasswordFragment is registered. Each dialog reports back through onDialogResult, keyed by its
 * string-resource request code. A match launches ListMenuActivity and finishes this fragment, a
 * mismatch shows an error dialog that leads back to the prompt, and a cancel finishes it. The
 * shown-dialog flag is kept across recreation, and looked-up views are cached by id until the view
 * is destroyed.
 */
package com.starmicronics.mcprintutility.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.starmicronics.mcprintutility.BaseActivity;
import com.starmicronics.mcprintutility.ListMenuActivity;
import com.starmicronics.mcprintutility.MaintenanceCounterActivity;
import com.starmicronics.mcprintutility.PrinterStatusActivity;
import com.starmicronics.mcprintutility.R;
import com.starmicronics.mcprintutility.fragment.common.AlertDialogFragment;
import com.starmicronics.mcprintutility.fragment.common.BaseFragment;
import com.starmicronics.mcprintutility.fragment.common.IKey;
import com.starmicronics.mcprintutility.fragment.common.PageItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public final class PasswordFragment extends BaseFragment implements AlertDialogFragment.DialogResultListener {

    /**
     * Set on the first resume that opens the prompt and written to saved state, so later resumes
     * or a recreated fragment do not open a second prompt.
     */
    private boolean isCreatedDialog;
    /**
     * Created on first lookup and emptied in onDestroyView, so views from a destroyed hierarchy
     * are not handed back.
     */
    private HashMap<Integer, View> viewCache;

    private void showPasswordDialog() {
        // The request code R.string.PasswordDialogTag is what onDialogResult matches to recognise
        // this dialog's result.
        AlertDialogFragment newFragment = PasswordDialogFragment.Companion.newInstance(getContext(), R.string.PasswordDialogTag);

        newFragment.setTitle(getString(R.string.PasswordDialogMessage)); // タイトル
        newFragment.setPositiveButtonText(getString(R.string.Common_Ok)); // positive
        newFragment.setNegativeButtonText(getString(R.string.Common_Cancel)); // negative

        newFragment.show(getChildFragmentManager());
    }

    private void showErrorDialog() {
        // This dialog has only an OK button, and any result carrying its tag reopens the password
        // prompt.
        AlertDialogFragment newFragment = AlertDialogFragment.factory.create(
                getContext(),
                R.string.PasswordErrorDialogTag);

        newFragment.setTitle(getString(R.string.PasswordDialogErrorTitle));
        newFragment.setMessage(getString(R.string.PasswordDialogErrorMessage));

        newFragment.setPositiveButtonText(getString(R.string.Common_Ok));

        newFragment.show(getChildFragmentManager());
    }

    private void startServiceActivity() {
        // Extras for the error-history entry only: IsErrorHistory is true here, while the
        // maintenance-counter entry gets an empty Bundle.
        Bundle stsErrBundle = new Bundle();
        stsErrBundle.putBoolean(
                PrinterStatusActivity.BundleKey.IsErrorHistory.getKey(),
                true
        );

        // A header item followed by two entries, each with its target activity, two false flags,
        // an icon and the extras passed when it is opened.
        ArrayList<PageItem> pageItems = new ArrayList<>(Arrays.asList(
                new PageItem(R.string.Common_Contents),
                new PageItem(R.string.MenuService_MaintenanceCounter,
                        MaintenanceCounterActivity.class,
                        false,
                        false,
                        R.drawable.icon_maintenance_count,
                        new Bundle()
                ),
                new PageItem(R.string.MenuService_ErrorHistory,
                        PrinterStatusActivity.class,
                        false,
                        false,
                        R.drawable.icon_error_history,
                        stsErrBundle
                )
        ));
        Bundle newBundle = new Bundle();
        newBundle.putParcelableArrayList(ListMenuActivity.BundleKey.Array.getKey(), pageItems);
        newBundle.putInt(BaseActivity.BaseBundle.TitleId.getKey(), R.string.MenuSettings_ServiceFunction);

        Context context = getActivity().getApplicationContext();
        Intent intent = new Intent(context, ListMenuActivity.class);

        intent.putExtras(newBundle);

        startActivity(intent);
    }

    enum ServiceFunction {
        ERROR,
        NORMAL
    }

    /**
     * Exactly one fixed string maps to NORMAL, and any other text, including an empty one, maps to
     * ERROR. A null password throws NullPointerException, because a switch on a null String does.
     */
    private ServiceFunction checkPasswordForServiceFunction(String password) {
        ServiceFunction serviceFunction;
        switch (password) {
            case "star1234":
                serviceFunction = ServiceFunction.NORMAL;
                break;

            default:
                serviceFunction = ServiceFunction.ERROR;
        }

        return serviceFunction;
    }

    //
    // -----
    // # 親子 Fragment間のやりとり #
    // -----
    //
    @Override
    public void onDialogResult(int requestCode, Intent intent) {
        // A press counts as positive when the extra is present, whatever its value, and the typed
        // text travels in the neutral-label extra.
        boolean isPositive = intent.hasExtra("bundle_label_positive");
        switch(requestCode) {
            case R.string.PasswordDialogTag:
                if (isPositive) {
                    String password = intent.getStringExtra("bundle_label_neutral");
                    ServiceFunction serviceFunction = checkPasswordForServiceFunction(password);
                    switch (serviceFunction) {
                        case NORMAL:
                            startServiceActivity();
                            // Removes the prompt once the menu activity has been started.
                            finishFragment();
                            break;

                        case ERROR:
                            // The error dialog's result then reopens the prompt, so the user can
                            // retry until they cancel.
                            showErrorDialog();
                            break;

                        default:
                    }
                }
                else {
                    // A cancel, or any result without the positive extra, closes the fragment with
                    // no menu shown.
                    finishFragment();
                }
                break;

            case R.string.PasswordErrorDialogTag:
                showPasswordDialog();
                break;

            default:
        }
    }

    //
    // -----
    // # ViewCache #
    // -----
    //
    @Override
    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public View findViewCached(int id) {
        if (viewCache == null) viewCache = new HashMap<>();

        View view = viewCache.get(id);
        // A null stored from findViewById reads as a miss, so that id is looked up again on the
        // next call.
        if (view == null) {
            view = getView();
            // Before the view exists or after it is destroyed, nothing is cached and null is
            // returned.
            if (view == null) return null;

            view = view.findViewById(id);
            viewCache.put(id, view);
        }

        return view;
    }

    /**
     * The saved-state key used for isCreatedDialog in onCreate and onSaveInstanceState.
     */
    private enum SavedInst implements IKey {
        IsCreatedDialog;

        public String getKey() {
            return IKey.DefaultImpls.getKey(this);
        }

        @Override
        public String getName() {
            return name();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps fields across configuration changes, and the saved Bundle
        // covers the case where the fragment is rebuilt.
        setRetainInstance(true);

        // Without saved state this is a fresh start, so the flag is false and the first resume
        // opens the prompt.
        isCreatedDialog = savedInstanceState != null ?
                savedInstanceState.getBoolean(SavedInst.IsCreatedDialog.getKey()) :
                false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean(SavedInst.IsCreatedDialog.getKey(), isCreatedDialog);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached views belong to the hierarchy just torn down.
        clearViewCache();
    }

    //
    // -----
    // # View にひもづくデータの復帰は onResume に実装 #
    // -----
    //
    @Override
    public void onResume() {
        super.onResume();

        // The duplicate check runs on every resume and comes before the flag test, so a second
        // instance finishes without opening any dialog.
        FragmentManager fragmentManager = getFragmentManager();

        // 別の PasswordFragment が既にある場合はこの Fragment を終了する。
        for (Fragment f: fragmentManager.getFragments())
            if (!this.equals(f) && f instanceof PasswordFragment) {
                finishFragment();
                return;
            }

        if (!isCreatedDialog) {
            // The flag is set before the dialog is shown, so later resumes skip it until the
            // fragment is gone.
            isCreatedDialog = true;
            showPasswordDialog();
        }
    }
}
