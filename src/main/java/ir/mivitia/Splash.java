/*
 * Runs as the launch screen: it forces the English locale, plays a frame animation and, after 200
 * ms, checks storage access. With access it creates the app folders, loads the user and, when
 * online, validates the user on a background thread before opening A_Menu after a further delay.
 * Without access it shows a dialog whose button requests the permission. The answer returns
 * through onRequestPermissionsResult or onActivityResult, which either continue with prepareApp or
 * open A_Menu directly. The open flag keeps the delayed launches in prepareApp from starting
 * A_Menu twice.
 */
package ir.mivitia;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.najva.sdk.NajvaClient;
import com.najva.sdk.UserSubscriptionListener;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.mivitia.Classes.C_NetworkUtil;
import ir.mivitia.Screens.A_Menu;
import ir.mivitia.WebServices.C_Soap;

import java.io.File;
import java.util.Locale;

public class Splash extends Activity {

    /**
     * Every delayed step, including the one posted from the validation thread, runs on the main
     * thread through this handler, so open is read and written only there.
     */
    Handler handler =new Handler(Looper.getMainLooper());
    /**
     * Set by whichever delayed launch in prepareApp runs first; later ones return at once, so
     * reaching prepareApp twice still opens A_Menu only once.
     */
    boolean open=false;

    public Locale getSystemLocaleLegacy(Configuration config){
        return config.locale;
    }

