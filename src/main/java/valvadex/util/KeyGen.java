/*
 * Draws random longs from ThreadLocalRandom and retries on 0, so an id is never zero.
 */
package valvadex.util;

import java.util.concurrent.ThreadLocalRandom;

public class KeyGen {
	/** A random non-zero id. */
	public static long next() {
		long key;
		do {
			key = ThreadLocalRandom.current().nextLong();
		} while (key == 0);
		return key;
	}
}
