/*
 * Tests sub-transactions: each test starts a child from a fresh parent, ends it, and waits at the
 * loopback collector for the ProfilePack carrying the child's txid. The collector starts once
 * before the class, and the @After hook restores the static ConfTrace settings the tests change,
 * since they are shared by every test. One test checks the link to the parent, the naming and the
 * shared timeline. The other checks how the ending throwable, an existing error and a leak map set
 * the record's error code and level.
 */
package valvadex.agent.api.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.concurrent.CancellationException;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import valvadex.agent.conf.ConfTrace;
import valvadex.agent.data.LoopbackCollector;
import valvadex.agent.stat.ErrorArg;
import valvadex.agent.stat.StatError;
import valvadex.agent.trace.TraceContext;
import valvadex.agent.trace.TraceContextManager;
import valvadex.lang.pack.ProfilePack;
import valvadex.lang.service.TxRecord;
import valvadex.lang.step.MessageStepX;
import valvadex.lang.value.DecimalValue;
import valvadex.notice.VALVADEX_ERROR;
import valvadex.util.HashUtil;
import valvadex.util.IntKeyMap;
import valvadex.util.KeyGen;

public class TxChildTest {
	@BeforeClass
	public static void collector() throws IOException {
		// Must run before any pack is sent, because the sender reads server_port when it first
		// connects.
		LoopbackCollector.start();
	}

	@After
	public void settings() {
		ConfTrace.trace_newname_safe_enabled = false;
		ConfTrace.trace_exception_overwrite_enabled = false;
		ConfTrace.trace_biz_exceptions = null;
		ConfTrace.trace_ignore_exceptions = null;
	}

	static TraceContext parent(String service) {
		TraceContext parent = new TraceContext(0);
		parent.txid = KeyGen.next();
		parent.service_name = service;
		// mtid 77 lets the test see that the child's record carries the parent's mtid.
		parent.mtid = 77;
		return parent;
	}

	static TraceContext child(String service) {
		return TxChild.startChild(parent(service), "work");
	}

	static ProfilePack end(TraceContext child, Throwable thr) throws InterruptedException {
		final long txid = child.txid;
		TxChild.endChild(child, thr);
		// Matching on txid skips packs other tests left in the queue.
		return LoopbackCollector.next(ProfilePack.class, p -> p.transaction.txid == txid);
	}

	@Test
	public void childProfileIsLinkedToItsParent() throws Exception {
		ConfTrace.trace_newname_safe_enabled = true;
		TraceContext parent = parent("/order");
		// The sleep comes before the child starts, so the later elapsed >= 20 check passes only if
		// the child's clock starts at the parent's start.
		Thread.sleep(20);
		TraceContext child = TxChild.startChild(parent, "work");
		TxChild.attachChild(child);
		assertSame(child, TraceContextManager.getLocalContext());
		// The marker step on the parent's profile is titled with the child's name and txid, and
		// its stepId attribute is later matched against the record's mcallerStepId.
		MessageStepX marker = parent.profile.get(0);
		assertEquals("[SubTx] work#" + child.txid, marker.title);

		ProfilePack pack = end(child, null);
		assertFalse(pack.rejected);
		TxRecord tx = pack.transaction;
		assertNull(TraceContextManager.getLocalContext());
		assertEquals(parent.txid, tx.mcaller);
		assertEquals(((DecimalValue) marker.attr.get("stepId")).value, tx.mcallerStepId);
		assertEquals(parent.txid, tx.fields.get("ParentTx"));
		assertEquals("(SubTx)/order", tx.txName);
		assertEquals(HashUtil.hash("(SubTx)/order"), tx.service);
		assertEquals(77, tx.mtid);
		// the child's clock stands on the parent's timeline
		assertTrue(tx.elapsed >= 20);
		assertEquals(0, tx.errorLevel);

		// A null parent yields no child, and ending null must not throw.
		assertNull(TxChild.startChild(null, "work"));
		TxChild.endChild(null, null);
	}

	@Test
	public void endDecidesTheRecordsError() throws Exception {
		// IllegalStateException counts as a business error, CancellationException is ignored, and
		// an existing error may be overwritten.
		ConfTrace.trace_biz_exceptions = "java.lang.IllegalStateException";
		ConfTrace.trace_ignore_exceptions = "java.util.concurrent.CancellationException";
		ConfTrace.trace_exception_overwrite_enabled = true;
		StatError stat = StatError.getInstance();

		IOException e = new IOException("disk");
		TxRecord tx = end(child("/a"), e).transaction;
		assertEquals(20, tx.errorLevel);
		assertEquals(stat.addHashOnly(e, "disk"), tx.error);
		assertEquals(10, end(child("/a"), new IllegalStateException("biz")).transaction.errorLevel);
		assertEquals(0, end(child("/a"), new CancellationException()).transaction.errorLevel);

		// With overwrite enabled, an existing level-30 error gives way to the ending throwable's
		// level 20 and code.
		TraceContext c = child("/a");
		c.error = new ErrorArg();
		c.error.exception = new RuntimeException("old");
		c.error.level = 30;
		tx = end(c, e).transaction;
		assertEquals(20, tx.errorLevel);
		assertEquals(stat.addHashOnly(e, "disk"), tx.error);

		// With no throwable, one unclosed-connection entry makes the error the
		// connection_not_close notice at level 20.
		c = child("/a");
		c.unclosedConnMap = new IntKeyMap<StackTraceElement[]>();
		c.unclosedConnMap.put(1, new Throwable().getStackTrace());
		tx = end(c, null).transaction;
		assertEquals(20, tx.errorLevel);
		VALVADEX_ERROR leak = VALVADEX_ERROR.connection_not_close;
		assertEquals(stat.addHashOnly(leak, leak.getMessage()), tx.error);

		// Ending with TxTrace.REJECT marks the pack rejected.
		assertTrue(end(child("/a"), TxTrace.REJECT).rejected);
	}
}
