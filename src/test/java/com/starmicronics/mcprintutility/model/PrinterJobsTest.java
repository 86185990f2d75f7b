package com.starmicronics.mcprintutility.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.starmicronics.mcprintutility.PrinterTestSupport;
import com.starmicronics.mcprintutility.printsample.ISampleReceipts;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrinterJobsTest extends PrinterTestSupport {

    @Test
    public void firmwareInformationGivesTheStandInsModelAndVersion() throws Exception {
        printer.firmware("mC-Print2", "3.1");
        FirmwareInfo firmwareInfo = new FirmwareInfo();
        AtomicReference<String> result = new AtomicReference<>();
        firmwareInfo.request(lanPrinter(), FirmwareInfo.RequestType.FirmwareInformation, new FirmwareInfo.Listener() {
            @Override public void onSuccess() { result.set("success"); }
            @Override public void onFailure() { result.set("failure"); }
        });
        await(() -> result.get() != null, 30000);

        assertEquals("success", result.get());
        assertEquals("mC-Print2", firmwareInfo.getFirmwareName());
        assertEquals(FirmwareInfo.Model.mCP2, FirmwareInfo.Companion.getModel(firmwareInfo.getFirmwareName()));
        assertEquals("3.1", firmwareInfo.getFirmwareVersion());
    }

    @Test
    public void testReceiptGoesThroughTheCheckedBlock() throws Exception {
        SamplePrint samplePrint = new SamplePrint();
        samplePrint.setPrintableArea(576);
        AtomicReference<String> result = new AtomicReference<>();
        samplePrint.printReceipt(lanPrinter(), ISampleReceipts.Language.ENGLISH, ISampleReceipts.CommandType.LINE_RECEIPT,
                RuntimeEnvironment.getApplication().getResources(), new SamplePrint.Listener() {
                    @Override public void onComplete() { result.set("complete"); }
                    @Override public void onError(String reason) { result.set(reason); }
                });
        await(() -> result.get() != null, 60000);

        assertEquals("complete", result.get());
        String sent = new String(printer.received(), StandardCharsets.ISO_8859_1);
        int begin = sent.indexOf("\u001b\u001e\u0045\u0000\u0017");
        int end = sent.indexOf("\u0017\u001b\u001d\u0003\u0004\u0000\u0000");
        assertTrue(begin >= 0 && end > begin);
        assertTrue(sent.substring(begin, end).contains("Thank you for your visit!"));
    }

    @Test
    public void receiptWithAnUnlistedWidthIsRefusedBeforeSending() throws Exception {
        SamplePrint samplePrint = new SamplePrint();
        samplePrint.setPrintableArea(500);
        AtomicReference<String> result = new AtomicReference<>();
        samplePrint.printReceipt(lanPrinter(), ISampleReceipts.Language.ENGLISH, ISampleReceipts.CommandType.LINE_RECEIPT,
                RuntimeEnvironment.getApplication().getResources(), new SamplePrint.Listener() {
                    @Override public void onComplete() { result.set("complete"); }
                    @Override public void onError(String reason) { result.set(reason); }
                });
        await(() -> result.get() != null, 10000);
        assertEquals("Invalid Paper Size.", result.get());
        assertEquals(0, printer.received().length);
    }
}
