/*
 * Runs the HTTP service-end example hook against hand-built trace contexts and checks what it
 * changes. It sets the service name, login, fields and remote IP from headers, cookies, query and
 * parameters. It also decides which errors and exceptions are dropped, and writes to the agent
 * error log or the loopback collector. Each test names a context's service, then hands a new
 * WrContext over that same context to the hook, so the assertions read the hook's changes straight
 * off the context. The collector is started once before any test.
 */
package valvadex.agent.plugin.x.examples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.junit.BeforeClass;
import org.junit.Test;

import valvadex.agent.data.LoopbackCollector;
import valvadex.agent.plugin.WrContext;
import valvadex.agent.plugin.WrRequest;
import valvadex.agent.plugin.WrResponse;
import valvadex.agent.stat.ErrorArg;
import valvadex.agent.trace.TraceContext;
import valvadex.lang.pack.EventPack;

public class HttpServiceEndExamplesTest {
	static final File LOG_DIR = new File("/root/agent/logs");

	@BeforeClass
	public static void prepare() throws IOException {
		LOG_DIR.mkdirs();
		LoopbackCollector.start();
	}

	static String log() throws IOException {
		// The log file is named by today's date in the Seoul zone, so the test reads the file for
		// the day the agent writes.
		String day = ZonedDateTime.now(ZoneId.of("Asia/Seoul")).format(DateTimeFormatter.ofPattern("yyyyMMdd"));
		return new String(Files.readAllBytes(new File(LOG_DIR, "AgentError-" + day + ".log").toPath()), "UTF-8");
	}

	static Map<String, String> map(String... keyValues) {
		Map<String, String> map = new HashMap<String, String>();
		// Takes arguments as key, value pairs; an odd count throws on the last key.
		for (int i = 0; i < keyValues.length; i += 2)
			map.put(keyValues[i], keyValues[i + 1]);
		return map;
	}

	static TraceContext context(String service) {
		TraceContext ctx = new TraceContext(0);
		new WrContext(ctx).service(service);
		return ctx;
	}

	static WrContext run(TraceContext ctx, Map<String, String> headers, String query, Map<String, String> params) {
		// A second wrapper over the same context, so the hook's changes land on ctx and the
		// returned wrapper reports the resulting service name.
		WrContext wr = new WrContext(ctx);
		new HttpServiceEndExamples().process(wr, new WrRequest(headers, query, params), new WrResponse());
		return wr;
	}

	static ErrorArg error(String className, String message) {
		ErrorArg error = new ErrorArg();
		error.className = className;
		error.message = message;
		return error;
	}

	@Test
	public void serviceEndSetsNameLoginAndFieldAndLogsTheStatus() throws Exception {
		// The nanoTime suffix keeps the expected log line unique, since the daily log file gathers
		// lines from every run that day.
		String service = "/shop" + System.nanoTime();
		TraceContext ctx = context(service);
		ctx.status = 503;
		// The login comes from the X-USERID cookie, the transaction header is stored under its
		// lowercase name and the address comes from the conn_usr_ip parameter.
		WrContext wr = run(ctx, map("Cookie", "X-USERID=alice; theme=dark", "X-API-TRAN-ID", "T-1"), "page=2",
				map("conn_usr_ip", "10.1.2.3"));
		assertEquals(service + "?page=2", wr.service());
		assertEquals("alice", ctx.login);
		assertEquals("T-1", ctx.fields.get("x-api-tran-id").toString());
		assertEquals("10.1.2.3", ctx.remoteIp);
		assertTrue(log().contains(" " + service + " VALVADEX_ERROR.status_error Status 503\n"));
	}

	@Test
	public void listedExceptionIsDroppedOnlyOnItsUrl() {
		TraceContext listed = context("/api/posts/test/timeout");
		listed.exception = new TimeoutException();
		run(listed, map(), null, map());
		assertNull(listed.exception);
		// Dropping the exception leaves a profile step recording that no error argument remains.
		assertEquals("ErrorArg = null", listed.profile.get(0).title);

		TraceContext other = context("/api/posts/other");
		other.exception = new TimeoutException();
		run(other, map(), null, map());
		assertNotNull(other.exception);
	}

	@Test
	public void only409OnMyurlIsDroppedAndTheRestStillRuns() throws Exception {
		TraceContext conflict = context("/myurl.do");
		// A 409 HTTPC_ERROR on this URL is cleared; the second context shows that another error on
		// the same URL is kept and logged, while login and service name are still set.
		conflict.error = error("valvadex.notice.HTTPC_ERROR", "status 409");
		run(conflict, map(), null, map());
		assertNull(conflict.error);

		String message = "refused " + System.nanoTime();
		TraceContext failed = context("/myurl.do");
		failed.error = error("java.io.IOException", message);
		WrContext wr = run(failed, map("userID", "bob"), null, map("requestType", "query", "application", "app1"));
		assertNotNull(failed.error);
		assertTrue(log().contains(" /myurl.do java.io.IOException " + message + "\n"));
		assertEquals("bob", failed.login);
		// The name is requestType followed by the bracketed application and then empty brackets.
		assertEquals("query_[app1]_[]", wr.service());
	}

	@Test
	public void errorWithA4xxOr5xxStatusIsCleared() {
		TraceContext ctx = context("/pay");
		// This error is cleared because of the 502 status, unlike the IOException above where the
		// status was left unset.
		ctx.error = error("java.io.IOException", "reset");
		ctx.status = 502;
		run(ctx, map(), null, map());
		assertNull(ctx.error);
	}

	@Test
	public void langCookieWithoutValueGivesAnEmptyOne() {
		TraceContext ctx = context("/home");
		run(ctx, map("Cookie", "theme=dark; lang"), null, map());
		// A cookie named lang with no '=' is reported as the login "lang=", with an empty value.
		assertEquals("lang=", ctx.login);
	}

	@Test
	public void outOfMemoryErrorReachesTheCollectorAsAnEvent() throws Exception {
		final String message = "heap " + System.nanoTime();
		TraceContext ctx = context("/big");
		ctx.exception = new OutOfMemoryError(message);
		run(ctx, map(), null, map());
		// Picks the event pack whose message carries this run's unique text, so packs from other
		// tests are skipped.
		EventPack event = LoopbackCollector.next(EventPack.class, e -> e.message.contains(message));
		assertEquals(20, event.level);
		assertEquals("java.lang.OutOfMemoryError", event.attr.get("class"));
	}
}
