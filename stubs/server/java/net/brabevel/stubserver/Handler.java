/*
 * Stub backend for tests and the start (stand-in for the app's server, which can't be had).
 * Base of the per-area handlers (AuthHandler, AccountHandler, GroupHandler, ChatHandler,
 * BoardHandler, FileHandler, SyncHandler): each registers its routes in register(Router).
 * New areas add a class here and one line in StubServer.registerHandlers().
 */
package net.brabevel.stubserver;

public abstract class Handler {
    protected final StubServer server;
    protected final Store store;

    protected Handler(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    public abstract void register(Router router);
}
