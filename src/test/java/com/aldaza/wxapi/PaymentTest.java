/*
 * Checks the Wxpay and Alipay payment modules through the launched app. A JavaScript Wxpay.pay
 * call with an order JSON builds a PayReq, opens WXPayEntryActivity and resolves with its errCode,
 * while Alipay.pay resolves with a cancelled result map. A malformed order is rejected and sends
 * nothing, and a response with no pending promise only closes the entry activity. Of two
 * overlapping Wxpay.pay calls, only the later one settles. setUp launches the host and clears its
 * start-up lines, and tearDown shuts it down and resets IWXAPI's test error code and last request.
 */
package com.aldaza.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.aldaza.MainApplication;
import com.aldaza.start.Host;
import com.aldaza.start.JsCalls;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * Each order field maps onto one PayReq field, checked one by one below; for example package
     * becomes packageValue and noncestr becomes nonceStr.
     */
    private static final String ORDER = "{\"appid\":\"wx1\",\"partnerid\":\"p1\",\"prepayid\":\"pp1\","
            + "\"package\":\"Sign=WXPay\",\"noncestr\":\"n1\",\"timestamp\":\"1766000000\",\"sign\":\"s1\"}";
    /**
     * The exact line Host writes when the Alipay promise resolves with a cancelled result; the
     * test polls for it.
     */
    private static final String ALIPAY_CANCELLED =
            "Alipay.pay resolved {resultStatus: \"6001\", result: \"\", memo: \"user cancelled\"}";

    // The Alipay promise settles on its pay thread.
    private final List<String> lines = Collections.synchronizedList(new ArrayList<>());
    private final Host host = new Host(lines::add);

    @Before
    public void setUp() throws Exception {
        host.launch();
        lines.clear();
    }

    @After
    public void tearDown() throws Exception {
        host.shutdown();
        // Restores the error code -2 that the Wxpay tests expect, then clears the private static
        // lastRequest by reflection so the next test's null check holds.
        IWXAPI.setUserErrCodeForTest(-2);
        Field lastRequest = IWXAPI.class.getDeclaredField("lastRequest");
        lastRequest.setAccessible(true);
        lastRequest.set(null, null);
    }

    @Test
    public void wxpayPaySendsTheOrderAndResolvesTheEntryActivitysErrCode() throws Exception {
        // The argument array holds the order JSON as its single string element.
        host.step("js Wxpay.pay " + new JSONArray(List.of(ORDER)));

        assertTrue(lines.contains("screen opened: WXPayEntryActivity"));
        assertTrue(lines.contains("Wxpay.pay resolved {errCode: -2}"));
        PayReq request = (PayReq) IWXAPI.getLastRequest();
        assertEquals("wx1", request.appId);
        assertEquals("p1", request.partnerId);
        assertEquals("pp1", request.prepayId);
        assertEquals("Sign=WXPay", request.packageValue);
        assertEquals("n1", request.nonceStr);
        assertEquals("1766000000", request.timeStamp);
        assertEquals("s1", request.sign);
    }

    @Test
    public void alipayPayResolvesTheCancelledResultMap() throws Exception {
        host.step("js Alipay.pay [\"app_id=2021&biz_content=x\"]");
        // Alipay settles on its own thread, so the host is pumped up to 50 times for 100 ms each
        // until the line appears.
        for (int i = 0; i < 50 && !lines.contains(ALIPAY_CANCELLED); i++) {
            host.pump(100);
        }

        assertTrue(lines.contains(ALIPAY_CANCELLED));
    }

    @Test
    public void wxpayPayWithMalformedOrderIsRejectedAndSendsNothing() throws Exception {
        // The order "not json" makes the module reject with the JSONException message below and
        // build no request.
        host.step("js Wxpay.pay [\"not json\"]");

        assertEquals(List.of("Wxpay.pay rejected org.json.JSONException: "
                        + "Value not of type java.lang.String cannot be converted to JSONObject"),
                lines.stream().filter(line -> line.startsWith("Wxpay.pay")).collect(Collectors.toList()));
        assertEquals(null, IWXAPI.getLastRequest());
    }

    @Test
    public void aResponseWithoutAPendingPayOnlyClosesTheEntryActivity() {
        // With no pending promise, a response intent of type 5 and error code 0 must still leave
        // the entry activity finishing.
        WxpayModule.promise = null;
        Intent response = new Intent().putExtra("wxapi_resp_type", 5).putExtra("wxapi_resp_err_code", 0);

        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, response).setup().get().isFinishing());
    }

    @Test
    public void onlyTheLatestWxpayPayPromiseIsSettled() throws Exception {
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        String args = new JSONArray(List.of(ORDER)).toString();

        // Both calls are made before any pumping, so the second replaces the pending promise;
        // after the pump only second receives the resolution, and first gets nothing, not even a
        // rejection.
        JsCalls.call(((MainApplication) host.app).getReactNativeHost().getReactInstanceManager(), "Wxpay.pay", args, first::add);
        JsCalls.call(((MainApplication) host.app).getReactNativeHost().getReactInstanceManager(), "Wxpay.pay", args, second::add);
        host.pump(300);

        assertEquals(List.of(), first);
        assertEquals(List.of("Wxpay.pay resolved {errCode: -2}"), second);
    }
}
