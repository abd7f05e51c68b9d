// Stand-in for ActiveAndroid's Model: a row of the table named by @Table, its fields marked @Column.
package com.activeandroid;

import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class Model {

    public static String tableName(Class<? extends Model> type) {
        return type.getAnnotation(Table.class).name();
    }

    static List<Field> columns(Class<? extends Model> type) {
        List<Field> fields = new ArrayList<>();
        for (Field f : type.getDeclaredFields()) {
            if (f.isAnnotationPresent(Column.class)) fields.add(f);
        }
        return fields;
    }

    /** Sets the fields from the cursor's current row (long, boolean and String columns). */
    public final void loadFromCursor(Cursor c) throws IllegalAccessException {
        for (Field f : columns(getClass())) {
            int i = c.getColumnIndexOrThrow(f.getAnnotation(Column.class).name());
            f.setAccessible(true);
            if (f.getType() == String.class) f.set(this, c.getString(i));
            else if (f.getType() == boolean.class) f.setBoolean(this, c.getInt(i) != 0);
            else f.setLong(this, c.getLong(i));
        }
    }
}
