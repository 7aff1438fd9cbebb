/*
 * Wall-clock milliseconds since the epoch, the clock behind elapsed times.
 */
package valvadex.util;

public class DateUtil {
	public static long currentTime() {
		return System.currentTimeMillis();
	}
}
