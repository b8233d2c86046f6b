package com.iflytek.common.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.iflytek.phoneshow.db.annotation.Column;
import com.iflytek.phoneshow.db.annotation.Id;
import com.iflytek.phoneshow.db.annotation.NoAutoIncrement;
import com.iflytek.phoneshow.db.annotation.Table;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A small object store on SQLite. An entity class names its table with {@link Table}; its
 * fields marked {@link Id} (the primary key) and {@link Column} are the columns, created in the
 * order they are declared. The id is an auto-increment integer unless the field is marked
 * {@link NoAutoIncrement}. Tables are created on first use. Values always go to SQLite as
 * bound parameters.
 */
public final class DbUtils {

    /** The open databases by file name; {@link #create} hands out one instance per name. */
    public static final HashMap<String, DbUtils> daoMap = new HashMap<String, DbUtils>();

    /** Table layouts by entity class. */
    private static final HashMap<Class<?>, TableInfo> tableInfos = new HashMap<Class<?>, TableInfo>();

    /** The open database. */
    public final SQLiteDatabase database;

    /** File name of the database. */
    public final String dbName;

    /** Tables known to exist in this database. */
    private final Set<String> createdTables = new HashSet<String>();

    /**
     * Called when an existing database file has another version than the one asked for.
     */
    public interface DbUpgradeListener {
        /** Brings the data of db from oldVersion to newVersion. */
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private DbUtils(SQLiteDatabase database, String dbName) {
        this.database = database;
        this.dbName = dbName;
    }

    /**
     * Opens (creating if needed) the database dbName in the folder dbDir, or returns the instance
     * already open under that name. When the file has a version other than dbVersion, the
     * listener is called first (a new file, version 0, needs no upgrade), then the version is
     * stored. The folder must exist.
     */
    public static synchronized DbUtils create(Context context, String dbDir, String dbName,
            int dbVersion, DbUpgradeListener listener) {
        DbUtils db = daoMap.get(dbName);
        if (db == null) {
            SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(new File(dbDir, dbName), null);
            db = new DbUtils(database, dbName);
            daoMap.put(dbName, db);
        }
        int oldVersion = db.database.getVersion();
        if (oldVersion != dbVersion) {
            if (oldVersion != 0 && listener != null) {
                listener.onUpgrade(db, oldVersion, dbVersion);
            }
            db.database.setVersion(dbVersion);
        }
        return db;
    }

    /**
     * The first entity the selector matches, or null when none does.
     */
    @SuppressWarnings("unchecked")
    public <T> T findFirst(Selector selector) throws Exception {
        List<Object> list = query(selector, "1");
        return list.isEmpty() ? null : (T) list.get(0);
    }

    /**
     * Every entity the selector matches, in its order.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws Exception {
        return (List<T>) (List<?>) query(selector, null);
    }

    /**
     * Every entity stored in the table of entityType.
     */
    public <T> List<T> findAll(Class<T> entityType) throws Exception {
        return findAll(Selector.from(entityType));
    }

