/*
 * Sets a session token the server does not know, sends a "refresh" request through NetworkService
 * and waits up to 30 seconds for either callback. onFail stores its response in a one-element
 * array, which the anonymous callback can write to. Both callbacks count the latch down, so a null
 * entry afterwards means onSuccess answered. The test then checks the error code and that the
 * stored session id is now empty.
 */
package com.alvalio.hookup.dating.trans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alvalio.hookup.dating.trans.Manager.SessionManager;
import com.alvalio.hookup.dating.trans.Utils.Common;
import com.alvalio.hookup.dating.trans.host.Servers;
import com.alvalio.hookup.dating.trans.network.NetworkService;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A call through NetworkService with a session token the server does not know comes back to
 * onFail with code 1001, and the app logs out.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkErrorTest {

    @BeforeClass
    public static void servers() {
        Servers.start();
    }

    @Test
    public void badSessionTokenFailsWith1001AndLogsOut() throws InterruptedException {
        SessionManager.setSessionId("no-such-session");
        CountDownLatch answered = new CountDownLatch(1);
        JSONObject[] failure = new JSONObject[1];
        NetworkService.getInstance().submitRequest(RuntimeEnvironment.getApplication(), "refresh",
                new HashMap<>(), new NetworkService.OnResponseCallBack() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        answered.countDown();
                    }

                    @Override
                    public void onFail(JSONObject response) {
                        failure[0] = response;
                        answered.countDown();
                    }
                }, false, false);

        // await returns false when neither callback ran within 30 seconds, so the test fails here
        // rather than on a null response below.
        assertTrue("no answer from the API server", answered.await(30, TimeUnit.SECONDS));
        assertNotNull("onSuccess was called, not onFail", failure[0]);
        assertEquals(1001, failure[0].optInt(NetworkService.ERROR_CODE));
        assertTrue(Common.empty(SessionManager.getSessionId()));
    }
}
