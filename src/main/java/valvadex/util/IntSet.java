/*
 * A synchronized set of ints kept in insertion order; putting a value that is already present
 * changes nothing.
 */
package valvadex.util;

import java.util.LinkedHashSet;
import java.util.Set;

public class IntSet {
	private final Set<Integer> set = new LinkedHashSet<Integer>();

	public synchronized void put(int value) {
		set.add(value);
	}

	public synchronized boolean contains(int value) {
		return set.contains(value);
	}

	public synchronized String toString() {
		return set.toString();
	}
}
