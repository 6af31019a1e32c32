// Stand-ins for the servers the app talks to, all on loopback: the config update server (serves
// the stand-in config or a given file), the account server (always refuses:
// {"expiry":"none","device_match":"none"}), and the remote payload proxy with the VPN peer behind
// it (answers any request head as an accepting proxy, then echoes every byte back).
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class StandInServers {
    public static final String ACCOUNT_REFUSAL = "{\"expiry\":\"none\",\"device_match\":\"none\"}";

    private StandInServers() {}

    /** An HTTP server on loopback that answers every GET with the given body. */
    public static HttpServer http(int port, String body) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    /** The remote proxy and VPN peer: reads a request head, answers 200, then echoes. */
    public static ServerSocket proxyPeer(int port) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    new Thread(() -> echo(s)).start();
                } catch (IOException ignored) {
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        return server;
    }

    private static void echo(Socket s) {
        try (s) {
            InputStream in = s.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int c;
            while (!head.toString().endsWith("\r\n\r\n") && (c = in.read()) >= 0) head.write(c);
            OutputStream out = s.getOutputStream();
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
            in.transferTo(out);
        } catch (IOException ignored) {
        }
    }

    /** Starts the three servers: -Dupdate.port, -Daccount.port, -Dpeer.port, -Dupdate.config=FILE. */
    public static void main(String[] args) throws Exception {
        String file = System.getProperty("update.config");
        String config = file != null ? new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)
                : new String(StandInServers.class.getResourceAsStream("/standin-config.json").readAllBytes(), StandardCharsets.UTF_8);
        http(Integer.getInteger("update.port", 18081), config);
        http(Integer.getInteger("account.port", 18082), ACCOUNT_REFUSAL);
        proxyPeer(Integer.getInteger("peer.port", 18080));
    }
}
