package galveRen;

/**
 * A two-way map that keeps the insertion order; see {@link manager.common.BiMap}.
 */
public class BiMap<K, V> extends manager.common.BiMap<K, V> {
}
