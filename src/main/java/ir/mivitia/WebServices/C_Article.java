/*
 * Holds one article record, with every field defaulting to zero or empty.
 */
package ir.mivitia.WebServices;

public class C_Article {
    public int Id = 0;
    public String Title = "";
    public String LogoUrl = "";
    public String Url = "";
    public int Type = 0;
    public int OrderId = 0;
}
