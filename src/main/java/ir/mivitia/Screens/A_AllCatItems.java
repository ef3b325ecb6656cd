/*
 * Shows the products of the category held in App.CurrentSelectedCategory as a grid. onCreate fills
 * in the title and logo, fetches the products on a worker thread, and posts the result to
 * prepareView on the main thread. prepareView builds the adapter and removes the loading layer,
 * which blocks touches. On API levels below 23, a list longer than ten is split into pages of ten:
 * the full list stays in productItemsBackup, and setPagingArray copies one page into productItems
 * as the prev and next buttons move currentPage. Tapping a product stores it in
 * App.CurrentSelectedItem and opens ProductDetails.
 */
package ir.mivitia.Screens;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.mivitia.Adapters.RV_Adapter;
import ir.mivitia.App;
import ir.mivitia.Classes.C_DimensionConverter;
import ir.mivitia.Classes.GridSpacingItemDecoration;
import ir.mivitia.Classes.RtlGridLayoutManager;
import ir.mivitia.R;
import ir.mivitia.WebServices.C_ProductItem;
import ir.mivitia.WebServices.C_Soap;

import java.util.ArrayList;

public class A_AllCatItems extends AppCompatActivity {
    RV_Adapter adapter;
    Handler handler = new Handler(Looper.getMainLooper());
    RecyclerView recyclerView;
    LinearLayout LL_Paging;
    RelativeLayout Loading;
    /**
     * List the adapter shows: the whole fetch result, or in paging mode only the current page of
     * up to ten items.
     */
    ArrayList<C_ProductItem> productItems = new ArrayList<>();

