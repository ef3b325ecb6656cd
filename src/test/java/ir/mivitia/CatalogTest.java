/*
 * Covers the category grid A_AllCatItems, the RV_Adapter cells it uses and the search field of
 * A_Menu. The grid takes its category from App.CurrentSelectedCategory, so Id and Title are set
 * before the activity is built. Tapping a product sets App.CurrentSelectedItem and starts
 * ProductDetails. A search runs on an IME search action in et_search, shows results in
 * rv_searchView, and shows R.id.not_found when nothing matches.
 */
package ir.mivitia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import ir.mivitia.Adapters.RV_Adapter;
import ir.mivitia.Screens.A_AllCatItems;
import ir.mivitia.Screens.A_Menu;
import ir.mivitia.Screens.ProductDetails;
import ir.mivitia.WebServices.C_ProductItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Jobs 3 and 4: the category grid and the search. */
public class CatalogTest extends AppTestBase {

    @Test
    public void categoryGridListsTheCategorysVisibleProductsWithPricesAndOpensOne() {
        App.CurrentSelectedCategory.Id = 1;
        App.CurrentSelectedCategory.Title = "برنامه نویسی";
        A_AllCatItems grid = Robolectric.buildActivity(A_AllCatItems.class).setup().get();
        RecyclerView list = grid.findViewById(R.id.recycler_view);
        // Category 1 is expected to list three visible products, with the hidden product's title
        // absent. Paid prices show with a thousands separator, and the category title appears on
        // the screen.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 3);
        List<String> shown = texts(list);
        assertTrue(shown.contains("آموزش جاوا"));
        assertTrue(shown.contains("رایگان"));
        assertTrue(shown.contains("25,000 تومان"));
        assertFalse(shown.contains("پیش نویس پنهان"));
        assertTrue(texts(grid.getWindow().getDecorView()).contains("برنامه نویسی"));

        tap(list, "جاوا پیشرفته قسمت ۲");
        assertEquals(3, App.CurrentSelectedItem.Id);
        assertEquals(ProductDetails.class.getName(), nextStarted(grid).getComponent().getClassName());
    }

    @Test
    public void aRecycledCellShowsOnlyTheProductItIsBoundTo() {
        // The products carry titles only; every other field keeps the default of C_ProductItem.
        ArrayList<C_ProductItem> products = new ArrayList<>();
        for (String title : new String[]{"یک", "دو", "سه"}) {
            C_ProductItem product = new C_ProductItem();
            product.Title = title;
            products.add(product);
        }
        Context context = RuntimeEnvironment.getApplication();
        RV_Adapter adapter = new RV_Adapter(context, products);
        // The test makes two holders and three bindings. The first holder is bound to position 0
        // and then rebound to 2, so its texts must hold only the last product; a bind that leaves
        // earlier text behind fails here.
        RV_Adapter.MyViewHolder first = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        RV_Adapter.MyViewHolder second = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(first, 0);
        adapter.onBindViewHolder(second, 1);
        adapter.onBindViewHolder(first, 2);
        assertTrue(texts(first.itemView).contains("سه"));
        assertFalse(texts(first.itemView).contains("یک"));
        assertTrue(texts(second.itemView).contains("دو"));
        assertFalse(texts(second.itemView).contains("سه"));
    }

    /**
     * Sets the text and fires IME_ACTION_SEARCH on the field, as the keyboard's search key would.
     */
    private static void search(EditText field, String text) {
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchShowsMatchesOrSaysNoneAndAnEmptyFieldSearchesNothing() {
        A_Menu menu = openMenu();
        EditText field = menu.findViewById(R.id.et_search);
        RecyclerView results = menu.findViewById(R.id.rv_searchView);
        View notFound = menu.findViewById(R.id.not_found);

        search(field, "جاوا");
        // Three products match the query, and a product outside it must not be listed.
        waitFor(() -> results.isShown() && results.getChildCount() == 3);
        assertFalse(texts(results).contains("گالری طراحی"));
        tap(results, "آموزش جاوا");
        assertEquals(1, App.CurrentSelectedItem.Id);
        assertEquals(ProductDetails.class.getName(), nextStarted(menu).getComponent().getClassName());

        // A query with no match shows not_found and hides the results list.
        search(field, "کوانتوم");
        waitFor(notFound::isShown);
        assertFalse(results.isShown());

        // A field holding only spaces starts no search, so after idling the looper neither the
        // results nor not_found is shown.
        search(field, "  ");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(notFound.isShown());
        assertFalse(results.isShown());
    }
}
