/*
 * Walks from the tools tab to DiyActivity and on to DiyDetailActivity. It checks that saving a
 * custom size requires a login until a guest token exists, and that an upload yields a photo of
 * the entered size. MakePhotoTest supplies the start, upload, preview and pixel helpers. With
 * false, its start leaves the consent dialog open, so the first test agrees to it itself.
 */
package com.network.goodlookingpic.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.network.goodlookingpic.Backend;
import com.network.goodlookingpic.R;
import com.network.goodlookingpic.utils.SpUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tools tab, size entry, upload and preview of a custom size. */
@RunWith(RobolectricTestRunner.class)
public class CustomSizeTest {

    @BeforeClass
    public static void backend() throws Exception {
        // Shares the one stub process with the other test classes.
        Backend.start();
    }

    /** Tools tab → custom size entry. */
    private static DiyActivity sizeEntry(MainActivity main) throws Exception {
        main.findViewById(R.id.rbUtil).performClick();
        // Settling lets the tab switch run before rlDiy, on the tools tab, is clicked.
        Backend.settle(100);
        main.findViewById(R.id.rlDiy).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DiyActivity.class.getName(), next.getComponent().getClassName());
        // The detail screen is built from the app's own intent, so the size it receives is what
        // DiyActivity sent.
        return Robolectric.buildActivity(DiyActivity.class, next).setup().get();
    }

    private static void enter(DiyActivity diy, String width, String high) {
        ((EditText) diy.findViewById(R.id.etWitdh)).setText(width);
        ((EditText) diy.findViewById(R.id.etHigh)).setText(high);
        ((EditText) diy.findViewById(R.id.etMin)).setText("10");
        ((EditText) diy.findViewById(R.id.etMax)).setText("300");
    }

    @Test
    public void toolsTabOpensTheSizeEntryAndSaveNeedsALogin() throws Exception {
        MainActivity main = MakePhotoTest.start(false);
        DiyActivity diy = sizeEntry(main);
        enter(diy, "400", "500");
        diy.findViewById(R.id.tvSave).performClick();
        // With no token yet, save opens LoginActivity instead of the detail screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(diy).getNextStartedActivity().getComponent().getClassName());

        ShadowDialog.getLatestDialog().findViewById(R.id.tvGo).performClick();
        // Once consent is given and the guest token arrives, the same save reaches
        // DiyDetailActivity.
        Backend.waitFor("the guest token", () -> !SpUtil.getInstance().getString("token").isEmpty());
        diy.findViewById(R.id.tvSave).performClick();
        assertEquals(DiyDetailActivity.class.getName(), shadowOf(diy).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void customSizeIsMadeFromThePickedPhoto() throws Exception {
        DiyActivity diy = sizeEntry(MakePhotoTest.start(true));
        enter(diy, "400", "500");
        diy.findViewById(R.id.tvSave).performClick();
        DiyDetailActivity detail = Robolectric.buildActivity(DiyDetailActivity.class, shadowOf(diy).getNextStartedActivity()).setup().get();
        // The detail screen adds its colour choices after loading; six children in flCircle mark
        // that the load is done.
        Backend.waitFor("the colours", () -> ((ViewGroup) detail.findViewById(R.id.flCircle)).getChildCount() == 6);
        assertEquals("自定义照片", MakePhotoTest.text(detail, R.id.tvName));
        assertEquals("400×500px", MakePhotoTest.text(detail, R.id.tvPixel));
        assertEquals(View.GONE, detail.findViewById(R.id.rlSize).getVisibility());
        // No resolution was typed, so the default 300dpi shows.
        assertEquals("300dpi", MakePhotoTest.text(detail, R.id.tvResolution));
        assertEquals("10-300KB", MakePhotoTest.text(detail, R.id.tvFile));

        // Uploads a 600×800 picture; the returned intent is expected to carry a type extra of 0.
        Intent made = MakePhotoTest.upload(detail, 600, 800);
        assertEquals(0, made.getIntExtra("type", 1));
        String url = MakePhotoTest.photoOf(made).data.signle_photo;
        // The pixel 2% in from the top-left corner of the made photo must be near white.
        assertTrue(MakePhotoTest.near(MakePhotoTest.pixel(url, 0.02, 0.02), 0xffffff));
        PhotoPreViewActivity preview = MakePhotoTest.preview(made);
        // The preview shows the entered width of 400px, not the 600px of the upload.
        assertEquals("400px", MakePhotoTest.text(preview, R.id.tvWidth));
        assertEquals(6, ((RecyclerView) preview.findViewById(R.id.rvCircle)).getAdapter().getItemCount());
    }
}
