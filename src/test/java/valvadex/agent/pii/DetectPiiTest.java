/*
 * Tests the personal-data checks. The HTTP and SQL parameter detectors show a "Checking Personal
 * Data" placeholder until a verdict exists. After that they show either a refusal or the parameter
 * text. Each single-item checker accepts its exact shape and rejects a near miss. A separate test
 * checks that an id-to-int map and a request queue stay within their limits. The detectors come
 * from getInstance and keep verdicts between calls, so each case uses its own id.
 */
package valvadex.agent.pii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

import valvadex.agent.pii.items.AccountPII;
import valvadex.agent.pii.items.CreditCardPII;
import valvadex.agent.pii.items.DriverPII;
import valvadex.agent.pii.items.JuminPII;
import valvadex.agent.pii.items.PassportPII;
import valvadex.agent.trace.SqlParameter;
import valvadex.lang.var.KeyValue;
import valvadex.util.IntIntLinkedMap;
import valvadex.util.RequestQueue;

public class DetectPiiTest {
	static final String CHECKING = "Checking Personal Data";

	/**
	 * Polls until the answer is no longer the placeholder: up to 500 tries 10 ms apart, about five
	 * seconds. If the placeholder never changes it is returned, so the caller's assertion fails
	 * with it instead of hanging.
	 */
	static String verdict(Callable<String> answer) throws Exception {
		for (int i = 0; i < 500; i++) {
			String s = answer.call();
			if (!CHECKING.equals(s))
				return s;
			Thread.sleep(10);
		}
		return CHECKING;
	}

	@Test
	public void httpParametersAreShownOnlyOnceKnownClean() throws Exception {
		final DetectPiiAtHttpParam d = DetectPiiAtHttpParam.getInstance();
		// An empty parameter list gives an empty string at once, with no pending check.
		assertEquals("", d.getParamString(101, new ArrayList<KeyValue<String>>()));
		final List<KeyValue<String>> personal = Arrays.asList(new KeyValue<String>("q", "abc"),
				new KeyValue<String>("card", "'1234-5678-9012-3456'"));
		final List<KeyValue<String>> clean = Arrays.asList(new KeyValue<String>("name", "'hello world'"));
		// The first call for an id only starts the check, so both the personal and the clean list
		// show the placeholder.
		assertEquals(CHECKING, d.getParamString(102, personal));
		assertEquals(CHECKING, d.getParamString(103, clean));
		// Later calls with the same id get the verdict: a card number in one parameter hides the
		// whole list, while clean parameters come back as name=value lines.
		assertEquals("Personal Data Not Allowed", verdict(() -> d.getParamString(102, personal)));
		assertEquals("name='hello world'\n", verdict(() -> d.getParamString(103, clean)));
	}

	@Test
	public void sqlParametersAreShownOnlyOnceKnownClean() throws Exception {
		final DetectPiiAtSQLParam d = DetectPiiAtSQLParam.getInstance();
		assertEquals("", d.getParamString(201, new SqlParameter()));
		final SqlParameter personal = new SqlParameter();
		personal.put(1, "'123456-1234567'");
		final SqlParameter clean = new SqlParameter();
		clean.put(0, "'hello world'");
		clean.put(1, "42");
		assertEquals(CHECKING, d.getParamString(202, personal));
		assertEquals(CHECKING, d.getParamString(203, clean));
		assertEquals("Personal Data Not Allowed", verdict(() -> d.getParamString(202, personal)));
		// Same sequence as the HTTP test with other ids; the values are joined by commas in index
		// order, so indexes 0 and 1 give 'hello world',42.
		assertEquals("'hello world',42", verdict(() -> d.getParamString(203, clean)));
	}

	/** Checks s as the detectors do: the chars between the quotes. */
	static boolean check(PICase item, String s) {
		// For "42" the array is '42' and the range starts at index 1 with length 2, so the quotes
		// are never examined.
		return item.check(("'" + s + "'").toCharArray(), 1, s.length());
	}

	@Test
	public void itemsMatchTheirShapeAndNotANearMiss() {
		// Each pair is an exact shape and then a miss by one wrong character or one digit too few
		// or too many.
		assertTrue(check(new JuminPII(), "123456-1234567"));
		assertFalse(check(new JuminPII(), "123456-123456"));
		assertTrue(check(new CreditCardPII(), "1234-5678-9012-3456"));
		assertFalse(check(new CreditCardPII(), "1234-5678-9012-34567"));
		assertTrue(check(new AccountPII(), "1234567890"));
		assertFalse(check(new AccountPII(), "12345a7890"));
		assertTrue(check(new DriverPII(), "11-22-333333-444"));
		assertFalse(check(new DriverPII(), "11-22-333333-4a4"));
		assertTrue(check(new PassportPII(), "M12345678"));
		assertFalse(check(new PassportPII(), "M1234567"));
	}

	@Test(timeout = 5000)
	public void verdictMapAndQueueStayBoundedWithoutWaiting() {
		IntIntLinkedMap map = new IntIntLinkedMap().setMax(2);
		// With a maximum of 2, adding key 3 evicts key 1, the oldest, so its lookup falls back to
		// 0.
		map.put(1, -1);
		map.put(2, 1);
		map.put(3, 1);
		assertEquals(0, map.get(1));
		assertEquals(1, map.get(3));

		// With capacity 1 the second put is discarded instead of waiting, which the 5-second
		// timeout would catch, so the first get still returns "a".
		RequestQueue<String> queue = new RequestQueue<String>(1);
		queue.put("a");
		queue.put("dropped");
		assertEquals("a", queue.get());
		queue.put("c");
		assertEquals("c", queue.get());
	}
}
