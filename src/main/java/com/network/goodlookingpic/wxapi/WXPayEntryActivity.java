/*
 * Receives payment responses from the WeChat open SDK. onCreate and onNewIntent pass the launching
 * intent to the app-wide API object, which calls back onResp on this activity. onResp turns a
 * pay-type result into success, cancel or error on PayListenerUtils, and closes the screen for any
 * response type.
 */
package com.network.goodlookingpic.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.network.goodlookingpic.application.MyApplication;
import com.network.goodlookingpic.utils.PayListenerUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信支付结果回调：微信只把 PayResp 交给本界面，结果转给 PayListenerUtils 后关闭
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getWxapi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the newest delivery when the running instance
        // is reused.
        setIntent(intent);
        MyApplication.getWxapi().handleIntent(intent, this);
    }

    /**
     * Requests are ignored; only responses are handled.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e("WXPayEntryActivity", "errCode：" + resp.errCode);
        // Other response types skip dispatch but still reach finish.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == 0) {
                //支付成功
                PayListenerUtils.getInstance(this).addSuccess();
            } else if (resp.errCode == -2) {
                //用户取消
                PayListenerUtils.getInstance(this).addCancel();
            } else {
                // Any code other than the two handled above is reported as an error.
                PayListenerUtils.getInstance(this).addError();
            }
        }
        // Closes the screen right after dispatch, so listeners run before the activity goes away.
        finish();
    }
}
