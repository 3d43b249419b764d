package com.obvanix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the host system under Robolectric: launches the activities the app starts by intent, finds
 * views in the top window (dialogs included) by id name or text, and reads what is shown. Used by
 * the example launcher and by tests (example/java is on the test class path).
 */
public class Host {
    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private static final List<Integer> requestCodes = new ArrayList<>();
    private static int toastsSeen;

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return push(cls, intent, -1);
    }

    private static <T extends Activity> T push(Class<T> cls, Intent intent, int requestCode) {
        System.out.println("[host] launch " + cls.getName());
        if (!stack.isEmpty()) {
            top().pause();
        }
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        stack.add(c);
        requestCodes.add(requestCode);
        return c.get();
    }

    private static ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    public static Activity topActivity() {
        return stack.isEmpty() ? null : top().get();
    }

    /** Runs posted work and lets background threads answer, advancing the clock by ms. */
    public static void idle(long ms) {
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        settle();
    }

    /** Launches every activity started by intent and closes the finished ones, handing back results. */
    @SuppressWarnings("unchecked")
    public static void settle() {
        Application app = RuntimeEnvironment.getApplication();
        boolean changed = true;
        while (changed) {
            changed = false;
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                int request = -1;
                ShadowActivity.IntentForResult r = stack.isEmpty() ? null
                        : shadowOf(topActivity()).peekNextStartedActivityForResult();
                if (r != null && r.intent.filterEquals(intent)) {
                    request = shadowOf(topActivity()).getNextStartedActivityForResult().requestCode;
                }
                if (intent.getComponent() == null) {
                    System.out.println("[host] not launched (no component): " + intent);
                    continue;
                }
                try {
                    Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(
                            intent.getComponent().getClassName());
                    push(cls, intent, request);
                } catch (ClassNotFoundException e) {
                    System.out.println("[host] not launched (missing class): " + intent);
                }
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity a = stack.get(i).get();
                if (a.isFinishing() || a.isDestroyed()) {
                    boolean wasTop = i == stack.size() - 1;
                    if (!a.isDestroyed()) {
                        stack.get(i).pause().stop().destroy();
                    }
                    int request = requestCodes.remove(i);
                    stack.remove(i);
                    System.out.println("[host] finished " + a.getClass().getName());
                    if (i > 0 && request >= 0) {
                        shadowOf(stack.get(i - 1).get()).callOnActivityResult(request,
                                shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                    }
                    if (wasTop && !stack.isEmpty()) {
                        top().resume();
                    }
                    changed = true;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The root view of the topmost window of the top activity: its last dialog or popup, else its
     * decor (Robolectric keeps windows in the order they were added, whatever their kind).
     */
    public static View topWindow() {
        View decor = topActivity().getWindow().getDecorView();
        IBinder token = ((WindowManager.LayoutParams) decor.getLayoutParams()).token;
        WindowManagerGlobal wmg = WindowManagerGlobal.getInstance();
        String[] names = wmg.getViewRootNames();
        for (int i = names.length - 1; i >= 0; i--) {
            View root = wmg.getRootView(names[i]);
            if (root == null || root == decor || root.getVisibility() != View.VISIBLE || !root.isAttachedToWindow()) {
                continue;
            }
            IBinder owner = ((WindowManager.LayoutParams) root.getLayoutParams()).token;
            if (owner == token || owner == decor.getWindowToken()) {
                return root;
            }
        }
        return decor;
    }

    public static View find(String idName) {
        View root = topWindow();
        int id = root.getResources().getIdentifier(idName, "id", RuntimeEnvironment.getApplication().getPackageName());
        View v = id == 0 ? null : root.findViewById(id);
        if (v == null) {
            throw new IllegalArgumentException("no view with id '" + idName + "' in the top window");
        }
        return v;
    }

    public static void click(String idName) {
        find(idName).performClick();
    }

    /** Clicks the shown view whose text is label (case ignored; "_" may stand for a space). */
    public static void tap(String label) {
        for (View v : shown(topWindow(), new ArrayList<>())) {
            String text = v instanceof TextView ? ((TextView) v).getText().toString().trim() : "";
            if (text.equalsIgnoreCase(label) || text.equalsIgnoreCase(label.replace('_', ' '))) {
                v.performClick();
                return;
            }
        }
        throw new IllegalArgumentException("no view shows '" + label + "' in the top window");
    }

    public static void type(String idName, String text) {
        ((TextView) find(idName)).setText(text);
    }

    public static void back() {
        View root = topWindow();
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * The texts shown in the top window, each as "id-name: text" (id name left out when none); a
     * web view shows the address it was given (Robolectric loads no page).
     */
    public static List<String> texts() {
        List<String> out = new ArrayList<>();
        for (View v : shown(topWindow(), new ArrayList<>())) {
            if (v instanceof WebView && ((WebView) v).getUrl() != null) {
                out.add("page: " + ((WebView) v).getUrl());
            }
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                String name = "";
                if (v.getId() != View.NO_ID) {
                    try {
                        name = v.getResources().getResourceEntryName(v.getId()) + ": ";
                    } catch (Exception ignored) {
                        // an id made in code has no name
                    }
                }
                out.add(name + ((TextView) v).getText());
            }
        }
        return out;
    }

    private static List<View> shown(View v, List<View> out) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return out;
        }
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                shown(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    /** Toast texts shown since the last call. */
    public static List<String> newToasts() {
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        List<String> out = new ArrayList<>();
        for (int i = toastsSeen; i < toasts.size(); i++) {
            out.add(String.valueOf((Object) ReflectionHelpers.getField(shadowOf(toasts.get(i)), "text")));
        }
        toastsSeen = toasts.size();
        return out;
    }

    /**
     * Saves the screen as a PNG: the top activity, and over it, dimmed, its top dialog centred
     * (needs @GraphicsMode(NATIVE) for real pixels).
     */
    public static void screenshot(File file) throws Exception {
        View decor = topActivity().getWindow().getDecorView();
        View top = topWindow();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (top != decor) {
            canvas.drawColor(0x99000000);
            canvas.translate((decor.getWidth() - top.getWidth()) / 2f, (decor.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Forgets the activities of an earlier test (Robolectric starts each test afresh). */
    public static void reset() {
        stack.clear();
        requestCodes.clear();
        toastsSeen = 0;
    }
}
