/*
 * Throwables the agent records for leaks, as shared instances. Because each one is created only
 * once, its stack trace is the one from class initialisation.
 */
package valvadex.notice;

/**
 * Errors the agent itself reports on a transaction.
 */
public class VALVADEX_ERROR extends Throwable {
	public static final VALVADEX_ERROR connection_not_close = new VALVADEX_ERROR("Connection not closed");
	public static final VALVADEX_ERROR stmt_not_close = new VALVADEX_ERROR("Statement not closed");
	public static final VALVADEX_ERROR custom_leak = new VALVADEX_ERROR("Resource leak");

	public VALVADEX_ERROR(String message) {
		super(message);
	}
}
