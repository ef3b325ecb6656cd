/*
 * Walks the account screens against the test service. F_User registers in three panels (name and
 * phone, confirmation code, account info), with a toast for empty input and one for a wrong code,
 * and then logs out. Each of PriceChooser's six top-up buttons starts a payment page with the
 * amount and user id in its query, and the wallet is read again on return. The contact screen is
 * opened from the menu drawer. A_Menu's start-up update check opens A_Dialog for result and then
 * the new file.
 */
package ir.mivitia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ir.mivitia.Fragments.F_User;
import ir.mivitia.Screens.A_ContactInfo;
import ir.mivitia.Screens.A_Dialog;
import ir.mivitia.Screens.A_Menu;
import ir.mivitia.Screens.PriceChooser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Jobs 13 to 16: the user's account, wallet top-up, contact and the update check. */
public class UserTest extends AppTestBase {

    private static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /**
     * Idling after the click runs what the click posted to the main looper, while work that waits
     * on the service still needs waitFor.
     */
    private static void tapAndWait(View page, int id) {
        page.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registerConfirmShowTheAccountAndLogOutRefusingEmptyFieldsAndAWrongCode() {
        Context context = RuntimeEnvironment.getApplication();
        A_Menu menu = openMenu();
        // ArticlesTest.page is reused to get the F_User fragment's view inside the menu.
        View page = ArticlesTest.page(menu, F_User.class);
        // The three panels are looked up once, and the later checks read only their visibility.
        View step1 = page.findViewById(R.id.LL_Step_1), step2 = page.findViewById(R.id.LL_Step_2), info = page.findViewById(R.id.LL_UserInfo);

        type(page, R.id.userName, "علی");
        // The name is typed but the phone is still empty, so next1 must refuse with a toast.
        tapAndWait(page, R.id.next1);
        assertEquals("لطفاً نام و شماره تلفن را وارد کنید", ShadowToast.getTextOfLatestToast());
        type(page, R.id.phone, "09122222222");
        tapAndWait(page, R.id.next1);
        // Step two appears only after the service answers, so the test waits instead of checking
        // right after the click.
        waitFor(() -> step2.getVisibility() == View.VISIBLE);

        // An empty code is refused with its own toast, without a round trip.
        tapAndWait(page, R.id.next2);
        assertEquals("لطفاً کد تأیید را وارد کنید", ShadowToast.getTextOfLatestToast());
        String code = service.codeFor("09122222222");
        // codeFor gives the code the service holds for this phone, and typing 22222 when that code
        // is 11111, or 11111 otherwise, always gives a wrong one.
        type(page, R.id.confirm, code.equals("11111") ? "22222" : "11111");
        tapAndWait(page, R.id.next2);
        waitFor(() -> "کد وارد شده صحیح نیست".equals(ShadowToast.getTextOfLatestToast()));
        // After the wrong-code toast, step two must still be showing.
        assertEquals(View.VISIBLE, step2.getVisibility());

        type(page, R.id.confirm, code);
        tapAndWait(page, R.id.next2);
        waitFor(() -> info.getVisibility() == View.VISIBLE);
        String account = ((TextView) page.findViewById(R.id.tv_uInfo)).getText().toString();
        // A newly registered user's account text must carry the name, the phone and a zero wallet.
        assertTrue(account.contains("علی") && account.contains("09122222222") && account.contains("0 تومان"));
        assertEquals(1, App.getUser(context).isConfirmed);

        tapAndWait(page, R.id.logout);
        // Logout needs no wait: once the looper idles, step one shows again and the stored user is
        // gone.
        assertEquals(View.VISIBLE, step1.getVisibility());
        assertEquals(0, App.getUser(context).Id);
    }

    @Test
    public void eachAmountOpensItsPaymentPageAndTheUserIsReadAgainOnReturn() throws Exception {
        // BuyTest.registeredUser gives a user the service knows, and its Id must appear in every
        // payment address.
        App.userInfo = BuyTest.registeredUser("مریم", "09123333333");
        PriceChooser chooser = Robolectric.buildActivity(PriceChooser.class).setup().get();
        // Buttons and amounts pair by index, from tv_p1 at 50000 to tv_p6 at 3000000.
        int[] buttons = {R.id.tv_p1, R.id.tv_p2, R.id.tv_p3, R.id.tv_p4, R.id.tv_p5, R.id.tv_p6};
        String[] amounts = {"50000", "100000", "250000", "500000", "1000000", "3000000"};
        ShadowActivity.IntentForResult page = null;
        for (int i = 0; i < buttons.length; i++) {
            chooser.findViewById(buttons[i]).performClick();
            // Each click starts a payment page for result, and the last one is kept so its intent
            // can carry the result back.
            page = shadowOf(chooser).getNextStartedActivityForResult();
            Uri uri = page.intent.getData();
            // p holds the amount and u the user's id in the page's query.
            assertEquals(amounts[i], uri.getQueryParameter("p"));
            assertEquals(String.valueOf(App.userInfo.Id), uri.getQueryParameter("u"));
        }
        service.setWallet(App.userInfo.Id, 250000); // paid on the payment page
        // RESULT_OK makes the chooser read the user from the service again, so the 250000 set
        // there must replace the local wallet before the chooser finishes with RESULT_OK.
        shadowOf(chooser).receiveResult(page.intent, Activity.RESULT_OK, null);
        waitFor(chooser::isFinishing);
        assertEquals(250000, App.userInfo.Wallet);
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
    }

    @Test
    public void contactOpensFromTheMenuAndItsLinksWork() {
        A_Menu menu = openMenu();
        // clickMenuItem fires the drawer's contact item as a tap would.
        shadowOf(menu).clickMenuItem(R.id.nav_contact);
        Intent contact = nextStarted(menu);
        assertEquals(A_ContactInfo.class.getName(), contact.getComponent().getClassName());

        // The contact screen is built from the exact intent the menu started, so any extras it
        // carries reach it.
        A_ContactInfo screen = Robolectric.buildActivity(A_ContactInfo.class, contact).setup().get();
        screen.findViewById(R.id.ll_telegram).performClick();
        // Each link row starts a view of its own address.
        assertEquals("https://t.me/example_user", nextStarted(screen).getDataString());
        screen.findViewById(R.id.ll_whatsapp).performClick();
        assertEquals("https://wa.me/000000000000", nextStarted(screen).getDataString());
        screen.findViewById(R.id.close).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aNewerVersionShowsTheUpdateDialogAndOkOpensTheFile() {
        // A new A_Menu checks the version at start, and the service here offers a newer one, so
        // the menu must start A_Dialog for result.
        A_Menu menu = Robolectric.buildActivity(A_Menu.class).setup().get();
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        // The one-element array lets the lambda keep the intent it found while waitFor retries
        // until one has been started for result.
        waitFor(() -> (asked[0] = shadowOf(menu).getNextStartedActivityForResult()) != null);
        Intent dialog = asked[0].intent;
        assertEquals(A_Dialog.class.getName(), dialog.getComponent().getClassName());
        assertEquals("نسخه جدید", dialog.getStringExtra("Title"));
        assertEquals(1, dialog.getIntExtra("Type", 0)); // optional: both buttons
        assertTrue(dialog.getBooleanExtra("FinishTouch", false));

        A_Dialog screen = Robolectric.buildActivity(A_Dialog.class, dialog).setup().get();
        screen.findViewById(R.id.TV_OK).performClick();
        // OK only sets RESULT_OK on the dialog, so the test hands that result to the menu by hand.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Removes the dialog's intent from the plain started list, so the next nextStarted returns
        // the file view.
        shadowOf(menu).getNextStartedActivity();
        shadowOf(menu).receiveResult(dialog, Activity.RESULT_OK, null);
        assertEquals(service.base() + "files/app-v2.apk", nextStarted(menu).getDataString());
        // On OK the menu opens the new apk's address and stays open rather than finishing.
        assertFalse(menu.isFinishing());
    }
}
