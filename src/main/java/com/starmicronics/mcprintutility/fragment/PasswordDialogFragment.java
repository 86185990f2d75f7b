/*
 * Extends AlertDialogFragment with a password text field. Each edit copies the field's text into
 * passwordStr. When the base class calls back to its target, the current password travels in the
 * result intent under the neutral-label key. Companion.newInstance is how instances are made: it
 * fills the argument bundle that the base class reads. That bundle holds a tag, a request code,
 * and the cancel and callback flags.
 */
package com.starmicronics.mcprintutility.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.starmicronics.mcprintutility.R;
import com.starmicronics.mcprintutility.fragment.common.AlertDialogFragment;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PasswordDialogFragment extends AlertDialogFragment {
    public static final Companion Companion = new Companion(null);
    private HashMap viewCache;
    private String passwordStr;

    public PasswordDialogFragment() {
        // Starts empty, so a callback sent before any typing carries an empty string instead of
        // null.
        this.passwordStr = "";
    }

    private final void setupView(Builder builder) {
        Activity activity = getActivity();
        // Inflated with no parent and attached only as the builder's custom view.
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_password, (ViewGroup)null, false);
        builder.setView(view);
        ((EditText)view.findViewById(R.id.passwordEditText)).addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(@Nullable Editable s) {
            }

            @Override
            public void beforeTextChanged(@Nullable CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(@Nullable CharSequence s, int start, int before, int count) {
                String text;
                // A null CharSequence is stored as an empty string, so passwordStr is never null.
                if (s == null || (text = s.toString()) == null) {
                    text = "";
                }
                PasswordDialogFragment.this.passwordStr = text;
            }
        });
    }

    @Override
    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    protected void callbackToTarget(@NonNull Intent intent) {
        // The password is added before the parent forwards the intent, so it goes out with
        // whichever button result the base class reports.
        intent.putExtra("bundle_label_neutral", this.passwordStr);
        super.callbackToTarget(intent);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Builder builder = new Builder(this.getActivity());
        setupTitle(builder);
        setupMessage(builder);
        setupPositiveButton(builder);
        setupNegativeButton(builder);
        setupNeutralButton(builder);
        // The custom view is set after title, message and buttons, so the field appears together
        // with the standard parts of the dialog.
        setupView(builder);
        AlertDialog dialog = builder.create();
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        @NonNull
        public AlertDialogFragment newInstance(@NonNull Context context, int dialogId) {
            // Fails fast with an exception when context is null.
            Intrinsics.checkParameterIsNotNull(context, "context");
            PasswordDialogFragment passwordDialog = new PasswordDialogFragment();
            Bundle bundle = new Bundle();
            // dialogId must be a string resource id: its text is the fragment tag, and the raw id
            // is the request code the target receives.
            bundle.putString("bundle_dialog_tag", context.getString(dialogId));
            bundle.putInt("bundle_request_code", dialogId);
            bundle.putBoolean("bundle_cancel", true);
            bundle.putBoolean("bundle_callback", true);
            passwordDialog.setArguments(bundle);
            return passwordDialog;
        }
    }
}
