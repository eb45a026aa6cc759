// Stand-in for Readium r2-streamer-java (not served here): a small EPUB server on the loopback address that answers
// /<name>/manifest with the book's spine and metadata as JSON and /<name>/<path> with the item at that path.
package org.readium.r2_streamer.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.readium.r2_streamer.model.container.EpubContainer;
import org.readium.r2_streamer.model.publication.EpubPublication;
import org.readium.r2_streamer.model.publication.link.Link;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Serves the added books over HTTP on 127.0.0.1, one thread per connection, each answer closing the connection. */
public class EpubServer {
    final int port;
    private final Map<String, EpubContainer> books = new HashMap<>();
    private final Set<Socket> connections = new HashSet<>();
    private ServerSocket serverSocket;

    EpubServer(int port) {
        this.port = port;
    }

    public synchronized void start() throws IOException {
        if (serverSocket != null) {
            return;
        }
        final ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true); // a restart right after stop() must get the port back
        socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        serverSocket = socket;
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!socket.isClosed()) {
                    try {
                        final Socket connection = socket.accept();
                        synchronized (connections) {
                            connections.add(connection);
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(connection);
                            }
                        }, "EpubServer connection").start();
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        }, "EpubServer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public synchronized void stop() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                // already closed
            }
            serverSocket = null;
        }
    }

    public void closeAllConnections() {
        synchronized (connections) {
            for (Socket connection : connections) {
                try {
                    connection.close();
                } catch (IOException e) {
                    // already closed
                }
            }
            connections.clear();
        }
    }

    /** Serves the book under the path, e.g. "/book" for /book/manifest and /book/OEBPS/ch1.xhtml. */
    public synchronized void addEpub(EpubContainer container, String path) {
        books.put(path, container);
    }

    private void serve(Socket connection) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            String requestLine = in.readLine();
            for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
                // headers are not needed
            }
            String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
            String path = parts.length > 1 ? URLDecoder.decode(parts[1].split("\\?")[0], "UTF-8") : "";
            OutputStream out = connection.getOutputStream();
            if (parts.length < 2 || !"GET".equals(parts[0])) {
                respond(out, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
                return;
            }
            EpubContainer book = null;
            String mount = null;
            synchronized (this) {
                for (Map.Entry<String, EpubContainer> entry : books.entrySet()) {
                    if (path.startsWith(entry.getKey() + "/")) {
                        mount = entry.getKey();
                        book = entry.getValue();
                    }
                }
            }
            byte[] body = null;
            String type = "application/octet-stream";
            if (book != null) {
                String item = path.substring(mount.length() + 1);
                if (item.equals("manifest")) {
                    body = manifest(book.publication()).getBytes(StandardCharsets.UTF_8);
                    type = "application/json";
                } else {
                    body = book.rawData(item);
                    type = contentType(item);
                }
            }
            if (body == null) {
                respond(out, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                respond(out, 200, type, body);
            }
        } catch (IOException | JSONException e) {
            // the client went away, or the book cannot be read
        } finally {
            synchronized (connections) {
                connections.remove(connection);
            }
            try {
                connection.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    /**
     * Only the title, identifier and spine go into this manifest; the library's manifest also
     * lists the book's links and resources and carries further metadata.
     */
    private static String manifest(EpubPublication publication) throws JSONException {
        JSONArray spine = new JSONArray();
        for (Link link : publication.spines) {
            spine.put(new JSONObject().put("href", link.href).put("rel", link.rel).put("typeLink", link.typeLink));
        }
        JSONObject metadata = new JSONObject()
                .put("title", publication.metadata.title)
                .put("identifier", publication.metadata.identifier);
        return new JSONObject().put("metadata", metadata).put("spine", spine).toString();
    }

    private static String contentType(String item) {
        String name = item.toLowerCase();
        if (name.endsWith(".xhtml")) return "application/xhtml+xml";
        if (name.endsWith(".html") || name.endsWith(".htm")) return "text/html";
        if (name.endsWith(".css")) return "text/css";
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".svg")) return "image/svg+xml";
        return "application/octet-stream";
    }

    private static void respond(OutputStream out, int status, String type, byte[] body) throws IOException {
        String reason = status == 200 ? "OK" : status == 404 ? "Not Found" : "Method Not Allowed";
        out.write(("HTTP/1.1 " + status + " " + reason + "\r\nContent-Type: " + type + "\r\nContent-Length: "
                + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }
}
