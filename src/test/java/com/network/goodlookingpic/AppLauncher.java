/*
 * Drives the app inside a Robolectric test as a scripted session. run starts the stub backend,
 * builds MainActivity and takes one step for each name in app.clicks. A step finds the view,
 * clicks it or types into it, follows any started service or activity, and ends with a dump
 * through show. A stack of the screens below the current one lets a finished screen hand control
 * back. show prints visible texts and renders the window and any showing dialogs into one PNG,
 * while nth and print walk the view tree depth first.
 */
package com.network.goodlookingpic;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.network.goodlookingpic.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part when the app is started by hand (README): launches MainActivity against the stub
 * backend, lets the first loads finish, then presses the views named in -Dapp.clicks (view id
 * names, comma separated, android:button1 for a framework id; a started screen becomes the current
 * one, a started service runs; storage permissions are granted), and after each step prints
 * the texts on screen and writes a PNG of the window to target/screen-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void run() throws Exception {
        Backend.start();
        // Granted up front, so the storage permission checks pass without any prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // setup() moves the activity through create, start and resume, so its views exist before
        // the first dump.
        Activity current = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.settle(5000);
        show(current, 0);
        // An empty property yields one empty name, which the loop skips, so only the start screen
        // is dumped.
        String clicks = System.getProperty("app.clicks", "");
        int step = 1;
        java.util.Deque<Activity> below = new java.util.ArrayDeque<>();
        for (String name : clicks.split(",")) {
            if (name.trim().isEmpty()) {
                continue;
            }
            // "etSearch=签证" types the text into that field instead of pressing it
            String text = name.contains("=") ? name.substring(name.indexOf('=') + 1) : null;
            // E.g. "etSearch=abc" leaves the name "etSearch" and the text "abc"; without "=", text
            // stays null and the view is pressed.
            name = text == null ? name : name.substring(0, name.indexOf('='));
            // "rlMain@1" presses the second view with that id on screen (e.g. a list's second row)
            int nth = name.contains("@") ? Integer.parseInt(name.substring(name.indexOf('@') + 1)) : 0;
            name = name.contains("@") ? name.substring(0, name.indexOf('@')) : name;
            // A name with a colon is a framework id: "android:button1" becomes
            // "android:id/button1", looked up with no default package. Other names are ids in the
            // app's package, and an unknown name gives 0.
            int id = name.contains(":") ? current.getResources().getIdentifier(name.trim().replace(":", ":id/"), null, null)
                    : current.getResources().getIdentifier(name.trim(), "id", current.getPackageName());
            View view = null;
            // Showing dialogs are searched first, and the last match wins, so a dialog button
            // beats a view with the same id underneath.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog.findViewById(id) != null) {
                    view = dialog.findViewById(id);
                }
            }
            if (view == null) {
                // The activity is searched only when no dialog matched; with "@n", nth skips n
                // earlier matches in tree order.
                view = nth > 0 ? nth(current.getWindow().getDecorView(), id, new int[]{nth}) : current.findViewById(id);
            }
            System.out.println("== press " + name + (view == null ? ": not on screen" : ""));
            // Typing assumes the view is a TextView; any other type throws ClassCastException.
            if (view != null && text != null) {
                ((TextView) view).setText(text);
            } else if (view != null) {
                view.performClick();
            }
            Backend.settle(2000);
            // At most one started service is taken per step; it is created and given a single
            // start command with flags 0 and start id 1.
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null) {
                System.out.println("-- service: " + service);
                Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(type, service).create().startCommand(0, 1);
                Backend.settle(3000);
            }
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // A pick request is answered only when app.pick is set; otherwise it falls through to
            // the checks below like any intent.
            if (next != null && Intent.ACTION_PICK.equals(next.getAction()) && System.getProperty("app.pick") != null) {
                // the system picker's part: answer with the image file named in -Dapp.pick
                shadowOf(current).receiveResult(next, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(System.getProperty("app.pick")))));
                Backend.settle(3000);
                // Receiving the result may make the screen start another activity, which then
                // replaces next.
                next = shadowOf(current).getNextStartedActivity();
            }
            // An intent without a component names no class, so no screen can be built for it here.
            if (next != null && next.getComponent() == null) {
                System.out.println("-- handed to another app: " + next);
            } else if (next != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // The old screen is kept on the stack, not finished, so it becomes current again
                // once the new one closes.
                below.push(current);
                current = Robolectric.buildActivity(type, next).setup().get();
                Backend.settle(2000);
            }
            // a screen that closed itself (e.g. ivBack): the one below it is current again
            while (current.isFinishing() && !below.isEmpty()) {
                current = below.pop();
            }
            show(current, step++);
        }
    }

    private static void show(Activity activity, int step) throws Exception {
        System.out.println("== screen " + step + ": " + activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        print(root);
        // Math.max keeps the size at least 1, since createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) {
                continue;
            }
            System.out.println("-- dialog");
            View window = dialog.getWindow().getDecorView();
            print(window);
            // Each showing dialog first dims everything drawn so far and is then drawn centred;
            // save and restore undo the shift so the next dialog is centred as well.
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        // This is the latest toast of the whole run, so one toast can be printed again in later
        // steps.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
        }
        // The output directory comes from app.out and defaults to target; it must already exist,
        // or FileOutputStream throws.
        File file = new File(System.getProperty("app.out", "target"), "screen-" + step + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("-- picture: " + file.getAbsolutePath());
    }

    private static View nth(View view, int id, int[] left) {
        // left[0] counts the matches still to skip, shared through the array by all recursive
        // calls, and it drops only on an id match. With {1}, the first match turns it to 0 and is
        // skipped, and the second match is returned.
        if (view.getId() == id && left[0]-- == 0) {
            return view;
        }
        // Children are searched in order after the view itself, so the nth match is nth in
        // pre-order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = nth(((ViewGroup) view).getChildAt(i), id, left);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void print(View view) {
        // An invisible or gone view hides its whole subtree from the printout.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; buttons and edit fields, being TextViews, are printed too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
