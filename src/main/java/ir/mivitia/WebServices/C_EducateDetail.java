/*
 * Holds the detail record of one educational entry, linked to it through EducateId; every field
 * defaults to zero or empty.
 */
package ir.mivitia.WebServices;

public class C_EducateDetail {
    public int Id = 0;
    public int EducateId = 0;
    public String Description = "";
    public String VideoUrl = "";
    public String Teacher = "";
    public int DownloadMode = 0;
    public String PhoneNumber = "";
    public String RegisterLink = "";
    public String Setting = "";
}
