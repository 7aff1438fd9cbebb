/*
 * Flags 16 or 19 characters, all digits or dashes, holding exactly 16 digits, so a 19-char value
 * needs three dashes, as in four groups of four.
 */
package valvadex.agent.pii.items;

import valvadex.agent.pii.CharHelp;
import valvadex.agent.pii.PICase;

public class CreditCardPII implements PICase {

	public boolean check(char[] ch, int pos, int len) {
		if (16 != len && len != 19) {
			return false;
		}
		CharHelp chelp = new CharHelp();
		for (int i = 0; i < len; i++) {
			if (chelp.isNumOrDash(ch[pos + i]) == false) {
				return false;
			}
		}
		if (chelp.numCount == 16) {
			return true;
		}

		return false;
	}

	public String id() {
		return "credit-card";
	}
}
