/*
 * Drives the photo-making flow under Robolectric against a local stub backend. The flow starts the
 * app (optionally accepting the consent dialog to get a guest token), opens the first hot spec's
 * detail, answers the picker with a generated photo, opens the preview and saves into checkout.
 * Each helper hands the Intent a screen started to the next helper, which builds the next activity
 * from it. Asynchronous steps are polled with Backend.waitFor rather than assumed done. Results
 * are checked by downloading the stub's photo and sampling pixels at fractional positions with a
 * colour tolerance.
 */
package com.network.goodlookingpic.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.network.goodlookingpic.Backend;
import com.network.goodlookingpic.R;
import com.network.goodlookingpic.bean.ColorBean;
import com.network.goodlookingpic.bean.CreatPhotoBean;
import com.network.goodlookingpic.utils.HttpUtils;
import com.network.goodlookingpic.utils.SpUtil;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Spec detail and upload, rejection, preview (colour, clothes), checkout. */
@RunWith(RobolectricTestRunner.class)
public class MakePhotoTest {
    /** Body colour of the test photo; the stub's clothes cover it. */
    static final int BODY = 0x2e8b57;

    @BeforeClass
    public static void backend() throws Exception {
        // Runs once before any test in the class; every helper below sends its requests to this
        // backend.
        Backend.start();
    }

