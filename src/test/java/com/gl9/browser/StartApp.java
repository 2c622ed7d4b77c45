/*
 * Drives one app start in Robolectric. run starts the stub server, launches the launcher activity,
 * prints the visible text of its window and saves a PNG of it, and it stops the server even when a
 * step throws. startApp runs launch, settle, finishPageLoads and settle in that order. visibleText
 * walks the laid-out view tree through collect, which drops hidden, zero-sized and fully covered
 * views, and then sorts the rest by screen position.
 */
package com.gl9.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.StubServer;

/**
 * The host's part of the start (README): launches the manifest's launcher activity, optionally with
 * a URL as a VIEW intent (-Durl=...), prints the window's visible text in screen order and writes
 * target/start.png. Not named *Test, so the normal test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start();
        try {
            Activity activity = startApp(System.getProperty("url"));
            View root = activity.getWindow().getDecorView();
            for (String line : visibleText(root)) {
                System.out.println(line);
            }
            // The bitmap matches the decor view's laid-out size, so the activity must have been
            // through layout by now, because a zero width or height makes createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(System.getProperty("start.png", "target/start.png"));
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[screenshot] " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /** Launches the app and lets it settle, as the start does. */
    static Activity startApp(String url) throws Exception {
        Activity activity = launch(url);
        settle();
        finishPageLoads(activity.getWindow().getDecorView());
        // A second settle follows because the page callbacks may post further work to the main
        // looper.
        settle();
        return activity;
    }

    /** Starts the launcher activity the way the host does, with the URL handed in as another app would. */
    static Activity launch(String url) throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Intent intent = url == null || url.isEmpty() ? main : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Setting the class explicitly sends a VIEW intent to the launcher activity instead of
        // having it resolved by its data.
        intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        // setup runs the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the background requests of the start have answered. */
    static void settle() throws InterruptedException {
        // Twenty rounds of idling and 100 ms sleeps give background threads about two seconds to
        // post their results, and the last idle runs whatever arrived during the final sleep.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A device's web view reports the start and end of the page it was asked to load; Robolectric's does not. */
    static void finishPageLoads(View view) {
        if (view instanceof WebView) {
            WebView webView = (WebView) view;
            String url = shadowOf(webView).getLastLoadedUrl();
            // A web view that was never asked to load anything gets no callbacks.
            if (url != null) {
                // Started is reported before finished, the order a device's web view uses.
                shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
                shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                finishPageLoads(group.getChildAt(i));
            }
        }
    }

    static List<String> visibleText(View root) {
        List<View> views = new ArrayList<>();
        collect(root, views);
        // Views are ordered by top edge, then by left edge. A view at x=50, y=40 comes before one
        // at x=0, y=100, and two views at y=40 go left to right.
        views.sort((a, b) -> {
            int[] pa = new int[2], pb = new int[2];
            a.getLocationOnScreen(pa);
            b.getLocationOnScreen(pb);
            return pa[1] != pb[1] ? Integer.compare(pa[1], pb[1]) : Integer.compare(pa[0], pb[0]);
        });
        List<String> lines = new ArrayList<>();
        for (View view : views) {
            CharSequence text = null;
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                // An empty text falls back to the hint, and a view with neither falls back to its
                // content description in brackets. Views with none of these add no line.
                text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            }
            if ((text == null || text.length() == 0) && view.getContentDescription() != null) {
                text = "[" + view.getContentDescription() + "]";
            }
            if (text != null && text.length() > 0) {
                lines.add(text.toString());
            }
        }
        return lines;
    }

    private static void collect(View view, List<View> out) {
        // A hidden or zero-sized view ends the walk, so none of its children are listed.
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        out.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (!covered(group, i)) {
                    collect(group.getChildAt(i), out);
                }
            }
        }
    }

    /** True when a sibling drawn above the child hides all of it behind an opaque background. */
    private static boolean covered(ViewGroup group, int index) {
        View child = group.getChildAt(index);
        Rect area = frame(child);
        // The default drawing order puts later children above earlier ones, so only siblings after
        // the child are checked.
        for (int i = index + 1; i < group.getChildCount(); i++) {
            View above = group.getChildAt(i);
            // A translucent or missing background never hides the child, even when the sibling's
            // frame contains it entirely.
            if (above.getVisibility() == View.VISIBLE && above.getBackground() != null
                    && above.getBackground().getOpacity() == PixelFormat.OPAQUE && frame(above).contains(area)) {
                return true;
            }
        }
        return false;
    }

    private static Rect frame(View view) {
        Rect rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        // Translation is cut to whole pixels. A view laid out at top 100, bottom 200 with
        // translationY 50.7 gets top 150, bottom 250.
        rect.offset((int) view.getTranslationX(), (int) view.getTranslationY());
        return rect;
    }
}
