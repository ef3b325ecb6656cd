/*
 * Tests ProductDetails and, for the failure case, A_EduDetails. open sets the Id and Type of
 * App.CurrentSelectedItem the way a list would, builds ProductDetails and waits for pageLoading to
 * turn GONE; BuyTest and DownloadTest reuse it to reach a loaded screen. Product 2 of type 1 shows
 * a description, a file size and related parts. Product 5 of type 2 shows an album whose images
 * open ImageZoom and whose videos open VideoViewer.
 */
package ir.mivitia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.mivitia.Screens.A_EduDetails;
import ir.mivitia.Screens.A_MoreInfo;
import ir.mivitia.Screens.ImageZoom;
import ir.mivitia.Screens.ProductDetails;
import ir.mivitia.Screens.VideoViewer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Job 5: product details, and a course's as they fail alike. */
public class ProductDetailsTest extends AppTestBase {

    // as a list hands it on
    static ProductDetails open(int productId, int type) {
        App.CurrentSelectedItem.Id = productId;
        App.CurrentSelectedItem.Type = type;
        ProductDetails details = Robolectric.buildActivity(ProductDetails.class).setup().get();
        waitFor(() -> details.findViewById(R.id.pageLoading).getVisibility() == View.GONE);
        return details;
    }

    private static String text(ProductDetails details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheProductItsRelatedPartsMoreInfoAndTheFileSize() {
        // The screen fills App.CurrentSelectedItem's Title from the service; open sets only Id and
        // Type.
        ProductDetails details = open(2, 1);
        assertEquals("جاوا پیشرفته قسمت ۱", App.CurrentSelectedItem.Title);
        assertEquals("برنامه نویسی همروند ...", text(details, R.id.desc));
        waitFor(() -> text(details, R.id.download).contains("مگابایت"));

        // the other part of the same parent, not this one
        LinearLayout related = details.findViewById(R.id.LL_Related);
        // One related entry is expected, the sibling part, with product 2 itself left out.
        waitFor(() -> related.getChildCount() == 1);
        assertTrue(texts(related).contains("جاوا پیشرفته قسمت ۲"));

        details.findViewById(R.id.moreInf).performClick();
        Intent more = nextStarted(details);
        assertEquals(A_MoreInfo.class.getName(), more.getComponent().getClassName());
        // A_MoreInfo is built with the intent ProductDetails started, and it shows
        // App.CurrentSelectedItem.MoreInfo.
        A_MoreInfo info = Robolectric.buildActivity(A_MoreInfo.class, more).setup().get();
        assertTrue(texts(info.getWindow().getDecorView()).contains(App.CurrentSelectedItem.MoreInfo));
    }

    @Test
    public void aProductOrCourseWhoseDetailsFailToArriveClosesItsScreenAndSaysSo() throws Exception {
        serviceFails();
        // Each screen is built with whatever App selections earlier code left. With a failing
        // service, each must finish and toast the connection message.
        for (Class<? extends android.app.Activity> screen : List.of(ProductDetails.class, A_EduDetails.class)) {
            android.app.Activity details = Robolectric.buildActivity(screen).setup().get();
            waitFor(details::isFinishing);
            assertEquals("لطفاً اتصال اینترنت خود را چک کنید!", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void albumImagesOpenImageZoomAndVideosTheVideoViewer() {
        ProductDetails details = open(5, 2);
        // Type 2 hides tv_time and lists three album entries, each a group whose first child is
        // the clickable element.
        assertEquals(View.GONE, details.findViewById(R.id.tv_time).getVisibility());
        LinearLayout albums = details.findViewById(R.id.LL_Related);
        assertEquals(3, albums.getChildCount());

        ((ViewGroup) albums.getChildAt(0)).getChildAt(0).performClick();
        Intent zoom = nextStarted(details);
        assertEquals(ImageZoom.class.getName(), zoom.getComponent().getClassName());
        // The IMG_URL extra carries the full image URL, which ends in the served file path.
        assertTrue(zoom.getStringExtra("IMG_URL").endsWith("/files/design-1.png"));

        ((ViewGroup) albums.getChildAt(2)).getChildAt(0).performClick();
        assertEquals(VideoViewer.class.getName(), nextStarted(details).getComponent().getClassName());
        // A video entry sets VideoFileName to the served video URL before VideoViewer starts.
        assertTrue(App.CurrentSelectedItem.VideoFileName.endsWith("/files/making-of.mp4"));
    }
}
