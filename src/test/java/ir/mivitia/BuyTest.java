/*
 * Checks the buy button of ProductDetails for a paid product. Without App.userInfo a click opens
 * an AlertDialog. With a registered user it starts the purchase page for a result, and purchases
 * are read again when that result comes back. registeredUser goes through the app's own C_Soap
 * register and confirm calls, taking the code from the test service, so the user also exists on
 * the service side for addPurchase.
 */
package ir.mivitia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import ir.mivitia.Screens.ProductDetails;
import ir.mivitia.WebServices.C_Soap;
import ir.mivitia.WebServices.C_User;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Job 6: buying a paid product. */
public class BuyTest extends AppTestBase {

    /** A user registered and confirmed through the app's own calls. */
    static C_User registeredUser(String name, String phone) throws Exception {
        // ConfirmUser gets the code the service issued for this phone, and its returned C_User
        // becomes App.userInfo in the caller.
        new C_Soap().RegisterUser(name, phone);
        return new C_Soap().ConfirmUser(service.codeFor(phone), phone);
    }

    /**
     * Waits until R.id.buy is visible with non-empty text, then returns it.
     */
    private static TextView buyButton(ProductDetails details) {
        TextView buy = details.findViewById(R.id.buy);
        waitFor(() -> buy.getVisibility() == View.VISIBLE && buy.getText().length() > 0);
        return buy;
    }

    @Test
    public void withoutARegisteredUserAnAlertAsksToRegister() {
        ProductDetails details = ProductDetailsTest.open(2, 1);
        TextView buy = buyButton(details);
        // The price 25000 appears in the label as 25,000, with a thousands separator.
        assertEquals("خرید همه قسمتها (25,000 تومان)", buy.getText().toString());
        buy.performClick();
        // Idling the main looper lets the dialog show before ShadowDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertTrue(texts(alert.getWindow().getDecorView()).toString().contains("«کاربری»"));
    }

    @Test
    public void aUserGetsThePurchasePageAndPurchasesAreReadAgainOnReturn() throws Exception {
        App.userInfo = registeredUser("سارا", "09121111111");
        ProductDetails details = ProductDetailsTest.open(3, 1);
        // the billing stand-in answers unpaid: the buy button shows, streaming doesn't
        buyButton(details).performClick();
        assertEquals(View.GONE, details.findViewById(R.id.stream).getVisibility());
        // The purchase page is started for a result. Its data URI carries p as the price 25000, t
        // as the product title, u as App.userInfo.Id and i as the product id 3.
        ShadowActivity.IntentForResult page = shadowOf(details).getNextStartedActivityForResult();
        Uri uri = page.intent.getData();
        assertEquals("25000", uri.getQueryParameter("p"));
        assertEquals("جاوا پیشرفته قسمت ۲", uri.getQueryParameter("t"));
        assertEquals(String.valueOf(App.userInfo.Id), uri.getQueryParameter("u"));
        assertEquals("3", uri.getQueryParameter("i"));

        // IsPurchased(3) is false until the service records the purchase. After the RESULT_OK
        // result the screen reads purchases again, IsPurchased turns true and the screen finishes.
        assertFalse(App.IsPurchased(3));
        service.addPurchase(App.userInfo.Id, 3); // paid on the purchase page
        shadowOf(details).receiveResult(page.intent, Activity.RESULT_OK, null);
        waitFor(() -> App.IsPurchased(3));
        assertTrue(details.isFinishing());
    }
}
