/*
 * Runs one daemon thread that screens HTTP parameter values for personal data off the calling
 * thread, and caches a verdict per URL hash in checkMap: -1 when any value matched a detector, 1
 * when none did. Callers use getParamString, which returns the cached verdict's text. With no
 * verdict yet, it enqueues the parameters for run's loop and returns a placeholder.
 */
package valvadex.agent.pii;

import java.util.List;

import valvadex.agent.pii.items.AccountPII;
import valvadex.agent.pii.items.CreditCardPII;
import valvadex.agent.pii.items.DriverPII;
import valvadex.agent.pii.items.JuminPII;
import valvadex.agent.pii.items.PassportPII;
import valvadex.lang.var.KeyValue;
import valvadex.util.IntIntLinkedMap;
import valvadex.util.RequestQueue;

public class DetectPiiAtHttpParam extends Thread {

	private static DetectPiiAtHttpParam instance;

	/**
	 * Lazily creates and starts the single thread; synchronized so that concurrent first calls
	 * start only one.
	 */
	public synchronized static DetectPiiAtHttpParam getInstance() {
		if (instance == null) {
			instance = new DetectPiiAtHttpParam();
			instance.setDaemon(true);
			instance.start();
		}
		return instance;
	}

	public IntIntLinkedMap checkMap = new IntIntLinkedMap().setMax(10000);
	RequestQueue<ITEM> req = new RequestQueue<DetectPiiAtHttpParam.ITEM>(100);

	PICase[] items = {};

	public void run() {
		initParser();
		for (;;) {
			try {
				process();
			} catch (Throwable e) {
			}
		}
	}

	public void initParser() {
		this.items = new PICase[] { //
				new JuminPII(), //
						new CreditCardPII(), //
						new AccountPII(), //
						new DriverPII(), //
						new PassportPII() //
				};
	}

	private void process() {
		ITEM item = req.get();
		PICase[] cases = items;
		int cnt = item.param.size();
		for (int pp = 0; pp < cnt; pp++) {
			KeyValue<String> kv = item.param.get(pp);
			final String s = kv.value;
			// Only values longer than 6 chars that start with a quote are tested, and their first
			// and last chars are left out: for a 16-char value the detectors see chars 1 to 14.
			// The first match stores -1 and stops.
			if (s.length() > 6 && s.charAt(0) == '\'') {
				char[] chars = s.toCharArray();
				for (int i = 0; i < cases.length; i++) {
					if (cases[i].check(chars, 1, chars.length - 2)) {
						checkMap.put(item.urlHash, -1);
						return;
					}
				}
			}
		}
		checkMap.put(item.urlHash, 1);
	}

	static class ITEM {
		int urlHash;
		List<KeyValue<String>> param;

		public ITEM(int urlHash, List<KeyValue<String>> param) {
			this.urlHash = urlHash;
			this.param = param;
		}
	}

	public String getParamString(int urlHash, List<KeyValue<String>> param) {
		if (param.size() == 0) {
			return "";
		}
		int rx = checkMap.get(urlHash);
		switch (rx) {
		case -1:
			return "Personal Data Not Allowed";
		case 1:
			return toString(param);
		default:
			req.put(new ITEM(urlHash, param));
			return "Checking Personal Data";
		}
	}

	private String toString(List<KeyValue<String>> param) {
		StringBuilder sb = new StringBuilder(param.size() * 20);
		for (KeyValue<String> kv : param) {
			sb.append(kv.key).append("=").append(kv.value).append("\n");
		}
		return sb.toString();
	}
}
