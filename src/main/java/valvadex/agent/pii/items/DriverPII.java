/*
 * Flags exactly 16 characters, all digits or dashes, with exactly 13 digits, so three of the
 * sixteen must be dashes.
 */
package valvadex.agent.pii.items;

import valvadex.agent.pii.CharHelp;
import valvadex.agent.pii.PICase;

public class DriverPII implements PICase {

	public boolean check(char[] ch, int pos, int len) {
		if (16 == len) {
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
		return false;
	}

	public String id() {
		return "driver";
	}

}
