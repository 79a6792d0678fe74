/*
 * An ordered list of string pairs searched linearly. put appends without replacing, so entries
 * with the same key can coexist.
 */
package ckxt.tomorrow.publiclibrary.common;

import java.util.ArrayList;

public class KeyValueList extends ArrayList<KeyValueList.KeyValue> {

    public boolean contains(String key) {
        if (key == null || key.isEmpty()) {
            return false;
        }

        for (KeyValue kv : this) {
            if (kv.key.equals(key)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the value of the earliest-added entry with this key, so a later put of the same key
     * is never seen here. A null or empty key gives null without scanning.
     */
    public String get(String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }

        for (KeyValue kv : this) {
            if (kv.key.equals(key)) {
                return kv.value;
            }
        }

        return null;
    }

    public void put(String key, String value) {
        KeyValueList.KeyValue kv = new KeyValueList.KeyValue();
        kv.key = key;
        kv.value = value;
        add(kv);
    }

    /**
     * Returns null, not an empty list, when there are no entries. Keys come in insertion order,
     * once per entry, duplicates included.
     */
    public ArrayList<String> getKeys() {
        ArrayList<String> keys = null;

        if (!isEmpty()) {
            keys = new ArrayList<String>();
            for (KeyValue kv : this) {
                keys.add(kv.key);
            }
        }

        return keys;
    }

    public class KeyValue {
        public String key;
        public String value;
    }
}