    /**
     * Stores the entity: a row with the same id is replaced. An auto-increment id that is not
     * set yet (0 or null) is left to SQLite and written back to the entity.
     */
    public void saveOrUpdate(Object entity) throws Exception {
        TableInfo info = tableInfo(entity.getClass());
        ensureTable(info);
        ContentValues values = new ContentValues();
        for (int i = 0; i < info.fields.size(); i++) {
            Field field = info.fields.get(i);
            Object value = field.get(entity);
            if (field == info.idField && info.autoIncrement
                    && (value == null || ((Number) value).longValue() == 0)) {
                continue;
            }
            putValue(values, info.columns.get(i), value);
        }
        long rowId = database.insertWithOnConflict(info.name, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (rowId == -1) {
            throw new Exception("insert into " + info.name + " failed");
        }
        if (info.autoIncrement) {
            setValue(info.idField, entity, rowId);
        }
    }

    /**
     * Stores every entity of the list as {@link #saveOrUpdate} does, in one transaction.
     */
    public void saveAll(List<?> entities) throws Exception {
        database.beginTransaction();
        try {
            for (Object entity : entities) {
                saveOrUpdate(entity);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Deletes the rows of entityType's table that match where.
     */
    public void delete(Class<?> entityType, WhereBuilder where) throws Exception {
        TableInfo info = tableInfo(entityType);
        ensureTable(info);
        database.delete(info.name, where.getClause(), where.getArgs());
    }

    /**
     * Drops the table of entityType; it is created again on its next use.
     */
    public void dropTable(Class<?> entityType) throws Exception {
        TableInfo info = tableInfo(entityType);
        database.execSQL("DROP TABLE IF EXISTS " + info.name);
        synchronized (createdTables) {
            createdTables.remove(info.name);
        }
    }

    /**
     * Runs a query given as plain SQL and returns its cursor (the caller closes it).
     */
    public Cursor execQuery(String sql) throws Exception {
        return database.rawQuery(sql, null);
    }

    private List<Object> query(Selector selector, String limit) throws Exception {
        TableInfo info = tableInfo(selector.entityType);
        ensureTable(info);
        List<Object> result = new ArrayList<Object>();
        Cursor cursor = database.query(info.name, null,
                selector.where == null ? null : selector.where.getClause(),
                selector.where == null ? null : selector.where.getArgs(),
                null, null, selector.orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                result.add(readEntity(info, cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    private void ensureTable(TableInfo info) {
        synchronized (createdTables) {
            if (createdTables.contains(info.name)) {
                return;
            }
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
            sql.append(info.name).append(" (");
            for (int i = 0; i < info.fields.size(); i++) {
                Field field = info.fields.get(i);
                if (i > 0) {
                    sql.append(", ");
                }
                sql.append(info.columns.get(i)).append(' ').append(sqlType(field.getType()));
                if (field == info.idField) {
                    sql.append(info.autoIncrement ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
                }
            }
            sql.append(')');
            database.execSQL(sql.toString());
            createdTables.add(info.name);
        }
    }

    private static Object readEntity(TableInfo info, Cursor cursor) throws Exception {
        Object entity = info.constructor.newInstance();
        for (int i = 0; i < info.fields.size(); i++) {
            int index = cursor.getColumnIndex(info.columns.get(i));
            if (index < 0) {
                continue;
            }
            Field field = info.fields.get(i);
            Class<?> type = field.getType();
            if (cursor.isNull(index)) {
                if (!type.isPrimitive()) {
                    field.set(entity, null);
                }
            } else if (type == int.class || type == Integer.class) {
                field.set(entity, cursor.getInt(index));
            } else if (type == long.class || type == Long.class) {
                field.set(entity, cursor.getLong(index));
            } else if (type == short.class || type == Short.class) {
                field.set(entity, cursor.getShort(index));
            } else if (type == byte.class || type == Byte.class) {
                field.set(entity, (byte) cursor.getInt(index));
            } else if (type == boolean.class || type == Boolean.class) {
                field.set(entity, cursor.getInt(index) != 0);
            } else if (type == float.class || type == Float.class) {
                field.set(entity, cursor.getFloat(index));
            } else if (type == double.class || type == Double.class) {
                field.set(entity, cursor.getDouble(index));
            } else if (type == byte[].class) {
                field.set(entity, cursor.getBlob(index));
            } else {
                field.set(entity, cursor.getString(index));
            }
        }
        return entity;
    }

    private static void putValue(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Integer) {
            values.put(column, (Integer) value);
        } else if (value instanceof Long) {
            values.put(column, (Long) value);
        } else if (value instanceof Short) {
            values.put(column, (Short) value);
        } else if (value instanceof Byte) {
            values.put(column, (Byte) value);
        } else if (value instanceof Boolean) {
            values.put(column, ((Boolean) value) ? 1 : 0);
        } else if (value instanceof Float) {
            values.put(column, (Float) value);
        } else if (value instanceof Double) {
            values.put(column, (Double) value);
        } else if (value instanceof byte[]) {
            values.put(column, (byte[]) value);
        } else {
            values.put(column, value.toString());
        }
    }

    private static void setValue(Field field, Object entity, long rowId) throws IllegalAccessException {
        Class<?> type = field.getType();
        if (type == int.class || type == Integer.class) {
            field.set(entity, (int) rowId);
        } else {
            field.set(entity, rowId);
        }
    }

    private static String sqlType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class
                || type == Byte.class || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        } else if (type == float.class || type == Float.class || type == double.class
                || type == Double.class) {
            return "REAL";
        } else if (type == byte[].class) {
            return "BLOB";
        }
        return "TEXT";
    }

    private static TableInfo tableInfo(Class<?> entityType) throws NoSuchMethodException {
        synchronized (tableInfos) {
            TableInfo info = tableInfos.get(entityType);
            if (info == null) {
                info = new TableInfo(entityType);
                tableInfos.put(entityType, info);
            }
            return info;
        }
    }

    /**
     * The table of one entity class: its name, its column fields and their column names.
     */
    private static final class TableInfo {
        final String name;
        final Constructor<?> constructor;
        final List<Field> fields = new ArrayList<Field>();
        final List<String> columns = new ArrayList<String>();
        Field idField;
        boolean autoIncrement;

        TableInfo(Class<?> entityType) throws NoSuchMethodException {
            Table table = entityType.getAnnotation(Table.class);
            name = table != null ? table.name() : entityType.getSimpleName();
            constructor = entityType.getDeclaredConstructor();
            constructor.setAccessible(true);
            for (Field field : entityType.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                Id id = field.getAnnotation(Id.class);
                Column column = field.getAnnotation(Column.class);
                if (id != null) {
                    idField = field;
                    Class<?> type = field.getType();
                    autoIncrement = field.getAnnotation(NoAutoIncrement.class) == null
                            && (type == int.class || type == Integer.class
                            || type == long.class || type == Long.class);
                    columns.add(id.column());
                } else if (column != null) {
                    columns.add(column.column());
                } else {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
    }
}
