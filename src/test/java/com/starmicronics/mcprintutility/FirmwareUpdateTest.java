/*
 * Drives the firmware update screen end to end under Robolectric, against a local firmware server
 * and the test printer from PrinterTestSupport. Before each test, the server address goes into
 * preferences and a LAN printer with its firmware name is saved, so the screen knows where to
 * fetch and which folder to list. openScreen reaches the screen through the app's menus, and small
 * helpers type the password, read the status message, and list and pick files. The tests wait on
 * the status message because downloading and writing finish asynchronously.
 */
package com.starmicronics.mcprintutility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.starmicronics.mcprintutility.communication.InterfaceType;
import com.starmicronics.mcprintutility.communication.PrinterInfo;
import com.starmicronics.mcprintutility.fragment.FirmwareUpdateFragment;
import com.starmicronics.mcprintutility.fragment.common.PageItem;
import firmware.FirmwareServer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Settings › Firmware update, against the stand-in firmware server and printer. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest extends PrinterTestSupport {
    private FirmwareServer server;

    @Before
    public void startServer() throws Exception {
        server = FirmwareServer.start("secret");
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(FirmwareUpdateFragment.SERVER_ADDRESS_KEY, server.address()).apply();
        new PrinterInfo(context).save(InterfaceType.LAN, "TCP:127.0.0.1", "mC-Print3", "00:11:62:00:00:01");
        new PrinterInfo(context).saveFirmwareName("mC-Print3");
        printer.resetMillis(200, 300);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    // Settings › Firmware update, as the menu row starts it.
    private static ActivityController<FirmwareUpdateActivity> openScreen() {
        // Follows the menu path a user takes: the main screen's fourth section opens
        // ListMenuActivity with that section's arguments, the firmware row is found by its title
        // and clicked, and the activity it starts is built.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ArrayList<PageItem> sections = main.getIntent().getParcelableArrayListExtra("Array");
        Intent settings = new Intent(main, ListMenuActivity.class).putExtras(sections.get(3).getArguments());
        ListMenuActivity list = Robolectric.buildActivity(ListMenuActivity.class, settings).setup().get();
        ArrayList<PageItem> items = list.getIntent().getParcelableArrayListExtra("Array");
        int row = 0;
        // Throws IndexOutOfBoundsException if no row has this title.
        while (items.get(row).getTitleId() != R.string.MenuSettings_FirmwareUpdate) {
            row++;
        }
        ListView rows = list.findViewById(R.id.listView);
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        return AppLauncher.next(list, FirmwareUpdateActivity.class);
    }

    private static String message(Activity screen) {
        return ((TextView) screen.findViewById(R.id.statusTextView)).getText().toString();
    }

    /**
     * Compares the shown text with the resource string, so the wait ends only once that exact
     * message is on screen, within 15 seconds.
     */
    private static void awaitMessage(Activity screen, int id) throws InterruptedException {
        await(() -> message(screen).equals(screen.getString(id)), 15000);
    }

    private static void getList(Activity screen, String password) {
        ((EditText) screen.findViewById(R.id.passwordEditText)).setText(password);
        screen.findViewById(R.id.button).performClick();
    }

    private static List<String> files(Activity screen) {
        ListView list = screen.findViewById(R.id.listView);
        List<String> files = new ArrayList<>();
        // The result stays empty until the list has an adapter.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            files.add((String) list.getAdapter().getItem(i));
        }
        return files;
    }

    private static void pick(Activity screen, String file) {
        ListView list = screen.findViewById(R.id.listView);
        // The file must already be listed; otherwise indexOf gives -1.
        int position = files(screen).indexOf(file);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void updateWritesThePickedFirmwareUntilCompleteAndTheStatusScreenShowsTheNewVersion() throws Exception {
        byte[] image = FirmwareServer.image("2.0", 3000);
        server.put("mC-Print3", "mcp3_2.0.bin", image);
        // A file for a second model is put on the server so that the list check shows only the
        // saved printer's folder is read.
        server.put("mC-Print2", "mcp2_2.0.bin", FirmwareServer.image("2.0", 10));

        FirmwareUpdateActivity screen = openScreen().get();
        getList(screen, "secret");
        awaitMessage(screen, R.string.FirmwareUpdate_SelectFile);
        assertEquals(List.of("mcp3_2.0.bin"), files(screen));

        // Cleared so that received holds only what the update sends; the image is then matched
        // against its tail, which allows bytes sent before it.
        printer.clearReceived();
        pick(screen, "mcp3_2.0.bin");
        await(() -> printer.events().contains("firmware rewritten to Ver2.0 (3000 bytes)"), 30000);
        byte[] received = printer.received();
        assertArrayEquals(image, Arrays.copyOfRange(received, received.length - image.length, received.length));
        // Exactly two requests are expected: the folder listing and the picked file.
        assertEquals(List.of("/mC-Print3/", "/mC-Print3/mcp3_2.0.bin"), server.requests());
        // The printer's online pattern, its restart, then it answers again.
        awaitMessage(screen, R.string.FirmwareUpdate_Complete);
        assertTrue(printer.events().contains("hard reset"));
        // The version row is awaited because it is absent until the status screen fills it.
        PrinterStatusActivity status = Robolectric.buildActivity(PrinterStatusActivity.class).setup().get();
        ListView rows = status.findViewById(android.R.id.list);
        await(() -> rowValue(rows, status.getString(R.string.Status_FirmwareVersion)) != null, 15000);
        assertEquals("2.0", rowValue(rows, status.getString(R.string.Status_FirmwareVersion)));
    }

    // The value on the status row titled title, or null while there is none.
    private static String rowValue(ListView rows, String title) {
        for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
            List<String> texts = new ArrayList<>();
            AppLauncher.collectTexts(rows.getAdapter().getView(i, null, rows), texts);
            // A row counts only if it holds exactly two texts with the title first; the value is
            // the second text.
            if (texts.size() == 2 && texts.get(0).equals(title)) {
                return texts.get(1);
            }
        }
        return null;
    }

    @Test
    public void aWrongPasswordAnUnreachableServerAndALostPrinterEachShowTheirMessage() throws Exception {
        // Two files are put so that the pick made after the server stops asks for one that was not
        // downloaded earlier.
        server.put("mC-Print3", "mcp3_2.0.bin", FirmwareServer.image("2.0", 100));
        server.put("mC-Print3", "mcp3_2.1.bin", FirmwareServer.image("2.1", 100));
        FirmwareUpdateActivity screen = openScreen().get();

        getList(screen, "wrong");
        awaitMessage(screen, R.string.FirmwareUpdate_InvalidPassword);
        // A refused list leaves the file list empty.
        assertEquals(List.of(), files(screen));

        getList(screen, "secret");
        awaitMessage(screen, R.string.FirmwareUpdate_SelectFile);
        // Stopping the printer after the list loads makes the write fail rather than the download.
        printer.stop();
        pick(screen, "mcp3_2.0.bin");
        awaitMessage(screen, R.string.FirmwareUpdate_SendError);
        // The list is enabled again after the failure, so another file can be picked.
        assertTrue(screen.findViewById(R.id.listView).isEnabled());

        server.stop();
        // With the server down, a file not fetched earlier cannot be downloaded, and a fresh list
        // request then shows the server error rather than the password one.
        pick(screen, "mcp3_2.1.bin");
        awaitMessage(screen, R.string.FirmwareUpdate_GetFileError);
        getList(screen, "secret");
        awaitMessage(screen, R.string.FirmwareUpdate_ServerError);
    }
}
