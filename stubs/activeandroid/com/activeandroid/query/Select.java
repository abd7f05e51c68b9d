// Stand-in for ActiveAndroid's Select: the models whose rows match where, values bound as parameters.
package com.activeandroid.query;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public final class Select {

    private Class<? extends Model> mType;
    private String mWhere;
    private String[] mArgs = {};

    public Select from(Class<? extends Model> type) {
        mType = type;
        return this;
    }

    public Select where(String where, Object... args) {
        mWhere = where;
        mArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) mArgs[i] = String.valueOf(args[i]);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        List<T> list = new ArrayList<>();
        try (Cursor c = ActiveAndroid.getDatabase().rawQuery("SELECT * FROM " + Model.tableName(mType)
                + (mWhere == null ? "" : " WHERE " + mWhere), mArgs)) {
            while (c.moveToNext()) {
                // Builds a new instance for every row, unlike ActiveAndroid, which hands back the
                // cached instance for a row id it has already loaded.
                T model = (T) mType.getDeclaredConstructor().newInstance();
                model.loadFromCursor(c);
                list.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return list;
    }
}
