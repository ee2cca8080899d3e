/*
 * Sets up process-wide state when the app starts: it opens the database and creates the room,
 * device and BLE log tables, keeps the theme choice in shared preferences, and tracks each live
 * activity so exit() can finish them all. Other classes read liteDatabase directly, so they depend
 * on onCreate having run first. Activities join the list when created and leave it when destroyed,
 * through the lifecycle callbacks this class registers on itself. BleManager is initialised last,
 * once the database is ready.
 */
package com.ixreno;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.ixreno.konshine.database.DatabaseManager;
import com.ixreno.konshine.util.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：打开数据库并建表，保存主题，记录打开的界面以便退出
 */
public class KonshineApplication extends Application implements Application.ActivityLifecycleCallbacks {
    private static final String INT = DatabaseManager.Fields.FieldType.FIELD_TYPE_INTEGER;
    private static final String TEXT = DatabaseManager.Fields.FieldType.FIELD_TYPE_TEXT;

    public static SQLiteDatabase liteDatabase;
    private static SharedPreferences preferences;
    private static final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // The preferences file takes its name from TABLE_THEME, and getThemeID returns 0 until
        // setThemeID has stored a value.
        preferences = getSharedPreferences(Constants.TABLE_THEME, MODE_PRIVATE);
        liteDatabase = DatabaseManager.getDatabase(this, Constants.DATABASE_NAME);
        // Arguments after the table name alternate column name and type, so this call yields three
        // columns: roomID, orderID and roomName.
        createTable(Constants.TABLE_ROOM_NAME, "roomID", INT, "orderID", INT, "roomName", TEXT);
        createTable(Constants.TABLE_DEVICE_NAME, "ID", INT, "devName", TEXT, "alias", TEXT, "addr", TEXT, "port", INT,
                "devType", INT, "Rate", INT, "roomID", INT, "IconPath", TEXT, "IconId", INT);
        createTable(Constants.TABLE_BLE_LOG, "LogTime", INT, "LogData", TEXT, "IsWrite", INT, "Describe", TEXT);
        // The list is static, so it is emptied here before callbacks start adding to it.
        activities.clear();
        registerActivityLifecycleCallbacks(this);
        com.ixreno.konshine.blemanager.BleManager.init(this);
    }

    /** 建表，参数为字段名与类型交替 */
    private static void createTable(String table, String... nameAndType) {
        List<DatabaseManager.Fields> fields = new ArrayList<>();
        // Steps over name/type pairs; with an odd count, nameAndType[i + 1] throws on the last
        // name.
        for (int i = 0; i < nameAndType.length; i += 2) {
            fields.add(new DatabaseManager.Fields(nameAndType[i], nameAndType[i + 1]));
        }
        // The null argument and the field list are passed straight to DatabaseManager, which
        // builds the table.
        DatabaseManager.createTable(liteDatabase, table, null, fields);
    }

    public static int getThemeID() {
        return preferences.getInt("ThemeID", 0);
    }

    public static void setThemeID(int themeID) {
        preferences.edit().putInt("ThemeID", themeID).apply();
    }

    /** 退出应用：关闭所有界面 */
    public static void exit() {
        // Iterates over a copy so that removals made by onActivityDestroyed cannot disturb the
        // loop.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Every activity in the process is recorded here, not only subclasses of BaseActivity.
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
