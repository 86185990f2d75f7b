package com.starmicronics.mcprintutility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import com.starmicronics.mcprintutility.communication.InterfaceType;
import com.starmicronics.mcprintutility.communication.PrinterInfo;
import com.starmicronics.mcprintutility.fragment.common.ItemList;
import com.starmicronics.mcprintutility.printsample.EnglishSampleReceipts;
import com.starmicronics.mcprintutility.printsample.FrenchSampleReceipts;
import com.starmicronics.mcprintutility.printsample.GermanSampleReceipts;
import com.starmicronics.mcprintutility.printsample.ISampleReceipts;
import com.starmicronics.mcprintutility.printsample.JapaneseSampleReceipts;
import com.starmicronics.mcprintutility.printsample.PortugueseSampleReceipts;
import com.starmicronics.mcprintutility.printsample.RussianSampleReceipts;
import com.starmicronics.mcprintutility.printsample.SimplifiedChineseSampleReceipts;
import com.starmicronics.mcprintutility.printsample.SpanishSampleReceipts;
import com.starmicronics.mcprintutility.printsample.TraditionalChineseSampleReceipts;
import com.starmicronics.starioextension.ICommandBuilder;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import printer.StandInPrinter;

/** The jobs under Operation check (print test, multilingual receipts, cash drawer, printer status, library and camera photo), each started from its row with the stand-in registered. */
@RunWith(RobolectricTestRunner.class)
public class OperationCheckTest extends PrinterTestSupport {
    private static final int PRINT_TEST = 1, MULTILINGUAL = 2, CASH_DRAWER = 3, PRINTER_STATUS = 4, LIBRARY_PHOTO = 9, CAMERA_PHOTO = 10;
    private static final String BEGIN = "\u001b\u001d\u0003\u0003\u0000\u0000", END = "\u0017\u001b\u001d\u0003\u0004\u0000\u0000";

    private final Application context = RuntimeEnvironment.getApplication();
    private long lastTap;

    @Before
    public void registerPrinter() {
        new PrinterInfo(context).save(InterfaceType.LAN, "TCP:127.0.0.1", "MCP31L (STR-001)", "00:11:62:00:00:01");
        new PrinterInfo(context).saveFirmwareName("mC-Print3");
    }

    // ---- print test ----

    @Test
    public void printTestSendsTheTestReceiptThroughTheCheckedBlock() throws Exception {
        ListMenuActivity list = operationCheck();
        tap(list, PRINT_TEST);
        await(() -> ShadowToast.shownToastCount() == 1, 30000);

        assertEquals(context.getString(R.string.Common_Success), ShadowToast.getTextOfLatestToast());
        assertEquals(text(EnglishSampleReceipts.INSTANCE.largeLineReceipt()), printed());
        assertTrue(printed().contains("\n" + "-".repeat(48) + "\n"));
        assertNull(list.getSupportFragmentManager().findFragmentByTag("tag"));
    }

    @Test
    @Config(shadows = BluetoothLink.class)
    public void printTestReachesABluetoothPrinterThroughTheCheckedBlock() throws Exception {
        bondedStandIns("00:11:62:19:71:00");
        new PrinterInfo(context).save(InterfaceType.BLUETOOTH, "BT:00:11:62:19:71:00", "mC-Print3 00", "00:11:62:19:71:00");
        ListMenuActivity list = operationCheck();
        tap(list, PRINT_TEST);
        await(() -> ShadowToast.shownToastCount() == 1, 30000);

        assertEquals(context.getString(R.string.Common_Success), ShadowToast.getTextOfLatestToast());
        assertEquals(text(EnglishSampleReceipts.INSTANCE.largeLineReceipt()), printed());
        assertTrue(printer.events().contains("checked block end"));
    }

    @Test
    @Config(shadows = UsbCable.class)
    public void printTestReachesAUsbPrinterThroughTheCheckedBlock() throws Exception {
        attachedUsbStandIn("SN0001");
        new PrinterInfo(context).save(InterfaceType.USB, "USB:SN:SN0001", "SN:SN0001", "");
        ListMenuActivity list = operationCheck();
        tap(list, PRINT_TEST);
        await(() -> ShadowToast.shownToastCount() == 1, 30000);

        assertEquals(context.getString(R.string.Common_Success), ShadowToast.getTextOfLatestToast());
        // UsbStarPort.endCheckedBlock asks for the status (ESC RS a 2) before it ends the block.
        assertEquals(text(EnglishSampleReceipts.INSTANCE.largeLineReceipt()) + "\u001b\u001ea\u0002", printed());
        assertTrue(printer.events().contains("checked block end"));
    }

