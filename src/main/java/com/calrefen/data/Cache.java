/*
 * Keeps named values in an insertion-ordered map, each with an absolute expiry time, and every add
 * overload ends in the Date form. Expiry is lazy: get removes an entry only when it is read after
 * its expiry, so expired entries that are never read stay in the map.
 */
package com.calrefen.data;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class Cache {
    private class CacheItem {
        private String name;
        private Object value;
        private Date expirationTime;

        public CacheItem(String name, Object value, Date expirationTime) {
            this.name = name;
            this.value = value;
            this.expirationTime = expirationTime;
        }

        public String getName() {
            return name;
        }

        public Object getValue() {
            return value;
        }

        public Date getExpirationTime() {
            return expirationTime;
        }
    }

    private Map<String, CacheItem> cacheMap = new LinkedHashMap<String, CacheItem>();

    public void add(String name, Object value) {
        // The default lifetime is 24*60*60*1000 = 86,400,000 ms, which is one day.
        add(name, value, 24*60*60*1000);
    }

    public void add(String name, Object value, Date expirationTime) {
        // Removing first moves a re-added name to the end of the insertion order, whereas put
        // alone would keep its old position.
        if (cacheMap.containsKey(name)) {
            cacheMap.remove(name);
        }
        cacheMap.put(name, new CacheItem(name, value, expirationTime));
    }

    /**
     * lifetime is given in ms from now; as an int it tops out near 24.8 days.
     */
    public void add(String name, Object value, int lifetime) {
        add(name, value, new Date(System.currentTimeMillis() + lifetime));
    }

    public Object get(String name) {
        if (cacheMap.containsKey(name)) {
            CacheItem item = cacheMap.get(name);
            // An entry whose expiry equals the current millisecond already counts as expired; a
            // stored null value reads the same as an absent name.
            if (item.getExpirationTime().getTime() > System.currentTimeMillis()) {
                return item.getValue();
            }
            cacheMap.remove(name);
        }
        return null;
    }

    public void remove(String name) {
        if (cacheMap.containsKey(name)) {
            cacheMap.remove(name);
        }
    }
}