    /**
     * Called only when the SDK is above 24, where a configuration holds a list of locales and the
     * first is the primary one.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public Locale getSystemLocale(Configuration config){
        return config.getLocales().get(0);
    }

    /**
     * Writes the older single-locale field, used below API 24.
     */
    public void setSystemLocaleLegacy(Configuration config, Locale locale){
        config.locale=locale;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public void setSystemLocale(Configuration config, Locale locale){
        config.setLocale(locale);
    }

    /**
     * Example: with langCode "en" and another current language, the default and configuration
     * locales become en; when en is already current or the code is empty, no locale is replaced,
     * but the configuration is still applied. Reading uses the locale list only above API 24,
     * while writing uses it from API 24.
     */
    public void setLanguage(Context context,String langCode){
        Resources resources=context.getResources();
        Configuration configuration=resources.getConfiguration();
        Locale locale=Build.VERSION.SDK_INT>Build.VERSION_CODES.N ? getSystemLocale(configuration) : getSystemLocaleLegacy(configuration);
        if (!langCode.equals("") && !locale.getLanguage().equals(langCode)){
            Locale newLocale=new Locale(langCode);
            Locale.setDefault(newLocale);
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
                setSystemLocale(configuration,newLocale);
            else
                setSystemLocaleLegacy(configuration,newLocale);
        }
        // From API 24 the configuration goes to createConfigurationContext; earlier it is written
        // into this activity's resources using the given context's display metrics.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
            createConfigurationContext(configuration);
        else
            getResources().updateConfiguration(configuration,context.getResources().getDisplayMetrics());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLanguage(this,"en");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.a_splash);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The listener is registered with an empty body, so subscription events are received and
        // ignored.
        NajvaClient.configuration.setUserSubscriptionListener(new UserSubscriptionListener() {
            @Override
            public void onUserSubscribed(String s) {

            }
        });
        ImageView iv=findViewById(R.id.iv_splash);
        // OutOfMemoryError is an Error, not an Exception, so it needs its own catch; if decoding
        // the animation frames fails, the splash continues without the animation.
        try {
            iv.setImageResource(R.drawable.splash_anim);
            AnimationDrawable frameAnimation = (AnimationDrawable) iv.getDrawable();
            frameAnimation.start();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // When access is missing, isStoragePermissionGranted has already shown the request dialog,
        // and the flow resumes in the result callbacks.
        handler.postDelayed(() -> {
            if(isStoragePermissionGranted()){
                prepareApp();
            }
        }, 200);
    }

    /**
     * Wraps the base context so that views inflated by this activity pass through ViewPump's
     * inflation interceptors.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * mkdirs also creates missing parent folders, and its result is not checked.
     */
    private void prepareApp() {
        File dir=new File(App.AppDir);
        if(!dir.exists()){
            dir.mkdirs();
        }
        File videoDir=new File(App.videoDir);
        if(!videoDir.exists()){
            videoDir.mkdirs();
        }
        File iconDir=new File(App.iconDir);
        if(!iconDir.exists()){
            iconDir.mkdirs();
        }
        File articleDir=new File(App.articleDir);
        if(!articleDir.exists()){
            articleDir.mkdirs();
        }
        App.getUser(this);
        // Offline, validation is skipped and A_Menu opens after 2500 ms; online, the 2200 ms wait
        // starts only once UserValidation returns, so the total time depends on the network.
        if(C_NetworkUtil.getConnectivityStatus(this)!= C_NetworkUtil.TYPE_NOT_CONNECTED) {
            new Thread(() -> {
                C_Soap soap = new C_Soap();
                int result = soap.UserValidation(1);
                // Only a result of exactly 0 deletes the stored user; any other value keeps it.
                if (result == 0) {
                    App.deleteUser(Splash.this);
                }
                handler.postDelayed(() -> {
                    if (open)
                        return;
                    open = true;
                    startActivity(new Intent(Splash.this, A_Menu.class));
                    finish();
                },2200);
            }).start();
        }else {
            handler.postDelayed(()->{
                if(open)
                    return;
                open=true;
                startActivity(new Intent(Splash.this,A_Menu.class));
                finish();
            },2500);
        }
    }

    /**
     * Returns false only after showing the request dialog. From API 30 it needs all-files access,
     * on API 23 to 29 the runtime write permission, and below 23 it returns true because such
     * permissions are granted at install time.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager())
                return true;
            else {
                showPermissionAlert("برنامه برای دانلود ویدیوهای آموزشی نیاز به اجازه دسترسی برای خواندن و نوشتن فایل بر روی حافظه داخلی دستگاه شما دارد، در صورت تأیید درخواست دسترسی نشان داده خواهد شد.",true);
                return false;
            }
        }else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    return true;
                } else {
                    showPermissionAlert("برنامه برای دانلود ویدیوهای آموزشی نیاز به اجازه دسترسی برای خواندن و نوشتن فایل بر روی حافظه داخلی دستگاه شما دارد، در صورت تأیید درخواست دسترسی نشان داده خواهد شد.",true);
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * The dialog can only be closed with its button. With requestAccess true the button launches the
     * request under code 1; with false it only closes.
     */
    private void showPermissionAlert(String error, boolean requestAccess){
        new AlertDialog.Builder(this)
                .setTitle("اجازه دسترسی")
                .setMessage(error)
                .setCancelable(false)
                .setPositiveButton("تأیید", (dialog, which) -> {
        if(requestAccess){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // The app's own all-files settings page is tried first; if starting it throws, the
                // general all-files access list opens instead, still under code 1.
                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
                    startActivityForResult(intent, 1);
                } catch (Exception e) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                    startActivityForResult(intent, 1);
                }
            }else {
                // Below API 30 the system permission dialog is used, and its answer arrives in
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }
    })
    .setIcon(R.drawable.ic_error_outline_black_24dp)
    .show();
    }


    /**
     * Request code 1 is the one showPermissionAlert uses. On API 30+ access is re-read from Environment
     * instead of grantResults. An empty grantResults counts as denied, and denial goes to A_Menu
     * without creating the folders.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode==1){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if(Environment.isExternalStorageManager()){
                    prepareApp();
                }else{
                    // The denial alert and the switch to A_Menu happen in the same step, so
                    // navigation does not wait for the alert's button.
                    showPermissionAlert("اجازه دسترسی برای استفاده آفلاین داده نشد",false);
                    startActivity(new Intent(this,A_Menu.class));
                    finish();
                }
            }else{
                if( (grantResults.length ==1) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)){
                    prepareApp();
                }else{
                    showPermissionAlert("اجازه دسترسی برای استفاده آفلاین داده نشد",false);
                    startActivity(new Intent(this,A_Menu.class));
                    finish();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings screen's resultCode is ignored and access is read again from Environment.
        // Below API 30, code 1 comes back through onRequestPermissionsResult instead, so nothing
        // is done here.
        if (requestCode == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if(Environment.isExternalStorageManager()){
                    prepareApp();
                }else{
                    showPermissionAlert("اجازه دسترسی برای استفاده آفلاین داده نشد",false);
                    startActivity(new Intent(this,A_Menu.class));
                    finish();
                }
            }
        }
    }
}
