// Stand-in for fastjson's JSONObject (outside SDK): an ordered map with typed getters.
package com.alibaba.fastjson;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Wraps a map (the given one itself, or a new LinkedHashMap) and converts values on read through
 * the number helper, JSON parsing or Gson; conversions to beans use Gson rather than fastjson's
 * getters and setters.
 */
public class JSONObject extends JSON implements Map<String, Object>, java.io.Serializable {

    private final Map<String, Object> map;

    public JSONObject() {
        map = new LinkedHashMap<>();
    }

    public JSONObject(Map<String, Object> map) {
        this.map = map == null ? new LinkedHashMap<>() : map;
    }

    /**
     * ordered is ignored and the map is always a LinkedHashMap, where fastjson picks a HashMap for
     * false.
     */
    public JSONObject(boolean ordered) {
        this();
    }

    public int size() { return map.size(); }
    public boolean isEmpty() { return map.isEmpty(); }
    public boolean containsKey(Object key) { return map.containsKey(key); }
    public boolean containsValue(Object value) { return map.containsValue(value); }
    public Object get(Object key) { return map.get(key); }
    public JSONObject fluentPut(String key, Object value) { map.put(key, value); return this; }
    public Object put(String key, Object value) { return map.put(key, value); }
    public void putAll(Map<? extends String, ?> m) { map.putAll(m); }
    public Object remove(Object key) { return map.remove(key); }
    public void clear() { map.clear(); }
    public Set<String> keySet() { return map.keySet(); }
    public Collection<Object> values() { return map.values(); }
    public Set<Map.Entry<String, Object>> entrySet() { return map.entrySet(); }
    public Map<String, Object> getInnerMap() { return map; }

    public String getString(String key) {
        Object v = map.get(key);
        if (v == null) return null;
        if (v instanceof String) return (String) v;
        return v instanceof JSON ? ((JSON) v).toJSONString() : String.valueOf(v);
    }

    public JSONObject getJSONObject(String key) {
        Object v = map.get(key);
        if (v instanceof JSONObject) return (JSONObject) v;
        // A plain Map value is copied, so puts on the result don't reach the stored map, where
        // fastjson wraps that map itself.
        if (v instanceof Map) return new JSONObject(new LinkedHashMap<>((Map<String, Object>) v));
        if (v instanceof String) return JSON.parseObject((String) v);
        return v == null ? null : (JSONObject) JSON.toJSON(v);
    }

    public JSONArray getJSONArray(String key) {
        Object v = map.get(key);
        if (v instanceof JSONArray) return (JSONArray) v;
        if (v instanceof String) return JSON.parseArray((String) v);
        return v == null ? null : (JSONArray) JSON.toJSON(v);
    }

    public <T> T getObject(String key, Class<T> clazz) {
        Object v = map.get(key);
        if (v == null) return null;
        if (clazz.isInstance(v)) return clazz.cast(v);
        return JSON.GSON.fromJson(JSON.toTree(v), clazz);
    }

    public <T> T toJavaObject(Class<T> clazz) {
        return JSON.GSON.fromJson(toJSONString(), clazz);
    }

    public Boolean getBoolean(String key) {
        Object v = map.get(key);
        if (v == null) return null;
        if (v instanceof Boolean) return (Boolean) v;
        if (v instanceof Number) return ((Number) v).intValue() == 1;
        String s = v.toString();
        return "true".equalsIgnoreCase(s) || "1".equals(s);
    }

    public boolean getBooleanValue(String key) {
        Boolean b = getBoolean(key);
        return b != null && b;
    }

    public Integer getInteger(String key) {
        BigDecimal d = number(key);
        return d == null ? null : d.intValue();
    }

    public int getIntValue(String key) {
        BigDecimal d = number(key);
        return d == null ? 0 : d.intValue();
    }

    public Long getLong(String key) {
        BigDecimal d = number(key);
        return d == null ? null : d.longValue();
    }

    public long getLongValue(String key) {
        BigDecimal d = number(key);
        return d == null ? 0L : d.longValue();
    }

    public Double getDouble(String key) {
        BigDecimal d = number(key);
        return d == null ? null : d.doubleValue();
    }

    public double getDoubleValue(String key) {
        BigDecimal d = number(key);
        return d == null ? 0d : d.doubleValue();
    }

    public Float getFloat(String key) {
        BigDecimal d = number(key);
        return d == null ? null : d.floatValue();
    }

    public float getFloatValue(String key) {
        BigDecimal d = number(key);
        return d == null ? 0f : d.floatValue();
    }

    public BigDecimal getBigDecimal(String key) {
        return number(key);
    }

    private BigDecimal number(String key) {
        Object v = map.get(key);
        if (v == null) return null;
        if (v instanceof Boolean) return ((Boolean) v) ? BigDecimal.ONE : BigDecimal.ZERO;
        String s = v.toString().trim();
        if (s.isEmpty() || "null".equals(s)) return null;
        try {
            return new BigDecimal(s);
        } catch (NumberFormatException e) {
            throw new JSONException("can not cast to number, value : " + s);
        }
    }

    @Override
    public boolean equals(Object o) { return map.equals(o instanceof JSONObject ? ((JSONObject) o).map : o); }

    @Override
    public int hashCode() { return map.hashCode(); }
}
