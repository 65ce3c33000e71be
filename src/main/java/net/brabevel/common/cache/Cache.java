/*
 * A thread-safe least-recently-used map: every method that reads or changes the map holds the
 * instance lock, and the LinkedHashMap keeps access order so get and put move an entry to the
 * newest end.
 */
package net.brabevel.common.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 최근에 쓴 항목부터 남기는 캐쉬. maxSize를 넘으면 가장 오래 쓰지 않은 항목이 쫒겨난다.
 */
public class Cache<K, V> implements BaseCache<K, V> {
    private final int maxSize;
    private final LinkedHashMap<K, V> map;

    public Cache(int maxSize) {
        this.maxSize = maxSize;
        // Access order (true) plus removeEldestEntry evicts after each put: with maxSize 2, put a,
        // put b, get a, put c drops b.
        this.map = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > Cache.this.maxSize;
            }
        };
    }

    @Override
    public synchronized V get(K key) {
        return map.get(key);
    }

    @Override
    public synchronized V put(K key, V value) {
        return map.put(key, value);
    }

    @Override
    public synchronized V remove(K key) {
        return map.remove(key);
    }

    @Override
    public synchronized boolean containsKey(K key) {
        return map.containsKey(key);
    }

    @Override
    public synchronized void clear() {
        map.clear();
    }

    @Override
    public synchronized int getSize() {
        return map.size();
    }

    @Override
    public int getMaxSize() {
        return maxSize;
    }
}
