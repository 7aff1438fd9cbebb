/*
 * Flags exactly 9 characters by a fixed pattern per position: position 0 must pass isAlpha,
 * positions 1 and 4 isAlphaNum, and positions 2, 3 and 5 to 8 isNum. Any other length, or any
 * failing position, returns false.
 */
package valvadex.agent.pii.items;

import valvadex.agent.pii.CharHelp;
import valvadex.agent.pii.PICase;

public class PassportPII implements PICase {

	public boolean check(char[] ch, int pos, int len) {
		if (9 == len) {
			CharHelp chelp = new CharHelp();

			if (chelp.isAlpha(ch[pos]) == false) {
				return false;
			}
			if (chelp.isAlphaNum(ch[pos + 1]) == false) {
				return false;
			}
			if (chelp.isNum(ch[pos + 2]) == false) {
				return false;
			}
			if (chelp.isNum(ch[pos + 3]) == false) {
				return false;
			}

			if (chelp.isAlphaNum(ch[pos + 4]) == false) {
				return false;
			}

			for (int i = 5; i < 9; i++) {
				if (chelp.isNum(ch[pos + i]) == false) {
					return false;
				}
			}
			return true;
		}

		return false;
	}

	public String id() {
		return "passport";
	}
}
