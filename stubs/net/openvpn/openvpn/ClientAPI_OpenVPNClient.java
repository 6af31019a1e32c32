// Stand-in for the OpenVPN 3 core, a native VPN engine that can't run here. It reads the profile
// it is given (remote, proto, http-proxy), opens the TCP connection that the profile names (through
// the http-proxy when there is one), reports its events and log lines, keeps the connection alive
// with small packets while counting the bytes in and out, and ends when stopped. No tunnel device.
package net.openvpn.openvpn;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public abstract class ClientAPI_OpenVPNClient {
    private String remoteHost, proxyHost, proto = "udp", user;
    private int remotePort, proxyPort, timeoutSec = 30;
    private volatile Socket socket;
    private volatile boolean stopped;
    private volatile long bytesIn, bytesOut;

    /** An event of the core: name (CONNECTING, CONNECTED, DISCONNECTED, ...), detail, error flag. */
    public abstract void event(String name, String detail, boolean error);

    public abstract void log(String line);

    /** Reads the profile; returns an error text, or null when it can be run. */
    public String eval_config(String content, String connTimeout) {
        for (String line : content.split("\n")) {
            String[] w = line.trim().split("\\s+");
            if (w[0].equals("remote") && w.length > 2) {
                remoteHost = w[1];
                remotePort = Integer.parseInt(w[2]);
            } else if (w[0].equals("proto") && w.length > 1) {
                proto = w[1].toLowerCase();
            } else if (w[0].equals("http-proxy") && w.length > 2) {
                proxyHost = w[1];
                proxyPort = Integer.parseInt(w[2]);
            }
        }
        if (connTimeout != null && connTimeout.matches("\\d+")) timeoutSec = Integer.parseInt(connTimeout);
        return remoteHost == null ? "profile has no remote" : null;
    }

    public void provide_creds(String username, String password) {
        user = username;
    }

    /** Runs the connection on the calling thread until it fails or stop() is called. */
    public void connect() {
        try (Socket s = new Socket()) {
            socket = s;
            boolean viaProxy = proxyHost != null;
            event("CONNECTING", "", false);
            log("Contacting " + remoteHost + ":" + remotePort + " via " + proto.toUpperCase() + (viaProxy ? " through HTTP proxy" : ""));
            s.connect(new InetSocketAddress(viaProxy ? proxyHost : remoteHost, viaProxy ? proxyPort : remotePort), timeoutSec * 1000);
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            if (viaProxy) {
                out.write(("CONNECT " + remoteHost + ":" + remotePort + " HTTP/1.0\r\n\r\n").getBytes());
                String reply = readHead(in);
                log("FROM PROXY: " + reply.split("\r\n")[0]);
                if (!reply.matches("HTTP/1\\.[01] 200[\\s\\S]*")) {
                    event("PROXY_ERROR", reply.split("\r\n")[0], true);
                    return;
                }
            }
            event("CONNECTED", user + "@" + remoteHost + ":" + remotePort, false);
            s.setSoTimeout(500);
            byte[] buf = new byte[4096];
            byte[] keepalive = new byte[64];
            while (!stopped) {
                out.write(keepalive);
                bytesOut += keepalive.length;
                try {
                    int n = in.read(buf);
                    if (n < 0) break;
                    bytesIn += n;
                    Thread.sleep(500);
                } catch (SocketTimeoutException | InterruptedException ignored) {
                }
            }
        } catch (IOException e) {
            if (!stopped) event("TRANSPORT_ERROR", String.valueOf(e.getMessage()), true);
        } finally {
            event("DISCONNECTED", "", false);
        }
    }

    public void stop() {
        stopped = true;
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
    }


    public long bytes_in() { return bytesIn; }

    public long bytes_out() { return bytesOut; }

    static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0) {
            head.write(c);
            if (head.toString().endsWith("\r\n\r\n")) break;
        }
        return head.toString();
    }
}