    // ---- multilingual receipts ----

    @Test
    public void multilingualPrintsEachLanguageAndEachFormat() throws Exception {
        ListMenuActivity list = operationCheck();
        tap(list, MULTILINGUAL);
        FragmentActivity screen = AppLauncher.next(list, SampleReceiptDetailActivity.class).get();
        NumberPicker picker = screen.findViewById(R.id.samplePrintLanguagePicker);
        ISampleReceipts[] receipts = {EnglishSampleReceipts.INSTANCE, JapaneseSampleReceipts.INSTANCE, FrenchSampleReceipts.INSTANCE,
                GermanSampleReceipts.INSTANCE, SpanishSampleReceipts.INSTANCE, RussianSampleReceipts.INSTANCE,
                SimplifiedChineseSampleReceipts.INSTANCE, TraditionalChineseSampleReceipts.INSTANCE, PortugueseSampleReceipts.INSTANCE};
        assertEquals(receipts.length, picker.getDisplayedValues().length);
        assertEquals(context.getString(R.string.SamplePrint_Japanese), picker.getDisplayedValues()[1]);

        // Each language, text receipt (row 1)
        for (int language = 0; language < receipts.length; language++) {
            pick(picker, language);
            assertEquals(text(receipts[language].largeLineReceipt()), printRow(screen, 1));
        }

        // Each format, in the language picked last (Portuguese): rows 2-4, 6, 8, 9
        ISampleReceipts portuguese = receipts[receipts.length - 1];
        assertEquals(text(portuguese.rasterReceipt(576, true)), printRow(screen, 2));
        assertEquals(text(portuguese.largeReducedRasterReceipt(576, false)), printRow(screen, 3));
        assertEquals(text(portuguese.largeReducedRasterReceipt(576, true)), printRow(screen, 4));
        assertEquals(text(portuguese.largeKitchenReceipt()), printRow(screen, 6));
        assertEquals(text(portuguese.couponReceipt(576, ICommandBuilder.BitmapConverterRotation.Normal, context.getResources())), printRow(screen, 8));
        assertEquals("[raster image 576x288, cut, checked block end]", printer.events().toString());
        assertEquals(text(portuguese.couponReceipt(576, ICommandBuilder.BitmapConverterRotation.Right90, context.getResources())), printRow(screen, 9));
        assertEquals("[raster image 576x1152, cut, checked block end]", printer.events().toString());
    }

