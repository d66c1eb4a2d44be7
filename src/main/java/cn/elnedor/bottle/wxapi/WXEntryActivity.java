/*
 * Receives WeChat SDK callbacks. Each incoming intent goes to the app's WeChat API object, which
 * calls back onReq or onResp on this activity, and the activity then finishes without showing
 * anything. Only a successful auth response is acted on, by posting its code on the default
 * EventBus.
 */
package cn.elnedor.bottle.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.elnedor.bottle.BottleApplication;
import cn.elnedor.bottle.event.Event;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat answers here (the SDK's convention): an authorised login is handed on as OnWxLoginEvent.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BottleApplication.getApp().getWXApi().handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent delivered to an already running instance is handled the same way as the first.
        BottleApplication.getApp().getWXApi().handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Cancelled or denied auth, and every other response type, is dropped silently.
        if (baseResp instanceof SendAuth.Resp && baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            Event.OnWxLoginEvent event = new Event.OnWxLoginEvent();
            event.code = ((SendAuth.Resp) baseResp).code;
            EventBus.getDefault().post(event);
        }
    }
}
