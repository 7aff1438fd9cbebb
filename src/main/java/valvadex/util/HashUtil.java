package valvadex.util;

/**
 * Stable string hashes; a null string hashes to 0.
 */
public class HashUtil {
	public static int hash(String s) {
		// String.hashCode, the same on every JVM.
		return s == null ? 0 : s.hashCode();
	}

	/** 64-bit FNV-1a over the chars of the string. */
	public static long hash64(String s) {
		if (s == null)
			return 0;
		// Hashes UTF-16 chars, not bytes, so non-ASCII text differs from a byte-wise FNV-1a.
		long h = 0xcbf29ce484222325L;
		for (int i = 0; i < s.length(); i++) {
			h ^= s.charAt(i);
			h *= 0x100000001b3L;
		}
		return h;
	}
}
