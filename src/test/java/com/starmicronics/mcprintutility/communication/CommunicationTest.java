package com.starmicronics.mcprintutility.communication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.starmicronics.mcprintutility.PrinterTestSupport;
import com.starmicronics.stario.StarPrinterStatus;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommunicationTest extends PrinterTestSupport {

    @Test
    public void statusReportsTheCoverTheStandInWasToldIsOpen() throws Exception {
        printer.coverOpen(true);
        assertTrue(status().printerCoverOpen);
        printer.coverOpen(false);
        StarPrinterStatus closed = status();
        assertFalse(closed.printerCoverOpen);
        assertTrue(closed.statusLength >= 9);
    }

    private static StarPrinterStatus status() throws Exception {
        AtomicReference<StarPrinterStatus> status = new AtomicReference<>();
        Communication.INSTANCE.retrieveStatusObservable(lanPrinter()).subscribe(status::set, e -> { });
        await(() -> status.get() != null, 15000);
        return status.get();
    }

    @Test
    public void readBlocksAreFramedByTheirReadTypes() throws Exception {
        // One send, two replies in one stream: an LfNull block, then a pL pH block.
        byte[] firmwareRequest = {0x1b, 0x23, 0x2a, 0x0a, 0x00};
        byte[] printerRequest = {0x1b, 0x1d, 0x29, 0x49, 0x01, 0x00, 0x31};
        byte[] both = new byte[firmwareRequest.length + printerRequest.length];
        System.arraycopy(firmwareRequest, 0, both, 0, firmwareRequest.length);
        System.arraycopy(printerRequest, 0, both, firmwareRequest.length, printerRequest.length);

        List<byte[]> blocks = new ArrayList<>();
        AtomicBoolean done = new AtomicBoolean();
        Communication.INSTANCE.printerObservable(lanPrinter(), both, Communication.SendType.WaitQuickResponse,
                Arrays.asList(Communication.ReadType.LfNull, Communication.ReadType.pLpHLfNull))
                .subscribe(blocks::add, e -> done.set(true), () -> done.set(true));
        await(done::get, 30000);

        assertEquals(2, blocks.size());
        String first = new String(blocks.get(0), StandardCharsets.US_ASCII);
        assertTrue(first, first.startsWith("\u001b#*,mC-Print3Ver"));
        assertTrue(first.endsWith("\n\u0000"));
        byte[] second = blocks.get(1);
        assertArrayEquals(new byte[]{0x1b, 0x1d, 0x29, 0x49}, Arrays.copyOf(second, 4));
        assertEquals(0x0a, second[second.length - 2]);
    }

    @Test
    public void headerPatternGivesTheIndexPastTheMatchOrZero() {
        byte[] src = {1, 2, 0x0a, 0x00, 5};
        assertEquals(4, Communication.INSTANCE.detectHeaderPattern(src, src.length, new byte[]{0x0a, 0x00}));
        assertEquals(0, Communication.INSTANCE.detectHeaderPattern(src, 3, new byte[]{0x0a, 0x00}));
        assertEquals(0, Communication.INSTANCE.detectHeaderPattern(src, 2, src.length, new byte[]{1, 2}));
    }
}
