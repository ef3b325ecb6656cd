/*
 * Builds one related-product row by inflating cv_related_item into itself, filling title, duration
 * and price from a C_ProductItem, and loading the icon with Glide. All of this happens in the
 * three-argument constructor. The price label is chosen first by the sign of isFree, then by Type,
 * by purchase state or by a local video file.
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

public class CV_RelatedItem extends LinearLayout
{
    Context      _currentContext;
    public TextView      tv_title,tv_desc,tv_price;
    public LinearLayout ll_detail;
    public ImageView     app_icon;
    C_ProductItem _productItem;

    /**
     * height is a pixel value used only for the bottom padding, and productItem must be non-null
     * because its fields are read directly.
     */
    public CV_RelatedItem(Context context, C_ProductItem productItem, int height) {
        super(context);
        _currentContext  = context;
        _productItem     = productItem;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.cv_related_item, this);

        app_icon   = view.findViewById(R.id.app_icon);
        tv_title   = view.findViewById(R.id.tv_title);
        tv_desc    = view.findViewById(R.id.tv_desc);
        tv_price   = view.findViewById(R.id.tv_price);
        ll_detail  = view.findViewById(R.id.ll_detail);

        // Bottom padding is a tenth of the row height passed in, so 400 px gives 40 px of space under
        // the row.
        setPadding(0,0,0,(int)(height/ 10f));

        tv_title.setText(productItem.Title);
        tv_desc.setText(productItem.Duration + "دقیقه");
        // A zero Duration hides the description rather than showing 0 with the suffix.
        if (productItem.Duration == 0)
            tv_desc.setVisibility(GONE);
        if(productItem.isFree == 0)
        {
            tv_price.setText("رایگان");
            if (productItem.Type == 2)
            {
                tv_price.setText("ناموجود");
                tv_price.setTextColor(Color.parseColor("#464749"));
            }
        }
        else if(productItem.isFree < 0)
        {
            // A negative isFree marks a local video, and the label shows its size in whole
            // megabytes, truncated: 5,767,168 bytes is 5632 KB, which gives 5. If the file is
            // gone, the label is left empty.
            File videoFile = new File(productItem.VideoFileName);
            if (videoFile.exists())
            {
                int size = (int)(videoFile.length() / 1024 / 1024);
                tv_price.setText(size + " مگابایت");
            }
            else
                tv_price.setText("");
        }
        else
        {
            // A positive isFree is the price passed to App.priceFormat, unless this Id is already
            // purchased, in which case a grey label is shown instead.
            if(App.IsPurchased(productItem.Id))
            {

                tv_price.setText("خریداری شده");
                tv_price.setTextColor(Color.parseColor("#464749"));
            }
            else
            {
                tv_price.setText(App.priceFormat(productItem.isFree) + " تومان");
                tv_price.setTextColor(Color.parseColor("#ff6600"));
            }
        }

        // Glide failures are caught so the row is still built, just without its icon.
        try
        {
            Glide.with(context).load(productItem.IconFileName).into(app_icon);

        }
        catch (IllegalArgumentException ex) {
            ex.getMessage();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The XML constructors inflate nothing, so the public view fields stay null for views built
     * this way.
     */
    public CV_RelatedItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CV_RelatedItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
