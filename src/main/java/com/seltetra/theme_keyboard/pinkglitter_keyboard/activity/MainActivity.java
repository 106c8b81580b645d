/*
 * Lets the user apply this theme package to a separate keyboard app and then sends them to the
 * keyboard, the input method picker or the share screen. On create it loads the keyboard package
 * and activity class names into ThemeConfig's static fields, from a server reply when online or
 * from string resources otherwise, and shows an "applied" state when this package is already the
 * selected theme of the default keyboard. An apply tap, after an interstitial closes, copies a
 * bundled font into the shared theme folder, rewrites the theme row in ThemeDatabase and
 * broadcasts the change explicitly to each matching receiver. The keyboardEnabled and
 * keyboardSelected flags are refreshed on every window focus change and read by applyTheme to
 * choose the next screen.
 */
package com.seltetra.theme_keyboard.pinkglitter_keyboard.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.seltetra.theme_keyboard.pinkglitter_keyboard.mApp;
import com.seltetra.theme_keyboard.pinkglitter_keyboard.view.ShimmerLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import my.photo.picture.keyboard.keyboard.theme.pinkglitter_keyboard.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import common.ads.sdk.manager.AdHelper;
import common.ads.sdk.manager.AdManager;
import common.theme.keyboard.core.config.ThemeConfig;
import common.theme.keyboard.core.database.ThemeDatabase;
import common.theme.keyboard.core.loader.AdLoader;
import common.theme.keyboard.core.paths.ThemePaths;
import com.squareup.picasso.Picasso;

public class MainActivity extends Activity {
    /**
     * Second editor on the same preferences as editor, created in initThemeSettings; applyTheme
     * uses it only to write "staticTheme" as false. Like editor it is static and stays null until
     * initThemeSettings has run.
     */
    public static SharedPreferences.Editor staticThemeEditor;
    /**
     * Filled by the delayed check posted in onStop and compared there with this app's package
     * name.
     */
    public String processName = "";
    public ImageView applyButton, appliedTagImage;
    public ImageView setThemeButton;
    public File fontFile, fontFolder;
    public ImageView backgroundImage;
    public String defaultInputMethod;
    public ComponentName defaultInputMethodComponent;
    /**
     * keyboardInstalled is set in initThemeSettings and again on each apply tap; keyboardEnabled
     * and keyboardSelected are recomputed in onWindowFocusChanged and read by applyTheme.
     */
    public boolean keyboardInstalled, keyboardSelected, keyboardEnabled;
    public AlertDialog leaveDialog, installDialog;
    public ThemeDatabase themeDatabase;
    public RelativeLayout bannerAdLayout;
    public static SharedPreferences preferences;
    public static SharedPreferences.Editor editor;
    public RelativeLayout backgroundLayout;
    /**
     * Loaded from the theme_color and hint_color string resources at the end of initThemeSettings;
     * both go into the database row and the broadcast extras.
     */
    public static String textColorCode, hintColorCode;
    public ImageView giftIcon;
    /**
     * Cancelled in onWindowFocusChanged as soon as the keyboard is found enabled.
     */
    public AdLoader adLoader;

