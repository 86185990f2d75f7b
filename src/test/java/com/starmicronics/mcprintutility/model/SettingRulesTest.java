package com.starmicronics.mcprintutility.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;
import com.starmicronics.mcprintutility.PrinterTestSupport;
import com.starmicronics.mcprintutility.R;
import com.starmicronics.mcprintutility.command.LogoEditor;
import com.starmicronics.mcprintutility.command.MaintenanceCounterCommand.Counter;
import com.starmicronics.mcprintutility.command.MaintenanceCounterCommand.CounterType;
import com.starmicronics.mcprintutility.command.MswCommand;
import com.starmicronics.mcprintutility.communication.PrintSettingInfo;
import com.starmicronics.mcprintutility.fragment.MswFragment;
import com.starmicronics.mcprintutility.model.entities.LogoKeyCode;
import com.starmicronics.mcprintutility.model.entities.MswItem;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import printer.StandInPrinter;

/** The rules the memory switch, logo and maintenance counter jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingRulesTest extends PrinterTestSupport {
    // A loopback address of its own, so that runs of other test classes on 127.0.0.1 do not collide.
    private static final String HOST = "127.0.0.7";

    @Override
    @Before
    public void startPrinter() throws Exception {
        printer = StandInPrinter.start(HOST);
    }

    private static PrintSettingInfo settingInfo() {
        return new PrintSettingInfo("TCP:" + HOST, "", 10000, RuntimeEnvironment.getApplication());
    }

    // ---- memory switches ----

    @Test
    public void memorySwitchCommandsAndTheChecksBeforeAWrite() {
        MswCommand command = MswCommand.INSTANCE;
        assertEquals("\u001b#A?\n\u0000", ascii(command.createSet('A')));
        assertEquals("\u001b#A;\n\u0000", ascii(command.createFactoryRead('A')));
        // A write sets the value's bits ('+') and clears its complement's ('-') in switch n, four
        // lowercase hex digits each, leaving out a part that is 0.
        assertEquals("\u001b#A+00f0\n\u0000\u001b#A-ff0f\n\u0000", ascii(command.createSet('A', 0, 0x00F0)));
        assertEquals("\u001b#A-ffff\n\u0000", ascii(command.createSet('A', 0x00F0, 0)));
        assertEquals("\u001b#R+ffff\n\u0000", ascii(command.createSet('R', 0, 0xFFFF)));
        assertEquals("\u001b\u001d#W00000\n\u0000", ascii(command.createWrite()));
        assertEquals("\u001b\u001d#*00000\n\u0000\u001b\u001d#W00000\n\u0000", ascii(command.createRead()));

        // Switch letters index the 28 values: 'C' is 12, 'R' is 27; a group header has none.
        assertEquals(12, new MswItem(0, 'C', 2, new ArrayList<>(), true).getFunctionCode());
        assertEquals(27, new MswItem(0, 'R', 3840, new ArrayList<>(), false).getFunctionCode());
        assertEquals(-1, new MswItem(0, '\u0000', 0, null, false).getFunctionCode());

        // Items needing a hardware reset are listed only when a bit under their mask changes.
        MswSetting setting = new MswSetting();
        assertTrue(setting.getNeedHardwareResetItemList("mC-Print3", false).isEmpty());
        setting.getMswFactoryValue()[12] = 0x0001;
        assertTrue(setting.getNeedHardwareResetItemList("mC-Print3", false).isEmpty());
        setting.getMswFactoryValue()[12] = 0x0002;
        List<MswItem> reset = setting.getNeedHardwareResetItemList("mC-Print3", false);
        assertEquals(1, reset.size());
        assertEquals(R.string.MSWFunction_SettingC_SerialNo_Title, reset.get(0).getTitleId());
        // Initialize compares with the factory values instead of the edited ones.
        assertTrue(setting.getNeedHardwareResetItemList("mC-Print3", true).isEmpty());
        setting.getMswCustomValue()[12] = 0x0002;
        assertEquals(1, setting.getNeedHardwareResetItemList("mC-Print3", true).size());

        // The top-margin notice: mC-Print3 only, switch R bits 8-11 changed to 1..10.
        setting.getMswFactoryValue()[27] = 0x0300;
        assertTrue(setting.isNeedTopMarginNotice("mC-Print3", false));
        assertFalse(setting.isNeedTopMarginNotice("mC-Print2", false));
        assertFalse(setting.isNeedTopMarginNotice("mC-Print3", true));
        setting.getMswFactoryValue()[27] = 0x0B00;
        assertFalse(setting.isNeedTopMarginNotice("mC-Print3", false));
        setting.getMswFactoryValue()[27] = 0x00FF;
        assertFalse(setting.isNeedTopMarginNotice("mC-Print3", false));
    }

    @Test
    public void switchValuesAreChangedUnderTheirMaskOnly() {
        MswFragment values = new MswFragment();
        values.setMswValue(1, 0xFFFF, 0xF3F3);
        values.setMswValue(1, 0x000F, 0x0005);
        assertEquals(0xF3F5, values.getMswValue(1));
        assertEquals(0x0005, values.getMswValue(1, 0x000F));
        values.setMswValue(1, 0x0400, 0x0400);
        assertEquals(0xF7F5, values.getMswValue(1));
        values.setMswValue(1, 0xF000, 0);
        assertEquals(0x07F5, values.getMswValue(1));
        // Outside the 28 switches nothing is kept.
        values.setMswValue(28, 0xFFFF, 0x1234);
        assertEquals(0, values.getMswValue(28));
    }

    // ---- logos ----

    @Test
    public void logoKeyCodesAreTwoAsciiCharactersInByteOrder() throws Exception {
        assertEquals("01", new LogoKeyCode(1).toString());
        assertEquals("99", new LogoKeyCode(99).toString());
        assertEquals(new LogoKeyCode((byte) 'A', (byte) 'B'), new LogoKeyCode("AB"));
        assertEquals(new LogoKeyCode("AB").hashCode(), new LogoKeyCode((byte) 'A', (byte) 'B').hashCode());
        assertFalse(new LogoKeyCode("AB").equals(new LogoKeyCode("BA")));
        for (String invalid : new String[]{"A", "ABC", "\u00e9A", ""}) {
            try {
                new LogoKeyCode(invalid);
                fail(invalid);
            } catch (UnsupportedEncodingException expected) {
                // refused
            }
        }
        List<LogoKeyCode> keys = new ArrayList<>();
        for (String key : new String[]{"AB", "10", " ~", "0A", "~ ", "01"}) {
            keys.add(new LogoKeyCode(key));
        }
        keys.sort(new LogoKeyCode.LogoKeyCodeComparator());
        assertEquals("[ ~, 01, 0A, 10, AB, ~ ]", keys.toString());
    }

    @Test
    public void logoMemoryIsReadIntoKeysAndCapacities() throws Exception {
        // No logo: an empty key list.
        LogoManager empty = new LogoManager(settingInfo());
        assertEquals("complete", run(empty::initialize));
        assertTrue(empty.getKeyCodes().isEmpty());
        assertEquals(131072, empty.getUsedSpace());
        assertEquals(131072, empty.getFreeSpace());
        assertEquals(0, empty.getCapacity());

        printer.logo("01", 100, 20);
        printer.logo(" ~", 8, 1);
        printer.logo("~~", 9, 2);
        LogoManager manager = new LogoManager(settingInfo());
        assertEquals("complete", run(manager::initialize));
        assertEquals(new HashSet<>(Arrays.asList(new LogoKeyCode("01"), new LogoKeyCode(" ~"), new LogoKeyCode("~~"))),
                manager.getKeyCodes());
        // 14 bytes of header plus one bit a dot, each row rounded up to whole bytes.
        assertEquals(14 + 13 * 20, manager.getIndividualLogoCapacity(new LogoKeyCode("01")));
        assertEquals(14 + 1, manager.getIndividualLogoCapacity(new LogoKeyCode(" ~")));
        assertEquals(14 + 2 * 2, manager.getIndividualLogoCapacity(new LogoKeyCode("~~")));
        assertEquals(0, manager.getIndividualLogoCapacity(new LogoKeyCode("02")));
        assertEquals(307, manager.getCapacity());
        assertEquals(131072 - 307, manager.getFreeSpace());

        // What is left after storing: a new key takes the whole logo, a stored key gives its old one back.
        Bitmap logo = Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888);
        assertEquals(131072 - 307 - 274, manager.calcLogoCapacity(logo, new LogoKeyCode("02")));
        assertEquals(131072 - 307, manager.calcLogoCapacity(logo, new LogoKeyCode("01")));
        Map<LogoKeyCode, Integer> stored = new LinkedHashMap<>();
        stored.put(new LogoKeyCode("01"), 274);
        LogoManager full = new LogoManager(settingInfo(), stored, 300, 274);
        assertEquals(26, full.getFreeSpace());
        assertEquals(26 - 274, full.calcLogoCapacity(logo, new LogoKeyCode("02")));
    }

    @Test
    public void logoImagesAreResizedToTheWidthAndDitheredToBlackAndWhite() {
        Bitmap wide = Bitmap.createBitmap(600, 200, Bitmap.Config.ARGB_8888);
        Bitmap resized = LogoEditor.resize(wide, 384);
        assertEquals(384, resized.getWidth());
        assertEquals(128, resized.getHeight());
        // Height truncated, and never below one dot.
        assertEquals(1, LogoEditor.resize(Bitmap.createBitmap(10, 3, Bitmap.Config.ARGB_8888), 4).getHeight());
        assertEquals(1, LogoEditor.resize(Bitmap.createBitmap(10, 1, Bitmap.Config.ARGB_8888), 4).getHeight());

        // Plain threshold: gray 127 and above is white at brightness 1; brightness scales gray.
        assertEquals(Color.WHITE, onlyPixel(LogoEditor.applyDithering(gray(8, 8, 127), LogoEditor.DitheringMethod.Straight, 1.0f)));
        assertEquals(Color.BLACK, onlyPixel(LogoEditor.applyDithering(gray(8, 8, 126), LogoEditor.DitheringMethod.Straight, 1.0f)));
        assertEquals(Color.WHITE, onlyPixel(LogoEditor.applyDithering(gray(8, 8, 70), LogoEditor.DitheringMethod.Straight, 2.0f)));
        assertEquals(Color.BLACK, onlyPixel(LogoEditor.applyDithering(gray(8, 8, 200), LogoEditor.DitheringMethod.Straight, 0.5f)));

        // Error diffusion spreads a mid gray into about half black dots, and leaves white and black alone.
        Bitmap dithered = LogoEditor.applyDithering(gray(32, 32, 128), LogoEditor.DitheringMethod.FloydSteignberg, 1.0f);
        int black = count(dithered, Color.BLACK);
        assertEquals(32 * 32, black + count(dithered, Color.WHITE));
        assertTrue(String.valueOf(black), black > 32 * 32 * 4 / 10 && black < 32 * 32 * 6 / 10);
        assertEquals(0, count(LogoEditor.applyDithering(gray(16, 16, 255), LogoEditor.DitheringMethod.FloydSteignberg, 1.0f), Color.BLACK));
        assertEquals(16 * 16, count(LogoEditor.applyDithering(gray(16, 16, 0), LogoEditor.DitheringMethod.FloydSteignberg, 1.0f), Color.BLACK));
    }

    // ---- maintenance counters ----

    @Test
    public void maintenanceCountersAreReadAsUnsignedBigEndianValuesPerTypeAndCounter() throws Exception {
        printer.counter(0, 0, 0xFFFFFFFFL);
        printer.counter(0, 1, 300);
        printer.counter(0, 2, 0x0A000000L);
        printer.counter(1, 0, 1);
        printer.counter(1, 1, 0x0A00);
        printer.counter(1, 2, 0);
        MaintenanceCounterManager manager = new MaintenanceCounterManager();
        assertEquals(-1, manager.readCounter(CounterType.User, Counter.CutterDrive));

        AtomicReference<String> result = new AtomicReference<>();
        manager.loadSettings(settingInfo(), new MaintenanceCounterManager.Listener() {
            @Override public void onComplete() { result.set("complete"); }
            @Override public void onError() { result.set("error"); }
        });
        await(() -> result.get() != null, 30000);

        assertEquals("complete", result.get());
        assertEquals(4294967295L, manager.readCounter(CounterType.Permanent, Counter.HeadEnergy));
        assertEquals(300, manager.readCounter(CounterType.Permanent, Counter.LFMotorTravel));
        assertEquals(0x0A000000L, manager.readCounter(CounterType.Permanent, Counter.CutterDrive));
        assertEquals(1, manager.readCounter(CounterType.User, Counter.HeadEnergy));
        assertEquals(0x0A00, manager.readCounter(CounterType.User, Counter.LFMotorTravel));
        assertEquals(0, manager.readCounter(CounterType.User, Counter.CutterDrive));
    }

    // ---- helpers ----

    private interface Job {
        void start(LogoManager.Listener listener);
    }

    private static String run(Job job) throws InterruptedException {
        AtomicReference<String> result = new AtomicReference<>();
        job.start(new LogoManager.Listener() {
            @Override public void onComplete() { result.set("complete"); }
            @Override public void onError() { result.set("error"); }
        });
        await(() -> result.get() != null, 30000);
        return result.get();
    }

    private static String ascii(byte[] bytes) {
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    private static Bitmap gray(int width, int height, int level) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(level, level, level));
        return bitmap;
    }

    // The colour all pixels share; fails when they differ.
    private static int onlyPixel(Bitmap bitmap) {
        int first = bitmap.getPixel(0, 0);
        assertEquals(bitmap.getWidth() * bitmap.getHeight(), count(bitmap, first));
        return first;
    }

    private static int count(Bitmap bitmap, int color) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int n = 0;
        for (int pixel : pixels) {
            n += pixel == color ? 1 : 0;
        }
        return n;
    }
}
