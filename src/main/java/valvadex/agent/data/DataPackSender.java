package valvadex.agent.data;

import java.io.BufferedOutputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

import valvadex.agent.Configure;
import valvadex.agent.Logger;
import valvadex.lang.pack.Pack;
import valvadex.util.RequestQueue;

/**
 * Daemon that writes the queued packs, Java-serialized, to the collector at server_host:server_port
 * over one TCP connection. A pack that fails is dropped, and the next one connects again.
 */
public class DataPackSender extends Thread {
	/**
	 * Holds 1000 packs; when full, send drops the pack without waiting.
	 */
	private static final RequestQueue<Pack> queue = new RequestQueue<Pack>(1000);

	static {
		DataPackSender sender = new DataPackSender();
		sender.setName("DataPackSender");
		sender.setDaemon(true);
		sender.start();
	}

	public static void send(Pack pack) {
		queue.put(pack);
	}

	private Socket socket;
	private ObjectOutputStream out;

	public void run() {
		for (;;) {
			Pack pack = queue.get();
			try {
				// Connects at the first pack and again after every failure.
				if (out == null) {
					Configure conf = Configure.getInstance();
					// Host and port are read at connect time, so a port changed before then is
					// used.
					socket = new Socket(conf.server_host, conf.server_port);
					out = new ObjectOutputStream(new BufferedOutputStream(socket.getOutputStream()));
				}
				out.writeObject(pack);
				// Clears the stream's table of written objects, so a later write sends current
				// state rather than a back-reference, and the table stays small.
				out.reset();
				out.flush();
			} catch (Throwable e) {
				// The pack is lost, not queued again.
				Logger.println("DataPackSender: " + pack.getClass().getSimpleName() + " dropped", e);
				try {
					if (socket != null)
						socket.close();
				} catch (Throwable ignore) {
				}
				// Forces a new connection for the next pack.
				socket = null;
				out = null;
			}
		}
	}
}
