/*
 * Starts the app process: sets up SpUtil, the static instance and appContext, then starts the
 * third-party SDKs only when the "isFirstUse" preference is already false. initSdk registers the
 * device identifier, pre-initialises Umeng analytics with the channel name, registers with WeChat
 * into the static wxapi and starts the Pangle ad SDK. Until initSdk runs, wxapi stays null.
 */
package com.network.goodlookingpic.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.multidex.MultiDex;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.network.goodlookingpic.utils.GetPhoneInfoUtils;
import com.network.goodlookingpic.utils.SpUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class MyApplication extends Application {
    public static final String APP_ID = "WX_APP_ID_PLACEHOLDER";
    public static final String UMID = "UMENG_APP_KEY_PLACEHOLDER";
    /**
     * Set in onCreate, so getInstance returns null before the application has been created.
     */
    private static MyApplication instance;
    public static Context appContext;
    /**
     * Filled only by regToWx inside initSdk, so it is null before consent.
     */
    public static IWXAPI wxapi;

    public static IWXAPI getWxapi() {
        return wxapi;
    }

    public static void setWxapi(IWXAPI wxapi) {
        MyApplication.wxapi = wxapi;
    }
    @Override

    public void onCreate() {

        super.onCreate();
        // Runs first so that SpUtil is ready before anything else in the process reads preferences
        // through it.
        SpUtil.getInstance().init(this);
        instance = this;
        appContext = getApplicationContext();
        SharedPreferences sp = getSharedPreferences("isFirstUse", Context.MODE_PRIVATE);
        // A missing key reads as true, so a fresh install counts as first use.
        boolean isFirstUse = sp.getBoolean("isFirstUse", true);
        // On a fresh install the flag defaults to true: the SDKs start once the user agrees in
        // MainActivity, which stores the flag and calls initSdk().
        if (!isFirstUse) {
            initSdk();
        }
    }

    /**
     * 初始化各SDK和微信API（同意隐私政策后）
     */
    public void initSdk() {

        DeviceIdentifier.register(this);
        // Pre-initialises with the app key and the channel name looked up from the app context.
        UMConfigure.preInit(appContext, UMID, GetPhoneInfoUtils.getChannelName(appContext));
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

        // Creates the WeChat API object and stores it in the static wxapi.
        regToWx();


        //穿山甲SDK初始化
        TTAdSdk.init(appContext, buildConfig(appContext), new TTAdSdk.InitCallback() {
            @Override
            public void success() {

            }

            @Override
            public void fail(int code, String msg) {

            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install belongs here, before onCreate, so classes in secondary dex files can
        // load before SpUtil and the SDKs are set up.
        MultiDex.install(this);
    }

    /**
     * 向微信注册
     */
    private void regToWx() {
        //第二个参数是指你应用在微信开放平台上的AppID
        wxapi = WXAPIFactory.createWXAPI(this.getApplicationContext(), APP_ID, true);

        // 将该app注册到微信
        wxapi.registerApp(APP_ID);
    }


    public MyApplication() {

    }

    public static MyApplication getInstance() {
        return instance;
    }
    /**
     * A new config is built on each initSdk call and holds the ad app id and runtime options.
     */
    private static TTAdConfig buildConfig(Context context) {
        return new TTAdConfig.Builder()
                .appId("PANGLE_APP_ID_PLACEHOLDER")
                .useTextureView(true) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .debug(true) //打开调试日志，可以通过日志排查问题
                .directDownloadNetworkType(4, 3) //允许直接下载的网络状态集合
                .supportMultiProcess(false)//是否支持多进程，true支持
                .needClearTaskReset()//支持报错任务栈重置
                .build();
    }
}
