/*
 * Binds a list of home page rows into a RecyclerView, where each row is either a banner (Type 1)
 * or a horizontal strip of product cards (Type 2). onCreateViewHolder inflates album_card and
 * sizes it from the screen width and the device's screen size. It stores that height in a field
 * that binding later reuses to size rows and product cards. Binding position 0 also starts a
 * background fetch of categories into categoryItems, which the category click handlers search by
 * id. Taps set App.CurrentSelectedItem or App.CurrentSelectedCategory before opening a screen, and
 * product taps are passed to the listener set through setOnAppSelectListener.
 */
package ir.mivitia.Adapters;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import ir.mivitia.App;
import ir.mivitia.Classes.C_DimensionConverter;
import ir.mivitia.CustomViews.CV_AppMenuItem;
import ir.mivitia.CustomViews.CV_SlideBanner;
import ir.mivitia.R;
import ir.mivitia.Screens.A_AllCatItems;
import ir.mivitia.Screens.ProductDetails;
import ir.mivitia.WebServices.C_CategoryItem;
import ir.mivitia.WebServices.C_HomePageItem;
import ir.mivitia.WebServices.C_ProductItem;
import ir.mivitia.WebServices.C_Soap;

import java.util.ArrayList;

public class AlbumsAdapter extends RecyclerView.Adapter<AlbumsAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * The caller's list itself is kept, not a copy, so adding or removing rows there changes
     * getItemCount and needs a notify call on this adapter.
     */
    public ArrayList<C_HomePageItem> albumList;
    private Activity activity;
    public Typeface en,fa;
    /**
     * Runs the delayed scroll posted at the end of a product-strip bind on the main thread.
     */
    Handler handler=new Handler(Looper.getMainLooper());
    /**
     * itemView, LL_AlbumContainer, Height and params hold the values from the most recent
     * onCreateViewHolder call and are reused by every later bind.
     */
    View itemView;
    LinearLayout LL_AlbumContainer;
    float Height;
    RecyclerView.LayoutParams params;
    /**
     * Starts empty and is replaced whole by the background fetch at position 0; until that fetch
     * finishes, category lookups find no match.
     */
    public ArrayList<C_CategoryItem> categoryItems=new ArrayList<>();

    /**
     * Looks up every child view once, so binding can toggle their visibility without searching the
     * view tree again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout LL_Container,LL_CatContainer;
        public ImageView IV_banner;
        public CV_SlideBanner slideBanner;
        public CardView cv_bannerContainer;
        public TextView TV_More,cat_Title;
        public RelativeLayout RL_TopTitle,card_view;
        public HorizontalScrollView HV_Cats,hsv_adapter;

        public MyViewHolder(View view) {
            super(view);
            LL_Container=view.findViewById(R.id.LL_Container);
            LL_CatContainer=view.findViewById(R.id.LL_CatContainer);
            IV_banner=view.findViewById(R.id.IV_banner);
            slideBanner=view.findViewById(R.id.slideBanner);
            cv_bannerContainer=view.findViewById(R.id.cv_bannerContainer);
            TV_More=view.findViewById(R.id.TV_More);
            cat_Title=view.findViewById(R.id.cat_Title);
            RL_TopTitle=view.findViewById(R.id.RL_TopTitle);
            card_view=view.findViewById(R.id.card_view);
            HV_Cats=view.findViewById(R.id.HV_Cats);
            hsv_adapter=view.findViewById(R.id.hsv_adapter);
        }
    }

    /**
     * mContext inflates views, loads images and starts screens, while activity is used only as the
     * source of the shared-element transition.
     */
    public AlbumsAdapter(Context mContext, ArrayList<C_HomePageItem> albumList, Activity activity) {
        this.mContext = mContext;
        this.albumList = albumList;
        this.activity=activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.album_card, parent, false);
        LL_AlbumContainer=itemView.findViewById(R.id.LL_AlbumContainer);
        // Example: a 1080 px wide screen with DpToPx(18) giving 54 yields (1080 - 54) * 0.97 =
        // 995.22; a 6.5 inch device picks 1.85, giving 537.96, and the next line scales that to
        // 484.16.
        Height=(((App.GetScreenWidth(mContext)-C_DimensionConverter.DpToPx(18)))*0.97f)/(App.getDeviceLCDSize(mContext)>8.0?2.2f:  App.getDeviceLCDSize(mContext)>6.0 ? 1.85f :1.5f);
        Height*=0.9f;
        // The layout height is rounded up but the minimum height is truncated, so 484.16 gives 485
        // here and 484 below.
        params=new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,(int)Math.ceil(Height));
        itemView.setMinimumHeight((int) Height);
        LL_AlbumContainer.setLayoutParams(params);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Every bind of position 0, including a rebind after scrolling back to the top, starts a
        // new thread; a failed fetch only prints the error and leaves the previous list in place.
        if(position==0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    C_Soap net=new C_Soap();
                    try {
                        categoryItems=net.GetCategories();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        final C_HomePageItem homePageItem=albumList.get(position);
        // Drops the cards that a previous bind of this recycled holder added, before the row is
        // rebuilt.
        holder.LL_Container.removeAllViews();
        holder.card_view.setVisibility(View.VISIBLE);
        itemView.setMinimumHeight((int) Height);
        LL_AlbumContainer.setLayoutParams(params);
        // Only Types 1 and 2 set the child visibilities; for any other type the holder keeps the
        // visibility a previous bind gave it.
        if(homePageItem.Type==1){
            // A BannerUrl containing the marker character is handed whole to the slide banner;
            // otherwise it is loaded as one image.
            if(!homePageItem.BannerUrl.contains("╚")) {
                holder.LL_Container.setVisibility(View.GONE);
                holder.IV_banner.setVisibility(View.VISIBLE);
                holder.cv_bannerContainer.setVisibility(View.VISIBLE);
                holder.RL_TopTitle.setVisibility(View.GONE);
                holder.slideBanner.setVisibility(View.GONE);
                // An IllegalArgumentException from Glide is dropped without logging, while any
                // other failure is printed.
                try {
                    Glide.with(mContext)
                            .load(homePageItem.BannerUrl)
                            .into(holder.IV_banner);

                } catch (IllegalArgumentException ex) {
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // the first character of Data tells the banner's target; it is stripped locally so rebinding still sees it.
                // A recycled holder would keep the previous row's target, so it is cleared first.
                holder.IV_banner.setOnClickListener(null);
                // Product banners open only the first product of the row; when the row has no
                // products the tap does nothing.
                if(homePageItem.Data.startsWith("p") || homePageItem.Data.startsWith("P")) {
                    holder.IV_banner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(homePageItem.productItems.size()>0) {
                                App.CurrentSelectedItem = homePageItem.productItems.get(0);
                                // From API 16 the tapped banner is shared with ProductDetails
                                // under the transition name pitem; earlier versions open it
                                // without animation.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    Intent intent = new Intent(mContext, ProductDetails.class);
                                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                                            activity,
                                            v,
                                            "pitem");
                                    mContext.startActivity(intent, options.toBundle());
                                } else {
                                    mContext.startActivity(new Intent(mContext, ProductDetails.class));
                                }
                            }
                        }
                    });
                }else if(homePageItem.Data.startsWith("c") || homePageItem.Data.startsWith("C")) {
                    final String data=homePageItem.Data.substring(1);
                    holder.IV_banner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // For Data "c12" the id is 12. A non-numeric id is printed and
                                // skipped, and an id with no match leaves
                                // App.CurrentSelectedCategory as it was; A_AllCatItems opens in
                                // both cases.
                                int id=Integer.parseInt(data);
                                for(C_CategoryItem item : categoryItems){
                                    if(id==item.Id){
                                        App.CurrentSelectedCategory=item;
                                        break;
                                    }
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            Intent intent=new Intent(mContext,A_AllCatItems.class);
                            mContext.startActivity(intent);

                        }
                    });
                }else if(homePageItem.Data.startsWith("u") || homePageItem.Data.startsWith("U")) {
                    final String data=homePageItem.Data.substring(1);
                    holder.IV_banner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The rest of Data is parsed as a URI and offered to any app that can
                            // view it; if none can, the error is printed and nothing opens.
                            Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(data));
                            try {
                                mContext.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }else{
                holder.LL_Container.setVisibility(View.GONE);
                holder.IV_banner.setVisibility(View.GONE);
                holder.cv_bannerContainer.setVisibility(View.VISIBLE);
                holder.RL_TopTitle.setVisibility(View.GONE);
                holder.slideBanner.setVisibility(View.VISIBLE);
                // The slide banner receives the whole BannerUrl, marker included, and builds its
                // own slides from it.
                holder.slideBanner.makeView(mContext,homePageItem.BannerUrl);
            }
        }else if(homePageItem.Type==2){
            holder.LL_Container.setVisibility(View.VISIBLE);
            holder.RL_TopTitle.setVisibility(View.VISIBLE);
            holder.IV_banner.setVisibility(View.GONE);
            holder.slideBanner.setVisibility(View.GONE);
            holder.cv_bannerContainer.setVisibility(View.GONE);
            holder.LL_Container.removeAllViews();
            holder.cat_Title.setText(homePageItem.Title);
            // When the title contains the given word the More link is hidden; otherwise it opens
            // the category whose id is the whole of Data, with no prefix stripped as in banners.
            if(!homePageItem.Title.contains("جدید")) {
                holder.TV_More.setVisibility(View.VISIBLE);
                holder.TV_More.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            int id=Integer.parseInt(homePageItem.Data);
                            for(C_CategoryItem item : categoryItems){
                                if(id==item.Id){
                                    App.CurrentSelectedCategory=item;
                                    break;
                                }
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        Intent intent=new Intent(mContext, A_AllCatItems.class);
                        mContext.startActivity(intent);

                    }
                });
            }else
                holder.TV_More.setVisibility(View.GONE);

            int i=0;
            for (final C_ProductItem item : homePageItem.productItems) {
                // With Height 484.16 each card is (int) 392.17 = 392 px tall, and the layout below
                // makes it (int) 313.6 = 313 px wide.
                final int size= (int) (Height*0.81f);
                final CV_AppMenuItem cv_appMenuItem=new CV_AppMenuItem(mContext,item,size);
                // The card's menu callback and a plain tap both set App.CurrentSelectedItem and
                // forward the item with its icon view, but only while a listener is set.
                cv_appMenuItem.setOnItemMenuListener(new CV_AppMenuItem.OnItemMenuListener() {
                    @Override
                    public void open(C_ProductItem item) {
                        if(listener!=null) {
                            App.CurrentSelectedItem=item;
                            listener.AppSelected(item, cv_appMenuItem.app_icon);
                        }
                    }
                });
                LinearLayout.LayoutParams params=new LinearLayout.LayoutParams((int) (size * 0.8f), size);
                // Because each card is inserted at index 0, the first product ends up rightmost
                // and the last leftmost; with three products the container reads third, second,
                // first. The leftmost card gets a 20 dp left margin, the others 10 dp, and the
                // rightmost also a 10 dp right margin.
                if(i==homePageItem.productItems.size()-1)
                    params.leftMargin= C_DimensionConverter.DpToPx(20);
                else
                    params.leftMargin=C_DimensionConverter.DpToPx(10);
                if(i==0)
                    params.rightMargin=C_DimensionConverter.DpToPx(10);
                holder.LL_Container.addView(cv_appMenuItem,0,params);
                cv_appMenuItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener!=null) {
                            App.CurrentSelectedItem=item;
                            listener.AppSelected(item, cv_appMenuItem.app_icon);
                        }
                    }
                });
                i++;
            }

            // The 100 ms delay lets the new cards be laid out before hsv_adapter is scrolled fully
            // right; the holder is captured, so it is scrolled even if it was rebound in the
            // meantime.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    holder.hsv_adapter.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                }
            }, 100);
        }
    }

    @Override
    public int getItemCount() {
        return albumList.size();
    }

    /**
     * Stays null until setOnAppSelectListener is called, and product taps do nothing until then.
     */
    OnAppSelectListener listener;

    public void setOnAppSelectListener(OnAppSelectListener listener){
        this.listener=listener;
    }

    /**
     * Receives the tapped product and the app_icon view of the card it came from.
     */
    public interface OnAppSelectListener{
        void AppSelected(C_ProductItem item, View imageView);
    }
}
