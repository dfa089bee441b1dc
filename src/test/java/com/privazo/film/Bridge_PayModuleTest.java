/*
 * Drives the payment module through JsSide for both platforms. Alipay tests call payWithPlatform
 * and wait for the answer, which comes later from another thread, from either the real PayTask or
 * one rewritten with Byte Buddy to report success. WeChat tests mock WXAPIFactory to capture the
 * request sent, and start WXPayEntryActivity under Robolectric to feed answers back through
 * EventBus to JS as __kNotificationPayResult events.
 */
package com.privazo.film;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static net.bytebuddy.matcher.ElementMatchers.named;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.privazo.film.JsSide.JsMap;
import com.privazo.film.module.Bridge_PayModule;
import com.privazo.film.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import net.bytebuddy.ByteBuddy;
import net.bytebuddy.agent.ByteBuddyAgent;
import net.bytebuddy.asm.Advice;
import net.bytebuddy.dynamic.loading.ClassReloadingStrategy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class Bridge_PayModuleTest {

    @Test
    public void alipayUnpaidSendsTheSdkStatusAndNoOrderSendsNothing() throws Exception {
        try (JsSide js = new JsSide(false)) {
            Bridge_PayModule module = (Bridge_PayModule) js.modules.get("Bridge_PayManager");
            // An empty returnObj and then a missing one count as no order; the size check below
            // expects neither to reach JS.
            module.payWithPlatform("alipay", JsMap.of("returnObj", ""));
            module.payWithPlatform("alipay", JsMap.of("appNotifyUrl", "https://example.invalid/notify"));
            // Only this order string gets to the Alipay SDK; JsSide's proxy settings keep its
            // connections on this machine, and whatever status it answers with must match the
            // regex below.
            module.payWithPlatform("alipay", JsMap.of("returnObj", "app_id=1&biz_content=%7B%7D&sign=x"));
            // Waits at most 600 rounds of 50 ms, about 30 s, for the one answer, idling the main
            // looper between sleeps.
            js.awaitReceived(1);

            assertEquals(1, js.received.size());
            // The regex takes errorCode 4000 or 5000, and through the back-reference \1 the
            // message must be the same digits: "errorCode=4000, message=4000" passes,
            // "errorCode=4000, message=5000" fails.
            assertTrue(js.received.get(0), js.received.get(0)
                    .matches("__kNotificationPayResult \\{errorCode=(4000|5000), message=\\1}"));
        }
    }

    /** Makes PayTask.payV2 answer paid in whichever thread it runs, as a real payment would. */
    public static class PaidAnswer {
        /**
         * Returning true, a non-default value, makes Byte Buddy skip payV2's own body, so the SDK
         * does no work.
         */
        @Advice.OnMethodEnter(skipOn = Advice.OnNonDefaultValue.class)
        static boolean skip() {
            return true;
        }

        @Advice.OnMethodExit
        static void paid(@Advice.Return(readOnly = false) Map<String, String> result) {
            // With the body skipped the return value is null; readOnly=false lets this assignment
            // replace it with a map holding only resultStatus, so result is absent.
            result = Collections.singletonMap("resultStatus", "9000");
        }
    }

    @Test
    public void alipayPaidSendsCodeZero() throws Exception {
        // The loaded PayTask class itself is rewritten through an installed agent, because a
        // Mockito static mock acts only in the thread that made it, while payV2 may run on
        // another.
        ClassReloadingStrategy reloading = ClassReloadingStrategy.of(ByteBuddyAgent.install());
        new ByteBuddy().redefine(PayTask.class).visit(Advice.to(PaidAnswer.class).on(named("payV2")))
                .make().load(PayTask.class.getClassLoader(), reloading);
        try (JsSide js = new JsSide(false)) {
            ((Bridge_PayModule) js.modules.get("Bridge_PayManager"))
                    .payWithPlatform("alipay", JsMap.of("returnObj", "app_id=1&sign=x"));
            js.awaitReceived(1);

            // Status 9000 reaches JS as errorCode 0 with an empty message.
            assertEquals(Arrays.asList("__kNotificationPayResult {errorCode=0, message=}"), js.received);
        } finally {
            // Puts PayTask's own bytecode back even when the test fails, so later tests in this
            // JVM call the real payV2.
            reloading.reset(PayTask.class);
        }
    }

    @Test
    public void wechatRequestCarriesTheOrderFields() {
        IWXAPI api = mock(IWXAPI.class);
        // createWXAPI is stubbed for this thread only, so the module's API object is the mock only
        // if payWithPlatform makes it on this thread.
        try (MockedStatic<WXAPIFactory> factory = Mockito.mockStatic(WXAPIFactory.class)) {
            factory.when(() -> WXAPIFactory.createWXAPI(any(), anyString())).thenReturn(api);
            try (JsSide js = new JsSide(false)) {
                ((Bridge_PayModule) js.modules.get("Bridge_PayManager")).payWithPlatform("wechat", JsMap.of(
                        "returnObj", JsMap.of("appid", "wx1", "partnerid", "p2", "prepayid", "pp3", "noncestr", "n4",
                                "timestamp", "1700000000", "sign", "s5", "package", "Sign=WXPay"),
                        "appNotifyUrl", "https://example.invalid/notify"));
            }
        }
        // Checked after both resources close, since the mock keeps every call it received.
        ArgumentCaptor<BaseReq> sent = ArgumentCaptor.forClass(BaseReq.class);
        verify(api).sendReq(sent.capture());
        PayReq request = (PayReq) sent.getValue();
        // JS keys map in order to appId, partnerId, prepayId, nonceStr, timeStamp, sign and
        // packageValue; the key "package" becomes packageValue.
        assertEquals(Arrays.asList("wx1", "p2", "pp3", "n4", "1700000000", "s5", "Sign=WXPay"),
                Arrays.asList(request.appId, request.partnerId, request.prepayId, request.nonceStr,
                        request.timeStamp, request.sign, request.packageValue));
    }

    /** The WeChat app's part: it answers through <package>.wxapi.WXPayEntryActivity. */
    private static void answerFromWechat(int errCode, String errStr) {
        // setup() runs onCreate, so the activity makes its own WeChat API object and handles its
        // default starting intent before onResp is called by hand.
        WXPayEntryActivity activity = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.errStr = errStr;
        activity.onResp(resp);
        // onResp must finish the activity after posting.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wechatAnswersZeroMinusOneMinusTwoReachJsAndOthersAreDropped() throws Exception {
        // getActivityInfo throws NameNotFoundException when the manifest lacks the activity, and
        // exported must be true for the WeChat app, a separate app, to start it.
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(new ComponentName(
                "com.privazo.film", "com.privazo.film.wxapi.WXPayEntryActivity"), 0).exported);
        try (JsSide js = new JsSide(false)) {
            // Answers -2 with text, -3, and 0 with null text, in that order.
            answerFromWechat(-2, "cancelled");
            answerFromWechat(-3, "sent failed");
            answerFromWechat(0, null);
            // Runs whatever was posted to the main looper, so answers delivered there reach JS
            // before the check.
            shadowOf(Looper.getMainLooper()).idle();

            // Only -2 and 0 reach JS, in answer order; -3 is dropped, and a null errStr shows as
            // message=null.
            assertEquals(Arrays.asList("__kNotificationPayResult {errorCode=-2, message=cancelled}",
                    "__kNotificationPayResult {errorCode=0, message=null}"), js.received);
        }
    }
}
