// Stands in for the app's backend server, which can't be had: a minimal HTTP/1.1 listener on a
// (plain or TLS) server socket. Hand-written because the app's photo upload sends a chunked body
// together with a Content-length header, which the JDK's com.sun.net.httpserver refuses (400)
// while the app needs chunked to win.
package cn.teldevio.stubs.backend;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

final class Http {

    /** One request as read from the wire; header names in lower case. */
    static final class Exchange {
        String method, target;
        final Map<String, String> headers = new LinkedHashMap<>();
        byte[] body = new byte[0];
        boolean secure, http10;
    }

    interface Handler {
        Req.Reply handle(Exchange ex);
    }

    private final ServerSocket server;
    private final boolean secure;
    private final ExecutorService pool;
    private final Handler handler;
    private final Set<Socket> open = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private volatile boolean closed;

    Http(ServerSocket server, boolean secure, ExecutorService pool, Handler handler) {
        this.server = server;
        this.secure = secure;
        this.pool = pool;
        this.handler = handler;
        Thread t = new Thread(this::acceptLoop, "backend-accept-" + server.getLocalPort());
        t.setDaemon(true);
        t.start();
    }

    void stop() {
        closed = true;
        try {
            server.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        for (Socket s : open) {
            try {
                s.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
    }

    private void acceptLoop() {
        while (!closed) {
            try {
                Socket s = server.accept();
                open.add(s);
                pool.execute(() -> connection(s));
            } catch (IOException e) {
                if (!closed) {
                    System.out.println("[backend] accept failed: " + e);
                }
            } catch (RuntimeException e) {
                // pool shut down
                return;
            }
        }
    }

    private void connection(Socket s) {
        try (Socket sock = s) {
            sock.setSoTimeout(60_000);
            InputStream in = new BufferedInputStream(sock.getInputStream());
            OutputStream out = new BufferedOutputStream(sock.getOutputStream());
            while (!closed) {
                Exchange ex = read(in, out);
                if (ex == null) {
                    return;
                }
                Req.Reply reply = handler.handle(ex);
                String conn = ex.headers.getOrDefault("connection", "");
                boolean keep = ex.http10 ? "keep-alive".equalsIgnoreCase(conn) : !"close".equalsIgnoreCase(conn);
                String head = "HTTP/1.1 " + reply.http + (reply.http == 200 ? " OK" : reply.http == 404 ? " Not Found" : " Bad Request")
                        + "\r\nContent-Type: " + reply.type + "\r\nContent-Length: " + reply.body.length
                        + "\r\nCache-Control: no-store\r\nConnection: " + (keep ? "keep-alive" : "close") + "\r\n\r\n";
                out.write(head.getBytes(StandardCharsets.ISO_8859_1));
                if (!"HEAD".equals(ex.method)) {
                    out.write(reply.body);
                }
                out.flush();
                if (!keep) {
                    return;
                }
            }
        } catch (IOException e) {
            // client went away, timed out or failed the TLS handshake
        } finally {
            open.remove(s);
        }
    }

    /** Reads one request; null at a clean end of the connection. */
    private Exchange read(InputStream in, OutputStream out) throws IOException {
        String line = line(in);
        while (line != null && line.isEmpty()) {
            line = line(in);
        }
        if (line == null) {
            return null;
        }
        String[] parts = line.split(" ");
        if (parts.length < 2) {
            throw new IOException("bad request line");
        }
        Exchange ex = new Exchange();
        ex.secure = secure;
        ex.method = parts[0].toUpperCase();
        ex.target = parts[1];
        ex.http10 = parts.length > 2 && parts[2].trim().equalsIgnoreCase("HTTP/1.0");
        for (String h = line(in); h != null && !h.isEmpty(); h = line(in)) {
            int colon = h.indexOf(':');
            if (colon > 0) {
                ex.headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
            }
        }
        if ("100-continue".equalsIgnoreCase(ex.headers.get("expect"))) {
            out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        }
        String te = ex.headers.getOrDefault("transfer-encoding", "");
        if (te.toLowerCase().contains("chunked")) {
            ex.body = chunked(in);
        } else if (ex.headers.containsKey("content-length")) {
            int n = Integer.parseInt(ex.headers.get("content-length").trim());
            ex.body = in.readNBytes(n);
            if (ex.body.length < n) {
                throw new EOFException();
            }
        }
        return ex;
    }

    private static byte[] chunked(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        while (true) {
            String size = line(in);
            if (size == null) {
                throw new EOFException();
            }
            int semi = size.indexOf(';');
            int n = Integer.parseInt((semi < 0 ? size : size.substring(0, semi)).trim(), 16);
            if (n == 0) {
                for (String t = line(in); t != null && !t.isEmpty(); t = line(in)) {
                    // trailers are ignored
                }
                return body.toByteArray();
            }
            byte[] chunk = in.readNBytes(n);
            if (chunk.length < n) {
                throw new EOFException();
            }
            body.write(chunk);
            line(in);
        }
    }

    /** One line without its CR LF (or LF); null at end of stream before any byte. */
    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (b.size() > 65536) {
                throw new IOException("line too long");
            }
            b.write(c);
        }
        if (c == -1 && b.size() == 0) {
            return null;
        }
        String s = b.toString(StandardCharsets.ISO_8859_1);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }
}
