/*
 * Collects a custom photo spec (width and height in px or mm, a file-size minimum and maximum, and
 * an optional resolution) and hands it to DiyDetailActivity. onCreate binds the views, attaches a
 * TextWatcher to each input and starts an asynchronous package-list request whose parsed reply is
 * stored in packageBean on the UI thread. Each watcher checks its own value against a range and
 * records the result in one of the isSuit, isSuit1 or isSuit3 flags. The width and height watchers
 * also resize the preview frame rlBack, choosing ranges and scaling from the shared isPx unit flag
 * that the tvChange toggle flips. The save click re-checks the login token, empty fields, those
 * flags and min ≤ max before building a HomeListBean.DataBean, converting mm to px at 11.8 per mm.
 */
package com.network.goodlookingpic.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.network.goodlookingpic.R;
import com.network.goodlookingpic.base.BaseActivity;
import com.network.goodlookingpic.bean.AliPayBean;
import com.network.goodlookingpic.bean.CreatPhotoBean;
import com.network.goodlookingpic.bean.HomeListBean;
import com.network.goodlookingpic.bean.PackageBean;
import com.network.goodlookingpic.bean.ResultBean;
import com.network.goodlookingpic.bean.WeiXinPayBean;
import com.network.goodlookingpic.utils.SpUtil;
import com.network.goodlookingpic.utils.Toasts;
import com.network.goodlookingpic.utils.Util;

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

