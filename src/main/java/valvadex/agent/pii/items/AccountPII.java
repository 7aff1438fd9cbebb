/*
 * Flags a run of digits and dashes as an account number when its length and digit count fit one of
 * several fixed pairs.
 */
package valvadex.agent.pii.items;

import valvadex.agent.pii.CharHelp;
import valvadex.agent.pii.PICase;

public class AccountPII implements PICase {

	public boolean check(char[] ch, int pos, int len) {
		// Length picks the allowed digit counts: 10 needs 10, 11 needs 11 or 10, 13 needs 13 or
		// 11, 14 and 16 need 14, and 15 needs 13; any other length fails. E.g. "123-45-678901" is
		// 13 chars with 11 digits, so it matches.
		switch (len) {
		case 10:
			return checkDigitCount(ch, pos, len, 10);
		case 11:
			return checkDigitCount(ch, pos, len, 11, 10);
		case 13:
			return checkDigitCount(ch, pos, len, 13, 11);
		case 14:
		case 16:
			return checkDigitCount(ch, pos, len, 14);
		case 15:
			return checkDigitCount(ch, pos, len, 13);
		}
		return false;
	}

	/**
	 * Every char must be a digit or dash; chelp.numCount is then compared with the required digit
	 * count.
	 */
	private boolean checkDigitCount(char[] ch, int pos, int len, int numCnt) {
		CharHelp chelp = new CharHelp();
		for (int i = 0; i < len; i++) {
			if (chelp.isNumOrDash(ch[pos + i]) == false) {
				return false;
			}
		}
		if (chelp.numCount == numCnt) {
			return true;
		}

		return false;
	}

	private boolean checkDigitCount(char[] ch, int pos, int len, int numCnt, int numCnt2) {
		CharHelp chelp = new CharHelp();
		for (int i = 0; i < len; i++) {
			if (chelp.isNumOrDash(ch[pos + i]) == false) {
				return false;
			}
		}
		if (chelp.numCount == numCnt || chelp.numCount == numCnt2) {
			return true;
		}

		return false;
	}

	public String id() {
		return "account";
	}

}
