/*
 * Runs the app on a simulated device from a plain main method. main passes the optional activity
 * name to start through a system property, since JUnitCore calls start without arguments, and
 * exits 0 only if start passed. start builds the first intent, follows the chain of activities it
 * starts, and reports on the screen where the chain ends.
 */
package net.taldalor.xfinityshare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * Starts the app the way the host does; not a test, and CI does not run it (README: "Start").
 * Robolectric boots the Application named in the manifest; this starts the launcher activity, or the
 * activity named as the first argument, lets the main looper run, follows the activities it starts,
 * prints the texts on the screen and saves a screenshot to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = net.taldalor.xfinityshare.application.XfinityShareClient.class)
public class Launcher {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if (args.length > 0) {
            // Read back in start; both run in this JVM.
            System.setProperty("launcher.activity", args[0]);
        }
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures()) {
            // JUnitCore only collects failures, so their traces are printed here.
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED); // the device's storage, as on a phone
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String named = System.getProperty("launcher.activity");
        if (named != null) {
            // A class that is not an Activity fails later, in asSubclass, with a
            // ClassCastException.
            intent.setClassName(RuntimeEnvironment.getApplication(), named);
        } else {
            intent.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The first MAIN and LAUNCHER activity of this package is taken; an empty list throws
            // IndexOutOfBoundsException.
            List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
            intent.setClassName(RuntimeEnvironment.getApplication(), launchers.get(0).activityInfo.name);
        }
        Activity activity = null;
        // At most five hops: a splash screen that starts a sign-in screen that starts nothing
        // gives two hops and ends on the sign-in screen. intent is set above, so the body runs at
        // least once and activity is not null afterwards.
        for (int hop = 0; intent != null && hop < 5; hop++) {
            System.out.println("start: " + intent.getComponent().getClassName());
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(cls, intent).setup().get();
            // Advances the main looper's clock three seconds, so delayed posts due in that span,
            // such as a timed move to the next screen, run before the started intents are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // getNextStartedActivity removes what it returns, so each start is followed once; the
            // application's starts are checked before the activity's own.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent == null) {
                intent = shadowOf(activity).getNextStartedActivity();
            }
            // No component means no class to build, so the chain stops at the current activity.
            if (intent != null && intent.getComponent() == null) {
                System.out.println("started, not followed: " + intent);
                intent = null;
            }
        }
        View root = activity.getWindow().getDecorView().getRootView();
        System.out.println("screen: " + activity.getClass().getName());
        printTexts(root);
        // The latest dialog may belong to an earlier hop, hence the isShowing check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
        // A zero size means no layout happened; createBitmap throws on a zero width or height.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: target/screen.png");
        }
    }

    /**
     * Depth-first; a view that is not VISIBLE is skipped with its whole subtree. Buttons and edit
     * fields print too, as they extend TextView.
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
