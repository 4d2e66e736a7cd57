// Stand-in for the LitePal ORM's DataSupport: the base class of stored models. Each mapped class
// (assets/litepal.xml) is one SQLite table named after the class, with a column per field and an
// auto-increment "id" primary key.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.litepal.LitePal;
import org.litepal.annotation.Column;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DataSupport {

    private static SQLiteOpenHelper helper;
    private static Context helperContext;

    /**
     * Inserts the object, or updates its row when its id is already stored. A new row's id is
     * written back into the object's id field. Returns false when a unique column already holds
     * the value.
     */
    public boolean save() {
        SQLiteDatabase db = database();
        String table = tableName(getClass());
        ContentValues values = new ContentValues();
        Field idField = null;
        try {
            for (Field field : columnFields(getClass())) {
                if (isIdField(field)) {
                    idField = field;
                } else {
                    putValue(values, columnName(field), field.get(this));
                }
            }
            long id = idField == null ? 0 : idField.getLong(this);
            if (id > 0 && db.update(table, values, "id = ?", new String[]{String.valueOf(id)}) > 0) {
                return true;
            }
            if (id > 0) {
                values.put("id", id);
            }
            long rowId = db.insertOrThrow(table, null, values);
            if (idField != null) {
                idField.setLong(this, rowId);
            }
            return true;
        } catch (SQLiteConstraintException e) {
            return false;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return query(modelClass, null, null, null);
    }

    /**
     * The row with this id, or null when there is none.
     */
    public static <T> T find(Class<T> modelClass, long id) {
        List<T> rows = query(modelClass, "id = ?", new String[]{String.valueOf(id)}, "1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * conditions[0] is the selection with "?" placeholders, the rest are its values.
     */
    public static ClusterQuery where(String... conditions) {
        String[] args = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, args, 0, args.length);
        return new ClusterQuery(conditions[0], args);
    }

    /**
     * The largest value of the column, read as columnType. An empty table gives 0 (null for
     * String).
     */
    @SuppressWarnings("unchecked")
    public static <T> T max(Class<?> modelClass, String columnName, Class<T> columnType) {
        Cursor cursor = database().query(tableName(modelClass),
                new String[]{"MAX(" + columnName + ")"}, null, null, null, null, null);
        try {
            cursor.moveToFirst();
            if (columnType == Integer.class || columnType == int.class) {
                return (T) Integer.valueOf(cursor.getInt(0));
            } else if (columnType == Long.class || columnType == long.class) {
                return (T) Long.valueOf(cursor.getLong(0));
            } else if (columnType == Double.class || columnType == double.class) {
                return (T) Double.valueOf(cursor.getDouble(0));
            } else if (columnType == Float.class || columnType == float.class) {
                return (T) Float.valueOf(cursor.getFloat(0));
            }
            return (T) cursor.getString(0);
        } finally {
            cursor.close();
        }
    }

    /**
     * Deletes the row with this id and returns the number of rows deleted.
     */
    public static int delete(Class<?> modelClass, long id) {
        return database().delete(tableName(modelClass), "id = ?", new String[]{String.valueOf(id)});
    }

    static <T> List<T> query(Class<T> modelClass, String selection, String[] args, String limit) {
        List<T> rows = new ArrayList<>();
        Cursor cursor = database().query(tableName(modelClass), null, selection, args, null, null,
                "id", limit);
        try {
            List<Field> fields = columnFields(modelClass);
            while (cursor.moveToNext()) {
                T row = newInstance(modelClass);
                for (Field field : fields) {
                    readValue(cursor, cursor.getColumnIndexOrThrow(columnName(field)), field, row);
                }
                rows.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return rows;
    }

    /**
     * Opens the database named in assets/litepal.xml. A new LitePal.initialize context (a new
     * application) opens it again.
     */
    private static synchronized SQLiteDatabase database() {
        Context context = LitePal.getContext();
        if (helper == null || helperContext != context) {
            String dbName = null;
            int version = 1;
            final List<String> mappings = new ArrayList<>();
            try {
                InputStream in = context.getAssets().open("litepal.xml");
                try {
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(in, "UTF-8");
                    for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
                         event = parser.next()) {
                        if (event != XmlPullParser.START_TAG) {
                            continue;
                        }
                        // Only the dbname, version and mapping tags are read here. LitePal also
                        // honours the cases and storage tags, which this stub ignores.
                        String value = parser.getAttributeValue(null, "value");
                        if ("dbname".equals(parser.getName())) {
                            dbName = value;
                        } else if ("version".equals(parser.getName())) {
                            version = Integer.parseInt(value.trim());
                        } else if ("mapping".equals(parser.getName())) {
                            mappings.add(parser.getAttributeValue(null, "class"));
                        }
                    }
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                throw new IllegalStateException("cannot read assets/litepal.xml", e);
            }
            if (!dbName.endsWith(".db")) {
                dbName = dbName + ".db";
            }
            helper = new SQLiteOpenHelper(context, dbName, null, version) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    createTables(db, mappings);
                }

                // LitePal also adds and drops columns of existing tables when the version changes.
                // This stub leaves existing tables as they are, so a field newly added to a stored
                // class makes later reads and saves of that class fail.
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // Only tables of newly mapped classes are added; existing tables are kept.
                    createTables(db, mappings);
                }
            };
            helperContext = context;
        }
        return helper.getWritableDatabase();
    }

    private static void createTables(SQLiteDatabase db, List<String> mappings) {
        for (String className : mappings) {
            Class<?> modelClass;
            try {
                modelClass = Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("litepal.xml maps a missing class " + className, e);
            }
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(tableName(modelClass)).append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columnFields(modelClass)) {
                if (isIdField(field)) {
                    continue;
                }
                Class<?> type = field.getType();
                sql.append(", ").append(columnName(field)).append(type == String.class ? " TEXT"
                        : type == double.class || type == float.class ? " REAL" : " INTEGER");
                Column column = field.getAnnotation(Column.class);
                if (column != null && column.unique()) {
                    sql.append(" UNIQUE");
                }
            }
            db.execSQL(sql.append(")").toString());
        }
    }

    private static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName();
    }

    private static String columnName(Field field) {
        return field.getName().toLowerCase(Locale.US);
    }

    private static boolean isIdField(Field field) {
        return "id".equalsIgnoreCase(field.getName());
    }

    /**
     * Non-static, non-transient int, long, boolean, double, float and String fields of the class
     * and its superclasses below DataSupport, made accessible.
     */
    private static List<Field> columnFields(Class<?> modelClass) {
        // Only these six field types become columns. LitePal also maps types such as boxed
        // numbers, short, char and java.util.Date, and stores fields that refer to other models as
        // associations; this stub skips all of them.
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != DataSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Class<?> type = field.getType();
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                        && (type == int.class || type == long.class || type == boolean.class
                        || type == double.class || type == float.class || type == String.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static void putValue(ContentValues values, String column, Object value) {
        if (value instanceof Integer) {
            values.put(column, (Integer) value);
        } else if (value instanceof Long) {
            values.put(column, (Long) value);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value);
        } else if (value instanceof Double) {
            values.put(column, (Double) value);
        } else if (value instanceof Float) {
            values.put(column, (Float) value);
        } else {
            values.put(column, (String) value);
        }
    }

    private static void readValue(Cursor cursor, int index, Field field, Object target)
            throws IllegalAccessException {
        Class<?> type = field.getType();
        if (type == int.class) {
            field.setInt(target, cursor.getInt(index));
        } else if (type == long.class) {
            field.setLong(target, cursor.getLong(index));
        } else if (type == boolean.class) {
            field.setBoolean(target, cursor.getInt(index) != 0);
        } else if (type == double.class) {
            field.setDouble(target, cursor.getDouble(index));
        } else if (type == float.class) {
            field.setFloat(target, cursor.getFloat(index));
        } else {
            field.set(target, cursor.getString(index));
        }
    }

    /**
     * Models need no no-arg constructor: the first declared constructor is called with zero,
     * false and null arguments, and every column is set afterwards.
     */
    @SuppressWarnings("unchecked")
    private static <T> T newInstance(Class<T> modelClass) throws ReflectiveOperationException {
        Constructor<?> constructor = modelClass.getDeclaredConstructors()[0];
        Class<?>[] types = constructor.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            args[i] = types[i].isPrimitive() ? Array.get(Array.newInstance(types[i], 1), 0) : null;
        }
        constructor.setAccessible(true);
        return (T) constructor.newInstance(args);
    }
}
