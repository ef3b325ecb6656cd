/*
 * The start command's launcher (see README): the app as its host runs it. It starts the web
 * service stand-in on 127.0.0.1, then has Robolectric launch the manifest's launcher activity
 * against it, doing the host's part (the storage access that the settings screen grants) until
 * A_Menu shows; once the home feed's images on the screen are in, it prints what the main screen
 * shows and saves a PNG of it to target/start.png.
 * It runs under Robolectric's JUnit runner, so it lives with the host's classes.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        WebService service = new WebService(Integer.getInteger("port", 0));
        System.setProperty("mivitia.soap.url", service.soapUrl());
        System.out.println("web service stand-in at " + service.soapUrl());

        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("external");
        shadowOf(app.getPackageManager()).setPackagesForUid(app.getApplicationInfo().uid, app.getPackageName());
        setStorageAccess(app, AppOpsManager.MODE_ERRORED); // a new install has no all-files access
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();

        for (int i = 0; i < 200 && !screen.getClass().getSimpleName().equals("A_Menu"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                System.out.println("dialog: " + texts(dialog.getWindow().getDecorView()));
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                continue;
            }
            ShadowActivity.IntentForResult forResult = shadowOf(screen).getNextStartedActivityForResult();
            if (forResult != null && Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION.equals(forResult.intent.getAction())) {
                System.out.println("settings screen: all-files access granted");
                setStorageAccess(app, AppOpsManager.MODE_ALLOWED);
                shadowOf(screen).getNextStartedActivity();
                shadowOf(screen).receiveResult(forResult.intent, Activity.RESULT_OK, null);
                continue;
            }
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null && next.getComponent() != null)
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
            Thread.sleep(20);
        }
        // the home feed's rows come from the web service, and Glide puts their images in: wait until
        // every image that Glide fills on the screen (the banner's, the first row's cards) holds it
        for (int i = 0; i < 200 && imagesShown(screen.getWindow().getDecorView()) <= 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View decor = screen.getWindow().getDecorView();
        System.out.println("screen: " + screen.getClass().getName());
        System.out.println("shows: " + texts(decor));
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/start.png");
        service.stop();
    }

    static void setStorageAccess(Application app, int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode("android:manage_external_storage",
                app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    /** How many images that Glide fills show on the screen in view, or -1 while one of them is still empty. */
    static int imagesShown(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect()))
            return 0;
        if (view instanceof ImageView && view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) != null)
            return ((ImageView) view).getDrawable() != null ? 1 : -1;
        int shown = 0;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                int child = imagesShown(((ViewGroup) view).getChildAt(i));
                if (child < 0)
                    return -1;
                shown += child;
            }
        return shown;
    }

    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (!view.isShown())
            return "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            sb.append(" | ").append(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
        return sb.toString();
    }
}
