package com.caltetix;

import com.caltetix.marsbase.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Base of the screen tests. Robolectric makes a new application for each test, but the prefs
 * helper keeps the first one it was given: point it at this test's application.
 */
public abstract class AppTestCase {

    @Before
    public void pointPrefsAtThisTestsApplication() throws Exception {
        Field context = SharedPreferencesUtil.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
    }
}
