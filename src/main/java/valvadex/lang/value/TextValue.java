/*
 * A Value wrapping a string; toString returns that string, possibly null.
 */
package valvadex.lang.value;

public class TextValue extends Value {
	public String value;

	public TextValue(String value) {
		this.value = value;
	}

	public String toString() {
		return value;
	}
}
