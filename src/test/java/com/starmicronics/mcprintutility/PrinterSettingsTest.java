/*
 * Drives the MSW, Logo and Service function screens of the app from the main menu under
 * Robolectric, tapping rows and dialog buttons as a user would. It checks both what each screen
 * shows and what the StandInPrinter listening on HOST recorded. Before any screen opens, every
 * test starts that printer and registers it as the LAN printer. Screens talk to the printer off
 * the main thread, so each step polls with await up to a limit in milliseconds. Dialogs are found
 * by their resource tag under the hosted fragment, and list contents are compared as rows of
 * joined texts built by rows and collect.
 */
package com.starmicronics.mcprintutility;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;
import com.starmicronics.mcprintutility.communication.InterfaceType;
import com.starmicronics.mcprintutility.communication.PrinterInfo;
import com.starmicronics.mcprintutility.fragment.common.AlertDialogFragment;
import com.starmicronics.mcprintutility.fragment.common.ItemList;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import printer.StandInPrinter;

/**
 * Settings › MSW, Logo and Service function, each job from its row against the stand-in printer.
 * Legacy graphics: under native graphics BitmapFactory.decodeFile (the logo store screen) closes its
 * file through a Robolectric hook that needs --add-opens java.base/java.io on the test JVM.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class PrinterSettingsTest extends PrinterTestSupport {
    /**
     * Positions passed to clickRow: the Settings entry in the main menu, and the MSW, Logo and
     * Service function entries in the settings list; these constants must follow any change to
     * those menus.
     */
    private static final int SETTINGS = 3;
    private static final int MSW_ROW = 1;
    private static final int LOGO_ROW = 2;
    private static final int SERVICE_ROW = 10;

    // A loopback address of its own, so that runs of other test classes on 127.0.0.1 do not collide.
    static final String HOST = "127.0.0.7";

    /**
     * The application context, set in registerPrinter; it resolves string resources into the texts
     * and dialog tags the screens use.
     */
    private Context context;

    /**
     * Runs in place of the superclass's start, so each test gets a new printer on this class's own
     * address; the printer field it sets is what every helper and assertion reads.
     */
    @Override
    @Before
    public void startPrinter() throws Exception {
        printer = StandInPrinter.start(HOST);
    }

    /**
     * Saves the running printer as the app's LAN printer at "TCP:" + HOST, with a model and
     * firmware name, before any screen opens and reads that setting.
     */
    @Before
    public void registerPrinter() {
        context = RuntimeEnvironment.getApplication();
        new PrinterInfo(context).save(InterfaceType.LAN, "TCP:" + HOST, "MCP31L (STR-001)", "00:11:62:00:00:01");
        new PrinterInfo(context).saveFirmwareName("mC-Print3");
        printer.resetMillis(300, 300);
    }

    // ---- memory switches ----

    @Test
    public void switchesAreReadIntoBothViewsAndAChangeIsWrittenAfterTheConfirmations() throws Exception {
        // Switch 0 holds 0x0004, only bit 2 set, which the bit view must show as BIT_2 on and
        // BIT_1 off.
        printer.msw('0', 0x0004, true);
        MswSettingsActivity screen = openMsw();
        // The MSW fragment hosts the confirmation dialogs, so every dialog lookup in this test
        // goes through it.
        Fragment msw = hosted(screen);
        // By bit, switch 0 (the picker's first): bit 2 on, bit 1 off.
        assertTrue(bitSwitch(screen, BIT_2).isChecked());
        assertFalse(bitSwitch(screen, BIT_1).isChecked());

        // The top margin by function (switch R bits 8-11: third margin, 0x0300), the serial
        // number by bit (switch C bit 1, which needs a hardware reset).
        choose(functionPicker(screen, R.string.MSWFunction_SettingR_TopMargin_Title), 1);
        // SWITCH_C is the bit picker's position for switch C; choose fires the picker's listener,
        // so the bit view shows switch C before its bit 1 is turned on.
        choose(screen.findViewById(R.id.mswBitPicker), SWITCH_C);
        bitSwitch(screen, BIT_1).setChecked(true);
        // Apply asks first; the confirm message ends with the serial number item. A top margin
        // notice follows, and only after both confirmations does the write run.
        screen.findViewById(R.id.mswApplyButton).performClick();
        AlertDialogFragment ask = awaitDialog(msw, R.string.MSWDialogApplyTag, 5000);
        assertTrue(message(ask).endsWith("\n - " + context.getString(R.string.MSWFunction_SettingC_SerialNo_Title)));
        press(ask, DialogInterface.BUTTON_POSITIVE);
        press(awaitDialog(msw, R.string.MSWDialogApplyTopMarginNoticeTag, 5000), DialogInterface.BUTTON_POSITIVE);
        // The 30 s limit covers the write and the printer's reset. Afterwards switch R reads
        // 0x0300 (value 3 in bits 8-11) and C reads 0x0002 (bit 1), while switch 0, never touched,
        // keeps 0x0004.
        awaitDialog(msw, R.string.CommonSuccessDialog, 30000);
        assertEquals(0x0300, printer.msw('R'));
        assertEquals(0x0002, printer.msw('C'));
        assertEquals(0x0004, printer.msw('0'));

        // A new screen reads the switches back from the printer, so these checks prove the values
        // were stored and not only shown.
        MswSettingsActivity again = openMsw();
        assertEquals(context.getString(R.string.MSWFunction_SettingR_TopMargin_Op3), functionValue(again, R.string.MSWFunction_SettingR_TopMargin_Title));
        choose(again.findViewById(R.id.mswBitPicker), SWITCH_C);
        assertTrue(bitSwitch(again, BIT_1).isChecked());
    }

    @Test
    public void initializeReturnsTheFactoryValuesAndAnUnansweredReadOffersRetryOrCancel() throws Exception {
        // The screen reads 0x0002 for switch C and shows it as the serial number's second option;
        // after the factory reset, the assertions expect 0x0005 in switch 1 and 0 in C.
        printer.msw('1', 0x0005, true);
        printer.msw('1', 0x0007, false);
        printer.msw('C', 0x0002, false);
        MswSettingsActivity screen = openMsw();
        Fragment msw = hosted(screen);
        String serialNumber = context.getString(R.string.MSWFunction_SettingC_SerialNo_Title);
        assertEquals(context.getString(R.string.MSWFunction_SettingC_SerialNo_Op2), functionValue(screen, R.string.MSWFunction_SettingC_SerialNo_Title));

        // Factory reset asks, writes, then rereads the switches, which is why the shown value
        // below is polled and not read once.
        screen.findViewById(R.id.mswFactoryResetButton).performClick();
        AlertDialogFragment ask = awaitDialog(msw, R.string.MSWDialogFactoryResetTag, 5000);
        // Switch C differs from its factory value, which the factory read gave.
        assertTrue(message(ask).endsWith("\n - " + serialNumber));
        press(ask, DialogInterface.BUTTON_POSITIVE);
        awaitDialog(msw, R.string.CommonSuccessDialog, 30000);
        assertEquals(0x0005, printer.msw('1'));
        assertEquals(0, printer.msw('C'));
        String factory = context.getString(R.string.MSWFunction_SettingC_SerialNo_Op1);
        await(() -> factory.equals(functionValue(screen, R.string.MSWFunction_SettingC_SerialNo_Title)), 30000);

        // With the printer stopped, the reload's read gets no answer; the failure dialog offers
        // Retry as its positive button, and its negative button ends the screen.
        printer.stop();
        shadowOf(screen).clickMenuItem(R.id.reloadIcon);
        AlertDialogFragment failure = awaitDialog(msw, R.string.MSWDialogReadSettingFailureTag, 30000);
        assertEquals(context.getString(R.string.Common_Retry), button(failure, DialogInterface.BUTTON_POSITIVE).getText().toString());
        press(failure, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(screen.isFinishing());
    }

    // ---- logos ----

    @Test
    public void logoMemoryListsEachLogoWithItsSizeAndTheCapacities() throws Exception {
        // Bytes per row are the width divided by 8, rounded up; the logo size is that times the
        // height, plus 14. So 576 x 100 gives 72 * 100 + 14 = 7,214 and 100 x 20 gives 13 * 20 +
        // 14 = 274.
        printer.logo("AB", 576, 100);
        printer.logo("01", 100, 20);
        LogoActivity screen = openLogos();

        // Rows come in key order, so 01 precedes AB though AB was stored first; the first row is
        // the separator.
        assertEquals(Arrays.asList("[" + context.getString(R.string.LogoStoredLogoInfoTitle) + "]", "01 274", "AB 7,214"),
                logoRows(screen));
        // Stored is 7,214 + 274 = 7,488, and free is 131,072 - 7,488 = 123,584.
        assertEquals("131,072", text(screen, R.id.totalCapacityValue));
        assertEquals("123,584", text(screen, R.id.freeCapacityValue));
        assertEquals("7,488", text(screen, R.id.storedCapacityValue));
        assertTrue(screen.findViewById(R.id.logoAllPrintButton).isEnabled());
    }

    @Test
    public void printsOneLogoAndThenAll() throws Exception {
        // The list is separator, 01, AB, so clickLogoRow(screen, 2) picks AB, whose print the
        // printer logs with its dimensions.
        printer.logo("01", 100, 20);
        printer.logo("AB", 16, 8);
        LogoActivity screen = openLogos();
        Fragment logo = hosted(screen);

        clickLogoRow(screen, 2);
        press(awaitDialog(logo, R.string.LogoDialogSelectTag, 5000), DialogInterface.BUTTON_POSITIVE);
        await(() -> printer.events().contains("logo printed AB (16x8)"), 30000);
        awaitToast(R.string.Common_Success);

        Thread.sleep(1000); // taps closer than 1 s are ignored
        // Clearing the received log makes the event list begin with the print-all job, so
        // subList(0, 4) holds just its steps: each logo in key order, a cut, then the checked
        // block end.
        printer.clearReceived();
        screen.findViewById(R.id.logoAllPrintButton).performClick();
        press(awaitDialog(logo, R.string.LogoDialogAllPrintTag, 5000), DialogInterface.BUTTON_POSITIVE);
        await(() -> printer.events().contains("cut"), 30000);
        assertEquals(Arrays.asList("logo printed 01 (100x20)", "logo printed AB (16x8)", "cut", "checked block end"),
                printer.events().subList(0, 4));
    }

    @Test
    public void deletesOneLogoAndThenClearsAll() throws Exception {
        printer.logo("01", 100, 20);
        printer.logo("02", 100, 20);
        printer.logo("AB", 16, 8);
        LogoActivity screen = openLogos();
        Fragment logo = hosted(screen);

        // Row 2 is 02 here (separator, 01, 02, AB). The neutral button of the select dialog leads
        // to delete, which needs one more confirmation.
        clickLogoRow(screen, 2);
        press(awaitDialog(logo, R.string.LogoDialogSelectTag, 5000), DialogInterface.BUTTON_NEUTRAL);
        press(awaitDialog(logo, R.string.LogoDialogClearConfirmTag, 5000), DialogInterface.BUTTON_POSITIVE);
        // Three rows are the separator plus the two logos left; stored becomes 274 + 30 = 304,
        // since AB takes 2 * 8 + 14 = 30 bytes.
        await(() -> logoRows(screen).size() == 3, 30000);
        assertEquals(Arrays.asList("01", "AB"), printer.logoKeys());
        assertEquals(Arrays.asList("01 274", "AB 30"), logoRows(screen).subList(1, 3));
        assertEquals("131,072", text(screen, R.id.totalCapacityValue));
        assertEquals("304", text(screen, R.id.storedCapacityValue));

        Thread.sleep(1000);
        // After clear all the screen shows only the separator, 0 stored and the whole 131,072
        // free, with print-all disabled.
        screen.findViewById(R.id.logoAllClearButton).performClick();
        press(awaitDialog(logo, R.string.LogoDialogAllClearDialog, 5000), DialogInterface.BUTTON_POSITIVE);
        await(() -> printer.events().contains("logos cleared") && logoRows(screen).size() == 1
                && "0".equals(text(screen, R.id.storedCapacityValue)), 30000);
        assertTrue(printer.logoKeys().isEmpty());
        assertEquals("131,072", text(screen, R.id.freeCapacityValue));
        assertFalse(screen.findViewById(R.id.logoAllPrintButton).isEnabled());
    }

    @Test
    public void storesAnImageFileUnderTheProposedKeyWhichThenLists() throws Exception {
        // With 01 and AB taken, the store screen should propose 02 as the first free key.
        printer.logo("01", 100, 20);
        printer.logo("AB", 16, 8);
        LogoActivity screen = openLogos();
        LogoStoreActivity store = openStoreScreen(screen, writeImage("logo.png", 200, 100));

        // 576 dots wide on an mC-Print3, brightness 100, error diffusion on, first free key "02".
        assertEquals(576, ((SeekBar) store.findViewById(R.id.logoSizeSeekBar)).getProgress());
        assertEquals(100, ((SeekBar) store.findViewById(R.id.logoBrightnessSeekBar)).getProgress());
        assertTrue(((android.widget.Switch) store.findViewById(R.id.errorDiffusionSwitch)).isChecked());
        assertEquals("02", pickedKey(store));

        Fragment storeFragment = hosted(store);
        // At 576 dots the 200 x 100 image keeps its ratio and becomes 576 x 288. That is 72 bytes
        // per row times 288 rows plus 14, or 20,750 bytes.
        store.findViewById(R.id.logoAppendButton).performClick();
        press(awaitDialog(storeFragment, R.string.LogoStoreConfirmAppendTag, 5000), DialogInterface.BUTTON_POSITIVE);
        await(() -> printer.logoKeys().contains("02"), 30000);
        awaitToast(R.string.Common_Success);
        assertEquals(72 * 288 + 14, printer.logoSize("02"));
        // After a successful store the proposed key moves on to the next free one, 03, and the
        // store screen sets RESULT_OK for the logo screen.
        assertEquals("03", pickedKey(store));
        assertEquals(Activity.RESULT_OK, shadowOf(store).getResultCode());

        // Back on the logo screen the memory is read again and lists the new logo.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // Handing that result to the logo screen makes it reread the memory; 02 then lists between
        // 01 and AB.
        await(() -> logoRows(screen).contains("02 20,750"), 30000);
        assertEquals(Arrays.asList("01 274", "02 20,750", "AB 30"), logoRows(screen).subList(1, 4));
    }

    @Test
    public void testPrintsTheEditedImage() throws Exception {
        // No logos are stored, so the test print must leave the printer's logo keys empty.
        LogoActivity screen = openLogos();
        LogoStoreActivity store = openStoreScreen(screen, writeImage("wide.png", 400, 100));

        ((SeekBar) store.findViewById(R.id.logoSizeSeekBar)).setProgress(288);
        // At 288 dots the 400 x 100 image scales to 288 x 72, which the printer records as an
        // image print and not as a stored logo.
        assertEquals("288", text(store, R.id.logoSizeValue));
        store.findViewById(R.id.logoTestPrintButton).performClick();
        await(() -> printer.events().contains("image printed (288x72)"), 30000);
        awaitToast(R.string.Common_Success);
        assertTrue(printer.logoKeys().isEmpty());
    }

    @Test
    public void storingChecksTheCapacityTheKeyLimitAndOverwriting() throws Exception {
        // 512 logos of 15 bytes under keys "A!".."P@" leave "01" free and 12,320 bytes.
        printer.logoArea(20000);
        // The first character runs 'A'..'P' (i / 32 is 0 to 15) and the second '!'..'@' (i % 32 is
        // 0 to 31). No key starts with '0', so 01 stays free. Each 8 x 1 logo takes 1 + 14 = 15
        // bytes; 512 take 7,680 of 20,000, leaving 12,320.
        for (int i = 0; i < 512; i++) {
            printer.logo("" + (char) ('A' + i / 32) + (char) ('!' + i % 32), 8, 1);
        }
        LogoActivity screen = openLogos();
        // With this many logos, a key code information dialog shows first and must be dismissed.
        // The 513 rows are the separator plus 512 logos.
        press(awaitDialog(hosted(screen), R.string.LogoFragmentKeyCodeInformationDialog, 5000), DialogInterface.BUTTON_POSITIVE);
        assertEquals(513, logoRows(screen).size());
        LogoStoreActivity store = openStoreScreen(screen, writeImage("logo.png", 200, 100));
        Fragment storeFragment = hosted(store);
        assertEquals("01", pickedKey(store));

        // 576 x 288 dots take 20,750 bytes: more than is free.
        store.findViewById(R.id.logoAppendButton).performClick();
        // The overflow dialog ends the attempt before anything is stored: 20,750 bytes exceed the
        // 12,320 free.
        press(awaitDialog(storeFragment, R.string.LogoStoreCapacityOverflowTag, 5000), DialogInterface.BUTTON_POSITIVE);

        // 144 x 72 dots take 1,310 bytes; with 512 keys stored the user is asked to go on.
        ((SeekBar) store.findViewById(R.id.logoSizeSeekBar)).setProgress(144);
        Thread.sleep(1000); // taps closer than 1 s are ignored
        // At 144 dots the image is 144 x 72: 18 bytes per row times 72 plus 14 is 1,310 bytes,
        // which fits. After the confirm dialog comes the too-many-logos question, since 512 keys
        // are stored.
        store.findViewById(R.id.logoAppendButton).performClick();
        press(awaitDialog(storeFragment, R.string.LogoStoreConfirmAppendTag, 5000), DialogInterface.BUTTON_POSITIVE);
        press(awaitDialog(storeFragment, R.string.LogoStoreTooManyLogoStoredTag, 5000), DialogInterface.BUTTON_POSITIVE);
        await(() -> printer.logoSize("01") == 1310, 30000);
        awaitToast(R.string.Common_Success);
        // 513 keys are now stored, and the proposed key has moved on to 02.
        assertEquals(513, printer.logoKeys().size());
        assertEquals("02", pickedKey(store));

        // Storing under a key that holds a logo asks before replacing it.
        ((NumberPicker) store.findViewById(R.id.keyCodeNumberPickerHigh)).setValue('0' - 0x20);
        ((NumberPicker) store.findViewById(R.id.keyCodeNumberPickerLow)).setValue('1' - 0x20);
        ((SeekBar) store.findViewById(R.id.logoSizeSeekBar)).setProgress(288);
        // The pickers hold each character minus 0x20, so '0' - 0x20 and '1' - 0x20 select 01,
        // which now holds the 1,310-byte logo. Clearing the log lets the event check below see
        // only the replacement.
        printer.clearReceived();
        Thread.sleep(1000);
        store.findViewById(R.id.logoAppendButton).performClick();
        press(awaitDialog(storeFragment, R.string.LogoStoreConfirmAppendTag, 5000), DialogInterface.BUTTON_POSITIVE);
        AlertDialogFragment overwrite = awaitDialog(storeFragment, R.string.LogoStoreOverwriteTag, 5000);
        assertTrue(overwrite.getMessage().contains("01"));
        press(overwrite, DialogInterface.BUTTON_POSITIVE);
        // At 288 dots the image is 288 x 144: 36 * 144 + 14 = 5,198 bytes; the events show the old
        // logo removed before the new one is stored.
        await(() -> printer.logoSize("01") == 36 * 144 + 14, 30000);
        assertEquals(Arrays.asList("logo removed 01", "logo stored 01 (5198 bytes)"), printer.events());
    }

    @Test
    public void aFilePickedWhileTheMemoryIsReadOpensTheStoreScreenOnce() throws Exception {
        // The intent of a normally opened logo screen is reused to build a second one whose
        // lifecycle the test steps through by hand.
        Intent logos = openLogos().getIntent();
        ActivityController<LogoActivity> screen = Robolectric.buildActivity(LogoActivity.class, logos).setup();
        // The mask goes away when the first memory read ends; only then is append tapped and the
        // picker request recorded.
        await(() -> screen.get().findViewById(R.id.maskButton).getVisibility() == View.GONE, 30000);
        screen.get().findViewById(R.id.logoAppendButton).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen.get()).peekNextStartedActivityForResult();

        // The app's process ends while the picker is open: the screen comes back from its saved
        // state and reads the memory again, and the picked file arrives during that read.
        Bundle saved = new Bundle();
        // Saving state, destroying, then creating from that bundle imitates the process ending
        // while the picker is open.
        screen.pause().stop().saveInstanceState(saved).destroy();
        ActivityController<LogoActivity> back = Robolectric.buildActivity(LogoActivity.class, logos).create(saved).start();
        // The picked file arrives after create but before postCreate and resume, so it reaches the
        // screen while its new memory read is still running.
        shadowOf(back.get()).callOnActivityResult(pick.requestCode, Activity.RESULT_OK,
                new Intent().putExtra(ImageFileSelectActivity.IntentKey.URI.getKey(), Uri.parse("file:///logo.png")));
        back.postCreate(saved).resume().visible();
        // Polls until the next request for a result is no longer the picker's, meaning the screen
        // has asked for the store screen.
        await(() -> shadowOf(back.get()).peekNextStartedActivityForResult() != pick, 30000);
        ShadowActivity.IntentForResult store = shadowOf(back.get()).getNextStartedActivityForResult();
        assertEquals(LogoStoreActivity.class.getName(), store.intent.getComponent().getClassName());

        // A logo stored there makes the screen read the memory again, and only that.
        shadowOf(back.get()).receiveResult(store.intent, Activity.RESULT_OK, null);
        // After the store screen's RESULT_OK the screen rereads the memory. Once the mask is gone,
        // the next request must again be the picker's, so no second store screen was started.
        await(() -> back.get().findViewById(R.id.maskButton).getVisibility() == View.GONE, 30000);
        assertSame(pick, shadowOf(back.get()).peekNextStartedActivityForResult());
    }

    // ---- service functions ----

    @Test
    public void aWrongPasswordIsRefusedAndAsksAgainTheRightOneOpensTheServiceList() throws Exception {
        // The Service function row opens a password dialog in a fragment tagged "tag"; idling the
        // main looper lets that fragment be added before the lookup.
        ListMenuActivity settings = settings();
        clickRow(settings, SERVICE_ROW);
        shadowOf(getMainLooper()).idle();
        Fragment password = settings.getSupportFragmentManager().findFragmentByTag("tag");

        // star0000 is refused with an error dialog and no activity starts; confirming the error
        // brings the password dialog back.
        enterPassword(awaitDialog(password, R.string.PasswordDialogTag, 5000), "star0000");
        AlertDialogFragment error = awaitDialog(password, R.string.PasswordErrorDialogTag, 5000);
        assertEquals(context.getString(R.string.PasswordDialogErrorMessage), error.getMessage());
        assertNull(shadowOf(settings).getNextStartedActivity());
        press(error, DialogInterface.BUTTON_POSITIVE);

        // star1234 opens the service list: a contents separator, then the maintenance counter and
        // the error history, which is why openService uses rows 1 and 2. The password fragment is
        // gone afterwards.
        enterPassword(awaitDialog(password, R.string.PasswordDialogTag, 5000), "star1234");
        ListMenuActivity service = AppLauncher.next(settings, ListMenuActivity.class).get();
        assertEquals(context.getString(R.string.MenuSettings_ServiceFunction), service.getTitle().toString());
        assertEquals(Arrays.asList("[" + context.getString(R.string.Common_Contents) + "]",
                context.getString(R.string.MenuService_MaintenanceCounter),
                context.getString(R.string.MenuService_ErrorHistory)), menuRows(service));
        assertNull(settings.getSupportFragmentManager().findFragmentByTag("tag"));
    }

    @Test
    public void countersAreShownInTheirUnitsAndReloadReadsThemAgain() throws Exception {
        // As the expected rows below show, group 0 lists under the permanent separator and group 1
        // under the user one. Items 0 to 2 are head energizing, LF motor travel and cutter drive.
        printer.counter(0, 0, 20000);
        printer.counter(0, 1, 3200);
        printer.counter(0, 2, 0xFFFFFFFFL);
        printer.counter(1, 0, 16000);
        printer.counter(1, 1, 64);
        printer.counter(1, 2, 7);
        MaintenanceCounterActivity screen = openService(1, MaintenanceCounterActivity.class);
        // Eight rows are two separators and three counters for each.
        await(() -> counterRows(screen).size() == 8, 30000);

        // Head energizing divides by 8000 and drops the remainder, so 20,000 and 16,000 both give
        // 2 m. Motor travel divides by 32: 3,200 gives 100 mm and 64 gives 2 mm. 0xFFFFFFFF shows
        // as the unsigned 4,294,967,295.
        String head = context.getString(R.string.MaintenanceCounterHeadEnergizingItem);
        String motor = context.getString(R.string.MaintenanceCounterLFMotorTravelingItem);
        String cutter = context.getString(R.string.MaintenanceCounterCutterDriveItem);
        // head energizing / 8000, LF motor travel / 32, cutter drive / 1
        assertEquals(Arrays.asList("[" + context.getString(R.string.SeparatePermanentCounterItem) + "]",
                head + " 2 m", motor + " 100 mm", cutter + " 4,294,967,295 times",
                "[" + context.getString(R.string.SeparateUserCounterItem) + "]",
                head + " 2 m", motor + " 2 mm", cutter + " 7 times"), counterRows(screen));

        // Only the printer's value changes; reload must read it again, and 6,400 / 32 then shows
        // as 200 mm.
        printer.counter(1, 1, 6400);
        shadowOf(screen).clickMenuItem(R.id.reloadIcon);
        await(() -> counterRows(screen).contains(motor + " 200 mm"), 30000);
    }

    @Test
    public void clearsOneUserCounter() throws Exception {
        // Three different counters are set, so the test can show that clearing one leaves the
        // other two as they were.
        printer.counter(0, 2, 12);
        printer.counter(1, 2, 7);
        printer.counter(1, 1, 64);
        MaintenanceCounterActivity screen = openService(1, MaintenanceCounterActivity.class);
        await(() -> counterRows(screen).size() == 8, 30000);

        ListView list = screen.findViewById(android.R.id.list);
        // Row 7 is the last row, the user cutter count; its clear button is found in a newly built
        // row view and clicked directly.
        list.getAdapter().getView(7, null, list).findViewById(R.id.mcClearButton).performClick();
        press(awaitDialog(hosted(screen), R.string.MaintenanceCounterDialogClearTag, 5000), DialogInterface.BUTTON_POSITIVE);
        // The list is rebuilt after the clear; the wait checks both its size and the new zero
        // value.
        await(() -> counterRows(screen).size() == 8 && counterRows(screen).get(7).endsWith(" 0 times"), 30000);

        assertEquals(0, printer.counter(1, 2));
        assertEquals(12, printer.counter(0, 2));
        assertEquals(64, printer.counter(1, 1));
        assertEquals(context.getString(R.string.Common_Success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void errorHistoryListsThePrintersErrors() throws Exception {
        // The assertions read this history as two entries, a cutter error first and a voltage
        // error second, listed last under the history separator.
        printer.errorHistory("0102");
        PrinterStatusActivity screen = openService(2, PrinterStatusActivity.class);
        // The separator appears once the status is read, so waiting for it means the list is
        // filled.
        await(() -> statusRows(screen).contains("[" + context.getString(R.string.status_ErrorHistorySeparateTitle) + "]"), 30000);

        List<String> rows = statusRows(screen);
        String title = context.getString(R.string.status_ErrorHistoryTitle);
        assertEquals(Arrays.asList(title + " 1 " + context.getString(R.string.status_ErrorHistoryCutter),
                title + " 2 " + context.getString(R.string.status_ErrorHistoryVoltage)), rows.subList(rows.size() - 2, rows.size()));
        assertTrue(rows.contains(context.getString(R.string.Status_PrinterName) + " mC-Print3"));
    }

    // ---- errors ----

    @Test
    public void aWriteThePrinterDoesNotTakeOffersRetryAndCancelClosesTheScreen() throws Exception {
        printer.logo("01", 100, 20);
        LogoActivity screen = openLogos();
        Fragment logo = hosted(screen);

        // With the printer stopped, clear all cannot be written; the failure dialog shows the
        // communication error, with Cancel as its negative button.
        printer.stop();
        screen.findViewById(R.id.logoAllClearButton).performClick();
        press(awaitDialog(logo, R.string.LogoDialogAllClearDialog, 5000), DialogInterface.BUTTON_POSITIVE);
        AlertDialogFragment failure = awaitDialog(logo, R.string.LogoDialogAllClearErrorDialog, 60000);
        assertEquals(context.getString(R.string.Common_CommunicateError), failure.getMessage());
        assertEquals(context.getString(R.string.Common_Cancel), button(failure, DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // A new printer on the same address, again holding 01, replaces the field so the checks
        // read it; Retry then clears it, and the list shrinks to the separator.
        printer = StandInPrinter.start(HOST);
        printer.logo("01", 100, 20);
        press(failure, DialogInterface.BUTTON_POSITIVE);
        await(() -> printer.logoKeys().isEmpty() && logoRows(screen).size() == 1, 30000);

        // A read that fails closes the screen on Cancel.
        printer.stop();
        // Opening the counters with no printer fails the read; the screen stays open until Cancel
        // is pressed on the error dialog.
        MaintenanceCounterActivity counters = openService(1, MaintenanceCounterActivity.class);
        AlertDialogFragment readFailure = awaitDialog(hosted(counters), R.string.MaintenanceCounterDialogCounterReadErrorTag, 60000);
        assertFalse(counters.isFinishing());
        press(readFailure, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(counters.isFinishing());
    }

    // ---- helpers ----

    private ListMenuActivity settings() {
        // Builds the main screen fully and follows its Settings row; the settings list is taken
        // from what the main screen starts.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        clickRow(main, SETTINGS);
        return AppLauncher.next(main, ListMenuActivity.class).get();
    }

    /**
     * Follows one row of the settings list and returns the screen it starts, typed as the caller
     * asks.
     */
    private <T extends Activity> T openSetting(int row, Class<T> type) {
        ListMenuActivity settings = settings();
        clickRow(settings, row);
        return AppLauncher.next(settings, type).get();
    }

    private LogoActivity openLogos() throws InterruptedException {
        LogoActivity screen = openSetting(LOGO_ROW, LogoActivity.class);
        // The mask stays visible while the logo memory is read; once it is GONE the list and
        // capacities are filled.
        await(() -> screen.findViewById(R.id.maskButton).getVisibility() == View.GONE, 30000);
        return screen;
    }

    // The row "Service function" asks for the password; the service list it opens has these rows.
    private <T extends Activity> T openService(int row, Class<T> type) throws InterruptedException {
        // Same path as the password test, with the right password, then the given row of the
        // service list.
        ListMenuActivity settings = settings();
        clickRow(settings, SERVICE_ROW);
        shadowOf(getMainLooper()).idle();
        Fragment password = settings.getSupportFragmentManager().findFragmentByTag("tag");
        enterPassword(awaitDialog(password, R.string.PasswordDialogTag, 5000), "star1234");
        ListMenuActivity service = AppLauncher.next(settings, ListMenuActivity.class).get();
        clickRow(service, row);
        return AppLauncher.next(service, type).get();
    }

    // Append › the file picker › the chosen file › the store screen, as LogoFragment starts them.
    private LogoStoreActivity openStoreScreen(LogoActivity screen, File image) {
        // Granted before the tap, because the picker reads the image from external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.findViewById(R.id.logoAppendButton).performClick();
        // The picker is started for a result; its intent is kept so that the result can be handed
        // back to the logo screen.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ImageFileSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        // Kept off screen: drawing the rows loads thumbnails through ImageDecoder, whose file
        // descriptors Robolectric can only close with --add-opens java.base/java.io on the JVM.
        ImageFileSelectActivity picker = Robolectric.buildActivity(ImageFileSelectActivity.class, pick.intent)
                .create().start().postCreate(null).resume().get();
        // Idling lets the picker fill its list before the rows are searched.
        shadowOf(getMainLooper()).idle();
        ListView files = picker.findViewById(android.R.id.list);
        // Rows show paths under external storage, so the match is "DCIM/" plus the name that
        // writeImage used.
        int row = -1;
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            ItemList item = (ItemList) files.getAdapter().getItem(i);
            if (item.getTextList().get(0).getText().equals("DCIM/" + image.getName())) {
                row = i;
            }
        }
        // Clicking the row makes the picker finish with a result, which is then delivered to the
        // logo screen with receiveResult.
        files.performItemClick(null, row, row);
        assertTrue(picker.isFinishing());
        shadowOf(screen).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // The logo screen answers by starting the store screen for a result. Peeking leaves that
        // request queued, so a caller can later return its result to the logo screen.
        ShadowActivity.IntentForResult started = shadowOf(screen).peekNextStartedActivityForResult();
        assertEquals(LogoStoreActivity.class.getName(), started.intent.getComponent().getClassName());
        LogoStoreActivity store = Robolectric.buildActivity(LogoStoreActivity.class, started.intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return store;
    }

    private static File writeImage(String name, int width, int height) throws Exception {
        // A white image with a black rectangle over its middle half, saved as PNG in the public
        // DCIM directory that the picker lists; the directory is created if missing.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint black = new Paint();
        black.setColor(Color.BLACK);
        canvas.drawRect(width / 4f, height / 4f, width * 3 / 4f, height * 3 / 4f, black);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        assertTrue(dir.isDirectory() || dir.mkdirs());
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Each picker holds one character minus 0x20; for '0' (0x30) the value is 16, and 16 + 0x20
     * gives '0' back.
     */
    private static String pickedKey(Activity store) {
        NumberPicker high = store.findViewById(R.id.keyCodeNumberPickerHigh);
        NumberPicker low = store.findViewById(R.id.keyCodeNumberPickerLow);
        return "" + (char) (0x20 + high.getValue()) + (char) (0x20 + low.getValue());
    }

    /**
     * Builds the row view at that position and passes the position as both position and id, as a
     * real tap would.
     */
    private static void clickRow(Activity menu, int position) {
        ListView rows = menu.findViewById(R.id.listView);
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
    }

    private static void clickLogoRow(Activity screen, int position) {
        ListView rows = screen.findViewById(R.id.logoList);
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
    }

    /**
     * Each screen hosts its fragment under the tag FragmentHostActivity; that fragment's child
     * manager holds the dialogs.
     */
    private static Fragment hosted(android.support.v4.app.FragmentActivity screen) {
        return screen.getSupportFragmentManager().findFragmentByTag("FragmentHostActivity");
    }

    /**
     * The wait ends when a fragment with the resource tag exists and its dialog is showing,
     * polling up to millis; that same fragment is returned.
     */
    private AlertDialogFragment awaitDialog(Fragment host, int dialogId, long millis) throws InterruptedException {
        String tag = context.getString(dialogId);
        await(() -> {
            Fragment dialog = host.getChildFragmentManager().findFragmentByTag(tag);
            return dialog != null && ((AlertDialogFragment) dialog).getDialog() != null
                    && ((AlertDialogFragment) dialog).getDialog().isShowing();
        }, millis);
        return (AlertDialogFragment) host.getChildFragmentManager().findFragmentByTag(tag);
    }

    private static android.widget.Button button(AlertDialogFragment dialog, int which) {
        return ((AlertDialog) dialog.getDialog()).getButton(which);
    }

    /**
     * Idling the main looper after the click runs whatever the button posted, so the next dialog
     * or activity can be found at once.
     */
    private static void press(AlertDialogFragment dialog, int which) {
        button(dialog, which).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Types into the dialog's password field and confirms it with the positive button.
     */
    private static void enterPassword(AlertDialogFragment dialog, String password) {
        ((EditText) dialog.getDialog().findViewById(R.id.passwordEditText)).setText(password);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Only the latest toast is compared, so an earlier toast with the same text also ends the
     * wait.
     */
    private void awaitToast(int textId) throws InterruptedException {
        String text = context.getString(textId);
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()), 30000);
    }

    // Rows of the bit view (a title, then bits 15 down to 0) and the bit picker's place of switch C
    private static final int BIT_2 = 14, BIT_1 = 15, SWITCH_C = 9;

    // Settings › MSW, once the switches are read
    private MswSettingsActivity openMsw() throws InterruptedException {
        // The mask is hidden once the switches have been read.
        MswSettingsActivity screen = openSetting(MSW_ROW, MswSettingsActivity.class);
        await(() -> screen.findViewById(R.id.maskButton).getVisibility() == View.GONE, 30000);
        return screen;
    }

    /**
     * A title sits in row 0, then bits 15 down to 0, so bit b is at row 16 - b: bit 2 at row 14,
     * bit 1 at row 15.
     */
    private static android.widget.Switch bitSwitch(Activity screen, int row) {
        ListView bits = screen.findViewById(R.id.mswBitListView);
        return bits.getAdapter().getView(row, null, bits).findViewById(R.id.mswBitSwitch);
    }

    private static void choose(NumberPicker picker, int value) {
        // NumberPicker.setValue does not notify its listener, so the listener is called directly
        // with the old and new values, as a user's change would call it.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, picker.getValue(), value);
    }

    // The function row with the title, or -1
    private int functionRow(Activity screen, int titleId) {
        // Each row's view is built and its name compared with the title; rows without a name view
        // are passed over.
        ListView functions = screen.findViewById(R.id.FunctionListView);
        for (int i = 0; i < functions.getAdapter().getCount(); i++) {
            TextView name = functions.getAdapter().getView(i, null, functions).findViewById(R.id.mswFunctionName);
            if (name != null && name.getText().toString().equals(context.getString(titleId))) {
                return i;
            }
        }
        return -1;
    }

    private String functionValue(Activity screen, int titleId) {
        ListView functions = screen.findViewById(R.id.FunctionListView);
        // Reads the value text of the row that functionRow finds for the title.
        return text(functions.getAdapter().getView(functionRow(screen, titleId), null, functions), R.id.mswValueName);
    }

    // Taps the function row, which sets the value picker up for it.
    private NumberPicker functionPicker(Activity screen, int titleId) {
        ListView functions = screen.findViewById(R.id.FunctionListView);
        int row = functionRow(screen, titleId);
        // The tap sets up the value picker for that function, so the picker returned applies to it
        // alone.
        functions.performItemClick(functions.getAdapter().getView(row, null, functions), row, row);
        return screen.findViewById(R.id.mswFunctionPicker);
    }

    private static String message(AlertDialogFragment dialog) {
        // The message is read through the dialog's shadow.
        return shadowOf((AlertDialog) dialog.getDialog()).getMessage().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    // Each row as its texts joined by a space; separators in brackets.
    private static List<String> rows(ListView list) {
        // A row with a separator view becomes its text in brackets; other rows join their texts in
        // view order, so a logo row gives, for example, "01 274".
        List<String> rows = new ArrayList<>();
        Adapter adapter = list.getAdapter();
        // A list with no adapter gives an empty list.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView separator = row.findViewById(R.id.separateTextView);
            if (separator != null) {
                rows.add("[" + separator.getText() + "]");
                continue;
            }
            List<String> texts = new ArrayList<>();
            collect(row, texts);
            rows.add(String.join(" ", texts));
        }
        return rows;
    }

    private static void collect(View view, List<String> texts) {
        // Buttons are TextViews too, so they are checked first and left out; their labels never
        // enter row texts.
        if (view instanceof android.widget.Button) {
            return;
        }
        if (view instanceof TextView) {
            // Empty texts are dropped, so blank fields add no extra spaces.
            if (((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static List<String> logoRows(Activity screen) {
        return rows(screen.findViewById(R.id.logoList));
    }

    /**
     * The counter and status screens both use the list with the id android.R.id.list.
     */
    private static List<String> counterRows(Activity screen) {
        return rows(screen.findViewById(android.R.id.list));
    }

    private static List<String> statusRows(Activity screen) {
        return rows(screen.findViewById(android.R.id.list));
    }

    private static List<String> menuRows(Activity menu) {
        List<String> texts = new ArrayList<>();
        ListView list = menu.findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView text = row.findViewById(R.id.menuListItemText);
            // A row without an item text is taken to be a separator and shown in brackets.
            texts.add(text != null ? text.getText().toString() : "[" + ((TextView) row.findViewById(R.id.separateTextView)).getText() + "]");
        }
        return texts;
    }
}
