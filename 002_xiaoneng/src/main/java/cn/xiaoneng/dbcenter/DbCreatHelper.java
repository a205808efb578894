/*
 * Opens a SQLite database through the app context held by GlobalUtilFactory and runs the given
 * statements in order when the file is first created. Version upgrades run nothing.
 */
package cn.xiaoneng.dbcenter;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import cn.xiaoneng.utils.base.GlobalUtilFactory;

/**
 * 按名字创建数据库，首次创建时执行传入的建表语句
 */
public class DbCreatHelper extends SQLiteOpenHelper {

    private final String[] createSql;

    public DbCreatHelper(String name, int version, String... createSql) {
        super(GlobalUtilFactory.appContext, name, null, version);
        this.createSql = createSql;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : createSql) {
            // Null or empty statements are skipped instead of being passed to execSQL.
            if (!TextUtils.isEmpty(sql)) {
                db.execSQL(sql);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
