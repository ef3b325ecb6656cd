/*
 * Tests the courses list held by the F_Setting fragment of A_Menu, and the A_EduDetails screen. A
 * course appears either as a single CV_AppMenuItem row or inside a LinearLayout that pairs two.
 * Clicking a course fills App.CurrentSelectedEducation and starts A_EduDetails. The details screen
 * reads the course from App.CurrentSelectedEducation, so Id, Title and Price are set before it is
 * built.
 */
package ir.mivitia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.exoplayer2.ui.PlayerView;

import ir.mivitia.CustomViews.CV_AppMenuItem;
import ir.mivitia.Fragments.F_Setting;
import ir.mivitia.Screens.A_EduDetails;
import ir.mivitia.Screens.A_Menu;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** Job 12: the courses tab and a course's details. */
public class CoursesTest extends AppTestBase {

    @Test
    public void coursesShowAsFullRowsOrTwoARowAndOpenTheirDetails() {
        A_Menu menu = openMenu();
        // LL_EduContainer is expected to hold two children, one full row and one pair, and a
        // hidden course's title must be absent.
        LinearLayout courses = ArticlesTest.page(menu, F_Setting.class).findViewById(R.id.LL_EduContainer);
        waitFor(() -> courses.getChildCount() == 2);
        assertTrue(courses.getChildAt(0) instanceof CV_AppMenuItem); // ViewType 1: a row of its own
        LinearLayout pair = (LinearLayout) courses.getChildAt(1);
        assertEquals(2, pair.getChildCount());
        List<String> shown = texts(courses);
        assertTrue(shown.contains("طراحی رابط کاربری"));
        assertFalse(shown.contains("دوره بایگانی شده"));

        courses.getChildAt(0).performClick();
        // Clicking the full row selects course 1.
        assertEquals(1, App.CurrentSelectedEducation.Id);
        assertEquals(A_EduDetails.class.getName(), nextStarted(menu).getComponent().getClassName());
    }

    @Test
    public void detailsShowTheCourseItsMediaRegisterLinkAndCallAfterTheGrant() {
        App.CurrentSelectedEducation.Id = 1;
        App.CurrentSelectedEducation.Title = "دوره جامع جاوا";
        App.CurrentSelectedEducation.Price = 1200000;
        A_EduDetails details = Robolectric.buildActivity(A_EduDetails.class).setup().get();
        // Loading turning GONE marks the details as arrived. The price 1200000 shows as 1,200,000,
        // and two related entries are listed.
        waitFor(() -> details.findViewById(R.id.Loading).getVisibility() == View.GONE);
        List<String> shown = texts(details.getWindow().getDecorView());
        assertTrue(shown.contains("قیمت: 1,200,000 تومان"));
        assertTrue(shown.contains("مدرس: مهندس رضایی"));
        assertTrue(shown.contains("روش دریافت: لینک دانلود"));
        assertTrue(shown.contains("از مقدمات تا پروژه"));
        assertEquals(2, ((LinearLayout) details.findViewById(R.id.LL_Related)).getChildCount());

        // Play attaches a player to the PlayerView.
        details.findViewById(R.id.play).performClick();
        assertNotNull(((PlayerView) details.findViewById(R.id.VideoView)).getPlayer());

        // Register starts an intent whose data is the course's register URL.
        details.findViewById(R.id.register).performClick();
        assertEquals("https://example.org/register/java", nextStarted(details).getDataString());

        // The call button first requests CALL_PHONE. The test grants it on the shadow application
        // and then calls onRequestPermissionsResult directly with request code 1. Only then is
        // ACTION_CALL started with the tel: number.
        details.findViewById(R.id.phone).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(details).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(details.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        details.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = nextStarted(details);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:02100000000", call.getDataString());
    }
}
