package ir.mivitia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.mivitia.WebServices.C_Article;
import ir.mivitia.WebServices.C_CategoryItem;
import ir.mivitia.WebServices.C_Educational;
import ir.mivitia.WebServices.C_ProductItem;
import ir.mivitia.WebServices.C_User;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.WebService;

/**
 * Runs the app under Robolectric against the web service stand-in on this machine, and plays the
 * host's part: storage access, the download service and the media decoder.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static WebService service;

    @BeforeClass
    public static void startService() throws Exception {
        if (service == null)
            service = new WebService(0);
        System.setProperty("mivitia.soap.url", service.soapUrl());
    }

    @Before
    public void resetApp() {
        System.setProperty("mivitia.soap.url", service.soapUrl());
        ShadowEnvironment.addExternalDir("external"); // the device's shared storage volume
        setStorageAccess(true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        App.userInfo = new C_User();
        App.userPurchases.clear();
        App.CurrentSelectedItem = new C_ProductItem();
        App.CurrentSelectedCategory = new C_CategoryItem();
        App.CurrentSelectedArticle = new C_Article();
        App.CurrentSelectedEducation = new C_Educational();
        App.CurrentDownloadID = -1;
        App.CurrentDownloadItemID = -1;
    }

    /** From here on the service answers with a home row, a product and a course detail that lack their fields. */
    protected static void serviceFails() throws Exception {
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        broken.createContext("/", exchange -> {
            byte[] reply = "<r><HomePageItem/><GetProductResult/><GetEducateDetailResult/></r>".getBytes();
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        broken.start();
        System.setProperty("mivitia.soap.url", "http://127.0.0.1:" + broken.getAddress().getPort() + "/");
    }

    /** All-files access, as the settings screen grants or refuses it. */
    protected static void setStorageAccess(boolean granted) {
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setPackagesForUid(app.getApplicationInfo().uid, app.getPackageName());
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode("android:manage_external_storage",
                app.getApplicationInfo().uid, app.getPackageName(), granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /** Runs the main looper, its clock moving on, until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            if (condition.getAsBoolean())
                return;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    protected static Intent nextStarted(Activity activity) {
        Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return found[0];
    }

    /** The texts of the visible TextViews under the view. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE)
            return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    /** The visible view under root whose text is the given one. */
    protected static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE)
            return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()))
            return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** A_Menu as it opens, its update check's dialog (the stand-in has a newer version) taken off. */
    protected static ir.mivitia.Screens.A_Menu openMenu() {
        ir.mivitia.Screens.A_Menu menu = org.robolectric.Robolectric.buildActivity(ir.mivitia.Screens.A_Menu.class).setup().get();
        org.junit.Assert.assertEquals(ir.mivitia.Screens.A_Dialog.class.getName(), nextStarted(menu).getComponent().getClassName());
        return menu;
    }

    /** Taps the view showing the text, as a finger lands on the nearest clickable view around it. */
    protected static void tap(View root, String text) {
        View view = withText(root, text);
        while (!view.hasOnClickListeners())
            view = (View) view.getParent();
        view.performClick();
    }

    /** The system download service's part: fetches the request's file to its destination. */
    protected static void completeDownload(long id, boolean succeed) throws Exception {
        DownloadManager dm = (DownloadManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = Shadow.extract(((ShadowDownloadManager) Shadow.extract(dm)).getRequest(id));
        if (succeed) {
            File destination = new File(request.getDestination().getPath());
            destination.getParentFile().mkdirs();
            try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                Files.copy(in, destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            request.setTotalSize(destination.length());
            request.setBytesSoFar(destination.length());
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        } else
            request.setStatus(DownloadManager.STATUS_FAILED);
    }
}
