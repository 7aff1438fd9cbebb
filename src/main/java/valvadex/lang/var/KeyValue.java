/*
 * A mutable pair of a string key and a value of any type.
 */
package valvadex.lang.var;

public class KeyValue<V> {
	public String key;
	public V value;

	public KeyValue(String key, V value) {
		this.key = key;
		this.value = value;
	}
}
