/*
 * Checks that OkHttpUtil.get hands the server's reply to process as plain JSON: the request body
 * is encrypted with the util's own cKey and cIv, sent URL-encoded in the cyphertext query
 * parameter, and the test waits for process to store the reply.
 */
package com.galrerio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.galrerio.HostApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;

import campusserver.CampusServer;

@RunWith(RobolectricTestRunner.class)
public class OkHttpUtilTest {

    @Test
    public void getHandsDecryptedReplyToProcess() throws Exception {
        final String[] reply = new String[1];
        OkHttpUtil util = new OkHttpUtil() {
            @Override
            public void process(String out) {
                reply[0] = out;
            }
        };
        // The key field holds JSON as an escaped string, so the inner quotes are doubly escaped.
        String request = AES.Encrypt("{\"key\":\"{\\\"userId\\\":\\\"get1\\\"}\",\"action\":\"qdztcx\",\"t\":1}", util.cKey, util.cIv);
        util.get("http://" + CampusServer.shared().address() + "/NEWOA/appLogin?cyphertext="
                + URLEncoder.encode(request, "UTF-8"), null, new Handler(Looper.getMainLooper()));
        assertTrue(HostApplication.await(() -> reply[0] != null));
        assertEquals("{\"success\":false,\"msg\":\"未设置签到地点\"}", reply[0]);
    }
}
