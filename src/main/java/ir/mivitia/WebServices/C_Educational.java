/*
 * Holds one educational entry record, with every field defaulting to zero or empty.
 */
package ir.mivitia.WebServices;

public class C_Educational {
    public int Id = 0;
    public String Title = "";
    public int isVisible = 0;
    public int Duration = 0;
    public String Logo = "";
    public int ViewType = 0;
    public int Price = 0;
    public int OrderId = 0;
}
