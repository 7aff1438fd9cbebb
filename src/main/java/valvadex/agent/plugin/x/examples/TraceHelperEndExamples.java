/*
 * At the hooked method's end, records the return value's text as custid and its 64-bit hash as
 * mtid, then logs the value. It also adds a profile step labelled class.method End, with the
 * current time and a gap read from the context.
 */
package valvadex.agent.plugin.x.examples;

import java.util.Date;

import valvadex.agent.Logger;
import valvadex.agent.plugin.WrContext;
import valvadex.agent.plugin.x.TraceHelperEnd;
import valvadex.agent.trace.HookReturn;
import valvadex.util.HashUtil;

public class TraceHelperEndExamples extends TraceHelperEnd{
    public void process(WrContext $ctx, HookReturn $point) {
        Object returnValue = $point.getReturn();
        if (returnValue != null && $ctx.inner() != null) {
            $ctx.inner().mtid_build_checked = true;
            $ctx.inner().mtid = HashUtil.hash64(returnValue.toString());
            $ctx.inner().custid = returnValue.toString();
            println("custid: " + $ctx.inner().custid);
        }
        Logger.println("TraceHelperEnd.x");
        try {
            Object response = $point.getReturn();
            Logger.println("bResponseByte=" + response);
            if(response != null && response instanceof byte[]) {
                byte[] returnByte = (byte[]) response;
                // Bytes are decoded with the platform's default charset.
                String bResponse = new String(returnByte);
                Logger.println("bResponse=" + bResponse);
            }
            Logger.println("$ctx=" + $ctx);
        } catch (Throwable t) {
            println("TraceHelperEnd " + t.getMessage());
        }
        Logger.println("TraceHelperEnd.x========================\n\n");
        String prefix = $point.class1 + "." + $point.method;
        // The attribute under class.method plus "st" is parsed as-is; Long.valueOf throws
        // NumberFormatException when it is null or not numeric, and this line is outside the try.
        long gap = Long.valueOf($ctx.getAttribute(prefix + "st")).longValue();
        StringBuilder sb = new StringBuilder();
        sb.append(new Date().toString() + " (Gap: " + gap + " milliseconds)");
        $ctx.profile(prefix + " End", sb.toString());
        System.out.println("TraceHelperEnd.x\n\n");
    }
}
