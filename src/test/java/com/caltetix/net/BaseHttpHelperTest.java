/*
 * Sends requests through SuffixHttpHelper and the listener Seen to the server that ServerTestCase
 * runs. The post helper adds alternating name/value params, starts the request, and waits until
 * Seen.onSuccess marks the answer. Cookies are read from the response headers and saved to
 * SharedPreferences. The upload and the PYCKET_ID echo then show the helper sending them back.
 * That is why the first test runs sign-in, then the SMS code, then the upload, in that order.
 */
package com.caltetix.net;

import com.caltetix.ServerTestCase;
import com.caltetix.server.Reply;
import com.caltetix.server.Store;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.caltetix.marsbase.utils.SharedPreferencesUtil.readCookie;
import static com.caltetix.marsbase.utils.SharedPreferencesUtil.saveDataToSharePreferences;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The old generation's requests (net/BaseHttpHelper) against the stand-in server: multipart posts,
 * the cookies wap and PYCKET_ID the screens keep and the helper sends back, and the code envelope.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseHttpHelperTest extends ServerTestCase {

    @Test
    public void aMultipartPostSendsBackTheSignInAndSmsCookiesKept() throws Exception {
        // Registering the number lets dologin.htm answer code 1.
        server.store.register("13800000007", "x");
        Seen login = post("dologin.htm", "loginCode", "13800000007", "password", "abc");
        // The value is stored in full cookie form, "wap=<value>", under preference file login_wap
        // and key wap.
        saveDataToSharePreferences("login_wap", "wap", "wap=" + readCookie(login.header, "wap"));
        Seen sms = post("sendsmsvc.htm", "mobile", "13800000007");
        String pycketId = readCookie(sms.header, "PYCKET_ID");
        saveDataToSharePreferences("vc_wap", "verifyCodeCookie", "PYCKET_ID=" + pycketId);

        // The upload needs the wap cookie; its file and text parts arrive.
        byte[] photo = {1, 2, 3, 4};
        // A byte[] value goes as a file part; the String and int values go as text parts.
        Seen upload = post("uploader/uploadimg.htm", "file", photo, "owner", "order-1", "category", 4);
        // The reply's data holds the fileId that the server's image store is keyed by.
        Store.Image image = server.store.images.get(upload.data.getJSONObject("data").getInt("fileId"));
        assertArrayEquals(photo, image.data);
        assertEquals("order-1", image.ownerId);
        assertEquals(4, image.category);

        // This route answers with the PYCKET_ID cookie that arrived with the request. A match with
        // pycketId proves the saved SMS cookie was sent.
        server.route("pycket.htm", r -> Reply.oldOk(r.cookie("PYCKET_ID")));
        assertEquals(pycketId, post("pycket.htm").data.getString("data"));
    }

    @Test
    public void theCodeOfTheEnvelopeDecidesWhatTheScreenGets() throws Exception {
        // The login below saves no wap cookie, so the later upload goes unsigned.
        server.store.register("13800000008", "x");
        // 1: the screen gets the data
        assertEquals("13800000008", post("dologin.htm", "loginCode", "13800000008", "password", "abc")
                .data.getJSONObject("data").getJSONObject("userPersonal").getString("mobile"));
        // -1, not signed in: a toast, nothing for the screen
        Seen upload = post("uploader/uploadimg.htm", "file", new byte[]{1});
        // Code -1 leaves data null and shows the listener's toast instead.
        assertNull(upload.data);
        assertEquals("请先登录再操作", ShadowToast.getTextOfLatestToast());
        // other: the server's message, nothing for the screen
        Seen unknown = post("dologin.htm", "loginCode", "13900000009", "password", "abc");
        assertNull(unknown.data);
        // For any other code, the server's message arrives through doOnNetworkError.
        assertEquals("账号不存在", unknown.error);
        // Neither upload in this test was stored.
        assertTrue(server.store.images.isEmpty());
    }

    /** Posts through the old screens' helper and waits for its answer. */
    private Seen post(String path, Object... params) throws Exception {
        Seen seen = new Seen();
        SuffixHttpHelper helper = new SuffixHttpHelper(RuntimeEnvironment.getApplication(), path, seen);
        // The params must come in name/value pairs: an odd count throws
        // ArrayIndexOutOfBoundsException, and a non-String name throws ClassCastException.
        for (int i = 0; i < params.length; i += 2) {
            helper.addParam((String) params[i], params[i + 1]);
        }
        helper.start();
        // This polls until onSuccess has run. Because answered is set after super.onSuccess, data
        // or error is already filled in when post returns.
        waitFor(() -> seen.answered);
        return seen;
    }

    /** What the listener hands on to a screen. */
    private static class Seen extends BaseHttpListener {
        boolean answered;
        JSONObject data;
        Header[] header;
        String error;

        Seen() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void onSuccess(BaseHttpHelper httpHelper, int statusCode, Header[] header, Object body) {
            super.onSuccess(httpHelper, statusCode, header, body);
            // This is set after the superclass has passed the body on, so a waiter never sees
            // answered before data or error.
            answered = true;
        }

        @Override
        protected void doOnNetworkSuccess(BaseHttpHelper httpHelper, String strBody, JSONObject data, Header[] header) {
            this.data = data;
            this.header = header;
        }

        @Override
        protected void doOnNetworkError(BaseHttpHelper httpHelper, String msg) {
            error = msg;
        }
    }
}
