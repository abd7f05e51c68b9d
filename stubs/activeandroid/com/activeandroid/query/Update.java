// Stand-in for ActiveAndroid's Update: UPDATE table SET set WHERE where, values bound as parameters.
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Update {

    private final Class<? extends Model> mType;
    private String mSet;
    private String mWhere;
    private final List<Object> mArgs = new ArrayList<>();

    public Update(Class<? extends Model> type) {
        mType = type;
    }

    /**
     * Arguments bind in the order the calls add them, so set must come before where. In
     * ActiveAndroid, set returns a separate Set object, and only that object offers where, which
     * forces the order.
     */
    public Update set(String set, Object... args) {
        mSet = set;
        Collections.addAll(mArgs, args);
        return this;
    }

    public Update where(String where, Object... args) {
        mWhere = where;
        Collections.addAll(mArgs, args);
        return this;
    }

    public void execute() {
        ActiveAndroid.getDatabase().execSQL("UPDATE " + Model.tableName(mType) + " SET " + mSet
                + (mWhere == null ? "" : " WHERE " + mWhere), mArgs.toArray());
    }
}
