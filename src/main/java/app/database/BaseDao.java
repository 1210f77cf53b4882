/*
 * Maps entity objects to rows of one SQLite table through reflection, for subclasses that supply
 * only a create-table statement and queryAll. open must run first: it picks the table name,
 * creates the table, and builds columnFields by matching the table's column names against the
 * entity's public fields. delete, insert, query and update all go through toValueMap, which turns
 * each non-null mapped field into a column-to-string entry. WhereClause joins those entries with
 * and, and parseCursor fills new instances from result rows. Null fields never become conditions
 * or values, so an all-null bean matches every row.
 */
package app.database;

import app.database.annotation.ColumnName;
import app.database.annotation.TableName;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Dao基类
 */
public abstract class BaseDao<T> implements Queryable<T> {

    /**
     * Handle stored by open; every query, insert, update and delete in this class runs through it.
     */
    public SQLiteDatabase database;
    /**
     * 保存数据库表列名与对应的对象属性
     */
    public HashMap<String, Field> columnFields;
    /**
     * 是否已初始化完成
     */
    public boolean initialized = false;
    /**
     * 表名
     */
    public String tableName;

    /**
     * 实体类泛型类型
     */
    public Class<T> entityClass;

    /**
     * 初始化相关变量，并建相应的表
     *
     * @param clazz
     * @param sqLiteDatabase
     * @return DAO是否已可用
     */
    public synchronized boolean open(Class<T> clazz, SQLiteDatabase sqLiteDatabase) {
        // Only the first call does any work; later calls, even with another class or database,
        // just return the stored flag.
        if (!this.initialized) {
            entityClass = clazz;
            this.database = sqLiteDatabase;
            // 表
            if (clazz.getAnnotation(TableName.class) == null) {
                // 未注解时使用实体类名作为表名
                tableName = clazz.getSimpleName();
            } else {
                tableName = clazz.getAnnotation(TableName.class).value();
            }

            // 若数据库未打开，返回false
            if (!database.isOpen()) {
                // initialized stays false here, but entityClass and tableName are already set, so
                // a later call runs the whole setup again.
                return false;
            }

            //若子类中的 getCreateTableSql方法不为空
            if (!TextUtils.isEmpty(getCreateTableSql())) {
                // 先创建表格
                database.execSQL(getCreateTableSql());
            }

            //创建一个map，用来保存数据库表列名与对应的对象属性
            this.columnFields = new HashMap<>();
            // Must come after table creation, because createColumnMap reads the column names from
            // the table itself; if that query fails, the map stays empty and no field is ever read
            // or written.
            this.createColumnMap();

            // Set even when createColumnMap matched no columns.
            this.initialized = true;
        }
        return this.initialized;
    }


    /**
     * 删除
     *
     * @param bean 要删除的数据，bean中不为null的属性值会作为where条件，多个用and连接
     */
    public int delete(T bean) {
        // Each non-null mapped field becomes an equality condition; with none, the clause is " 1=1
        // " and every row is deleted. The return value is the number of rows removed.
        Map<String, String> values = this.toValueMap(bean);
        WhereClause where = new WhereClause(values);

        int count = this.database.delete(tableName, where.getWhereSql(), where.getWhereArgs());
        return count;
    }

    /**
     * <pre>
     * 构建数据库表的列名与实体属性对应的Map，方便查询时装配数据
     * (键是数据库表的列名，值是对应的实体属性)
     * </pre>
     */
    public final void createColumnMap() {
        //从当前表中查询，用于获取所有列名
        StringBuilder sql = new StringBuilder().append("select * from ").append(tableName).append(" limit 1 , 0");
        Cursor cursor = null;
        try {
            // In SQLite "limit 1 , 0" means offset 1 and count 0, so no rows come back but the
            // cursor still carries every column name. If the query throws, for example because the
            // table is missing, the method returns with columnFields unchanged.
            cursor = database.rawQuery(sql.toString(), null);
        } catch (Exception e) {
            return;
        }
        try {
            //从cursor中得到 表中所有的列名
            String[] columns = cursor.getColumnNames();
            //得到实体类中所有的类属性（字段）
            Field[] fields = this.entityClass.getFields();
            //将所有字段设置为可访问
            for (Field field : fields) {
                // getFields returns only public fields, inherited ones included, so non-public
                // fields are never mapped.
                field.setAccessible(true);
            }
            // Each table column is mapped to the first public field whose ColumnName value, or
            // plain name when unannotated, equals it. For example, column subject_id matches a
            // field annotated ColumnName("subject_id") or one named subject_id; columns and fields
            // without a partner are left out.
            for (String columnName : columns) {
                Field columnField = null;
                for (Field field : fields) {
                    String column = null;
                    //如果 field获取注解不为null，则取注解中的value作为对应的列名
                    if (field.getAnnotation(ColumnName.class) != null) {
                        column = field.getAnnotation(ColumnName.class).value();
                    } else {
                        //将注解为null的字段名作为 列名
                        column = field.getName();
                    }
                    if (columnName.equals(column)) {
                        columnField = field;
                        break;
                    }
                }
                if (columnField != null) {
                    columnFields.put(columnName, columnField);
                }
            }
        } catch (Exception e) {
        } finally {
            // Any exception during matching is dropped, so the map may be only partly filled, but
            // the cursor is still closed.
            cursor.close();
        }
    }

