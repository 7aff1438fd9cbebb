/*
 * Contract for one personal-data detector: check tests len chars of ch starting at pos.
 */
package valvadex.agent.pii;

public interface PICase {
	public String id();

	public boolean check(char[] ch, int pos, int len);
}
