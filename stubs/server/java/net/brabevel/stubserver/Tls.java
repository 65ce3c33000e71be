/*
 * Stub backend for tests and the start (stand-in for the app's server, which can't be had).
 * TLS for the chat socket: the server key pair is made by the build (maven-antrun keytool into
 * target/stubserver/server.p12, trusted by the test JVM through target/stubserver/truststore.p12).
 * If the key store is missing (a run outside Maven), it is made here with the JDK's keytool.
 */
package net.brabevel.stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Tls {
    public static final String DEFAULT_KEYSTORE = "target/stubserver/server.p12";
    public static final String PASSWORD = "changeit";

    private Tls() {
    }

    public static File keyStoreFile() {
        String path = System.getProperty("stubserver.keystore", DEFAULT_KEYSTORE);
        File f = new File(path);
        if (!f.isAbsolute() && !f.exists() && System.getProperty("basedir") != null)
            f = new File(System.getProperty("basedir"), path);
        return f;
    }

    public static SSLContext serverContext() throws Exception {
        File f = keyStoreFile();
        if (!f.exists())
            makeKeyStore(f);
        char[] pw = System.getProperty("stubserver.keystore.password", PASSWORD).toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(f)) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        // The first provider that offers TLS: the JDK's, or Conscrypt inside Robolectric's sandbox. (With
        // Conscrypt first, the JDK's own TLS classes fail to initialise their EC groups, so they are not forced.)
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void makeKeyStore(File f) throws Exception {
        f.getAbsoluteFile().getParentFile().mkdirs();
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stubserver", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                "-keystore", f.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .inheritIO().start();
        if (p.waitFor() != 0)
            throw new IllegalStateException("keytool failed to make " + f);
        System.err.println("[stubserver] made " + f + " (clients must trust it themselves)");
    }
}
