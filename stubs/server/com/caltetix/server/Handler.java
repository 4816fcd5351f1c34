/*
 * Stand-in for the app's own backend (which can't be had here): answers one served path.
 */
package com.caltetix.server;

public interface Handler {
    Reply handle(Request req) throws Exception;
}
