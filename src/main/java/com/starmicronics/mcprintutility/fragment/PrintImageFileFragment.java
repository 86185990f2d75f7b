/*
 * Lets the user pick an image file and prints it on the configured printer. On first creation it
 * opens a file-selection activity, and the chosen Uri comes back through onActivityResult. The
 * image is decoded at a reduced size close to the printer's print width and passed to SamplePrint,
 * with a progress dialog shown meanwhile. Success shows a toast and finishes the fragment. Failure
 * shows a Retry/Cancel dialog, and Retry reprints the stored selectedUri. selectedUri and a
 * "picker already launched" flag are kept across recreation through the saved-instance Bundle.
 */
package com.starmicronics.mcprintutility.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.starmicronics.mcprintutility.BaseActivity;
import com.starmicronics.mcprintutility.ImageFileSelectActivity;
import com.starmicronics.mcprintutility.R;
import com.starmicronics.mcprintutility.communication.PrintSettingInfo;
import com.starmicronics.mcprintutility.communication.PrinterInfo;
import com.starmicronics.mcprintutility.fragment.common.AlertDialogFragment;
import com.starmicronics.mcprintutility.fragment.common.BaseFragment;
import com.starmicronics.mcprintutility.fragment.common.IKey;
import com.starmicronics.mcprintutility.model.FirmwareInfo;
import com.starmicronics.mcprintutility.model.SamplePrint;

import java.util.HashMap;

import kotlin.Unit;

public final class PrintImageFileFragment extends BaseFragment implements AlertDialogFragment.DialogResultListener {
    public static final Companion Companion = new Companion();

    /**
     * Last chosen image; it is reused by the retry path and saved across recreation.
     */
    private Uri selectedUri;
    private HashMap<Integer, View> viewCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the Uri chosen before recreation so a later retry still has a file to print.
        selectedUri = savedInstanceState != null ? (Uri) savedInstanceState.getParcelable(SavedInst.URI.getKey()) : null;
        // The picker opens only when there is no saved state or the flag is unset.
        // onSaveInstanceState always sets the flag, so a recreated fragment does not open the
        // picker again.
        if (savedInstanceState != null ? !savedInstanceState.getBoolean(SavedInst.AlreadyCalled.getKey(), false) : true) {
            Bundle bundle = new Bundle();
            bundle.putInt(BaseActivity.BaseBundle.TitleId.getKey(), R.string.FileSelect_Title);
            Intent intent = new Intent(getActivity().getApplicationContext(), ImageFileSelectActivity.class);
            intent.putExtras(bundle);
            // Request code 1123 must match the check in onActivityResult.
            startActivityForResult(intent, 1123);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or any other request code is ignored; nothing prints and the fragment
        // stays open.
        if (requestCode == 1123 && resultCode == Activity.RESULT_OK) {
            selectedUri = data != null ? (Uri) data.getParcelableExtra(ImageFileSelectActivity.IntentKey.URI.getKey()) : null;
            if (selectedUri != null) {
                printImage(selectedUri);
            }
        }
    }

    /**
     * Decodes twice. The first pass reads only the dimensions. The second pass picks the largest
     * power of two not above outWidth / width as inSampleSize. Example: outWidth 2000 and width
     * 576 give ratio 3; the loop sets 2, then 4 exceeds 3, so the image decodes at about 1000
     * wide. A ratio below 2 leaves the default sample size and decodes at full size.
     */
    private Bitmap decodeSampledBitmap(Uri uri, int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Reads the file through uri.getPath(), so the Uri is treated as a local file path.
        BitmapFactory.decodeFile(uri.getPath(), options);

        int ratio = options.outWidth / width;
        options.inJustDecodeBounds = false;
        for (int i = 2; i <= ratio; i *= 2) {
            options.inSampleSize = i;
        }

        return BitmapFactory.decodeFile(uri.getPath(), options);
    }

