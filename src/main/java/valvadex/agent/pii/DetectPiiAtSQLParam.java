/*
 * Does for SQL bind values what the HTTP parameter screen does for request parameters: one daemon
 * thread drains queued items, tests each value with the five detectors, and caches -1 or 1 per SQL
 * hash in checkMap for getParamString to read on later calls.
 */
package valvadex.agent.pii;

import valvadex.agent.pii.items.AccountPII;
import valvadex.agent.pii.items.CreditCardPII;
import valvadex.agent.pii.items.DriverPII;
import valvadex.agent.pii.items.JuminPII;
import valvadex.agent.pii.items.PassportPII;
import valvadex.agent.trace.SqlParameter;
import valvadex.util.IntIntLinkedMap;
import valvadex.util.RequestQueue;

public class DetectPiiAtSQLParam extends Thread {
	private static DetectPiiAtSQLParam instance;

	public synchronized static DetectPiiAtSQLParam getInstance() {
		if (instance == null) {
			instance = new DetectPiiAtSQLParam();
			instance.setDaemon(true);
			instance.start();
		}
		return instance;
	}

	public IntIntLinkedMap checkMap = new IntIntLinkedMap().setMax(10000);
	RequestQueue<ITEM> req = new RequestQueue<DetectPiiAtSQLParam.ITEM>(100);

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
		int cnt = item.sqlparam.getCount();
		for (int pp = 0; pp < cnt; pp++) {
			String s = item.sqlparam.get(pp);
			// Null bind values are skipped; as with HTTP values, only quoted ones over 6 chars are
			// tested, minus their first and last chars.
			if (s != null && s.length() > 6 && s.charAt(0) == '\'') {
				char[] chars = s.toCharArray();
				for (int i = 0; i < cases.length; i++) {
					if (cases[i].check(chars, 1, chars.length - 2)) {
						checkMap.put(item.sqlHash, -1);
						return;
					}
				}
			}
		}
		checkMap.put(item.sqlHash, 1);
	}

	static class ITEM {
		int sqlHash;
		SqlParameter sqlparam;

		public ITEM(int sqlHash, SqlParameter sqlparam) {
			this.sqlHash = sqlHash;
			this.sqlparam = sqlparam;
		}
	}

	public String getParamString(int sqlHash, SqlParameter sqlparam) {
		if (sqlparam.getCount() == 0) {
			return "";
		}
		// A verdict of 1 returns sqlparam's own text. Any value other than -1 or 1 queues this
		// SqlParameter and returns a placeholder, so the same hash may be queued again on each
		// call until a verdict is stored.
		int rx = checkMap.get(sqlHash);
		switch (rx) {
		case -1:
			return "Personal Data Not Allowed";
		case 1:
			return sqlparam.toString();
		default:
			req.put(new ITEM(sqlHash, sqlparam));
			return "Checking Personal Data";
		}
	}
}
