package valvadex.util;

import java.util.ArrayList;
import java.util.List;

public class StringUtil {
	/** The non-empty pieces of s between occurrences of delim. */
	public static String[] tokenizer(String s, String delim) {
		List<String> out = new ArrayList<String>();
		int from = 0;
		// A null s gives an empty array. delim must not be empty.
		while (s != null && from < s.length()) {
			int at = s.indexOf(delim, from);
			if (at < 0)
				at = s.length();
			// Empty pieces are skipped: "a,,b" gives [a, b].
			if (at > from)
				out.add(s.substring(from, at));
			from = at + delim.length();
		}
		return out.toArray(new String[out.size()]);
	}

	/** Splits s at the first delim into two trimmed parts; one element when there is no delim. */
	public static String[] divKeyValue(String s, String delim) {
		// s must not be null. "X-USERID=alice" with "=" gives [X-USERID, alice].
		int at = s.indexOf(delim);
		if (at < 0)
			return new String[] { s.trim() };
		return new String[] { s.substring(0, at).trim(), s.substring(at + delim.length()).trim() };
	}

	public static String trimToEmpty(String s) {
		// null becomes "".
		return s == null ? "" : s.trim();
	}
}
