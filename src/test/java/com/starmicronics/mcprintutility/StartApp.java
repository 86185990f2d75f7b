package com.starmicronics.mcprintutility;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import printer.StandInPrinter;

/**
 * Starts the app under Robolectric, its host here, with the stand-in printer beside it: SplashActivity
 * from the launcher intent, then MainActivity. Prints the main menu's texts and saves a screenshot as
 * target/main-menu.png. Run it with the README's start command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInPrinter printer = StandInPrinter.start("127.0.0.1");
        try {
            // The splash is obtained first because next() looks up the MainActivity that the
            // splash leads to, and visible() makes it visible before its views are read.
            SplashActivity splash = AppLauncher.startSplash().get();
            AppLauncher.letClockRun(2);
            AppLauncher.letClockRun(2);
            MainActivity main = AppLauncher.next(splash, MainActivity.class).visible().get();

            View root = main.getWindow().getDecorView();
            List<String> texts = new ArrayList<>();
            // The title goes first, then the texts in depth-first order of the view tree.
            texts.add(String.valueOf(main.getTitle()));
            collectTexts(root, texts);
            System.out.println("Main menu:");
            for (String text : texts) {
                System.out.println("  " + text);
            }

            // The bitmap takes the laid-out size of the decor view; createBitmap throws on a zero
            // width or height, so the window must already be visible and measured.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and FileOutputStream throws
            // FileNotFoundException if the target directory does not exist.
            File file = new File("target/main-menu.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file.getAbsolutePath());
        } finally {
            printer.stop();
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown also requires every ancestor to be visible. A TextView with text is collected
        // and not descended into, while a hidden or empty one is dropped.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
