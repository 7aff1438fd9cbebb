package valvadex.lang.step;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import valvadex.lang.value.Value;

/**
 * A message step of a profile: its start (ms on the transaction's timeline), title and attributes.
 */
public class MessageStepX implements Serializable {
	public int start_time;
	public String title;
	/**
	 * Keeps insertion order; setting an existing key replaces its value in place.
	 */
	public Map<String, Value> attr = new LinkedHashMap<String, Value>();

	public void setAttr(String key, Value value) {
		attr.put(key, value);
	}
}
