package ir.mivitia.WebServices;

import java.util.ArrayList;

/**
 * Holds one product record; VideoViewer reads VideoFileName as both a file path and a media URI.
 */
public class C_ProductItem {
    public int Id = 0;
    public String Title = "";
    public String IconFileName = "";
    public String VideoFileName = "";
    public int Type = 0;
    public int isVisible = 0;
    /**
     * Defaults to 1, which lets VideoViewer show its moving label; only 0 suppresses it.
     */
    public int isFree = 1;
    public String Description = "";
    public int isNew = 0;
    public int OrderNumber = 0;
    public int CatId = 0;
    public int ParentId = 0;
    public int OtherCats = 0;
    /**
     * Defaults to 23 rather than zero.
     */
    public int Duration = 23;
    public String BuyUrl = "";
    public String MoreInfo = "";
    public ArrayList<String> Albums = new ArrayList<>();
}
