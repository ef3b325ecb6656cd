/*
 * Lists the files already saved in the app's video and article folders and lets the user open
 * them. prepareView reads both folders each time it runs. Videos go through listDownloadedVideos
 * into a grid RecyclerView, and each article becomes one card inside LL_Container. A tap hands the
 * chosen file over through a static field on App and then starts the matching viewer screen. When
 * both kinds exist, two tab buttons switch between the grid and the card list, starting on videos.
 */
package ir.mivitia.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import ir.mivitia.Adapters.RV_Adapter;
import ir.mivitia.App;
import ir.mivitia.Classes.C_DimensionConverter;
import ir.mivitia.Classes.GridSpacingItemDecoration;
import ir.mivitia.Classes.RtlGridLayoutManager;
import ir.mivitia.R;
import ir.mivitia.Screens.A_PDFViewer;
import ir.mivitia.Screens.VideoViewer;
import ir.mivitia.WebServices.C_Article;
import ir.mivitia.WebServices.C_ProductItem;

import java.io.File;
import java.util.ArrayList;

public class F_Downloaded extends Fragment {
    View view;

    LinearLayout LL_Container, LL_no_book, LL_Btns;
    RecyclerView recycler_view;
    TextView tv_article_btn, tv_video_btn;

    Handler handler = new Handler(Looper.getMainLooper());
    RelativeLayout Loading;
    RV_Adapter adapter;

