package valvadex.agent.stat;

import valvadex.agent.trace.TraceContext;

/**
 * An error of a transaction, as recorded on its context and counted by StatError.
 */
public class ErrorArg {
	public Throwable exception;
	public String className;
	public int classNameHash;
	public String message;
	public int status;
	public int txErrorCode;
	public int level;
	public int service;
	public long txid;

	/**
	 * Copies the values at the time of the call; a later rename of the service is not seen.
	 */
	public void setTraceCtx(TraceContext ctx) {
		this.service = ctx.service_hash;
		this.txid = ctx.txid;
	}
}
