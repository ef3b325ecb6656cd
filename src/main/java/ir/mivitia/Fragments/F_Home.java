/*
 * Loads the home page sections from the web service on a background thread and shows them in a
 * vertical list. prepareView fetches through C_Soap and posts the result to the main-thread
 * handler, which builds an AlbumsAdapter and calls setRecycleView. The homePageItems field carries
 * the data between the two threads. Tapping a product stores it in App.CurrentSelectedItem and
 * opens ProductDetails, and a failed fetch hides the loading overlay and shows a long toast
 * instead.
 */
package ir.mivitia.Fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.mivitia.Adapters.AlbumsAdapter;
import ir.mivitia.App;
import ir.mivitia.Classes.C_DimensionConverter;
import ir.mivitia.Classes.GridSpacingItemDecoration;
import ir.mivitia.R;
import ir.mivitia.Screens.ProductDetails;
import ir.mivitia.WebServices.C_HomePageItem;
import ir.mivitia.WebServices.C_ProductItem;
import ir.mivitia.WebServices.C_Soap;

import java.util.ArrayList;

public class F_Home extends Fragment {
    RecyclerView recyclerView;
    RelativeLayout Loading;
    AlbumsAdapter adapter;
    Handler handler = new Handler(Looper.getMainLooper());
    ArrayList<C_HomePageItem> homePageItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.f_home, container, false);

        recyclerView = mView.findViewById(R.id.recycler_view);
        Loading = mView.findViewById(R.id.Loading);
        // The overlay blocks touches until setRecycleView hides it, or until a failed fetch does.
        Loading.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        prepareView();
        return mView;
    }

    public void prepareView() {
        // The network call stays off the main thread; only the view work is posted back through
        // handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                C_Soap soap = new C_Soap();
                try {
                    // A fresh list on each call, so a repeated prepareView doesn't append to the
                    // last result.
                    homePageItems = new ArrayList<>();
                    // A null result makes addAll throw; the catch below hides the overlay and
                    // says so, and no list is shown.
                    homePageItems.addAll(soap.GetHomePageItems());

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The adapter is built here, on the main thread, right before
                            // setRecycleView needs it.
                            adapter = new AlbumsAdapter(getContext(), homePageItems, getActivity());
                            setRecycleView();
                        }
                    });
                }catch (Exception e) {
                    e.printStackTrace();
                    // Runs on the main thread, as hiding views and showing a toast must; the toast
                    // takes its context from the overlay view.
                    handler.post(() -> {
                        Loading.setVisibility(View.GONE);
                        Toast.makeText(Loading.getContext(), "لطفاً اتصال اینترنت خود را چک کنید!", Toast.LENGTH_LONG).show();
                    });
                }
            }

        }).start();
    }

    private void setRecycleView(){
        // Returns before onCreateView has found the list view, leaving the adapter unattached and
        // the overlay as it was.
        if (recyclerView == null)
            return;

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(1, C_DimensionConverter.DpToPx(0), false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // The overlay goes only after the adapter is attached, so touches stay blocked until the
        // list exists.
        Loading.setVisibility(View.GONE);

        adapter.setOnAppSelectListener(new AlbumsAdapter.OnAppSelectListener() {
            @Override
            public void AppSelected(C_ProductItem item, View cv_header) {
                App.CurrentSelectedItem = item;
                // From API 16 the card header is passed as a shared element named "pitem", and the
                // detail screen must use that same transition name for the animation to link them.
                // Older versions start the screen plainly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    Intent intent = new Intent(getContext(), ProductDetails.class);
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), cv_header, "pitem");
                    startActivity(intent, options.toBundle());
                }
                else
                {
                    Intent intent = new Intent(getContext(), ProductDetails.class);
                    startActivity(intent);
                }
            }
        });

    }
}
