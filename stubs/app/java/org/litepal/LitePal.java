/*
 * Stand-in for LitePal (not served by any registry): the models' tables in one SQLite database of
 * the app (android.database.sqlite). A model's table is named after its class and made, on first
 * use, from its fields (String, int, long, double, float, boolean) plus an "id" key. Conditions
 * are a where clause followed by the values bound to its "?".
 */
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import org.litepal.crud.LitePalSupport;
import org.litepal.crud.callback.FindMultiCallback;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class LitePal {
    private static final String DB_NAME = "litepal.db";
    private static Context context;
    private static SQLiteDatabase database;
    private static final Set<Class<?>> tables = new HashSet<>();

    public static synchronized void initialize(Context context) {
        LitePal.context = context;
        database = null;
        tables.clear();
    }

    public static <T> T find(Class<T> cls, long id) {
        List<T> list = query(cls, "id = ?", new String[]{String.valueOf(id)}, null, null);
        return list.isEmpty() ? null : list.get(0);
    }

    public static <T> T findFirst(Class<T> cls) {
        List<T> list = query(cls, null, null, "id asc", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public static <T> T findLast(Class<T> cls) {
        List<T> list = query(cls, null, null, "id desc", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public static <T> List<T> findAll(Class<T> cls) {
        return query(cls, null, null, null, null);
    }

    /**
     * Reads the table on a worker thread; listen's callback gets the rows on the main thread.
     */
    public static <T> FindMultiExecutor<T> findAllAsync(Class<T> cls) {
        return new FindMultiExecutor<>(cls);
    }

    public static int count(Class<?> cls) {
        return (int) DatabaseUtils.queryNumEntries(db(cls), table(cls));
    }

    public static int deleteAll(Class<?> cls, String... conditions) {
        return db(cls).delete(table(cls), clause(conditions), args(conditions));
    }

    public static int updateAll(Class<?> cls, ContentValues values, String... conditions) {
        return db(cls).update(table(cls), values, clause(conditions), args(conditions));
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }

    public static FluentQuery order(String column) {
        return new FluentQuery().order(column);
    }

    public static class FluentQuery {
        private String[] conditions;
        private String order;

        public FluentQuery where(String... conditions) {
            this.conditions = conditions;
            return this;
        }

        public FluentQuery order(String column) {
            this.order = column;
            return this;
        }

        public <T> List<T> find(Class<T> cls) {
            return query(cls, clause(conditions), args(conditions), order, null);
        }
    }

    public static class FindMultiExecutor<T> {
        private final Class<T> cls;

        FindMultiExecutor(Class<T> cls) {
            this.cls = cls;
        }

        public void listen(final FindMultiCallback callback) {
            new Thread(() -> {
                final List<T> list = findAll(cls);
                new Handler(Looper.getMainLooper()).post(() -> callback.onFinish(list));
            }).start();
        }
    }

    // ---- used by LitePalSupport ----

    /** The open database, with the model's table made. */
    public static synchronized SQLiteDatabase db(Class<?> cls) {
        if (database == null) {
            // The database name is fixed here, where LitePal takes it from litepal.xml.
            database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        }
        // Each model's table is made on its first use here, where LitePal makes the tables listed
        // as mappings in litepal.xml. IF NOT EXISTS leaves an existing table as it is, so a field
        // added to a model later gets no column; LitePal instead alters tables when the version in
        // litepal.xml goes up.
        if (tables.add(cls)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table(cls) + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : fields(cls)) {
                sql.append(", ").append(field.getName()).append(' ').append(columnType(field.getType()));
            }
            database.execSQL(sql.append(')').toString());
        }
        return database;
    }

    public static String table(Class<?> cls) {
        return cls.getSimpleName().toLowerCase(Locale.US);
    }

    public static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    public static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    /**
     * The model's fields as column values; null fields are left out, and with skipDefaults also
     * 0 and false.
     */
    public static ContentValues values(Object model, boolean skipDefaults) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields(model.getClass())) {
                Object value = field.get(model);
                if (value == null || (skipDefaults && (Boolean.FALSE.equals(value)
                        || (value instanceof Number && ((Number) value).doubleValue() == 0)))) {
                    continue;
                }
                if (value instanceof Boolean) {
                    values.put(field.getName(), (Boolean) value ? 1 : 0);
                } else if (value instanceof Double || value instanceof Float) {
                    values.put(field.getName(), ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(field.getName(), ((Number) value).longValue());
                } else {
                    values.put(field.getName(), (String) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    private static <T> List<T> query(Class<T> cls, String where, String[] args, String order, String limit) {
        List<T> list = new ArrayList<>();
        try (Cursor cursor = db(cls).query(table(cls), null, where, args, null, null, order, limit)) {
            Constructor<T> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            Field id = LitePalSupport.class.getDeclaredField("rowId");
            id.setAccessible(true);
            while (cursor.moveToNext()) {
                T model = constructor.newInstance();
                id.set(model, cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                for (Field field : fields(cls)) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index < 0 || cursor.isNull(index)) {
                        continue;
                    }
                    Class<?> type = field.getType();
                    if (type == String.class) {
                        field.set(model, cursor.getString(index));
                    } else if (type == int.class) {
                        field.setInt(model, cursor.getInt(index));
                    } else if (type == long.class) {
                        field.setLong(model, cursor.getLong(index));
                    } else if (type == double.class) {
                        field.setDouble(model, cursor.getDouble(index));
                    } else if (type == float.class) {
                        field.setFloat(model, cursor.getFloat(index));
                    } else {
                        field.setBoolean(model, cursor.getInt(index) != 0);
                    }
                }
                list.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return list;
    }

    /** The model's own fields up to LitePalSupport that make columns. */
    private static List<Field> fields(Class<?> cls) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != LitePalSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && columnType(field.getType()) != null) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /**
     * Only these six types get a column, and fields of any other type are skipped. LitePal also
     * maps boxed types and java.util.Date.
     */
    private static String columnType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        } else if (type == int.class || type == long.class || type == boolean.class) {
            return "INTEGER";
        } else if (type == double.class || type == float.class) {
            return "REAL";
        }
        return null;
    }
}
