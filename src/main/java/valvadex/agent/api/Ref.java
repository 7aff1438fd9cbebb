package valvadex.agent.api;

/**
 * Values a plug-in keeps between its calls.
 */
public class Ref {
	/**
	 * Static: one value for all plug-ins and threads, with no locking.
	 */
	public static Object o;
	public static int i;
}
