/*
 * Holds one transaction's mutable state: identity and caller links, counters, error and leak maps,
 * profile steps, extra fields and attributes. Elapsed time is measured from startTime, taken at
 * construction. resetStartTime moves that start earlier, so a context can stand on an earlier
 * timeline. Once close runs, the profile refuses new steps. reset swaps in fresh containers
 * instead of clearing the old ones, so a pack already built from them keeps its data.
 */
package valvadex.agent.trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import valvadex.agent.stat.ErrorArg;
import valvadex.lang.step.MessageStepX;
import valvadex.lang.value.Value;
import valvadex.util.DateUtil;
import valvadex.util.IntKeyMap;

/**
 * The state of one traced transaction.
 */
public class TraceContext {
	public int collectingMode;
	public Thread thread;
	public long txid;
	public long mtid;
	public boolean mtid_build_checked;
	public int mdepth;
	public long mcaller_txid;
	public long mcaller_stepId;
	public long mcaller_pcode;
	public int mcaller_okind;
	public int mcaller_oid;
	public String service_name;
	public int service_hash;
	public int status;
	public String login;
	public String custid;
	public long wclientId;
	public int userAgent;
	public int referer;
	public int http_host_hash;
	public String origin_url;
	public String remoteIp;
	public String remoteAddr;
	public boolean remoteAddrIPv6;

	public long start_cpu;
	public long start_malloc;
	public long endTime;
	public int elapsed;
	public int sql_count;
	public int sql_time;
	public int rs_count;
	public long rs_time;
	public int dbc_time;
	public int method_count;
	public int method_time;
	public int httpc_count;
	public int httpc_time;

	public ErrorArg error;
	public Throwable exception;
	public IntKeyMap<StackTraceElement[]> unclosedConnMap;
	public IntKeyMap<StackTraceElement[]> unclosedStmtMap;
	public int customLeak;

	public Profile profile = new Profile();
	public Map<String, Object> fields;
	public Map<String, String> attributes = new HashMap<String, String>();

	/**
	 * Taken at construction; getElapsedTime measures from here.
	 */
	private long startTime = DateUtil.currentTime();

	public TraceContext(int collectingMode) {
		this.collectingMode = collectingMode;
	}

	public int getElapsedTime() {
		// Cast to int; a start 1500 ms ago gives 1500.
		return (int) (DateUtil.currentTime() - startTime);
	}

	/** Moves the start back by offset ms. */
	public void resetStartTime(int offset) {
		// Subtracting makes every later reading larger: an offset of 20 adds 20 ms to each
		// getElapsedTime.
		startTime -= offset;
	}

	public Map<String, Object> extraFields() {
		if (fields == null)
			fields = new HashMap<String, Object>();
		return fields;
	}

	public void setExtraField(String key, Value value) {
		extraFields().put(key, value);
	}

	/** Ends the profile: steps added after this are dropped. */
	public void close() {
		profile.closed = true;
	}

	public void handleEndTxErrorStack(Throwable thr) {
		// Keeps the first throwable; once exception is set, later ones are ignored.
		if (thr != null && exception == null)
			exception = thr;
	}

	/**
	 * Lets go of what the context held once it was sent; a sent pack may still hold the old
	 * objects, so they are replaced, never cleared.
	 */
	public void reset() {
		profile = new Profile();
		fields = null;
		attributes = new HashMap<String, String>();
		error = null;
		exception = null;
		unclosedConnMap = null;
		unclosedStmtMap = null;
	}

	public static class Profile extends ArrayList<MessageStepX> {
		boolean closed;

		/**
		 * When closed, add returns false without adding, and callers see the step dropped.
		 */
		public boolean add(MessageStepX step) {
			return !closed && super.add(step);
		}
	}
}
