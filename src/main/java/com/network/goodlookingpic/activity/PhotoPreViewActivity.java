/*
 * Previews a generated ID-style photo and lets the user swap its background color and clothes
 * through server calls before moving on to payment. onCreate reads the photo, size entry, chosen
 * color and color list from the intent. It sizes the preview, then requests the color list, the
 * female clothes list and the package info. Color and clothes picks send picId, the current
 * generated image id, to the server, and each success replaces picId and the photo shown.
 * isChangeCloth records whether that photo carries a clothes change, which decides where a new
 * result is stored. OkHttp callbacks run off the main thread, so every view or field update is
 * posted through runOnUiThread, and tvSave hands finalPhoto and isChangeCloth to ToPayActivity.
 */
package com.network.goodlookingpic.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.network.goodlookingpic.R;
import com.network.goodlookingpic.adapter.ClothesAdapter;
import com.network.goodlookingpic.adapter.ColorAdapter;
import com.network.goodlookingpic.base.BaseActivity;
import com.network.goodlookingpic.bean.ClothesBean;
import com.network.goodlookingpic.bean.ColorBean;
import com.network.goodlookingpic.bean.CreatPhotoBean;
import com.network.goodlookingpic.bean.HomeListBean;
import com.network.goodlookingpic.bean.OrderPackageBean;
import com.network.goodlookingpic.bean.OrderPackageBean2;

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

/**
 * 换背景页
 */
public class PhotoPreViewActivity extends BaseActivity implements View.OnClickListener,ColorAdapter.ViewClickListener, ClothesAdapter.ViewClickListener2 {
    /**
     * Holds this activity so the anonymous OkHttp callbacks and Runnables can use it for Glide,
     * adapters, toasts and runOnUiThread; it is set in onCreate before initView, which already
     * needs it.
     */
    PhotoPreViewActivity activity;
    private RelativeLayout rlTop,rlBack,rlLoading,rlCloth,rlColor;
    private TextView tvCloth,tvBack,tvPiexWidth,tvPixelHigh,tvWidth,tvHigh,tvFemale,tvMale,tvChild,tvSave;
    private ImageView ivBack,ivGou,ivCha,ivLoding,ivPhoto,ivShuiYin;
    private RecyclerView rvCircle,rvClothes;
    /**
     * creatPhotoBean is the photo passed in by the intent; finalPhoto is whatever photo tvSave
     * sends on, and it starts equal to creatPhotoBean so saving with no edits sends the original.
     */
    private CreatPhotoBean creatPhotoBean,finalPhoto;
    /**
     * Size entry: sdWidth/sdHigh are pixel sizes used for layout and labels, sizeWidth/sizeHigh
     * are millimetre sizes (0 when absent), and id is sent as the profession id to the server.
     */
    private HomeListBean.DataBean homeListBean;
    /**
     * Color list from the last getColor or getColor2 response; it backs the ColorAdapter in
     * rvCircle.
     */
    private ColorBean bean;
    private ColorAdapter adapter;
    private ClothesAdapter adapter2;
    private ClothesBean clothesBean;
    /**
     * Image id that the next changeColor or changeCloth works on; it starts as the intent photo's
     * id and is replaced after each successful generate or clothes change.
     */
    private String picId;
    /**
     * type comes from the intent (default 1). isChangeCloth is 1 only after a successful
     * changeCloth and goes back to 0 through ivCha or the "-1" clothes item; changeColor reads it
     * to choose where its result goes.
     */
    private int type,myPosition=0,isChangeCloth=0;
    /**
     * Currently selected background color; its rgb, gradientType and id feed changeColor,
     * changeCloth and getData2, so the intent must supply it.
     */
    private ColorBean.DataBean colorBean;
    /**
     * beforeChangeCloth is the latest photo without a clothes change, used as the base when
     * clothes are undone; afterChooseCloth is the latest photo with clothes, set by changeCloth or
     * by a color change made while clothes are on.
     */
    private CreatPhotoBean beforeChangeCloth,afterChooseColor,afterChooseCloth;
    /**
     * Only carried through from the intent to ToPayActivity on save.
     */
    private ColorBean colorList;

