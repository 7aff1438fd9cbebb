package valvadex.agent.data;

import java.util.ArrayList;

import valvadex.agent.trace.TraceContext;
import valvadex.lang.pack.ProfilePack;
import valvadex.lang.step.MessageStepX;

public class DataProfileAgent {
	/** Puts the context's steps and the rejected mark on the pack and sends it. */
	public static void sendChildProfile(TraceContext ctx, ProfilePack pack, boolean rejected) {
		// A copy, so steps added to the context later do not change the sent pack.
		pack.steps = new ArrayList<MessageStepX>(ctx.profile);
		pack.rejected = rejected;
		DataPackSender.send(pack);
	}
}
