/*
 * Tests the home feed: an AlbumsAdapter list inside A_Menu's view pager, built from C_HomePageItem
 * entries served by the test service. bind creates a holder on a throwaway FrameLayout and binds
 * one position directly, so any entry can be inspected whether or not it is on screen. Taps are
 * judged by the intent they start and by the App.CurrentSelectedItem or CurrentSelectedCategory
 * they set. fling sends a touch sequence through the activity, so the slide banner receives it as
 * a swipe.
 */
package ir.mivitia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;

import ir.mivitia.Adapters.AlbumsAdapter;
import ir.mivitia.CustomViews.CV_SlideBanner;
import ir.mivitia.Fragments.F_Home;
import ir.mivitia.Screens.A_AllCatItems;
import ir.mivitia.Screens.A_Menu;
import ir.mivitia.Screens.ProductDetails;
import ir.mivitia.WebServices.C_HomePageItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Job 2: the home feed, from A_Menu's home tab. */
public class HomeFeedTest extends AppTestBase {

    @Test
    public void rowsAndBannersComeFromTheServiceAndOpenWhatTheirDataNames() {
        A_Menu menu = openMenu();
        RecyclerView feed = menu.findViewById(R.id.ns_viewpager).findViewById(R.id.recycler_view);
        // Six entries are expected. The checks below use positions 0, 2, 3 and 5 as banners and
        // positions 1 and 4 as titled rows.
        waitFor(() -> feed.getAdapter() != null && feed.getChildCount() > 1);
        AlbumsAdapter adapter = (AlbumsAdapter) feed.getAdapter();
        assertEquals(6, adapter.getItemCount());

        // a titled row: its visible products, highest OrderNumber first
        AlbumsAdapter.MyViewHolder row = bind(menu, adapter, 1);
        // texts lists views in order, so part 1 having the larger index means it sits after part 2
        // in the row.
        List<String> shown = texts(row.itemView);
        assertTrue(shown.contains("برنامه نویسی"));
        assertFalse(shown.contains("پیش نویس پنهان"));
        assertEquals(3, row.LL_Container.getChildCount());
        assertTrue(shown.indexOf("جاوا پیشرفته قسمت ۱") > shown.indexOf("جاوا پیشرفته قسمت ۲"));
        tap(row.itemView, "آموزش جاوا");
        assertEquals(1, App.CurrentSelectedItem.Id);
        assertEquals(ProductDetails.class.getName(), nextStarted(menu).getComponent().getClassName());

        // More opens the row's category; a row titled «جدید» has none
        waitFor(() -> adapter.categoryItems.size() == 2);
        row.TV_More.performClick();
        assertEquals(A_AllCatItems.class.getName(), nextStarted(menu).getComponent().getClassName());
        assertEquals(1, App.CurrentSelectedCategory.Id);
        // Position 4 is the row whose title hides More.
        assertEquals(View.GONE, bind(menu, adapter, 4).TV_More.getVisibility());

        // banners: p opens the product, c the category grid, u the link; ╚ makes a slide banner
        bind(menu, adapter, 0).IV_banner.performClick();
        // Position 0's banner targets product 2, position 2's targets category 2, and position 5's
        // targets a link with a scheme.
        assertEquals(2, App.CurrentSelectedItem.Id);
        assertEquals(ProductDetails.class.getName(), nextStarted(menu).getComponent().getClassName());
        bind(menu, adapter, 2).IV_banner.performClick();
        assertEquals(A_AllCatItems.class.getName(), nextStarted(menu).getComponent().getClassName());
        assertEquals(2, App.CurrentSelectedCategory.Id);
        bind(menu, adapter, 5).IV_banner.performClick();
        Intent link = nextStarted(menu);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.org/offer", link.getDataString());
        AlbumsAdapter.MyViewHolder slide = bind(menu, adapter, 3);
        // A slide banner shows slideBanner with three images in its ViewFlipper and hides the
        // single IV_banner.
        assertEquals(View.VISIBLE, slide.slideBanner.getVisibility());
        assertEquals(View.GONE, slide.IV_banner.getVisibility());
        assertEquals(3, ((android.widget.ViewFlipper) slide.slideBanner.findViewById(R.id.view_flipper)).getChildCount());
    }

