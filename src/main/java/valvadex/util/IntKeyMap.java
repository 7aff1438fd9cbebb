/*
 * Wraps a LinkedHashMap with Integer keys behind synchronized methods, so each call holds the
 * map's lock. entries copies the values into a list under that lock and enumerates the copy, so
 * later puts don't affect it. Entries carry only the values, not the keys.
 */
package valvadex.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Map of int keys, kept in insertion order.
 */
public class IntKeyMap<V> {
	protected final Map<Integer, V> map = new LinkedHashMap<Integer, V>();

	public synchronized V put(int key, V value) {
		return map.put(key, value);
	}

	public synchronized int size() {
		return map.size();
	}

	/** A snapshot of the entries, oldest first. */
	public synchronized Enumeration<IntKeyEntry<V>> entries() {
		List<IntKeyEntry<V>> list = new ArrayList<IntKeyEntry<V>>();
		for (V value : map.values()) {
			list.add(new IntKeyEntry<V>(value));
		}
		return Collections.enumeration(list);
	}

	public static class IntKeyEntry<V> {
		private final V value;

		IntKeyEntry(V value) {
			this.value = value;
		}

		public V getValue() {
			return value;
		}
	}
}