    /**
     * Full fetched list, filled only in paging mode; every page is cut from it.
     */
    ArrayList<C_ProductItem> productItemsBackup = new ArrayList<>();
    /**
     * Zero-based page index while paging. prepareView resets it to 0 before any page is built, so
     * the starting 1 is never used as a page.
     */
    int currentPage = 1;
    TextView prevBtn;
    TextView nextBtn;
    TextView pageTxt;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The platform requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.a_all_cat_items);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        recyclerView = findViewById(R.id.recycler_view);
        Loading = findViewById(R.id.Loading);
        LL_Paging = findViewById(R.id.LL_Paging);
        prevBtn = findViewById(R.id.prev);
        nextBtn = findViewById(R.id.next);
        pageTxt = findViewById(R.id.pageNum);

        TextView tv_cat_title = findViewById(R.id.tv_cat_title);
        tv_cat_title.setText(App.CurrentSelectedCategory.Title);

        ImageView iv_catLogo = findViewById(R.id.iv_catLogo);
        try {
            // Glide can throw IllegalArgumentException, for example for a destroyed activity; that
            // case is swallowed and the logo stays empty.
            Glide.with(this).load(App.CurrentSelectedCategory.LogoUrl).into(iv_catLogo);
        } catch(IllegalArgumentException exception) {
            // prevent to display image.
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        // Returning true consumes every touch on the loading layer, so nothing beneath it reacts
        // until the layer is hidden.
        Loading.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        findViewById(R.id.close).setOnClickListener(v -> supportFinishAfterTransition());

        // The network call runs off the main thread. prepareView is posted back to the main looper
        // because it touches views, and hides the loading layer. If GetProducts throws,
        // prepareView never runs; the layer is hidden and a message shown instead.
        new Thread(new Runnable() {
            @Override
            public void run() {
                C_Soap soap = new C_Soap();
                try {
                    // productItems is replaced wholesale on the worker thread; prepareView reads
                    // it only after the post below runs.
                    productItems = soap.GetProducts(App.CurrentSelectedCategory.Id);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            prepareView();
                        }
                    });
                } catch( Exception e) {
                    e.printStackTrace();
                    handler.post(() -> {
                        Loading.setVisibility(View.GONE);
                        // The layer is hidden before the message so the screen can be used again,
                        // even though it stays empty.
                        Toast.makeText(A_AllCatItems.this, "لطفاً اتصال اینترنت خود را چک کنید!", Toast.LENGTH_LONG).show();
                    });
                }
            }
        }).start();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its inflation interceptors apply to this
        // screen's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Rebuilds productItems as page currentPage of productItemsBackup, covering indices
     * 10*currentPage through 10*currentPage+9 and stopping early at the end. For 25 items, page 2
     * yields indices 20 to 24. With rebind 1 it attaches a new adapter and click listener, because
     * productItems is now a new list object; with 0 the caller attaches the adapter itself. The
     * label shows currentPage + 1, so page 0 reads 1.
     */
    private void setPagingArray(final int rebind) {
        productItems = new ArrayList<>();
        int j = currentPage * 10;
        for (int i = j; i < 10 * currentPage + 10; i++) {
            if (i >= productItemsBackup.size())
                break;
            productItems.add(productItemsBackup.get(i));
        }

        if (rebind == 1) {
            adapter = new RV_Adapter(this, productItems);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemSelectedListener(new RV_Adapter.OnItemSelectedListener() {
                @Override
                public void Selected(C_ProductItem item, View view) {
                    // Same selection handling as the listener in prepareView, attached to each new
                    // page adapter.
                    App.CurrentSelectedItem = item;
                    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        Intent intent = new Intent(A_AllCatItems.this, ProductDetails.class);
                        ActivityOptionsCompat pic = ActivityOptionsCompat.makeSceneTransitionAnimation(A_AllCatItems.this, view, "pitem");
                        startActivity(intent, pic.toBundle());
                    } else {
                        startActivity(new Intent(A_AllCatItems.this, ProductDetails.class));
                    }
                }
            });
        }
        if (pageTxt == null)
            pageTxt = findViewById(R.id.pageNum);
        pageTxt.setText("" + (currentPage + 1));
    }

    /**
     * Runs on the main thread once productItems holds the fetch result. It first sets up paging if
     * needed, then in every case builds the grid and hides the loading layer.
     */
    private void prepareView()
    {
        // Show Paging-Bar for API lower than 23
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.M ) {
            // Ten or fewer items fit on one page, so no paging bar appears. Paging starts at page
            // 0 with prev hidden, since there is nothing before the first page.
            if( productItems.size() > 10 ) {
                LL_Paging.setVisibility(View.VISIBLE);
                currentPage = 0;
                productItemsBackup.addAll(productItems);
                setPagingArray(0);
                prevBtn.setVisibility(View.INVISIBLE);
                nextBtn.setVisibility(View.VISIBLE);

                prevBtn.setOnClickListener(view -> {
                    // Decrements first, then undoes the step and stops if it went below the first
                    // page.
                    currentPage--;
                    if (currentPage < 0) {
                        currentPage = 0;
                        return;
                    }
                    if (currentPage == 0) {
                        prevBtn.setVisibility(View.INVISIBLE);
                    }

                    nextBtn.setVisibility(View.VISIBLE);
                    setPagingArray(1);
                });

                nextBtn.setOnClickListener(view -> {
                    currentPage++;

                    // index of the last page that holds items
                    int lastPage = (productItemsBackup.size() - 1) / 10;
                    // With 25 items, lastPage is 24/10 = 2: reaching page 2 hides next, and any
                    // step past it is undone. Subtracting one before dividing keeps full pages
                    // right, so 20 items give lastPage 1, not 2.
                    if (currentPage == lastPage) {
                        nextBtn.setVisibility(View.INVISIBLE);
                    }
                    else if (currentPage > lastPage) {
                        currentPage--;
                        return;
                    }

                    prevBtn.setVisibility(View.VISIBLE);
                    setPagingArray(1);
                });
            }
        }

        // In paging mode productItems already holds only the first page at this point.
        adapter = new RV_Adapter(this, productItems);
        // Column count follows the value from App.getDeviceLCDSize: above 8 gives 4 columns, above
        // 6 gives 3, otherwise 2.
        int span = 2;
        if(App.getDeviceLCDSize(this) > 8) {
            span = 4;
        } else if(App.getDeviceLCDSize(this) > 6)
            span = 3;
        RtlGridLayoutManager mLayoutManager = new RtlGridLayoutManager(this, span );
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, C_DimensionConverter.DpToPx(0), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                recyclerView.canScrollVertically(1);
            }

        });
        // The tapped item goes to App.CurrentSelectedItem for ProductDetails to read; on API 16
        // and up, the tapped view animates into the next screen under the shared name pitem.
        adapter.setOnItemSelectedListener(new RV_Adapter.OnItemSelectedListener() {
            @Override
            public void Selected(C_ProductItem item, View view) {
                App.CurrentSelectedItem = item;
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    Intent intent = new Intent(A_AllCatItems.this, ProductDetails.class);
                    ActivityOptionsCompat pic = ActivityOptionsCompat.makeSceneTransitionAnimation(A_AllCatItems.this, view, "pitem");
                    startActivity(intent, pic.toBundle());
                }else {
                    startActivity(new Intent(A_AllCatItems.this, ProductDetails.class));
                }
            }
        });
        // Hidden last, after the adapter is in place.
        Loading.setVisibility(View.GONE);
    }
}
