// Stand-in for ActiveAndroid, which no registry serves: the members the app calls, on real SQLite.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;

import java.lang.reflect.Field;

public final class ActiveAndroid {

    private static SQLiteDatabase sDatabase;

    /** Opens the database and makes a table for each model, from its @Table and @Column. */
    @SafeVarargs
    public static void initialize(Context context, Class<? extends Model>... models) {
        sDatabase = context.openOrCreateDatabase("activeandroid.db", Context.MODE_PRIVATE, null);
        for (Class<? extends Model> m : models) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + Model.tableName(m) + " (Id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : Model.columns(m)) {
                sql.append(", ").append(f.getAnnotation(Column.class).name()).append(f.getType() == String.class ? " TEXT" : " INTEGER");
            }
            sDatabase.execSQL(sql.append(")").toString());
        }
    }

    public static SQLiteDatabase getDatabase() {
        return sDatabase;
    }
}
