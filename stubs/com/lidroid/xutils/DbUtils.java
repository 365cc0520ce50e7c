// Stand-in for xUtils 2's DbUtils: a small ORM on android.database.sqlite (table = class simple name, columns = simple fields, values as SQL parameters).
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DbUtils {
    private static final List<Class<?>> TYPES = Arrays.asList(String.class, int.class, Integer.class, long.class, Long.class,
            boolean.class, Boolean.class, float.class, Float.class, double.class, Double.class);
    private static final Map<Class<?>, Table> TABLES = new ConcurrentHashMap<>();
    private final SQLiteDatabase db;
    private final Set<String> created = new HashSet<>();

    private interface Op<R> {
        R run() throws Exception;
    }

    /** How an entity class maps to its table. */
    private static final class Table {
        final String name;
        final List<Field> fields = new ArrayList<>();
        Field id;
        boolean autoId;

        Table(Class<?> type) {
            // Tables here are named by the class simple name, while xUtils 2 uses the @Table name
            // or else the full class name with dots turned into underscores.
            name = type.getSimpleName();
            Set<String> seen = new HashSet<>();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || !TYPES.contains(f.getType()) || !seen.add(f.getName())) continue;
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
            // Only @Id or a field named id becomes the key here; xUtils 2 also takes a field named
            // _id.
            for (String want : new String[]{null, "id"}) { // @Id first, then a field named id
                for (Field f : fields) {
                    if (id == null && (want == null ? f.isAnnotationPresent(Id.class) : f.getName().equals(want))) id = f;
                }
            }
            Class<?> k = id == null ? null : id.getType();
            autoId = k == int.class || k == Integer.class || k == long.class || k == Long.class;
        }

        String idWhere() throws DbException {
            if (id == null) throw new DbException("no primary key in " + name);
            return "`" + id.getName() + "` = ?";
        }

        String createSql() {
            StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS `" + name + "` (");
            for (Field f : fields) {
                Class<?> k = f.getType();
                String type = k == String.class ? "TEXT" : k == float.class || k == Float.class || k == double.class || k == Double.class ? "REAL" : "INTEGER";
                if (sb.charAt(sb.length() - 1) != '(') sb.append(", ");
                sb.append('`').append(f.getName()).append("` ").append(f != id ? type : autoId ? "INTEGER PRIMARY KEY AUTOINCREMENT" : type + " PRIMARY KEY");
            }
            return sb.append(')').toString();
        }
    }

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Each call wraps a fresh handle to the database here, whereas xUtils 2 hands back one shared
     * DbUtils per database name.
     */
    public static DbUtils create(Context context, String dbName) {
        return new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
    }

    public void save(Object entity) throws DbException {
        run(() -> insert(entity));
    }

    public void saveAll(List<?> entities) throws DbException {
        run(() -> {
            db.beginTransaction();
            try {
                for (Object e : entities) insert(e);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return null;
        });
    }

    /** Inserts an entity whose auto-increment id is unset, else inserts or replaces the row with its key. */
    public void saveOrUpdate(Object entity) throws DbException {
        run(() -> {
            Table t = table(entity.getClass());
            Object key = t.id == null ? null : t.id.get(entity);
            if (t.autoId && (key == null || ((Number) key).longValue() <= 0)) return insert(entity);
            if (db.insertWithOnConflict(t.name, null, values(t, entity, true), SQLiteDatabase.CONFLICT_REPLACE) == -1) {
                throw new DbException("saveOrUpdate failed on " + t.name);
            }
            return null;
        });
    }

    /** Writes the given columns of the row with the entity's key. */
    public void update(Object entity, String... columns) throws DbException {
        run(() -> {
            Table t = table(entity.getClass());
            // With no column names nothing goes into the values, so SQLiteDatabase.update rejects
            // the empty values and a DbException follows, whereas xUtils 2 then writes every
            // column.
            List<String> only = Arrays.asList(columns);
            ContentValues cv = new ContentValues();
            for (Field f : t.fields) {
                if (f != t.id && only.contains(f.getName())) put(cv, f.getName(), f.get(entity));
            }
            return db.update(t.name, cv, t.idWhere(), new String[]{arg(t.id == null ? null : t.id.get(entity))});
        });
    }

    public <T> T findById(Class<T> type, Object id) throws DbException {
        return run(() -> {
            Table t = table(type);
            List<T> list = query(t, type, "SELECT * FROM `" + t.name + "` WHERE " + t.idWhere() + " LIMIT 1", new String[]{arg(id)});
            return list.isEmpty() ? null : list.get(0);
        });
    }

    public <T> List<T> findAll(Class<T> type) throws DbException {
        return run(() -> {
            Table t = table(type);
            // A missing table is created here and an empty list comes back, whereas xUtils 2
            // returns null when the table does not exist.
            return query(t, type, "SELECT * FROM `" + t.name + "`", null);
        });
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        Class<T> type = (Class<T>) selector.getEntityType();
        return run(() -> query(table(type), type, selector.toString(), selector.getArgs()));
    }

    public void delete(Class<?> type, WhereBuilder where) throws DbException {
        run(() -> db.delete(table(type).name, where.toString(), where.getArgs()));
    }

    public void deleteAll(Class<?> type) throws DbException {
        run(() -> db.delete(table(type).name, null, null));
    }

    public void deleteById(Class<?> type, Object id) throws DbException {
        run(() -> db.delete(table(type).name, table(type).idWhere(), new String[]{arg(id)}));
    }

    private <R> R run(Op<R> op) throws DbException {
        try {
            return op.run();
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private Table table(Class<?> type) {
        Table t = TABLES.computeIfAbsent(type, Table::new);
        synchronized (created) {
            if (created.contains(t.name)) return t;
        }
        db.execSQL(t.createSql()); // outside the lock: a thread in a transaction may need the lock while this waits for the connection
        synchronized (created) {
            created.add(t.name);
        }
        return t;
    }

    private Object insert(Object entity) throws Exception {
        Table t = table(entity.getClass());
        long row = db.insertOrThrow(t.name, t.autoId ? t.id.getName() : null, values(t, entity, !t.autoId));
        if (t.autoId) {
            Class<?> k = t.id.getType();
            t.id.set(entity, k == int.class || k == Integer.class ? (Object) (int) row : (Object) row);
        }
        return null;
    }

    private static ContentValues values(Table t, Object entity, boolean withAutoId) throws IllegalAccessException {
        ContentValues cv = new ContentValues();
        for (Field f : t.fields) {
            if (f != t.id || !t.autoId || withAutoId) put(cv, f.getName(), f.get(entity));
        }
        return cv;
    }

    private static void put(ContentValues cv, String column, Object v) {
        if (v == null) cv.putNull(column);
        else if (v instanceof String) cv.put(column, (String) v);
        else if (v instanceof Boolean) cv.put(column, (Boolean) v ? 1 : 0);
        else if (v instanceof Float || v instanceof Double) cv.put(column, ((Number) v).doubleValue());
        else cv.put(column, ((Number) v).longValue());
    }

    private static String arg(Object v) {
        return v instanceof Boolean ? ((Boolean) v ? "1" : "0") : String.valueOf(v);
    }

    private <T> List<T> query(Table t, Class<T> type, String sql, String[] args) throws Exception {
        List<T> list = new ArrayList<>();
        Constructor<T> make = type.getDeclaredConstructor();
        make.setAccessible(true);
        try (Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                T e = make.newInstance();
                for (Field f : t.fields) {
                    int i = c.getColumnIndex(f.getName());
                    if (i < 0 || c.isNull(i)) continue;
                    Class<?> k = f.getType();
                    f.set(e, k == String.class ? c.getString(i) : k == int.class || k == Integer.class ? (Object) c.getInt(i)
                            : k == long.class || k == Long.class ? (Object) c.getLong(i) : k == boolean.class || k == Boolean.class ? (Object) (c.getInt(i) != 0)
                            : k == float.class || k == Float.class ? (Object) c.getFloat(i) : (Object) c.getDouble(i));
                }
                list.add(e);
            }
        }
        return list;
    }
}
