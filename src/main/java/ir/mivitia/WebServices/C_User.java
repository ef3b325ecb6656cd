package ir.mivitia.WebServices;

/**
 * Holds one user record; PriceChooser reads the Id from App.userInfo and replaces it after a
 * refresh.
 */
public class C_User {
    public int Id = 0;
    public String UserName = "";
    public String Phone = "";
    public String Code = "";
    public int isConfirmed = 0;
    public int Wallet = 0;
    public String deviceCode = "A";
}
