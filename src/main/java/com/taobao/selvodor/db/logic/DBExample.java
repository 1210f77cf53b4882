/*
 * Turns annotated entity objects into SQL builders and value maps by reflecting over the fields
 * declared on the object's own class. Every value map skips synthetic fields, serialVersionUID and
 * any @LocalId field, and replaces an @Encryption String with its AES cipher text from
 * EncryptionUtils. The selective variants also drop null fields. The select, update, delete and
 * insert factories feed these maps into DBSelect, DBUpdate, DBDelete and DBInsert, while
 * createTable and dropTable build table statements from the @DBTable name and the field types.
 */
package com.taobao.selvodor.db.logic;

import android.content.ContentValues;
import android.text.TextUtils;

import com.taobao.selvodor.db.DBTable;
import com.taobao.selvodor.db.Encryption;
import com.taobao.selvodor.db.LocalId;
import com.taobao.selvodor.db.utils.EncryptionUtils;
import com.taobao.diandian.util.AHLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DBExample {

    /**
     * 创建查询
     *
     * @param object
     * @return
     */
    public static DBSelect createSelect(Object object) {
        // Each non-null field becomes an AND-ed equality test, in HashMap order, and an encrypted
        // field is compared by its cipher text. An object whose fields are all null adds no
        // condition, so the select matches every row.
        DBSelect query = new DBSelect(object.getClass());
        Map<String, Object> map = objectToMapSelective(object);
        Set<String> keySet = map.keySet();
        for (String key : keySet) {
            query.getWhere().andEquals(key, map.get(key));
        }
        return query;
    }

    /**
     * 拼接删除
     *
     * @param query
     * @return
     */
    public static DBDelete createDelete(DBSelect query, Class objectClass) {
        // Only the condition is taken from the select; its paging, ordering and column list are
        // not, and the table name comes from objectClass.
        DBDelete delete = new DBDelete(objectClass);
        delete.setWhere(query.getWhere());
        return delete;
    }

    /**
     * 创建更新（全字段）
     *
     * @param object
     * @param query
     * @return
     */
    public static DBUpdate createUpdate(Object object, DBSelect query) {
        // objectToMap keeps null fields, so each null field of object sets its column to NULL.
        DBUpdate update = new DBUpdate(object.getClass());
        update.setUpdateMap(objectToMap(object));
        update.setWhere(query.getWhere());
        return update;
    }

    /**
     * 创建更新（只更新非空值）
     *
     * @param object
     * @param query
     * @return
     */
    public static DBUpdate createUpdateSelective(Object object, DBSelect query) {
        // Null fields are left out of the SET list, so their columns keep their stored values.
        DBUpdate update = new DBUpdate(object.getClass());
        update.setUpdateMap(objectToMapSelective(object));
        update.setWhere(query.getWhere());
        return update;
    }

    /**
     * 根据主键拼接删除
     *
     * @param primaryValue
     * @return
     */
    public static DBDelete createDeleteById(Object primaryValue, Class clz) {
        // The key column is the @Id field found by DBClass.
        DBDelete delete = new DBDelete(clz);
        delete.getWhere().andEquals(delete.getPrimaryKey(), primaryValue);
        return delete;
    }

    /**
     * 根据主键创建查询
     *
     * @param primaryValue
     * @return
     */
    public static DBSelect createSelectById(Object primaryValue, Class clz) {
        DBSelect query = new DBSelect(clz);
        query.getWhere().andEquals(query.getPrimaryKey(), primaryValue);
        // Page 0 with size 1 renders as LIMIT 0 , 1: getFrom computes (0 - 1) * 1 = -1 and clamps
        // it to 0.
        query.selectPage(0, 1);
        return query;
    }

    /**
     * 根据字段创建一次查询，如果有值自动用and连接
     *
     * @param primaryValue
     * @return
     */
    public static DBSelect createSelectByField(Object[] primaryValue, String[] fields, Class clz) {
        // fields and primaryValue are parallel arrays read by index, so primaryValue needs at
        // least fields.length entries. A null value skips its field; if every value is null, the
        // single-row select has no condition.
        DBSelect query = new DBSelect(clz);
        for (int i = 0; i < fields.length; i++) {
            if (primaryValue[i] != null) {
                query.getWhere().andEquals(fields[i], primaryValue[i]);
            }
        }
        query.selectPage(0, 1);
        return query;
    }

    /**
     * 创建插入
     *
     * @param object
     * @return
     */
    public static DBInsert createInsert(Object object) {
        // @LocalId fields are left out, which lets the AUTOINCREMENT column from createTable
        // assign its own value; null fields of a mapped type are written as NULL.
        DBInsert dbInsert = new DBInsert(object.getClass());
        dbInsert.setInsertMap(objectToContentValues(object));
        return dbInsert;
    }

    /**
     * 创建插入（只插入非空值）
     *
     * @param object
     * @return
     */
    public static DBInsert createInsertSelective(Object object) {
        // Null fields are left out of the INSERT column list altogether.
        DBInsert dbInsert = new DBInsert(object.getClass());
        dbInsert.setInsertMap(objectToContentValuesSelective(object));
        return dbInsert;
    }

    /**
     * 根据对象创建更新，按主键匹配
     *
     * @param object
     * @return
     */
    public static DBUpdate createUpdate(Object object) {
        // objectToMap keeps nulls, so every non-key column is overwritten, and the key column
        // itself is also in the SET list unless it is @LocalId.
        DBUpdate dbUpdate = new DBUpdate(object.getClass());
        Map<String, Object> map = objectToMap(object);
        dbUpdate.setUpdateMap(map);
        String primaryKey = dbUpdate.getPrimaryKey();
        // The key value is read from the same map, or from the field itself when the @Id field is
        // also @LocalId. It is the cipher text when the field has @Encryption.
        dbUpdate.getWhere().whereEquals(primaryKey, primaryValue(object, primaryKey, map));
        return dbUpdate;
    }

    /**
     * 根据对象创建更新（只更新非空值），按主键匹配
     *
     * @param object
     * @return
     */
    public static DBUpdate createUpdateSelective(Object object) {
        DBUpdate dbUpdate = new DBUpdate(object.getClass());
        Map<String, Object> map = objectToMapSelective(object);
        dbUpdate.setUpdateMap(map);
        String primaryKey = dbUpdate.getPrimaryKey();
        // A null key field is absent from the selective map, so the key value is null here. A
        // @LocalId key is read from the field itself.
        dbUpdate.getWhere().whereEquals(primaryKey, primaryValue(object, primaryKey, map));
        return dbUpdate;
    }

    private static Object primaryValue(Object object, String primaryKey, Map<String, Object> map) {
        if (primaryKey == null || map.containsKey(primaryKey)) {
            return map.get(primaryKey);
        }
        try {
            Field field = object.getClass().getDeclaredField(primaryKey);
            field.setAccessible(true);
            return field.get(object);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 根据类的字段生成建表语句
     *
     * @param t
     */
    public static <T extends Class> String createTable(T t) {
        // Example: @LocalId long localId and String name in a table t give CREATE TABLE IF NOT
        // EXISTS t ( localId INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT ). Columns follow the
        // getDeclaredFields order, which Java does not fix.
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ");
        // t must carry @DBTable; a missing annotation makes tableName() throw
        // NullPointerException.
        DBTable dbTable = (DBTable) t.getAnnotation(DBTable.class);
        String tableName = dbTable.tableName();
        AHLog.Logd("SQLiteDatabase", "tClass:" + t);
        builder.append(tableName);
        builder.append(" ( ");
        Field[] fields = t.getDeclaredFields();
        List<Field> newFields = new ArrayList<Field>();
        // Fields whose type has no SQL mapping, such as lists or nested objects, are dropped
        // first. So the cast of getGenericType to Class below only meets plain non-generic types,
        // and the comma logic counts only kept fields.
        for (Field field : fields) {
            if (!field.isSynthetic()) {
                Class type = field.getType();
                if (!TextUtils.isEmpty(getFieldType(type))) {
                    newFields.add(field);
                }
            }
        }
        for (int i = 0; i < newFields.size(); i++) {
            Field field = newFields.get(i);
            field.setAccessible(true);
            Class generic = (Class) field.getGenericType();
            builder.append(field.getName());
            builder.append(" ");
            builder.append(getFieldType(generic));
            LocalId localId = (LocalId) field.getAnnotation(LocalId.class);
            // Only @LocalId becomes a SQL primary key; @Id adds no constraint to the table.
            if (localId != null) {
                builder.append(" PRIMARY KEY AUTOINCREMENT");
            }
            if (i != newFields.size() - 1) {
                builder.append(",");
            }
        }
        builder.append(" ) ");
        return builder.toString();
    }

    /**
     * 获取字段类型
     *
     * @param generic
     * @return
     */
    private static String getFieldType(Class generic) {
        // Maps a Java type to a SQLite column type, wrappers included: String to TEXT, int and
        // long to INTEGER, boolean to BLOB, float and double to REAL. The empty string means
        // unsupported, and both createTable and putValue leave such fields out.
        AHLog.Logd("SQLiteDatabase", "fieldClass:" + generic);
        AHLog.Logd("SQLiteDatabase", "fieldClassName:" + generic.getName());
        if (generic == String.class) {
            return "TEXT";
        } else if (isInt(generic)) {
            return "INTEGER";
        } else if (isLong(generic)) {
            return "INTEGER";
        } else if (isBoolean(generic)) {
            return "BLOB";
        } else if (isFloat(generic)) {
            return "REAL";
        } else if (isDouble(generic)) {
            return "REAL";
        }
        return "";
    }

    /**
     * Each is* helper accepts the wrapper class or the primitive, whose Class.getName() is the
     * keyword itself; for example, int.class.getName() is "int".
     */
    private static boolean isBoolean(Class clz) {
        return clz.equals(Boolean.class) || "boolean".equals(clz.getName());
    }

    private static boolean isDouble(Class clz) {
        return clz.equals(Double.class) || "double".equals(clz.getName());
    }

    private static boolean isFloat(Class clz) {
        return clz.equals(Float.class) || "float".equals(clz.getName());
    }

    private static boolean isInt(Class clz) {
        return clz.equals(Integer.class) || "int".equals(clz.getName());
    }

    private static boolean isLong(Class clz) {
        return clz.equals(Long.class) || "long".equals(clz.getName());
    }


    /**
     * Prints true: Integer.valueOf boxes to an Integer, whose getClass() equals Integer.class.
     */
    public static void main(String[] args) {
        if (Integer.valueOf(1).getClass().equals(Integer.class)) {
            System.out.println(true);
        } else {
            System.out.println(false);
        }
    }

    private static ContentValues objectToContentValues(Object object) {
        // Used by createInsert. An @Encryption String whose cipher text comes back empty is left
        // out entirely. A null @Encryption field is not a String instance, so it goes to putValue
        // and becomes NULL.
        ContentValues map = new ContentValues();
        Field[] fields = object.getClass().getDeclaredFields();
        for (Field field : fields) {
            if (field.isSynthetic() || "serialVersionUID".equals(field.getName())) {
                continue;
            }
            LocalId localId = (LocalId) field.getAnnotation(LocalId.class);

            if (localId != null) {
                continue;
            }

            // setAccessible lets private entity fields be read; an IllegalAccessException below
            // skips only that field.
            field.setAccessible(true);
            String name = field.getName();
            try {
                Object o = field.get(object);
                Encryption encryption = (Encryption) field.getAnnotation(Encryption.class);
                if (encryption != null && o instanceof String) {
                    String enCode = EncryptionUtils.encryptionAes((String) o);
                    if (!TextUtils.isEmpty(enCode)) {
                        map.put(name, enCode);
                    }
                } else {
                    putValue(map, field, o);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    public static ContentValues objectToContentValuesSelective(Object object) {
        // Selective twin of objectToContentValues, used by createInsertSelective: null fields are
        // skipped, and an encrypted String is put even when its cipher text is empty.
        ContentValues map = new ContentValues();
        Field[] fields = object.getClass().getDeclaredFields();
        for (Field field : fields) {
            if (field.isSynthetic() || "serialVersionUID".equals(field.getName())) {
                continue;
            }

            LocalId localId = (LocalId) field.getAnnotation(LocalId.class);

            if (localId != null) {
                continue;
            }

            field.setAccessible(true);
            String name = field.getName();
            try {
                Object o = field.get(object);
                if (o != null) {
                    Encryption encryption = (Encryption) field.getAnnotation(Encryption.class);
                    if (encryption != null && o instanceof String) {
                        String enCode = EncryptionUtils.encryptionAes((String) o);
                        map.put(name, enCode);
                    } else {
                        putValue(map, field, o);
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * 字段变map
     *
     * @param object
     * @return
     */
    private static Map<String, Object> objectToMap(Object object) {
        // Like objectToContentValues, but it keeps raw Java values with no SQL type conversion and
        // keeps nulls; it feeds the full createUpdate overloads and supplies their update key.
        Map<String, Object> map = new HashMap<String, Object>();
        Field[] fields = object.getClass().getDeclaredFields();
        for (Field field : fields) {
            if (field.isSynthetic() || "serialVersionUID".equals(field.getName())) {
                continue;
            }

            LocalId localId = (LocalId) field.getAnnotation(LocalId.class);

            if (localId != null) {
                continue;
            }

            field.setAccessible(true);
            String name = field.getName();
            try {
                Object o = field.get(object);
                Encryption encryption = (Encryption) field.getAnnotation(Encryption.class);
                if (encryption != null && o instanceof String) {
                    String enCode = EncryptionUtils.encryptionAes((String) o);
                    if (!TextUtils.isEmpty(enCode)) {
                        map.put(name, enCode);
                    }
                } else {
                    map.put(name, o);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * 非空字段变map
     *
     * @param object
     * @return
     */
    private static Map<String, Object> objectToMapSelective(Object object) {
        // Non-null fields only. It feeds createSelect and the selective updates, so it decides
        // which fields act as filters or get written.
        Map<String, Object> map = new HashMap<String, Object>();
        Field[] fields = object.getClass().getDeclaredFields();
        for (Field field : fields) {
            if (field.isSynthetic() || "serialVersionUID".equals(field.getName())) {
                continue;
            }

            LocalId localId = (LocalId) field.getAnnotation(LocalId.class);

            if (localId != null) {
                continue;
            }

            field.setAccessible(true);
            String name = field.getName();
            try {
                Object o = field.get(object);
                if (o != null) {
                    Encryption encryption = (Encryption) field.getAnnotation(Encryption.class);
                    if (encryption != null && o instanceof String) {
                        String enCode = EncryptionUtils.encryptionAes((String) o);
                        map.put(name, enCode);
                    } else {
                        map.put(name, o);
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    private static void putValue(ContentValues map, Field field, Object o) {
        // Converts through the value's string form into the ContentValues type for the column: 5
        // becomes "5" and then Long 5, 1.5f becomes "1.5" and then Double 1.5, and true becomes
        // Boolean true. Going through the string keeps a float's short decimal form, so 0.1f is
        // stored as 0.1 rather than the float's exact double value.
        String fieldType = getFieldType(field.getType());
        // A null of a mapped type becomes an explicit NULL; a value of an unmapped type matches no
        // branch below and is left out.
        if (o == null && !TextUtils.isEmpty(fieldType)) {
            map.putNull(field.getName());
            return;
        }
        String stringValue = String.valueOf(o);
        if ("TEXT".equals(fieldType)) {
            map.put(field.getName(), stringValue);
        } else if ("INTEGER".equals(fieldType)) {
            map.put(field.getName(), Long.parseLong(stringValue));
        } else if ("BLOB".equals(fieldType)) {
            map.put(field.getName(), Boolean.parseBoolean(stringValue));
        } else if ("REAL".equals(fieldType)) {
            map.put(field.getName(), Double.parseDouble(stringValue));
        }
    }

    /**
     * 移除表
     *
     * @param t
     * @return
     */
    public static String dropTable(Class t) {
        // Example: a class whose @DBTable tableName is t gives DROP TABLE IF EXISTS t.
        StringBuilder builder = new StringBuilder();
        builder.append("DROP TABLE IF EXISTS ");
        DBTable dbTable = (DBTable) t.getAnnotation(DBTable.class);
        String tableName = dbTable.tableName();
        builder.append(tableName);
        return builder.toString();
    }
}
