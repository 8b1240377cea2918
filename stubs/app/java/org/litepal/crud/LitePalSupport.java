/*
 * Stand-in for LitePal (not served by any registry): the base of the models. Each model is a row
 * of the table named after its class, with a column for each of its fields.
 */
package org.litepal.crud;

import android.content.ContentValues;

import org.litepal.LitePal;

public class LitePalSupport {
    /** The row's id, 0 until the object is saved or when it was not read from the table. */
    long rowId;

    /**
     * Inserts this object as a new row, or writes it into its row when it was saved or read
     * before.
     */
    public boolean save() {
        ContentValues values = LitePal.values(this, false);
        if (rowId > 0) {
            LitePal.db(getClass()).update(LitePal.table(getClass()), values, "id = ?", new String[]{String.valueOf(rowId)});
        } else {
            rowId = LitePal.db(getClass()).insert(LitePal.table(getClass()), null, values);
        }
        return rowId > 0;
    }

    /**
     * Writes the fields that hold other than their default value (null, 0, false) into every row
     * that matches conditions: a where clause, then the values bound to its "?". Returns the
     * number of rows changed.
     */
    public int updateAll(String... conditions) {
        ContentValues values = LitePal.values(this, true);
        if (values.size() == 0) {
            return 0;
        }
        return LitePal.db(getClass()).update(LitePal.table(getClass()), values, LitePal.clause(conditions), LitePal.args(conditions));
    }
}
