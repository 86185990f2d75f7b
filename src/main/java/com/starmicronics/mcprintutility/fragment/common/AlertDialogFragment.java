/*
 * Builds a platform AlertDialog from values kept in the fragment's arguments bundle rather than in
 * fields. Factory.create seeds that bundle with the tag, the request code and the cancel and
 * callback flags. The setters then add the title, message, labels and list, and they must run
 * before the dialog is created, because onCreateDialog reads the bundle only when it builds the
 * dialog. onCreateDialog adds each part only when its key is present. Results go out through
 * callbackToTarget, which finds the listener at the moment of the click.
 */
package com.starmicronics.mcprintutility.fragment.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Alert dialog identified by a dialog id (a string resource id). Its texts are kept in the
 * arguments. A button click or a cancel is reported to the parent fragment, or else to the
 * activity, through DialogResultListener.onDialogResult(dialogId, intent); the intent holds
 * "bundle_label_positive" = true only for the positive button and "bundle_label_neutral" = true
 * for the neutral one. A list item click is reported only through DialogItemClickListener.
 */
public class AlertDialogFragment extends DialogFragment {
    private static final String BUNDLE_DIALOG_TAG = "bundle_dialog_tag";
    private static final String BUNDLE_REQUEST_CODE = "bundle_request_code";
    private static final String BUNDLE_CANCEL = "bundle_cancel";
    private static final String BUNDLE_CALLBACK = "bundle_callback";
    private static final String BUNDLE_TITLE = "bundle_title";
    private static final String BUNDLE_MESSAGE = "bundle_message";
    /**
     * The positive and neutral label keys also serve as the extra keys in the result Intent.
     */
    private static final String BUNDLE_LABEL_POSITIVE = "bundle_label_positive";
    private static final String BUNDLE_LABEL_NEGATIVE = "bundle_label_negative";
    private static final String BUNDLE_LABEL_NEUTRAL = "bundle_label_neutral";
    private static final String BUNDLE_LIST_LAYOUT = "bundle_list_layout";
    private static final String BUNDLE_ITEMS = "bundle_items";

    /**
     * dialogId is the request code that was given to Factory.create.
     */
    public interface DialogResultListener {
        void onDialogResult(int dialogId, Intent intent);
    }

    /**
     * id is the same request code; position indexes the strings given to setItems.
     */
    public interface DialogItemClickListener {
        void onDialogItemClickListener(int id, AdapterView<?> parent, View view, int position, long rowId);
    }

    public static class Factory {
        /**
         * dialogId is used twice: its resolved string becomes the show tag, and the raw id becomes
         * the request code. Two dialogs made with the same id therefore share a tag.
         */
        public AlertDialogFragment create(Context context, int dialogId) {
            AlertDialogFragment dialog = new AlertDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString(BUNDLE_DIALOG_TAG, context.getString(dialogId));
            bundle.putInt(BUNDLE_REQUEST_CODE, dialogId);
            bundle.putBoolean(BUNDLE_CANCEL, true);
            bundle.putBoolean(BUNDLE_CALLBACK, true);
            dialog.setArguments(bundle);
            return dialog;
        }
    }

    /**
     * One shared Factory; it holds no state.
     */
    public static final Factory factory = new Factory();

    /**
     * Every accessor requires the arguments bundle that Factory.create sets; none of them create
     * it.
     */
    public String getTitle() { return getArguments().getString(BUNDLE_TITLE); }
    public void setTitle(String title) { getArguments().putString(BUNDLE_TITLE, title); }

    public String getMessage() { return getArguments().getString(BUNDLE_MESSAGE); }
    public void setMessage(String message) { getArguments().putString(BUNDLE_MESSAGE, message); }

    public String getPositiveButtonText() { return getArguments().getString(BUNDLE_LABEL_POSITIVE); }
    public void setPositiveButtonText(String label) { getArguments().putString(BUNDLE_LABEL_POSITIVE, label); }

    public void setNegativeButtonText(String label) { getArguments().putString(BUNDLE_LABEL_NEGATIVE, label); }

    public void setNeutralLabel(String label) { getArguments().putString(BUNDLE_LABEL_NEUTRAL, label); }

