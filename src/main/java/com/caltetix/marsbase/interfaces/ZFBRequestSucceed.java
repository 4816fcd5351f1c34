/*
 * Receives the reply text of a request whose code means success.
 */
package com.caltetix.marsbase.interfaces;

public interface ZFBRequestSucceed<T> {
    void onSucceed(T o);
}
