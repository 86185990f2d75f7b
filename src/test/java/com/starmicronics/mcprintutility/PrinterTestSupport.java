package com.starmicronics.mcprintutility;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.starmicronics.mcprintutility.communication.PrintSettingInfo;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import printer.StandInPrinter;

/** Starts the stand-in printer on 127.0.0.1 around each test, and runs the main looper while waiting. */
public abstract class PrinterTestSupport {
    protected StandInPrinter printer;

    @Before
    public void startPrinter() throws Exception {
        printer = StandInPrinter.start("127.0.0.1");
    }

    @After
    public void stopPrinter() {
        printer.stop();
    }

    protected static PrintSettingInfo lanPrinter() {
        return new PrintSettingInfo("TCP:127.0.0.1", "", 10000, RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds, failing after the given time. */
    protected static void await(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
