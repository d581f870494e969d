package android.support.v4.g;

import java.util.HashMap;

/**
 * Stand-in for the support library's ArrayMap (android.util.ArrayMap is final): a plain map.
 */
public class a_2<K, V> extends HashMap<K, V> {
}
