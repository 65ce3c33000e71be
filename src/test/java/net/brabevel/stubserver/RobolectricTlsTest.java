/*
 * Starts the stub server and opens a TLS socket to its chat port from the platform's default
 * SSLSocketFactory inside the Robolectric sandbox. It then sends one framed keep-alive request and
 * reads the framed reply, so a reply with the same id shows the handshake finished with the
 * certificate trusted. The server is stopped in the finally block, so a failed handshake or
 * assertion still releases its ports.
 */
package net.brabevel.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.Provider;
import java.security.Security;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Inside Robolectric's sandbox (where Conscrypt may be the first security provider), the app's
 * TcpClient call SSLSocketFactory.getDefault() still trusts the stub server's chat certificate
 * through the build's trust store (surefire's javax.net.ssl.trustStore).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RobolectricTlsTest {
    @Test
    public void appSocketFactoryTrustsStubServer() throws Exception {
        StubServer server = StubServer.start();
        try {
            StringBuilder providers = new StringBuilder();
            // Provider names are gathered only for the printed line, so the output shows which
            // provider came first in the sandbox.
            for (Provider p : Security.getProviders())
                providers.append(p.getName()).append(' ');
            SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
            System.out.println("[tls] providers: " + providers + "| factory: " + factory.getClass().getName());
            // The socket is created unconnected and then connected with a 30-second timeout, so a
            // server that never accepts fails the test instead of hanging. The 10-second read
            // timeout does the same when no reply comes.
            SSLSocket s = (SSLSocket) factory.createSocket();
            s.connect(new InetSocketAddress(server.chatHost(), server.chatPort()), 30000);
            s.setSoTimeout(10000);
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            byte[] body = "{\"id\":\"keep alive\",\"val\":{}}".getBytes(StandardCharsets.UTF_8);
            // Each frame is a 4-byte request number, a 4-byte body length and the UTF-8 JSON body.
            // The reply must echo -1 as its request number.
            out.writeInt(-1);
            out.writeInt(body.length);
            out.write(body);
            out.flush();
            DataInputStream in = new DataInputStream(s.getInputStream());
            assertEquals(-1, in.readInt());
            byte[] reply = new byte[in.readInt()];
            in.readFully(reply);
            JsonObject o = Json.parseObject(new String(reply, StandardCharsets.UTF_8));
            assertEquals("keep alive", o.get("id").getAsString());
            assertTrue(o.getAsJsonObject("val").has("err")); // not authenticated yet: the TLS handshake is what is tested
            System.out.println("[tls] protocol: " + s.getSession().getProtocol() + " via " + s.getClass().getName());
            s.close();
        } finally {
            server.stop();
        }
    }
}
