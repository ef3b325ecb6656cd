/*
 * Drives the articles tab, the PDF viewer activity and the downloaded tab of A_Menu under
 * Robolectric, and checks views, started intents and the static App fields they leave behind.
 * menuOnTab opens the menu and clicks a tab by its index. page finds a fragment's root view by
 * class, so a test can reach the views inside a tab; CoursesTest and HomeFeedTest reuse it.
 * storedFile copies a file from the test service's files path into App.articleDir or App.videoDir,
 * so a test places stored content before it opens the screen that lists it.
 */
package ir.mivitia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.mivitia.Fragments.F_Category;
import ir.mivitia.Fragments.F_Downloaded;
import ir.mivitia.Fragments.F_Setting;
import ir.mivitia.Screens.A_Menu;
import ir.mivitia.Screens.A_PDFViewer;
import ir.mivitia.Screens.VideoViewer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** Jobs 9, 10 and 11: articles, the article viewer and the downloaded tab. */
public class ArticlesTest extends AppTestBase {

    /**
     * Clicks the child at the given index of R.id.tabs, so which tab a number reaches depends on
     * the order of those children in the layout.
     */
    private static A_Menu menuOnTab(int tab) {
        A_Menu menu = openMenu();
        ((LinearLayout) menu.findViewById(R.id.tabs)).getChildAt(tab).performClick();
        return menu;
    }

    /**
     * Searches every fragment in the support fragment manager, not only the visible one, and
     * returns the root view of the first fragment of the given class. If no fragment matches, it
     * fails with an AssertionError carrying the class's simple name. It returns null for a
     * fragment whose view has not been created.
     */
    static View page(A_Menu menu, Class<? extends Fragment> tab) {
        for (Fragment f : menu.getSupportFragmentManager().getFragments())
            if (tab.isInstance(f))
                return f.getView();
        throw new AssertionError(tab.getSimpleName());
    }

