package com.caltetix;

import android.os.Looper;

import com.caltetix.marsbase.utils.ServerSetting;
import com.caltetix.marsbase.utils.SharedPreferencesUtil;
import com.caltetix.server.StubServer;
import com.caltetix.server.User;

import org.junit.After;
import org.junit.Before;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that talk to the stand-in server: a fresh server on a free port for each
 * test, the app pointed at it through the server setting, and a bounded wait for its answers.
 */
public abstract class ServerTestCase extends AppTestCase {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer(0);
        server.start();
        System.setProperty(ServerSetting.PROPERTY, server.baseUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty(ServerSetting.PROPERTY);
        server.stop();
    }

    /**
     * Runs the main looper until the condition holds (requests run on real threads); fails after
     * ten seconds.
     */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for the app");
    }

    /**
     * A user registered at the server with this mobile and signed in on the new generation's side,
     * as the sign-in screen leaves it.
     */
    protected User signedIn(String mobile) {
        User user = server.store.register(mobile, "");
        SharedPreferencesUtil.saveUserId(String.valueOf(user.id));
        return user;
    }
}
