/*
 * Boots the application under Robolectric as a first start and looks up the manifest's launcher
 * activity. If there is one, it runs the activity through its start and prints every visible text.
 * It then draws the window's root view into a PNG file.
 */
package com.brivirel.sleeptimer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The README's start command (mvn -q test -Dtest=StartApp): Robolectric creates the application and
 * launches the manifest's launcher activity, prints the texts of the visible views and saves a
 * screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // The run reaches no outside host: the app's hosts point at a closed port of this machine.
        TestApps.restart(app);
        System.out.println("Application started: " + app.getClass().getName()
                + " (" + app.getString(app.getApplicationInfo().labelRes) + ")");
        // The intent is limited to this package, so only the app's own launcher activity can
        // match.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        // With no launcher activity the run still counts as a pass, because the application itself
        // has started.
        if (found.isEmpty()) {
            System.out.println("No launcher activity in the manifest yet: the application alone runs.");
            return;
        }
        // When several activities match, the first one returned is used.
        Class<? extends Activity> type = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume. The looper idle that follows
        // runs whatever those steps posted before the views are read.
        Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        System.out.println("Launched " + type.getName() + "; visible texts:");
        printTexts(root);
        // The decor view can be 0 by 0 if it was never laid out, and createBitmap rejects a zero
        // width or height. Clamping to 1 keeps the screenshot step from throwing.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, which is the module directory
        // under Maven.
        File out = new File("target/start.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    /**
     * Walks the view tree depth-first in child order. An invisible or gone view is skipped
     * together with all its children. Every TextView subclass with non-empty text is printed,
     * including buttons.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
