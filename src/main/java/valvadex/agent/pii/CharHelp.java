package valvadex.agent.pii;

/**
 * Char tests for the PII items; numCount counts the digits isNumOrDash has seen.
 */
public class CharHelp {
	/**
	 * Never reset here; it keeps counting across calls.
	 */
	public int numCount;

	public boolean isNumOrDash(char c) {
		if (isNum(c)) {
			numCount++;
			return true;
		}
		// A dash is accepted but not counted.
		return c == '-';
	}

	public boolean isNum(char c) {
		// ASCII digits only; other Unicode digits give false.
		return c >= '0' && c <= '9';
	}

	public boolean isAlpha(char c) {
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
	}

	public boolean isAlphaNum(char c) {
		return isNum(c) || isAlpha(c);
	}
}
