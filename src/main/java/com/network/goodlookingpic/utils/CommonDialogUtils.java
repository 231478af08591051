/*
 * Builds and shows the app's dialogs. Each show method inflates a layout, fills its text, and
 * wires click listeners that call back through OnDialogListener and then dismiss. It then hands
 * the new Dialog to one of the placement helpers. Those helpers drop the title, set the content
 * view and cancelable flag, give the window a background colour from R.color.tarns, size and place
 * it, and show it. Each Dialog passed to a helper must have no content yet, because the title
 * feature can only be requested before content is set.
 */
package com.network.goodlookingpic.utils;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.network.goodlookingpic.R;

import java.math.BigDecimal;

public class CommonDialogUtils {

    public static Dialog CommentDialog;
    public static Dialog CommentDialog2;

    /**
     * Callback set for the dialogs here. showCommonDialog and showPay use positive and negative,
     * and showWebDialog uses only positive. No dialog in this class calls clickFunction.
     */
    public interface OnDialogListener {
        void clickPositive();
        void clickNegative();
        void clickFunction(String val);
    }

    /**
     * 显示普通dialog
     */
    public static void showCommonDialog(final Context context, String content, String go, String cancle, String title, final OnDialogListener listener) {
        // A new Dialog per call, referenced only by the listeners below, which dismiss it.
        final Dialog dialog = new Dialog(context);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_common, null);
        TextView tvGo = view.findViewById(R.id.tvGo);//确认
        TextView tvCancle = view.findViewById(R.id.tvCancle);//取消
        TextView tvContent = view.findViewById(R.id.tvContent);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvGo.setText(go);
        tvCancle.setText(cancle);
        tvContent.setText(content);
        tvTitle.setText(title);
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before the dialog is dismissed, both on the click's UI thread.
                listener.clickNegative();
                dialog.dismiss();
            }
        });
        tvGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.clickPositive();
                dialog.dismiss();
            }
        });
        // Not cancelable: the dialog closes only through one of its two buttons.
        showDialogInCenter(view, dialog, context, false);
    }

    /**
     * 显示web dialog
     */
    public static void showWebDialog(final Context context, String web, final OnDialogListener listener) {
        final Dialog dialog = new Dialog(context);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_web, null);
        WebView webView = view.findViewById(R.id.webView);
        ImageView ivClose = view.findViewById(R.id.ivClose);//关闭
        // Loading starts before the dialog is shown, with the string passed to the WebView as
        // given.
        webView.loadUrl(web);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is not cancelable, so this image is the only way to close it. Closing
                // always reports clickPositive, and this dialog never calls clickNegative.
                listener.clickPositive();
                dialog.dismiss();
            }
        });
        showDialogInCenterSmall4(view, dialog, context, false);
    }

    /**
     * 支付
     */
    public static void showPay(final Context context, int money, final OnDialogListener listener) {
        final Dialog dialog = new Dialog(context);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_pay, null);
        TextView tvWeixin = view.findViewById(R.id.tv_weixin);
        TextView tvAli = view.findViewById(R.id.tv_ali);
        TextView tvPay = view.findViewById(R.id.tvPay);
        TextView tvPrice = view.findViewById(R.id.tvPrice);
        RelativeLayout rlWx = view.findViewById(R.id.rlWx);
        RelativeLayout rlAli = view.findViewById(R.id.rlAli);
        ImageView ivWx = view.findViewById(R.id.ivWx);
        ImageView ivzfb = view.findViewById(R.id.ivzfb);

        // A one-element array lets the anonymous listeners, which can only capture effectively
        // final locals, share and change the chosen method. It stays empty until a row is tapped,
        // then holds "1" for the rlWx row or "2" for the rlAli row.
        String[] type = {""};
        // money is in hundredths. 1999 becomes 1999 divided by 100, which is 19.99, shown as
        // "19.99元", and 100 becomes "1元". Dividing by 100 always has an exact decimal result, so
        // divide without a scale does not throw here.
        tvPrice.setText(new BigDecimal(money+"").divide(BigDecimal.valueOf(100))+"元");
        rlWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type[0] ="1";
                // Only the icons show the choice: tapping a row sets type[0] and swaps the agree
                // and disagree images, and the last row tapped wins.
                ivWx.setBackground(context.getResources().getDrawable(R.mipmap.icon_agree));
                ivzfb.setBackground(context.getResources().getDrawable(R.mipmap.icon_disagree));
            }
        });
        tvPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only "2" maps to clickPositive. "1" and no choice at all both go to
                // clickNegative, so the listener cannot tell those two apart.
                if (type[0].equals("1")){
                    if (listener != null) {
                        listener.clickNegative();
                    }
                }else if (type[0].equals("2")){
                    if (listener != null) {
                        listener.clickPositive();
                    }
                }else {
                    if (listener != null) {
                        listener.clickNegative();
                    }
                }

                // The sheet closes after any pay tap, whatever was chosen.
                dialog.dismiss();
            }
        });
        rlAli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type[0] ="2";
                ivzfb.setBackground(context.getResources().getDrawable(R.mipmap.icon_agree));
                ivWx.setBackground(context.getResources().getDrawable(R.mipmap.icon_disagree));
            }
        });

        // Cancelable here, so back or an outside tap closes the sheet without calling either
        // listener method.
        showDialogInBottom(view, dialog, context, true);
    }

    /**
     * 客服
     */
    public static void showKf(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.setCancelable(true);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_kf, null);
        ImageView icCopyWx = view.findViewById(R.id.icCopyWx);
        TextView tvQq = view.findViewById(R.id.tvQq);
        TextView tvVersion = view.findViewById(R.id.tvVersion);
        TextView tvWx = view.findViewById(R.id.tvWx);
        ImageView icCopyQQ = view.findViewById(R.id.icCopyQQ);

        // Contact values come from SpUtil under fixed keys. The copy taps read them again, so the
        // clipboard gets the stored value at tap time, without the label text shown in front of it
        // here.
        tvQq.setText("客服QQ：" + SpUtil.getInstance().getString("CustomerServiceQq"));
        tvWx.setText("客服微信：" + SpUtil.getInstance().getString("CustomerServiceWeixin"));
        tvVersion.setText("当前版本：v1.1.7");

        icCopyQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("Label", SpUtil.getInstance().getString("CustomerServiceQq"));
                // The plain-text clip replaces the primary clip, and "Label" is only the clip's
                // description.
                clipboard.setPrimaryClip(mClipData);
                Toasts.show(context, "复制成功");
            }
        });

        icCopyWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData.newPlainText("Label", SpUtil.getInstance().getString("CustomerServiceWeixin"));
                clipboard.setPrimaryClip(mClipData);
                Toasts.show(context, "复制成功");
            }
        });
        // Cancelable, so back or an outside tap closes it, and no callback exists for this dialog.
        showDialogInCenterSmall(view, dialog, context, true);
    }

    /**
     * 在屏幕中间显示dialog
     */
    public static void showDialogInCenter(View view, Dialog dialog, Context context, boolean cancelable) {
        // requestWindowFeature must come before setContentView or Android throws, which is why
        // each helper needs a Dialog with no content yet.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // This overrides any setCancelable the caller made before passing the dialog in.
        dialog.setCancelable(cancelable);
        Window dialogwindow = dialog.getWindow();
        dialogwindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.tarns)));
        WindowManager.LayoutParams lp = dialogwindow.getAttributes();
        // The cast truncates, so a 1080 px wide display gives 810 px.
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.75); // 设置宽度 
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogwindow.setAttributes(lp);
        dialog.show();
    }

    /**
     * 在屏幕底部显示dialog
     */
    public static void showDialogInBottom(View view, Dialog dialog, Context context, boolean cancelable) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(cancelable);
        Window dialogwindow = dialog.getWindow();
        dialogwindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.tarns)));
        WindowManager.LayoutParams lp = dialogwindow.getAttributes();
        // Anchored to the bottom edge and stretched to full width, with height following the
        // content.
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogwindow.setAttributes(lp);
        dialog.show();
    }

    /**
     * 在屏幕中间显示dialog 宽是屏幕 0.9
     */
    public static void showDialogInCenter2(View view, Dialog dialog, Context context, boolean cancelable) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(cancelable);
        Window dialogwindow = dialog.getWindow();
        dialogwindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.tarns)));
        WindowManager.LayoutParams lp = dialogwindow.getAttributes();
        // A 1080 px wide display gives 972 px.
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.9); // 设置宽度 
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogwindow.setAttributes(lp);
        dialog.show();
    }

    /**
     * 在屏幕中间显示dialog 宽是屏幕 0.85
     */
    public static void showDialogInCenterSmall4(View view, Dialog dialog, Context context, boolean cancelable) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(cancelable);
        Window dialogwindow = dialog.getWindow();
        dialogwindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.tarns)));
        WindowManager.LayoutParams lp = dialogwindow.getAttributes();
        // A 1080 px wide display gives 918 px.
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85); // 设置宽度 
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogwindow.setAttributes(lp);
        dialog.show();
    }

    /**
     * 在屏幕中间显示dialog
     */
    public static void showDialogInCenterSmall(View view, Dialog dialog, Context context, boolean cancelable) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCancelable(cancelable);
        Window dialogwindow = dialog.getWindow();
        dialogwindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.tarns)));
        WindowManager.LayoutParams lp = dialogwindow.getAttributes();
        // A fixed width from Util.dp2px(context, 250) rather than a share of the screen, with
        // height following the content.
        lp.width = Util.dp2px(context, 250); // 设置宽度
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogwindow.setAttributes(lp);
        dialog.show();
    }
}
