package valvadex.agent.plugin.x;

import valvadex.agent.Logger;
import valvadex.agent.plugin.WrContext;
import valvadex.agent.plugin.WrRequest;
import valvadex.agent.plugin.WrResponse;

/**
 * A plug-in the agent runs at the end of each HTTP service.
 */
public abstract class HttpServiceEnd {
	/**
	 * Gets the transaction's context, the request and the response.
	 */
	public abstract void process(WrContext $ctx, WrRequest $req, WrResponse $res);

	/**
	 * Standard output, with the agent's prefix.
	 */
	public void log(String message) {
		Logger.println(message);
	}
}