    ArrayList<C_ProductItem> productItems = new ArrayList<>();
    /**
     * Hold the last listing of each folder and stay null until that folder is found; the
     * visibility checks in prepareView treat null like an empty folder.
     */
    File[] videos , articles;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.f_downloaded, container, false);

        LL_Container = view.findViewById(R.id.LL_Container);
        LL_no_book = view.findViewById(R.id.LL_no_book);
        LL_Btns = view.findViewById(R.id.LL_Btns);
        recycler_view = view.findViewById(R.id.recycler_view);
        tv_article_btn = view.findViewById(R.id.tv_article_btn);
        tv_video_btn = view.findViewById(R.id.tv_video_btn);
        Loading = view.findViewById(R.id.Loading);
        // Swallows every touch while the overlay is shown, so cards and buttons under it can't be
        // pressed during the rebuild.
        Loading.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        prepareView();
        return view;
    }

    public void prepareView() {
        // A call made before onCreateView has bound the views has nothing to fill, so it does
        // nothing.
        if (LL_Container == null)
            return;

        Loading.setVisibility(View.VISIBLE);
        float screenWidth = App.GetScreenWidth(getContext())-C_DimensionConverter.DpToPx(18);
        screenWidth = screenWidth*0.97f;
        float factor = 1.7f;
        // Larger screens divide by more, so cards get shorter: over 8 uses 2.4, over 6 uses 2.05,
        // otherwise 1.7.
        if(App.getDeviceLCDSize(getContext()) > 8.0)
            factor = 2.4f;
        else if(App.getDeviceLCDSize(getContext()) > 6.0)
            factor = 2.05f;
        float cardWidth = screenWidth / factor;
        cardWidth *= 0.75f;
        // For example, a phone (factor 1.7) whose width minus the 18dp margin is 1000px gives 1000
        // × 0.97 = 970, then / 1.7 ≈ 570.6, then × 0.75 ≈ 427.9, rounded up to 428.
        int lyHeight = (int) Math.ceil(cardWidth);

        // One params object serves every article card: full width, the height above and 4dp side
        // margins.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lyHeight);
        lp.setMargins(C_DimensionConverter.DpToPx(4),0,C_DimensionConverter.DpToPx(4),0);

//** list all videos
        File videoFolder = new File(App.videoDir);
        if (videoFolder.exists() && videoFolder.isDirectory()) { //video dir
            videos = videoFolder.listFiles();
            // a folder that can't be read lists as empty
            if (videos == null)
                videos = new File[0];
            // Needs videos set first, because listDownloadedVideos reads the field rather than
            // taking a parameter.
            listDownloadedVideos();
        }
//** list all articles
        File articleFolder = new File(App.articleDir);
        if (articleFolder.exists() && articleFolder.isDirectory()) { //article dir
            // Cleared first so that a second call doesn't add the same cards twice.
            LL_Container.removeAllViews();

            articles = articleFolder.listFiles();
            if (articles == null)
                articles = new File[0];

            for(final File f : articles){
                View v = LayoutInflater.from(getContext()).inflate(R.layout.cv_category_item, null);
                ImageView icon = v.findViewById(R.id.iv_catLogo);
                TextView header = v.findViewById(R.id.cat_title);

                try {
                    // The icon is looked up in iconDir under the file name without its extension
                    // plus ".p". A failed load leaves the icon empty: an IllegalArgumentException
                    // silently, and anything else with a printed trace.
                    Glide.with(getContext()).load(App.iconDir + App.removeExtention(f.getName()) + ".p").into(icon);
                }catch (IllegalArgumentException e) {}
                catch (Exception e) {
                    e.printStackTrace();
                }

                header.setText(App.removeExtention(f.getName()));
                LL_Container.addView(v, lp);

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The viewer gets the article through App.CurrentSelectedArticle, with the
                        // file's path as its Url, not through the Intent.
                        C_Article article = new C_Article();
                        article.Title = App.removeExtention(f.getName());
                        article.Url = f.getPath();
                        App.CurrentSelectedArticle = article;
                        startActivity(new Intent(getContext(), A_PDFViewer.class));
                    }
                });
            }
        }

        // Both lists start hidden and videos win when present. Articles show only when there are
        // no videos, and with neither, LL_no_book keeps whatever visibility the layout gave it.
        recycler_view.setVisibility(View.GONE);
        LL_Container.setVisibility(View.GONE);

        if (videos != null && videos.length > 0) {
            LL_no_book.setVisibility(View.GONE);
            recycler_view.setVisibility(View.VISIBLE);
        }
        else if (articles != null && articles.length > 0) {
            LL_Container.setVisibility(View.VISIBLE);
            LL_no_book.setVisibility(View.GONE);
        }

        // With both kinds, the tab bar appears and the video tab is drawn as selected to match the
        // grid shown; otherwise LL_Btns keeps its layout visibility.
        if (videos != null && videos.length > 0 && articles != null && articles.length > 0) {
            LL_Btns.setVisibility(View.VISIBLE);
            tv_article_btn.setBackgroundResource(R.drawable.border_bc);
            tv_video_btn.setBackgroundResource(R.drawable.border_bc_selected);
            tv_article_btn.setAlpha(0.5f);
            tv_video_btn.setAlpha(1f);
            LL_Container.setVisibility(View.GONE);recycler_view.setVisibility(View.VISIBLE);
        }

        // The two tab listeners mirror each other: the tapped tab gets the selected border and
        // full alpha, the other drops to half alpha, and the matching list is shown.
        tv_video_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_article_btn.setBackgroundResource(R.drawable.border_bc);
                tv_video_btn.setBackgroundResource(R.drawable.border_bc_selected);
                tv_article_btn.setAlpha(0.5f);
                tv_video_btn.setAlpha(1f);
                LL_Container.setVisibility(View.GONE);
                recycler_view.setVisibility(View.VISIBLE);
            }
        });

        tv_article_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_video_btn.setBackgroundResource(R.drawable.border_bc);
                tv_article_btn.setBackgroundResource(R.drawable.border_bc_selected);
                tv_video_btn.setAlpha(0.5f);
                tv_article_btn.setAlpha(1f);
                LL_Container.setVisibility(View.VISIBLE);
                recycler_view.setVisibility(View.GONE);
            }
        });

        // The folder reads above run on the calling thread, so by this point both lists are built
        // and the overlay can go.
        Loading.setVisibility(View.GONE);
    }

    /**
     * Turns each file in videos into a C_ProductItem for RV_Adapter, replacing productItems on
     * each call, then installs a fresh adapter and grid layout.
     */
    private void listDownloadedVideos() {
        productItems = new ArrayList<>();
        C_ProductItem p;

        for(File f : videos){
            p = new C_ProductItem();
            p.Title = App.removeExtention(f.getName());
            // The path is plain string joining, so videoDir must end with a separator for it to
            // resolve.
            p.VideoFileName = App.videoDir + f.getName();
            p.IconFileName = App.iconDir + App.removeExtention(f.getName()) + ".p";
            // Duration and isFree get fixed values here, not values read from the file.
            p.Duration = 0;
            p.isFree = -1;
            productItems.add(p);
        }

        adapter = new RV_Adapter(getContext(), productItems);

        // Columns follow the same screen-size steps as the card factor: 2, then 3 over 6, then 4
        // over 8.
        int columns = 2;
        if (App.getDeviceLCDSize(getContext()) > 8.0)
            columns = 4;
        else if (App.getDeviceLCDSize(getContext()) > 6.0)
            columns = 3;

        RecyclerView.LayoutManager layoutManager = new RtlGridLayoutManager(getContext(), columns);

        recycler_view.setLayoutManager(layoutManager);
        recycler_view.addItemDecoration(new GridSpacingItemDecoration(1, C_DimensionConverter.DpToPx(0), true));
        recycler_view.setItemAnimator(new DefaultItemAnimator());
        recycler_view.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // A selected video reaches VideoViewer through App.CurrentSelectedItem; the Intent carries
        // nothing.
        adapter.setOnItemSelectedListener(new RV_Adapter.OnItemSelectedListener() {
            @Override
            public void Selected(C_ProductItem item, View cv_header) {
                App.CurrentSelectedItem = item;
                startActivity(new Intent(getActivity(), VideoViewer.class));
            }
        });
    }
}
