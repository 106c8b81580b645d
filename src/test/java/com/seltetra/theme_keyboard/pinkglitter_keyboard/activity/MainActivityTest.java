/*
 * Drives MainActivity and ShareActivity under Robolectric. Keyboards are registered through the
 * shadow package and input method managers, the theme folder lives in a per-test temporary
 * directory, and keyboard config comes from a ConfigServer on a free local port. setUp starts each
 * test offline, with a stock keyboard as default. Each test then turns the network on, or
 * installs, enables or selects a keyboard, as its case needs, before launching. Assertions read
 * back the theme database, sent broadcasts, started activities and toasts.
 */
package com.seltetra.theme_keyboard.pinkglitter_keyboard.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.seltetra.theme_keyboard.pinkglitter_keyboard.view.ShimmerLayout;
import com.sun.net.httpserver.HttpServer;

import common.theme.keyboard.core.config.ThemeConfig;
import common.theme.keyboard.core.database.ThemeDatabase;
import common.theme.keyboard.core.paths.ThemePaths;
import configserver.ConfigServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import my.photo.picture.keyboard.keyboard.theme.pinkglitter_keyboard.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    // string master_app_package, and the keyboard that stubs/server/keyboards.properties gives this theme
    static final String KEYBOARD = "com.example.keyboard";
    static final String SERVER_KEYBOARD = "com.example.glitterkeyboard";
    /**
     * This is the asset name of the theme font. The broadcast carries this bare name, while the
     * database row stores it joined to the theme folder.
     */
    static final String FONT = "pinkglitter.ttf";

    /**
     * Gives each test a fresh directory that JUnit deletes afterwards, so database and font files
     * from one test never reach the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    Application app;
    /**
     * The active network Robolectric starts with, kept so that online tests can restore it after
     * setUp clears it.
     */
    NetworkInfo network;
    /**
     * The shadow setter replaces the whole enabled list, so this list grows with each
     * enableKeyboard call and is set again in full; each test instance starts it empty.
     */
    List<InputMethodInfo> enabledKeyboards = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // These config fields are static, so without this reset a keyboard chosen in an earlier
        // test could carry into a later one.
        ThemeConfig.keyboardPackage = ThemeConfig.themeClassName = ThemeConfig.mainClassName = null;
        // Moves the theme folder, and with it themes.db and the font path, into the temporary
        // directory. The folder is not created here, so tests that need it call mkdirs.
        ThemePaths.folderPath = folder.getRoot() + "/themes";
        network = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        // Tests start offline, which offlineGivesTheBundledKeyboard ties to the bundled keyboard,
        // unless they restore the saved network.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // With a stock keyboard as default, the theme's keyboard counts as selected only in tests
        // that say so.
        setDefaultKeyboard("com.android.inputmethod.latin");
    }

    MainActivity launch() {
        // setup creates, starts and resumes the activity and makes its window visible, but does
        // not report window focus, so focus is delivered here explicitly.
        return Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
    }

    void installKeyboard(String keyboard) {
        PackageInfo info = new PackageInfo();
        info.packageName = keyboard;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = keyboard;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName receiver = new ComponentName(keyboard, keyboard + ".ThemeReceiver");
        // The receiver with the theme-changed filter is what gives the apply broadcast a target;
        // the apply test checks that the broadcast reaches this ThemeReceiver component.
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(receiver);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(receiver, new IntentFilter("OUT_MY_PHOTO_KEYBOARD_THEME_CHANGED"));
    }

    void enableKeyboard(String keyboard) {
        // This info's short id is package/.Ime, the same form setDefaultKeyboard writes, so an
        // enabled keyboard can also match the default setting.
        enabledKeyboards.add(new InputMethodInfo(keyboard, keyboard + ".Ime", "Keyboard", null));
        shadowOf(app.getSystemService(InputMethodManager.class)).setEnabledInputMethodInfoList(enabledKeyboards);
    }

    void setDefaultKeyboard(String keyboard) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, keyboard + "/.Ime");
    }

    // The config request is answered once the screen has focus, as over a real network
    MainActivity launchAndAnswerConfig() {
        List<Runnable> requests = new ArrayList<>();
        // AsyncTask background work is collected in this list instead of running, so no request
        // can finish before launch returns.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        MainActivity activity = launch();
        // Runs the collected requests on the test thread, making the real HTTP call. Idling the
        // main looper then delivers their results to the activity.
        requests.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static HttpServer startConfigServer(Path keyboards) throws Exception {
        // Port 0 lets the system pick a free port, and configUrl is then pointed at that port.
        HttpServer server = ConfigServer.start(keyboards, 0);
        ThemePaths.configUrl = "http://localhost:" + server.getAddress().getPort() + "/keyboard_config";
        return server;
    }

    Intent nextStartedActivity() {
        // Pops the most recently started activity, or returns null when none is left, so each call
        // uses up one entry.
        return shadowOf(app).getNextStartedActivity();
    }

    void assertStoredTheme() {
        ThemeDatabase database = new ThemeDatabase();
        database.open();
        // Exactly one row means any theme stored before apply was removed, not kept beside the new
        // one.
        assertEquals(1, DatabaseUtils.queryNumEntries(database.database, ThemeDatabase.TABLE));
        assertEquals(app.getPackageName(), database.getSelectedPackage());
        assertEquals("#FFFFFF", database.getTextColor(app.getPackageName()));
        assertEquals("#FF80AB", database.getHintColor(app.getPackageName()));
        // This is read without a selection, which is sound only because the row count was just
        // checked to be one.
        assertEquals(ThemePaths.folderPath + "/" + FONT, database.readColumn("font_style", null, null));
        database.close();
    }

    // The string resources master_app_package, themeclassPackage and mainclassPackage
    static void assertBundledKeyboard() {
        assertEquals(KEYBOARD, ThemeConfig.keyboardPackage);
        assertEquals(KEYBOARD + ".ThemeActivity", ThemeConfig.themeClassName);
        assertEquals(KEYBOARD + ".MainActivity", ThemeConfig.mainClassName);
    }

    @Test
    public void launchShowsApplyButtonAndShimmer() {
        // With no theme keyboard installed or selected, a fresh screen offers apply and hides both
        // applied-state views.
        MainActivity activity = launch();
        assertEquals(View.VISIBLE, activity.applyButton.getVisibility());
        assertEquals(View.GONE, activity.appliedTagImage.getVisibility());
        assertEquals(View.GONE, activity.setThemeButton.getVisibility());
        ShimmerLayout shimmer = activity.findViewById(R.id.shimmer_text);
        assertEquals(ValueAnimator.INFINITE, shadowOf(shimmer.animator).getActualRepeatCount());
        // The band is expected at 1, the animator's end value, once launch has returned.
        assertEquals(1f, shimmer.bandPosition, 0f);
    }

    @Test
    public void applyCopiesFontReplacesStoredThemeBroadcastsAndOpensDisabledKeyboard() throws Exception {
        installKeyboard(KEYBOARD);
        // The folder is created before open because themes.db lives in it.
        new File(ThemePaths.folderPath).mkdirs();
        ThemeDatabase database = new ThemeDatabase();
        database.open();
        database.createTable();
        // A row for another theme checks that apply replaces what is stored rather than adding to
        // it.
        database.insertTheme("other.theme", "#000000", "#000000", "other.ttf");
        database.close();

        // The keyboard is installed but not enabled; in that state the test expects the keyboard's
        // own MainActivity to open.
        launch().applyButton.performClick();

        // Comparing bytes with the bundled asset shows the font was copied whole into the theme
        // folder.
        assertArrayEquals(app.getAssets().open(FONT).readAllBytes(),
                Files.readAllBytes(Path.of(ThemePaths.folderPath, FONT)));
        assertStoredTheme();
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals(1, broadcasts.size());
        assertEquals(new ComponentName(KEYBOARD, KEYBOARD + ".ThemeReceiver"), broadcasts.get(0).getComponent());
        assertEquals("#FFFFFF", broadcasts.get(0).getStringExtra("textColorCode"));
        assertEquals("#FF80AB", broadcasts.get(0).getStringExtra("hintColorCode"));
        assertEquals(FONT, broadcasts.get(0).getStringExtra("fontstyle"));
        assertEquals(app.getPackageName(), broadcasts.get(0).getStringExtra("folderName"));
        assertEquals(new ComponentName(KEYBOARD, KEYBOARD + ".MainActivity"), nextStartedActivity().getComponent());
        assertEquals("Theme is applied.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void applyStopsWhenTheFontCannotBeSaved() throws Exception {
        installKeyboard(KEYBOARD);
        // A file where the theme folder should be: the font can't be written
        new File(ThemePaths.folderPath).createNewFile();

        launch().applyButton.performClick();

        // Nothing after the failed font write may happen: no broadcast and no keyboard screen,
        // only the retry toast.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        assertNull(nextStartedActivity());
        assertEquals("Font could not be saved. Try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void applyRecreatesAnOldTableWithoutFontStyle() {
        installKeyboard(KEYBOARD);
        new File(ThemePaths.folderPath).mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(ThemePaths.folderPath + "/themes.db", null);
        // This is the older shape, with no font_style column and no primary key, which
        // isColumnExists can detect.
        old.execSQL("CREATE TABLE themes (package_name TEXT, text_color TEXT, hint_color TEXT)");
        ContentValues row = new ContentValues();
        row.put("package_name", "other.theme");
        old.insert("themes", null, row);
        old.close();

        // The expected result is the same single four-column row as on a fresh folder, so the old
        // table and its row must have been replaced.
        launch().applyButton.performClick();

        assertStoredTheme();
    }

    @Test
    public void applyToSelectedKeyboardOpensShareScreenAndRelaunchShowsAppliedState() {
        installKeyboard(KEYBOARD);
        enableKeyboard(KEYBOARD);
        // Installed, enabled and default means the theme's keyboard is fully in use.
        setDefaultKeyboard(KEYBOARD);

        launch().applyButton.performClick();
        assertEquals(ShareActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        // A new activity instance has to show the applied state by itself, from state that
        // outlives the first instance.
        MainActivity activity = launch();
        assertEquals(View.VISIBLE, activity.backgroundLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.appliedTagImage.getVisibility());
        assertEquals(View.GONE, activity.applyButton.getVisibility());
        assertEquals(View.VISIBLE, activity.setThemeButton.getVisibility());
        activity.setThemeButton.performClick();
        assertEquals(ShareActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void applyToEnabledKeyboardThatIsNotDefaultShowsInputMethodPicker() {
        installKeyboard(KEYBOARD);
        enableKeyboard(KEYBOARD);
        MainActivity activity = launch();
        // Enabled but not default is the state in which apply is expected to ask the user to
        // switch input method.
        assertTrue(activity.keyboardEnabled);
        assertFalse(activity.keyboardSelected);

        activity.applyButton.performClick();

        // Only checks that no activity or toast follows; the input method picker itself is not
        // observed here.
        assertNull(nextStartedActivity());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void applyWithoutKeyboardSavesThemeAndOffersItsStorePage() {
        // With no keyboard installed, the theme is still saved before the install prompt appears.
        MainActivity activity = launch();
        activity.applyButton.performClick();
        assertStoredTheme();
        assertTrue(activity.installDialog.isShowing());
        activity.installDialog.findViewById(R.id.dialog_close).performClick();
        assertFalse(activity.installDialog.isShowing());

        // A second apply must bring the closed dialog back; OK then opens the store page and
        // closes the dialog.
        activity.applyButton.performClick();
        activity.installDialog.findViewById(R.id.btnOK).performClick();
        // The link names KEYBOARD, the keyboard from the string resources, because offline no
        // server reply replaces it.
        assertEquals("http://play.google.com/store/apps/details?id=" + KEYBOARD, nextStartedActivity().getDataString());
        assertFalse(activity.installDialog.isShowing());
    }

    @Test
    public void serverReplyChoosesTheKeyboardThatApplyThenOpens() throws Exception {
        // The mapping file gives this theme SERVER_KEYBOARD. The network has to be restored for
        // the request to be made.
        HttpServer server = startConfigServer(Path.of("stubs/server/keyboards.properties"));
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
        // Only the server's keyboard is installed and set as default, so apply can succeed only if
        // the reply replaced the bundled KEYBOARD.
        installKeyboard(SERVER_KEYBOARD);
        enableKeyboard(KEYBOARD);
        enableKeyboard(SERVER_KEYBOARD);
        setDefaultKeyboard(SERVER_KEYBOARD);
        try {
            MainActivity activity = launchAndAnswerConfig();
            assertEquals(SERVER_KEYBOARD, ThemeConfig.keyboardPackage);
            assertEquals(SERVER_KEYBOARD + ".ThemeActivity", ThemeConfig.themeClassName);
            assertEquals(SERVER_KEYBOARD + ".MainActivity", ThemeConfig.mainClassName);

            // Apply starts two activities here: the keyboard's ThemeActivity and then the share
            // screen.
            activity.applyButton.performClick();
            // Robolectric hands back the latest started activity first
            assertEquals(ShareActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
            assertEquals(new ComponentName(SERVER_KEYBOARD, SERVER_KEYBOARD + ".ThemeActivity"), nextStartedActivity().getComponent());
            assertEquals("Theme is applied.", ShadowToast.getTextOfLatestToast());
        } finally {
            // Stopping the server in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void errorPageOrNoServerGivesTheBundledKeyboard() throws Exception {
        // With an empty mapping file the server answers every package with the error page and
        // status 500.
        HttpServer server = startConfigServer(folder.newFile("no-themes.properties").toPath());
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
        // The first run gets the error page; the stop at its end means the second run finds no
        // server at all.
        for (int run = 0; run < 2; run++) {
            // Setting other values before each run shows that the launch overwrites them instead
            // of leaving an earlier reply in place.
            ThemeConfig.keyboardPackage = ThemeConfig.themeClassName = ThemeConfig.mainClassName = "earlier.reply";
            launchAndAnswerConfig();
            assertBundledKeyboard();
            server.stop(0);
        }
    }

    @Test
    public void offlineGivesTheBundledKeyboard() throws Exception {
        HttpServer server = startConfigServer(Path.of("stubs/server/keyboards.properties"));
        // The server would answer, but setUp left the device offline, so the bundled values must
        // win.
        ThemeConfig.keyboardPackage = ThemeConfig.themeClassName = ThemeConfig.mainClassName = "earlier.reply";
        try {
            launchAndAnswerConfig();
            assertBundledKeyboard();
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void shareButtonSendsStoreLinkThroughChooser() {
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
        activity.findViewById(R.id.share).performClick();
        Intent chooser = nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the send intent in EXTRA_INTENT; this typed getParcelableExtra form
        // is the one added in API 33.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=" + app.getPackageName(),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backAsksBeforeExit() {
        MainActivity activity = launch();
        // The first back press shows the leave dialog, and No closes it while the activity keeps
        // running.
        activity.onBackPressed();
        activity.leaveDialog.findViewById(R.id.leave_no).performClick();
        assertFalse(activity.leaveDialog.isShowing());
        assertFalse(activity.isFinishing());

        // The dialog can be shown again, and Yes finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.leaveDialog.isShowing());
        activity.leaveDialog.findViewById(R.id.leave_yes).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void giftIconSaysNoAdIsLoaded() {
        // With no ad loaded, tapping the gift icon only shows this toast.
        launch().giftIcon.performClick();
        assertEquals("AD is not loaded try again after few time...", ShadowToast.getTextOfLatestToast());
    }
}
