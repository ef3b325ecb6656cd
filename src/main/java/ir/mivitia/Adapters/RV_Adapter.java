/*
 * Shows a list of C_ProductItem as fixed-size tiles in a RecyclerView. onCreateViewHolder inflates
 * rv_adapter and works out one tile size from the screen width, keeping it in shared fields
 * (Height, params) that onBindViewHolder then uses to build a new CV_AppMenuItem for each bound
 * position. A click on a tile stores the product in App.CurrentSelectedItem and reports it, with
 * its icon view, to the listener set through setOnItemSelectedListener; with no listener set,
 * clicks do nothing.
 */
package ir.mivitia.Adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import ir.mivitia.App;
import ir.mivitia.Classes.C_DimensionConverter;
import ir.mivitia.CustomViews.CV_AppMenuItem;
import ir.mivitia.R;
import ir.mivitia.WebServices.C_ProductItem;

import java.util.ArrayList;

public class RV_Adapter extends RecyclerView.Adapter<RV_Adapter.MyViewHolder> {
    Handler handler = new Handler(Looper.getMainLooper());
    private Context mContext;
    public ArrayList<C_ProductItem> albumList;
    OnItemSelectedListener listener;
    View itemView;
    LinearLayout LL_AlbumContainer;
    float w;
    float Height;
    /**
     * Set by each onCreateViewHolder call and reused by every bind, so all tiles take the most
     * recently computed size and margins.
     */
    RecyclerView.LayoutParams params;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public MyViewHolder(View view) {
            super(view);
        }
    }

    public RV_Adapter(Context mContext, ArrayList<C_ProductItem> albumList) {
        this.mContext = mContext;
        this.albumList = albumList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.rv_adapter, parent, false);
        LL_AlbumContainer = itemView.findViewById(R.id.LL_AlbumContainer);
        // Usable width is the screen width less 4 dp, scaled to 97%; e.g. 1080 px at density 3
        // gives (1080 - 12) * 0.97 = 1035.96 px.
        w = (App.GetScreenWidth(mContext) - C_DimensionConverter.DpToPx(4)) * .97f;
        // When App.getDeviceLCDSize returns more than 8 the width is split for four tiles, more
        // than 6 for three, else two, after taking 2 dp per tile off; with two, (1035.96 - 12) / 2
        // = 511.98 px, and the height below is 1.15 times that, about 588.8 px.
        if (App.getDeviceLCDSize(mContext) > 8) w = (w - C_DimensionConverter.DpToPx(2) * 4) / 4;
        else if (App.getDeviceLCDSize(mContext) > 6) w = (w - C_DimensionConverter.DpToPx(2) * 3) / 3;
        else w = (w - C_DimensionConverter.DpToPx(2) * 2) / 2;
        Height = w * 1.15f;
        params = new RecyclerView.LayoutParams((int) w, (int) Height);
        params.topMargin = C_DimensionConverter.DpToPx(4);
        params.rightMargin = C_DimensionConverter.DpToPx(2);
        params.leftMargin = C_DimensionConverter.DpToPx(2);
        itemView.setMinimumHeight((int) Height);
        LL_AlbumContainer.setLayoutParams(params);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final C_ProductItem productItem = albumList.get(position);
        // A new tile is built on every bind, using the height computed when the holder was
        // created.
        final CV_AppMenuItem cv_appMenuItem = new CV_AppMenuItem(mContext, productItem, (int) Height);
        // the bound holder's own container, emptied of the item it showed before it was recycled
        LinearLayout LL_AlbumContainer = holder.itemView.findViewById(R.id.LL_AlbumContainer);
        LL_AlbumContainer.removeAllViews();
        LL_AlbumContainer.addView(cv_appMenuItem, params);

        cv_appMenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    App.CurrentSelectedItem = productItem;
                    listener.Selected(productItem, cv_appMenuItem.app_icon);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return albumList.size();
    }

    public interface OnItemSelectedListener {
        void Selected(C_ProductItem product, View imageView);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

}
