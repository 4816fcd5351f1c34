package com.caltetix.marsbase;

import com.caltetix.marsbase.utils.ServerSetting;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The server setting: set, a URL keeps its path and query on the stand-in's scheme, host and port;
 * unset, the code's URL stands.
 */
public class ServerSettingTest {
    private static final String URL = "https://wechat.rental.example/saturn/wxpay/12/queryorder?prepay_id=a&payRequestId=b";

    @After
    public void clear() {
        System.clearProperty(ServerSetting.PROPERTY);
    }

    @Test
    public void aUrlGoesToTheServerSetWithItsPathAndQuery() {
        System.setProperty(ServerSetting.PROPERTY, "http://127.0.0.1:8181/");
        assertEquals("http://127.0.0.1:8181/saturn/wxpay/12/queryorder?prepay_id=a&payRequestId=b", ServerSetting.rewrite(URL));
    }

    @Test
    public void unsetTheCodesUrlStands() {
        assertEquals(URL, ServerSetting.rewrite(URL));
    }
}
