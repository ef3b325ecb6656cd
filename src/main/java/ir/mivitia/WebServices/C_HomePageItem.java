/*
 * Holds one home page section record.
 */
package ir.mivitia.WebServices;

import java.util.ArrayList;

public class C_HomePageItem {
    public int Type = 0;
    public String Data = "";

    public String Title = "";
    public String BannerUrl = "";
    /**
     * Starts as an empty list, so items can be added without a null check.
     */
    public ArrayList<C_ProductItem> productItems = new ArrayList<>();
    public boolean ShowMoreButton = false;
}
