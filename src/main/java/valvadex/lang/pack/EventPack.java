/*
 * A pack for an event, carrying a title, level, status, message and string attributes.
 */
package valvadex.lang.pack;

import java.util.HashMap;
import java.util.Map;

public class EventPack extends Pack {
	public String title;
	public int level;
	public int status;
	public Map<String, String> attr = new HashMap<String, String>();
	public String message;
}
