/*
 * Maps plain objects to SQLite rows by reflection. Every public operation first opens the writable
 * database and issues CREATE TABLE IF NOT EXISTS for the entity's class, so a table appears on
 * first use and the helper's onCreate stays empty. columns() is the one source of the field list:
 * table creation, value extraction and row reading all walk it, so they agree on names and types.
 * Writes go through toValues, which leaves the id out, and reads build a fresh instance per row in
 * fromCursor.
 */
package org.melmerel.andridorm.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * A small ORM on the platform's SQLite. An entity's table is named after the class's simple name
 * and has one column per declared non-static, non-transient field of a simple type (String, int,
 * long, boolean, double, float), its superclasses' fields included. An int field named id is the
 * primary key, given by the database on save.
 * Where clauses and orderBy are SQL fragments as the callers write them; null or empty means all
 * rows. The values written come from the object, always as parameters.
 */
public class FinalDb {
    /**
     * Every instance made by create opens this same database file, at helper version 1.
     */
    private static final String DB_NAME = "alt399.db";
    private static final String ID = "id";

    /**
     * The helper opens the file on the first getWritableDatabase call and returns the same open
     * database after that.
     */
    private final SQLiteOpenHelper mHelper;

    private FinalDb(Context context) {
        // The helper keeps the application context, not the one passed in.
        mHelper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // tables are made when an entity is first used
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Each call builds a new instance with its own helper; nothing is cached here.
     */
    public static FinalDb create(Context context) {
        return new FinalDb(context);
    }

    /**
     * Inserts the object as a new row and sets its id to the new row's id.
     */
    public void save(Object entity) {
        // openTable runs first so the insert never meets a missing table.
        SQLiteDatabase db = openTable(entity.getClass());
        // insert returns -1 on failure instead of throwing, which is why the id is set only when
        // rowId is not -1.
        long rowId = db.insert(tableName(entity.getClass()), null, toValues(entity));
        Field idField = idField(entity.getClass());
        if (rowId != -1 && idField != null) {
            try {
                // A long id takes the row id as is; otherwise setInt narrows it. A new row 7 gives
                // id 7 either way.
                if (idField.getType() == long.class) {
                    idField.setLong(entity, rowId);
                } else {
                    idField.setInt(entity, (int) rowId);
                }
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
        return findAllByWhere(clazz, where, null);
    }

    /**
     * Returns an empty list, never null, when no row matches; a null where or orderBy means all
     * rows in the database's own order.
     */
    public <T> List<T> findAllByWhere(Class<T> clazz, String where, String orderBy) {
        SQLiteDatabase db = openTable(clazz);
        List<T> result = new ArrayList<T>();
        // A null column list selects every column.
        Cursor cursor = db.query(tableName(clazz), null, emptyToNull(where), null, null, null, emptyToNull(orderBy));
        try {
            // The field list is worked out once per query, not once per row.
            List<Field> fields = columns(clazz);
            while (cursor.moveToNext()) {
                result.add(fromCursor(clazz, fields, cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Writes the object's values (all but id) into every row the where clause matches.
     */
    public void update(Object entity, String where) {
        SQLiteDatabase db = openTable(entity.getClass());
        // Because toValues leaves out id, an update never changes a row's key; with a blank where,
        // every row of the table gets the object's values.
        db.update(tableName(entity.getClass()), toValues(entity), emptyToNull(where), null);
    }

    public void deleteByWhere(Class<?> clazz, String where) {
        SQLiteDatabase db = openTable(clazz);
        // A blank where deletes every row, but the table itself stays.
        db.delete(tableName(clazz), emptyToNull(where), null);
    }

    /**
     * Runs before every save, query, update and delete. An existing table is left as it is, so its
     * columns stay those the class had when the table was first made.
     */
    private SQLiteDatabase openTable(Class<?> clazz) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(clazz)).append(" (");
        List<Field> fields = columns(clazz);
        for (int i = 0; i < fields.size(); i++) {
            Field f = fields.get(i);
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(f.getName()).append(' ');
            // A field named id becomes the autoincrement key; the others take their type from
            // sqlType. For example, a class with a String name and a boolean done gives (name
            // TEXT, done INTEGER).
            sql.append(ID.equals(f.getName()) ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(f.getType()));
        }
        db.execSQL(sql.append(')').toString());
        return db;
    }

    private static String tableName(Class<?> clazz) {
        // Only the simple name is used, so two entity classes with the same simple name in
        // different packages share one table.
        return clazz.getSimpleName();
    }

    private static String emptyToNull(String s) {
        // Whitespace-only text counts as empty, so "  " selects all rows.
        return s == null || s.trim().isEmpty() ? null : s;
    }

    /**
     * Returns null for any other type; columns uses that null to drop the field, so such fields
     * are neither stored nor read.
     */
    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == int.class || type == long.class || type == boolean.class) {
            return "INTEGER";
        }
        if (type == double.class || type == float.class) {
            return "REAL";
        }
        return null;
    }

    /**
     * The column fields of the class, its own first, then those of its superclasses.
     */
    private static List<Field> columns(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        // Walks up to but not including Object, so each superclass's fields become columns after
        // the subclass's own.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                // Synthetic fields are skipped as well.
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                        || sqlType(f.getType()) == null) {
                    continue;
                }
                // Lets the later get and set calls reach private fields.
                f.setAccessible(true);
                fields.add(f);
            }
        }
        return fields;
    }

    /**
     * Returns null when the class has no column named id; save then leaves the object as it was.
     */
    private static Field idField(Class<?> clazz) {
        for (Field f : columns(clazz)) {
            if (ID.equals(f.getName())) {
                return f;
            }
        }
        return null;
    }

    private static ContentValues toValues(Object entity) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns(entity.getClass())) {
                String name = f.getName();
                Class<?> type = f.getType();
                // The id is left out so the database assigns it on insert and updates leave it
                // alone.
                if (ID.equals(name)) {
                    continue;
                }
                if (type == String.class) {
                    // A null String is stored as SQL NULL.
                    values.put(name, (String) f.get(entity));
                } else if (type == int.class) {
                    values.put(name, f.getInt(entity));
                } else if (type == long.class) {
                    values.put(name, f.getLong(entity));
                } else if (type == boolean.class) {
                    // Booleans are stored as 1 or 0; fromCursor reads any non-zero value back as
                    // true.
                    values.put(name, f.getBoolean(entity) ? 1 : 0);
                } else if (type == double.class) {
                    values.put(name, f.getDouble(entity));
                } else if (type == float.class) {
                    values.put(name, f.getFloat(entity));
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    private static <T> T fromCursor(Class<T> clazz, List<Field> fields, Cursor cursor) {
        try {
            // The class needs a constructor without parameters; it may be private because
            // setAccessible is called on it.
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            T entity = constructor.newInstance();
            for (Field f : fields) {
                int index = cursor.getColumnIndex(f.getName());
                // A missing column or a NULL value leaves the field at whatever the constructor
                // gave it, such as null for a String or 0 for an int.
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Class<?> type = f.getType();
                if (type == String.class) {
                    f.set(entity, cursor.getString(index));
                } else if (type == int.class) {
                    f.setInt(entity, cursor.getInt(index));
                } else if (type == long.class) {
                    f.setLong(entity, cursor.getLong(index));
                } else if (type == boolean.class) {
                    f.setBoolean(entity, cursor.getInt(index) != 0);
                } else if (type == double.class) {
                    f.setDouble(entity, cursor.getDouble(index));
                } else if (type == float.class) {
                    f.setFloat(entity, cursor.getFloat(index));
                }
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            // Any reflection failure, including a missing no-argument constructor, reaches the
            // caller of the query as an unchecked exception.
            throw new RuntimeException("无法创建 " + clazz.getName(), e);
        }
    }
}
