package com.caltetix;

import com.caltetix.fragments.AllOrderFragment;
import com.caltetix.fragments.CompleteOrderFragment;
import com.caltetix.fragments.ProcessingOrderFragment;
import com.caltetix.mars.ZFBApplication;
import com.caltetix.marsbase.entitys.ContractInfo;
import com.caltetix.marsbase.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Base of the screen tests. Robolectric makes a new application for each test, but the prefs
 * helper keeps the first one it was given, and the state the screens share (and the order tabs)
 * is static: point the one at this test's application and start the others afresh, as in a new
 * process.
 */
public abstract class AppTestCase {

    @Before
    public void pointPrefsAtThisTestsApplication() throws Exception {
        Field context = SharedPreferencesUtil.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(null, RuntimeEnvironment.getApplication());
        ZFBApplication.homeDataList = new ArrayList<>();
        ZFBApplication.mContractInfo = new ContractInfo();
        ZFBApplication.payeeList = new ArrayList<>();
        for (Class<?> tab : new Class<?>[]{AllOrderFragment.class, ProcessingOrderFragment.class, CompleteOrderFragment.class}) {
            Field instance = tab.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }
}
