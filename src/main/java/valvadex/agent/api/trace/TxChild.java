/*
 * Records a sub-transaction that runs under an existing trace context and reports it as its own
 * child profile. startChild adds a marker step to the parent's profile, then builds a new context
 * that points back to the parent through the caller txid and the marker's step id, with its start
 * time shifted by the parent's elapsed time. attachChild registers that context and endChild
 * finishes it. Finishing picks one error code by priority, copies the counters into a TxRecord,
 * sends the profile and resets the context. The shared conf gates CPU and allocation sampling at
 * start, and the end computes those deltas only when a start value was recorded.
 */
package valvadex.agent.api.trace;

import valvadex.agent.Configure;
import valvadex.agent.ParamSecurity;
import valvadex.agent.SecurityMaster;
import valvadex.agent.conf.ConfTrace;
import valvadex.agent.data.DataProfileAgent;
import valvadex.agent.data.DataTextAgent;
import valvadex.agent.stat.ErrorArg;
import valvadex.agent.stat.StatError;
import valvadex.agent.trace.TraceContext;
import valvadex.agent.trace.TraceContextManager;
import valvadex.lang.pack.ProfilePack;
import valvadex.lang.service.TxRecord;
import valvadex.lang.step.MessageStepX;
import valvadex.lang.value.DecimalValue;
import valvadex.lang.value.TextValue;
import valvadex.notice.VALVADEX_ERROR;
import valvadex.util.DateUtil;
import valvadex.util.HashUtil;
import valvadex.util.KeyGen;
import valvadex.util.SysJMX;

public class TxChild {
	/**
	 * Returns null when there is no parent; endChild ignores a null context, so callers can pass
	 * the result on without checking it.
	 */
	public static TraceContext startChild(TraceContext pctx, String name) {
		if (pctx == null)
			return null;

		long ctxid = KeyGen.next();

		// The offset is kept on the marker step, passed to resetStartTime and stored in the extra
		// fields, so the child's timings can be placed on the parent's timeline.
		int parentOffsetTime = pctx.getElapsedTime();
		String title = "[SubTx] " + name + "#" + ctxid;
		MessageStepX step = new MessageStepX();
		step.start_time = pctx.getElapsedTime();
		step.title = title;
		step.setAttr("ctxid", new DecimalValue(ctxid));
		step.setAttr("offset", new DecimalValue(parentOffsetTime));
		// A second key, separate from ctxid, names the marker step; it becomes the child's
		// mcaller_stepId, which joins the parent step to the child record.
		long stepId = KeyGen.next();
		step.setAttr("stepId", new DecimalValue(stepId));
		pctx.profile.add(step);

		TraceContext ctx = new TraceContext(ConfTrace._trace_collecting_mode);
		ctx.thread = Thread.currentThread();
		ctx.txid = ctxid;
		// The child inherits the parent's mtid and depth, and the inherited mtid is flagged as
		// already checked.
		ctx.mtid = pctx.mtid;
		ctx.mtid_build_checked = true;
		ctx.mdepth = pctx.mdepth;

		ctx.service_name = "(SubTx)" + pctx.service_name;
		ctx.service_hash = HashUtil.hash(ctx.service_name);
		ctx.mcaller_txid = pctx.txid;
		ctx.mcaller_stepId = stepId;
		// When a flag is off, the start value keeps its default, and endChildTx then skips that
		// delta because it only measures when the start value is above zero.
		if (conf.trace_cpu_endpoint_enabled) {
			ctx.start_cpu = SysJMX.getCurrentThreadCPU();
		}
		if (conf.trace_malloc_endpoint_enabled) {
			ctx.start_malloc = SysJMX.getCurrentThreadAllocBytes();
		}
		ctx.resetStartTime(parentOffsetTime);

		ctx.extraFields().put("ParentTx", pctx.txid);
		ctx.extraFields().put("OffsetTime", parentOffsetTime);
		return ctx;
	}

	static Configure conf = Configure.getInstance();

	public static void attachChild(TraceContext ctx) {
		TraceContextManager.attach(ctx);
	}