    /**
     * Needs themeDatabase, editor and staticThemeEditor from initThemeSettings and
     * defaultInputMethodComponent from readDefaultInputMethod. It stores the row, saves
     * preferences, broadcasts the change and then picks one of three routes from the enabled and
     * selected flags.
     */
    public void applyTheme() {
        fontFolder = new File(ThemePaths.folderPath);
        fontFolder.mkdirs();


        // The same font_path string names both the bundled asset and the copied file, so this
        // absolute path points at the copy made by copyFontFromAssets.
        fontFile = new File(fontFolder + "/" + mApp.getInstance().getString(R.string.font_path));
        String path = fontFile.getAbsolutePath();


        boolean isColumnExists = false;

        // Each database step opens and closes the database on its own; if the column check throws,
        // isColumnExists stays false and the table is rebuilt below.
        try {
            themeDatabase.open();
            isColumnExists = themeDatabase.isColumnExists("font_style");
            themeDatabase.close();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The column exists, so the table keeps its schema and clearThemes runs before this
        // package's row is inserted.
        if (isColumnExists) {
            Log.w("msg", " ColumnExists ");
            try {
                themeDatabase.open();
                themeDatabase.clearThemes();
                themeDatabase.insertTheme(mApp.getInstance().getPackageName(), textColorCode, hintColorCode, path);
                themeDatabase.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // Without the font_style column the table is dropped and created again before the
            // insert; an exception in any step skips the steps after it, the insert included.
            try {
                themeDatabase.open();
                themeDatabase.dropTable();
                themeDatabase.close();

                themeDatabase.open();
                themeDatabase.createTable();
                themeDatabase.close();

                themeDatabase.open();
                themeDatabase.insertTheme(mApp.getInstance().getPackageName(), textColorCode, hintColorCode, path);
                themeDatabase.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Carries the colours, the font file name (not the full path) and this package name as
        // folderName, with position and folderPosition fixed at 0.
        Intent i = new Intent();

        i.setAction("OUT_MY_PHOTO_KEYBOARD_THEME_CHANGED");


        i.putExtra("isOnline", true);

        i.putExtra("position", 0);
        i.putExtra("textColorCode", textColorCode);
        i.putExtra("hintColorCode", hintColorCode);
        i.putExtra("fontstyle", mApp.getInstance().getString(R.string.font_path));
        i.putExtra("folderName", mApp.getInstance().getPackageName());
        Log.w("msg", "foldername" + mApp.getInstance().getPackageName());
        i.putExtra("folderPosition", 0);
        // commit writes synchronously; the two editors are separate Editor objects, so each must
        // be committed for its own change to be saved.
        editor.putString("selectedTheme", ThemeConfig.selectedTheme);
        Log.w("msg", "selectedTheme11" + ThemeConfig.selectedTheme);
        staticThemeEditor.putBoolean("staticTheme", false);
        editor.commit();
        staticThemeEditor.commit();

        i.putExtra("photochange", true);
        // These flags are queued on editor after its first commit, so the second commit below is
        // needed to store them.
        editor.putBoolean("isPhotoSet", true);
        editor.putBoolean("isLandScapePhotoSet", true);

        editor.putBoolean("onlineThemeSelected", true);
        editor.commit();

        // Deliver the theme change explicitly to every receiver that listens for it
        List<ResolveInfo> receivers = mApp.getInstance().getPackageManager().queryBroadcastReceivers(i, 0);

        // Each receiver gets its own copy of the intent with an explicit component, so setting one
        // target never changes the others; explicit broadcasts also reach manifest receivers that
        // recent Android versions skip for implicit ones.
        for (ResolveInfo receiver : receivers) {
            Intent j = new Intent(i);
            j.setComponent(new ComponentName(receiver.activityInfo.applicationInfo.packageName, receiver.activityInfo.name));
            mApp.getInstance().sendBroadcast(j);
        }


        // Keyboard not enabled: open the keyboard app's main screen; if the configured class
        // cannot be started, the resource default main class is tried, and that second start is
        // not guarded.
        if (!keyboardEnabled) {
            try {
                Intent i2 = new Intent();
                i2.setComponent(new ComponentName(ThemeConfig.keyboardPackage, ThemeConfig.mainClassName));
                i2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i2);
            } catch (Exception e) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(ThemeConfig.keyboardPackage, ThemeConfig.defaultMainClass));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
            Toast.makeText(mApp.getInstance(), "Theme is applied.", Toast.LENGTH_SHORT).show();
        } else {
            // keyboardEnabled is already true in this branch, so only keyboardSelected decides
            // between the share screen and the checks below.
            if (keyboardEnabled && keyboardSelected) {
                openShareActivity();
            } else {
                // matches treats keyboardPackage as a regular expression over the whole package
                // name, so a dot in it matches any single character, e.g. "a.b" matches both "a.b"
                // and "axb".
                if (defaultInputMethodComponent.getPackageName().matches(ThemeConfig.keyboardPackage)) {
                    try {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName(ThemeConfig.keyboardPackage, ThemeConfig.themeClassName));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName(ThemeConfig.keyboardPackage, ThemeConfig.defaultThemeClass));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                    Toast.makeText(mApp.getInstance(), "Theme is applied.", Toast.LENGTH_SHORT).show();
                    openShareActivity();
                } else {
                    // Enabled but not the default input method: the system picker lets the user
                    // switch, and the next focus change refreshes keyboardSelected for the
                    // following tap.
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null)
                        inputMethodManager.showInputMethodPicker();
                    else
                        Toast.makeText(MainActivity.this, "Error", Toast.LENGTH_LONG).show();
                }

            }
        }
    }

