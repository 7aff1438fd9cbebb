package valvadex.agent.conf;

/**
 * Trace settings, read once from Java system properties of the same name.
 */
public class ConfTrace {
	/**
	 * Not final: tests set these at run time and put them back after each test.
	 */
	public static int _trace_collecting_mode = Integer.getInteger("_trace_collecting_mode", 0);
	public static boolean trace_exception_overwrite_enabled = Boolean.getBoolean("trace_exception_overwrite_enabled");
	public static boolean trace_newname_safe_enabled = Boolean.getBoolean("trace_newname_safe_enabled");
	public static boolean trace_origin_url_enabled = Boolean.getBoolean("trace_origin_url_enabled");
	/** Comma-separated exception class names that are not errors of the transaction. */
	public static String trace_ignore_exceptions = System.getProperty("trace_ignore_exceptions");
	/** Comma-separated exception class names that are business errors (level 10). */
	public static String trace_biz_exceptions = System.getProperty("trace_biz_exceptions");
}