	public static void endChild(TraceContext ctx, Throwable thr) {
		if (ctx != null) {
			endChildTx(ctx, thr);
		}
	}

	
	/**
	 * Closes the context, records the end-of-transaction error stack, then fills the TxRecord from
	 * the context before sending it.
	 */
	private static void endChildTx(TraceContext ctx, Throwable thr) {
		ctx.close();
		ctx.handleEndTxErrorStack(thr);

		// If the recorded exception is not the error's own exception, the error is dropped so that
		// the exception branch below reports the exception instead.
		if (ConfTrace.trace_exception_overwrite_enabled && ctx.exception != null && ctx.error != null
				&& ctx.exception != ctx.error.exception) {
			ctx.error = null;
		}

		TraceContextManager.end(ctx.txid);
		// add returns true for a hash not seen before; only then, and only when the flag is set,
		// is the plain name sent with the record.
		boolean isNew = DataTextAgent.SERVICE.add(ctx.service_hash, ctx.service_name);

		ProfilePack profile = new ProfilePack();
		TxRecord tx = new TxRecord();
		tx.txid = ctx.txid;
		if (isNew && ConfTrace.trace_newname_safe_enabled)
			tx.txName = ctx.service_name;

		tx.wclientId = ctx.wclientId;
		tx.cipher = ParamSecurity.keyHash;
		tx.userAgent = ctx.userAgent;
		tx.mcaller_pcode = ctx.mcaller_pcode;
		tx.mcaller_okind = ctx.mcaller_okind;
		tx.mcaller_oid = ctx.mcaller_oid;
		tx.custid = ctx.custid;
		tx.mtid = ctx.mtid;
		tx.mdepth = ctx.mdepth;
		tx.mcaller = ctx.mcaller_txid;
		tx.mcallerStepId = ctx.mcaller_stepId;
		if (ConfTrace.trace_origin_url_enabled) {
			tx.originUrl = ctx.origin_url;
		}
		ctx.endTime = tx.endTime = DateUtil.currentTime();
		ctx.elapsed = tx.elapsed = ctx.getElapsedTime();
		// A negative elapsed time is clamped to zero on both the context and the record.
		if (tx.elapsed < 0) {
			ctx.elapsed = 0;
			tx.elapsed = 0;
		}
		tx.service = ctx.service_hash;

		if (ctx.start_cpu > 0)
			tx.cpuTime = (int) (SysJMX.getCurrentThreadCPU() - ctx.start_cpu);
		if (ctx.start_malloc > 0) {
			tx.malloc = SysJMX.getCurrentThreadAllocBytes() - ctx.start_malloc;
		}

		tx.sqlCount = ctx.sql_count;
		tx.sqlTime = ctx.sql_time;
		tx.sqlFetchCount = ctx.rs_count;
		tx.sqlFetchTime = (int) ctx.rs_time;
		tx.dbcTime = ctx.dbc_time;

		tx.methodCount = ctx.method_count;
		tx.methodTime = ctx.method_time;

		// Only the first matching case sets the error. The order is an explicit error, then a
		// non-ignored exception (business level 10, otherwise 20), then an unclosed connection, an
		// unclosed statement, and finally a custom leak.
		if (ctx.error != null) {
			tx.error = ctx.error.txErrorCode;
			tx.errorLevel = ctx.error.level;
		} else if (ctx.exception != null && !TxTrace.isIgnoreExceptionTx(ctx.exception, ctx.service_hash, ctx.service_name)) {
			if (TxTrace.isBizException(ctx.exception)) {
				tx.errorLevel = 10;
				tx.error = StatError.getInstance().addHashOnly(ctx.exception, ctx.exception.getMessage());
			} else {
				ErrorArg arg = new ErrorArg();
				arg.exception = ctx.exception;
				arg.message = ctx.exception.getMessage();
				arg.status = ctx.status;
				arg.setTraceCtx(ctx);
				tx.error = StatError.getInstance().addError(arg);
				tx.errorLevel = 20;
			}
		} else if (ctx.unclosedConnMap != null && ctx.unclosedConnMap.size() > 0) {
			ErrorArg arg = new ErrorArg();
			arg.exception = VALVADEX_ERROR.connection_not_close;
			arg.message = VALVADEX_ERROR.connection_not_close.getMessage();
			arg.status = ctx.status;
			arg.setTraceCtx(ctx);
			// Only the first unclosed connection's stack is reported.
			StackTraceElement[] stack = ctx.unclosedConnMap.entries().nextElement().getValue();
			tx.error = StatError.getInstance().addJdbcLeak(arg, stack);
			tx.errorLevel = 20;
		} else if (ctx.unclosedStmtMap != null && ctx.unclosedStmtMap.size() > 0) {
			ErrorArg arg = new ErrorArg();
			arg.exception = VALVADEX_ERROR.stmt_not_close;
			arg.message = VALVADEX_ERROR.stmt_not_close.getMessage();
			arg.status = ctx.status;
			arg.setTraceCtx(ctx);
			StackTraceElement[] stack = ctx.unclosedStmtMap.entries().nextElement().getValue();
			tx.error = StatError.getInstance().addJdbcLeak(arg, stack);
			tx.errorLevel = 20;
		} else if (ctx.customLeak > 0) {
			ErrorArg arg = new ErrorArg();
			arg.exception = VALVADEX_ERROR.custom_leak;
			arg.message = VALVADEX_ERROR.custom_leak.getMessage();
			arg.status = ctx.status;
			arg.setTraceCtx(ctx);
			tx.error = StatError.getInstance().addError(arg);
			tx.errorLevel = 20;
		}

		tx.domain = ctx.http_host_hash;
		tx.referer = ctx.referer;
		tx.httpcCount = ctx.httpc_count;
		tx.httpcTime = ctx.httpc_time;
		// An IPv6 address is not put in ipaddr; it goes into an extra field as text.
		if (ctx.remoteAddrIPv6) {
			ctx.setExtraField("RemoteIp6", new TextValue(ctx.remoteAddr));
		} else {
			tx.ipaddr = ctx.remoteIp;
		}
		tx.fields = ctx.fields;

		profile.oid = SecurityMaster.getInstance().OID;
		profile.transaction = tx;
		profile.time = tx.endTime;

		// The last argument marks a rejected transaction, and the context is reset only after the
		// profile has been handed off.
		DataProfileAgent.sendChildProfile(ctx, profile, thr == TxTrace.REJECT);
		ctx.reset();
	}

}