    @Test
    public void listsThatArriveAfterTheirTabIsGoneBuildNothing() throws Exception {
        // The two fragments are added without a container and removed at once, so any list they
        // requested arrives after they have left the manager. The test asserts nothing and passes
        // as long as no exception escapes while those late lists are delivered.
        FragmentManager fragments = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
        Fragment articles = new F_Category(), courses = new F_Setting();
        fragments.beginTransaction().add(articles, null).add(courses, null).commitNow();
        fragments.beginTransaction().remove(articles).remove(courses).commitNow();
        for (int i = 0; i < 40; i++) { // time for both lists to arrive and be handed to the main thread
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aLinkArticleOpensItsLinkAndAFileArticleIsDownloadedFirstThenOpened() throws Exception {
        A_Menu menu = menuOnTab(1);
        LinearLayout list = page(menu, F_Category.class).findViewById(R.id.LL_CatContainer);
        // Three rows are expected here; the taps below find rows by their visible title text.
        waitFor(() -> list.getChildCount() == 3);

        tap(list, "وبلاگ آموزشی");
        // A link article starts ACTION_VIEW on its URL instead of downloading anything.
        Intent link = nextStarted(menu);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.org/blog", link.getDataString());

        // A file article that is not yet stored starts a download, and App.CurrentDownloadItemID
        // takes its id, 1 here. Once completeDownload is called with true for
        // App.CurrentDownloadID, the PDF viewer is started.
        tap(list, "راهنمای نصب");
        assertEquals(1, App.CurrentDownloadItemID);
        completeDownload(App.CurrentDownloadID, true);
        Intent viewer = nextStarted(menu);
        assertEquals(A_PDFViewer.class.getName(), viewer.getComponent().getClassName());
        // The stored path is App.articleDir, then the title, then the .a suffix. The viewer finds
        // it through App.CurrentSelectedArticle.Url.
        File stored = new File(App.articleDir + "راهنمای نصب.a");
        assertEquals(stored.getPath(), App.CurrentSelectedArticle.Url);

        // once stored it opens at once
        tap(list, "راهنمای نصب");
        assertEquals(A_PDFViewer.class.getName(), nextStarted(menu).getComponent().getClassName());
        // CurrentDownloadItemID staying at -1 shows the second tap started no new download.
        assertEquals(-1, App.CurrentDownloadItemID);
    }

    /**
     * Builds the path as dir + name by plain concatenation, so dir must end with a separator. It
     * creates the parent folders, then copies the bytes served at service.base() + files/ +
     * served. Files.copy without options throws if the target already exists, so a name can be
     * stored only once unless it is deleted first.
     */
    private static File storedFile(String dir, String name, String served) throws Exception {
        File file = new File(dir + name);
        file.getParentFile().mkdirs();
        try (InputStream in = new URL(service.base() + "files/" + served).openStream()) {
            Files.copy(in, file.toPath());
        }
        return file;
    }

    @Test
    public void theViewerShowsOnePageAtATimeAndClosesOnAnUnreadableFile() throws Exception {
        // The viewer reads its file path from App.CurrentSelectedArticle.Url during setup, so the
        // path is set before the activity is built.
        App.CurrentSelectedArticle.Url = storedFile(App.articleDir, "خلاصه درس.a", "summary.pdf").getPath();
        ActivityController<A_PDFViewer> controller = Robolectric.buildActivity(A_PDFViewer.class).setup();
        A_PDFViewer viewer = controller.get();
        TextView pageNum = viewer.findViewById(R.id.pageNum);
        // The page label reads current / total, and this file is expected to have three pages. On
        // the first page the prev button is invisible.
        waitFor(() -> "1 / 3".contentEquals(pageNum.getText()));
        assertTrue(((ImageView) viewer.findViewById(R.id.IV_Page)).getDrawable() != null);
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.prev).getVisibility());
        viewer.findViewById(R.id.next).performClick();
        waitFor(() -> "2 / 3".contentEquals(pageNum.getText()));
        viewer.findViewById(R.id.prev).performClick();
        waitFor(() -> "1 / 3".contentEquals(pageNum.getText()));
        // The first viewer is taken through pause, stop and destroy before a second viewer is
        // built.
        controller.pause().stop().destroy();

        // A file whose bytes are not a PDF must make the viewer finish itself during setup.
        File broken = new File(App.articleDir + "خراب.a");
        Files.write(broken.toPath(), "not a pdf".getBytes());
        App.CurrentSelectedArticle.Url = broken.getPath();
        assertTrue(Robolectric.buildActivity(A_PDFViewer.class).setup().get().isFinishing());
    }

    @Test
    public void theDownloadedTabListsStoredVideosAndArticlesOrSaysNothingIsThere() throws Exception {
        // With nothing stored, the tab shows R.id.LL_no_book. That menu is finished, and a second
        // one is built only after the files exist.
        A_Menu empty = menuOnTab(2);
        assertTrue(empty.findViewById(R.id.LL_no_book).isShown());
        empty.finish();

        File video = storedFile(App.videoDir, "آموزش جاوا.v", "lesson.mp4");
        File article = storedFile(App.articleDir, "خلاصه درس.a", "summary.pdf");
        A_Menu menu = menuOnTab(2);
        RecyclerView videos = page(menu, F_Downloaded.class).findViewById(R.id.recycler_view);
        View buttons = menu.findViewById(R.id.LL_Btns);
        // Waits until the button strip and the video RecyclerView are both shown and the list
        // holds the one stored video.
        waitFor(() -> buttons.isShown() && videos.isShown() && videos.getChildCount() == 1);
        tap(videos, "آموزش جاوا");
        assertEquals(VideoViewer.class.getName(), nextStarted(menu).getComponent().getClassName());
        // A stored video reaches VideoViewer through its local path in
        // App.CurrentSelectedItem.VideoFileName.
        assertEquals(video.getPath(), App.CurrentSelectedItem.VideoFileName);

        // tv_article_btn switches the same F_Downloaded page to its article list in
        // R.id.LL_Container.
        menu.findViewById(R.id.tv_article_btn).performClick();
        LinearLayout articles = page(menu, F_Downloaded.class).findViewById(R.id.LL_Container);
        assertTrue(articles.isShown());
        tap(articles, "خلاصه درس");
        assertEquals(A_PDFViewer.class.getName(), nextStarted(menu).getComponent().getClassName());
        assertEquals(article.getPath(), App.CurrentSelectedArticle.Url);
    }
}