//自定义照片
public class DiyActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivBack;
    /**
     * Self-reference set in onCreate before initView runs, because Glide, Toasts and the network
     * callback's runOnUiThread all go through it.
     */
    DiyActivity activity;
    private RelativeLayout rlTop;
    private LinearLayout tvChange;
    private TextView tvDesc, tv1, tv2;
    private ImageView ivSwitch;
    private RelativeLayout rlBack;
    private TextView tvDesc1, tvDesc3;
    private EditText etFbl, etWitdh, etHigh;
    private ImageView ivLoding;
    private EditText etMax, etMin;
    private TextView tvSave;
    private ImageView ivPhoto;
    private TextView tvReChoose;
    private CreatPhotoBean creatPhotoBean;
    /**
     * Parsed from the full getPackageList response on the UI thread. It stays null until a reply
     * with code "200" arrives, and stays null for good if the request fails.
     */
    private PackageBean packageBean;
    /**
     * 1 when the etMin/etMax values pass the 5–1500 check, 0 otherwise. It starts at 0, so save is
     * refused until a watcher has accepted a value. Clearing a field does not reset it, because
     * the watchers return early on empty text.
     */
    private int isSuit = 0;
    /**
     * 1 when width and height pass the range for the current unit (100–1000 px or 10–80 mm), 0
     * otherwise. It starts at 0, so a size must be entered before saving.
     */
    private int isSuit1 = 0;
    /**
     * Starts at 1 because resolution is optional: an empty field counts as valid, and save then
     * uses 300.
     */
    private int isSuit3 = 1;
    private int isPx = 1;//单位为px 否则为mm
    /**
     * Builds a plain explicit Intent with no extras; the caller decides when to start it.
     */
    public static Intent actionView(Context context) {
        return new Intent(context, DiyActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diy);
        activity = this;
        // Every new screen opens in pixel mode, matching the px ranges the width and height
        // watchers use when isPx is 1.
        isPx = 1;
        // initView must come after activity is assigned, because it passes activity to Glide and
        // Util.
        initView();
        // Runs after the views exist, so a failure toast from the callback has a live activity to
        // show on.
        getPackage();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 获取套餐列表
     */
    private void getPackage() {
        Map<String, String> map = new HashMap<>(2);
        Gson gson = new Gson();
        // The request body is a JSON object of three string fields built from this map via Gson.
        map.put("packType", "8");
        map.put("productCode", "meiyan");
        map.put("sysType", "0");
        String paramStr = gson.toJson(map);
        Log.e("paramStr:{}", paramStr);

        // Uses the OkHttp 3 create(MediaType, String) form, sending the JSON as a UTF-8 body.
        RequestBody formBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), paramStr);
        final Request request = new Request.Builder()
                .url("https://photo-api.example/api/guest/getPackageList")
                .addHeader("content-type", "application/json;charset=utf-8")
                .addHeader("Authorization", "Bearer " + SpUtil.getInstance().getString("token"))
                .post(formBody)
                .build();

        // A new client is built for each call, with 30-second connect, read and write timeouts.
        OkHttpClient httpClient = new OkHttpClient()
                .newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        Call call = httpClient.newCall(request);
        // enqueue runs the callbacks on an OkHttp background thread, so any view or field update
        // below is posted with runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is only logged: no toast is shown and packageBean stays null.
                Log.e("onFailure", e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body can be read only once, so it is kept in a local and reused for both the
                // JSONObject parse and the Gson parse.
                final String string = response.body().string();
                Log.e("onResponse,{}", "套餐列表："+string);
                JSONObject jsonObject = null;
                String code = null;
                String result = null;
                String message = null;
                // JSONObject.get throws if a key is absent, and the catch leaves every later
                // variable null. For example, a reply without "message" still sets code and
                // result, so a "200" reply still succeeds. A reply without "code" leaves all three
                // null and falls to the toast branch.
                try {
                    jsonObject = new JSONObject(string);
                    code = jsonObject.get("code").toString();
                    result = jsonObject.get("data").toString();
                    message = jsonObject.get("message").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Success needs the code text "200" and non-empty data. A JSON null under "data"
                // becomes the text "null", which is non-empty, so that case also passes.
                if ("200".equals(code) && !TextUtils.isEmpty(result)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The whole response, not just the data field, is mapped onto
                            // PackageBean.
                            packageBean = new Gson().fromJson(string, PackageBean.class);

                        }
                    });
                } else {
                    // Copied into a final local so the anonymous Runnable can capture it.
                    final String finalMessage = message;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toasts.show(activity, finalMessage);
                        }
                    });
                }

            }
        });
    }

    private void initView() {
        tvChange = findViewById(R.id.tvChange);
        tvDesc = findViewById(R.id.tvDesc);
        tv1 = findViewById(R.id.tv1);
        tv2 = findViewById(R.id.tv2);
        ivSwitch = findViewById(R.id.ivSwitch);
        rlBack = findViewById(R.id.rlBack);
        tvDesc1 = findViewById(R.id.tvDesc1);
        tvDesc3 = findViewById(R.id.tvDesc3);
        etFbl = findViewById(R.id.etFbl);
        etWitdh = findViewById(R.id.etWitdh);
        etHigh = findViewById(R.id.etHigh);
        ivLoding = findViewById(R.id.ivLoding);
        etMax = findViewById(R.id.etMax);
        etMin = findViewById(R.id.etMin);
        tvSave = findViewById(R.id.tvSave);
        ivPhoto = findViewById(R.id.ivPhoto);
        // Plays the animated loading GIF in ivLoding through Glide's GIF decoder.
        Glide.with(activity)
                .asGif()
                .load(R.mipmap.ic_loading)
                .into(ivLoding);
        rlTop = findViewById(R.id.rlTop);
        Util.setImmerseLayout(activity, rlTop);
        ivBack = findViewById(R.id.ivBack);
        // Back, unit toggle, re-choose and save all go to onClick, which tells them apart by view
        // id.
        ivBack.setOnClickListener(this);
        tvChange.setOnClickListener(this);
        tvReChoose = findViewById(R.id.tvReChoose);
        tvReChoose.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        // The watchers need etMin, etMax, etWitdh, etHigh, etFbl and the hint views bound first,
        // so this call stays last.
        setWatcher();
    }

    /**
     * Each of the five watchers acts only in afterTextChanged. Its parsing assumes the field holds
     * a decimal integer.
     */
    private void setWatcher() {
        etMin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text returns without touching isSuit or the hint, so the flag keeps the
                // result of the last non-empty value.
                if (TextUtils.isEmpty(s.toString())) return;
                if (!TextUtils.isEmpty(etMax.getText().toString().trim())) {

                    // When etMax also has text, both values must lie within 5–1500 inclusive. For
                    // example, min 10 with max 2000 shows tvDesc and sets isSuit to 0. The check
                    // does not compare min with max; that happens at save.
                    if (Integer.parseInt(etMax.getText().toString().trim()) >= 5 &&
                            Integer.parseInt(etMax.getText().toString().trim()) <= 1500 &&
                            Integer.parseInt(s.toString()) >= 5 &&
                            Integer.parseInt(s.toString()) <= 1500) {
                        tvDesc.setVisibility(View.GONE);
                        isSuit = 1;
                    } else {
                        tvDesc.setVisibility(View.VISIBLE);
                        isSuit = 0;
                    }
                } else {
                    // With etMax empty, only this value is range-checked.
                    if (Integer.parseInt(s.toString()) >= 5 && Integer.parseInt(s.toString()) <= 1500) {
                        tvDesc.setVisibility(View.GONE);
                        isSuit = 1;
                    } else {
                        tvDesc.setVisibility(View.VISIBLE);
                        isSuit = 0;
                    }
                }
            }
        });
        // Mirrors the etMin watcher with the two fields swapped, so either edit re-validates the
        // pair and the last edit decides isSuit.
        etMax.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) return;
                if (!TextUtils.isEmpty(etMin.getText().toString().trim())) {

                    if (Integer.parseInt(etMin.getText().toString().trim()) >= 5 &&
                            Integer.parseInt(etMin.getText().toString().trim()) <= 1500 &&
                            Integer.parseInt(s.toString()) >= 5 &&
                            Integer.parseInt(s.toString()) <= 1500) {
                        tvDesc.setVisibility(View.GONE);
                        isSuit = 1;
                    } else {
                        tvDesc.setVisibility(View.VISIBLE);
                        isSuit = 0;
                    }
                } else {
                    if (Integer.parseInt(s.toString()) >= 5 && Integer.parseInt(s.toString()) <= 1500) {
                        tvDesc.setVisibility(View.GONE);
                        isSuit = 1;
                    } else {
                        tvDesc.setVisibility(View.VISIBLE);
                        isSuit = 0;
                    }
                }
            }
        });
        etWitdh.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // In this watcher s1 is the width and the other operand is etHigh's text.
                String s1 = s.toString();
                if (TextUtils.isEmpty(s1)) return;

                // In pixel mode each side must be 100–1000; in mm mode each side must be 10–80.
                if (isPx == 1) {
                    String string;
                    if (!TextUtils.isEmpty(etHigh.getText().toString().trim())) {
                        string = etHigh.getText().toString().trim();
                        if (Integer.parseInt(s1) >= 100 &&
                                Integer.parseInt(s1) <= 1000 &&
                                Integer.parseInt(string) >= 100 &&
                                Integer.parseInt(string) <= 1000) {
                            tvDesc1.setVisibility(View.GONE);
                            isSuit1 = 1;
                            // When both sides are under 500 px, the frame is 200 dp wide and its
                            // height is scaled by the ratio. For width 300 and height 400:
                            // 400/300*200 = 266.67, formatted as "267", giving 267 dp.
                            if (Integer.parseInt(s1) < 500 && Integer.parseInt(string) < 500) {
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dp2px(activity, 200),
                                        Util.dp2px(activity, Integer.parseInt(String.format("%.0f", (float) Integer.parseInt(string) / Integer.parseInt(s1) * 200))));
                                rlBack.setLayoutParams(params);
                            } else {
                                // From 500 px upward, the typed width and height are used directly
                                // as the frame's layout size in pixels, for example 600 × 800.
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Integer.parseInt(s1), Integer.parseInt(string));
                                rlBack.setLayoutParams(params);
                            }
                        } else {
                            // An out-of-range value shows the hint and clears the flag but leaves
                            // the frame at its previous size.
                            tvDesc1.setVisibility(View.VISIBLE);
                            isSuit1 = 0;
                        }
                    } else {
                        // This branch is reached only when etHigh is empty, so the nested etHigh
                        // check below is false and only the flag and hint change.
                        if (Integer.parseInt(s1) >= 100 && Integer.parseInt(s1) <= 1000) {
                            tvDesc1.setVisibility(View.GONE);
                            isSuit1 = 1;
                            if (!TextUtils.isEmpty(etHigh.getText().toString().trim())) {
                                if (Integer.parseInt(s1) < 500 && Integer.parseInt(etHigh.getText().toString().trim()) < 500) {
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dp2px(activity, 200),
                                            Util.dp2px(activity, Integer.parseInt(String.format("%.0f", (float) Integer.parseInt(etHigh.getText().toString().trim()) / Integer.parseInt(s1) * 200))));
                                    rlBack.setLayoutParams(params);
                                } else {
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Integer.parseInt(s1), Integer.parseInt(etHigh.getText().toString().trim()));
                                    rlBack.setLayoutParams(params);
                                }
                            }
                        } else {
                            tvDesc1.setVisibility(View.VISIBLE);
                            isSuit1 = 0;
                        }
                    }

                } else {
                    // In mm mode the same structure applies, with limits 10–80 and a 50 mm
                    // threshold.
                    String string;
                    if (!TextUtils.isEmpty(etHigh.getText().toString().trim())) {
                        string = etHigh.getText().toString().trim();
                        if (Integer.parseInt(s1) >= 10 &&
                                Integer.parseInt(s1) <= 80 &&
                                Integer.parseInt(string) >= 10 &&
                                Integer.parseInt(string) <= 80) {
                            tvDesc1.setVisibility(View.GONE);
                            isSuit1 = 1;
                            // Under 50 mm on both sides, the frame uses the same 200 dp scaled
                            // form. For width 35 and height 45: 45/35*200 = 257.14, giving 257 dp.
                            if (Integer.parseInt(s1) < 50 && Integer.parseInt(string) < 50) {
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dp2px(activity, 200),
                                        Util.dp2px(activity, Integer.parseInt(String.format("%.0f", (float) Integer.parseInt(string) / Integer.parseInt(s1) * 200))));
                                rlBack.setLayoutParams(params);
                            } else {
                                // Otherwise mm values are turned into pixels at 11.8 per mm, so 60
                                // mm becomes round(708.0) = 708 px.
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Math.round(Integer.parseInt(s1) * 11.8f), Math.round(Integer.parseInt(string) * 11.8f));
                                rlBack.setLayoutParams(params);
                            }
                        } else {
                            tvDesc1.setVisibility(View.VISIBLE);
                            isSuit1 = 0;
                        }
                    } else {
                        if (Integer.parseInt(s1) >= 10 && Integer.parseInt(s1) <= 80) {
                            tvDesc1.setVisibility(View.GONE);
                            isSuit1 = 1;
                            if (!TextUtils.isEmpty(etHigh.getText().toString().trim())) {
                                if (Integer.parseInt(s1) < 50 && Integer.parseInt(etHigh.getText().toString().trim()) < 50) {
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dp2px(activity, 200),
                                            Util.dp2px(activity, Integer.parseInt(String.format("%.0f", (float) Integer.parseInt(etHigh.getText().toString().trim()) / Integer.parseInt(s1) * 200))));
                                    rlBack.setLayoutParams(params);
                                } else {
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Math.round(Integer.parseInt(s1) * 11.8f), Math.round(Integer.parseInt(etHigh.getText().toString().trim()) * 11.8f));
                                    rlBack.setLayoutParams(params);
                                }
                            }
                        } else {
                            tvDesc1.setVisibility(View.VISIBLE);
                            isSuit1 = 0;
                        }
                    }
                }
            }
        });
        // Mirrors the width watcher with s1 as the height. The ratio becomes s1/width, and
        // LayoutParams still takes width first and height second.
        etHigh.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String s1 = s.toString();
                if (TextUtils.isEmpty(s1)) return;
                if (isPx == 1) {
                    String string;
                    if (!TextUtils.isEmpty(etWitdh.getText().toString().trim())) {
                        string = etWitdh.getText().toString().trim();
                        if (Integer.parseInt(s1) >= 100 &&
                                Integer.parseInt(s1) <= 1000 &&
                                Integer.parseInt(string) >= 100 &&
                                Integer.parseInt(string) <= 1000) {
                            tvDesc1.setVisibility(View.GONE);
                            isSuit1 = 1;
                            // Both sides under 500 px: for height 400 and width 300, the height is
                            // 400/300*200 = 267 dp against a 200 dp width.
                            if (Integer.parseInt(s1) < 500 && Integer.parseInt(string) < 500) {
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dp2px(activity, 200),
                                        Util.dp2px(activity, Integer.parseInt(String.format("%.0f", (float) Integer.parseInt(s1) / Integer.parseInt(string) * 200))));
                                rlBack.setLayoutParams(params);
                            } else {
                                // The argument order is deliberate: string is the width from
                                // etWitdh and s1 is the height.
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Integer.parseInt(string), Integer.parseInt(s1));
                                rlBack.setLayoutParams(params);
                            }
                        } else {
                            tvDesc1.setVisibility(View.VISIBLE);
                            isSuit1 = 0;
                        }
                    } else {
                        // With etWitdh empty, the nested width check below is false, so only the
                        // flag and hint change.
                        if (Integer.parseInt(s1) >= 100 && Integer.parseInt(s1) <= 1000) {
                            tvDesc1.setVisibility(View.GONE);
                            isSuit1 = 1;
                            if (!TextUtils.isEmpty(etWitdh.getText().toString().trim())) {
                                if (Integer.parseInt(s1) < 500 && Integer.parseInt(etWitdh.getText().toString().trim()) < 500) {
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dp2px(activity, 200),
                                            Util.dp2px(activity, Integer.parseInt(String.format("%.0f", (float) Integer.parseInt(s1) / Integer.parseInt(etWitdh.getText().toString().trim()) * 200))));
                                    rlBack.setLayoutParams(params);
                                } else {
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Integer.parseInt(etWitdh.getText().toString().trim()), Integer.parseInt(s1));
                                    rlBack.setLayoutParams(params);
                                }
                            }
                        } else {
                            tvDesc1.setVisibility(View.VISIBLE);
                            isSuit1 = 0;
                        }
                    }
                } else {
                    String string;
                    if (!TextUtils.isEmpty(etWitdh.getText().toString().trim())) {
                        string = etWitdh.getText().toString().trim();
                        if (Integer.parseInt(s1) >= 10 &&
                                Integer.parseInt(s1) <= 80 &&
                                Integer.parseInt(string) >= 10 &&
                                Integer.parseInt(string) <= 80) {
                            tvDesc1.setVisibility(View.GONE);
                            isSuit1 = 1;
                            if (Integer.parseInt(s1) < 50 && Integer.parseInt(string) < 50) {
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dp2px(activity, 200),
                                        Util.dp2px(activity, Integer.parseInt(String.format("%.0f", (float) Integer.parseInt(s1) / Integer.parseInt(string) * 200))));
                                rlBack.setLayoutParams(params);
                            } else {
                                // Uses the same 11.8 px-per-mm conversion, again with the width
                                // argument first.
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Math.round(Integer.parseInt(string) * 11.8f), Math.round(Integer.parseInt(s1) * 11.8f));
                                rlBack.setLayoutParams(params);
                            }
                        } else {
                            tvDesc1.setVisibility(View.VISIBLE);
                            isSuit1 = 0;
                        }
                    } else {
                        if (Integer.parseInt(s1) >= 10 && Integer.parseInt(s1) <= 80) {
                            tvDesc1.setVisibility(View.GONE);
                            isSuit1 = 1;
                            if (!TextUtils.isEmpty(etWitdh.getText().toString().trim())) {
                                if (Integer.parseInt(s1) < 50 && Integer.parseInt(etWitdh.getText().toString().trim()) < 50) {
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dp2px(activity, 200),
                                            Util.dp2px(activity, Integer.parseInt(String.format("%.0f", (float) Integer.parseInt(s1) / Integer.parseInt(etWitdh.getText().toString().trim()) * 200))));
                                    rlBack.setLayoutParams(params);
                                } else {
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Math.round(Integer.parseInt(etWitdh.getText().toString().trim()) * 11.8f), Math.round(Integer.parseInt(s1) * 11.8f));
                                    rlBack.setLayoutParams(params);
                                }
                            }
                        } else {
                            tvDesc1.setVisibility(View.VISIBLE);
                            isSuit1 = 0;
                        }
                    }

                }
            }
        });
        // Resolution is valid when empty, or when it lies within 72–600 inclusive. For example, 50
        // shows tvDesc3 and sets isSuit3 to 0.
        etFbl.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String s1 = s.toString();
                // Clearing the field restores the valid state, unlike the size watchers, because
                // save substitutes 300 for an empty resolution.
                if (TextUtils.isEmpty(s1)) {
                    tvDesc3.setVisibility(View.GONE);
                    isSuit3 = 1;
                    return;
                }
                if (Integer.parseInt(s1) >= 72 && Integer.parseInt(s1) <= 600) {

                    tvDesc3.setVisibility(View.GONE);
                    isSuit3 = 1;
                } else {
                    tvDesc3.setVisibility(View.VISIBLE);
                    isSuit3 = 0;

                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivBack) {
            finish();
        } else if (id == R.id.tvChange) {
            // Clearing fires both size watchers with empty text, and they return at once, so
            // isSuit1 keeps its old value. Save stays blocked anyway by its empty-field check
            // until both sizes are retyped.
            etHigh.setText("");
            etWitdh.setText("");
            tvDesc1.setVisibility(View.GONE);
            // Flips between px and mm and rewrites the range hint, which stays hidden until the
            // next out-of-range value. tv1 and tv2 swap their unit labels.
            if (isPx == 1) {
                isPx = 0;
                tvDesc1.setText("照片宽、高范围：10-80MM");
                tv1.setText("MM");
                tv2.setText("PX");
            } else {
                tvDesc1.setText("照片宽、高范围：100-1000PX");
                isPx = 1;
                tv1.setText("PX");
                tv2.setText("MM");
            }
        } else if (id == R.id.tvSave) {
            // Without a stored token the user is sent to LoginActivity and none of the field
            // checks run.
            if (TextUtils.isEmpty(SpUtil.getInstance().getString("token"))) {
                startActivity(new Intent(activity, LoginActivity.class));
                return;
            }
            // Both size fields and both file-size fields must be filled.
            if (TextUtils.isEmpty(etWitdh.getText().toString().trim()) || TextUtils.isEmpty(etHigh.getText().toString().trim()) || TextUtils.isEmpty(etMin.getText().toString().trim()) || TextUtils.isEmpty(etMax.getText().toString().trim())) {
                Toasts.show(activity, "请设置文件尺寸及大小");
                return;
            }
            // The flags hold the results of the last non-empty edits, and the check above ensures
            // every required field now has text.
            if (isSuit == 0 || isSuit1 == 0 || isSuit3 == 0) {
                Toasts.show(activity, "请按要求设置文件尺寸及大小");
                return;
            }
            // Only min greater than max is refused; equal values pass.
            if (Integer.parseInt(etMin.getText().toString().trim()) > Integer.parseInt(etMax.getText().toString().trim())) {
                Toasts.show(activity, "最大尺寸不能小于最小尺寸");
                return;
            }
            HomeListBean.DataBean dataBean = new HomeListBean.DataBean();
            // Pixel input is passed as typed. mm input is converted at 11.8 px per mm and rounded
            // through "%.0f", so 35 mm becomes 413.
            if (isPx == 1) {
                dataBean.sdWidth = Integer.parseInt(etWitdh.getText().toString().trim());
                dataBean.sdHigh = Integer.parseInt(etHigh.getText().toString().trim());
            } else {
                dataBean.sdWidth = Integer.parseInt(String.format("%.0f", (float) Integer.parseInt(etWitdh.getText().toString().trim()) * 11.8));
                dataBean.sdHigh = Integer.parseInt(String.format("%.0f", (float) Integer.parseInt(etHigh.getText().toString().trim()) * 11.8));
            }
            // The file-size limits are copied exactly as entered.
            dataBean.sdFileMin = Integer.parseInt(etMin.getText().toString().trim());
            dataBean.sdFileMax = Integer.parseInt(etMax.getText().toString().trim());
            dataBean.name = "自定义照片";
            // An empty resolution field means the default of 300; any non-empty value has already
            // passed the 72–600 check.
            if (TextUtils.isEmpty(etFbl.getText().toString().trim())) {
                dataBean.sdResolution = 300;
            } else
                dataBean.sdResolution = Integer.parseInt(etFbl.getText().toString().trim());
            // Passes the filled DataBean to DiyDetailActivity through its actionView intent
            // factory.
            startActivity(DiyDetailActivity.actionView(activity, dataBean));
        }
    }

    private ResultBean mPayResultBean;
    private WeiXinPayBean mWeiXinPayBean;
    private String orderId;
    private String payId;
    private String payFlag;
    private AliPayBean mAliPayBean;
}