    /** Starts the app; with guest, agrees to the first-start consent and waits for the guest token. */
    static MainActivity start(boolean guest) throws Exception {
        // Posted before the main activity is built, so the setting request the app makes on start
        // reads this answer.
        Backend.post("/stub/setting", "{\"version\":9}");
        // setup() takes the activity through create, start and resume, so the first-start dialog
        // and the first loads have begun when it returns.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (guest) {
            // The first-start consent is the latest dialog; clicking its tvGo is what leads to the
            // guest login, and the wait below polls until a non-empty token is stored.
            ShadowDialog.getLatestDialog().findViewById(R.id.tvGo).performClick();
            Backend.waitFor("the guest token", () -> !SpUtil.getInstance().getString("token").isEmpty());
        }
        return main;
    }

    /** A person-like test photo (grey background, head, green body) as a file Uri, as the picker answers. */
    static Uri photo(int w, int h) throws Exception {
        // For a 600x800 photo the body rectangle starts at (100, 440) and is 400 wide, and the
        // head oval spans x 180..420 and y 133..453. The sample point (0.02, 0.02) = (12, 16) is
        // background, and (0.5, 0.95) = (300, 760) is body.
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new java.awt.Color(0xdcdcdc));
        g.fillRect(0, 0, w, h);
        g.setColor(new java.awt.Color(BODY));
        // The rectangle's height is the whole image height, so it runs past the bottom edge and is
        // clipped, which keeps the body colour down to the last row.
        g.fillRect(w / 6, h * 11 / 20, w * 2 / 3, h);
        g.setColor(new java.awt.Color(0xb07850));
        g.fillOval(w * 3 / 10, h / 6, w * 2 / 5, h * 2 / 5);
        g.dispose();
        // The file is removed when the JVM exits; Uri.fromFile gives the file Uri that the picker
        // result carries.
        File file = File.createTempFile("photo", ".png");
        file.deleteOnExit();
        ImageIO.write(img, "png", file);
        return Uri.fromFile(file);
    }

    /** The row view at position, after laying the list out. */
    static View row(RecyclerView list, int position) {
        // Without an exact measure and layout the RecyclerView binds no holders, and
        // findViewHolderForAdapterPosition returns null. A 2000 by 2000 pixel area lays out every
        // row the tests look up.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String name(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tvName)).getText().toString();
    }

    /**
     * peekNextStartedActivity only looks, so the wait does not consume the start;
     * getNextStartedActivity then takes it, and a later call waits for a newer start.
     */
    static Intent next(Activity activity) throws Exception {
        Backend.waitFor("the next screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Home → first hot spec ("一寸") → its detail screen, colours loaded. */
    static TypeDetailActivity detail(MainActivity main) throws Exception {
        RecyclerView hot = main.findViewById(R.id.rvHot);
        Backend.waitFor("the hot list", () -> hot.getAdapter() != null && hot.getAdapter().getItemCount() > 0);
        // The click goes to the row's tvName, which is the view the hot list listens on.
        row(hot, 0).findViewById(R.id.tvName).performClick();
        // Building the detail activity from the started Intent gives it the spec extras that the
        // home screen put there.
        TypeDetailActivity detail = Robolectric.buildActivity(TypeDetailActivity.class, next(main)).setup().get();
        // The colours have loaded once flCircle has child views; the first test counts five of
        // them.
        Backend.waitFor("the colours", () -> detail.<ViewGroup>findViewById(R.id.flCircle).getChildCount() > 0);
        return detail;
    }

    /** Presses upload, answers the picker with a w x h photo and returns the screen that opens. */
    static Intent upload(Activity detail, int w, int h) throws Exception {
        detail.findViewById(R.id.tvUp).performClick();
        // No wait is needed here: the click starts the picker at once, and the assertion checks
        // that it is a pick request.
        Intent pick = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // receiveResult calls the detail screen's result handler with the photo Uri as data. The
        // app then uploads it and starts either the preview or the error screen, and next() waits
        // for that screen.
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo(w, h)));
        return next(detail);
    }

    static PhotoPreViewActivity preview(Intent intent) throws Exception {
        PhotoPreViewActivity preview = Robolectric.buildActivity(PhotoPreViewActivity.class, intent).setup().get();
        RecyclerView colours = preview.findViewById(R.id.rvCircle);
        RecyclerView clothes = preview.findViewById(R.id.rvClothes);
        // Both lists are filled from the backend, so the preview counts as ready only when both
        // have adapters.
        Backend.waitFor("colours and clothes", () -> colours.getAdapter() != null && clothes.getAdapter() != null);
        return preview;
    }

    /** Clicks a view and waits for the loading overlay to go. */
    static void press(Activity activity, View view) throws Exception {
        view.performClick();
        // The loading overlay is taken as the sign that the new photo request has finished.
        Backend.waitFor("the new photo", () -> activity.findViewById(R.id.rlLoading).getVisibility() == View.GONE);
    }

    /** Presses save and returns the checkout intent (photo, colour, clothes flag). */
    static Intent save(PhotoPreViewActivity preview) throws Exception {
        preview.findViewById(R.id.tvSave).performClick();
        // Save starts checkout at once, so the Intent is read without waiting; it carries the
        // photo, colour and clothes flag as extras.
        return shadowOf(preview).getNextStartedActivity();
    }

    static CreatPhotoBean photoOf(Intent toPay) {
        // Both the upload result and the save result carry the made photo under this same key.
        return (CreatPhotoBean) toPay.getSerializableExtra("creatPhotoBean");
    }

    /** The colour of the stub's photo at (x, y) as fractions of its size. */
    static int pixel(String url, double x, double y) throws Exception {
        // Fetches the image with a separate OkHttpClient, blocking the test thread until the bytes
        // arrive.
        byte[] bytes = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
        // The fractions are scaled and truncated: (0.02, 0.02) on a 600x800 image reads pixel (12,
        // 16). The mask drops the alpha byte so the value compares with 24-bit constants.
        return img.getRGB((int) (img.getWidth() * x), (int) (img.getHeight() * y)) & 0xffffff;
    }

    /**
     * Sums the absolute differences of the three channels and accepts below 60. For example,
     * 0xf0f0f0 against white differs by 15 per channel, which is 45 and counts as near. The grey
     * 0xdcdcdc differs by 35 per channel, which is 105 and does not.
     */
    static boolean near(int rgb, int want) {
        return Math.abs(Color.red(rgb) - Color.red(want)) + Math.abs(Color.green(rgb) - Color.green(want))
                + Math.abs(Color.blue(rgb) - Color.blue(want)) < 60;
    }

    static ToPayActivity checkout(ActivityController<ToPayActivity> controller) throws Exception {
        ToPayActivity pay = controller.setup().get();
        // rlOrderLoding going away marks that the packages and prices have loaded.
        Backend.waitFor("the packages", () -> pay.findViewById(R.id.rlOrderLoding).getVisibility() == View.GONE);
        return pay;
    }

    /** Buys the VIP package (20 uses) for the current guest: createOrder, then the provider's callback. */
    static void buyVip() throws Exception {
        // Creates an order the way the app does, with the guest's stored token as bearer, goodsId
        // "1" and amt 2990.
        Request request = new Request.Builder().url(HttpUtils.CREAT_ORDER)
                .addHeader("Authorization", "Bearer " + SpUtil.getInstance().getString("token"))
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"goodsId\":\"1\",\"amt\":2990}")).build();
        // The order id is read from data.orderId in the JSON answer.
        String orderId = new JSONObject(new OkHttpClient().newCall(request).execute().body().string()).getJSONObject("data").getString("orderId");
        // Posting that order id to the notify endpoint plays the payment provider's callback,
        // which completes the purchase on the stub.
        Backend.post("/api/pay/notify", "{\"orderId\":\"" + orderId + "\"}");
    }

    @Test
    public void specDetailShowsTheSpecAndUploadsThePickedPhoto() throws Exception {
        TypeDetailActivity detail = detail(start(true));
        assertEquals("一寸", text(detail, R.id.tvName));
        assertEquals("295×413px", text(detail, R.id.tvPixel));
        assertEquals("25×35mm", text(detail, R.id.tvSize));
        assertEquals("300dpi", text(detail, R.id.tvResolution));
        assertEquals("10-200KB", text(detail, R.id.tvFile));
        // Five colour options are expected for this spec.
        assertEquals(5, detail.<ViewGroup>findViewById(R.id.flCircle).getChildCount());

        // 600x800 is at least the spec's 295×413 px, so the upload goes to the preview rather than
        // the error screen.
        Intent made = upload(detail, 600, 800);
        assertEquals(PhotoPreViewActivity.class.getName(), made.getComponent().getClassName());
        assertEquals(1, made.getIntExtra("type", 0));
        String url = photoOf(made).data.signle_photo;
        // The uploaded background was 0xdcdcdc, which is not near white (a distance of 105), so a
        // near-white corner shows that the stub's photo has a new background.
        assertTrue(near(pixel(url, 0.02, 0.02), 0xffffff));
        // tvHigh shows the spec's height, the 35mm of 25×35mm.
        assertEquals("35mm", text(preview(made), R.id.tvHigh));
    }

    @Test
    public void uploadWithoutTokenOpensLogin() throws Exception {
        // Without the guest step no token is stored, so pressing upload opens login instead of the
        // picker.
        TypeDetailActivity detail = detail(start(false));
        detail.findViewById(R.id.tvUp).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tooSmallPhotoIsRejectedAndReUploadReturns() throws Exception {
        TypeDetailActivity detail = detail(start(true));
        // 200x280 is below the spec's 295×413 px in both directions, so the upload is rejected,
        // and the message names the photo's size.
        Intent rejected = upload(detail, 200, 280);
        assertEquals(PhotoErrorActivity.class.getName(), rejected.getComponent().getClassName());
        PhotoErrorActivity error = Robolectric.buildActivity(PhotoErrorActivity.class, rejected).setup().get();
        assertTrue(text(error, R.id.tvMessage).contains("200x280"));
        error.findViewById(R.id.tvReUp).performClick();
        // Re-upload finishes the error screen. The detail screen stays usable, as the second
        // upload from it shows.
        assertTrue(error.isFinishing());
        // the spec screen is still there for another pick
        assertEquals(PhotoPreViewActivity.class.getName(), upload(detail, 600, 800).getComponent().getClassName());
    }

    @Test
    public void previewChangesColourAndClothes() throws Exception {
        PhotoPreViewActivity preview = preview(upload(detail(start(true)), 600, 800));
        // The id before any change, kept for comparison with the id after the colour change.
        String first = photoOf(save(preview)).data.mt_generate_id;
        RecyclerView colours = preview.findViewById(R.id.rvCircle);
        RecyclerView clothes = preview.findViewById(R.id.rvClothes);
        assertEquals(5, colours.getAdapter().getItemCount());
        // "no clothes" plus all five female clothes
        assertEquals(6, clothes.getAdapter().getItemCount());
        // Position 5 is the last of the six rows.
        assertEquals("女士米色外套", name(clothes, 5));

        // Colour row 1 is the option with id "2"; choosing it makes a new photo, so the generated
        // id changes.
        press(preview, row(colours, 1).findViewById(R.id.rlMain));
        Intent blue = save(preview);
        assertNotEquals(first, photoOf(blue).data.mt_generate_id);
        assertEquals("2", ((ColorBean.DataBean) blue.getSerializableExtra("colorBean")).id);
        // The corner sample checks that the new background colour was applied to the photo.
        assertTrue(near(pixel(photoOf(blue).data.signle_photo, 0.02, 0.02), 0x438edb));

        // tvCloth switches to the clothes panel. Row 1 is the first real garment, because row 0 is
        // "no clothes". ivGou confirms the choice and brings back the colour panel.
        preview.findViewById(R.id.tvCloth).performClick();
        press(preview, row(clothes, 1).findViewById(R.id.rlMain));
        preview.findViewById(R.id.ivGou).performClick();
        assertEquals(View.VISIBLE, preview.findViewById(R.id.rlColor).getVisibility());
        Intent dressed = save(preview);
        assertEquals(1, dressed.getIntExtra("isChangeCloth", 0));
        assertTrue(near(pixel(photoOf(dressed).data.signle_photo, 0.02, 0.02), 0x438edb));
        // The body sample no longer matches BODY because the stub's clothes cover it, while the
        // corner keeps the chosen colour.
        assertTrue(!near(pixel(photoOf(dressed).data.signle_photo, 0.5, 0.95), BODY));

        // Switching to the male set reloads the list; the wait polls until row 1 carries the male
        // prefix. Picking row 0 ("no clothes") then clears the flag and uncovers the body.
        preview.findViewById(R.id.tvMale).performClick();
        Backend.waitFor("the male clothes", () -> name(clothes, 1).startsWith("男士"));
        press(preview, row(clothes, 0).findViewById(R.id.rlMain));
        Intent plain = save(preview);
        assertEquals(0, plain.getIntExtra("isChangeCloth", 1));
        assertTrue(near(pixel(photoOf(plain).data.signle_photo, 0.5, 0.95), BODY));

        // a refused change shows the server's message and leaves photo and clothes flag as they were
        preview.onViewClick2(1, "999");
        // Only the toast text shows that the refusal arrived, so the wait polls for that text.
        Backend.waitFor("the message", () -> "服装不存在".equals(ShadowToast.getTextOfLatestToast()));
        Intent after = save(preview);
        assertEquals(0, after.getIntExtra("isChangeCloth", 1));
        assertEquals(photoOf(plain).data.mt_generate_id, photoOf(after).data.mt_generate_id);
    }

    @Test
    public void cancellingClothesKeepsTheNewColourAndTheFemaleSet() throws Exception {
        PhotoPreViewActivity preview = preview(upload(detail(start(true)), 600, 800));
        RecyclerView colours = preview.findViewById(R.id.rvCircle);
        RecyclerView clothes = preview.findViewById(R.id.rvClothes);
        preview.findViewById(R.id.tvCloth).performClick();
        preview.findViewById(R.id.tvMale).performClick();
        Backend.waitFor("the male clothes", () -> name(clothes, 1).startsWith("男士"));
        // Dresses the photo from the male set before any colour change.
        press(preview, row(clothes, 1).findViewById(R.id.rlMain));
        String dressed = photoOf(save(preview)).data.mt_generate_id;
        // a colour chosen while dressed applies to the dressed photo
        press(preview, row(colours, 2).findViewById(R.id.rlMain));
        Intent red = save(preview);
        assertEquals(1, red.getIntExtra("isChangeCloth", 0));
        assertNotEquals(dressed, photoOf(red).data.mt_generate_id);

        // ivCha cancels the clothes. The photo keeps the colour row 2 background but shows the
        // uncovered body, and the list returns to the female set with its tab coloured as
        // selected.
        press(preview, preview.findViewById(R.id.ivCha));
        assertEquals(View.VISIBLE, preview.findViewById(R.id.rlColor).getVisibility());
        Intent plain = save(preview);
        assertEquals(0, plain.getIntExtra("isChangeCloth", 1));
        String url = photoOf(plain).data.signle_photo;
        assertTrue(near(pixel(url, 0.02, 0.02), 0xff0000));
        assertTrue(near(pixel(url, 0.5, 0.95), BODY));
        Backend.waitFor("the female clothes", () -> name(clothes, 1).startsWith("女士"));
        assertEquals(Color.parseColor("#765FFF"), ((TextView) preview.findViewById(R.id.tvFemale)).getCurrentTextColor());
        assertEquals(Color.parseColor("#9E9E9E"), ((TextView) preview.findViewById(R.id.tvMale)).getCurrentTextColor());
    }

    @Test
    public void checkoutCreatesTheOrderAndShowsThePayDialog() throws Exception {
        PhotoPreViewActivity preview = preview(upload(detail(start(true)), 600, 800));
        // No clothes were chosen, so the clothes price row is hidden and the total equals the ¥9.9
        // base.
        ToPayActivity pay = checkout(Robolectric.buildActivity(ToPayActivity.class, save(preview)));
        assertEquals("一寸", text(pay, R.id.tvName));
        assertEquals("¥9.9", text(pay, R.id.tvPrice));
        assertEquals("¥5", text(pay, R.id.tvColorPrice));
        assertEquals(2, pay.<RecyclerView>findViewById(R.id.rvPackage).getAdapter().getItemCount());
        assertEquals(View.GONE, pay.findViewById(R.id.rlCloth).getVisibility());
        assertEquals("¥9.9", text(pay, R.id.tvAll));
        pay.findViewById(R.id.ivChoose).performClick();
        pay.findViewById(R.id.tvOut2).performClick();
        Backend.waitFor("the pay dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // 14.9 is the 9.9 base plus the 5 shown in tvColorPrice.
        assertEquals("14.9元", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvPrice)).getText().toString());
    }

    @Test
    public void packageUserWithNothingToPayGoesToTheOrderDetail() throws Exception {
        MainActivity main = start(true);
        // The package is bought before the photo is made, so checkout already sees the remaining
        // uses.
        buyVip();
        PhotoPreViewActivity preview = preview(upload(detail(main), 600, 800));
        ToPayActivity pay = checkout(Robolectric.buildActivity(ToPayActivity.class, save(preview)));
        // With the package the price line shows the remaining 20 uses, and export skips payment
        // and opens the order detail.
        assertEquals("剩余20次", text(pay, R.id.tvPrice));
        TextView export = pay.findViewById(R.id.tvOut);
        assertEquals("导出高清证件照", export.getText().toString());
        export.performClick();
        Intent order = next(pay);
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
    }

    @Test
    public void checkoutTotalChangesOnceAcrossReloads() throws Exception {
        PhotoPreViewActivity preview = preview(upload(detail(start(true)), 600, 800));
        preview.findViewById(R.id.tvCloth).performClick();
        press(preview, row(preview.findViewById(R.id.rvClothes), 1).findViewById(R.id.rlMain));
        ActivityController<ToPayActivity> controller = Robolectric.buildActivity(ToPayActivity.class, save(preview));
        ToPayActivity pay = checkout(controller);
        // The clothes chosen in the preview add ¥3, so the total is 9.9 + 3 = 12.9.
        assertEquals("¥3", text(pay, R.id.tvColthPrice));
        // base 9.9 + clothes 3
        assertEquals("¥12.9", text(pay, R.id.tvAll));
        pay.findViewById(R.id.ivChoose).performClick();
        row(pay.findViewById(R.id.rvPackage), 0).findViewById(R.id.rlMain).performClick();
        // Choosing package row 0 adds 10: 12.9 becomes 22.9.
        assertEquals("¥22.9", text(pay, R.id.tvAll));
        // pause then resume makes the screen load again, and the total must not change.
        controller.pause().resume();
        Backend.waitFor("the reload", () -> pay.findViewById(R.id.rlOrderLoding).getVisibility() == View.GONE);
        assertEquals("¥22.9", text(pay, R.id.tvAll));

        // with a package the base price is taken off once, however often the screen reloads
        buyVip();
        // Each reload must give 22.9 − 9.9 = 13; taking the base off again would give 3.1, so two
        // rounds are checked.
        for (int i = 0; i < 2; i++) {
            controller.pause().resume();
            Backend.waitFor("the reload", () -> pay.findViewById(R.id.rlOrderLoding).getVisibility() == View.GONE);
            assertEquals("¥13", text(pay, R.id.tvAll));
        }
        pay.findViewById(R.id.ivChoose).performClick();
        row(pay.findViewById(R.id.rvPackage), 0).findViewById(R.id.rlMain).performClick();
        // ¥3 is 13 less the 10 that package row 0 added earlier.
        assertEquals("¥3", text(pay, R.id.tvAll));
    }
}
