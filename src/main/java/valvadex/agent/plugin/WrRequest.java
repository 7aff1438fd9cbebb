package valvadex.agent.plugin;

import java.util.Map;
import java.util.TreeMap;

/**
 * The HTTP request as a plug-in gets it, built by the host. Header names match
 * case-insensitively.
 */
public class WrRequest {
	/**
	 * With two names that differ only in case, the later one copied wins.
	 */
	private final Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	private final String queryString;
	private final Map<String, String> parameters;

	public WrRequest(Map<String, String> headers, String queryString, Map<String, String> parameters) {
		// headers must not be null nor hold a null name; later changes to the caller's map are not
		// seen.
		this.headers.putAll(headers);
		this.queryString = queryString;
		// Kept by reference, so later changes by the host are seen.
		this.parameters = parameters;
	}

	public String getHeader(String name) {
		return headers.get(name);
	}

	public String getQueryString() {
		return queryString;
	}

	public String getParameter(String name) {
		// null for a parameter that is absent.
		return parameters.get(name);
	}
}
