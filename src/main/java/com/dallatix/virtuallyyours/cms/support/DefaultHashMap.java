package com.dallatix.virtuallyyours.cms.support;

import java.util.HashMap;

/**
 * A HashMap whose get of a missing key gives the default value instead of null.
 */
public class DefaultHashMap<K, V> extends HashMap<K, V> {
    private final V defaultValue;

    public DefaultHashMap(V defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public V get(Object key) {
        // Checked with containsKey, so a key stored with null still gives null; getOrDefault and
        // the rest behave as in HashMap.
        return containsKey(key) ? super.get(key) : defaultValue;
    }
}
