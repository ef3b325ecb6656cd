/*
 * Drives the Splash launcher screen through its storage-access branches. With access already
 * granted, Splash creates App's four folders, drops a stored user the service doesn't know and
 * starts A_Menu, and only once. Without access it shows a dialog whose positive button opens the
 * all-files access settings screen for result with code 1. That result then decides whether the
 * folders get made before A_Menu opens. askForStorage holds the dialog-to-settings steps that the
 * two no-access tests share.
 */
package ir.mivitia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import ir.mivitia.Screens.A_Menu;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

public class SplashTest extends AppTestBase {

    @Test
    public void withStorageAccessMakesFoldersDropsAnUnknownUserAndOpensTheMenuOnce() {
        Context context = RuntimeEnvironment.getApplication();
        App.userInfo.Id = 99; // a stored user the service doesn't hold
        App.userInfo.Phone = "09120000099";
        // The user is saved before the activity is built, so Splash finds it on disk at start.
        App.saveUser(context);

        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals(A_Menu.class.getName(), nextStarted(splash).getComponent().getClassName());
        for (String dir : new String[]{App.AppDir, App.videoDir, App.articleDir, App.iconDir})
            assertTrue(dir, new File(dir).isDirectory());
        // Id 0 in storage means Splash has already removed the unknown user by this point.
        assertEquals(0, App.getUser(context).Id);

        // Running five seconds of delayed main-looper tasks must start no second screen and leave
        // Splash finishing, so it moves on exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aNetworkAnsweringWithAPageThatIsNotTheServicesStillOpensTheMenu() {
        System.setProperty("mivitia.soap.url", service.base() + "files/none"); // an empty page, as a Wi-Fi sign-in gives
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // A page the app can't read as the service's answer must still end in A_Menu rather than
        // leaving the app stuck on Splash.
        assertEquals(A_Menu.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    /**
     * Waits for Splash's dialog, taps its positive button and checks that the settings screen was
     * started for result with request code 1; the caller later answers that request.
     */
    private ShadowActivity.IntentForResult askForStorage(Splash splash) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the click's work on the main looper run before the started intents are read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.intent.getAction());
        assertEquals(1, settings.requestCode);
        // The for-result intent also sits in the plain started list, and taking it out here lets
        // the caller's later nextStarted see A_Menu instead.
        shadowOf(splash).getNextStartedActivity(); // the settings screen
        return settings;
    }

    @Test
    public void withoutStorageAccessAsksThenGoesOnOnceTheSettingsScreenGrantsIt() {
        // The app starts without all-files access, so Splash has to ask.
        setStorageAccess(false);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        ShadowActivity.IntentForResult settings = askForStorage(splash);

        // Access is granted before the result arrives, as the settings screen would grant it, so
        // Splash's result handling finds the permission and makes the folders.
        setStorageAccess(true);
        shadowOf(splash).receiveResult(settings.intent, Activity.RESULT_OK, null);
        assertEquals(A_Menu.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertTrue(new File(App.videoDir).isDirectory());
    }

    @Test
    public void deniedStorageAccessOpensTheMenuWithoutFolders() {
        setStorageAccess(false);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        ShadowActivity.IntentForResult settings = askForStorage(splash);

        // With a cancelled result and access still off, Splash still opens A_Menu but creates no
        // video folder.
        shadowOf(splash).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        Intent next = nextStarted(splash);
        assertEquals(A_Menu.class.getName(), next.getComponent().getClassName());
        assertFalse(new File(App.videoDir).exists());
    }
}
