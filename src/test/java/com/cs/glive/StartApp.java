package com.cs.glive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The start command (build-tools/start.sh): the app as Android starts it, from its manifest. The
 * server stand-in comes up on 127.0.0.1 and the app's one server setting points at it; Robolectric
 * creates the Application the manifest names, then the launcher activity; the main looper runs
 * while the network answers, and each activity that the app starts is started in turn. It prints
 * what each screen shows (its visible texts) and saves a screenshot of the last one under
 * target/start/. -Dstart.screen=NAME goes on to that activity (a class name under
 * com.cs.glive.activity, or a full class name) once the app has settled.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private static final String LAUNCHER = "com.cs.glive.activity.SplashActivity";
    private static final int MAX_SCREENS = 6;

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        System.setProperty("glive.server", server.baseUrl());
        System.out.println("server stand-in: " + server.baseUrl());
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());

        Activity current = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), LAUNCHER));
        for (int i = 0; i < MAX_SCREENS; i++) {
            settle(Duration.ofSeconds(20));
            report(current);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                break;
            }
            current = launch(next);
        }

        String screen = System.getProperty("start.screen", "");
        if (!screen.isEmpty()) {
            String name = screen.contains(".") ? screen : "com.cs.glive.activity." + screen;
            current = launch(new Intent().setClassName(RuntimeEnvironment.getApplication(), name));
            settle(Duration.ofSeconds(10));
            report(current);
        }
        screenshot(current);
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("start: " + type.getName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** Runs the main looper for up to the given time of the app's clock, letting the network answer. */
    private static void settle(Duration time) throws InterruptedException {
        long steps = time.toMillis() / 100;
        for (long i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
    }

    private static void report(Activity activity) {
        System.out.println("screen: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        for (String text : texts) {
            System.out.println("  text: " + text);
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private static void screenshot(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/start");
        dir.mkdirs();
        File file = new File(dir, activity.getClass().getSimpleName() + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: " + file.getPath());
    }
}
