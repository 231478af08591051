/*
 * Reuses TypeDetailActivity's screen and request flow, changing only the endpoints, request bodies
 * and preview type. Colors come from the general color list with an empty body. Making a photo
 * sends the custom pixel size, resolution, file-size range and chosen color id instead of a
 * profession id.
 */
package com.network.goodlookingpic.activity;

import android.content.Context;
import android.content.Intent;

import com.network.goodlookingpic.bean.ColorBean;
import com.network.goodlookingpic.bean.HomeListBean;
import com.network.goodlookingpic.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 自定义尺寸详情页：与规格详情页相同，查询全部底色，按输入的尺寸制作，预览类型为0
 */
public class DiyDetailActivity extends TypeDetailActivity {
    public static Intent actionView(Context context, HomeListBean.DataBean bean) {
        // Targets this subclass; the inherited onCreate reads the same "homeListBean" extra.
        Intent intent = new Intent(context, DiyDetailActivity.class);
        intent.putExtra("homeListBean", bean);
        return intent;
    }

    @Override
    protected String colorUrl() {
        return HttpUtils.FIND_COLOR;
    }

    @Override
    protected Map<String, Object> colorParams() {
        // An empty map, so the color request body is serialised as {}.
        return new HashMap<>(2);
    }

    @Override
    protected String makeUrl() {
        return HttpUtils.DIY_PIC;
    }

    @Override
    protected Map<String, Object> makeParams(ColorBean.DataBean color) {
        Map<String, Object> map = new HashMap<>(2);
        // These come from the spec the parent read in onCreate; makePhoto then adds the "image"
        // key to this map.
        map.put("sdWidth", homeListBean.sdWidth);
        map.put("sdHigh", homeListBean.sdHigh);
        map.put("sdResolution", homeListBean.sdResolution);
        map.put("sdFileMin", homeListBean.sdFileMin);
        map.put("sdFileMax", homeListBean.sdFileMax);
        map.put("colorId", color.id);
        return map;
    }

    @Override
    protected int previewType() {
        return 0;
    }
}
