/*
 * Builds MainActivity through its full start-up and lets main-looper work and other threads run
 * for a while. It then draws the window's decor view into a bitmap and saves it as a PNG under
 * target. Finally it prints the keyboard package now in ThemeConfig and whether the apply button
 * or the applied tag is visible. The NATIVE graphics mode is what makes the drawing produce real
 * pixels.
 */
package com.seltetra.theme_keyboard.pinkglitter_keyboard;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.seltetra.theme_keyboard.pinkglitter_keyboard.activity.MainActivity;

import common.theme.keyboard.core.config.ThemeConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import my.photo.picture.keyboard.keyboard.theme.pinkglitter_keyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

// Starts the theme screen under Robolectric, the app's host here, and saves what it shows:
// mvn -q test -Dtest=LaunchThemeScreen
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchThemeScreen {

    @Test
    public void launch() throws Exception {
        // The host's part: a phone always has a default input method
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD, "com.android.inputmethod.latin/.LatinIME");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Eight rounds of a 100 ms real sleep plus 250 ms of looper time give 0.8 s of wall time
        // for work on other threads. They also give 2 s of simulated time for posted callbacks and
        // animations, longer than one 1.5 s shimmer sweep.
        for (int i = 0; i < 8; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        View screen = activity.getWindow().getDecorView();
        // The size comes from the decor view as laid out on Robolectric's display; ARGB_8888 keeps
        // the alpha of translucent parts such as the shimmer band.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/theme-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect; try-with-resources closes
            // the stream even if compress throws. The path is relative to the working directory.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Keyboard: " + ThemeConfig.keyboardPackage);
        System.out.println("Apply button shown: " + (activity.findViewById(R.id.apply).getVisibility() == View.VISIBLE));
        System.out.println("Applied state shown: " + (activity.findViewById(R.id.applied_tag).getVisibility() == View.VISIBLE));
        System.out.println("Theme screen saved to " + png.getAbsolutePath());
    }
}
