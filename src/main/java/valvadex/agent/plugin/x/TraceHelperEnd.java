package valvadex.agent.plugin.x;

import valvadex.agent.Logger;
import valvadex.agent.plugin.WrContext;
import valvadex.agent.trace.HookReturn;

/**
 * A plug-in the agent runs when a hooked method returns.
 */
public abstract class TraceHelperEnd {
	public abstract void process(WrContext $ctx, HookReturn $point);

	/**
	 * Standard output, with the agent's prefix.
	 */
	public void println(String message) {
		Logger.println(message);
	}
}
