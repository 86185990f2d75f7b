/*
 * Checks FirmwareUpdateManager and FirmwareConverter against a local firmware server. The server
 * starts before each test with a password, FirmwareDownload is pointed at its address, and the
 * server stops afterwards. Each manager call goes through run, which hands a Recorder to the call,
 * waits for a terminal callback and returns the step and error names in order. A test can
 * therefore compare whole sequences.
 */
package com.starmicronics.firmware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.starmicronics.firmware.update.FirmwareUpdater;
import com.starmicronics.mcprintutility.PrinterTestSupport;
import com.starmicronics.mcprintutility.command.FirmwareConverter;
import com.starmicronics.mcprintutility.model.FirmwareDownload;
import com.starmicronics.mcprintutility.model.entities.FirmwareDownloadErrorType;
import firmware.FirmwareServer;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the firmware update rests on: the conversion, and the steps and errors FirmwareUpdateManager reports. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareRulesTest extends PrinterTestSupport {
    private FirmwareServer server;

    @Before
    public void startServer() throws Exception {
        // The argument is the password the server accepts; the tests below pass either it or a
        // different one.
        server = FirmwareServer.start("secret");
        FirmwareDownload.setServerAddress(server.address());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void conversionPassesTheDownloadedBytesOnInANewArray() {
        byte[] downloaded = FirmwareServer.image("2.0", 50);
        byte[] converted = FirmwareConverter.INSTANCE.convert(downloaded);
        assertArrayEquals(downloaded, converted);
        // The result has equal contents in a different array, so changing it leaves the downloaded
        // bytes as they were.
        assertNotSame(downloaded, converted);
    }

    // Records what the manager reports, as step and error names.
    private static final class Recorder implements FirmwareUpdateManager.UpdateListener, FirmwareUpdateManager.DownloadListListener {
        final List<String> reports = new ArrayList<>();
        /**
         * Every terminal callback sets this, error or completion alike; onNext only records, so
         * run keeps waiting through the steps.
         */
        boolean done;

        @Override
        public void onNext(FirmwareUpdater.Progress step) {
            reports.add(step.name());
        }

        @Override
        public void onError(FirmwareUpdater.ErrorType errorType) {
            reports.add(errorType.name());
            done = true;
        }

        @Override
        public void onComplete() {
            reports.add("complete");
            done = true;
        }

        @Override
        public void onComplete(List<String> list) {
            reports.add(list.toString());
            done = true;
        }

        @Override
        public void onError(FirmwareDownloadErrorType errorType) {
            reports.add(errorType.name());
            done = true;
        }
    }

    private static List<String> run(java.util.function.Consumer<Recorder> call) throws InterruptedException {
        Recorder recorder = new Recorder();
        call.accept(recorder);
        await(() -> recorder.done, 15000);
        return recorder.reports;
    }

    @Test
    public void stepsErrorsAndTheCachedImage() throws Exception {
        server.put("mC-Print3", "a.bin", FirmwareServer.image("2.0", 100));
        server.put("mC-Print3", "b.bin", FirmwareServer.image("2.1", 100));
        // Both images sit under one model; the list request below asks for another model that has
        // no files.
        FirmwareUpdateManager manager = new FirmwareUpdateManager();

        // The list: any refusal other than the password's (here 404, no such model) is a communication error.
        assertEquals(List.of("CommunicationError"), run(r -> manager.downloadFirmwareList("mC-Print9", "secret", r)));

        // An update: download, convert, write; a printer that is gone ends it in SEND_ERROR.
        printer.stop();
        // With the printer stopped, the update still gets through the download and the conversion
        // before the write fails.
        assertEquals(List.of("GETTING_FILE", "CONVERTING", "WRITING", "SEND_ERROR"),
                run(r -> manager.updateFirmware(lanPrinter(), "mC-Print3", "secret", "a.bin", r)));
        // The same file again: the converted image is kept, so nothing is downloaded.
        assertEquals(List.of("CONVERTING", "WRITING", "SEND_ERROR"),
                run(r -> manager.updateFirmware(lanPrinter(), "mC-Print3", "secret", "a.bin", r)));
        // Exactly one request for the file across both updates shows that the second run used the
        // kept image.
        assertEquals(1, server.requests().stream().filter(path -> path.equals("/mC-Print3/a.bin")).count());
        // A failed download, a wrong password included, is GET_FILE_ERROR.
        assertEquals(List.of("GETTING_FILE", "GET_FILE_ERROR"),
                run(r -> manager.updateFirmware(lanPrinter(), "mC-Print3", "wrong", "b.bin", r)));
    }
}
