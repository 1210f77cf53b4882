/*
 * Keeps at most a fixed number of key-to-Bitmap pairs in a queue ordered from least to most
 * recently read, giving a small LRU cache. Reading a pair through get moves it to the tail, and
 * appending a new key when the queue is full drops the head. Every method that touches the queue
 * synchronizes on the instance, and append and get call containKey while already holding that
 * lock.
 */
package com.uc.util.base.collection;

import android.graphics.Bitmap;

import com.uc.util.base.assistant.UCAssert;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class LastUsingLimitedMapImpl implements ILimitedMap {
    private Queue<KeyValuePair> mQueue = new LinkedList<KeyValuePair>();
    private final int mLimitedSize;

    public class KeyValuePair {
        private String k;
        private Bitmap v;

        public KeyValuePair(String k, Bitmap v) {
            this.k = k;
            this.v = v;
        }

        public String getK() {
            return k;
        }

        public void setK(String k) {
            this.k = k;
        }

        public Bitmap getV() {
            return v;
        }

        public void setV(Bitmap v) {
            this.v = v;
        }
    }

    public LastUsingLimitedMapImpl(int limitedSize) {
        UCAssert.mustOk(limitedSize > 0);
        mLimitedSize = limitedSize;
    }
    
    @Override
    public synchronized void append(String hashCode, Bitmap value) {
        UCAssert.mustOk(hashCode != null && value != null);

        // An existing key has its value replaced in place and keeps its queue position, so
        // updating a key does not protect it from eviction.
        if (containKey(hashCode)) {
            for (KeyValuePair kv : mQueue) {
                if (kv.getK().equals(hashCode)) {
                    kv.setV(value);
                    return;
                }
            }
        } else if (mLimitedSize == mQueue.size()) {
            // When the queue is full, a new key first drops the head. With limit 2: append A,
            // append B, get A gives order B, A; appending C then removes B, leaving A, C.
            mQueue.poll();
            KeyValuePair kv = new KeyValuePair(hashCode, value);
            mQueue.offer(kv);
        } else if (mLimitedSize > mQueue.size()) {
            KeyValuePair kv = new KeyValuePair(hashCode, value);
            mQueue.offer(kv);
        } else {
            // Reached only if the queue outgrew the limit, which the branches above never allow.
            throw new RuntimeException();
        }
    }

    @Override
    public synchronized boolean containKey(String hashCode) {
        for (KeyValuePair kv : mQueue) {
            if (kv.getK().equals(hashCode)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized boolean containValue(Bitmap value) {
        for (KeyValuePair kv : mQueue) {
            if (kv.getV().equals(value)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized Bitmap get(String hashCode) {
        UCAssert.mustOk(hashCode != null);
        
        if (containKey(hashCode)) {
            for (KeyValuePair kv : mQueue) {
                if (kv.getK().equals(hashCode)) {
                    // remove uses the pair's default identity equals, so it removes this exact
                    // object; returning right after the re-offer keeps the loop from iterating the
                    // changed list.
                    mQueue.remove(kv);
                    mQueue.offer(kv);
                    return kv.getV();
                }
            }
        }
        return null;
    }

    @Override
    public int getLimitedSize() {
        return mLimitedSize;
    }

    @Override
    public synchronized int getSize() {
        return mQueue.size();
    }

    @Override
    public synchronized String toString() {
        StringBuffer sb = new StringBuffer();
        int i = 1;
        for (KeyValuePair kv : mQueue) {
            // Lines are numbered from 1 starting at the head, so the first line is the next pair
            // to be evicted.
            sb.append(i++ + ".[" + kv.getK() + ":" + kv.getV() + "]\n");
        }
        return sb.toString();
    }
}
