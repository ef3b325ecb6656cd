/*
 * Holds one update record, with every field defaulting to zero or empty.
 */
package ir.mivitia.WebServices;

public class C_UpdateInfo {
    public int Id = 0;
    public String Title = "";
    public String Description = "";
    public int isOptional = 0;
    public String FilePath = "";
    public int forceDirectDownload = 0;
    public int Version = 0;
}
