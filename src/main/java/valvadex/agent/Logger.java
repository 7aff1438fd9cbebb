package valvadex.agent;

public class Logger {
	public static void println(String message) {
		System.out.println("[VALVADEX] " + message);
	}

	/** One line: the message, the throwable and its stack. */
	public static void println(String message, Throwable t) {
		// append(t) adds t's toString: the class name and any message.
		StringBuilder sb = new StringBuilder(message).append(' ').append(t);
		for (StackTraceElement e : t.getStackTrace()) {
			sb.append(" at ").append(e);
		}
		println(sb.toString());
	}
}
