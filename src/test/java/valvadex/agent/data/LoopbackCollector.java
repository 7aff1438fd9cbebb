package valvadex.agent.data;

import static org.junit.Assert.fail;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import valvadex.agent.Configure;
import valvadex.lang.pack.Pack;

/**
 * Test helper: a collector on a free local port that the agent is pointed at; the packs it reads
 * wait in a queue. Started once for the whole test run, before any pack is sent.
 */
public class LoopbackCollector {
	private static final BlockingQueue<Pack> packs = new LinkedBlockingQueue<Pack>();
	private static ServerSocket server;

	public static synchronized void start() throws IOException {
		// A second call does nothing.
		if (server != null)
			return;
		// Port 0 picks a free port.
		server = new ServerSocket(0);
		// Must be set before the sender's first connect, which reads server_port then.
		Configure.getInstance().server_port = server.getLocalPort();
		Thread accept = new Thread(() -> {
			// After a connection drops, waits for the next one, since the sender reconnects after
			// a failure.
			for (;;) {
				try (Socket socket = server.accept();
						ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(socket.getInputStream()))) {
					// Reads until the stream fails, then closes the socket.
					for (;;)
						packs.add((Pack) in.readObject());
				} catch (Exception e) {
				}
			}
		});
		// Daemon, so the JVM can exit when the tests end.
		accept.setDaemon(true);
		accept.start();
	}

	/** The next pack of the type that matches, waiting up to 5 s for it. */
	public static <T extends Pack> T next(Class<T> type, Predicate<T> match) throws InterruptedException {
		// One deadline for the whole wait, not for each poll.
		long end = System.currentTimeMillis() + 5000;
		// Once the time left reaches 0 or less, poll returns null at once.
		for (Pack p; (p = packs.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;) {
			// Packs that do not match are taken off the queue and lost.
			if (type.isInstance(p) && match.test(type.cast(p)))
				return type.cast(p);
		}
		fail("no " + type.getSimpleName() + " reached the collector");
		// fail throws, so this line is never reached.
		return null;
	}
}
