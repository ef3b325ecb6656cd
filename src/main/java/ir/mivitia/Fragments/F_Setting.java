/*
 * Fetches the educational items from the web service on a background thread and lays them out as
 * cards in LL_EduContainer. Card sizes come from the screen width in prepareView, before the
 * thread starts. The posted main-thread runnable then turns each C_Educational into a
 * C_ProductItem for a CV_AppMenuItem. Items with ViewType 1 take a full row, and all others are
 * paired two to a row through the shared childLL field. Tapping a card stores the item in
 * App.CurrentSelectedEducation and opens A_EduDetails.
 */
package ir.mivitia.Fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import ir.mivitia.App;
import ir.mivitia.Classes.C_DimensionConverter;
import ir.mivitia.CustomViews.CV_AppMenuItem;
import ir.mivitia.R;
import ir.mivitia.Screens.A_EduDetails;
import ir.mivitia.WebServices.C_Educational;
import ir.mivitia.WebServices.C_ProductItem;
import ir.mivitia.WebServices.C_Soap;

import java.util.ArrayList;

public class F_Setting extends Fragment {
    View view;

    /**
     * The row being filled with paired cards; it lives across loop passes so the second item of a
     * pair finds the row the first one started.
     */
    LinearLayout childLL;
    Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.f_setting, container, false);

        prepareView();
        return view;
    }

    public void prepareView(){
        LinearLayout LL_EduContainer = view.findViewById(R.id.LL_EduContainer);
        float screenWidth = App.GetScreenWidth(getContext())-C_DimensionConverter.DpToPx(30);
        screenWidth *= 0.98f;
        // Height of every card. For example, a width of 1000px after the 30dp margin gives × 0.98
        // = 980, then / 2 = 490, then × 1.15 = 563.5, cut to 563.
        float cardWidth = screenWidth/2f * 1.15f;
        int lyHeight = (int) cardWidth;

        // Paired cards share their row equally through weight 1 and take the row's full height.
        LinearLayout.LayoutParams pairedCardParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lyHeight);
        pairedCardParams.weight = 1f;
        pairedCardParams.topMargin = C_DimensionConverter.DpToPx(4);
        pairedCardParams.rightMargin = C_DimensionConverter.DpToPx(4);
        pairedCardParams.leftMargin = C_DimensionConverter.DpToPx(4);

        // Full-row cards are sized in pixels directly, screen width by card height.
        LinearLayout.LayoutParams fullRowCardParams = new LinearLayout.LayoutParams((int) screenWidth, (int) cardWidth);
        fullRowCardParams.topMargin = C_DimensionConverter.DpToPx(4);
        fullRowCardParams.leftMargin = C_DimensionConverter.DpToPx(8);
        fullRowCardParams.rightMargin = C_DimensionConverter.DpToPx(8);

        // Rows get the same height as their cards, plus 16dp side margins.
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lyHeight);
        rowParams.leftMargin = C_DimensionConverter.DpToPx(16);
        rowParams.rightMargin = C_DimensionConverter.DpToPx(16);

        new Thread(new Runnable() {
            @Override
            public void run() {
                C_Soap soap = new C_Soap();
                ArrayList<C_Educational> educationals = soap.GetEducationls();

                // An empty list posts nothing, so the container stays as the layout defines it.
                if (educationals.size() > 0) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A fragment left before the list arrived has no context to build
                            // cards with.
                            if (getContext() == null)
                                return;
                            int i = 0;
                            for (final C_Educational item : educationals) {
                                C_ProductItem p = new C_ProductItem();
                                p.Id = item.Id;
                                p.Title = item.Title;
                                p.Duration = item.Duration;
                                p.IconFileName = item.Logo;
                                // Price is copied into isFree as it is.
                                p.isFree = item.Price;
                                p.Type = 100;

                                CV_AppMenuItem menuItem = new CV_AppMenuItem(getContext(), p, lyHeight);
                                menuItem.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        App.CurrentSelectedEducation = item;
                                        startActivity(new Intent(getActivity(), A_EduDetails.class));
                                    }
                                });

                                // Full-row cards hide their detail area, get a translucent white
                                // price background and go straight into the container. An item
                                // arriving between the two halves of a pair therefore lands above
                                // that pair's row.
                                if (item.ViewType == 1) {
                                    menuItem.ll_detail.setVisibility(View.GONE);
                                    menuItem.tv_price.setBackgroundColor(Color.parseColor("#bbffffff"));
                                    LL_EduContainer.addView(menuItem, fullRowCardParams);
                                } else {
                                    // two items per row; the row is attached once its second item arrives
                                    if (i % 2 == 0) {
                                        childLL = new LinearLayout(getContext());
                                        childLL.setOrientation(LinearLayout.HORIZONTAL);
                                    } else {
                                        LL_EduContainer.addView(childLL, rowParams);
                                    }
                                    // Inserted at index 0, so within a row the later item comes
                                    // before the earlier one.
                                    childLL.addView(menuItem, 0,pairedCardParams);
                                    // i counts paired items only, so full-row items don't break
                                    // the even/odd pairing.
                                    i++;
                                }
                            }
                            // attach a last row that holds only one item
                            if (i % 2 == 1) {
                                LL_EduContainer.addView(childLL, rowParams);
                            }
                        }
                    });
                }
            }
        }).start();
    }
}
