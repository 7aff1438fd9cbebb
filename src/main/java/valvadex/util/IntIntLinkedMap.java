package valvadex.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * int to int map holding at most max entries; past that the oldest entry is dropped.
 */
public class IntIntLinkedMap {
	private int max;
	private final Map<Integer, Integer> map = new LinkedHashMap<Integer, Integer>() {
		protected boolean removeEldestEntry(Map.Entry<Integer, Integer> eldest) {
			// A max of 0 or less means no limit. Order is by insertion, so putting an existing key
			// keeps its place.
			return max > 0 && size() > max;
		}
	};

	public IntIntLinkedMap setMax(int max) {
		// Lowering max trims nothing until the next put.
		this.max = max;
		return this;
	}

	public synchronized void put(int key, int value) {
		map.put(key, value);
	}

	/** The value of key, 0 when absent. */
	public synchronized int get(int key) {
		Integer value = map.get(key);
		// An absent key cannot be told from a stored 0.
		return value == null ? 0 : value;
	}
}
