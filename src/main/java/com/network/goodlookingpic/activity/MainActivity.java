/*
 * Runs the app's four-tab main screen and, at startup, fetches remote settings and checks for a
 * newer APK. onCreate builds the views, wires the tab listener and selects the home tab, then
 * fires two asynchronous OkHttp POSTs whose callbacks hop back to the UI thread via runOnUiThread.
 * The parameter response copies selected key/value pairs into SpUtil; the version response stores
 * the download URL in mApkDownUrl and may open the update dialog. Accepting the update leads to
 * startInstallApk, which sets mSeekBar and mSeekBarDialog before starting DownloadService, and the
 * ChangeSeekBar receiver then reads those fields as progress broadcasts arrive. On first launch a
 * consent dialog gates SDK initialisation and device-identifier storage.
 */
package com.network.goodlookingpic.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.google.gson.Gson;
import com.network.goodlookingpic.R;
import com.network.goodlookingpic.application.MyApplication;
import com.network.goodlookingpic.base.BaseActivity;
import com.network.goodlookingpic.bean.AllParamBean;
import com.network.goodlookingpic.bean.CheckVersionBean;
import com.network.goodlookingpic.fragment.HomeFragment2;
import com.network.goodlookingpic.fragment.MineFragment;
import com.network.goodlookingpic.fragment.PhotoFragment;
import com.network.goodlookingpic.fragment.UtilFragment;
import com.network.goodlookingpic.listener.PermissionListener;
import com.network.goodlookingpic.service.DownloadService;
import com.network.goodlookingpic.statebar.Eyes;
import com.network.goodlookingpic.statebar.StatusBarUtils;
import com.network.goodlookingpic.utils.AppManager;
import com.network.goodlookingpic.utils.AppSigning;
import com.network.goodlookingpic.utils.CommonDialogUtils;
import com.network.goodlookingpic.utils.GetPhoneInfoUtils;
import com.network.goodlookingpic.utils.HackyViewPager;
import com.network.goodlookingpic.utils.MainTab;
import com.network.goodlookingpic.utils.SSLSocketClient;
import com.network.goodlookingpic.utils.SpUtil;
import com.network.goodlookingpic.utils.XPermission;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面
 */

public class MainActivity extends BaseActivity {
    /**
     * Tab buttons; their text colour is switched between selected and unselected in initListener.
     */
    private RadioButton rbHome;
    private RadioButton rbMine;
    private RadioButton rbPic;
    private RadioButton rbUtil;
    private RadioGroup rgTab;
    /**
     * Locked in initView, so pages change only through tab selection, never by swiping.
     */
    private HackyViewPager vpMain;

    /**
     * Starts at 0, so the first back press always differs from now by far more than the exit
     * window and only shows the hint.
     */
    private long lastPressedBackKeyTime = 0;

    /**
     * Holds this activity so anonymous callbacks and dialogs can pass it as a Context.
     */
    MainActivity activity;

    /**
     * Created lazily on the first back press and reused, so cancel() hides the same toast that
     * show() displayed.
     */
    private Toast exitToast;

    //seekBar进度百分比，相当于进度条
    private SeekBar mSeekBar;
    //seekBar的弹窗
    private AlertDialog mSeekBarDialog;
    //从后台获取的apk路径
    private String mApkDownUrl;
    /**
     * Assigned on the OkHttp callback thread and then read inside the runnable posted to the UI
     * thread.
     */
    private AllParamBean mAllParamBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        activity = this;

        // initView must run before initListener, because the listener is set on rgTab, which
        // initView looks up.
        initView();

        // The listener must be attached before setCheckedTab so that checking the home button
        // fires it, which colours the tabs and moves the pager.
        initListener();

        //默认选择首页
        setCheckedTab(MainTab.HOME);

        //获取版本信息
        checkVersion();

        //拉取所有参数
        getAllParam();

        Log.e("sdfasdf", AppSigning.getSha1(activity));

