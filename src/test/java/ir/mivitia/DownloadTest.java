/*
 * Tests the video download on ProductDetails: starting it, ending it with success or failure,
 * cancelling it, and the rule that one download runs at a time. startDownload opens product 1,
 * waits for the download button's size text, clicks it, and leaves details, download, progress and
 * video set for the calling test. App.CurrentDownloadItemID and App.CurrentDownloadID describe the
 * running download and go back to -1 when it ends, which is what the tests wait on. latestAlert
 * idles the main looper and returns the newest AlertDialog's texts, or an empty string if none is
 * showing.
 */
package ir.mivitia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ayz4sci.androidfactory.DownloadProgressView.DownloadProgressView;

import ir.mivitia.Classes.C_EncryptionUtility;
import ir.mivitia.Screens.A_Dialog;
import ir.mivitia.Screens.ProductDetails;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Job 8: downloading a video from ProductDetails. */
public class DownloadTest extends AppTestBase {
    /**
     * These fields are filled by startDownload; each test opens its own screen.
     */
    ProductDetails details;
    TextView download;
    DownloadProgressView progress;
    File video;

    private void startDownload() {
        details = ProductDetailsTest.open(1, 1);
        download = details.findViewById(R.id.download);
        progress = details.findViewById(R.id.downloadProgressView);
        // The stored video is App.videoDir, then the product title, then the .v suffix.
        video = new File(App.videoDir + "آموزش جاوا.v");
        // The button is clicked only once its text carries the file size.
        waitFor(() -> download.getText().toString().contains("مگابایت"));
        download.performClick();
        assertEquals(1, App.CurrentDownloadItemID);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.GONE, download.getVisibility());
    }

    private static String latestAlert() {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        return alert != null && alert.isShowing() ? texts(alert.getWindow().getDecorView()).toString() : "";
    }

    @Test
    public void aFinishedDownloadIsLockedAndOffersOfflinePlayAndDeleteThroughTheDialog() throws Exception {
        startDownload();
        // After a successful completion C_EncryptionUtility reports the file locked and the
        // progress view hides. stream then offers offline play, and the download button becomes
        // delete.
        completeDownload(App.CurrentDownloadID, true);
        waitFor(() -> App.CurrentDownloadID == -1);
        assertTrue(C_EncryptionUtility.IsFileLocked(video.getPath()));
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals("پخش آفلاین", ((TextView) details.findViewById(R.id.stream)).getText().toString());
        assertEquals("حذف ویدیو", download.getText().toString());

        // Streaming a stored video points App.CurrentSelectedItem.VideoFileName at the local file.
        details.findViewById(R.id.stream).performClick();
        assertEquals(video.getPath(), App.CurrentSelectedItem.VideoFileName);
        // Delete asks through A_Dialog, started for a result, and a RESULT_OK answer removes the
        // file.
        download.performClick();
        ShadowActivity.IntentForResult ask = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(A_Dialog.class.getName(), ask.intent.getComponent().getClassName());
        shadowOf(details).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertFalse(video.exists());

        // the screen opens anew to offer the download and the stream from the service again
        assertTrue(details.isFinishing());
        // Started intents are read in order until the ProductDetails restart appears, which skips
        // the viewer and dialog intents started before it.
        Intent again;
        do again = shadowOf(details).getNextStartedActivity(); // after the viewer and the dialog
        while (!again.getComponent().getClassName().equals(ProductDetails.class.getName()));
        // Reopened, the product again offers the download, and VideoFileName is a service URL.
        ProductDetails reopened = ProductDetailsTest.open(1, 1);
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.download).getVisibility());
        assertEquals("پخش آنلاین", ((TextView) reopened.findViewById(R.id.stream)).getText().toString());
        assertTrue(App.CurrentSelectedItem.VideoFileName.startsWith(service.base()));
    }

    @Test
    public void aFailedDownloadIsCleanedUpAndSaysSo() throws Exception {
        startDownload();
        // A failed completion removes the partial file and shows an alert. It also brings the
        // download button back and resets CurrentDownloadItemID to -1.
        completeDownload(App.CurrentDownloadID, false);
        waitFor(() -> App.CurrentDownloadID == -1);
        assertTrue(latestAlert().contains("بروز مشکل در دریافت فایل"));
        assertFalse(video.exists());
        assertEquals(View.VISIBLE, download.getVisibility());
        assertEquals(-1, App.CurrentDownloadItemID);
    }

    @Test
    public void cancellingRemovesTheDownloadAndBringsTheButtonBack() {
        startDownload();
        // The cancel control is found inside the progress view by its text.
        tap(progress, "لغو");
        waitFor(() -> App.CurrentDownloadID == -1);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, download.getVisibility());
    }

    @Test
    public void onlyOneDownloadRunsAtATime() {
        // Sets the fields as if item 6 with download id 40 were already running. A click then only
        // shows an alert, and CurrentDownloadItemID stays 6.
        App.CurrentDownloadItemID = 6;
        App.CurrentDownloadID = 40;
        details = ProductDetailsTest.open(1, 1);
        TextView button = details.findViewById(R.id.download);
        waitFor(() -> button.getText().toString().contains("مگابایت"));
        button.performClick();
        assertTrue(latestAlert().contains("یک محتوا در حال دانلود شدن است"));
        assertEquals(6, App.CurrentDownloadItemID);
    }
}
