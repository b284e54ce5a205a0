package com.fz.ilucky;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import backend.Backend;

import com.fz.ilucky.utils.ApiAddressHelper;
import com.fz.ilucky.utils.location.LocationUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (README, "Start"): starts the backend replacement, runs the app from
 * WelcomeActivity until the welcome timer opens the main screen, and saves a PNG of that screen.
 * Not part of the test run (pom excludes it); run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start(Integer.getInteger("port", 0));
        ApiAddressHelper.setRrequestUrl(backend.url());
        LocationUtil.geoCodeUrl = backend.url() + "geocoder?output=json&location=%s,%s";
        ShadowLooper main = shadowOf(Looper.getMainLooper());

        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            main.idleFor(Duration.ofMillis(100));
            next = shadowOf(welcome).getNextStartedActivity();
        }
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, next).setup().get();
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            main.idleFor(Duration.ofMillis(100));
        }

        View decor = activity.getWindow().getDecorView();
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target", "start-screen.png").getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + screen.getSimpleName() + ": " + png);
        backend.stop();
    }
}
