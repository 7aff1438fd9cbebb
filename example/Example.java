/*
 * Does the host's part: one traced HTTP transaction with a sub-transaction, both example plug-ins
 * run on it, and both PII detectors asked about its parameters. Start the collector stand-in
 * first, then, after mvn -B package:
 *
 *   java -cp target/classes example/Example.java
 */
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import valvadex.agent.api.trace.TxChild;
import valvadex.agent.pii.DetectPiiAtHttpParam;
import valvadex.agent.pii.DetectPiiAtSQLParam;
import valvadex.agent.plugin.WrContext;
import valvadex.agent.plugin.WrRequest;
import valvadex.agent.plugin.WrResponse;
import valvadex.agent.plugin.x.examples.HttpServiceEndExamples;
import valvadex.agent.plugin.x.examples.TraceHelperEndExamples;
import valvadex.agent.trace.HookReturn;
import valvadex.agent.trace.SqlParameter;
import valvadex.agent.trace.TraceContext;
import valvadex.agent.trace.TraceContextManager;
import valvadex.lang.var.KeyValue;
import valvadex.util.HashUtil;
import valvadex.util.KeyGen;

/**
 * Everything runs on the main thread except the sub-transaction, which gets its own worker thread
 * that is joined before the plug-ins run.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		// Collecting mode 0 and a random txid from KeyGen, which never returns 0.
		TraceContext ctx = new TraceContext(0);
		ctx.txid = KeyGen.next();
		WrContext wr = new WrContext(ctx);
		// Sets the service name and its hash together, so both stay in step.
		wr.service("/orders");
		ctx.status = 200;
		// Binds ctx to the main thread, so TraceContextManager.getLocalContext on this thread
		// returns it.
		TraceContextManager.attach(ctx);

		// The child is started from ctx, bound to the worker thread, and ended with no throwable,
		// all on that thread.
		Thread worker = new Thread(() -> {
			TraceContext child = TxChild.startChild(ctx, "send-mail");
			TxChild.attachChild(child);
			TxChild.endChild(child, null);
		});
		worker.start();
		// Waiting here makes sure the child has ended before the parent's plug-ins run.
		worker.join();

		// The key is the hooked class and method from the next line joined by a dot, with st
		// appended; the value is ctx's elapsed ms so far, as text.
		wr.setAttribute("shop.OrderDao.findCustomerst", String.valueOf(ctx.getElapsedTime()));
		new TraceHelperEndExamples().process(wr, new HookReturn("shop.OrderDao", "findCustomer", "cust-1001"));

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Cookie", "X-USERID=alice; theme=dark");
		headers.put("x-api-tran-id", "TX-20261212-1");
		Map<String, String> params = new HashMap<String, String>();
		params.put("conn_usr_ip", "192.168.0.10");
		// WrRequest copies these headers into a case-insensitive map; the query string is
		// "page=2".
		new HttpServiceEndExamples().process(wr, new WrRequest(headers, "page=2", params), new WrResponse());

		List<KeyValue<String>> clean = Arrays.asList(new KeyValue<String>("name", "'hello world'"));
		List<KeyValue<String>> personal = Arrays.asList(new KeyValue<String>("card", "'1234-5678-9012-3456'"));
		SqlParameter cleanSql = new SqlParameter();
		cleanSql.put(0, "'hello world'");
		SqlParameter personalSql = new SqlParameter();
		personalSql.put(0, "'123456-1234567'");
		// Each detector is asked twice with the same inputs, 300 ms apart: HTTP with the hashes of
		// "/a" and "/b", SQL with ids 1 and 2, one clean and one personal value each.
		for (int i = 1; i <= 2; i++) {
			System.out.println("PII ask " + i + ": http clean = " + DetectPiiAtHttpParam.getInstance().getParamString(HashUtil.hash("/a"), clean).trim()
					+ " | http personal = " + DetectPiiAtHttpParam.getInstance().getParamString(HashUtil.hash("/b"), personal)
					+ " | sql clean = " + DetectPiiAtSQLParam.getInstance().getParamString(1, cleanSql)
					+ " | sql personal = " + DetectPiiAtSQLParam.getInstance().getParamString(2, personalSql));
			Thread.sleep(300);
		}

		// Prints what the plug-ins left on the context; fields prints null if no extra field was
		// set, since extraFields creates the map only on first use.
		System.out.println("service: " + wr.service());
		System.out.println("login: " + ctx.login);
		System.out.println("custid: " + ctx.custid);
		System.out.println("extra fields: " + ctx.fields);
	}
}
