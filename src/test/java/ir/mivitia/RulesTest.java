/*
 * Checks the pieces the app builds on without opening a screen. XMLParser reads an element's text
 * and gives an empty string for an absent element. C_Soap.GetHomePageItems turns the test
 * service's answer into home rows with their products. App saves, reads back and deletes the user
 * through a context, and App.priceFormat groups digits.
 */
package ir.mivitia;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import ir.mivitia.WebServices.C_HomePageItem;
import ir.mivitia.WebServices.C_ProductItem;
import ir.mivitia.WebServices.C_Soap;
import ir.mivitia.WebServices.C_User;
import ir.mivitia.WebServices.XMLParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;

import java.util.ArrayList;

/** The rules the jobs rest on: reading the service's answers, the stored user, prices. */
public class RulesTest extends AppTestBase {

    /**
     * Joins the products' Id values with single spaces, so a row's contents and order compare as
     * one string; trim drops the last space, and an empty list gives an empty string.
     */
    private static String ids(ArrayList<C_ProductItem> items) {
        StringBuilder sb = new StringBuilder();
        for (C_ProductItem p : items)
            sb.append(p.Id).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void answersAreReadWithTheirNestedListsAndMissingElementsAsEmpty() throws Exception {
        XMLParser parser = new XMLParser();
        Element item = (Element) parser.getDomElement("<r><HomePageItem><Title>row</Title><TMenuItem><Title>product</Title></TMenuItem></HomePageItem></r>")
                .getElementsByTagName("HomePageItem").item(0);
        // Expects the HomePageItem's own Title, which comes before the nested TMenuItem's Title in
        // the text.
        assertEquals("row", parser.getValue(item, "Title"));
        // The item has no Data element, and the test requires an empty string rather than null or
        // an exception.
        assertEquals("", parser.getValue(item, "Data"));

        // The rows come from the test service's answer, and the checks by index below rely on its
        // order.
        ArrayList<C_HomePageItem> home = new C_Soap().GetHomePageItems();
        assertEquals("2", ids(home.get(0).productItems)); // a p banner carries its product
        assertEquals("1 2 3", ids(home.get(1).productItems)); // visible only, highest OrderNumber first
        assertEquals("برنامه نویسی", home.get(1).Title);
        // The third row has no products, and its list must be empty rather than null, or size()
        // would throw.
        assertEquals(0, home.get(2).productItems.size());
    }

    @Test
    public void theStoredUserComesBackAndIsGoneOnceDeleted() {
        Context context = RuntimeEnvironment.getApplication();
        // The fields are set on the shared App.userInfo because saveUser takes only a context, so
        // that static object is what gets stored.
        App.userInfo.Id = 7;
        App.userInfo.UserName = "نرگس";
        App.userInfo.Phone = "09124444444";
        App.userInfo.isConfirmed = 1;
        App.userInfo.Wallet = 120000;
        App.saveUser(context);
        // A fresh C_User in App.userInfo proves that getUser reads the stored copy, not the object
        // still in memory.
        App.userInfo = new C_User();

        C_User stored = App.getUser(context);
        assertEquals(7, stored.Id);
        assertEquals("نرگس", stored.UserName);
        assertEquals("09124444444", stored.Phone);
        // Wallet is checked on App.userInfo, not on stored, so getUser must also put what it reads
        // back into App.userInfo.
        assertEquals(120000, App.userInfo.Wallet);

        // After deleteUser, both the in-memory user and a fresh read give Id 0, the no-user value
        // the other tests also check for.
        App.deleteUser(context);
        assertEquals(0, App.userInfo.Id);
        assertEquals(0, App.getUser(context).Id);
    }

    @Test
    public void pricesGetThousandsSeparators() {
        // Zero gives a plain 0, and longer numbers get a comma every three digits from the right:
        // 25000 becomes 25,000 and 3000000 becomes 3,000,000.
        assertEquals("0", App.priceFormat(0));
        assertEquals("25,000", App.priceFormat(25000));
        assertEquals("3,000,000", App.priceFormat(3000000));
    }
}
