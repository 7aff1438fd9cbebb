/*
 * One shared instance whose public fields take their values from system properties when the class
 * loads; the collector defaults to localhost:6600, the object name to valvadex-agent, and
 * param_key to null. The fields stay writable, so code can repoint them later.
 */
package valvadex.agent;

/**
 * The agent's settings, read once from Java system properties of the same name.
 */
public class Configure {
	private static final Configure instance = new Configure();

	public static Configure getInstance() {
		return instance;
	}

	public boolean trace_cpu_endpoint_enabled = Boolean.getBoolean("trace_cpu_endpoint_enabled");
	public boolean trace_malloc_endpoint_enabled = Boolean.getBoolean("trace_malloc_endpoint_enabled");
	public String server_host = System.getProperty("server_host", "localhost");
	public int server_port = Integer.getInteger("server_port", 6600);
	public String obj_name = System.getProperty("obj_name", "valvadex-agent");
	public String param_key = System.getProperty("param_key");
}
