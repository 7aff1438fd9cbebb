package valvadex.agent.plugin;

/**
 * The HTTP response as a plug-in gets it.
 */
public class WrResponse {
}