        //首次启动：同意用户协议和隐私政策后才初始化SDK、获取设备标识
        if (getSharedPreferences("isFirstUse", MODE_PRIVATE).getBoolean("isFirstUse", true)) {
            // Shown only while the flag in the separate "isFirstUse" preferences file is missing
            // or true; that file is distinct from SpUtil storage.
            CommonDialogUtils.showCommonDialog(activity, "欢迎使用！在使用前请您仔细阅读《用户协议》和《隐私政策》，点击“同意”即表示您已阅读并同意上述协议。", "同意", "不同意", "用户协议和隐私政策", new CommonDialogUtils.OnDialogListener() {
                @Override
                public void clickPositive() {
                    // The flag is cleared before anything else, so later launches skip the dialog;
                    // apply() writes asynchronously.
                    getSharedPreferences("isFirstUse", MODE_PRIVATE).edit().putBoolean("isFirstUse", false).apply();
                    // SDK start-up and the identifier reads below happen only after the user
                    // agrees; on later launches this block does not run at all.
                    MyApplication.getInstance().initSdk();
                    // The OAID, MAC and Android ID are saved in SpUtil under the keys "deviceId",
                    // "mac" and "androidId" for other screens to read.
                    SpUtil.getInstance().putString("deviceId", DeviceIdentifier.getOAID(activity));
                    SpUtil.getInstance().putString("mac", GetPhoneInfoUtils.getMac(activity));
                    SpUtil.getInstance().putString("androidId", GetPhoneInfoUtils.getAndroidId(activity));
                    //游客自动登录
                    initUser();
                }

                @Override
                public void clickNegative() {
                    // Declining closes every activity tracked by AppManager; the flag stays true,
                    // so the dialog appears again on the next launch.
                    AppManager.finishAllActivity();
                }

                @Override
                public void clickFunction(String val) {

                }
            });
        }
    }

    /**
     * Fetches the server's parameter list and caches the known keys in SpUtil; nothing is
     * returned, and results land asynchronously after onCreate has finished.
     */
    private void getAllParam() {

        MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json;charset=utf-8");
        // The request carries an empty body; only the JSON content type is sent.
        RequestBody requestBody = RequestBody.create(MEDIA_TYPE_JSON,"");

        final Request request = new Request.Builder()
                .url("https://api.photoservice.example/api/guest/getAllParam")
                .addHeader("content-type", "application/json;charset=utf-8")
                .post(requestBody)
                .build();

        // A new client is built for each call with 30-second connect, read and write timeouts,
        // using the socket factory and hostname verifier supplied by SSLSocketClient.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .sslSocketFactory(SSLSocketClient.getSSLSocketFactory())
                .hostnameVerifier(SSLSocketClient.getHostnameVerifier())
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        // enqueue returns at once; both callbacks run on an OkHttp worker thread, which is why
        // SpUtil writes are posted to the UI thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures are only logged; values cached in SpUtil from an earlier run stay as
                // they were.
                Log.e("onFailure", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept in a local and used for both the
                // code check and the Gson parse.
                final String string = response.body().string();
                Log.e("onResponse,{}", "获取所有参数的接口：" + string);

                // Stays null when the body is not JSON or has no "code" key (get throws
                // JSONException), and then the "200" check below fails and nothing is stored.
                String code = null;
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    code = jsonObject.get("code").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Works for a numeric or a string code, because toString turns 200 into "200".
                if ("200".equals(code)) {
                    mAllParamBean = new Gson().fromJson(string, AllParamBean.class);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Each entry is matched by exact, case-sensitive key; unlisted keys
                            // are ignored, and if a key repeats, the later entry overwrites the
                            // earlier stored value.
                            for (int i = 0; i < mAllParamBean.getData().size(); i++) {
                                String paramKey = mAllParamBean.getData().get(i).getParamKey();
                                if (paramKey.equals("CustomerServiceWeixin")) {
                                    String paramValue = mAllParamBean.getData().get(i).getParamValue();
                                    SpUtil.getInstance().putString("CustomerServiceWeixin", paramValue);

                                    // For this key the remark field is saved as well, under
                                    // "CustomerServiceWeixinCode".
                                    String weixinCode = mAllParamBean.getData().get(i).getRemark();
                                    SpUtil.getInstance().putString("CustomerServiceWeixinCode", weixinCode);

                                } else if (paramKey.equals("CustomerServiceQq")) {
                                    String paramValue = mAllParamBean.getData().get(i).getParamValue();
                                    SpUtil.getInstance().putString("CustomerServiceQq", paramValue);

                                } else if (paramKey.equals("isUpdataVersion")) {
                                    //是否检测更新
                                    String paramValue = mAllParamBean.getData().get(i).getParamValue();
                                    SpUtil.getInstance().putString("isUpdataVersion", paramValue);

                                } else if (paramKey.equals("CustomerServicePhone")) {
                                    //客服电话
                                    String paramValue = mAllParamBean.getData().get(i).getParamValue();
                                    SpUtil.getInstance().putString("CustomerServicePhone", paramValue);

                                } else if (paramKey.equals("shareTitle")) {
                                    //分享标题
                                    String paramValue = mAllParamBean.getData().get(i).getParamValue();
                                    SpUtil.getInstance().putString("shareTitle", paramValue);

                                } else if (paramKey.equals("shareContent")) {
                                    //分享内容
                                    String paramValue = mAllParamBean.getData().get(i).getParamValue();
                                    SpUtil.getInstance().putString("shareContent", paramValue);

                                } else if (paramKey.equals("shareUrl")) {
                                    //分享链接
                                    String paramValue = mAllParamBean.getData().get(i).getParamValue();
                                    SpUtil.getInstance().putString("shareUrl", paramValue);

                                } else if (paramKey.equals("hmzOldPrice")) {
                                    String paramValue = mAllParamBean.getData().get(i).getParamValue();
                                    SpUtil.getInstance().putString("hmzOldPrice", paramValue);

                                } else if (paramKey.equals("consultNow")) {
                                    //去咨询图片
                                    String paramValue = mAllParamBean.getData().get(i).getParamValue();
                                    SpUtil.getInstance().putString("consultNow", paramValue);

                                } else if (paramKey.equals("consultNowXCXID")) {
                                    //去咨询 对应的小程序或者公众号id
                                    String paramValue = mAllParamBean.getData().get(i).getParamValue();
                                    SpUtil.getInstance().putString("consultNowXCXID", paramValue);

                                } else if (paramKey.equals("consultNowUseType")) {
                                    //去咨询入口类型
                                    String paramValue = mAllParamBean.getData().get(i).getParamValue();
                                    SpUtil.getInstance().putString("consultNowUseType", paramValue);

                                } else if (paramKey.equals("newUserRule")) {
                                    //新用户使用规则
                                    String paramValue = mAllParamBean.getData().get(i).getRemark();
                                    // Unlike most keys, the stored value comes from the remark
                                    // field, not paramValue.
                                    SpUtil.getInstance().putString("newUserRule", paramValue);

                                }else if (paramKey.equals("home_page_popup")) {
                                    //首页弹窗
                                    String paramValue = mAllParamBean.getData().get(i).getRemark();
                                    // The remark holds the popup content, while paramValue is
                                    // stored separately under "homepopenable" as the flag for
                                    // whether the popup may open.
                                    SpUtil.getInstance().putString("home_page_popup", paramValue);

                                    String openable =  mAllParamBean.getData().get(i).getParamValue();//弹出页是否可开
                                    SpUtil.getInstance().putString("homepopenable", openable);

                                }

                            }

                        }
                    });

                }
            }
        });
    }

    /*
        检测版本信息，如果服务端版本较新就提示更新
     */
    private void checkVersion() {
        // Builds the JSON body from the installed version code, a fixed product code and the
        // channel name, e.g. {"version":12,"productCode":"meiyan","qudaoCode":"..."}; key order
        // follows the HashMap.
        Map<String, Object> paramMap = new HashMap<>(2);
        int versionCode = GetPhoneInfoUtils.getVersionCode(MainActivity.this);
        paramMap.put("version",versionCode);
        paramMap.put("productCode","meiyan");
        String channelName = GetPhoneInfoUtils.getChannelName(MainActivity.this);
        paramMap.put("qudaoCode",channelName);

        String paramStr = new Gson().toJson(paramMap);
        Log.e("paramStr:{}", paramStr);

        MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json;charset=utf-8");
        RequestBody requestBody = RequestBody.create(MEDIA_TYPE_JSON, paramStr);

        final Request request = new Request.Builder()
                .url("https://api.photoservice.example/api/guest/checkVersion")
                .addHeader("content-type", "application/json;charset=utf-8")
                .post(requestBody)
                .build();

        OkHttpClient client = new OkHttpClient().newBuilder()
                .sslSocketFactory(SSLSocketClient.getSSLSocketFactory())
                .hostnameVerifier(SSLSocketClient.getHostnameVerifier())
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("onFailure", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String string = response.body().string();
                Log.e("onResponse,{}", "检测版本的接口：" + string);

                // code and data both stay null if parsing fails; data is read after code, so a
                // non-empty data always means code was set.
                String code = null;
                String data = null;
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    code = jsonObject.get("code").toString();
                    data = jsonObject.get("data").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Skips the whole response when data is missing, which also keeps code.equals
                // below from running on null.
                if (!TextUtils.isEmpty(data)) {
                    if (code.equals("200")) {
                        final CheckVersionBean checkVersionBean = new Gson().fromJson(string, CheckVersionBean.class);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Compares integer version codes: local 12 against server 13 opens
                                // the dialog, while an equal or lower server value does nothing.
                                int serviceVersion = checkVersionBean.data.version;
                                Log.e("MainActivityNew", "serviceVersion:" + serviceVersion);
                                int localVersion = GetPhoneInfoUtils.getVersionCode(MainActivity.this);
                                Log.e("MainActivityNew", "localVersionCode:" + localVersion);

                                // The URL is saved even when no update is shown; startInstallApk
                                // later passes it to DownloadService.
                                mApkDownUrl = checkVersionBean.data.downUrl;

                                if (localVersion < serviceVersion) {
                                    upDateApkDialog(checkVersionBean.data.remark);
                                }
                            }
                        });
                    }
                    //登录失效
                    else if (code.equals("1004")) {
                        // Code "1004" sends the user to LoginActivity and finishes this screen;
                        // any other code is ignored.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MainActivity.this, "登录失效，请重新登陆", Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(MainActivity.this,LoginActivity.class));
                                finish();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Looks up the views, sets up the pager and styles the status bar according to the API level.
     */
    private void initView() {
        rgTab = findViewById(R.id.rgTab);
        vpMain = findViewById(R.id.vpMain);

        rbHome = findViewById(R.id.rbHome);
        rbMine = findViewById(R.id.rbMine);
        rbPic = findViewById(R.id.rbPic);
        rbUtil = findViewById(R.id.rbUtil);

        //不允许滚动
        vpMain.setLocked(true);
        // With four pages and an offscreen limit of 4, every tab's fragment is kept alive after it
        // is first created.
        vpMain.setAdapter(new MainFragmentAdapter(getSupportFragmentManager()));
        vpMain.setOffscreenPageLimit(4);
        vpMain.setCurrentItem(MainTab.HOME);

        //设置透明的状态条
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // On API 22 and lower StatusBarUtils handles the bar; from API 23 on, Eyes makes it
            // translucent and switches its icons to the dark style.
            StatusBarUtils.with(this)
                    .setIsActionBar(false)
                    // 去掉toolbar的阴影
                    .clearActionBarShadow()
                    .init();
        } else {
            //android 6.0 通过系统提供的方法 可以去掉上边的阴影线
            Eyes.translucentStatusBar(activity, true);
            //设置状态栏图标字体为暗色
            Eyes.setBarDarkMode(activity);
        }
    }

    private void initListener() {
        rgTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Each case paints the chosen tab #333333 and the other three #999999, then shows
                // the matching page.
                switch (checkedId) {
                    case R.id.rbHome:
                        rbHome.setTextColor(Color.parseColor("#333333"));
                        rbMine.setTextColor(Color.parseColor("#999999"));
                        rbPic.setTextColor(Color.parseColor("#999999"));
                        rbUtil.setTextColor(Color.parseColor("#999999"));
                        setSelectItem(MainTab.HOME);
                        break;
                    case R.id.rbPic:
                        rbHome.setTextColor(Color.parseColor("#999999"));
                        rbMine.setTextColor(Color.parseColor("#999999"));
                        rbPic.setTextColor(Color.parseColor("#333333"));
                        rbUtil.setTextColor(Color.parseColor("#999999"));
                        setSelectItem(MainTab.PIC);
                        break;
                    case R.id.rbUtil:
                        rbHome.setTextColor(Color.parseColor("#999999"));
                        rbMine.setTextColor(Color.parseColor("#999999"));
                        rbPic.setTextColor(Color.parseColor("#999999"));
                        rbUtil.setTextColor(Color.parseColor("#333333"));
                        setSelectItem(MainTab.UTIL);
                        break;
                    case R.id.rbMine:
                        rbHome.setTextColor(Color.parseColor("#999999"));
                        rbMine.setTextColor(Color.parseColor("#333333"));
                        rbPic.setTextColor(Color.parseColor("#999999"));
                        rbUtil.setTextColor(Color.parseColor("#999999"));
                        setSelectItem(MainTab.MINE);
                        break;
                }
            }
        });
    }

    //设置默认选中
    public void setCheckedTab(int position) {
        // Exactly one button is checked for a valid MainTab value; the RadioGroup listener then
        // reacts to the change.
        rbHome.setChecked(position == MainTab.HOME);
        rbPic.setChecked(position == MainTab.PIC);
        rbUtil.setChecked(position == MainTab.UTIL);
        rbMine.setChecked(position == MainTab.MINE);
    }

    private void setSelectItem(int position) {
        // false turns off the scroll animation, so the page switches instantly.
        vpMain.setCurrentItem(position, false);
    }

    /**
     * FragmentPagerAdapter calls getItem only when no fragment exists yet for a position, so each
     * tab's fragment is created once and reused.
     */
    class MainFragmentAdapter extends FragmentPagerAdapter {
        public MainFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return getCurrentFragment(position);
        }

        @Override
        public int getCount() {
            // Matches the four MainTab positions handled in getCurrentFragment; any other position
            // would receive an empty Fragment.
            return 4;
        }
    }

    /**
     * Maps a MainTab position to a new fragment instance; this is called only through the
     * adapter's getItem.
     */
    private Fragment getCurrentFragment(int position) {
        switch (position) {
            case MainTab.HOME:
                return new HomeFragment2();
            case MainTab.PIC:
                return new PhotoFragment();
            case MainTab.UTIL:
                return new UtilFragment();
            case MainTab.MINE:
                return new MineFragment();
            default:
                return new Fragment();
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        // Exit needs two back presses within the toast duration; the method returns false for
        // every key and never calls super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (exitToast == null) {
                exitToast = Toast.makeText(activity, "再按一次退出应用", Toast.LENGTH_LONG);
            }
            exitToast.setGravity(Gravity.CENTER, 0, 70);

            //两次按键的间隔取决于提示的显示时长
            long period = exitToast.getDuration() == Toast.LENGTH_LONG ? 3500 : 2000;
            if ((System.currentTimeMillis() - lastPressedBackKeyTime) < period) {
                exitToast.cancel();
                AppManager.finishAllActivity();
            } else {
                exitToast.show();
            }
            // Updated on every back press, including the one that exits.
            lastPressedBackKeyTime = System.currentTimeMillis();
        }
        return false;
    }
    /**
     * 升级提示框
     * @param remark
     */
    private void upDateApkDialog(String remark) {

        // Not cancelable, so the user must choose a button; "立刻更新" starts the download only once
        // both storage permissions are granted, and if they are denied the dialog just closes.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("检测到有新版本");
        builder.setMessage(remark);
        builder.setPositiveButton("立刻更新",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //申请sdcard权限
                new XPermission(activity).permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE).request(new PermissionListener() {
                    @Override
                    public void onSucceed() {
                        //开启下载器
                        startInstallApk();
                    }
                    @Override
                    public void onFiled() {

                    }
                });
            }
        });
        // Only logs the cached flag; whether this dialog appears does not depend on it.
        Log.e("MainActivity", "数据：" + SpUtil.getInstance().getString("isUpdataVersion"));
        builder.setNegativeButton("稍后更新",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Postponing only shows a toast; the check runs again on the next onCreate.
                Toast.makeText(MainActivity.this, "更新后，用户体验更好！", Toast.LENGTH_SHORT).show();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    //下载并安装新版本apk
    private void startInstallApk() {
        //注册广播
        ChangeSeekBar changeSeekBar = new ChangeSeekBar();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("isDolowing");
        // Broadcasts with the "isDolowing" action are delivered only from senders holding the
        // named permission; the receiver unregisters itself once the download completes.
        registerReceiver(changeSeekBar, intentFilter, "com.network.goodlookingpic.permission.DOWNLOAD_PROGRESS", null);

        //弹出进度条的窗口
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the view is attached by the AlertDialog.
        View dialogView = layoutInflater.inflate(R.layout.dialog_download_app, null);
        mSeekBar = dialogView.findViewById(R.id.seekBar);
        TextView textView = dialogView.findViewById(R.id.tv_appdownload);
        // The title is built from a format string that has the app name inserted into it.
        textView.setText(String.format(getResources().getString(R.string.app_download_title), getResources().getString(R.string.app_name)));
        // A non-cancelable progress dialog; only the receiver dismisses it when progress reaches
        // 100.
        mSeekBarDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setView(dialogView)
                .show();

        //开始下载
        Intent downLoadIntent = new Intent(this, DownloadService.class);
        // DownloadService reads the URL from the "Link" extra.
        downLoadIntent.putExtra("Link", mApkDownUrl);
        startService(downLoadIntent);
    }

    /**
     * Non-static inner receiver, so it can reach the activity's seek bar, dialog and context
     * methods.
     */
    public class ChangeSeekBar extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("isDolowing")) {
                // "total" is parsed as a double and truncated, e.g. "99.7" becomes 99 and "100.0"
                // becomes 100, so completion triggers only once the value reaches exactly 100.
                int progress = (int) Double.parseDouble(intent.getStringExtra("total"));
                String apkPath = intent.getStringExtra("path");

                // A maximum of 100 makes the bar show the percentage directly.
                mSeekBar.setMax(100);
                mSeekBar.setProgress(progress);

                // Runs at most once per registration, since the receiver unregisters itself here
                // before launching the installer.
                if (progress == 100) {
                    //弹窗取消
                    mSeekBarDialog.dismiss();
                    //取消广播
                    unregisterReceiver(this);
                    //关闭下载后台服务
                    stopService(new Intent(context, DownloadService.class));

                    //安装
                    // 获取到下载的apk文件
                    File file = new File(apkPath);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                        // From API 24 a content URI from the FileProvider authority is required,
                        // and the read-URI grant lets the installer open it.
                        Uri apkUri = FileProvider.getUriForFile(MainActivity.this, "com.network.goodlookingpic.fileProvider", file);
                        Intent installIntent = new Intent();
                        // 授予安装程序读取该Uri的权限
                        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        installIntent.setAction(Intent.ACTION_VIEW);
                        installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                        startActivity(installIntent);
                    } else {
                        // 跳转到安装界面的Intent
                        Uri uri = Uri.fromFile(file);
                        Intent installIntent = new Intent();
                        installIntent.setAction(Intent.ACTION_VIEW);
                        installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(installIntent);
                    }
                }

            }
        }
    }
}
