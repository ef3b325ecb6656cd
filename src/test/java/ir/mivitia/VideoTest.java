/*
 * Tests the lock that C_EncryptionUtility puts on files and the VideoViewer screen. lockAndUnlock
 * writes random bytes, locks them with a key, and requires the file to read as locked and changed,
 * then as unlocked and byte for byte the same. play sets the shared App.CurrentSelectedItem's file
 * and isFree before building the viewer, passing 25000 for a paid item and 0 for a free one. A
 * downloaded file must be plain while it plays and locked again after the viewer is destroyed, and
 * the stored user is checked meanwhile.
 */
package ir.mivitia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.google.android.exoplayer2.ui.PlayerView;

import ir.mivitia.Classes.C_EncryptionUtility;
import ir.mivitia.Screens.VideoViewer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/** Job 7: watching a video, and the lock on downloaded files. */
public class VideoTest extends AppTestBase {

    private static byte[] lockAndUnlock(int length, int key) throws Exception {
        byte[] original = new byte[length];
        // Seeding Random with the length makes each size's bytes the same on every run.
        new Random(length).nextBytes(original);
        File file = File.createTempFile("video", ".v");
        Files.write(file.toPath(), original);
        C_EncryptionUtility.LockFile(file.getPath(), key, true);
        assertTrue(C_EncryptionUtility.IsFileLocked(file.getPath()));
        // This must hold even for a 0-byte file, so locking must add bytes to the file, not only
        // change the ones there.
        assertFalse(java.util.Arrays.equals(original, Files.readAllBytes(file.toPath())));
        // Unlocking takes the same key as the lock and works with null as its first argument.
        C_EncryptionUtility.UnlockFile(null, file.getPath(), key);
        assertFalse(C_EncryptionUtility.IsFileLocked(file.getPath()));
        assertArrayEquals(original, Files.readAllBytes(file.toPath()));
        return original;
    }

    @Test
    public void unlockGivesBackTheLockedBytesForFilesLongerAndShorterThanTheKeyAndEmpty() throws Exception {
        // The three sizes cover a file longer than the key value, a shorter one and an empty one.
        lockAndUnlock(5000, 1000);
        lockAndUnlock(300, 1000);
        lockAndUnlock(0, 1000);
    }

    private static ActivityController<VideoViewer> play(String file, int price) {
        // The viewer reads these two fields of the shared selected item when it is created, so
        // they are set before building it.
        App.CurrentSelectedItem.VideoFileName = file;
        App.CurrentSelectedItem.isFree = price;
        return Robolectric.buildActivity(VideoViewer.class).setup();
    }

    @Test
    public void aStreamPlaysAndAPaidItemShowsTheMovingLabelWhileAFreeOneDoesNot() {
        String stream = service.base() + "files/lesson.mp4";
        VideoViewer paid = play(stream, 25000).get();
        PlayerView player = paid.findViewById(R.id.VideoView);
        // Playback starts asynchronously, so the test waits until the player reports that it is
        // playing.
        waitFor(() -> player.getPlayer().isPlaying());
        // With a price above 0, tv_lable shows, and with 0 it is GONE.
        assertEquals(View.VISIBLE, paid.findViewById(R.id.tv_lable).getVisibility());

        VideoViewer free = play(stream, 0).get();
        waitFor(() -> ((PlayerView) free.findViewById(R.id.VideoView)).getPlayer().isPlaying());
        assertEquals(View.GONE, free.findViewById(R.id.tv_lable).getVisibility());
    }

    @Test
    public void aDownloadedFileIsUnlockedToPlayAndLockedAgainOnLeavingAndTheUserIsValidated() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        App.userInfo.Id = 98; // a stored user the service doesn't hold
        App.userInfo.Phone = "09120000098";
        App.saveUser(context);
        // Resetting App.userInfo leaves the saved user only in storage, where the viewer's check
        // must find it and drop it.
        App.userInfo = new ir.mivitia.WebServices.C_User();
        File file = new File(App.videoDir + "درس.v");
        file.getParentFile().mkdirs();
        byte[] original = new byte[4000];
        new Random(1).nextBytes(original);
        Files.write(file.toPath(), original);
        // GetNewLockKey gives the key the app itself locks with, so the viewer can unlock the file
        // with it.
        C_EncryptionUtility.LockFile(file.getPath(), C_EncryptionUtility.GetNewLockKey(context, false), true);

        ActivityController<VideoViewer> viewer = play(file.getPath(), -1);
        // The bytes are already plain right after setup, so the viewer unlocks the file before it
        // plays, not afterwards.
        assertArrayEquals(original, Files.readAllBytes(file.toPath()));
        waitFor(() -> ((PlayerView) viewer.get().findViewById(R.id.VideoView)).getPlayer().isPlaying());
        // Id 0 in storage means the viewer checked the user with the service and dropped one the
        // service doesn't hold.
        waitFor(() -> App.getUser(context).Id == 0);

        viewer.pause().stop().destroy();
        // The lock may come back after destroy has returned, so the test waits for it.
        waitFor(() -> C_EncryptionUtility.IsFileLocked(file.getPath()));
    }
}
