package valvadex.agent.plugin;

import valvadex.agent.trace.TraceContext;
import valvadex.lang.step.MessageStepX;
import valvadex.lang.value.TextValue;
import valvadex.util.HashUtil;

/**
 * The transaction's context as a plug-in sees it.
 */
public class WrContext {
	private final TraceContext ctx;

	public WrContext(TraceContext ctx) {
		this.ctx = ctx;
	}

	public TraceContext inner() {
		return ctx;
	}

	public String service() {
		return ctx.service_name;
	}

	/**
	 * Name and hash are set together so they always agree; a null name gives hash 0.
	 */
	public void service(String name) {
		ctx.service_name = name;
		ctx.service_hash = HashUtil.hash(name);
	}

	public void login(String login) {
		ctx.login = login;
	}

	/**
	 * Looks only at ctx.error, not ctx.exception.
	 */
	public boolean isError() {
		return ctx.error != null;
	}

	public boolean ok() {
		return !isError();
	}

	/** The client address; an IPv6 one is kept as text only. */
	public void remoteIp(String ip) {
		ctx.remoteAddr = ip;
		ctx.remoteAddrIPv6 = ip.indexOf(':') >= 0;
		if (!ctx.remoteAddrIPv6)
			ctx.remoteIp = ip;
	}

	/**
	 * A second call with the same key replaces the value.
	 */
	public void setExtraField(String key, String value) {
		ctx.setExtraField(key, new TextValue(value));
	}

	public void profile(String title) {
		profile(title, null);
	}

	/** Adds a message step with the title, and the description when there is one. */
	public void profile(String title, String description) {
		MessageStepX step = new MessageStepX();
		step.start_time = ctx.getElapsedTime();
		step.title = title;
		if (description != null)
			step.setAttr("description", new TextValue(description));
		ctx.profile.add(step);
	}

	public String getAttribute(String key) {
		return ctx.attributes.get(key);
	}

	public void setAttribute(String key, String value) {
		ctx.attributes.put(key, value);
	}
}
