package isaac.aniceta.coderph;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import isaac.aniceta.coderph.service.InjectorService;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InjectorServiceTest {
    private final TestHost host = new TestHost();
    private final ServerSocket remote;

    public InjectorServiceTest() throws IOException {
        remote = new ServerSocket(18080, 1, InetAddress.getLoopbackAddress());
    }

    @After
    public void tearDown() throws IOException {
        host.close();
        remote.close();
    }

    /** The remote proxy at the config's Squid port: returns what it received after its reply. */
    private CompletableFuture<String> remoteAnswers(String reply) {
        return CompletableFuture.supplyAsync(() -> {
            try (Socket s = remote.accept()) {
                String received = head(s.getInputStream());
                s.getOutputStream().write(reply.getBytes());
                if (reply.contains(" 200 ")) {
                    received += new String(s.getInputStream().readNBytes(4));
                    s.getOutputStream().write("pong".getBytes());
                }
                return received;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    private static String head(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        while (!head.toString().endsWith("\r\n\r\n")) head.append((char) in.read());
        return head.toString();
    }

    /** Starts the injector as MainActivity does and connects to it as the OpenVPN core would. */
    private Socket connectAsCore() throws IOException {
        MainActivity main = host.launch();
        MainActivity.networkSpinner.setSelection(2);
        host.pump();
        main.startService(new Intent(main, InjectorService.class).setAction("START"));
        host.pump();
        Socket core = new Socket(InetAddress.getLoopbackAddress(), 18989);
        core.setSoTimeout(5000);
        core.getOutputStream().write("CONNECT 127.0.0.1:1194 HTTP/1.0\r\n\r\n".getBytes());
        return core;
    }

    @Test
    public void sendsThePickedNetworksPayloadThenRelaysBothWays() throws Exception {
        CompletableFuture<String> received = remoteAnswers("HTTP/1.1 200 OK\r\n\r\n");
        try (Socket core = connectAsCore()) {
            assertEquals("HTTP/1.1 200 Connection established\r\n\r\n", head(core.getInputStream()));
            core.getOutputStream().write("ping".getBytes());
            assertEquals("pong", new String(core.getInputStream().readNBytes(4)));
        }
        assertEquals("CONNECT 127.0.0.1:1194 HTTP/1.0\r\nHost: m.facebook.com\r\n\r\nping",
                received.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void aRefusingRemoteProxyIsReportedAndTheConnectionClosed() throws Exception {
        remoteAnswers("HTTP/1.1 403 Forbidden\r\n\r\n");
        try (Socket core = connectAsCore()) {
            assertEquals("HTTP/1.1 403 Forbidden\r\n\r\n", head(core.getInputStream()));
            assertEquals(-1, core.getInputStream().read());
        }
    }
}
