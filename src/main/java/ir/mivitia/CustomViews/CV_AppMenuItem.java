/*
 * Builds a product tile from a C_ProductItem by inflating cv_app_menu_item into itself, filling
 * title, duration and a price label, and loading the icon with Glide. Only the constructor taking
 * a product fills the views; the two XML constructors leave app_icon and the text views null.
 */
package ir.mivitia.CustomViews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import ir.mivitia.App;
import ir.mivitia.R;
import ir.mivitia.WebServices.C_ProductItem;

import java.io.File;

public class CV_AppMenuItem extends LinearLayout {
    public ImageView app_icon;
    public TextView tv_title, tv_desc, tv_price;
    public LinearLayout ll_detail;
    Context context;
    C_ProductItem productItem;
    OnItemMenuListener listener;

    public CV_AppMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public CV_AppMenuItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public CV_AppMenuItem(Context context, C_ProductItem productItem, int height) {
        super(context);
        this.context = context;

        this.productItem = productItem;
        View itemView = LayoutInflater.from(context).inflate(R.layout.cv_app_menu_item, this);
        app_icon = itemView.findViewById(R.id.app_icon);
        tv_title = itemView.findViewById(R.id.tv_title);
        tv_desc = itemView.findViewById(R.id.tv_desc);
        tv_price = itemView.findViewById(R.id.tv_price);
        ll_detail = itemView.findViewById(R.id.ll_detail);


        // Bottom padding is a tenth of the tile height, truncated; a height of 588 px gives 58 px.
        setPadding(0, 0, 0, (int) (height / 10f));

        if (productItem.Type == 100)
            tv_title.setMaxLines(3);

        tv_title.setText(productItem.Title);
        tv_desc.setText(productItem.Duration + "دقیقه");
        // A zero duration hides the description, though its text is still set.
        if (productItem.Duration == 0) tv_desc.setVisibility(GONE);
        // The price label depends on isFree: 0 shows a fixed label, replaced by a grey one when
        // Type is 2; a negative value shows the local video file size; a positive one is a price,
        // shown grey if already purchased or orange as an amount.
        if (productItem.isFree == 0) {
            tv_price.setText("رایگان");
            if (productItem.Type == 2) {
                tv_price.setText("ناموجود");
                tv_price.setTextColor(Color.parseColor("#464749"));
            }
        } else if (productItem.isFree < 0) {
            File file = new File(productItem.VideoFileName);
            if (file.exists()) {
                // Whole mebibytes, truncated; a 5,767,168-byte file shows 5, and anything under 1
                // MiB shows 0.
                int fileSizeInMB = (int) (file.length() / 1024 / 1024);
                tv_price.setText(fileSizeInMB + " مگابایت");
            } else {
                tv_price.setText("");
            }
        } else {
            if (App.IsPurchased(productItem.Id)) {
                tv_price.setText("خریداری شده");
                tv_price.setTextColor(Color.parseColor("#464749"));
            } else {
                tv_price.setText(App.priceFormat(productItem.isFree) + " تومان");
                tv_price.setTextColor(Color.parseColor("#ff6600"));


            }
        }


        // An IllegalArgumentException from Glide is dropped and any other exception is printed;
        // either way construction finishes without the icon load.
        try {
            Glide.with(context).load(productItem.IconFileName)
                    .into(app_icon);
        } catch (IllegalArgumentException exx) {
            exx.getMessage();
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }


    public void setOnItemMenuListener(OnItemMenuListener listener) {
        this.listener = listener;
    }


    public interface OnItemMenuListener {
        void open(C_ProductItem productItem);
    }
}
