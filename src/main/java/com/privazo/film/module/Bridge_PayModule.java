/*
 * Starts Alipay or WeChat payments requested from React Native and reports each outcome to
 * JavaScript as a __kNotificationPayResult device event carrying errorCode and message.
 * payWithPlatform picks the path from the platform string. The Alipay path runs PayTask on a new
 * thread and passes its result map through payHandler on the main looper. The WeChat path sends a
 * PayReq through the IWXAPI built in the constructor. Its outcomes arrive as PayResultEvent posts
 * on the default EventBus, received only between constructor registration and
 * onCatalystInstanceDestroy.
 */
package com.privazo.film.module;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.privazo.film.event.PayResultEvent;
import com.privazo.film.model.Bridge_WeiXinPayOrder;
import com.privazo.film.model.PayResultModel;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class Bridge_PayModule extends ReactContextBaseJavaModule {

    public static final String REACT_CLASS = "Bridge_PayManager";

	@Override
	public String getName() {
		return REACT_CLASS;
	}

    private IWXAPI api;

    // 微信支付 Module 初始化
    public Bridge_PayModule(ReactApplicationContext reactContext) {
        super(reactContext);

        // Registration lets onPayResultEvent receive PayResultEvent posts until the bridge that
        // made this module is destroyed.
        EventBus.getDefault().register(this);

        // Created and registered once per module, so every later sendReq goes through this
        // registered api with the same app id.
        api = WXAPIFactory.createWXAPI(getReactApplicationContext(), "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * 支付
     * @param platform
     * @param orderDict
     */
    @ReactMethod
    public void payWithPlatform(String platform, ReadableMap orderDict) {

        // An order map without returnObj is ignored and no result event is emitted. Any platform
        // other than "alipay" takes the WeChat branch, where returnObj must be a map rather than a
        // string.
        if (orderDict.hasKey("returnObj")) {
            if ("alipay".equals(platform)) {
                String orderString = orderDict.getString("returnObj");
                alipayHandler(orderString);
            }else{

                ReadableMap dict          = orderDict.getMap("returnObj");

                Bridge_WeiXinPayOrder order = new Bridge_WeiXinPayOrder();
                order.appId     = dict.getString("appid");
                order.partnerId = dict.getString("partnerid");
                order.prepayId  = dict.getString("prepayid");
                order.nonceStr  = dict.getString("noncestr");
                order.timeStamp = dict.getString("timestamp");
                order.sign      = dict.getString("sign");
                order.cpPackage = dict.getString("package");

                String     notifyUrl = orderDict.getString("appNotifyUrl");

                weixinPayHandler(order,notifyUrl);
            }
        }
    }

    private void weixinPayHandler(Bridge_WeiXinPayOrder order, String notifyUrl) {

        PayReq request = new PayReq();
        request.appId = order.appId;
        request.partnerId = order.partnerId;
        request.prepayId = order.prepayId;
        request.nonceStr = order.nonceStr;
        request.timeStamp = order.timeStamp;
        request.packageValue = order.cpPackage;
        request.sign = order.sign;
        request.extData = "app data"; // optional
        api.sendReq(request);
    }

    // 支付宝 Handler
    private void alipayHandler(String orderString) {

        // An empty order string starts no payment and emits no event.
        if (!orderString.equals("")) {
            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    PayTask alipay = new PayTask(getCurrentActivity());
                    // payV2 returns only when the payment flow ends. Its result map is handed to
                    // payHandler through a Message, so the event is emitted from the main looper
                    // rather than this worker thread.
                    Map<String, String> result = alipay.payV2(orderString, true);

                    Message msg = new Message();
                    msg.obj = result;
                    payHandler.sendMessage(msg);
                }
            };

            // 必须异步调用
            new Thread(payRunnable).start();
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            @SuppressWarnings("unchecked")
            PayResultModel payResult = new PayResultModel((Map<String, String>) msg.obj);

            int errorCode = 0;
            String message = "";

            // 获取交易状态
            String resultStatus = payResult.getResultStatus();
            // Status "9000" maps to errorCode 0 with an empty message. Any other status is parsed
            // as the code and also used as the message, so "6001" yields errorCode 6001 and
            // message "6001".
            if (!TextUtils.equals(resultStatus, "9000")) {
                errorCode = Integer.parseInt(resultStatus);
                message = resultStatus;
            }

            sendResultToJs(errorCode, message);
        }
    };


    /**
     * Pairs with the constructor's register call; without it the default bus would keep this
     * module and deliver events to it after the bridge is gone.
     */
    @Override
    public void onCatalystInstanceDestroy() {
        EventBus.getDefault().unregister(this);
    }

    private void sendResultToJs(int errorCode, String message) {
        WritableMap event = Arguments.createMap();
        event.putInt("errorCode", errorCode);
        event.putString("message", message);
        getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("__kNotificationPayResult", event);
    }

    @Subscribe
    public void onPayResultEvent(PayResultEvent event) {
        // Only ERR_OK, ERR_COMM and ERR_USER_CANCEL are forwarded, each with its own code and
        // errorString; any other WeChat code is dropped without a JavaScript event.
        if(event.errorCode == BaseResp.ErrCode.ERR_OK) {
            sendResultToJs(event.errorCode, event.errorString);
        }
        if(event.errorCode == BaseResp.ErrCode.ERR_COMM || event.errorCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            sendResultToJs(event.errorCode, event.errorString);
        }
    }
}
