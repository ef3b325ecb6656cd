/*
 * Holds one category record, with fields defaulting to zero or empty.
 */
package ir.mivitia.WebServices;

public class C_CategoryItem {
    public int Id = 0;
    public String Title = "";
    public String LogoUrl = "";
}
