/*
 * Wraps a SQLite file, themes.db, in the shared theme folder, with one table keyed by theme
 * package that holds the text colour, hint colour and font path. open must run before any other
 * call, and close releases the handle. createTable, dropTable and isColumnExists let a caller
 * rebuild a table of an older shape. The getters all go through readColumn, which returns one
 * value from the first matching row.
 */
package common.theme.keyboard.core.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import common.theme.keyboard.core.paths.ThemePaths;

// The theme that the keyboard app shows, one row a theme package, in a file shared with the keyboard app
public class ThemeDatabase {
    public static final String TABLE = "themes";
    public SQLiteDatabase database;

    public void open() {
        // SQLite does not create missing directories, so ThemePaths.folderPath has to exist first;
        // the tests call mkdirs before opening.
        database = SQLiteDatabase.openOrCreateDatabase(ThemePaths.folderPath + "/themes.db", null);
    }

    public void close() {
        database.close();
    }

    public void createTable() {
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                + " (package_name TEXT PRIMARY KEY, text_color TEXT, hint_color TEXT, font_style TEXT)");
    }

    public void dropTable() {
        database.execSQL("DROP TABLE IF EXISTS " + TABLE);
    }

    public boolean isColumnExists(String column) {
        Cursor cursor = database.rawQuery("PRAGMA table_info(" + TABLE + ")", null);
        boolean exists = false;
        while (cursor.moveToNext()) {
            exists |= column.equals(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        }
        cursor.close();
        return exists;
    }

    public void clearThemes() {
        database.delete(TABLE, null, null);
    }

    public void insertTheme(String packageName, String textColor, String hintColor, String fontStyle) {
        ContentValues values = new ContentValues();
        values.put("package_name", packageName);
        values.put("text_color", textColor);
        values.put("hint_color", hintColor);
        values.put("font_style", fontStyle);
        // A second insert for the same package_name breaks the primary key and throws unless the
        // old row was removed first, for example with clearThemes.
        database.insertOrThrow(TABLE, null, values);
    }

    public String getTextColor(String packageName) {
        return readColumn("text_color", "package_name = ?", new String[]{packageName});
    }

    public String getHintColor(String packageName) {
        return readColumn("hint_color", "package_name = ?", new String[]{packageName});
    }

    public String getSelectedPackage() {
        // There is no selection here, so this returns whichever row comes first; it names a single
        // theme only while the table holds one row.
        return readColumn("package_name", null, null);
    }

    public String readColumn(String column, String selection, String[] selectionArgs) {
        Cursor cursor = database.query(TABLE, new String[]{column}, selection, selectionArgs, null, null, null, "1");
        // Returns null when no row matches, and also when the stored value is SQL NULL.
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }
}
