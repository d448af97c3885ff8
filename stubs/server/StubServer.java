/*
 * STAND-IN: the app's server cannot be had, so this small HTTP server takes its place on
 * 127.0.0.1 (for the start script and for tests). It computes every answer from the request;
 * nothing in it is a recorded reply of the real server.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the framing that the app's dispatcher (MapController) writes: each POST holds one or more
 * parts, each a u16 type id, an int length and that many bytes of request body. Each part is
 * answered by the handler registered for its type, and the reply holds one part per request,
 * framed the same way and in the same order. A part of a type with no handler fails the whole
 * POST with status 400.
 * The handler table below tells which type ids are taken.
 */
public final class StubServer {
    /** Answers one request part: reads its body from request, writes the reply body to reply. */
    public interface Handler {
        void answer(DataInputStream request, DataOutputStream reply) throws IOException;
    }

    private static final Map<Integer, Handler> HANDLERS = new HashMap<Integer, Handler>();

    static {
        // One handler per request type.
        HANDLERS.put(25, new KeyValueHandler());
        HANDLERS.put(33, new LoadHandler());
        HANDLERS.put(41, new ClientStateHandler());
        LocationHandler.register(HANDLERS);
        HANDLERS.put(26, new TileHandler());
        HANDLERS.put(27, new IconHandler());
        HANDLERS.put(28, new ImageHandler());
        HANDLERS.put(30, new SearchHandler());
        HANDLERS.put(21, new DirectionsHandler());
    }

    /** The key/value pairs of the last key/value block, by key. */
    public static final Map<String, String> VALUES = new HashMap<String, String>();
    /** The POSTs answered so far. */
    public static volatile int posts;

    private static HttpServer server;
    private static int port;

    private StubServer() {
    }

    /** Starts the stand-in on a free port (the same one again after stop) and points the app's
     * ServerAddress at it; returns the port. */
    public static synchronized int start() throws IOException {
        return start(port);
    }

    public static synchronized int start(int wanted) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", wanted), 0);
            server.createContext("/", StubServer::serve);
            server.start();
            port = server.getAddress().getPort();
            System.setProperty("ServerAddress", "http://127.0.0.1:" + port + "/");
        }
        return port;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        byte[] reply;
        int status = 200;
        try {
            reply = answer(readAll(exchange.getRequestBody()));
        } catch (IOException e) {
            reply = String.valueOf(e.getMessage()).getBytes("UTF-8");
            status = 400;
        }
        posts++;
        exchange.getResponseHeaders().set("Content-Type", "application/binary");
        exchange.sendResponseHeaders(status, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    private static byte[] answer(byte[] body) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        while (in.available() > 0) {
            int type = in.readUnsignedShort();
            byte[] part = new byte[in.readInt()];
            in.readFully(part);
            Handler handler = HANDLERS.get(type);
            if (handler == null) {
                throw new IOException("no handler for request type " + type);
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            handler.answer(new DataInputStream(new ByteArrayInputStream(part)), new DataOutputStream(answer));
            out.writeShort(type);
            out.writeInt(answer.size());
            answer.writeTo(out);
        }
        return bytes.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    /** Runs the stand-in for the start script: args[0] is the port (8765 when absent). */
    public static void main(String[] args) throws IOException {
        int p = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("stand-in server on http://127.0.0.1:" + p + "/");
    }
}
