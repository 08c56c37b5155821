/*
 * Keeps two linked maps in step, so a key finds its value and a value finds its key.
 */
package manager.common;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Two-way map: unique keys and unique values, kept in insertion order.
 */
public class BiMap<K, V>
{
    private Map<K, V> forward = new LinkedHashMap<K, V>();
    private Map<V, K> backward = new LinkedHashMap<V, K>();

    /**
     * Drops any pair holding the same key or the same value first: after put(1, "a") then put(2,
     * "a"), only 2 to "a" remains, and a re-put pair moves to the end of the order.
     */
    public void put(K key, V value)
    {
        remove(key, forward.get(key));
        remove(backward.get(value), value);
        forward.put(key, value);
        backward.put(value, key);
    }

    public void remove(K key, V value)
    {
        forward.remove(key);
        backward.remove(value);
    }

    public V getForward(K key)
    {
        return forward.get(key);
    }

    public K getBackward(V value)
    {
        return backward.get(value);
    }

    public Collection<V> getValueList()
    {
        return forward.values();
    }

    /**
     * Returns the held map itself, not a copy.
     */
    public Map<K, V> getForwardMap()
    {
        return forward;
    }

    public Map<V, K> getBackwardMap()
    {
        return backward;
    }
}
