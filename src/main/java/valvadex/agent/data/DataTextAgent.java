package valvadex.agent.data;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The texts (here, service names) already known, by hash.
 */
public class DataTextAgent {
	public static final DataTextAgent SERVICE = new DataTextAgent();

	/**
	 * Only hashes are kept; the text is not stored.
	 */
	private final Set<Integer> added = ConcurrentHashMap.newKeySet();

	/** True only the first time the hash is added. */
	public boolean add(int hash, String text) {
		// Atomic: when two threads add the same hash, only one sees true.
		return added.add(hash);
	}
}
