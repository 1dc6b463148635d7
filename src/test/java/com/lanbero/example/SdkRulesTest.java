/*
 * Checks rules the SDK's building blocks keep: ActionCenter routing and the one-instance-per-class
 * rule of ActionResponse, SafeMap conversions and defaults, Utils storage and JSON helpers, and
 * EasyHttp signing, encoding, retries and main-thread delivery. SafeMap checks run before any host
 * starts, while routing, storage and HTTP checks run with a started GameHost and its server.
 */
package com.lanbero.example;

import static org.junit.Assert.*;

import android.os.Looper;

import com.google.gson.Gson;
import com.lanbero.example.SdkStartTest.Probe;
import com.lanbero.gamesdk.common.action.*;
import com.lanbero.gamesdk.common.beans.*;
import com.lanbero.gamesdk.common.network.EasyHttp;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;
import com.lanbero.gamesdk.common.utils.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

    @Test
    public void actionCenterDispatchesByTagAndNameOneInstancePerClass() throws Exception {
        GameHost host = GameHost.start();
        Probe p = Probe.get();
        ActionCenter center = ActionCenter.getInstance();
        // The expected list holds one game entry for these three tagged dispatches and two native
        // entries for the single native dispatch, pinning how tags and registrations route
        // actions.
        center.dispatchActionToResponses(new Action("probe", 2));
        center.dispatchActionToResponses(new Action("probe", 1));
        center.dispatchActionToResponses(new Action("probe", 0));
        center.dispatchActionToNatvieResponses(new Action("native-probe", 1));
        assertEquals(Arrays.asList("game probe", "native native-probe", "native native-probe"), p.calls);
        // Probe's echo of the routed game action reaches the host with errCode 0.
        assertEquals(0, host.last("probe").meta.errCode);
        // getInstance hands back the object Probe.get() made, and a further construction throws
        // because one already exists.
        assertSame(p, ActionResponse.getInstance(Probe.class));
        try {
            new Probe();
            fail();
        } catch (ActionResponse.SingletonException expected) {
        }
    }

    @Test
    public void safeMapConvertsAndStoredObjectsRoundTrip() {
        Map<String, Object> m = new HashMap<>();
        m.put("n", 12.0);
        m.put("s", " 7 ");
        m.put("b", "TRUE");
        m.put("list", new ArrayList<>(Arrays.asList(1, 2)));
        m.put("map", Collections.singletonMap("k", "v"));
        // The default's type picks the conversion: 12.0 becomes "12" as a String and 12 as an
        // Integer.
        assertEquals("12", SafeMap.transformTo(m, "n", ""));
        assertEquals(Integer.valueOf(12), SafeMap.transformTo(m, "n", 0));
        // Surrounding spaces are dropped before parsing, and "TRUE" parses regardless of case.
        assertEquals(Long.valueOf(7), SafeMap.transformTo(m, "s", 0L));
        assertEquals(Boolean.TRUE, SafeMap.transformTo(m, "b", false));
        // A list cannot become a String, so the default is returned; a null map also yields the
        // default.
        assertEquals("d", SafeMap.transformTo(m, "list", "d"));
        assertEquals("d", SafeMap.transformTo(null, "n", "d"));
        assertEquals("v", SafeMap.transformTo(m, "map", new HashMap<String, Object>()).get("k"));
        GameHost.start();
        // Stored under a key and read back through Gson as UserInfo; after removal the same lookup
        // gives null.
        Utils.setObjectByKey("u-t", new Gson().fromJson("{\"uniqueId\":\"u1\",\"timestamp\":42}", UserInfo.class));
        UserInfo back = Utils.getObjectByKey("u-t", UserInfo.class);
        assertEquals(42, back.getTimestamp());
        Utils.removeObjectByKey("u-t");
        assertNull(Utils.getObjectByKey("u-t", UserInfo.class));
        // An empty string gives an empty map, and whole numbers come back as Integer 10 rather
        // than a double.
        assertTrue(Utils.simpleJsonStrToMap("").isEmpty());
        assertEquals(Collections.singletonMap("daily", 10), Utils.simpleJsonStrToMap("{\"daily\":10}"));
    }

    @Test
    public void signedCodedRequestAnsweredOnMainThreadFailureAfterRetries() {
        GameHost host = GameHost.start();
        Map<String, Object> params = new HashMap<>();
        params.put("androidId", "and-1");
        params.put("timestamp", 1234567L);
        params.put("ratio", 1.5);
        params.put("force", true);
        params.put("loginInfo", Collections.singletonMap("k", "v"));
        String body = Utils.mapToJson(params);
        String url = Utils.signUrl("/comb-login-server/api/v1/login/check", params);
        // The signed path gains gameId and timestamp query parameters, with gameId 10001 in this
        // setup.
        assertTrue(url.contains("?gameId=10001&timestamp="));
        // Counted before, so the rise of three below comes from this test alone.
        int failed = GameHost.server().requests("/no/such/api").size();
        List<Object> got = new ArrayList<>();
        OnHttpListener<HttpData<Boolean>> listener = new OnHttpListener<HttpData<Boolean>>() {
            @Override public void onSucceed(HttpData<Boolean> result) {
                // Records the errCode only when called on the main looper, otherwise a marker that
                // makes the list check fail.
                got.add(Looper.myLooper() == Looper.getMainLooper() ? result.getMeta().getErrCode() : "off main");
            }
            // Keeps only the first eight characters, enough for "HTTP 404".
            @Override public void onFail(Exception e) { got.add(e.getMessage().substring(0, 8)); }
        };
        // Body coded with codeBase64 then Base64 encoded; answered with errCode 0.
        EasyHttp.post(null).api(url).body(Utils.encodeBase64(Utils.codeBase64(body))).request(listener);
        host.settle();
        // Same signed URL with a plain body and a different androidId; answered with errCode
        // 10001.
        EasyHttp.post(null).api(url).body(body.replace("and-1", "and-2")).request(listener);
        host.settle();
        EasyHttp.post(null).api("/no/such/api").json("{}").request(listener);
        host.settle();
        assertEquals(Arrays.asList(0, 10001, "HTTP 404"), got);
        // Unknown path: three requests reach the server before onFail reports the 404.
        assertEquals(failed + 3, GameHost.server().requests("/no/such/api").size());
    }
}
