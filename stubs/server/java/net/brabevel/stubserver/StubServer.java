/*
 * Stub backend for tests and the start: a small working replacement of the app's server, which
 * can't be had. HTTP (com.sun.net.httpserver) on 127.0.0.1 at the root of one origin, plus the
 * TLS chat socket, both answering from the in-memory state in Store.
 *
 * From a test:   StubServer s = StubServer.start();   ...   s.stop();
 *   start() takes free ports and sets the system properties the app's Consts/Config read:
 *   oitalk.server.url (http://127.0.0.1:<port>), oitalk.chat.host, oitalk.chat.port,
 *   oitalk.market.url (the app store's page, served here).
 * From the shell: see main() (ports 8080 / 8443 unless given).
 */
package net.brabevel.stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
    public final Store store = new Store();
    public final PushBox push = new PushBox(store);
    public final ChatSocketServer chat = new ChatSocketServer(store, push);
    public final Router router = new Router(store);
    public final List<Handler> handlers = new ArrayList<>();
    public AuthHandler auth;
    public AccountHandler accounts;
    public FileHandler files;
    public ChatHandler chats;
    public CallHandler calls;
    public PollHandler polls;
    public DriverHandler drivers;
    public OrganizationHandler orgs;
    private HttpServer http;
    private ExecutorService pool;
    private String baseUrl;

    /** Starts on free ports of 127.0.0.1 and points the app's settings at them. */
    public static StubServer start() throws Exception {
        return start(0, 0);
    }

    public static StubServer start(int httpPort, int chatPort) throws Exception {
        StubServer s = new StubServer();
        s.startOn(httpPort, chatPort);
        System.setProperty("oitalk.server.url", s.url());
        System.setProperty("oitalk.chat.host", s.chatHost());
        System.setProperty("oitalk.chat.port", String.valueOf(s.chatPort()));
        System.setProperty("oitalk.market.url", s.marketUrl());
        return s;
    }

    /** The one place where the areas register their endpoints. */
    private void registerHandlers() {
        handlers.add(auth = new AuthHandler(this));
        handlers.add(accounts = new AccountHandler(this));
        handlers.add(new SyncHandler(this));
        handlers.add(new GroupHandler(this));
        handlers.add(chats = new ChatHandler(this));
        handlers.add(new BoardHandler(this));
        handlers.add(new BoardActionHandler(this));
        handlers.add(new MiscHandler(this));
        handlers.add(calls = new CallHandler(this));
        handlers.add(new MainHandler(this));
        handlers.add(new FriendsHandler(this));
        handlers.add(files = new FileHandler(this));
        handlers.add(orgs = new OrganizationHandler(this));
        handlers.add(new SettingsHandler(this));
        handlers.add(polls = new PollHandler(this));
        handlers.add(drivers = new DriverHandler(this));
        handlers.add(new ParkingHandler(this));
        handlers.add(new GeoHandler(this));
        handlers.add(new WebHandler(this));
        handlers.add(new AptHandler(this));
        for (Handler h : handlers)
            h.register(router);
    }

    private void startOn(int httpPort, int chatPort) throws Exception {
        registerHandlers();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), httpPort), 50);
        http.createContext("/", router);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.start();
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        chat.start(Tls.serverContext(), chatPort);
    }

    public void stop() {
        chat.stop();
        if (http != null)
            http.stop(0);
        if (pool != null)
            pool.shutdownNow();
    }

    /** Root of the REST API, no trailing slash (what Consts/Config.getServerUrl() must return). */
    public String url() {
        return baseUrl;
    }

    /** The app store's page of the app on this server (what Consts.getMarketPageUrl() must return). */
    public String marketUrl() {
        return baseUrl + "/store/apps/details";
    }

    public String chatHost() {
        return "127.0.0.1";
    }

    public int chatPort() {
        return chat.port();
    }

    /** "METHOD path" of each request no handler knew. */
    public List<String> unhandled() {
        return new ArrayList<>(router.unhandled);
    }

    /**
     * mvn -B -q -o test-compile exec:java -Dexec.mainClass=net.brabevel.stubserver.StubServer
     *     -Dexec.classpathScope=test [-Dexec.args="8080 8443"]
     */
    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int chatPort = args.length > 1 ? Integer.parseInt(args[1]) : 8443;
        StubServer s = start(httpPort, chatPort);
        s.router.verbose = true;
        System.out.println("stub server: " + s.url() + "  chat (TLS): " + s.chatHost() + ":" + s.chatPort()
                + "  key store: " + Tls.keyStoreFile().getAbsolutePath());
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        Thread.currentThread().join();
    }
}