    /**
     * Also records the flag in the arguments, where onCreate reads it back.
     */
    @Override
    public void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        getArguments().putBoolean(BUNDLE_CANCEL, cancelable);
    }

    /** Layout holding a ListView with the id android.R.id.list, filled with the items. */
    public void setListLayout(int layoutId) { getArguments().putInt(BUNDLE_LIST_LAYOUT, layoutId); }

    /**
     * Copied into a new ArrayList, which the bundle requires, so later changes to the caller's
     * list are not seen.
     */
    public void setItems(List<String> items) { getArguments().putStringArrayList(BUNDLE_ITEMS, new ArrayList<>(items)); }

    public void show(FragmentManager manager) {
        // Uses the tag from Factory.create, so the dialog can be looked up by that string in the
        // manager.
        show(manager, getArguments().getString(BUNDLE_DIALOG_TAG));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the super version directly so the flag is not written back again; a missing key
        // counts as cancelable.
        super.setCancelable(getArguments().getBoolean(BUNDLE_CANCEL, true));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Subclasses can override the protected setup methods; setupList is private and always
        // runs last.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        setupTitle(builder);
        setupMessage(builder);
        setupPositiveButton(builder);
        setupNegativeButton(builder);
        setupNeutralButton(builder);
        setupList(builder);
        return builder.create();
    }

    protected void setupTitle(AlertDialog.Builder builder) {
        String title = getArguments().getString(BUNDLE_TITLE);
        if (title != null) {
            builder.setTitle(title);
        }
    }

    protected void setupMessage(AlertDialog.Builder builder) {
        String message = getArguments().getString(BUNDLE_MESSAGE);
        if (message != null) {
            builder.setMessage(message);
        }
    }

    protected void setupPositiveButton(AlertDialog.Builder builder) {
        String label = getArguments().getString(BUNDLE_LABEL_POSITIVE);
        if (label != null) {
            builder.setPositiveButton(label, (dialog, which) -> callbackToTarget(new Intent().putExtra(BUNDLE_LABEL_POSITIVE, true)));
        }
    }

    protected void setupNegativeButton(AlertDialog.Builder builder) {
        String label = getArguments().getString(BUNDLE_LABEL_NEGATIVE);
        if (label != null) {
            // Sends an empty Intent, exactly as onCancel does, so a listener cannot tell the
            // negative button from a cancel.
            builder.setNegativeButton(label, (dialog, which) -> callbackToTarget(new Intent()));
        }
    }

    protected void setupNeutralButton(AlertDialog.Builder builder) {
        String label = getArguments().getString(BUNDLE_LABEL_NEUTRAL);
        if (label != null) {
            builder.setNeutralButton(label, (dialog, which) -> callbackToTarget(new Intent().putExtra(BUNDLE_LABEL_NEUTRAL, true)));
        }
    }

    private void setupList(AlertDialog.Builder builder) {
        // Without the items key the dialog has no list; an empty list still inflates the list
        // layout.
        ArrayList<String> items = getArguments().getStringArrayList(BUNDLE_ITEMS);
        if (items == null) {
            return;
        }
        // setListLayout must have been called: with no key, getInt gives 0, which is no layout
        // resource.
        View view = getActivity().getLayoutInflater().inflate(getArguments().getInt(BUNDLE_LIST_LAYOUT), null, false);
        ListView listView = view.findViewById(android.R.id.list);
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener((parent, itemView, position, rowId) -> {
            // Looked up on each click; unlike button results, this path ignores the callback flag.
            Object listener = getParentFragment() != null ? getParentFragment() : getActivity();
            if (listener instanceof DialogItemClickListener) {
                ((DialogItemClickListener) listener).onDialogItemClickListener(getArguments().getInt(BUNDLE_REQUEST_CODE), parent, itemView, position, rowId);
            }
            // dismiss() does not trigger onCancel, so a row click sends no onDialogResult.
            dismiss();
        });
        builder.setView(view);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Back press or a touch outside the dialog ends here.
        callbackToTarget(new Intent());
    }

    /** Sends the result to the parent fragment, or else to the activity, when callbacks are on. */
    protected void callbackToTarget(Intent intent) {
        // Factory.create sets this flag to true, and no setter here changes it.
        if (!getArguments().getBoolean(BUNDLE_CALLBACK)) {
            return;
        }
        Fragment parent = getParentFragment();
        // A dialog shown through a fragment's child manager reports to that fragment, otherwise to
        // the activity; a target that does not implement the interface gets nothing.
        Object listener = parent != null ? parent : getActivity();
        if (listener instanceof DialogResultListener) {
            ((DialogResultListener) listener).onDialogResult(getArguments().getInt(BUNDLE_REQUEST_CODE), intent);
        }
    }

    /** The base dialog keeps no views; subclasses that cache views clear them here. */
    public void clearViewCache() {
    }
}
