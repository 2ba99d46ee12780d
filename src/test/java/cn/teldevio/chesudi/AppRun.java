package cn.teldevio.chesudi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.teldevio.chesudi.entity.User;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.stubs.backend.Backend;

/** Test helpers: the backend replacement, the paused main looper, and what a screen shows. */
public final class AppRun {

    private AppRun() {
    }

    /** Starts the backend replacement (stubs/backend) once per JVM, with empty state. */
    public static void backend() {
        Backend.start();
        Backend.reset();
        warmUpNativeGraphics();
    }

    /**
     * Robolectric's native graphics set up their JNI constants on the first file decode; done first on a
     * pool thread (the image loader's) that set-up aborts the JVM, so one decode runs here on the main thread.
     */
    private static void warmUpNativeGraphics() {
        try {
            File file = File.createTempFile("warm-up", ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            BitmapFactory.decodeFile(file.getPath());
            file.delete();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds or 10 s pass (HTTP callbacks arrive on it). */
    public static boolean idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** Lets the main looper's clock run on, firing timers such as the splash countdown. */
    public static void wait(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Starts the activity that the given one started last, as the system would. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
        }
        return Robolectric.buildActivity(expected, next).setup().visible().get();
    }

    public static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().visible();
    }

    /** The texts of the shown TextViews (buttons and edits too), in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into a PNG (needs @GraphicsMode(NATIVE)). */
    public static void png(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int w = 720, h = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Where the app's own code posts (one of its host names; the hosts file points it here). */
    public static final String API = "http://api.rental.example/index.php?r=";

    /**
     * Posts a route as the app does (form field data, token as ACCESS_TOKEN) and returns the reply
     * as the app reads it. For test set-up only; the jobs themselves go through the app's screens.
     */
    public static RFResponse post(String route, JSONObject data, String token) throws Exception {
        String url = API + route + (token == null ? "" : "&ACCESS_TOKEN=" + URLEncoder.encode(token, "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("data=" + URLEncoder.encode(data.toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            RFResponse response = new RFResponse(RuntimeEnvironment.getApplication());
            response.setResponseInfo(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return response;
        }
    }

    /** Registers a user on the backend through the routes (userType "1" owner, "2" renter); returns the token used. */
    public static String register(String phone, String pwd, String userType) throws Exception {
        String token = post("user/getToken", new JSONObject(), null).getString("result", "token");
        post("user/getCode", new JSONObject().put("phone", phone).put("type", 0).put("status", 1), token);
        post("user/register", new JSONObject().put("phone", phone).put("code", Backend.smsCode(phone))
                .put("pwd", pwd).put("userType", userType), token);
        return token;
    }

    /** Taps the shown view whose text is the given one, as the user would. */
    public static void tap(Activity a, String label) {
        View v = find(a.getWindow().getDecorView(), label);
        org.junit.Assert.assertNotNull("no view \"" + label + "\" in " + a.getClass().getSimpleName(), v);
        v.performClick();
    }

    /** The first shown view with the label that the user can tap (itself or a row holding it). */
    private static View find(View v, String label) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString().trim())) {
            View target = v;
            while (!target.isClickable() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            if (target.isClickable()) {
                return target;
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A user registered on the backend (userType "1" owner, "2" renter) and logged in to the app the
     * way the login screen leaves it: token and user in SessionManager, phone and user saved by ClientApp.
     */
    public static User login(String phone, String pwd, String userType) throws Exception {
        String token = register(phone, pwd, userType);
        RFResponse res = post("user/login", new JSONObject().put("phone", phone).put("pwd", pwd), token);
        User user = res.getRFEntityObj("result", "userInfo", new User());
        user.setPassword(pwd);
        user.setPhone(phone);
        ClientApp app = (ClientApp) RuntimeEnvironment.getApplication();
        app.saveToken(token);
        SessionManager.getInstance().setToken(token);
        app.saveUserPhone(phone);
        app.saveLoginUser(user, res.getResult(), true);
        return user;
    }
}
