package valvadex.agent.stat;

import java.util.HashMap;
import java.util.Map;

import valvadex.util.HashUtil;

/**
 * The error table: how often each error code was seen.
 */
public class StatError {
	private static final StatError instance = new StatError();

	public static StatError getInstance() {
		return instance;
	}

	/**
	 * One count per distinct code; never cleared.
	 */
	private final Map<Integer, Integer> table = new HashMap<Integer, Integer>();

	/**
	 * Synchronized because the HashMap is shared by all callers.
	 */
	public synchronized int addError(ErrorArg arg) {
		// Errors with the same class and message share a code and a count.
		int code = addHashOnly(arg.exception, arg.message);
		Integer count = table.get(code);
		table.put(code, count == null ? 1 : count + 1);
		return code;
	}

	public int addJdbcLeak(ErrorArg arg, StackTraceElement[] stack) {
		return addError(arg);
	}

	/** The error's code, from its class name and message. */
	public int addHashOnly(Throwable t, String message) {
		// t must not be null. IOException("disk") hashes "java.io.IOException:disk"; a null
		// message hashes as "null".
		return HashUtil.hash(t.getClass().getName() + ":" + message);
	}
}
