/*
 * Stores bound values in a list indexed by position. put pads the list with nulls up to the index,
 * so put(2, x) on an empty list gives a count of 3.
 */
package valvadex.agent.trace;

import java.util.ArrayList;
import java.util.List;

/**
 * The bound values of a SQL statement, by index.
 */
public class SqlParameter {
	private final List<String> values = new ArrayList<String>();

	public void put(int index, String value) {
		while (values.size() <= index)
			values.add(null);
		values.set(index, value);
	}

	public int getCount() {
		return values.size();
	}

	public String get(int index) {
		return values.get(index);
	}

	public String toString() {
		return String.join(",", values);
	}
}
