/*
 * Reads the calling thread's CPU time and allocated bytes through the platform ThreadMXBean. CPU
 * nanoseconds are divided down to ms, so 2,500,000 ns gives 2.
 */
package valvadex.util;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

public class SysJMX {
	private static final ThreadMXBean bean = ManagementFactory.getThreadMXBean();

	/** CPU time of the current thread in ms. */
	public static long getCurrentThreadCPU() {
		return bean.getCurrentThreadCpuTime() / 1000000L;
	}

	public static long getCurrentThreadAllocBytes() {
		// Needs the com.sun.management extension of the bean; without it the cast fails.
		return ((com.sun.management.ThreadMXBean) bean).getThreadAllocatedBytes(Thread.currentThread().getId());
	}
}
