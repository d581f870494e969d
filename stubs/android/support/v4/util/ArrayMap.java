package android.support.v4.util;

import java.util.HashMap;

/**
 * Stand-in for the support library's ArrayMap (android.util.ArrayMap is final): a plain map.
 */
public class ArrayMap<K, V> extends HashMap<K, V> {
}
