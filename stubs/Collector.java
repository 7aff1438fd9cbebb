/*
 * Stand-in for the collector server, which can't be had here. It listens on the port it is given
 * (default 6600, the agent's default server_port), reads the packs the agent writes
 * (Java-serialized) and prints each as one line of its public fields, the ones inside included.
 *
 *   java -cp target/classes stubs/Collector.java 6600
 */
import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collection;
import java.util.StringJoiner;

import valvadex.lang.value.Value;

public class Collector {
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 6600;
		ServerSocket server = new ServerSocket(port);
		System.out.println("collector stand-in listening on port " + port);
		for (;;) {
			Socket socket = server.accept();
			new Thread(() -> read(socket)).start();
		}
	}

	static void read(Socket socket) {
		try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(socket.getInputStream()))) {
			for (;;)
				System.out.println(show(in.readObject()));
		} catch (EOFException e) {
		} catch (Exception e) {
			System.out.println("connection ended: " + e);
		}
	}

	/** The agent's own objects as their public fields; anything else as its text. */
	static String show(Object o) throws IllegalAccessException {
		if (o instanceof Collection) {
			StringJoiner list = new StringJoiner(", ", "[", "]");
			for (Object e : (Collection<?>) o)
				list.add(show(e));
			return list.toString();
		}
		if (o == null || o instanceof Value || !o.getClass().getName().startsWith("valvadex."))
			return String.valueOf(o);
		StringJoiner fields = new StringJoiner(" ", o.getClass().getSimpleName() + "{", "}");
		for (Field f : o.getClass().getFields()) {
			if (!Modifier.isStatic(f.getModifiers()))
				fields.add(f.getName() + "=" + show(f.get(o)));
		}
		return fields.toString();
	}
}
