/*
 * Adds a synchronized get and toString over the parent's insertion-ordered map.
 */
package valvadex.util;

public class IntKeyLinkedMap<V> extends IntKeyMap<V> {
	public synchronized V get(int key) {
		return map.get(key);
	}

	public synchronized String toString() {
		return map.toString();
	}
}