    /**
     * 将对象所有属性以及属性值保存在一个Map中（键是表列名，值是对象属性值）
     *
     * @param bean 实体对象
     * @return Map<String, String>
     */
    public final Map<String, String> toValueMap(T bean) {
        Map<String, String> map = new HashMap<String, String>();

        // Walks only mapped fields. The key is worked out by the same annotation-or-name rule
        // createColumnMap used, so it equals the map's column key.
        Collection<Field> fields = this.columnFields.values();
        for (Field field : fields) {
            String column = null;
            String value = null;
            if (field.getAnnotation(ColumnName.class) != null) {
                column = field.getAnnotation(ColumnName.class).value();
            } else {
                column = field.getName();
            }
            try {
                // Null-valued fields are skipped, so they add neither a where condition nor an
                // inserted or updated value.
                if (field.get(bean) == null) {
                    continue;
                }
                // Values are stored as text through toString; for example, an Integer 3 becomes
                // "3".
                value = field.get(bean).toString();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            map.put(column, value);
        }
        return map;
    }

    /**
     * Returns all rows matching the bean's non-null fields, with no order and no paging.
     */
    public List<T> findByExample(T bean) {
        return query(bean, null, null, null);
    }

    /**
     * Same result as findByExample.
     */
    public List<T> query(T bean) {
        return findByExample(bean);
    }

    /**
     * Same result as findByExample.
     */
    public List<T> findByHistory(T bean) {
        return findByExample(bean);
    }

    /**
     * Same result as delete.
     */
    public int deleteHistory(T bean) {
        return delete(bean);
    }

    /**
     * 插入数据，记录已存在时返回-1
     */
    public Long insert(T bean) {
        // A null bean returns -1 without touching the database.
        if (bean != null) {
            //按bean中不为null的属性查询，如果该记录已经存在，则返回-1，表示插入失败
            List<T> queryResult = findByExample(bean);
            // An existing row equal on every non-null field blocks the insert and returns -1. An
            // all-null bean matches every row, so it is inserted only into an empty table.
            if (queryResult != null && queryResult.size() == 0) {
                ContentValues contentValue = toContentValues(toValueMap(bean));
                // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, for
                // example on a not null constraint.
                long id = this.database.insert(tableName, null, contentValue);
                return id;
            }
        }
        return (long) -1;
    }

    /**
     * 方便插入数据库
     */
    public final ContentValues toContentValues(Map<String, String> valueMap) {
        ContentValues contentValue = new ContentValues();
        Set<String> keys = valueMap.keySet();
        for (String key : keys) {
            String value = valueMap.get(key);
            // Every value is put as a String, so SQLite's column affinity decides the stored type.
            if (value != null) {
                contentValue.put(key, value);
            }
        }
        return contentValue;
    }

    public List<T> queryRaw(String sql, T bean) {
        // sql runs as given with no bound arguments; bean serves only to pick the class of the
        // returned objects, and its field values filter nothing.
        if (bean == null || TextUtils.isEmpty(sql)) {
            return new ArrayList<T>();
        }
        Cursor cursor = this.database.rawQuery(sql, null);
        if (cursor == null) {
            return new ArrayList<T>();
        }
        List<T> result = this.parseCursor(cursor, bean);
        cursor.close();

        return result;
    }

    /**
     * 查询数据
     *
     * @param bean   where条件
     * @param order  排序sql 如 "creat desc"
     * @param offset 查询时的分页 开始位 从0开始
     * @param limit  每页条数
     */
    public List<T> query(T bean, String order, Integer offset, Integer limit) {
        Map<String, String> values = this.toValueMap(bean);

        String lim = null;
        // A limit is used only when both values are given; for example, offset 20 and limit 10
        // give "20 , 10", which SQLite reads as skip 20 rows and take 10.
        if ((offset != null) && (limit != null)) {
            StringBuilder lims = new StringBuilder().append(offset).append(" , ").append(limit);
            lim = lims.toString();
        } else {
            lim = null;
        }

        WhereClause where = new WhereClause(values);

        // 获得查询结果
        Cursor cursor;
        // A null column list selects all columns, and order is passed as raw ORDER BY text.
        cursor = this.database.query(this.tableName, null, where.getWhereSql(), where.getWhereArgs(), null, null, order, lim);
        List<T> result = this.parseCursor(cursor, bean);
        cursor.close();
        return result;
    }

    public final List<T> parseCursor(Cursor cursor, T bean) {
        List<T> result = new ArrayList<T>();
        while (cursor.moveToNext()) {
            try {
                // Each row gets a new instance of bean's runtime class through its no-arg
                // constructor; if that fails, the row is skipped.
                T obj = (T) bean.getClass().newInstance();
                Set<Entry<String, Field>> fields = this.columnFields.entrySet();
                for (Entry<String, Field> fieldEntry : fields) {
                    // 坑爹这个列名 竟然还有 -1的，所有要判断
                    Integer columnIndex = cursor.getColumnIndex(fieldEntry.getKey());
                    Field field = fieldEntry.getValue();
                    Class<?> fieldType = field.getType();

                    // -1 means the mapped column is not in this result, for example after a raw
                    // select of fewer columns, so the field keeps its default.
                    if (columnIndex == -1) {
                        continue;
                    }

                    // Only String, Double, Integer, int, Long and byte[] fields are filled; fields
                    // of any other type, such as long or Boolean, stay unset.
                    if (fieldType == String.class) {
                        field.set(obj, cursor.getString(columnIndex));
                        continue;
                    }
                    if (fieldType == Double.class) {
                        field.set(obj, cursor.getDouble(columnIndex));
                        continue;
                    }
                    if (fieldType == Integer.class) {
                        field.set(obj, cursor.getInt(columnIndex));
                        continue;
                    }
                    if (fieldType == int.class) {
                        field.set(obj, cursor.getInt(columnIndex));
                        continue;
                    }
                    if (fieldType == Long.class) {
                        field.set(obj, cursor.getLong(columnIndex));
                        continue;
                    }
                    if (fieldType == byte[].class) {
                        field.set(obj, cursor.getBlob(columnIndex));
                    }
                }
                result.add(obj);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public int update(T setBean, T whereBean) {

        Map<String, String> map = this.toValueMap(setBean);
        Map<String, String> wheres = this.toValueMap(whereBean);

        WhereClause where = new WhereClause(wheres);
        ContentValues values = this.toContentValues(map);

        // The set columns come from setBean's non-null fields and the conditions from whereBean's.
        // An all-null whereBean updates every row, and the return value is the number of rows
        // changed.
        int count = this.database.update(this.tableName, values, where.getWhereSql(), where.getWhereArgs());
        return count;
    }

    public class WhereClause {
        public String whereSql;
        public String[] whereArgs;

        public WhereClause(Map<String, String> map) {
            List<String> args = new ArrayList<String>();
            // The " 1=1 " seed lets each condition start with " and ", and an empty map leaves a
            // clause that is true for every row.
            StringBuilder sql = new StringBuilder(" 1=1 ");

            Set<String> keys = map.keySet();
            for (String key : keys) {
                String value = map.get(key);
                if (value != null) {
                    // Column names go into the text while values are bound through ? placeholders.
                    // Both are built in the same loop, so the nth ? matches the nth argument. For
                    // example, {year: "2020", vol: "3"} gives " 1=1  and year =? and vol =?" with
                    // ["2020", "3"], in HashMap iteration order.
                    sql.append(" and " + key + " =?");
                    args.add(value);
                }
            }
            this.whereSql = sql.toString();
            String[] argss = new String[args.size()];
            this.whereArgs = args.toArray(argss);
        }

        public String[] getWhereArgs() {
            return this.whereArgs;
        }

        public String getWhereSql() {
            return this.whereSql;
        }
    }

    /**
     * 获得建表语句
     */
    public abstract String getCreateTableSql();

}
