package common.theme.keyboard.core.paths;

import android.os.Environment;

public class ThemePaths {
    // Shared with the keyboard app, which reads the font and the theme database from here
    public static String folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MyPhotoKeyboard";
    // The keyboard config server; here the stand-in in stubs/server on this machine
    public static String configUrl = "http://localhost:8787/keyboard_config";
}
