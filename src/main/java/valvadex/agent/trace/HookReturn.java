package valvadex.agent.trace;

/**
 * A hooked method's return: its class, its name and the value it returned.
 */
public class HookReturn {
	public String class1;
	public String method;
	private Object returnValue;

	public HookReturn(String class1, String method, Object returnValue) {
		this.class1 = class1;
		this.method = method;
		// Kept as given; may be null.
		this.returnValue = returnValue;
	}

	public Object getReturn() {
		return returnValue;
	}
}