    @Test
    public void aBannerWithNoKnownTargetOrALinkNoAppOpensDoesNothingWhenTapped() {
        A_Menu menu = openMenu();
        RecyclerView feed = menu.findViewById(R.id.ns_viewpager).findViewById(R.id.recycler_view);
        waitFor(() -> feed.getAdapter() != null);
        AlbumsAdapter adapter = (AlbumsAdapter) feed.getAdapter();
        // Adds two banners. Data x has no known prefix, and the u banner's link has no scheme; the
        // test expects no app to open it.
        for (String data : new String[]{"x", "uwww.example.org/offer"}) {
            C_HomePageItem banner = new C_HomePageItem();
            banner.Type = 1;
            banner.Data = data;
            banner.BannerUrl = service.base() + "files/banner-plain.png";
            adapter.albumList.add(banner);
        }

        // the holder of a product banner, recycled for the banner with no target
        AlbumsAdapter.MyViewHolder holder = bind(menu, adapter, 0);
        // Rebinding a holder that showed a product banner must clear its click listener when the
        // new banner has no target.
        adapter.onBindViewHolder(holder, 6);
        assertFalse(holder.IV_banner.hasOnClickListeners());

        // checkActivities(true) makes the shadow application throw when a started intent resolves
        // to no activity, so this click passes only if the adapter does not launch the link
        // unguarded.
        shadowOf(menu.getApplication()).checkActivities(true);
        adapter.onBindViewHolder(holder, 7);
        holder.IV_banner.performClick();
    }

    @Test
    public void aFailedFeedHidesTheLoadingLayerAndSaysSo() throws Exception {
        serviceFails();
        A_Menu menu = Robolectric.buildActivity(A_Menu.class).setup().get();
        View loading = ArticlesTest.page(menu, F_Home.class).findViewById(R.id.Loading);
        // After serviceFails, the home fragment must hide its Loading layer and show the
        // connection toast.
        waitFor(() -> loading.getVisibility() == View.GONE);
        assertEquals("لطفاً اتصال اینترنت خود را چک کنید!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFlingAcrossTheSlideBannerShowsTheNextOrPreviousImage() {
        A_Menu menu = openMenu();
        RecyclerView feed = menu.findViewById(R.id.ns_viewpager).findViewById(R.id.recycler_view);
        waitFor(() -> feed.getChildCount() > 1);
        // Scrolling brings the slide banner at position 3 into a bound holder, so its place in the
        // window can be measured.
        feed.scrollToPosition(3);
        waitFor(() -> feed.findViewHolderForAdapterPosition(3) != null);
        CV_SlideBanner banner = ((AlbumsAdapter.MyViewHolder) feed.findViewHolderForAdapterPosition(3)).slideBanner;
        ViewFlipper flipper = banner.findViewById(R.id.view_flipper);
        int[] at = new int[2];
        banner.getLocationInWindow(at);
        // The stroke runs along the banner's vertical middle, between 25% and 75% of its width, in
        // the window coordinates the activity dispatches.
        float y = at[1] + banner.getHeight() / 2f, right = at[0] + banner.getWidth() * 0.75f, left = at[0] + banner.getWidth() * 0.25f;

        int shown = flipper.getDisplayedChild();
        fling(menu, right, left, y);
        // A right-to-left stroke shows the next image, wrapping modulo the three images, and a
        // left-to-right stroke goes back to the first one shown.
        assertEquals((shown + 1) % 3, flipper.getDisplayedChild());
        fling(menu, left, right, y);
        assertEquals(shown, flipper.getDisplayedChild());
    }

    /** A finger's quick stroke across the screen, from x0 to x1 at height y. */
    private static void fling(A_Menu menu, float x0, float x1, float y) {
        // All events share the down time t. Four moves at 10 ms steps put the finger 1/5 to 4/5 of
        // the way, and UP at t+50 lands on x1. For example, from 300 to 100 the moves fall at 260,
        // 220, 180 and 140.
        long t = SystemClock.uptimeMillis();
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        for (int i = 1; i <= 4; i++)
            menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y, 0));
        menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x1, y, 0));
    }

    private static AlbumsAdapter.MyViewHolder bind(A_Menu menu, AlbumsAdapter adapter, int position) {
        // Passes viewType 0 whatever the position; the FrameLayout serves only as the parent for
        // inflation.
        AlbumsAdapter.MyViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(menu), 0);
        adapter.onBindViewHolder(holder, position);
        return holder;
    }
}
