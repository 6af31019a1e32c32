package isaac.aniceta.coderph.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import isaac.aniceta.coderph.MainApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The payload injector: a local HTTP proxy on loopback (the port of the OpenVpnAddLine pref's
 * http-proxy line). For each connection it opens a socket to the selected server at the Squid port,
 * sends the selected network's payload in place of the client's request, and once the remote proxy
 * answers 200 tells the client that the connection is established and relays both ways.
 */
public class InjectorService extends Service {
    private static final Pattern PROXY_LINE = Pattern.compile("http-proxy\\s+\\S+\\s+(\\d+)");
    /** The host and port of the client's request line, e.g. CONNECT host:port HTTP/1.0. */
    private static final Pattern REQUEST_TARGET = Pattern.compile("^\\S+ (\\S+?):(\\d+) ");
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    private ServerSocket server;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "START".equals(intent.getAction()) && server == null) {
            Matcher m = PROXY_LINE.matcher(MainApplication.appPrefs.getString("OpenVpnAddLine", ""));
            try {
                server = new ServerSocket(m.find() ? Integer.parseInt(m.group(1)) : 0, 50, InetAddress.getLoopbackAddress());
                final ServerSocket listening = server;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (!listening.isClosed()) {
                            try {
                                final Socket client = listening.accept();
                                sockets.add(client);
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        inject(client);
                                    }
                                }).start();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                }, "Injector").start();
            } catch (IOException e) {
                Log.e("InjectorService", "cannot listen", e);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        close(server);
        for (Socket socket : sockets) {
            close(socket);
        }
        server = null;
        super.onDestroy();
    }

    private void inject(Socket client) {
        Socket remote = null;
        try {
            String request = readHead(client.getInputStream());
            Matcher target = REQUEST_TARGET.matcher(request);
            boolean found = target.find();
            String host = found ? target.group(1) : "";
            String port = found ? target.group(2) : "";
            SharedPreferences prefs = MainApplication.appPrefs;
            String squidPort = prefs.getString("SquidPort", prefs.getString("DefSquidPort", "8080"));
            remote = new Socket(prefs.getString("ServerHost", ""), Integer.parseInt(squidPort));
            sockets.add(remote);
            String payload = prefs.getString("Payload", "")
                    .replace("[host_port]", host + ":" + port).replace("[host]", host).replace("[port]", port)
                    .replace("[crlf]", "\r\n").replace("[cr]", "\r").replace("[lf]", "\n");
            remote.getOutputStream().write(payload.getBytes());
            String reply = readHead(remote.getInputStream());
            if (!reply.matches("HTTP/1\\.[01] 200[\\s\\S]*")) {
                client.getOutputStream().write(reply.getBytes());
                close(remote);
                close(client);
                return;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
            final Socket from = remote;
            final Socket to = client;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    relay(from, to);
                }
            }).start();
            relay(client, remote);
        } catch (IOException | RuntimeException e) {
            Log.e("InjectorService", "injection failed", e);
            close(remote);
            close(client);
        }
    }

    /** Copies from one socket to the other until either side closes, then closes both. */
    private void relay(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException ignored) {
        } finally {
            close(from);
            close(to);
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0) {
            head.write(c);
            if (head.toString().endsWith("\r\n\r\n")) break;
        }
        return head.toString();
    }

    private void close(java.io.Closeable closeable) {
        sockets.remove(closeable);
        try {
            if (closeable != null) closeable.close();
        } catch (IOException ignored) {
        }
    }
}
