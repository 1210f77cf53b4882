// Stand-in for fastjson's JSONArray (outside SDK): a list with typed getters.
package com.alibaba.fastjson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Wraps a list (the given one itself, not a copy, or a new ArrayList) and converts elements on
 * read; conversions to beans go through Gson rather than fastjson.
 */
public class JSONArray extends JSON implements List<Object>, java.io.Serializable {

    private final List<Object> list;

    public JSONArray() { list = new ArrayList<>(); }
    public JSONArray(List<Object> list) { this.list = list == null ? new ArrayList<>() : list; }

    public int size() { return list.size(); }
    public boolean isEmpty() { return list.isEmpty(); }
    public boolean contains(Object o) { return list.contains(o); }
    public Iterator<Object> iterator() { return list.iterator(); }
    public Object[] toArray() { return list.toArray(); }
    public <T> T[] toArray(T[] a) { return list.toArray(a); }
    public boolean add(Object o) { return list.add(o); }
    public boolean remove(Object o) { return list.remove(o); }
    public boolean containsAll(Collection<?> c) { return list.containsAll(c); }
    public boolean addAll(Collection<?> c) { return list.addAll(c); }
    public boolean addAll(int index, Collection<?> c) { return list.addAll(index, c); }
    public boolean removeAll(Collection<?> c) { return list.removeAll(c); }
    public boolean retainAll(Collection<?> c) { return list.retainAll(c); }
    public void clear() { list.clear(); }
    public Object get(int index) { return list.get(index); }
    public Object set(int index, Object element) { return list.set(index, element); }
    public void add(int index, Object element) { list.add(index, element); }
    public Object remove(int index) { return list.remove(index); }
    public int indexOf(Object o) { return list.indexOf(o); }
    public int lastIndexOf(Object o) { return list.lastIndexOf(o); }
    public ListIterator<Object> listIterator() { return list.listIterator(); }
    public ListIterator<Object> listIterator(int index) { return list.listIterator(index); }
    public List<Object> subList(int fromIndex, int toIndex) { return list.subList(fromIndex, toIndex); }

    public JSONObject getJSONObject(int index) {
        Object v = list.get(index);
        if (v instanceof JSONObject || v == null) return (JSONObject) v;
        if (v instanceof String) return JSON.parseObject((String) v);
        return (JSONObject) JSON.toJSON(v);
    }

    public JSONArray getJSONArray(int index) {
        Object v = list.get(index);
        if (v instanceof JSONArray || v == null) return (JSONArray) v;
        if (v instanceof String) return JSON.parseArray((String) v);
        return (JSONArray) JSON.toJSON(v);
    }

    public String getString(int index) {
        Object v = list.get(index);
        return v == null ? null : v instanceof JSON ? ((JSON) v).toJSONString() : v.toString();
    }

    public int getIntValue(int index) {
        Object v = list.get(index);
        // A string goes through Integer.parseInt, so a blank or "null" string throws
        // NumberFormatException, where fastjson reads it as 0.
        return v == null ? 0 : v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(v.toString());
    }

    public <T> T getObject(int index, Class<T> clazz) {
        Object v = list.get(index);
        if (v == null || clazz.isInstance(v)) return clazz.cast(v);
        return JSON.GSON.fromJson(JSON.toTree(v), clazz);
    }

    public <T> List<T> toJavaList(Class<T> clazz) {
        List<T> out = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) out.add(getObject(i, clazz));
        return out;
    }

    @Override
    public boolean equals(Object o) { return list.equals(o instanceof JSONArray ? ((JSONArray) o).list : o); }

    @Override
    public int hashCode() { return list.hashCode(); }
}