    private void pick(NumberPicker picker, int value) {
        int old = picker.getValue();
        picker.setValue(value);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    /** Taps a row of the sample receipt list (taps are taken at most once a second) and returns what was printed. */
    private String printRow(FragmentActivity screen, int position) throws Exception {
        Thread.sleep(Math.max(0, lastTap + 1100 - System.currentTimeMillis()));
        lastTap = System.currentTimeMillis();
        printer.clearReceived();
        int toasts = ShadowToast.shownToastCount();
        ListView rows = screen.findViewById(R.id.printDataSelectList);
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        await(() -> ShadowToast.shownToastCount() > toasts, 30000);
        assertEquals(context.getString(R.string.Common_Success), ShadowToast.getTextOfLatestToast());
        return printed();
    }

    // ---- cash drawer ----

    @Test
    public void cashDrawerTestSendsTheDrawerCommandOfTheChosenChannel() throws Exception {
        ListMenuActivity list = operationCheck();
        for (int channel = 1; channel <= 2; channel++) {
            printer.clearReceived();
            tap(list, CASH_DRAWER);
            AlertDialog picker = dialog(list, R.string.PeripheralSelectDialog);
            assertEquals(Arrays.asList(context.getString(R.string.DrawerTest_SelectChannel1), context.getString(R.string.DrawerTest_SelectChannel2)),
                    items(picker.findViewById(android.R.id.list)));
            int toasts = ShadowToast.shownToastCount();
            ListView channels = picker.findViewById(android.R.id.list);
            channels.performItemClick(channels.getAdapter().getView(channel - 1, null, channels), channel - 1, channel - 1);
            await(() -> ShadowToast.shownToastCount() > toasts, 30000);

            assertEquals(context.getString(R.string.Common_Success), ShadowToast.getTextOfLatestToast());
            assertEquals("[drawer " + channel + "]", printer.events().toString());
            assertNull(list.getSupportFragmentManager().findFragmentByTag("tag"));
        }
    }

    // ---- printer status ----

    @Test
    public void printerStatusShowsTheStatusAndInformationTheStandInHolds() throws Exception {
        printer.firmware("mC-Print3", "4.2");
        ListMenuActivity list = operationCheck();
        tap(list, PRINTER_STATUS);
        FragmentActivity screen = AppLauncher.next(list, PrinterStatusActivity.class).get();
        List<String> rows = statusRows(screen, 17);

        String blue = "#" + Integer.toHexString(Color.BLUE);
        assertEquals(Arrays.asList(
                "[" + s(R.string.Status_PrinterStatus) + "]",
                s(R.string.StatusOnlineStatusTitle) + " = " + s(R.string.StatusOnline) + " " + blue,
                s(R.string.StatusCoverStatusTitle) + " = " + s(R.string.StatusClosed) + " " + blue,
                s(R.string.StatusPaperStatusTitle) + " = " + s(R.string.StatusPaperReady) + " " + blue,
                s(R.string.StatusCashDrawerStatusTitle) + " = " + s(R.string.StatusClosed) + " " + blue,
                s(R.string.StatusHeadTemperatureStatusTitle) + " = " + s(R.string.StatusNormal) + " " + blue,
                s(R.string.StatusNonRecoverableErrorStatusTitle) + " = " + s(R.string.StatusReady) + " " + blue,
                s(R.string.StatusPaperCutterStatusTitle) + " = " + s(R.string.StatusReady) + " " + blue,
                s(R.string.StatusHeadThermistorStatusTitle) + " = " + s(R.string.StatusReady) + " " + blue,
                s(R.string.StatusVoltageStatusTitle) + " = " + s(R.string.StatusReady) + " " + blue,
                s(R.string.StatusEtbCounterStatusTitle) + " = 0 " + blue,
                "[" + s(R.string.Status_FirmwareInformation) + "]",
                s(R.string.Status_FirmwareVersion) + " = 4.2 " + blue,
                "[" + s(R.string.Status_PrinterInformation) + "]",
                s(R.string.Status_PrinterName) + " = mC-Print3 " + blue,
                s(R.string.Status_HardwareVersion) + " = 1.0 " + blue,
                s(R.string.Status_ProductSerialNumber) + " = 0000000001 " + blue), rows);

        // Reload reads the printer again.
        printer.drawerOpen(true);
        printer.firmware("mC-Print3", "4.3");
        shadowOf(screen).clickMenuItem(R.id.reloadIcon);
        rows = statusRows(screen, 17);
        assertEquals(s(R.string.StatusCashDrawerStatusTitle) + " = " + s(R.string.StatusOpen) + " #" + Integer.toHexString(Color.RED), rows.get(4));
        assertEquals(s(R.string.Status_FirmwareVersion) + " = 4.3 " + blue, rows.get(12));
    }

    @Test
    public void statusRowsAreRedForFaultsAndOrangeForPaperNearEmpty() throws Exception {
        String red = " #" + Integer.toHexString(Color.RED);
        String orange = " #" + Integer.toHexString(context.getResources().getColor(R.color.colorOrange));
        printer.paperNearEmpty(true);
        ListMenuActivity list = operationCheck();
        tap(list, PRINTER_STATUS);
        FragmentActivity screen = AppLauncher.next(list, PrinterStatusActivity.class).get();
        assertEquals(s(R.string.StatusPaperStatusTitle) + " = " + s(R.string.StatusPaperNearEmpty) + orange, statusRows(screen, 17).get(3));

        // Paper empty wins over near empty; every fault shows red.
        printer.paperEmpty(true);
        printer.coverOpen(true);
        printer.errors(true, true, true, true, true);
        shadowOf(screen).clickMenuItem(R.id.reloadIcon);
        assertEquals(Arrays.asList(
                s(R.string.StatusOnlineStatusTitle) + " = " + s(R.string.StatusOffline) + red,
                s(R.string.StatusCoverStatusTitle) + " = " + s(R.string.StatusOpen) + red,
                s(R.string.StatusPaperStatusTitle) + " = " + s(R.string.StatusPaperEmpty) + red,
                s(R.string.StatusCashDrawerStatusTitle) + " = " + s(R.string.StatusClosed) + " #" + Integer.toHexString(Color.BLUE),
                s(R.string.StatusHeadTemperatureStatusTitle) + " = " + s(R.string.StatusHeadTemperatureOccurs) + red,
                s(R.string.StatusNonRecoverableErrorStatusTitle) + " = " + s(R.string.StatusError) + red,
                s(R.string.StatusPaperCutterStatusTitle) + " = " + s(R.string.StatusError) + red,
                s(R.string.StatusHeadThermistorStatusTitle) + " = " + s(R.string.StatusAbnormal) + red,
                s(R.string.StatusVoltageStatusTitle) + " = " + s(R.string.StatusAbnormal) + red), statusRows(screen, 17).subList(1, 10));
    }

    /** Waits until the status list has the given number of rows, and gives them as "title = value #color" or "[separator]". */
    private static List<String> statusRows(FragmentActivity screen, int count) throws Exception {
        ListFragment fragment = (ListFragment) screen.getSupportFragmentManager().findFragmentByTag("FragmentHostActivity");
        await(() -> fragment.getListAdapter().getCount() == count && !progressShowing(), 30000);
        ListAdapter adapter = fragment.getListAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, fragment.getListView());
            TextView separator = row.findViewById(R.id.separateTextView);
            if (separator != null) {
                rows.add("[" + separator.getText() + "]");
            } else {
                TextView value = row.findViewById(R.id.statusListStatus);
                rows.add(((TextView) row.findViewById(R.id.statusListItem)).getText() + " = " + value.getText()
                        + " #" + Integer.toHexString(value.getCurrentTextColor()));
            }
        }
        return rows;
    }

    private static boolean progressShowing() {
        android.app.Dialog latest = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return latest instanceof android.app.ProgressDialog && latest.isShowing();
    }

    // ---- library photo ----

    @Test
    public void libraryPhotoListsTheImagesAndPrintsThePickedOneAtPaperWidth() throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File download = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        writeImage(new File(dcim, "Camera/photo.jpg"), 800, 400, "jpg", 0);
        writeImage(new File(dcim, "top.png"), 300, 100, "png", 0);
        writeImage(new File(download, "logo.PNG"), 64, 64, "png", 0);
        writeImage(new File(dcim, "Camera/deeper/skipped.png"), 64, 64, "png", 0);
        new File(download, "notes.txt").createNewFile();
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        ListMenuActivity list = operationCheck();
        tap(list, LIBRARY_PHOTO);
        ShadowActivity.IntentForResult pick = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(ImageFileSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        Activity picker = offScreen(pick.intent);
        ListView files = picker.findViewById(android.R.id.list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            shown.add(((ItemList) files.getAdapter().getItem(i)).getTextList().get(0).getText());
        }
        assertEquals(new HashSet<>(Arrays.asList(s(R.string.FileSelect_CameraDirectoryName), "DCIM/Camera/photo.jpg", "DCIM/top.png",
                s(R.string.FileSelect_DownloadDirectoryName), "Download/logo.PNG")), new HashSet<>(shown));
        assertEquals(s(R.string.FileSelect_CameraDirectoryName), shown.get(0));
        assertEquals(s(R.string.FileSelect_DownloadDirectoryName), shown.get(3));

        int photo = shown.indexOf("DCIM/Camera/photo.jpg");
        files.performItemClick(null, photo, photo);
        assertTrue(picker.isFinishing());
        shadowOf(list).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        await(() -> ShadowToast.shownToastCount() == 1, 30000);

        assertEquals(context.getString(R.string.Common_Success), ShadowToast.getTextOfLatestToast());
        assertEquals("[raster image 576x288, cut, checked block end]", printer.events().toString());
    }

    /**
     * The file picker, kept off screen: drawing its rows loads thumbnails through ImageDecoder, whose
     * file descriptors Robolectric can only close with --add-opens java.base/java.io on the JVM.
     */
    private static ImageFileSelectActivity offScreen(Intent intent) {
        ImageFileSelectActivity picker = Robolectric.buildActivity(ImageFileSelectActivity.class, intent).create().start().postCreate(null).resume().get();
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    // ---- camera photo ----

    /** The media store's part: a new image row gets a file under Pictures, which _data gives back. */
    public static class MediaStoreStandIn extends ContentProvider {
        private final List<String> paths = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override public Uri insert(Uri uri, ContentValues values) {
            paths.add(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), values.getAsString("title")).getPath());
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{paths.get((int) ContentUris.parseId(uri) - 1)});
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    @Test
    public void cameraPhotoIsRotatedPerExifScaledPrintedAndDeleted() throws Exception {
        MediaStoreStandIn mediaStore = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        ListMenuActivity list = operationCheck();
        tap(list, CAMERA_PHOTO);
        grantRequested(list, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        grantRequested(list, Manifest.permission.CAMERA);

        // The camera app writes the photo where the media store row points: 800x400, EXIF orientation 6 (turn right).
        ShadowActivity.IntentForResult capture = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(mediaStore.paths.get((int) ContentUris.parseId(output) - 1));
        writeImage(photo, 800, 400, "jpg", 6);
        shadowOf(list).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        await(() -> ShadowToast.shownToastCount() == 1, 30000);

        assertEquals(context.getString(R.string.Common_Success), ShadowToast.getTextOfLatestToast());
        assertEquals("[raster image 576x1152, cut, checked block end]", printer.events().toString());
        assertFalse(photo.exists());
    }

    @Test
    public void cameraPhotoPermissionRequestThatEndsUnansweredShowsTheError() throws Exception {
        ListMenuActivity list = operationCheck();
        tap(list, CAMERA_PHOTO);
        // An interrupted request comes back with no answer, which Android gives as empty results.
        answerRequested(list, null);
        dialog(list, R.string.CameraLaunchPermissionErrorTag).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(list.getSupportFragmentManager().findFragmentByTag("tag"));
    }

    private static void grantRequested(Activity activity, String permission) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(permission), Arrays.asList(request.requestedPermissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        answerRequested(activity, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED}));
    }

    /** The answer to the last request comes back as Android gives it, which also ends the pending request. */
    private static void answerRequested(Activity activity, Intent answer) {
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, shadowOf(activity).getLastRequestedPermission().requestCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, answer));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- errors ----

    @Test
    public void offlineOrUnreachablePrinterGivesRetryOrCancelAndRetryPrintsOnceItIsBack() throws Exception {
        ListMenuActivity list = operationCheck();

        // Print test, printer offline: the checked block fails.
        printer.offline(true);
        tap(list, PRINT_TEST);
        AlertDialog failed = awaitDialog(list, R.string.SimplePrintFailToPrintDialog);
        assertEquals(s(R.string.Common_CommunicateError), shadowOf(failed).getMessage().toString());
        assertEquals(s(R.string.Common_Cancel), failed.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        printer.offline(false);
        failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> ShadowToast.shownToastCount() == 1, 30000);
        assertEquals(text(EnglishSampleReceipts.INSTANCE.largeLineReceipt()), printed());

        // Cash drawer, printer unreachable: no connection.
        printer.stop();
        tap(list, CASH_DRAWER);
        ListView channels = dialog(list, R.string.PeripheralSelectDialog).findViewById(android.R.id.list);
        channels.performItemClick(channels.getAdapter().getView(1, null, channels), 1, 1);
        failed = awaitDialog(list, R.string.PeripheralFailToOperateDialog);
        assertEquals(s(R.string.Common_Retry), failed.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        printer = StandInPrinter.start("127.0.0.1");
        failed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> ShadowToast.shownToastCount() == 2, 30000);
        assertEquals("[drawer 2]", printer.events().toString());
    }

    @Test
    public void libraryPhotoWithNoImageFilesSaysSo() {
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ListMenuActivity list = operationCheck();
        tap(list, LIBRARY_PHOTO);
        FragmentActivity picker = offScreen(shadowOf(list).getNextStartedActivityForResult().intent);
        Fragment files = picker.getSupportFragmentManager().findFragmentByTag("FragmentHostActivity");
        DialogFragment notFound = (DialogFragment) files.getChildFragmentManager().findFragmentByTag(s(R.string.FileSelectDialogImageNotFound));
        assertNotNull(notFound);
        assertEquals(s(R.string.FileSelect_ImageNotFoundMessage), shadowOf((AlertDialog) notFound.getDialog()).getMessage().toString());
    }

    @Test
    public void paperWidthFollowsTheRegisteredModel() throws Exception {
        new PrinterInfo(context).saveFirmwareName("mC-Print2");
        ListMenuActivity list = operationCheck();
        tap(list, PRINT_TEST);
        await(() -> ShadowToast.shownToastCount() == 1, 30000);
        assertEquals(text(EnglishSampleReceipts.INSTANCE.smallLineReceipt()), printed());

        tap(list, MULTILINGUAL);
        FragmentActivity screen = AppLauncher.next(list, SampleReceiptDetailActivity.class).get();
        printRow(screen, 2);
        assertEquals(text(EnglishSampleReceipts.INSTANCE.smallRasterReceipt(384, true)), printed());
        assertTrue(printer.events().get(0), printer.events().get(0).startsWith("raster image 384x"));
    }

    // ---- helpers ----

    private String s(int id) {
        return context.getString(id);
    }

    /** The Operation check list, opened from the main menu. */
    private static ListMenuActivity operationCheck() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, 2);
        return AppLauncher.next(main, ListMenuActivity.class).get();
    }

    private static void tap(Activity activity, int position) {
        ListView rows = activity.findViewById(R.id.listView);
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The showing dialog of the given id, opened by the row's headless fragment. */
    private static AlertDialog dialog(FragmentActivity activity, int dialogId) {
        Fragment job = activity.getSupportFragmentManager().findFragmentByTag("tag");
        DialogFragment dialog = (DialogFragment) job.getChildFragmentManager().findFragmentByTag(activity.getString(dialogId));
        assertNotNull(dialog);
        assertTrue(dialog.getDialog().isShowing());
        return (AlertDialog) dialog.getDialog();
    }

    private static AlertDialog awaitDialog(FragmentActivity activity, int dialogId) throws Exception {
        await(() -> {
            Fragment job = activity.getSupportFragmentManager().findFragmentByTag("tag");
            return job != null && job.getChildFragmentManager().findFragmentByTag(activity.getString(dialogId)) != null;
        }, 60000);
        return dialog(activity, dialogId);
    }

    private static List<String> items(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            AppLauncher.collectTexts(list.getAdapter().getView(i, null, list), texts);
        }
        return texts;
    }

    private static String text(byte[] bytes) {
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    /** What the last checked block carried. */
    private String printed() {
        String sent = text(printer.received());
        int end = sent.lastIndexOf(END);
        int begin = sent.lastIndexOf(BEGIN, end);
        assertTrue(begin >= 0 && end > begin);
        return sent.substring(begin + BEGIN.length(), end);
    }

    /** A half-black, half-white image file; a JPEG may carry an EXIF orientation (0: none). */
    static void writeImage(File file, int width, int height, String format, int orientation) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, x < width / 2 ? 0x000000 : 0xffffff);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format.equals("jpg") ? "jpeg" : format, out);
        byte[] bytes = out.toByteArray();
        file.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            if (orientation == 0) {
                stream.write(bytes);
                return;
            }
            // SOI, then an APP1 Exif segment with one IFD entry (0x0112 orientation, SHORT), then the rest
            stream.write(bytes, 0, 2);
            stream.write(new byte[]{(byte) 0xff, (byte) 0xe1, 0, 34, 'E', 'x', 'i', 'f', 0, 0,
                    'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, (byte) orientation, 0, 0, 0, 0, 0, 0});
            stream.write(bytes, 2, bytes.length - 2);
        }
    }
}
