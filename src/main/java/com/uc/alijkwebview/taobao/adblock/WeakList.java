package com.uc.alijkwebview.taobao.adblock;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** A list that does not keep its items alive; get returns null for a collected item. */
class WeakList<T> {
    private final List<WeakReference<T>> items = new ArrayList<>();

    public void add(T item) {
        items.add(new WeakReference<>(item));
    }

    public void addAll(WeakList<T> other) {
        items.addAll(other.items);
    }

    public int size() {
        return items.size();
    }

    public T get(int index) {
        return items.get(index).get();
    }
}
