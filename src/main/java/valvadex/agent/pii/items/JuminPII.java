/*
 * Flags 13 or 14 characters, all digits or dashes, with exactly 13 digits: either 13 bare digits
 * or 14 chars with one dash anywhere.
 */
package valvadex.agent.pii.items;

import valvadex.agent.pii.CharHelp;
import valvadex.agent.pii.PICase;

public class JuminPII implements PICase {

	public boolean check(char[] ch, int pos, int len) {
		if (13 != len && len != 14) {
			return false;
		}
		CharHelp chelp = new CharHelp();
		for (int i = 0; i < len; i++) {
			if (chelp.isNumOrDash(ch[pos + i]) == false) {
				return false;
			}
		}
		if (chelp.numCount == 13) {
			return true;
		}

		return false;
	}

	public String id() {
		return "jumin";
	}
}
