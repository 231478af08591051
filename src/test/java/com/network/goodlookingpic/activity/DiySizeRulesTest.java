/*
 * Checks DiyActivity's field validation directly, without going through the tools tab. Each test
 * types into the width, height, file-size and resolution fields, reads the hint views' visibility,
 * then presses save. It reads either the toast or the size handed to DiyDetailActivity. open()
 * runs MakePhotoTest.start(true) before building the activity, and save() clears the toasts first
 * so each check sees only that press's toast.
 */
package com.network.goodlookingpic.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.network.goodlookingpic.Backend;
import com.network.goodlookingpic.R;
import com.network.goodlookingpic.bean.HomeListBean;
import com.network.goodlookingpic.utils.Util;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The custom size screen's range checks, hints, unit switch and preview box. */
@RunWith(RobolectricTestRunner.class)
public class DiySizeRulesTest {
    /**
     * Rebuilt by open() before every test, so field contents never carry over between tests.
     */
    private DiyActivity diy;

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void open() throws Exception {
        MakePhotoTest.start(true);
        diy = Robolectric.buildActivity(DiyActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) diy.findViewById(id)).setText(text);
    }

    private int shown(int id) {
        return diy.findViewById(id).getVisibility();
    }

    /** Presses save: the size handed on, or null with the toast left to read. */
    private HomeListBean.DataBean save() {
        ShadowToast.reset();
        diy.findViewById(R.id.tvSave).performClick();
        Intent next = shadowOf(diy).getNextStartedActivity();
        // No launch means save refused the input, and the reason is left in the toast.
        if (next == null) {
            return null;
        }
        assertEquals(DiyDetailActivity.class.getName(), next.getComponent().getClassName());
        // The size travels as the serializable extra homeListBean.
        return (HomeListBean.DataBean) next.getSerializableExtra("homeListBean");
    }

    private void assertBox(int width, int height) {
        // Compares the preview box's layout params, which are in pixels, hence the dp2px
        // conversions.
        assertEquals(width, diy.findViewById(R.id.rlBack).getLayoutParams().width);
        assertEquals(height, diy.findViewById(R.id.rlBack).getLayoutParams().height);
    }

    @Test
    public void pixelSizesAreCheckedAndResizeThePreview() {
        type(R.id.etMin, "10");
        type(R.id.etMax, "300");
        type(R.id.etWitdh, "99");
        assertEquals(View.VISIBLE, shown(R.id.tvDesc1));
        // Width 99 is out of range and height is still empty, so save asks for the sizes to be
        // set.
        assertNull(save());
        assertEquals("请设置文件尺寸及大小", ShadowToast.getTextOfLatestToast());
        type(R.id.etHigh, "400");
        assertNull(save());
        // Both sizes are now set, but the width is out of range, which gives the second toast.
        assertEquals("请按要求设置文件尺寸及大小", ShadowToast.getTextOfLatestToast());
        // For 300×400 the box is 200dp wide and 200×400/300 ≈ 266.7, rounded to 267dp, high.
        type(R.id.etWitdh, "300");
        assertEquals(View.GONE, shown(R.id.tvDesc1));
        // under 500 on both sides: 200dp wide, height by the ratio
        assertBox(Util.dp2px(diy, 200), Util.dp2px(diy, 267));
        type(R.id.etHigh, "1001");
        // 1001 is past the height limit, while 1000 is still accepted.
        assertEquals(View.VISIBLE, shown(R.id.tvDesc1));
        type(R.id.etHigh, "1000");
        assertEquals(View.GONE, shown(R.id.tvDesc1));
        type(R.id.etWitdh, "600");
        // At 600 wide, one side reaches 500, so the box takes the raw pixel values, 600×1000.
        assertBox(600, 1000);
        HomeListBean.DataBean size = save();
        assertEquals(600, size.sdWidth);
        assertEquals(1000, size.sdHigh);
    }

    @Test
    public void millimetresAreCheckedAndBecomePixels() {
        type(R.id.etWitdh, "300");
        type(R.id.etHigh, "400");
        // tvChange switches to millimetres, shows the 10–80 range and clears the width already
        // typed.
        diy.findViewById(R.id.tvChange).performClick();
        assertEquals("MM", MakePhotoTest.text(diy, R.id.tv1));
        assertEquals("照片宽、高范围：10-80MM", MakePhotoTest.text(diy, R.id.tvDesc1));
        assertEquals("", ((EditText) diy.findViewById(R.id.etWitdh)).getText().toString());
        type(R.id.etMin, "5");
        type(R.id.etMax, "1500");
        // the cleared sizes must not pass on the values typed for the other unit
        assertNull(save());
        type(R.id.etWitdh, "9");
        // 9 is below the 10 mm minimum and 81 is above 80, while 10 is accepted.
        assertEquals(View.VISIBLE, shown(R.id.tvDesc1));
        type(R.id.etWitdh, "35");
        type(R.id.etHigh, "81");
        assertEquals(View.VISIBLE, shown(R.id.tvDesc1));
        type(R.id.etHigh, "10");
        assertEquals(View.GONE, shown(R.id.tvDesc1));
        type(R.id.etHigh, "45");
        // For 35×45 mm the box is 200dp wide and 200×45/35 ≈ 257.1, rounded to 257dp, high.
        assertBox(Util.dp2px(diy, 200), Util.dp2px(diy, 257));
        HomeListBean.DataBean size = save();
        // 35 x 45 mm at 11.8 px/mm
        assertEquals(413, size.sdWidth);
        assertEquals(531, size.sdHigh);

        diy.findViewById(R.id.tvChange).performClick();
        assertEquals("PX", MakePhotoTest.text(diy, R.id.tv1));
        type(R.id.etWitdh, "35");
        // Back in pixels, 35 is out of range again, so the hint reappears.
        assertEquals(View.VISIBLE, shown(R.id.tvDesc1));
    }

    @Test
    public void fileSizeAndResolutionRanges() {
        type(R.id.etWitdh, "300");
        type(R.id.etHigh, "400");
        type(R.id.etMin, "4");
        // A minimum of 4 KB is flagged, and the hint stays while the minimum is still out of
        // range.
        assertEquals(View.VISIBLE, shown(R.id.tvDesc));
        type(R.id.etMax, "100");
        assertEquals(View.VISIBLE, shown(R.id.tvDesc));
        assertNull(save());
        assertEquals("请按要求设置文件尺寸及大小", ShadowToast.getTextOfLatestToast());
        type(R.id.etMin, "5");
        // The accepted file-size range is 5 to 1500 KB.
        assertEquals(View.GONE, shown(R.id.tvDesc));
        type(R.id.etMax, "1501");
        assertEquals(View.VISIBLE, shown(R.id.tvDesc));
        type(R.id.etMax, "1500");
        assertEquals(View.GONE, shown(R.id.tvDesc));
        type(R.id.etMin, "200");
        type(R.id.etMax, "100");
        assertNull(save());
        // A minimum above the maximum gives its own toast.
        assertEquals("最大尺寸不能小于最小尺寸", ShadowToast.getTextOfLatestToast());
        type(R.id.etMax, "200");

        type(R.id.etFbl, "71");
        // Resolution must lie within 72 to 600 dpi; 71 and 601 are flagged.
        assertEquals(View.VISIBLE, shown(R.id.tvDesc3));
        assertNull(save());
        type(R.id.etFbl, "601");
        assertEquals(View.VISIBLE, shown(R.id.tvDesc3));
        type(R.id.etFbl, "72");
        assertEquals(View.GONE, shown(R.id.tvDesc3));
        type(R.id.etFbl, "600");
        assertEquals(600, save().sdResolution);
        type(R.id.etFbl, "601");
        // Emptying the field clears the hint, and save falls back to 300 dpi.
        type(R.id.etFbl, "");
        assertEquals(View.GONE, shown(R.id.tvDesc3));
        HomeListBean.DataBean size = save();
        assertEquals(300, size.sdResolution);
        // Equal minimum and maximum sizes of 200 KB are accepted.
        assertEquals(200, size.sdFileMin);
        assertEquals(200, size.sdFileMax);
    }
}