    private void printImage(Uri uri) {
        microsoftLoggerWithTime("print");
        showProgressDialog();

        PrinterInfo printerInfo = new PrinterInfo(getContext());
        FirmwareInfo.Model model = FirmwareInfo.Companion.getModel(printerInfo.getFirmwareName());
        PrintSettingInfo printSettingInfo = new PrintSettingInfo(printerInfo.getPortName(),
                printerInfo.getSubPrinterInfo(), 10000, getContext());
        // Width is 576 for the mCP3 model and 384 for any other model. It drives both the
        // downsampling and the printable area.
        int width = model == FirmwareInfo.Model.mCP3 ? 576 : 384;

        Bitmap bitmap = decodeSampledBitmap(uri, width);
        // If decoding yields no bitmap, only the progress dialog is dismissed and no message is
        // shown.
        if (bitmap != null) {
            SamplePrint samplePrint = new SamplePrint();
            samplePrint.setPrintableArea(width);
            samplePrint.printBitmap(printSettingInfo, bitmap, new SamplePrint.Listener() {
                @Override
                public void onComplete() {
                    PrintImageFileFragment.this.checkBackground(() -> {
                        PrintImageFileFragment.this.dismissProgressDialog();
                        Toast.makeText(PrintImageFileFragment.this.getActivity(),
                                PrintImageFileFragment.this.getString(R.string.Common_Success),
                                Toast.LENGTH_SHORT).show();

                        PrintImageFileFragment.this.finishFragment();
                        return Unit.INSTANCE;
                    });
                }

                @Override
                public void onError(String reason) {
                    PrintImageFileFragment.this.checkBackground(() -> {
                        PrintImageFileFragment.this.dismissProgressDialog();
                        // The dialog id ImageFilePrintErrorTag is what onDialogResult matches on.
                        AlertDialogFragment alertDialog = AlertDialogFragment.factory.create(
                                PrintImageFileFragment.this.getActivity(), R.string.ImageFilePrintErrorTag);
                        String message = PrintImageFileFragment.this.getString(R.string.Common_CommunicateError);
                        alertDialog.setMessage(message);

                        String retryString = PrintImageFileFragment.this.getString(R.string.Common_Retry);
                        alertDialog.setPositiveButtonText(retryString);

                        String cancelString = PrintImageFileFragment.this.getString(R.string.Common_Cancel);
                        alertDialog.setNegativeButtonText(cancelString);
                        // Not cancelable, so the user must press Retry or Cancel.
                        alertDialog.setCancelable(false);
                        alertDialog.show(PrintImageFileFragment.this.getChildFragmentManager());
                        return Unit.INSTANCE;
                    });
                }
            });
            return;
        }
        dismissProgressDialog();
    }

    @Override
    public void onDialogResult(int dialogId, Intent intent) {
        // Reads the button choice; a missing extra counts as not positive.
        boolean positive = intent.getBooleanExtra("bundle_label_positive", false);

        // Results from any other dialog are ignored here.
        if (dialogId != R.string.ImageFilePrintErrorTag) {
            return;
        }
        if (positive) {
            // Retry reprints the same file through the full printImage path, including a fresh
            // progress dialog and printer settings.
            if (selectedUri != null) {
                printImage(selectedUri);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            // Marks the picker as launched so onCreate skips it after recreation.
            outState.putBoolean(SavedInst.AlreadyCalled.getKey(), true);
        }
        if (outState != null) {
            outState.putParcelable(SavedInst.URI.getKey(), selectedUri);
        }
    }

    /**
     * Caches findViewById results per id. A null lookup is stored but still misses next time, so
     * it is searched again. Returns null while the fragment has no view.
     */
    @Override
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clears the cache so no views from the destroyed hierarchy are handed out later.
        clearViewCache();
    }

    /**
     * Keys for the saved-instance Bundle entries read in onCreate and written in
     * onSaveInstanceState.
     */
    private enum SavedInst implements IKey {
        AlreadyCalled,
        URI;

        public String getKey() {
            return IKey.DefaultImpls.getKey(this);
        }

        @Override
        public String getName() {
            return name();
        }
    }

    /**
     * Has no members and only a private constructor; the one instance is the static Companion
     * field.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
