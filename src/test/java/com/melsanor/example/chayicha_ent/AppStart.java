/*
 * Exercises the real start-up path rather than a chosen activity. PackageManager is asked which
 * activity answers the launcher intent, and that class is built with the same intent. Changing the
 * launcher entry in the manifest therefore changes what this run shows. The 360 by 640 dp xhdpi
 * configuration and native graphics mode make the saved image a drawn, phone-sized screen.
 */
package com.melsanor.example.chayicha_ent;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import webservice.WebServiceStandIn;

// Starts the app as Android does: the web-service stand-in, then the activity the manifest marks MAIN/LAUNCHER,
// through the launcher intent. Writes the screen to target/start.png and prints the title and the visible texts.
// Run by `mvn test -Dtest=AppStart`; the normal test run leaves it out.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        WebServiceStandIn service = new WebServiceStandIn(Paths.get(WebServiceStandIn.DATA));
        service.useAsProxy();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        // The explicit class name makes the intent look as it would after the launcher has
        // resolved it.
        launcher.setClassName(found.activityInfo.packageName, found.activityInfo.name);
        Activity activity = Robolectric.buildActivity(
                Class.forName(found.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();

        View screen = activity.getWindow().getDecorView();
        // The decor view is sized by the time setup() returns, so its size sets the bitmap's: 360
        // dp at xhdpi, density 2, is 720 pixels wide and 640 dp is 1280 high.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println(found.activityInfo.name + ": " + activity.getTitle());
        printTexts(screen);
        System.out.println("screen written to target/start.png");
        service.stop();
    }

    private static void printTexts(View view) {
        // Hidden views and their whole subtrees are skipped, so only texts a user could see are
        // printed.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out, and each printed line is indented by two spaces under the
        // activity line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
