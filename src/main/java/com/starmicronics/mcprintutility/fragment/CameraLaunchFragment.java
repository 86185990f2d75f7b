/*
 * Takes a photo with the device camera and prints it on the configured printer. On first resume
 * the fragment makes sure it holds storage and camera permission, then has a camera app write into
 * a new MediaStore entry. onActivityResult decodes that photo, shrinks it toward the paper width
 * and turns it upright from its EXIF orientation, then printImageInternal sends it to the printer.
 * The print listener either ends the fragment or opens a retry dialog, whose answer comes back
 * through onDialogResult. The photo URI and the launched flag are kept in the saved instance
 * state, and finishFragment releases the photo file and the bitmap.
 */
package com.starmicronics.mcprintutility.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.starmicronics.mcprintutility.R;
import com.starmicronics.mcprintutility.communication.PrintSettingInfo;
import com.starmicronics.mcprintutility.communication.PrinterInfo;
import com.starmicronics.mcprintutility.fragment.common.AlertDialogFragment;
import com.starmicronics.mcprintutility.fragment.common.BaseFragment;
import com.starmicronics.mcprintutility.fragment.common.IKey;
import com.starmicronics.mcprintutility.model.FirmwareInfo;
import com.starmicronics.mcprintutility.model.SamplePrint;

import java.io.File;
import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * 端末のカメラを利用して画像印刷を行う機能です。
 */
public final class CameraLaunchFragment extends BaseFragment implements AlertDialogFragment.DialogResultListener {
    /**
     * Keys for the MediaStore URI and the launched flag in the saved-instance Bundle. getKey hands
     * this constant to IKey's default implementation.
     */
    private enum SavedInst implements IKey {
        BitmapUri,
        IsAlreadyLaunched;

        public String getKey() {
            return IKey.DefaultImpls.getKey(this);
        }

        @Override
        public String getName() {
            return name();
        }
    }

    /**
     * Companion has only a private constructor, so this field is its only instance.
     */
    public static final Companion Companion = new Companion();
    /**
     * The two permission codes tell onRequestPermissionsResult which permission was asked for, and
     * REQUEST_TAKE_A_PHOTO picks out the camera's result in onActivityResult.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 2;
    private static final int REQUEST_STORAGE_PERMISSION = 1;
    private static final int REQUEST_TAKE_A_PHOTO = 16;
    /**
     * Printable widths in dots. The chosen width is passed to the print job and is also the target
     * width when the photo is downsampled.
     */
    private static final int WIDTH_2INCH = 384;
    private static final int WIDTH_3INCH = 576;
    /**
     * Set after the first launchCamera call and restored after recreation. Returning from the
     * camera or from a permission prompt resumes the fragment again, and this flag stops a second
     * launch.
     */
    private boolean mAlreadyLaunched;
    /**
     * Decoded and rotated photo, null until a photo is loaded; printImageInternal does nothing
     * while it is null.
     */
    private Bitmap mBitmap;
    /**
     * MediaStore entry the camera writes to. It is the fallback when the result intent carries no
     * URI.
     */
    private Uri mBitmapUri;
    private int mPaperWidth = WIDTH_2INCH;
    /**
     * Filesystem path of the photo. It stays empty until a path is resolved, and deleteFile skips
     * empty paths.
     */
    private String mPath = "";

