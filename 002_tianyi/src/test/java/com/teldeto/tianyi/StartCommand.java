/*
 * Walks the app from AppStart to MainActivity as one loop: each round waits 1500 ms, records the
 * current screen with show, stops if that screen is MainActivity, and otherwise lets act play the
 * user's part and launches the activity the screen started next. READ_PHONE_STATE is granted first
 * so that AppStart does not stop at the permission request. show gathers the texts through collect
 * and renders the decor view to a file. The loop allows at most seven screens: on step 7, if the
 * screen is still not MainActivity, step > 6 holds and the walk fails.
 */
package com.teldeto.tianyi;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldeto.tianyi.ui.AppStart;
import com.teldeto.tianyi.ui.InterestSelectedActivity;
import com.teldeto.tianyi.ui.MainActivity;
import com.teldeto.tianyi.ui.RookieGuideActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The start command (README): starts the stand-in server, launches the launcher activity under
 * Robolectric in a 480x800 window, follows each started activity to the main screen as a
 * first-time user would, and prints what each screen shows and writes a PNG of it to
 * 002_tianyi/target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class StartCommand extends AppTestCase {

    @Test
    public void start() throws Exception {
        System.out.println("Stand-in server at " + server.getBaseUrl());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Activity screen = launch(new Intent(app, AppStart.class));
        for (int step = 1; ; step++) {
            idleFor(1500);
            show(step, screen);
            if (screen instanceof MainActivity) {
                break;
            }
            if (step > 6) {
                throw new AssertionError("the main screen was not reached");
            }
            act(screen);
            screen = launch(nextStarted(screen, 20000));
        }
    }

    /** What a user does on each screen before the main one. */
    private static void act(Activity screen) {
        if (screen instanceof RookieGuideActivity) {
            ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
            // The redirect button stays hidden until the last page, so the pager jumps to index
            // count - 1 (page 2 of 3) before the tap.
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            click(screen, R.id.btn_redirect);
        } else if (screen instanceof InterestSelectedActivity) {
            // senior high (the third stage), then its first grade
            pick(screen, R.id.rv_interest_second, 2);
            pick(screen, R.id.rv_interest_thirdly, 0);
        }
    }

    private static void pick(final Activity screen, final int list, int position) {
        // The lists fill only after their data arrives, so this waits up to 15 s for the first
        // rows instead of tapping an empty list.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView items = (RecyclerView) screen.findViewById(list);
                return items != null && items.getChildCount() > 0;
            }
        }, 15000);
        ((RecyclerView) screen.findViewById(list)).getChildAt(position).performClick();
        idleFor(300);
    }

    private static void show(int step, Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("== Screen " + step + ": " + screen.getClass().getSimpleName());
        for (String text : texts) {
            System.out.println("   " + text);
        }
        // With the 480dp x 800dp mdpi qualifier the density is 1, so the decor view and this
        // bitmap are 480x800 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // A new ARGB bitmap starts out transparent, so white fills whatever the window does not
        // draw.
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // For example, 3-MainActivity.png. A later run with the same step and screen overwrites
        // the file.
        File png = new File(dir, step + "-" + screen.getClass().getSimpleName() + ".png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("   picture: " + png.getAbsolutePath());
    }

    private static void collect(View view, List<String> texts) {
        // Skipping a view that is not VISIBLE also skips its whole subtree, so hidden texts are
        // never listed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are dropped. Any TextView subclass, such as a Button or an EditText, is
        // listed too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
