/*
 * Drives real SmartCallGetRequest and SmartCallPostRequest objects against a StubServer proxy that
 * is started in a fresh temporary folder for each test. Each reply is gathered by a Replies
 * listener, which drains the Robolectric main looper until the expected number of replies has
 * come. The get helper fills in the common parameters and starts the request with the current
 * session id. It then checks that the newest reply arrived with errorType 0. Replies pile up
 * across calls within one test, so every wait is for the running count plus one, not for a fixed
 * number.
 */
package com.iflytek.phoneshow.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.iflytek.framework.http.HttpRequestListener;
import com.iflytek.framework.http.HttpResult;
import com.iflytek.phoneshow.fragments.ThemeTittleLogic;
import com.iflytek.phoneshow.module.res.model.QColsResult;
import com.iflytek.phoneshow.module.res.model.QRingListResult;
import com.iflytek.phoneshow.module.res.model.SmartCallResListResult;
import com.iflytek.phoneshow.module.res.model.q_cols;
import com.iflytek.phoneshow.module.res.model.q_ringlist;
import com.iflytek.phoneshow.module.res.model.q_scdetail;
import com.iflytek.phoneshow.module.user.MatrixUser;
import com.iflytek.phoneshow.module.user.SIDManager;
import com.iflytek.phoneshow.module.user.UserManager;
import com.iflytek.phoneshow.module.user.q_diylist;
import com.iflytek.phoneshow.module.user.s_vcode;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The app's GET and POST requests against the replacement server: what the server reads from
 * them, how replies are parsed (success, "no data", error codes, pages) and the failed-request
 * cache.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartCallRequestTest {

    /**
     * Gives each test its own server directory, so data the server writes in one test is gone
     * before the next one starts.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Context context;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Main-looper work queued during application start is drained first, so it does not run in
        // the middle of a test's requests; a NullPointerException from that work is swallowed so
        // that the server still starts.
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } catch (NullPointerException e) {
            // The app bound CallShowService2 while starting, before a test could hand over its binder.
        }
        StubServer.startAsProxy(tmp.newFolder("server"), 0);
    }

    /**
     * Runs after every test, failed ones included, so no proxy outlives its temporary folder.
     */
    @After
    public void stopServer() {
        StubServer.stopProxy();
    }

    /** Collects what a request reports, in order. */
    private static final class Replies implements HttpRequestListener {
        /**
         * The two lists stay in step: entry i of each belongs to the i-th reply.
         */
        final List<HttpResult> results = new ArrayList<HttpResult>();
        final List<Integer> errorTypes = new ArrayList<Integer>();

        @Override
        public void onRequestResponse(HttpResult result, int errorType) {
            results.add(result);
            errorTypes.add(errorType);
        }

        /** Runs the main looper until count replies have come, then returns the last one. */
        @SuppressWarnings("unchecked")
        <T extends HttpResult> T await(int count) throws InterruptedException {
            // The deadline is ten seconds of wall-clock time. Each round drains the main looper so
            // queued callbacks run, then sleeps 20 ms so worker threads can progress. For example,
            // await(2) after one reply loops until a second arrives and then returns
            // results.get(1).
            long end = System.currentTimeMillis() + 10000;
            while (results.size() < count) {
                assertTrue("no reply in time", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // The cast is unchecked, so a wrong T only surfaces as a ClassCastException where the
            // caller assigns the result.
            return (T) results.get(count - 1);
        }
    }

    /**
     * The type of the caller's variable picks T, so it must match the result class that these
     * params produce.
     */
    private <T extends HttpResult> T get(IRequestParams params, Replies replies) throws Exception {
        SmartCallReqParamsUtils.setCommonParams(params, context);
        new SmartCallGetRequest<IRequestParams>(SIDManager.getSID(context), replies, params).startRequest(context);
        // Counting from the current size lets several get calls share one Replies.
        T result = replies.await(replies.results.size() + 1);
        // Only the last errorType is checked, because that is the one for this request.
        assertEquals(Integer.valueOf(0), replies.errorTypes.get(replies.errorTypes.size() - 1));
        return result;
    }

    @Test
    public void getQueryCarriesThePageAndRepliesPageOn() throws Exception {
        Replies replies = new Replies();
        q_ringlist params = new q_ringlist();
        params.ps = "2";
        QRingListResult first = get(params, replies);
        assertTrue(first.requestSuc());
        assertEquals(2, first.data.size());
        assertTrue(first.hasMore());

        // The next page is asked for as pindex + 1, as the list screens do.
        params.px = first.pindex + 1;
        QRingListResult second = get(params, replies);
        assertEquals(1, second.data.size());
        assertFalse(second.hasMore());
        // After merge the first result takes over the second page's index (1) and its end-of-list
        // flag.
        first.merge(second);
        assertEquals(1, first.pindex);
        assertFalse(first.hasMore());
    }

    @Test
    public void repliesTellSuccessNoDataAndErrors() throws Exception {
        Replies replies = new Replies();
        // usid comes from the signed-in user; the seeded user has no works: "no data".
        MatrixUser user = new MatrixUser();
        user.userid = "u0f00d001";
        UserManager.getInstance(context).saveUserInfo(user);
        SmartCallResListResult works;
        // The try/finally signs the seeded user out even if the request throws, so the user does
        // not linger into the later requests.
        try {
            works = get(new q_diylist(), replies);
        } finally {
            UserManager.getInstance(context).clearUserInfo();
        }
        assertFalse(works.requestSuc());
        assertEquals("2000", works.retcode);

        q_scdetail detail = new q_scdetail();
        detail.scid = "no-such-show";
        BaseSmartCallResult missing = get(detail, replies);
        assertFalse(missing.requestSuc());
        assertEquals("4004", missing.retcode);

        detail.scid = "s1";
        assertTrue(((BaseSmartCallResult) get(detail, replies)).requestSuc());
    }

    @Test
    public void postBodyIsReadByTheServer() throws Exception {
        Replies replies = new Replies();
        s_vcode params = new s_vcode();
        SmartCallReqParamsUtils.setCommonParams(params, context);
        params.phone = "13700001111";
        new SmartCallPostRequest<s_vcode>(SIDManager.getSID(context), replies, params).startRequest(context);
        BaseSmartCallResult result = replies.await(1);
        // retdesc is used as the assertion message, so a rejected request shows the server's
        // reason.
        assertTrue(result.retdesc, result.requestSuc());
        assertNotNull(StubServer.smsCode("13700001111"));
    }

    @Test
    public void failedRequestIsAnsweredFromTheCache() throws Exception {
        // The cache is emptied first so that the first load has to reach the server.
        ModelCache.getInstance().clear();
        Replies replies = new Replies();
        ThemeTittleLogic logic = new ThemeTittleLogic(context);
        logic.loadTittle(replies);
        QColsResult fresh = replies.await(1);
        assertTrue(fresh.requestSuc());
        assertFalse(fresh.data.isEmpty());
        q_cols cols = new q_cols();
        SmartCallReqParamsUtils.setCommonParams(cols, context);
        // The good reply is stored off the main thread. The test therefore polls the cache for up
        // to five seconds under the key of a q_cols built with the same common parameters.
        long end = System.currentTimeMillis() + 5000;
        while (ModelCache.getInstance().getCache(cols.getCacheKey(), QColsResult.class) == null) {
            assertTrue("the good reply is stored (on a worker thread)", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }

        // With the server stopped, the second load fails on the network and must be answered from
        // the cache with errorType 0.
        StubServer.stop();
        logic.loadTittle(replies);
        QColsResult cached = replies.await(2);
        assertEquals(Integer.valueOf(0), replies.errorTypes.get(1));
        assertEquals(fresh.data.size(), cached.data.size());
        // Waiting 300 ms and draining the looper again gives a late error callback the chance to
        // arrive; if it did, the count would be 3.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the network error is not reported after the cached reply", 2, replies.results.size());

        // Without a cached reply the failure is reported as errorType 1.
        ModelCache.getInstance().clear();
        logic.loadTittle(replies);
        QColsResult failed = replies.await(3);
        assertEquals(Integer.valueOf(1), replies.errorTypes.get(2));
        // A failed reply has no retcode, because nothing came back from the server.
        assertNull(failed.retcode);
    }
}
