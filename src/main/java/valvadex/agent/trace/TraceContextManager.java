package valvadex.agent.trace;

/**
 * Binds a context to the thread that runs it.
 */
public class TraceContextManager {
	private static final ThreadLocal<TraceContext> local = new ThreadLocal<TraceContext>();

	public static void attach(TraceContext ctx) {
		// Replaces any context already bound to this thread.
		local.set(ctx);
	}

	/**
	 * Unbinds only when the bound context has this txid, so a stale id leaves a newer binding in
	 * place.
	 */
	public static void end(long txid) {
		TraceContext ctx = local.get();
		if (ctx != null && ctx.txid == txid)
			local.remove();
	}

	public static TraceContext getLocalContext() {
		return local.get();
	}
}
