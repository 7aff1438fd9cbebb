/*
 * Checks the trace-helper end hook on a method return. The return value becomes the customer id
 * and, hashed, the mtid, and the build-checked flag is set. An end step titled with class and
 * method is added, and its description reports the gap.
 */
package valvadex.agent.plugin.x.examples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import valvadex.agent.plugin.WrContext;
import valvadex.agent.trace.HookReturn;
import valvadex.agent.trace.TraceContext;
import valvadex.lang.step.MessageStepX;
import valvadex.util.HashUtil;

public class TraceHelperEndExamplesTest {
	@Test
	public void returnValueBecomesCustidAndMtidAndAnEndStepIsAdded() {
		TraceContext ctx = new TraceContext(0);
		WrContext wr = new WrContext(ctx);
		// The attribute named by class, method and "st" supplies the value that the end step
		// reports as a 35 millisecond gap.
		wr.setAttribute("shop.Cart.loadst", "35");
		new TraceHelperEndExamples().process(wr, new HookReturn("shop.Cart", "load", "cust-7"));
		assertEquals("cust-7", ctx.custid);
		assertEquals(HashUtil.hash64("cust-7"), ctx.mtid);
		assertTrue(ctx.mtid_build_checked);
		MessageStepX step = ctx.profile.get(0);
		assertEquals("shop.Cart.load End", step.title);
		assertTrue(step.attr.get("description").toString().endsWith("(Gap: 35 milliseconds)"));
	}
}
