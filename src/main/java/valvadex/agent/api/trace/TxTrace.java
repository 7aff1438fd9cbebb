/*
 * Classifies a throwable by looking for its exact class name in a comma-separated ConfTrace list;
 * subclasses don't match, and a null list matches nothing.
 */
package valvadex.agent.api.trace;

import valvadex.agent.conf.ConfTrace;
import valvadex.util.StringUtil;

public class TxTrace {
	/** The throwable a transaction ends with when it is rejected. */
	public static final Throwable REJECT = new Throwable("rejected");

	public static boolean isIgnoreExceptionTx(Throwable t, int serviceHash, String serviceName) {
		return isListed(ConfTrace.trace_ignore_exceptions, t);
	}

	public static boolean isBizException(Throwable t) {
		return isListed(ConfTrace.trace_biz_exceptions, t);
	}

	private static boolean isListed(String classNames, Throwable t) {
		for (String name : StringUtil.tokenizer(classNames, ",")) {
			// Entries are trimmed, so the list "a, b" still matches b.
			if (name.trim().equals(t.getClass().getName()))
				return true;
		}
		return false;
	}
}
