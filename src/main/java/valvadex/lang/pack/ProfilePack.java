/*
 * Carries one transaction's record and its profile steps, together with an oid and a time.
 */
package valvadex.lang.pack;

import java.util.List;

import valvadex.lang.service.TxRecord;
import valvadex.lang.step.MessageStepX;

public class ProfilePack extends Pack {
	public int oid;
	public TxRecord transaction;
	public long time;
	public List<MessageStepX> steps;
	/** The transaction was ended by rejection. */
	public boolean rejected;
}