    /**
     *
     * @param homeListBean  人像尺寸
     * @param colorList  颜色列表
     * @param color  选取的颜色
     * @param creatPhotoBean  生成的图片
     * @param type  为1时按人像查询颜色，否则查询全部颜色
     */
    public static Intent actionView(Context context, CreatPhotoBean creatPhotoBean, HomeListBean.DataBean homeListBean, ColorBean.DataBean color,ColorBean colorList,int type) {
        // The extra keys here must match the ones onCreate reads; every bean goes in through
        // putSerializable, so each must be Serializable.
        Intent intent = new Intent(context, PhotoPreViewActivity.class);
        intent.putExtra("type", type);
        Bundle bundle=new Bundle();
        bundle.putSerializable("homeListBean", homeListBean);
        bundle.putSerializable("colorList", colorList);
        bundle.putSerializable("color", color);
        bundle.putSerializable("creatPhotoBean", creatPhotoBean);
        intent.putExtras(bundle);
        return intent;
    }

    @SuppressLint("CheckResult")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photopreview);
        // creatPhotoBean, afterChooseColor and beforeChangeCloth all start from the same intent
        // photo, so undoing clothes before any color change returns to the original image id.
        creatPhotoBean= (CreatPhotoBean) getIntent().getSerializableExtra("creatPhotoBean");
        afterChooseColor=(CreatPhotoBean) getIntent().getSerializableExtra("creatPhotoBean");
        beforeChangeCloth=(CreatPhotoBean) getIntent().getSerializableExtra("creatPhotoBean");
        finalPhoto=creatPhotoBean;
        // Missing extra defaults to 1, which selects the per-size color query and the fixed-width
        // preview layout.
        type=getIntent().getIntExtra("type",1);
        homeListBean= (HomeListBean.DataBean) getIntent().getSerializableExtra("homeListBean");
        // Reads through creatPhotoBean.data, so a missing photo extra throws here before any view
        // is built.
        picId=creatPhotoBean.data.mt_generate_id;
        colorBean= (ColorBean.DataBean) getIntent().getSerializableExtra("color");
        colorList=(ColorBean) getIntent().getSerializableExtra("colorList");
        // Must be set before initView, which passes activity to Glide at once.
        activity=this;
        // initView must come first because initData sets layout params and adapters on the views
        // it looks up.
        initView();
        initData();
        // type 1 asks for the colors tied to this size entry; any other value asks for the full
        // color list.
        if(type==1){
            getColor();
        }else {
            getColor2();
        }
        // The first clothes list shown is the female set.
        getClothes("female");
        getData2();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, for example back from ToPayActivity, so the
        // per-index package choice flags are reset each time.
        getData2();
    }

    private void initView() {
        ivShuiYin=findViewById(R.id.ivShuiYin);
        tvSave=findViewById(R.id.tvSave);
        rlBack=findViewById(R.id.rlBack);
        ivLoding=findViewById(R.id.ivLoding);
        rlLoading=findViewById(R.id.rlLoading);
        // Shows the animated loading image inside rlLoading, which the change requests show and
        // hide.
        Glide.with(activity).asGif().load(R.mipmap.ic_loading).into(ivLoding);
        ivGou=findViewById(R.id.ivGou);
        tvFemale=findViewById(R.id.tvFemale);
        tvMale=findViewById(R.id.tvMale);
        tvChild=findViewById(R.id.tvChild);
        ivCha=findViewById(R.id.ivCha);
        rlTop=findViewById(R.id.rlTop);
        tvCloth=findViewById(R.id.tvCloth);
        tvBack=findViewById(R.id.tvBack);
        rlCloth=findViewById(R.id.rlCloth);
        rlColor=findViewById(R.id.rlColor);
        tvPiexWidth=findViewById(R.id.tvPiexWidth);
        tvPixelHigh=findViewById(R.id.tvPixelHigh);
        rvCircle=findViewById(R.id.rvCircle);
        rvClothes=findViewById(R.id.rvClothes);
        tvHigh=findViewById(R.id.tvHigh);
        tvWidth=findViewById(R.id.tvWidth);
        ivPhoto=findViewById(R.id.ivPhoto);
        Util.setImmerseLayout(activity,rlTop);
        ivBack=findViewById(R.id.ivBack);
        // All these views route to onClick, which switches on the view id.
        ivBack.setOnClickListener(this);
        tvCloth.setOnClickListener(this);
        tvBack.setOnClickListener(this);
        ivGou.setOnClickListener(this);
        ivCha.setOnClickListener(this);
        tvChild.setOnClickListener(this);
        tvMale.setOnClickListener(this);
        tvFemale.setOnClickListener(this);
        tvSave.setOnClickListener(this);
    }

    @SuppressLint("SetTextI18n")
    private void initData() {
        // Preview is 200dp wide with a height scaled by the size's aspect ratio; for example
        // sdWidth 295 and sdHigh 413 give 413/295*200 = 280, so the image is 280dp tall. sdWidth
        // must be nonzero, since Infinity cannot pass through parseInt.
        if(type==1){
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    Util.dp2px(activity,200),
                    Util.dp2px(activity,Integer.parseInt(String.format("%.0f",(float) homeListBean.sdHigh/homeListBean.sdWidth*200))));
            Log.e("dsfasdfasadfasdfsf",Integer.parseInt(String.format("%.0f",(float) homeListBean.sdHigh/homeListBean.sdWidth*200))+"");
            ivPhoto.setLayoutParams(layoutParams);
            // The watermark overlay gets the same params as the photo so it covers it exactly.
            ivShuiYin.setLayoutParams(layoutParams);
        }  else {
            // For other types the images wrap their content and the surrounding rlBack is sized
            // instead.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            ivPhoto.setLayoutParams(layoutParams);
            ivShuiYin.setLayoutParams(layoutParams);

            // Small sizes (both sides under 500 px) use the same 200dp-wide, aspect-scaled box as
            // type 1.
            if(homeListBean.sdWidth<500&&homeListBean.sdHigh<500) {
                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                        Util.dp2px(activity,200),
                        Util.dp2px(activity,Integer.parseInt(String.format("%.0f",(float) homeListBean.sdHigh/homeListBean.sdWidth*200))));
                rlBack.setLayoutParams(layoutParams1);
            }  else  {
                // Larger sizes use the pixel sizes directly as layout pixels, with the width
                // capped at screen width minus 200; for example on a 1080-wide screen an sdWidth
                // of 1000 becomes 880, while the height stays sdHigh in both branches.
                WindowManager wm = this.getWindowManager();
                int width= wm.getDefaultDisplay().getWidth();
                int height= wm.getDefaultDisplay().getHeight();
                LinearLayout.LayoutParams layoutParams1;
                if(homeListBean.sdWidth>width-200) {
                    layoutParams1 = new LinearLayout.LayoutParams(width-200, homeListBean.sdHigh);
                } else {
                    layoutParams1 = new LinearLayout.LayoutParams(homeListBean.sdWidth, homeListBean.sdHigh);
                }
                rlBack.setLayoutParams(layoutParams1);
        }
        }
        // signle_photo is the image the server returned; Glide loads it asynchronously into the
        // preview.
        Glide.with(activity).load(creatPhotoBean.data.signle_photo).into(ivPhoto);
        Glide.with(activity).load(R.mipmap.ic_shuiyin).into(ivShuiYin);
        // Shows millimetres when the entry has them, otherwise falls back to the pixel size; the
        // pixel labels below always show pixels.
        if(homeListBean.sizeWidth==0) {
            tvWidth.setText(homeListBean.sdWidth + "px");
        } else {
            tvWidth.setText(homeListBean.sizeWidth + "mm");
        }
        if(homeListBean.sizeHigh==0) {
            tvHigh.setText(homeListBean.sdHigh + "px");
        } else {
            tvHigh.setText(homeListBean.sizeHigh + "mm");
        }
        tvPiexWidth.setText(homeListBean.sdWidth+"px");
        tvPixelHigh.setText(homeListBean.sdHigh+"px");
        // Both pickers scroll horizontally; their adapters are attached later, when the list
        // responses arrive.
        rvCircle.setLayoutManager(new LinearLayoutManager(activity,LinearLayoutManager.HORIZONTAL,false));
        rvClothes.setLayoutManager(new LinearLayoutManager(activity,LinearLayoutManager.HORIZONTAL,false));
    }

    /**
     * 获取套餐信息，并重置各套餐的选中状态
     */
    private void getData2() {
        Map<String, Object> map = new HashMap<>(2);
        Gson gson = new Gson();
        // A null or empty id is sent as "0".
        if(homeListBean.id!=null&&!TextUtils.isEmpty(homeListBean.id)){
            map.put("professionId", homeListBean.id);
        }else {
            map.put("professionId", "0");
        }
        // Requires colorBean from the intent; a null color throws here.
        map.put("colorId", colorBean.id);
        String paramStr = gson.toJson(map);
        Log.e("paramStr:{}", paramStr);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), paramStr);
        // The bearer token is read from SpUtil under "token" each time the request is built.
        Request request = new Request.Builder().url("https://api.photoapp.example/api/user/submitBeforePackage").addHeader("content-type", "application/json;charset=utf-8")
                .addHeader("Authorization", "Bearer " + SpUtil.getInstance().getString("token")).post(requestBody).build();
        // A new client with 30-second connect, read and write timeouts is built for each request;
        // the other request methods here do the same.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)//设置连接超时时间
                .readTimeout(30, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(30, TimeUnit.SECONDS)//设置写入超时时间
                .build();
        // OkHttp runs these callbacks on a background thread, so the Runnables below move all UI
        // and field work to the main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is only logged; the flags keep their old values.
                Log.e("onFailure", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read once into a string, and that string is used for both the
                // JSONObject checks and the Gson parse.
                String string = response.body().string();
                Log.e("onResponse,{}", "获取套餐信息2：" + string);
                String code=null,message=null,data=null,userPackage=null;
                // Reads stop at the first missing key. userPackage is read after message, so a
                // response with code and data but no userPackage leaves userPackage null and takes
                // the OrderPackageBean2 path below. A body that fails to parse before code leaves
                // code null and ends in the toast branch.
                try {
                    JSONObject jsonObject=new JSONObject(string);
                    code=jsonObject.get("code").toString();
                    data=jsonObject.get("data").toString();
                    message=jsonObject.get("message").toString();
                    userPackage= new JSONObject(jsonObject.get("data").toString()).get("userPackage").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Success needs the code to print as "200" and a non-empty data value; anything
                // else toasts the server message.
                if ("200".equals(code) && !TextUtils.isEmpty(data)) {
                    String finalUserPackage = userPackage;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Both branches clear keys of the form index + "isChoose"; for example
                            // three packages reset "0isChoose", "1isChoose" and "2isChoose" to 0.
                            // The two bean classes differ only in the shape they parse.
                            if(TextUtils.isEmpty(finalUserPackage)) {
                                OrderPackageBean2 orderPackageBean2 = new Gson().fromJson(string, OrderPackageBean2.class);
                                for(int i=0;i<orderPackageBean2.data.packageList.size();i++){
                                    SpUtil.getInstance().putInt(i+"isChoose",0);
                                }
                            } else {
                                OrderPackageBean orderPackageBean = new Gson().fromJson(string, OrderPackageBean.class);
                                for(int i=0;i<orderPackageBean.data.packageList.size();i++){
                                    SpUtil.getInstance().putInt(i+"isChoose",0);
                                }
                            }
                        }
                    });
                } else {
                    String finalMessage = message;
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

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivBack:
                finish();
                break;
            // The background tab shows the color panel and hides the clothes panel; tvCloth does
            // the reverse.
            case R.id.tvBack:
                rlColor.setVisibility(View.VISIBLE);
                rlCloth.setVisibility(View.GONE);
                break;
            case R.id.tvCloth:
                rlColor.setVisibility(View.GONE);
                rlCloth.setVisibility(View.VISIBLE);
                break;
            // Confirming only closes the clothes panel; the clothes result already in finalPhoto
            // stays.
            case R.id.ivGou:
                rlColor.setVisibility(View.VISIBLE);
                rlCloth.setVisibility(View.GONE);
                break;
            // Cancelling after a clothes change regenerates from beforeChangeCloth's id with the
            // current color. isChangeCloth is cleared synchronously below, before the response
            // arrives, so changeColor stores its result as beforeChangeCloth and finalPhoto.
            case R.id.ivCha:
                if(isChangeCloth==1){
                    rlLoading.setVisibility(View.VISIBLE);
                    picId = beforeChangeCloth.data.mt_generate_id;
                    changeColor(colorBean.rgb);
                    // The clothes list and its tab go back to the female set.
                    tvFemale.performClick();
                }
                isChangeCloth=0;
                rlColor.setVisibility(View.VISIBLE);
                rlCloth.setVisibility(View.GONE);
                break;
            case R.id.tvSave:
                // Sends the photo now on screen and whether it carries a clothes change.
                startActivity(ToPayActivity.actionView(activity,finalPhoto,colorBean,homeListBean,isChangeCloth,colorList));
                break;
            // Each tab reloads the clothes list for its group, sets its own text and icon to the
            // selected style and the other two to the unselected style.
            case R.id.tvMale:
                getClothes("male");
                Drawable drawable = ContextCompat.getDrawable(activity,R.mipmap.ic_male_se);
                Drawable drawable2 = ContextCompat.getDrawable(activity,R.mipmap.ic_female_un);
                Drawable drawable3 = ContextCompat.getDrawable(activity,R.mipmap.ic_child_un);
                // setCompoundDrawables draws with each drawable's existing bounds, so the bounds
                // are set to the intrinsic minimum size first or the icon would not appear.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
                tvMale.setTextColor(Color.parseColor("#765FFF"));
                tvFemale.setTextColor(Color.parseColor("#9E9E9E"));
                tvChild.setTextColor(Color.parseColor("#9E9E9E"));
                tvMale.setCompoundDrawables(drawable, null, null, null);
                tvFemale.setCompoundDrawables(drawable2, null, null, null);
                tvChild.setCompoundDrawables(drawable3, null, null, null);
                break;
            case R.id.tvFemale:
                getClothes("female");
                Drawable male = ContextCompat.getDrawable(activity,R.mipmap.ic_male_un);
                Drawable female = ContextCompat.getDrawable(activity,R.mipmap.ic_female_se);
                Drawable child = ContextCompat.getDrawable(activity,R.mipmap.ic_child_un);
                male.setBounds(0, 0, male.getMinimumWidth(), male.getMinimumHeight());
                female.setBounds(0, 0, female.getMinimumWidth(), female.getMinimumHeight());
                child.setBounds(0, 0, child.getMinimumWidth(), child.getMinimumHeight());
                tvMale.setTextColor(Color.parseColor("#9E9E9E"));
                tvFemale.setTextColor(Color.parseColor("#765FFF"));
                tvChild.setTextColor(Color.parseColor("#9E9E9E"));
                tvMale.setCompoundDrawables(male, null, null, null);
                tvFemale.setCompoundDrawables(female, null, null, null);
                tvChild.setCompoundDrawables(child, null, null, null);
                break;
            case R.id.tvChild:
                getClothes("children");
                Drawable male2 = ContextCompat.getDrawable(activity,R.mipmap.ic_male_un);
                Drawable female2 = ContextCompat.getDrawable(activity,R.mipmap.ic_female_un);
                Drawable child2 = ContextCompat.getDrawable(activity,R.mipmap.ic_child_se);
                male2.setBounds(0, 0, male2.getMinimumWidth(), male2.getMinimumHeight());
                female2.setBounds(0, 0, female2.getMinimumWidth(), female2.getMinimumHeight());
                child2.setBounds(0, 0, child2.getMinimumWidth(), child2.getMinimumHeight());
                tvMale.setTextColor(Color.parseColor("#9E9E9E"));
                tvFemale.setTextColor(Color.parseColor("#9E9E9E"));
                tvChild.setTextColor(Color.parseColor("#765FFF"));
                tvMale.setCompoundDrawables(male2, null, null, null);
                tvFemale.setCompoundDrawables(female2, null, null, null);
                tvChild.setCompoundDrawables(child2, null, null, null);
                break;
        }
    }

    /**
     * Loads the background colors for this size entry and installs a new ColorAdapter; a failure
     * or non-200 response leaves the list as it was.
     */
    private void getColor() {
        Map<String, Object> map = new HashMap<>(2);
        Gson gson = new Gson();
        map.put("id", homeListBean.id);
        String paramStr = gson.toJson(map);
        Log.e("paramStr:{}", paramStr);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), paramStr);
        Request request = new Request.Builder().url("https://api.photoapp.example/api/guest/queryProfessionBgColor").addHeader("content-type", "application/json;charset=utf-8")
                .addHeader("Authorization", "Bearer " + SpUtil.getInstance().getString("token")).post(requestBody).build();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)//设置连接超时时间
                .readTimeout(30, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(30, TimeUnit.SECONDS)//设置写入超时时间
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("onFailure", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                Log.e("onResponse,{}", "查找颜色：" + string);
                String code = null, data = null;
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    code = jsonObject.get("code").toString();
                    data = jsonObject.get("data").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if ("200".equals(code) && !TextUtils.isEmpty(data)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Each response builds a new adapter and replaces the previous one,
                            // and the listener routes color taps to onViewClick.
                            bean = new Gson().fromJson(string, ColorBean.class);
                            adapter = new ColorAdapter(activity, bean);
                            rvCircle.setAdapter(adapter);
                            adapter.setViewClickListener(PhotoPreViewActivity.this);
                        }
                    });
                }
            }
        });
    }

    /**
     * Same as getColor but posts an empty JSON object to fetch the full color list.
     */
    private void getColor2() {
        Map<String, Object> map = new HashMap<>(2);
        Gson gson = new Gson();
        String paramStr = gson.toJson(map);
        Log.e("paramStr:{}", paramStr);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), paramStr);
        Request request = new Request.Builder().url("https://api.photoapp.example/api/guest/queryBgColorList").addHeader("content-type", "application/json;charset=utf-8")
                .addHeader("Authorization", "Bearer " + SpUtil.getInstance().getString("token")).post(requestBody).build();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)//设置连接超时时间
                .readTimeout(30, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(30, TimeUnit.SECONDS)//设置写入超时时间
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("onFailure", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                Log.e("onResponse,{}", "查找颜色：" + string);
                String code = null, data = null;
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    code = jsonObject.get("code").toString();
                    data = jsonObject.get("data").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if ("200".equals(code) && !TextUtils.isEmpty(data)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bean = new Gson().fromJson(string, ColorBean.class);
                            adapter = new ColorAdapter(activity, bean);
                            rvCircle.setAdapter(adapter);
                            adapter.setViewClickListener(PhotoPreViewActivity.this);
                        }
                    });
                }
            }
        });
    }

    /**
     * Loads the clothes list for the given group ("female", "male" or "children") and replaces the
     * clothes adapter with it.
     */
    private void getClothes(String sex) {
        Map<String, Object> map = new HashMap<>(2);
        Gson gson = new Gson();
        map.put("sex", sex);
        String paramStr = gson.toJson(map);
        Log.e("paramStr:{}", paramStr);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), paramStr);
        Request request = new Request.Builder().url("https://api.photoapp.example/api/guest/queryClothesConfigTypeList").addHeader("content-type", "application/json;charset=utf-8")
                .addHeader("Authorization", "Bearer " + SpUtil.getInstance().getString("token")).post(requestBody).build();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)//设置连接超时时间
                .readTimeout(30, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(30, TimeUnit.SECONDS)//设置写入超时时间
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("onFailure", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                Log.e("onResponse,{}", "查找服装：" + string);
                String code = null, data = null;
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    code = jsonObject.get("code").toString();
                    data = jsonObject.get("data").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if ("200".equals(code) && !TextUtils.isEmpty(data)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // When tabs are tapped quickly, the list shown comes from whichever
                            // response arrives last.
                            clothesBean = new Gson().fromJson(string, ClothesBean.class);
                            adapter2 = new ClothesAdapter(activity, clothesBean);
                            rvClothes.setAdapter(adapter2);
                            adapter2.setViewClickListener(PhotoPreViewActivity.this);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onViewClick(int position, ColorBean.DataBean color) {
        adapter.setDefSelect(position);
        rlLoading.setVisibility(View.VISIBLE);
        // colorBean must be updated before changeColor, which reads its gradientType for
        // back_mode. picId is still the current image, so with clothes on, the color is applied to
        // the clothed photo.
        colorBean=color;
        changeColor(color.rgb);
    }

    @Override
    public void onViewClick2(int position, String id) {
        if(id.equals("-1")){
            // Clearing the flag before the asynchronous changeColor makes its result count as the
            // no-clothes photo, just like the cancel button.
            isChangeCloth=0;
            rlLoading.setVisibility(View.VISIBLE);
            picId = beforeChangeCloth.data.mt_generate_id;
            changeColor(colorBean.rgb);
            adapter2.setDefSelect(position);
        }else {
            adapter2.setDefSelect(position);
            rlLoading.setVisibility(View.VISIBLE);
            // picId is the current image, so after a previous clothes change the new clothing is
            // applied to the already changed photo.
            changeCloth(id);
        }
    }

    /**
     * 换颜色
     */
    private void changeColor(String back_color){
        Map<String, Object> map = new HashMap<>(2);
        Gson gson = new Gson();
        map.put("back_color", back_color);
        map.put("mt_generate_id", picId);
        map.put("back_mode", colorBean.gradientType);
        String paramStr = gson.toJson(map);
        Log.e("paramStr:{}", paramStr);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), paramStr);
        Request request = new Request.Builder().url("https://api.photoapp.example/api/user/generate").addHeader("content-type", "application/json;charset=utf-8")
                .addHeader("Authorization", "Bearer " + SpUtil.getInstance().getString("token")).post(requestBody).build();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)//设置连接超时时间
                .readTimeout(30, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(30, TimeUnit.SECONDS)//设置写入超时时间
                .build();
        client.newCall(request).enqueue(new Callback() {
            // On a network failure only the loading overlay is hidden; the photo and picId stay
            // unchanged.
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("onFailure", e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rlLoading.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                Log.e("onResponse,{}", "更换颜色：" + string);
                String code=null,message=null,data=null,msg=null;
                try {
                    JSONObject jsonObject=new JSONObject(string);
                    code=jsonObject.get("code").toString();
                    data=jsonObject.get("data").toString();
                    message=jsonObject.get("message").toString();
                    // A data object without "msg" makes getString throw, leaving msg null, which
                    // leads to the branch that parses the new photo.
                    msg=new JSONObject(jsonObject.get("data").toString()).getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if ("200".equals(code) && !TextUtils.isEmpty(data)) {
                    String finalMsg = msg;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A non-empty msg inside a 200 response is shown as a toast and no
                            // photo fields change.
                            if(finalMsg!=null&&!TextUtils.isEmpty(finalMsg)){
                                Toasts.show(activity, finalMsg);
                                rlLoading.setVisibility(View.GONE);
                            }else {
                                CreatPhotoBean  bean = new Gson().fromJson(string, CreatPhotoBean.class);
                                // afterChooseColor always takes the newest color result, whatever
                                // the clothes state.
                                afterChooseColor = bean;
                                // With no clothes change, the result becomes both the undo base
                                // and the photo to save; otherwise it replaces the clothed photo
                                // and beforeChangeCloth keeps the older no-clothes image.
                                if (isChangeCloth == 0) {
                                    beforeChangeCloth = bean;
                                    picId = beforeChangeCloth.data.mt_generate_id;
                                    finalPhoto = beforeChangeCloth;
                                    Glide.with(activity).load(beforeChangeCloth.data.signle_photo).into(ivPhoto);
                                } else {
                                    afterChooseCloth = bean;
                                    finalPhoto = afterChooseCloth;
                                    picId = afterChooseCloth.data.mt_generate_id;
                                    Glide.with(activity).load(afterChooseCloth.data.signle_photo).into(ivPhoto);
                                }
                                rlLoading.setVisibility(View.GONE);

                            }
                        }
                    });
                } else {
                    // Non-200 or unparsable responses toast the server message and hide the
                    // loading overlay.
                    String finalMessage = message;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toasts.show(activity, finalMessage);
                            rlLoading.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
    }

    /**
     * 换服装
     */
    private void changeCloth(String clothes_id){
        Map<String, Object> map = new HashMap<>(2);
        Gson gson = new Gson();
        map.put("clothes_id", clothes_id);
        map.put("mt_generate_id", picId);
        // The current background color is sent along so the returned image keeps it.
        map.put("back_color", colorBean.rgb);
        map.put("back_mode", colorBean.gradientType);
        String paramStr = gson.toJson(map);
        Log.e("paramStr:{}", paramStr);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), paramStr);
        Request request = new Request.Builder().url("https://api.photoapp.example/api/user/changeClothes").addHeader("content-type", "application/json;charset=utf-8")
                .addHeader("Authorization", "Bearer " + SpUtil.getInstance().getString("token")).post(requestBody).build();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)//设置连接超时时间
                .readTimeout(30, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(30, TimeUnit.SECONDS)//设置写入超时时间
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("onFailure", e.getMessage());
                // On a network failure only the overlay is hidden; isChangeCloth and picId keep
                // their previous values.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rlLoading.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                Log.e("onResponse,{}", "更换服装：" + string);
                String code=null,data=null,message=null,msg=null;
                try {
                    JSONObject jsonObject=new JSONObject(string);
                    code=jsonObject.get("code").toString();
                    data=jsonObject.get("data").toString();
                    message=jsonObject.get("message").toString();
                    msg=new JSONObject(jsonObject.get("data").toString()).getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if ("200".equals(code) && !TextUtils.isEmpty(data)) {
                    String finalMsg = msg;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // As in changeColor, a non-empty msg is a refusal shown as a toast,
                            // and the photo fields stay unchanged.
                            if(finalMsg!=null&&!TextUtils.isEmpty(finalMsg)){
                                Toasts.show(activity, finalMsg);
                                rlLoading.setVisibility(View.GONE);
                            }else {
                                CreatPhotoBean  bean = new Gson().fromJson(string, CreatPhotoBean.class);
                                afterChooseCloth = bean;
                                finalPhoto = afterChooseCloth;
                                picId = bean.data.mt_generate_id;
                                // The flag is set only on success, so a failed clothes change
                                // leaves the state as it was before the tap, while
                                // beforeChangeCloth is left untouched for undo.
                                isChangeCloth=1;
                                Glide.with(activity).load(bean.data.signle_photo).into(ivPhoto);
                                rlLoading.setVisibility(View.GONE);
                            }
                        }
                    });
                } else {
                    // Error responses toast the message and hide the loading overlay without
                    // changing the photo.
                    String finalMessage = message;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toasts.show(activity, finalMessage);
                            rlLoading.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
    }

}
