package valvadex.util;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Bounded queue: put never waits and drops the item when full; get waits for an item.
 */
public class RequestQueue<T> {
	private final BlockingQueue<T> queue;

	public RequestQueue(int capacity) {
		queue = new ArrayBlockingQueue<T>(capacity);
	}

	public boolean put(T item) {
		// false when full, and the item is lost.
		return queue.offer(item);
	}

	public T get() {
		for (;;) {
			try {
				return queue.take();
			} catch (InterruptedException e) {
			}
		}
	}
}
