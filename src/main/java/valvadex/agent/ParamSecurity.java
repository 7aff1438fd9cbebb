package valvadex.agent;

import valvadex.util.HashUtil;

/**
 * The key hash is fixed when the class loads; later changes to param_key are not seen.
 */
public class ParamSecurity {
	/** Hash of the param_key setting, 0 when none is set. */
	public static int keyHash = HashUtil.hash(Configure.getInstance().param_key);
}