    /**
     * Tests the text of the enabled input method list for the package name as a substring, so a
     * longer package such as "pkg.kbd2" also matches "pkg.kbd".
     */
    public final boolean isKeyboardEnabled() {
        InputMethodManager inputMethodManager = (InputMethodManager) mApp.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> inputMethodList = inputMethodManager.getEnabledInputMethodList();
        if (inputMethodList.toString().contains(ThemeConfig.keyboardPackage))
            return true;
        else
            return false;
    }

    /**
     * Runs after fetchKeyboardConfig in onCreate and needs initViews done first, because it sets
     * backgroundImage and the button visibilities.
     */
    public final void initThemeSettings() {


        preferences = getSharedPreferences(ThemeConfig.preferencesName, Context.MODE_PRIVATE);
        editor = preferences.edit();
        staticThemeEditor = preferences.edit();
        themeDatabase = new ThemeDatabase();
        try {
            // The database stays open through getSelectedPackage below and is closed only after
            // that check.
            themeDatabase.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Resource defaults are loaded first so the null checks below can fall back to them.
        ThemeConfig.masterPackage = getResources().getString(R.string.master_app_package);

        ThemeConfig.defaultThemeClass = getResources().getString(R.string.themeclassPackage);

        ThemeConfig.defaultMainClass = getResources().getString(R.string.mainclassPackage);

        readDefaultInputMethod();
        backgroundImage.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        backgroundImage.setImageResource(R.drawable.bg);
        // Fills any field still unset, including when fetchKeyboardConfig copied masterPackage
        // before it was read from resources; values already set by the network task are kept.
        if (ThemeConfig.keyboardPackage == null) {
            ThemeConfig.keyboardPackage = ThemeConfig.masterPackage;
        }
        if (ThemeConfig.themeClassName == null) {
            ThemeConfig.themeClassName = ThemeConfig.defaultThemeClass;
        }
        if (ThemeConfig.mainClassName == null) {
            ThemeConfig.mainClassName = ThemeConfig.defaultMainClass;
        }
        // Checked once here for the initial view state; the apply listener checks again in case
        // the keyboard was installed later.
        keyboardInstalled = isPackageInstalled(ThemeConfig.keyboardPackage, mApp.getInstance());
        try {
            // Local variable that hides the field of the same name; it is read only for the
            // visibility check below, and any exception leaves the views in their layout state.
            ComponentName defaultInputMethodComponent = ComponentName.unflattenFromString(Settings.Secure.getString(mApp.getInstance().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD));
            // Show the "applied" state when this theme is already active in the selected keyboard
            if (mApp.getInstance().getPackageName().equals(themeDatabase.getSelectedPackage())) {
                // All three must hold: keyboard installed, enabled and the current default; the
                // applied state then hides the apply button and shows the set theme button.
                if (keyboardInstalled && isKeyboardEnabled() && defaultInputMethodComponent.getPackageName().matches(ThemeConfig.keyboardPackage)) {
                    backgroundLayout.setVisibility(View.VISIBLE);
                    appliedTagImage.setVisibility(View.VISIBLE);
                    applyButton.setVisibility(View.GONE);
                    setThemeButton.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            themeDatabase.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Loaded last; applyTheme and saveThemeToDatabase read these static values.
        textColorCode = getResources().getString(R.string.theme_color);
        hintColorCode = getResources().getString(R.string.hint_color);

    }

    /**
     * The network request is asynchronous, so onCreate goes on to initThemeSettings while it runs,
     * and its onPostExecute may overwrite ThemeConfig values afterwards.
     */
    public final void fetchKeyboardConfig() {
        // Online: ask the server which keyboard app to use; offline: use the bundled defaults
        if (isNetworkAvailable()) {
            new ThemeConfigTask().execute(ThemePaths.configUrl);
        } else {
            ThemeConfig.keyboardPackage = ThemeConfig.masterPackage;
            ThemeConfig.themeClassName = ThemeConfig.defaultThemeClass;
            ThemeConfig.mainClassName = ThemeConfig.defaultMainClass;
        }
    }

    /**
     * Same table check, rebuild and insert as applyTheme but with no broadcast or navigation;
     * handleApplyTheme calls it when the keyboard is not installed, so the row exists before
     * installation. fontFolder must already be set, as the apply listener does.
     */
    public final void saveThemeToDatabase() {

        fontFile = new File(fontFolder + "/" + mApp.getInstance().getString(R.string.font_path));
        String path = fontFile.getAbsolutePath();
        Log.w("msg", "path=====))" + path);

        boolean isColumnExists = false;

        try {
            themeDatabase.open();
            isColumnExists = themeDatabase.isColumnExists("font_style");
            themeDatabase.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isColumnExists) {
            Log.w("msg", "install isColumnExists");
            try {
                themeDatabase.open();
                themeDatabase.clearThemes();
                themeDatabase.insertTheme(mApp.getInstance().getPackageName(), textColorCode, hintColorCode, path);
                // Reads the stored colours back while the database is still open, to log what
                // insertTheme saved.
                Log.w("msg", "gettexty1 ==" + themeDatabase.getTextColor(mApp.getInstance().getPackageName()));
                Log.w("msg", "gethint1==" + themeDatabase.getHintColor(mApp.getInstance().getPackageName()));
                Log.w("msg", "getpath1==" + path);
                themeDatabase.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Log.w("msg", "install else isColumnExists");
            try {
                themeDatabase.open();
                themeDatabase.dropTable();
                themeDatabase.close();

                themeDatabase.open();
                themeDatabase.createTable();
                themeDatabase.close();

                themeDatabase.open();
                themeDatabase.insertTheme(mApp.getInstance().getPackageName(), textColorCode, hintColorCode, path);
                Log.w("msg", "gettexty ==" + themeDatabase.getTextColor(mApp.getInstance().getPackageName()));
                Log.w("msg", "gethint ==" + themeDatabase.getHintColor(mApp.getInstance().getPackageName()));
                Log.w("msg", "getpath ==" + path);
                themeDatabase.close();
            } catch (Exception e) {
                Log.w("msg", "Exception====>" + e.getMessage());
                e.printStackTrace();
            }

        }
    }

    /**
     * The exit dialog is shown from the ad listener's onAdClosed callback rather than by finishing
     * straight away.
     */
    @Override
    public void onBackPressed() {
        AdManager.getInstance().showInterstitial(new AdManager.AdListener() {
            @Override
            public void onAdClosed() {
                showExitDialog();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Order below matters: initViews fills the fields that initThemeSettings changes, and
        // fetchKeyboardConfig runs first so offline defaults are in place before the null checks.
        setContentView(R.layout.main_activity);

        // The ad SDK is set up only once per process; ads are loaded from its completion callback.
        if (!AdManager.getInstance().isInitialized()) {
            AdHelper.initialize(MainActivity.this, new AdHelper.AdCloseCallback() {
                @Override
                public void onComplete(Context context) {
                    AdManager.getInstance().loadAds();
                }
            });
        }


        bannerAdLayout = findViewById(R.id.banner_ad);
        AdManager.getInstance().showBanner(bannerAdLayout);
        // Given the application context so it does not hold on to this activity.
        adLoader = new AdLoader(this.getApplicationContext(), true);
        initViews();
        fetchKeyboardConfig();
        initThemeSettings();
        ShimmerLayout shimmerLayout = findViewById(R.id.shimmer_text);
        shimmerLayout.startShimmer();
        applyButton.setOnClickListener(new ApplyClickListener());
        setThemeButton.setOnClickListener(new ShareClickListener());
        giftIcon.setOnClickListener(new AdNotLoadedClickListener());
    }

    /**
     * A dialog still showing when the activity is destroyed is dismissed here to release its
     * window.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        AdManager.getInstance().destroy();

        if (leaveDialog != null) {
            if (leaveDialog.isShowing()) {
                leaveDialog.dismiss();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AdManager.getInstance().pause();

    }

    @Override
    public void onResume() {
        super.onResume();
        AdManager.getInstance().resume();
    }

    /**
     * Schedules a check 500 ms after stopping: if the first listed process (API above 20) or the
     * top task's package (older APIs) is not this app, the process is ended with System.exit(0).
     */
    @Override
    public void onStop() {
        final ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        // Shortly after stopping, end the process if another app is now in the foreground
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                    processName = activityManager.getRunningAppProcesses().get(0).processName;
                } else {
                    ComponentName task = activityManager.getRunningTasks(1).get(0).topActivity;
                    processName = task.getPackageName();
                }
                if (!processName.equals(getPackageName()))
                    System.exit(0);
            }

        }, 500);
        super.onStop();
    }

    /**
     * Runs again each time the window regains focus, for example after the input method picker or
     * settings close, so the flags read by applyTheme match the current system state.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        keyboardEnabled = isKeyboardEnabled();
        if (keyboardEnabled) {
            try {
                // Once the keyboard is enabled the ad loader is cancelled; any exception from
                // cancel is ignored.
                if (adLoader != null) {
                    adLoader.cancel();
                }
            } catch (Exception e) {
            }

        }
        readDefaultInputMethod();
        // Uses the component just re-read from settings, with the same regular expression match as
        // applyTheme.
        keyboardSelected = defaultInputMethodComponent.getPackageName().matches(ThemeConfig.keyboardPackage);
    }

    /**
     * Builds the custom leave dialog: yes dismisses it and finishes the activity, no only
     * dismisses it.
     */
    public final void showExitDialog() {
        try {
            AlertDialog.Builder leaveDialogBuilder = new AlertDialog.Builder(MainActivity.this);
            View parent = getLayoutInflater().inflate(R.layout.app_leave_exit, null);
            ImageView yes = parent.findViewById(R.id.leave_yes);
            ImageView no = parent.findViewById(R.id.leave_no);
            RelativeLayout leaveLayout = parent.findViewById(R.id.leave_layout);
            // setPadding takes pixels, so the visible padding changes with screen density.
            leaveLayout.setPadding(30, 50, 30, 50);
            leaveDialogBuilder.setView(parent);
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (leaveDialog != null) {
                        if (leaveDialog.isShowing()) {
                            leaveDialog.dismiss();
                        }
                    }
                    finish();
                }
            });

            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (leaveDialog != null) {
                        if (leaveDialog.isShowing()) {
                            leaveDialog.dismiss();
                        }
                    }
                }
            });
            try {
                leaveDialog = leaveDialogBuilder.create();
                // A finishing activity cannot show a dialog, so it is finished instead.
                if (!MainActivity.this.isFinishing()) {
                    leaveDialog.show();
                    leaveDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                        }
                    });
                    // Transparent window background so only the custom layout's own background is
                    // drawn.
                    leaveDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                } else {
                    finish();
                }
            } catch (Exception e) {
                // If creating or showing the dialog throws, the activity is finished anyway so
                // back still leaves.
                e.printStackTrace();
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before initThemeSettings and before the listeners are attached in onCreate, because
     * those use these fields.
     */
    public final void initViews() {
        backgroundImage = findViewById(R.id.img1);
        appliedTagImage = findViewById(R.id.applied_tag);
        backgroundLayout = findViewById(R.id.background);
        giftIcon = findViewById(R.id.gift_icon);
        try {
            // If the drawable is not an AnimationDrawable the cast throws and the icon stays
            // static.
            giftIcon.setBackgroundResource(R.drawable.gifanim);
            AnimationDrawable frameAnimation = (AnimationDrawable) giftIcon.getBackground();
            frameAnimation.start();
        } catch (Exception e) {
        }

        applyButton = findViewById(R.id.apply);
        setThemeButton = findViewById(R.id.set_theme);

        // Picasso loads the button images into the views asynchronously.
        Picasso.with(MainActivity.this).load(R.drawable.apply).into(applyButton);
        Picasso.with(MainActivity.this).load(R.drawable.done).into(appliedTagImage);
        Picasso.with(MainActivity.this).load(R.drawable.applied_theme).into(setThemeButton);
    }

    /**
     * Copies the bundled font asset into fontFolder under the same file name and returns true only
     * when the copy finished; try-with-resources closes both streams on success and failure.
     */
    public final boolean copyFontFromAssets() {
        // mkdir creates one level only; the apply listener has already called mkdirs for the full
        // path.
        if (!fontFolder.exists()) {
            fontFolder.mkdir();
        }
        AssetManager assetManager = getAssets();
        try (InputStream in = assetManager.open(mApp.getInstance().getString(R.string.font_path));
             OutputStream out = new FileOutputStream(fontFolder + "/" + mApp.getInstance().getString(R.string.font_path))) {
            copyStream(in, out);
            out.flush();
            return true;
        } catch (Exception e) {
            Log.e("tag", "Font copy failed", e);
            // Leave no partial font behind, so that the next apply copies it again
            fontFile.delete();
            Toast.makeText(MainActivity.this, "Font could not be saved. Try again.", Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * The setting holds a flattened component "package/class"; unflattenFromString splits it at
     * the slash, so "pkg.kbd/.Service" gives package "pkg.kbd".
     */
    public final void readDefaultInputMethod() {
        defaultInputMethod = Settings.Secure.getString(mApp.getInstance().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        defaultInputMethodComponent = ComponentName.unflattenFromString(defaultInputMethod);
    }

    /**
     * Not installed: the theme row is saved first and the install dialog opens for the master
     * package. Installed: applyTheme runs at once with the current flags, and keyboardSelected is
     * recomputed 4000 ms later.
     */
    public final void handleApplyTheme() {
        if (!keyboardInstalled) {
            saveThemeToDatabase();
            ThemeConfig.keyboardPackage = ThemeConfig.masterPackage;
            showInstallDialog();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Reuses the last component read by readDefaultInputMethod; it is not re-read
                    // from settings here.
                    boolean isKeyboardSelected = defaultInputMethodComponent.getPackageName().matches(ThemeConfig.keyboardPackage);

                    if (isKeyboardSelected) {
                        keyboardSelected = true;
                    } else {
                        keyboardSelected = false;
                    }


                }
            }, 4000);
            applyTheme();
        }
    }

    /**
     * True whenever an active network is reported, whether or not it is connected yet.
     */
    public final boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null;
    }

    /**
     * NEW_TASK with CLEAR_TASK empties the current task, so this activity is not on the back stack
     * behind the share screen.
     */
    public final void openShareActivity() {
        Intent shareIntent = new Intent(this, ShareActivity.class);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(shareIntent);
    }

    /**
     * Close only dismisses the dialog; OK opens the store details page for
     * ThemeConfig.keyboardPackage, which handleApplyTheme has just set to the master package.
     */
    public final void showInstallDialog() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.install_dialogexit, null);

        dialogBuilder.setView(dialogView);
        ImageView btnOK = dialogView.findViewById(R.id.btnOK);
        RelativeLayout close = dialogView.findViewById(R.id.dialog_close);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                installDialog.dismiss();
            }
        });

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + ThemeConfig.keyboardPackage));
                startActivity(i);
                installDialog.dismiss();
            }
        });

        installDialog = dialogBuilder.create();
        installDialog.show();
        installDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
     * turned into false.
     */
    public final boolean isPackageInstalled(String uri, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return false;
    }

    /**
     * Copies in 1024-byte chunks, writing only the count each read returns, until read gives -1;
     * closing the streams is left to the caller.
     */
    public final void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * After the ad closes: re-checks installation, makes the font folder and copies the font only
     * when the file is missing, so an existing file is reused; a failed copy stops the apply.
     */
    public class ApplyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AdManager.getInstance().showInterstitial(new AdManager.AdListener() {
                @Override
                public void onAdClosed() {
                    keyboardInstalled = isPackageInstalled(ThemeConfig.keyboardPackage, mApp.getInstance());
                    fontFolder = new File(ThemePaths.folderPath);
                    fontFolder.mkdirs();
                    fontFile = new File(fontFolder + "/" + mApp.getInstance().getString(R.string.font_path));
                    if (!fontFile.exists() && !copyFontFromAssets()) {
                        return;
                    }
                    handleApplyTheme();
                }
            });
        }
    }

    /**
     * Opens the share screen once the interstitial closes.
     */
    public class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AdManager.getInstance().showInterstitial(new AdManager.AdListener() {
                @Override
                public void onAdClosed() {
                    openShareActivity();
                }
            });
        }
    }

    /**
     * Shows the not-loaded toast from onAdClosed, after the interstitial step ends.
     */
    public class AdNotLoadedClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AdManager.getInstance().showInterstitial(new AdManager.AdListener() {
                @Override
                public void onAdClosed() {
                    Toast.makeText(MainActivity.this, "AD is not loaded try again after few time...", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Posts this app's package name to the config URL and turns the reply into the keyboard
     * package and class names in ThemeConfig.
     */
    public class ThemeConfigTask extends AsyncTask<String, String, String> {

        @Override
        public String doInBackground(String... params) {

            HttpClient httpClient;
            HttpPost httpPost;
            try {
                httpClient = new DefaultHttpClient();
                httpPost = new HttpPost(params[0]);
                HttpParams httpParameters = httpClient.getParams();
                // Connect and read timeouts of 5000 ms each; a timeout raises an IOException,
                // which makes the task return null.
                HttpConnectionParams.setSoTimeout(httpParameters, 5000);
                HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
                List<NameValuePair> nameValuePairs = new ArrayList<>(2);
                try {
                    // Sent as the form field pkg_name; the body is URL-encoded by
                    // UrlEncodedFormEntity.
                    nameValuePairs.add(new BasicNameValuePair("pkg_name", getPackageName()));
                } catch (Exception e) {

                }
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity entity = response.getEntity();

                if (entity != null) {
                    // The body is trimmed so surrounding whitespace does not change the later
                    // checks; a reply with no entity falls through to null.
                    String retSrc = EntityUtils.toString(entity);
                    return retSrc.trim();
                }

            } catch (MalformedURLException e) {

                e.printStackTrace();
            } catch (IOException e1) {

                e1.printStackTrace();
            }
            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(String result1) {
            super.onPostExecute(result1);
            Log.w("msg", "onPostExecute");
            // No reply, or this server error page text, restores all three resource defaults.
            if (result1 == null
                    || result1.matches("The page cannot be displayed because an internal server error has occurred.")) {

                ThemeConfig.keyboardPackage = ThemeConfig.masterPackage;
                ThemeConfig.themeClassName = ThemeConfig.defaultThemeClass;
                ThemeConfig.mainClassName = ThemeConfig.defaultMainClass;

            } else {
                try {
                    // Expects the keys response, themeclass and mainclass; if any is missing,
                    // getString throws before any assignment, so all three ThemeConfig fields keep
                    // their previous values.
                    JSONObject jsonObject = new JSONObject(result1);
                    Log.w("msg", " result lenght " + result1.length());
                    if (result1.length() > 0 && result1 != null) {
                        String pkg_name = jsonObject.getString("response");

                        String themeClass = jsonObject.getString("themeclass");

                        String mainClass = jsonObject.getString("mainclass");
                        Log.w("msg", "pkg_name11" + pkg_name);
                        Log.w("msg", "themeclass " + themeClass);
                        Log.w("msg", "mainclass " + mainClass);
                        try {
                            ThemeConfig.keyboardPackage = pkg_name;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            ThemeConfig.themeClassName = themeClass;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            ThemeConfig.mainClassName = mainClass;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        ThemeConfig.keyboardPackage = ThemeConfig.masterPackage;
                        ThemeConfig.themeClassName = ThemeConfig.defaultThemeClass;
                        ThemeConfig.mainClassName = ThemeConfig.defaultMainClass;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
