/*
 * Stores key/value settings as JSON text inside a single-row SQLite table named config. Each
 * ConfigDBKeyName is a column, and each helper instance works on the column given to its
 * constructor, so different instances keep separate JSON objects in the same row with _id 0. Each
 * put reads that column through getJson, sets one key, and writes the whole JSON back. Each get
 * parses the column fresh, so nothing is cached between calls.
 */
package cn.xiaoneng.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.xiaoneng.dbcenter.DbCreatHelper;

import org.json.JSONObject;

public class NtConfigDbHelper {
    public static final String CONFIG_DB_NAME = "config";

    //把上传的值存起来
    public static final String UPLOAD_PUSH_ENABLE = "UPLOAD_PUSH_ENABLE";

    /**
     * 单例实例化
     */
    private volatile static NtConfigDbHelper instance = null;

    // 本类对应的表格字段枚举
    private ConfigDBKeyName configDBKeyName;

    /**
     * Shared by all instances and opened by the first constructor call; later instances reuse it.
     */
    private static SQLiteDatabase writableDatabase;

    public NtConfigDbHelper(ConfigDBKeyName configDBKeyName) {
        this.configDBKeyName = configDBKeyName;
        if (null == writableDatabase) {
            Cursor cursor = null;
            try {
                writableDatabase = new DbCreatHelper(CONFIG_DB_NAME, 1, getCreateConfigSql()).getWritableDatabase();
                cursor = writableDatabase.query(CONFIG_DB_NAME, null, null, null, null, null, null);
                // 说明表中没数据 则提前先生成一个id为0的数据
                if (!cursor.moveToNext()) {
                    ContentValues values = new ContentValues();
                    // An explicit _id of 0 overrides autoincrement, so the "_id = ?" clause with
                    // "0" used by the put methods finds this row.
                    values.put("_id", 0);
                    writableDatabase.insert(CONFIG_DB_NAME, null, values);
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != cursor) cursor.close();
            }
        }
    }

    /**
     * 存值和获取值的时候 会先get出来一个 改完了之后 把整个json字符串放回去并写回数据库
     */
    public void putInt(String k, int v) {
        // Example: with the column holding {"a":1}, putInt("b",2) writes {"a":1,"b":2} back to
        // this column only. Exceptions are dropped here without being printed, unlike in
        // putString.
        try {
            JSONObject jsonObject = getJson();
            jsonObject.put(k, v);
            ContentValues contentValues = new ContentValues();
            contentValues.put(configDBKeyName.toString(), jsonObject.toString());
            writableDatabase.update(CONFIG_DB_NAME, contentValues, "_id = ?", new String[]{"0"});
        } catch (Exception e) {
        }
    }

    public void putString(String k, String v) {
        try {
            JSONObject jsonObject = getJson();
            jsonObject.put(k, v);
            ContentValues contentValues = new ContentValues();
            contentValues.put(configDBKeyName.toString(), jsonObject.toString());
            int update = writableDatabase.update(CONFIG_DB_NAME, contentValues, "_id = ?", new String[]{"0"});
            NtLog.i_logic(update + "requestPermissions");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public int getInt(String k) {
        // optInt returns 0 when the key is missing or cannot be read as a number.
        return getJson().optInt(k);
    }

    public int getInt(String k, int defaultKey) {
        return getJson().optInt(k, defaultKey);
    }

    public String getString(String k) {
        return getJson().optString(k);
    }

    public String getString(String k, String defaultStr) {
        return getJson().optString(k, defaultStr);
    }

    /**
     * Reads this instance's column from the first row and parses it. A column that does not yet
     * hold valid JSON text makes parsing fail and returns an empty JSONObject, so the getters fall
     * back to their defaults and the puts start from an empty object.
     */
    private JSONObject getJson() {
        Cursor cursor = null;
        try {
            cursor = writableDatabase.query(CONFIG_DB_NAME, new String[]{configDBKeyName.toString()}, null, null, null, null, null);
            // The query has no selection; after the constructor's seeding the table holds one row,
            // so the first row is that row.
            cursor.moveToNext();
            String json = cursor.getString(0);
            return new JSONObject(json);
        } catch (Exception E) {
            return new JSONObject();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * 创建一个表子所需要的字段
     */
    private static String getCreateConfigSql() {
        // The column list mirrors every ConfigDBKeyName constant. A new constant needs a matching
        // column here, or SQLite rejects the updates that name it.
        return "create table if not exists " + CONFIG_DB_NAME + "(" +
                "_id integer primary key autoincrement," +
                ConfigDBKeyName.callback + " TEXT," +
                ConfigDBKeyName.token + " TEXT," +
                ConfigDBKeyName.ntid + " TEXT," +
                ConfigDBKeyName.app + " TEXT," +
                ConfigDBKeyName.localConfig + " TEXT," +
                ConfigDBKeyName.NMachineid + " TEXT," +
                ConfigDBKeyName.chatwindowsettings + " TEXT," +
                ConfigDBKeyName.saveServer + " TEXT," +
                ConfigDBKeyName.ntloginuserinfo + " TEXT," +
                ConfigDBKeyName.UPLOAD_PUSH + " TEXT)";
    }

    public void putBoolean(String k, boolean v) {
        try {
            JSONObject jsonObject = getJson();
            jsonObject.put(k, v);
            ContentValues contentValues = new ContentValues();
            contentValues.put(configDBKeyName.toString(), jsonObject.toString());
            int update = writableDatabase.update(CONFIG_DB_NAME, contentValues, "_id = ?", new String[]{"0"});
            NtLog.i_logic(update  + "requestPermissions");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean getBoolean(String k, boolean b) {
        // b is returned when the key is absent or cannot be read as a boolean.
        return getJson().optBoolean(k, b);
    }
}
