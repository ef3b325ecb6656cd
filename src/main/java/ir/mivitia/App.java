package ir.mivitia;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

import ir.mivitia.WebServices.C_Article;
import ir.mivitia.WebServices.C_CategoryItem;
import ir.mivitia.WebServices.C_Educational;
import ir.mivitia.WebServices.C_ProductItem;
import ir.mivitia.WebServices.C_User;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * The application: the folders the downloads go to, the signed-in user and the items the screens
 * hand to each other.
 */
public class App extends Application {

    public static String AppDir = "", videoDir = "", articleDir = "", iconDir = "";

    public static C_User userInfo = new C_User();
    public static ArrayList<Integer> userPurchases = new ArrayList<>();

    public static C_ProductItem CurrentSelectedItem = new C_ProductItem();
    public static C_CategoryItem CurrentSelectedCategory = new C_CategoryItem();
    public static C_Article CurrentSelectedArticle = new C_Article();
    public static C_Educational CurrentSelectedEducation = new C_Educational();

    // -1 while no download runs
    public static long CurrentDownloadID = -1;
    public static int CurrentDownloadItemID = -1;

    @Override
    public void onCreate() {
        super.onCreate();
        // the same folders that DownloadManager writes to: Downloads/MiviTiaApp/.Video/ and .Article/
        AppDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + "/MiviTiaApp/";
        videoDir = AppDir + ".Video/";
        articleDir = AppDir + ".Article/";
        iconDir = AppDir + ".Icon/";
    }

    private static SharedPreferences userPrefs(Context context) {
        return context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public static C_User getUser(Context context) {
        SharedPreferences p = userPrefs(context);
        C_User user = new C_User();
        user.Id = p.getInt("Id", 0);
        user.UserName = p.getString("UserName", "");
        user.Phone = p.getString("Phone", "");
        user.Code = p.getString("Code", "");
        user.isConfirmed = p.getInt("isConfirmed", 0);
        user.Wallet = p.getInt("Wallet", 0);
        user.deviceCode = p.getString("deviceCode", user.deviceCode);
        userInfo = user;
        return user;
    }

    public static void saveUser(Context context) {
        userPrefs(context).edit()
                .putInt("Id", userInfo.Id)
                .putString("UserName", userInfo.UserName)
                .putString("Phone", userInfo.Phone)
                .putString("Code", userInfo.Code)
                .putInt("isConfirmed", userInfo.isConfirmed)
                .putInt("Wallet", userInfo.Wallet)
                .putString("deviceCode", userInfo.deviceCode)
                .commit();
    }

    public static void deleteUser(Context context) {
        userPrefs(context).edit().clear().commit();
        userInfo = new C_User();
        userPurchases.clear();
    }

    public static boolean IsPurchased(int productId) {
        return userPurchases.contains(productId);
    }

    public static String priceFormat(int price) {
        return String.format(Locale.US, "%,d", price);
    }

    public static int GetScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int GetScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    // diagonal of the screen in inches
    public static double getDeviceLCDSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        double x = dm.widthPixels / dm.xdpi, y = dm.heightPixels / dm.ydpi;
        return Math.sqrt(x * x + y * y);
    }

    public static String removeExtention(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    public static Bitmap retriveVideoFrameFromVideo(String videoPath) throws Throwable {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (videoPath.startsWith("http"))
                retriever.setDataSource(videoPath, new HashMap<>());
            else
                retriever.setDataSource(videoPath);
            return retriever.getFrameAtTime();
        } finally {
            retriever.release();
        }
    }

    // free megabytes where the downloads go
    public static long AvailableSpaceMb() {
        File dir = new File(AppDir);
        if (!dir.exists())
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        StatFs stat = new StatFs(dir.getPath());
        return stat.getAvailableBytes() / 1024 / 1024;
    }
}
