/*
 * Stand-in for the app's own backend (which can't be had here): one area of its URL paths,
 * registered on the StubServer core with server.route(template, handler).
 */
package com.caltetix.server;

public interface Paths {
    void register(StubServer server);
}