    /**
     * Deletes the photo file and recycles the bitmap before the parent closes the fragment.
     * Nulling the field afterwards makes a late printImageInternal call a no-op instead of drawing
     * a recycled bitmap.
     */
    @Override
    protected void finishFragment() {
        deleteFile(this.mPath);
        if (this.mBitmap != null) {
            this.mBitmap.recycle();
        }
        this.mBitmap = null;
        super.finishFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is set even when launchCamera only asked for a permission. The grant callback
        // then calls launchCamera again, not onResume.
        if (!this.mAlreadyLaunched) {
            launchCamera();
            this.mAlreadyLaunched = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int paperWidth = WIDTH_2INCH;
        // A non-null bundle means the fragment was recreated, for example while the camera was
        // open. Restoring the URI lets loadBitmapFromIntent find the photo.
        if (savedInstanceState != null) {
            this.mAlreadyLaunched = savedInstanceState.getBoolean(SavedInst.IsAlreadyLaunched.getKey());
            this.mBitmapUri = savedInstanceState.getParcelable(SavedInst.BitmapUri.getKey());
        }
        Context context = getContext();
        // Paper width is 384 dots by default and becomes 576 only when the stored firmware name
        // maps to model mCP3.
        if (FirmwareInfo.Companion.getModel(new PrinterInfo(context).getFirmwareName()) == FirmwareInfo.Model.mCP3) {
            paperWidth = WIDTH_3INCH;
        }
        this.mPaperWidth = paperWidth;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The URI is written only once it exists, but the flag is written on every save with a
        // non-null bundle.
        if (!(this.mBitmapUri == null || outState == null)) {
            outState.putParcelable(SavedInst.BitmapUri.getKey(), this.mBitmapUri);
        }
        if (outState != null) {
            outState.putBoolean(SavedInst.IsAlreadyLaunched.getKey(), this.mAlreadyLaunched);
        }
    }

    /**
     * Asks for one missing permission at a time, storage before camera, and each grant returns
     * here through onRequestPermissionsResult. With no permission held the camera opens on the
     * third call. Once both are held, a row titled with the current milliseconds plus ".jpg" (for
     * example 1234567890123.jpg) is inserted, and its URI is handed to the camera app.
     */
    private final void launchCamera() {
        if (getActivity() != null) {
            String[] permissions;
            int requestCode;
            if (!hasWriteExternalStoragePermission()) {
                permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
                requestCode = REQUEST_STORAGE_PERMISSION;
            } else if (!hasCameraPermission()) {
                permissions = new String[]{"android.permission.CAMERA"};
                requestCode = REQUEST_CAMERA_PERMISSION;
            } else {
                String fileName = System.currentTimeMillis() + ".jpg";
                ContentValues contentValues = new ContentValues();
                contentValues.put("title", fileName);
                contentValues.put("mime_type", "image/jpeg");
                FragmentActivity activity = getActivity();
                this.mBitmapUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                // "output" is the MediaStore.EXTRA_OUTPUT key, so the camera writes the full photo
                // into the new entry.
                intent.putExtra("output", this.mBitmapUri);
                startActivityForResult(intent, REQUEST_TAKE_A_PHOTO);
                return;
            }
            requestPermissions(permissions, requestCode);
        }
    }

    private final boolean hasWriteExternalStoragePermission() {
        // Below API 23 permissions are granted at install time, so both checks return true there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private final boolean hasCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission("android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds print settings from the stored port name and sub-printer info and passes 10000 as
     * given. It sets the printable width and prints the current bitmap. The progress dialog shown
     * by the caller stays up until one of the listener callbacks closes it.
     */
    private final void printImageInternal() {
        if (this.mBitmap != null) {
            Context context = getContext();
            PrinterInfo printerInfo = new PrinterInfo(context);
            String port = printerInfo.getPortName();
            String macAddress = printerInfo.getSubPrinterInfo();
            PrintSettingInfo printSettingInfo = new PrintSettingInfo(port, macAddress, 10000, context);
            SamplePrint samplePrint = new SamplePrint();
            samplePrint.setPrintableArea(this.mPaperWidth);
            samplePrint.printBitmap(printSettingInfo, this.mBitmap, new SamplePrint.Listener() {
                @Override
                public void onComplete() {
                    // The success path closes the progress dialog, shows a toast and ends the
                    // fragment, which deletes the photo.
                    checkBackground(new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            CameraLaunchFragment.this.dismissProgressDialog();
                            Toast.makeText(CameraLaunchFragment.this.getActivity(), CameraLaunchFragment.this.getString(R.string.Common_Success), Toast.LENGTH_SHORT).show();
                            CameraLaunchFragment.this.finishFragment();
                            return Unit.INSTANCE;
                        }
                    });
                }

                @Override
                public void onError(String reason) {
                    // The failure reason is not shown; the user always gets the generic
                    // communication-error text.
                    checkBackground(new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            CameraLaunchFragment.this.dismissProgressDialog();
                            // The string resource id also serves as the dialog id that
                            // onDialogResult switches on.
                            AlertDialogFragment dialog = AlertDialogFragment.factory.create(CameraLaunchFragment.this.getActivity(), R.string.CameraLaunchPrintErrorTag);
                            String message = CameraLaunchFragment.this.getString(R.string.Common_CommunicateError);
                            dialog.setMessage(message);
                            String retryLabel = CameraLaunchFragment.this.getString(R.string.Common_Retry);
                            dialog.setPositiveButtonText(retryLabel);
                            String cancelLabel = CameraLaunchFragment.this.getString(R.string.Common_Cancel);
                            dialog.setNegativeButtonText(cancelLabel);
                            // With cancel turned off, the dialog can be closed only with Retry or
                            // Cancel, and both land in onDialogResult.
                            dialog.setCancelable(false);
                            FragmentManager fragmentManager = CameraLaunchFragment.this.getChildFragmentManager();
                            dialog.show(fragmentManager);
                            return Unit.INSTANCE;
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_TAKE_A_PHOTO) {
            return;
        }
        // A cancelled capture leaves the fragment open with no bitmap.
        if (resultCode == Activity.RESULT_OK) {
            loadBitmapFromIntent(data);
        }
    }

    /**
     * Shows the progress dialog, finds the photo's file path and reads its EXIF orientation. It
     * then decodes the photo downsampled, rotates it and starts printing. Any IOException along
     * the way ends the fragment as a cancelled print does.
     */
    private final void loadBitmapFromIntent(Intent data) {
        Uri photoUri;
        showProgressDialog();
        // With no URI in the result, it falls back to the entry created in launchCamera.
        if (data == null || data.getData() == null) {
            photoUri = this.mBitmapUri;
        } else {
            photoUri = data.getData();
        }
        FragmentActivity activity = getActivity();
        // ExifInterface and decodeFile need a file path, so the content URI is resolved to its
        // "_data" column. If the cursor is null or gives no path, mPath keeps its earlier value.
        Cursor cursor = activity.getContentResolver().query(photoUri, new String[]{"_data"}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                String string = cursor.getString(0);
                this.mPath = string;
            }
            cursor.close();
        }
        try {
            ExifInterface exifInterface = new ExifInterface(this.mPath);
            Matrix matrix = new Matrix();
            // Each EXIF orientation maps to the transform that makes the stored pixels upright. A
            // missing tag reads as NORMAL and leaves the identity matrix. In the combined cases
            // postScale runs after postRotate, so the mirror is applied to the rotated image.
            switch (exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    matrix.postScale(-1.0f, 1.0f);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180.0f);
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    matrix.postScale(1.0f, -1.0f);
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    matrix.postRotate(90.0f);
                    matrix.postScale(-1.0f, 1.0f);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90.0f);
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    matrix.postRotate(-90.0f);
                    matrix.postScale(-1.0f, 1.0f);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(-90.0f);
                    break;
                default:
                    break;
            }
            // This first pass only reads the photo's size into outWidth and allocates no pixels.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(this.mPath, options);
            // Integer ratio of photo width to paper width. For example, 4000 / 576 gives 6, and
            // the loop sets inSampleSize to 2 and then 4, giving a width of 1000. A ratio below 2
            // leaves inSampleSize unset, so the photo decodes at full size.
            int ratio = options.outWidth / this.mPaperWidth;
            options.inJustDecodeBounds = false;
            // Largest power-of-two sample size that keeps the image at least as wide as the paper
            int sampleSize = 2;
            while (sampleSize <= ratio) {
                options.inSampleSize = sampleSize;
                sampleSize <<= 1;
            }
            Bitmap decodeFile = BitmapFactory.decodeFile(this.mPath, options);
            if (decodeFile == null) {
                // A failed decode is turned into IOException so it reaches the same handler as an
                // unreadable EXIF.
                throw new IOException("The photo cannot be decoded: " + this.mPath);
            }
            // Applies the orientation matrix with filtering while copying the decoded pixels.
            this.mBitmap = Bitmap.createBitmap(decodeFile, 0, 0, decodeFile.getWidth(), decodeFile.getHeight(), matrix, true);
            printImageInternal();
        } catch (IOException e) {
            // An unreadable photo ends the job as a cancelled print does.
            dismissProgressDialog();
            Toast.makeText(getActivity(), getString(R.string.CameraPrintCancelMessage), Toast.LENGTH_SHORT).show();
            finishFragment();
        }
    }

    private final void deleteFile(String path) {
        // Paths shorter than two characters, including the initial empty mPath, are not deleted.
        if (1 < path.length()) {
            new File(path).delete();
        }
    }

    /**
     * Error dialog with a single OK button. Its result reaches onDialogResult under
     * CameraLaunchPermissionErrorTag, which ends the fragment.
     */
    private final void showPermissionErrorDialog(String message) {
        AlertDialogFragment dialog = AlertDialogFragment.factory.create(getActivity(), R.string.CameraLaunchPermissionErrorTag);
        String title = getString(R.string.Common_Error);
        dialog.setTitle(title);
        dialog.setMessage(message);
        String okLabel = getString(R.string.Common_Ok);
        dialog.setPositiveButtonText(okLabel);
        FragmentManager fragmentManager = getChildFragmentManager();
        dialog.show(fragmentManager);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant calls launchCamera again, which asks for the next permission or opens the
        // camera. On denial, a true rationale means the user can still be asked again, so the
        // "Denied" text is shown. A false rationale means further requests are blocked, so the
        // "Off" text is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int messageId;
            switch (requestCode) {
                // An interrupted request gives no result and is taken as a denial.
                case REQUEST_STORAGE_PERMISSION:
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        launchCamera();
                        return;
                    } else {
                        messageId = shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE") ? R.string.CameraStoragePermissionDeniedMessage : R.string.CameraStoragePermissionOffMessage;
                        String message = getString(messageId);
                        showPermissionErrorDialog(message);
                        return;
                    }
                case REQUEST_CAMERA_PERMISSION:
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        launchCamera();
                        return;
                    } else {
                        messageId = shouldShowRequestPermissionRationale("android.permission.CAMERA") ? R.string.CameraCameraPermissionDeniedMessage : R.string.CameraCameraPermissionOffMessage;
                        String message = getString(messageId);
                        showPermissionErrorDialog(message);
                        return;
                    }
                default:
                    return;
            }
        }
    }

    @Override
    public void onDialogResult(int dialogId, Intent intent) {
        // The positive button is detected only by whether the result intent has the
        // "bundle_label_positive" extra.
        boolean isPositive = intent.hasExtra("bundle_label_positive");
        switch (dialogId) {
            // The permission error dialog ends the fragment whatever button was pressed.
            case R.string.CameraLaunchPermissionErrorTag:
                finishFragment();
                return;
            case R.string.CameraLaunchPrintErrorTag:
                // Retry shows the progress dialog again, because onError closed it, and reprints
                // the bitmap already in memory without taking a new photo.
                if (isPositive) {
                    showProgressDialog();
                    printImageInternal();
                    return;
                }
                Toast.makeText(getActivity(), getString(R.string.CameraPrintCancelMessage), Toast.LENGTH_SHORT).show();
                finishFragment();
                return;
            default:
                return;
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
