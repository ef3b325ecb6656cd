/*
 * Shows one product held in App.CurrentSelectedItem: it fetches the full record on a background
 * thread, then fills in the description, the related items or album media, and the buy, stream and
 * download buttons. Background threads never touch views; they post their results through the
 * main-looper handler. A video is downloaded with the system DownloadManager into a per-title ".v"
 * file. The app-wide fields App.CurrentDownloadID and App.CurrentDownloadItemID track that
 * download and allow only one at a time, and the finished file is passed to
 * C_EncryptionUtility.LockFile. The purchase page, delete confirmation, storage permission and
 * download-manager prompts report back through onActivityResult by request code, and several of
 * those paths redraw by starting a fresh instance of this screen and finishing the current one.
 */
package ir.mivitia.Screens;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;

import com.ayz4sci.androidfactory.DownloadProgressView.DownloadProgressView;
import com.bumptech.glide.Glide;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.mivitia.App;
import ir.mivitia.Classes.C_DimensionConverter;
import ir.mivitia.Classes.C_EncryptionUtility;
import ir.mivitia.Classes.C_NetworkUtil;
import ir.mivitia.CustomViews.CV_RelatedItem;
import ir.mivitia.R;
import ir.mivitia.WebServices.C_ProductItem;
import ir.mivitia.WebServices.C_Soap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class ProductDetails extends AppCompatActivity {
    ImageView img;

    TextView buy, download, stream;
    LinearLayout LL_Related;
    DownloadProgressView downloadProgressView;
    /**
     * Bound to the main looper, so worker threads can post view updates, and so delayed image
     * loads run on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Both permission paths use this code: the all-files settings screen (API 30+) answers in
     * onActivityResult, and the runtime request (below API 30) answers in
     * onRequestPermissionsResult.
     */
    private static final int REQ_EXTStorage = 1;
    static final int REQ_BUY = 1230, REQ_EnableDM = 474;
    final int REQ_DELETE = 359;
    RelativeLayout pageLoading;
    /**
     * Byte length reported by the server for the video. A worker thread in showDetails fills it
     * in, and makeDownloadBtnRule reads it; it stays 0 until then, or if that request fails.
     */
    int file_size;
    /**
     * isDownloaded is recomputed on every handleBtns call from the file on disk. isPurchased only
     * changes when the CheckPurchase thread in onCreate runs.
     */
    boolean isPurchased = false, isDownloaded;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_product_details);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        overridePendingTransition(R.anim.scale_in, R.anim.abc_slide_out_top);

        pageLoading = findViewById(R.id.pageLoading);
        // Consumes every touch, so nothing under the loading overlay can be tapped until the
        // details arrive and the overlay is hidden.
        pageLoading.setOnTouchListener((v, event) -> true);

        // The fetched record replaces App.CurrentSelectedItem, but the title, duration, image and
        // buttons set below are drawn right away from the item as it was when the screen opened.
        // Only showDetails waits for the fetched record.
        new Thread(() -> {
            C_Soap soap = new C_Soap();
            try {
                App.CurrentSelectedItem = soap.GetProduct(App.CurrentSelectedItem.Id);
                handler.post(() -> {
                    pageLoading.setVisibility(View.GONE);
                    showDetails();
                });
            } catch (Exception e) {
                e.printStackTrace();
                // Without the details the screen has nothing to offer; it says so and closes.
                handler.post(() -> {
                    Toast.makeText(this, "لطفاً اتصال اینترنت خود را چک کنید!", Toast.LENGTH_LONG).show();
                    finish();
                });
            }
        }).start();
        // The header image is half the screen width tall; for example, a width of 1080 px gives an
        // imageHeight of 540.
        float f = App.GetScreenWidth(this);
        int imageHeight = (int) (f * 0.50f);

        findViewById(R.id.close).setOnClickListener(view -> supportFinishAfterTransition());
        buy = findViewById(R.id.buy);
        stream = findViewById(R.id.stream);
        download = findViewById(R.id.download);
        LL_Related = findViewById(R.id.LL_Related);
        TextView duration = findViewById(R.id.tv_time);
        TextView title = findViewById(R.id.title);
        // A Type of 2 marks album-style items. They have no duration, and handleBtns never offers
        // them stream or download.
        if (App.CurrentSelectedItem.Type == 2)
            duration.setVisibility(View.GONE);
        else
            duration.setText(App.CurrentSelectedItem.Duration + " " + "دقیقه");
        title.setText(App.CurrentSelectedItem.Title);

        img = findViewById(R.id.icon);
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) img.getLayoutParams();
        p.height = imageHeight;
        img.setLayoutParams(p);


        // If the activity is destroyed before this delayed load runs, Glide.with throws
        // IllegalArgumentException; the catch keeps that from crashing the app.
        handler.postDelayed(() -> {
            try {
                Glide.with(this).load(App.CurrentSelectedItem.IconFileName).into(img);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

        }, 500);
        downloadProgressView = findViewById(R.id.downloadProgressView);

        // The purchase check runs only for items that have a positive isFree value and are not
        // Type 2. For all others isPurchased stays false, and the buttons are laid out at once.
        if (App.CurrentSelectedItem.isFree > 0 && App.CurrentSelectedItem.Type != 2)
            new Thread(() -> {
                isPurchased = new C_Soap().CheckPurchase(App.CurrentSelectedItem.Id);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleBtns();
                    }
                });

            }).start();
        else
            handleBtns();


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump's interceptors act on every view this activity
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the opening animations in reverse on the way out.
        overridePendingTransition(R.anim.abc_slide_in_top, R.anim.scale_out);
    }

    /**
     * Runs on the UI thread once the full record has arrived. It then fires off worker threads for
     * the video size, the related items and the video album frames.
     */
    public void showDetails() {
        final TextView desc = findViewById(R.id.desc);
        TextView MoreInf = findViewById(R.id.moreInf);
        // When MoreInfo is longer than two characters, the description gets a trailing ellipsis
        // and a link to A_MoreInfo; otherwise the description is shown alone.
        if (App.CurrentSelectedItem.MoreInfo.length() > 2) {
            desc.setText(App.CurrentSelectedItem.Description + " " + "...");
            MoreInf.setVisibility(View.VISIBLE);
            MoreInf.setOnClickListener(view -> startActivity(new Intent(this, A_MoreInfo.class)));
        } else desc.setText(App.CurrentSelectedItem.Description);


        // A video file counts as downloaded only if it exists and is larger than 1024 bytes.
        // handleBtns and makeDownloadBtnRule apply the same rule, so a smaller leftover file is
        // treated as absent.
        File v = new File(App.videoDir + App.CurrentSelectedItem.Title + ".v");
        if (!(v.exists() && v.length() > 1024))//if video not exist get size to view on download Button
            new Thread(() -> {
                try {
                    URL u = new URL(App.CurrentSelectedItem.VideoFileName);
                    URLConnection c = u.openConnection();
                    c.connect();
                    file_size = c.getContentLength();
                    // Integer division to whole megabytes: 52,428,800 bytes gives 50. A length of
                    // -1, which getContentLength returns when the size is unknown, comes out as 0.
                    final int size = file_size / 1024 / 1024;
                    handler.post(() -> download.setText("دانلود" + " ( " + size + "مگابایت)"));
                    c.getInputStream().close(); // only the length was wanted; this lets the connection go
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }).start();

        //لیست محصولات مرتبط
        if (App.CurrentSelectedItem.ParentId > 0) {
            // Shows the container with its spinner; PrepareRelateds hides the spinner. If the list
            // comes back empty, nothing is posted and the spinner stays visible.
            findViewById(R.id.loading).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_container).setVisibility(View.VISIBLE);
            new Thread(() -> {
                ArrayList<C_ProductItem> all = new C_Soap().GetProductRelateds(App.CurrentSelectedItem.ParentId);
                if (all.size() > 0)
                    handler.post(() -> PrepareRelateds(all));

            }).start();

        }
        //تصاویر بیشتر
        if (App.CurrentSelectedItem.Type == 2 && App.CurrentSelectedItem.Albums.size() > 0) {

            // Album entries go into the same LL_Related container that related items use.
            findViewById(R.id.loading).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_container).setVisibility(View.VISIBLE);
            TextView tv_title = findViewById(R.id.tv_moreImageTitle);
            tv_title.setText("تصاویر بیشتر");
            float f = App.GetScreenWidth(this);
            // Each album tile is 16:9, from the screen width less 36dp: 1080 px at a DpToPx(36) of
            // 108 gives 972 × 0.99 = 962.28 wide and (int) 541.28 = 541 tall.
            float width = (f - C_DimensionConverter.DpToPx(36)) * 0.99f;
            int one_home_album_item_height = (int) (width * 0.5625f);
            int i = 0;
            for (String album : App.CurrentSelectedItem.Albums) {
                RelativeLayout container = new RelativeLayout(this);

                final ImageView albums = new ImageView(this);
                ImageView albumType = new ImageView(this);
                albumType.setBackgroundColor(Color.parseColor("#66000000"));
                albums.setBackgroundColor(Color.parseColor("#757575"));
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, one_home_album_item_height);
                albums.setPadding(2, 2, 2, 2);
                layoutParams.leftMargin = C_DimensionConverter.DpToPx(4);
                layoutParams.rightMargin = C_DimensionConverter.DpToPx(4);
                layoutParams.bottomMargin = C_DimensionConverter.DpToPx(10);
                // Only the first tile gets the extra top margin, which leaves room above the list.
                if (i == 0) layoutParams.topMargin = C_DimensionConverter.DpToPx(30);
                i++;
                // The type is chosen by file extension, ignoring case: .mp4 or .wmv is treated as
                // a video, and everything else as an image.
                if (album.toLowerCase().endsWith(".mp4") || album.toLowerCase().endsWith(".wmv")) {
                    new Thread(() -> {
                        try {
                            // Grabbing a frame from a remote video may block, so it runs on its
                            // own thread. If no frame comes back, the grey placeholder background
                            // stays.
                            final Bitmap bm = App.retriveVideoFrameFromVideo(album);
                            if (bm != null)
                                handler.post(() -> albums.setImageBitmap(bm));
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }


                    }).start();
                    albumType.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
                } else {
                    // As with the header image, the catch covers an activity destroyed before the
                    // delayed load runs.
                    handler.postDelayed(() -> {
                        try {
                            Glide.with(this).load(album).into(albums);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }, 200);
                    albumType.setImageResource(R.drawable.ic_zoom_in_black_24dp);
                }
                RelativeLayout.LayoutParams albumParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                RelativeLayout.LayoutParams albumTypeParam = new RelativeLayout.LayoutParams(C_DimensionConverter.DpToPx(50), C_DimensionConverter.DpToPx(50));
                albumTypeParam.addRule(RelativeLayout.CENTER_IN_PARENT);
                container.addView(albums, albumParam);
                container.addView(albumType, albumTypeParam);
                LL_Related.addView(container, layoutParams);
                // The lambda captures this loop's album string, so each tile opens its own entry.
                albums.setOnClickListener(view -> {
                    if (album.toLowerCase().endsWith(".mp4") || album.toLowerCase().endsWith(".wmv")) {
                        // The album's address is written into the shared item before VideoViewer
                        // starts, and it stays there for this item afterwards.
                        App.CurrentSelectedItem.VideoFileName = album;
                        startActivity(new Intent(this, VideoViewer.class));
                    } else {
                        Intent intent = new Intent(this, ImageZoom.class);
                        intent.putExtra("IMG_URL", album);
                        startActivity(intent);
                    }


                });
            }
            // The tiles are added on the UI thread within this loop, so the spinner can be hidden
            // right after it; only the frames and images fill in later.
            findViewById(R.id.loading).setVisibility(View.GONE);
        }
        // Reattaches the progress view when the current download belongs to this item, for
        // instance when the screen is reopened while a download runs.
        setProgressBar();
    }

    /**
     * Can run before showDetails, right from onCreate, and again after a finished download, so
     * that the labels match what is on disk.
     */
    public void handleBtns() {
        File f = new File(App.videoDir + App.CurrentSelectedItem.Title + ".v");
        isDownloaded = (f.exists() && f.length() > 1024);
        // The && binds before the ||. An unpurchased item with a non-zero isFree, or any Type 2
        // item, shows only the buy button. Otherwise the buttons keep their layout visibility.
        if (App.CurrentSelectedItem.isFree != 0 && !isPurchased || App.CurrentSelectedItem.Type == 2) {//rule for download and show
            buy.setVisibility(View.VISIBLE);
            stream.setVisibility(View.GONE);
            download.setVisibility(View.GONE);
        }

        // The isFree value, formatted by App.priceFormat, goes into the buy label. An item with a
        // ParentId above 0 gets the label for buying every episode.
        if (App.CurrentSelectedItem.isFree > 0) {//rule for buy
            if (App.CurrentSelectedItem.ParentId > 0)
                buy.setText("خرید همه قسمتها" + " (" + App.priceFormat(App.CurrentSelectedItem.isFree) + " " + "تومان" + ")");
            else
                buy.setText("خرید" + " (" + App.priceFormat(App.CurrentSelectedItem.isFree) + " " + "تومان" + ")");

        } else if (App.CurrentSelectedItem.Type == 2) {
            // A Type 2 item that has no positive isFree gets an "unavailable" label and no click
            // listener.
            buy.setText("ناموجود");
        }

        if (App.CurrentSelectedItem.isFree > 0) {
            buy.setOnClickListener(view -> {
                // A user Id of 0 or less means no account is registered yet, so an alert is shown
                // instead of the purchase page.
                if (App.userInfo.Id > 0) {
                    String targetURL = "http://services.shop.example/PurchasePage.aspx?p=" + App.CurrentSelectedItem.isFree + "&t=" + Uri.encode(App.CurrentSelectedItem.Title) + "&u=" + App.userInfo.Id + "&i=" + App.CurrentSelectedItem.Id;

                    // When the item has its own BuyUrl starting with "http", that address replaces
                    // the built purchase address, which carries the item's isFree, title, user Id
                    // and item Id.
                    if (App.CurrentSelectedItem.BuyUrl.length() > 0 && App.CurrentSelectedItem.BuyUrl.startsWith("http")) {
                        targetURL = App.CurrentSelectedItem.BuyUrl;
                    }

                    Uri address = Uri.parse(targetURL);
                    Intent openLinkIntent = new Intent(Intent.ACTION_VIEW, address);
                    // Started for a result so that, on return, onActivityResult's REQ_BUY branch
                    // refreshes purchases and redraws the screen, whatever the result code.
                    startActivityForResult(openLinkIntent, REQ_BUY);
                } else {
                    showAlert("حساب کاربری", "برای خرید ابتدا باید در بخش «کاربری» در منوی اصلی برنامه ثبت نام کنید!", R.drawable.ic_person_outline_black_24dp);
                }
            });
        }


        // A downloaded video switches the labels to offline playback and removal;
        // makeDownloadBtnRule decides the click behaviour from the file itself.
        if (isDownloaded) {
            stream.setText("پخش آفلاین");
            download.setText("حذف ویدیو");
        }

        // For a downloaded video, the local file path overwrites the item's VideoFileName before
        // VideoViewer starts. Otherwise the current address is used unchanged.
        stream.setOnClickListener(view -> {//stream button things
            if (isDownloaded) {
                App.CurrentSelectedItem.VideoFileName = App.videoDir + App.CurrentSelectedItem.Title + ".v";
            }
            startActivity(new Intent(this, VideoViewer.class));
        });

        download.setOnClickListener(view -> makeDownloadBtnRule());


    }

    /**
     * Row height comes from the screen width less 18dp, scaled by 0.97, divided by a size factor,
     * then scaled by 0.7 and 0.81. At 1080 px with a DpToPx(18) of 54 and a factor of 1.5, that is
     * 1026 × 0.97 / 1.5 × 0.7 ≈ 464.4, times 0.81 gives 376.
     */
    public void PrepareRelateds(ArrayList<C_ProductItem> all) {
        float width = (App.GetScreenWidth(this) - C_DimensionConverter.DpToPx(18)) * 0.97f;
        float factor = 1.5f;
        // The second test overrides the first, so a getDeviceLCDSize above 8 ends at 2.2 and one
        // above 6 at 1.85.
        if (App.getDeviceLCDSize(this) > 6) factor = 1.85f;
        if (App.getDeviceLCDSize(this) > 8) factor = 2.2f;
        width = width / factor;
        width = 0.7f * width;

        int i = 0;
        for (final C_ProductItem item : all) {

            // The list may include the current product, which is skipped.
            if (item.Id == App.CurrentSelectedItem.Id) continue;
            final int h = (int) (width * 0.81f);
            final CV_RelatedItem relatedItem = new CV_RelatedItem(this, item, h);
            LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
            if (i == 0) par.topMargin = C_DimensionConverter.DpToPx(30);
            i++;
            LL_Related.addView(relatedItem, par);
            relatedItem.setOnClickListener(view -> {
                // Tapping a related item makes it the shared current item and opens a new details
                // screen for it. On API 16+ that screen opens with a shared-element transition on
                // the item's icon, named "pitem". This screen then finishes.
                App.CurrentSelectedItem = item;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    startActivity(new Intent(this, ProductDetails.class),
                            ActivityOptionsCompat.makeSceneTransitionAnimation(this, relatedItem.app_icon, "pitem").toBundle());
                } else {
                    startActivity(new Intent(this, ProductDetails.class));
                }
                finish();

            });
            i++;
        }
        // Hides the spinner shown by showDetails once all rows are added.
        findViewById(R.id.loading).setVisibility(View.GONE);

    }

    /**
     * Non-cancelable alert whose single button only dismisses it.
     */
    private void showAlert(String title, String message, int resId) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("باشه", (dialogInterface, i) -> {
                })
                .setIcon(resId)
                .show();
    }

    //for videos only

    private void startDownload() {
        // Hides the button first so it cannot be tapped again while the download is being set up;
        // every early exit that abandons the download shows the button again.
        try {

            download.setVisibility(View.GONE);

            File f = new File(App.videoDir + App.CurrentSelectedItem.Title + ".v");
            File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File destination = new File(downloadsDir, "/MiviTiaApp/.Video" + "/" + App.CurrentSelectedItem.Title + ".v");
            // Both paths are resolved to canonical form, and the download goes ahead only if they
            // stay inside their folders. A title such as "../x" would resolve outside, so the
            // button comes back and nothing is downloaded.
            if (!isInDir(App.videoDir, f) || !isInDir(new File(downloadsDir, "MiviTiaApp/.Video").getPath(), destination)) {
                download.setVisibility(View.VISIBLE);
                return;
            }
            try {
                // Removes any earlier file of the same name so the new download does not collide
                // with it.
                if (f.exists())
                    f.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Stores the header image as this title's icon file before the download is queued.
            saveImageIcon();//save an image view
            DownloadManager downloadManager = (DownloadManager) (getSystemService(Context.DOWNLOAD_SERVICE));
            Uri uri = Uri.parse(App.CurrentSelectedItem.VideoFileName);

            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                    | DownloadManager.Request.NETWORK_MOBILE)
                    .setAllowedOverRoaming(false)
                    .setTitle(App.CurrentSelectedItem.Title)
                    .setDescription("")
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                            "/MiviTiaApp/.Video" + "/" + App.CurrentSelectedItem.Title + ".v");

            // The app-wide ID pair is what setProgressBar and makeDownloadBtnRule check, so it
            // must be set before setProgressBar is called.
            App.CurrentDownloadID = downloadManager.enqueue(request);
            App.CurrentDownloadItemID = App.CurrentSelectedItem.Id;
            setProgressBar();
            return;

        } catch (Exception e) {
            e.printStackTrace();
            // With no connection, the failure is reported as a network error and the screen
            // closes. Any other exception is treated as a disabled system download manager.
            if (C_NetworkUtil.getConnectivityStatus(this) == C_NetworkUtil.TYPE_NOT_CONNECTED) {//there isnt internet
                Intent intent = new Intent(this, A_Dialog.class);
                intent.putExtra("Title", "خطا");
                intent.putExtra("Message", "لطفاً اتصال اینترنت خود را چک کنید!");
                intent.putExtra("Type", 0);
                intent.putExtra("FinishTouch", false);
                startActivity(intent);
                finish();
                return;
            }
            e.printStackTrace();

            // The dialog is started for a result, and its return leads to enableDownloadManager.
            Intent intent = new Intent(this, A_Dialog.class);
            intent.putExtra("Title", "**توجه**");
            intent.putExtra("Message", "مدیریت دانلود «download manager» سیستم عامل شما غیر فعال است لطفاً آن را قعال نمایید.\nبا زدن بر روی تأیید، پنجره تنظیمات مربوطه باز می شود، لطفاً وضعیت را به حالت «فعال»، «روشن»، «enabled» و یا «turned on» در بیاورید.");
            intent.putExtra("Type", 0);
            intent.putExtra("FinishTouch", false);
            startActivityForResult(intent, REQ_EnableDM);
            return;

        }
    }

    /**
     * Does nothing unless the running download belongs to the item on screen.
     */
    public void setProgressBar() {

        if (App.CurrentDownloadItemID != App.CurrentSelectedItem.Id) {
            return;
        }
        download.setVisibility(View.GONE);
        downloadProgressView.setVisibility(View.VISIBLE);

        // Each outcome first checks App.CurrentDownloadID and then sets it to -1, so once one
        // outcome has been handled, any later callback returns at once.
        downloadProgressView.show(App.CurrentDownloadID, new DownloadProgressView.DownloadStatusListener() {

            @Override
            public void downloadFailed(int value) {
                if (App.CurrentDownloadID == -1) return;
                App.CurrentDownloadID = -1;
                App.CurrentDownloadItemID = -1;
                download.setVisibility(View.VISIBLE);
                downloadProgressView.setVisibility(View.GONE);

                // A failed download removes any partial file, but only if it lies inside the video
                // directory, and then tells the user to check the connection.
                File f = new File(App.videoDir + App.CurrentSelectedItem.Title + ".v");
                if (f.exists() && isInDir(App.videoDir, f)) {
                    try {
                        f.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                showAlert("خطا", "بروز مشکل در دریافت فایل! لطفاً اتصال اینترنت خود را چک کرده سپس دوباره برای دانلود تلاش کنید", R.drawable.ic_cloud_off_black_24dp);
            }

            @Override
            public void downloadSuccessful() {
                // The button and progress view are reset, and the IDs cleared, before the file is
                // locked, so a locking error does not leave the screen stuck in the downloading
                // state.
                if (App.CurrentDownloadID == -1) return;
                try {
                    download.setVisibility(View.VISIBLE);
                    downloadProgressView.setVisibility(View.GONE);
                    App.CurrentDownloadID = -1;
                    App.CurrentDownloadItemID = -1;
                    // the download is over even if locking the file fails
                    C_EncryptionUtility.LockFile(App.videoDir + App.CurrentSelectedItem.Title + ".v", C_EncryptionUtility.GetNewLockKey(ProductDetails.this, false), true);

                    // Re-reads the file on disk so the labels switch to offline playback and
                    // removal.
                    handleBtns();
                } catch (Exception e) {
                    e.printStackTrace();

                }

            }

            @Override
            public void downloadCancelled() {
                if (App.CurrentDownloadID == -1) return;
                App.CurrentDownloadID = -1;
                App.CurrentDownloadItemID = -1;
                File f = new File(App.videoDir + App.CurrentSelectedItem.Title + ".v");
                if (f.exists() && isInDir(App.videoDir, f)) {
                    try {
                        f.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                download.setVisibility(View.VISIBLE);
                downloadProgressView.setVisibility(View.GONE);
            }

            // Progress text is shown by the view itself; nothing extra is done here.
            @Override
            public void setPercent(String s) {

            }
        });

    }

    /**
     * An existing file over 1024 bytes leads to a delete confirmation, answered in
     * onActivityResult under REQ_DELETE. Otherwise a new download is attempted.
     */
    private void makeDownloadBtnRule() {
        download.setVisibility(View.VISIBLE);

        //change btn title

        File f = new File(App.videoDir + App.CurrentSelectedItem.Title + ".v");
        boolean exists = f.exists() && f.length() > 1024;
        if (exists) {
            download.setText("حذف");
            Intent intent = new Intent(ProductDetails.this, A_Dialog.class);
            intent.putExtra("Title", "حذف");
            intent.putExtra("Message", "آیا می خواهید این فایل را حذف کنید؟");
            intent.putExtra("Type", 1);
            intent.putExtra("FinishTouch", true);
            startActivityForResult(intent, REQ_DELETE);
            return;
        } else download.setText("دانلود");

        // An ID below 1 means no download is running; the callbacks reset it to -1.
        if (App.CurrentDownloadItemID < 1) {
            // If the size lookup has not finished or failed, file_size is 0, so size is 0 and any
            // free space passes the check.
            final int size = file_size / 1024 / 1024;
            // The permission check runs first and shows its own dialog when access is missing. If
            // space is also short, the space alert follows; with enough space, nothing more
            // happens until the button is tapped again.
            if (isStoragePermissionGranted() && App.AvailableSpaceMb() >= size) {
                startDownload();
            } else if (App.AvailableSpaceMb() < size) {
                showAlert("کمبود فضا", "برای دریافت این ویدیو نیاز به " + size + " مگابایت فضای خالی دارید!", R.drawable.ic_cloud_off_black_24dp);
            }
        } else {
            showAlert("صبر کنید", "یک محتوا در حال دانلود شدن است! بعد از اتمام آن دانلود جدید شروع کنید.", R.drawable.ic_cloud_off_black_24dp);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes shared with startActivityForResult calls in this class: storage access,
        // purchase page, delete confirmation and the download-manager prompt.
        switch (requestCode) {
            case REQ_EXTStorage://this is result of permission to manage all storage
                // Only the all-files settings screen (API 30+) answers here. Once access is
                // granted, only the folders are created, and the download waits for another tap.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (Environment.isExternalStorageManager()) {
                        prepareApp();
                    } else {
                        // Permission Denied
                        showPermissionAlert("اجازه دسترسی برای استفاده آفلاین داده نشد", false);
                    }

                }
                break;

            case REQ_BUY:
                // Purchases are refreshed in the background, and the screen is started again so
                // the purchase check and buttons are recomputed.
                new Thread(() -> new C_Soap().setPurchases()).start();//after buy update db purchases
                startActivity(new Intent(ProductDetails.this, ProductDetails.class));
                finish();
                break;

            case REQ_DELETE:
                // RESULT_OK comes from the confirmation dialog's accept path; any other result
                // leaves the file in place.
                if (resultCode == RESULT_OK) {
                    File f = new File(App.videoDir + App.CurrentSelectedItem.Title + ".v");
                    if (f.exists() && isInDir(App.videoDir, f)) {
                        f.delete();
                        download.setVisibility(View.GONE);
                        // The screen opens anew, its buttons for a video not downloaded and the
                        // product's own address back in place of the deleted file's.
                        startActivity(new Intent(ProductDetails.this, ProductDetails.class));
                        finish();
                    }
                }
                break;
            // Runs whatever the dialog's result, opening the system settings for the download
            // manager.
            case REQ_EnableDM:
                enableDownloadManager();
                break;

        }

    }

    /**
     * Opens the app details page for the system downloads provider, where it can be enabled. If no
     * activity handles that intent, it falls back to the full list of applications.
     */
    private void enableDownloadManager() {
        final String MANAGE_APPLICATIONS_SETTINGS = "android.settings.MANAGE_APPLICATIONS_SETTINGS";
        final String APPLICATION_DETAILS_SETTINGS = "android.settings.APPLICATION_DETAILS_SETTINGS";
        try {
            Intent intent = new Intent(APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:com.android.providers.downloads"));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            startActivity(new Intent(MANAGE_APPLICATIONS_SETTINGS));
        }
    }


    /**
     * The view must already be laid out; a zero width or height makes Bitmap.createBitmap throw
     * IllegalArgumentException.
     */
    Bitmap getBitmapFromView(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }

    /**
     * Writes the header image to the icon directory under the item title with a ".p" suffix,
     * unless that path would resolve outside the directory.
     */
    private void saveImageIcon() {

        File iconFile = new File(App.iconDir + App.CurrentSelectedItem.Title + ".p");
        if (!isInDir(App.iconDir, iconFile))
            return;

        // Captures whatever the ImageView currently shows, so if the image has not loaded yet, the
        // placeholder is what gets saved.
        Bitmap bitmap = getBitmapFromView(img);

        try {
            FileOutputStream fos = new FileOutputStream(iconFile);
            // JPEG at quality 100; if writing fails, the exception is logged and the download
            // still goes ahead.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares canonical paths, so ".." parts and symbolic links are resolved before checking. Any
     * IOException while resolving counts as outside.
     */
    private static boolean isInDir(String dir, File f) {
        try {
            String base = new File(dir).getCanonicalPath();
            String path = f.getCanonicalPath();
            // The trailing separator keeps a sibling with the same prefix from matching: with a
            // base of "/a/vid", the path "/a/vid2/x" does not start with "/a/vid/", so the result
            // is false.
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Three API tiers: all-files access on 30+, runtime WRITE_EXTERNAL_STORAGE on 23 to 29, and a
     * plain true below 23. A false result always comes with an explanatory dialog.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {//request fo all storage files permission
            if (Environment.isExternalStorageManager()) {
                return true;
            } else {
                showPermissionAlert("برنامه برای دانلود ویدیوهای آموزشی نیاز به اجازه دسترسی برای خواندن و نوشتن فایل بر روی حافظه داخلی دستگاه شما دارد، در صورت تأیید درخواست دسترسی نشان داده خواهد شد.", true);
                return false;
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    return true;
                } else {
                    showPermissionAlert("برنامه برای دانلود ویدیوهای آموزشی نیاز به اجازه دسترسی برای خواندن و نوشتن فایل بر روی حافظه داخلی دستگاه شما دارد، در صورت تأیید درخواست دسترسی نشان داده خواهد شد.", true);
                    return false;
                }
            } else { //permission is automatically granted on sdk<23 upon installation
                return true;
            }
        }


    }

    /**
     * With requestAccess false, the dialog only informs. With true, its confirm button starts the
     * request suited to the API level.
     */
    private void showPermissionAlert(String text, boolean requestAccess) {
        new AlertDialog.Builder(this)
                .setTitle("اجازه دسترسی")
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton("تأیید", (dialogInterface, i) -> {
                    if (requestAccess)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            try {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                                intent.addCategory("android.intent.category.DEFAULT");
                                // Targets this app's own all-files access page. If that intent
                                // fails, the general all-files access list is opened instead.
                                intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
                                startActivityForResult(intent, REQ_EXTStorage);
                            } catch (Exception e) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                                startActivityForResult(intent, REQ_EXTStorage);
                            }
                        } else
                            ActivityCompat.requestPermissions(ProductDetails.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQ_EXTStorage);
                })
                .setIcon(R.drawable.ic_error_outline_black_24dp)
                .show();
    }

    /**
     * Only the runtime request path (below API 30) normally reports here, but the API 30+ branch
     * repeats the all-files check as well.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQ_EXTStorage) {//app permissions
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {//all files permission
                if (Environment.isExternalStorageManager()) {
                    prepareApp();
                } else {
                    // Permission Denied
                    showPermissionAlert("اجازه دسترسی برای استفاده آفلاین داده نشد", false);
                    // After a denial the main menu is started, and this screen stays in the back
                    // stack.
                    startActivity(new Intent(ProductDetails.this, A_Menu.class));
                }
            } else {//default permission of sdk<30
                // Exactly one result is expected, because only WRITE_EXTERNAL_STORAGE is
                // requested.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //resume tasks needing this permission
                    prepareApp();
                } else {
                    showPermissionAlert("اجازه دسترسی برای استفاده آفلاین داده نشد", false);
                    startActivity(new Intent(ProductDetails.this, A_Menu.class));
                }
            }
        }
    }

    private void prepareApp() {
        // Creates the app folder and then the video, icon and article folders. mkdirs also creates
        // any missing parents, and folders that already exist are left as they are.
        File Dir = new File(App.AppDir);
        if (!Dir.exists())
            Dir.mkdirs();
        Dir = new File(App.videoDir);
        if (!Dir.exists())
            Dir.mkdirs();
        Dir = new File(App.iconDir);
        if (!Dir.exists())
            Dir.mkdirs();
        Dir = new File(App.articleDir);
        if (!Dir.exists())
            Dir.mkdirs();
    }

}
