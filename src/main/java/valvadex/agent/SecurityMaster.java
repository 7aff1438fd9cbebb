/*
 * Shared instance whose OID is the hash of obj_name, computed once when the class loads.
 */
package valvadex.agent;

import valvadex.util.HashUtil;

public class SecurityMaster {
	private static final SecurityMaster instance = new SecurityMaster();

	public static SecurityMaster getInstance() {
		return instance;
	}

	/** Hash of the agent's object name. */
	public int OID = HashUtil.hash(Configure.getInstance().obj_name);
}
