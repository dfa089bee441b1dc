/*
 * onCreate and onNewIntent both pass the intent WeChat sent to the API object, which calls back
 * onResp with the payment answer; onResp posts it on the default EventBus and then finishes the
 * activity. Requests from WeChat are ignored.
 */
package com.privazo.film.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.privazo.film.event.PayResultEvent;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat starts <package>.wxapi.WXPayEntryActivity with its answer to a payment; the answer is
 * posted as a PayResultEvent for Bridge_PayModule.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent returning the newest intent, because the running activity is reused, not
        // recreated, for a later answer.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        EventBus.getDefault().post(new PayResultEvent(resp.errCode, resp.errStr));
        finish();
    }
}
