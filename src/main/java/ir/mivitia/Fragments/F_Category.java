/*
 * Lists articles as tappable rows and opens each one either as an external link or as a local PDF
 * that is downloaded on first use. onCreateView inflates the layout and calls prepareView, which
 * fetches the list through C_Soap on a worker thread and posts row building back to the main
 * looper. Tapping a downloadable row either opens A_PDFViewer on the saved file, or saves the
 * row's icon, enqueues a DownloadManager request and attaches a progress view. Download state is
 * shared through the static App.CurrentDownloadID and App.CurrentDownloadItemID, which return to
 * -1 when a download ends.
 */
package ir.mivitia.Fragments;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.ayz4sci.androidfactory.DownloadProgressView.DownloadProgressView;
import com.bumptech.glide.Glide;

import ir.mivitia.App;
import ir.mivitia.Classes.C_DimensionConverter;
import ir.mivitia.R;
import ir.mivitia.Screens.A_PDFViewer;
import ir.mivitia.WebServices.C_Article;
import ir.mivitia.WebServices.C_Soap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class F_Category extends Fragment {

   LinearLayout LL_CatContainer;
    RelativeLayout Loading;
    View view;
    /**
     * The worker thread hands both its results and its errors to the UI through this handler.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.f_category, container, false);
        LL_CatContainer= view.findViewById(R.id.LL_CatContainer);
        Loading = view.findViewById(R.id.Loading);
        prepareView();
        return  view;
    }

    /**
     * Row height comes from screen width: (width - 18 dp) * 0.97, divided by a size-based divider,
     * times 0.75, rounded up. On a 1080 px screen where 18 dp is 54 px and the size is 6 or less,
     * this gives 995.22, then 585.42, then 439.07, so 440 px.
     */
    private void prepareView() {
        int deviceWidth = App.GetScreenWidth(getContext());

        float  catItemWidth = (deviceWidth - C_DimensionConverter.DpToPx(18)) * 0.97f ;
        float divider = 1.7f;
        // A size above 8 uses 2.4 and a size above 6 uses 2.05, so exactly 8 still gets 2.05, and
        // larger screens get shorter rows.
        if(App.getDeviceLCDSize(getContext())  > 8)
            divider = 2.4f;
        else if(App.getDeviceLCDSize(getContext())  > 6)
            divider = 2.05f;

        int catItemHeight = (int)Math.ceil(catItemWidth / divider * 0.75f) ;

        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,catItemHeight );
        // All rows share this params object, so every row has the same height and 4 dp side
        // margins.
        itemParams.setMargins(C_DimensionConverter.DpToPx(4),0,C_DimensionConverter.DpToPx(4),0);

        // The fetch runs on a worker thread, and all view work is posted back to the main looper.
        // If GetArticles throws, the loading overlay is hidden and a message shown instead.
        Runnable runnable = () -> {
            C_Soap soap = new C_Soap();
            try{
                ArrayList<C_Article> arrayList = soap.GetArticles();
                handler.post(() ->
                {
                    // A fragment left before the list arrived has no context to inflate rows with.
                    if (getContext() == null)
                        return;
                    for (C_Article item : arrayList)
                    {
                        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.cv_category_item, null);
                        ImageView iv_catLogo =  itemView.findViewById(R.id.iv_catLogo);
                        // The drawing cache lets saveImageIcon read the loaded logo back as a
                        // bitmap later.
                        iv_catLogo.setDrawingCacheEnabled(true);
                        TextView cat_title =  itemView.findViewById(R.id.cat_title);
                        DownloadProgressView   dl_progress = itemView.findViewById(R.id.downloadProgressView);

                        try
                        {
                            Glide.with(getContext()).load(item.LogoUrl).into(iv_catLogo);

                        }
                        catch (IllegalArgumentException ex) {
                            ex.printStackTrace();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        cat_title.setText(item.Title);
                        LL_CatContainer.addView(itemView,itemParams);

                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The selection is recorded before branching, so it is set even
                                // when the link branch leaves the app.
                                App.CurrentSelectedArticle = item;
                                // Any Type other than 1 is opened as a link with ACTION_VIEW. Type
                                // 1 is a PDF kept under App.articleDir as Title plus .a.
                                if(item.Type != 1)
                                {
                                    Uri uri= Uri.parse(item.Url);
                                    Intent intent2 =  new Intent(Intent.ACTION_VIEW,uri);
                                    startActivity(intent2);
                                }
                                else
                                {
                                    // A title that resolves outside articleDir, for example one
                                    // containing ../, ends the tap before any file is touched.
                                    if (!isInsideDir(App.articleDir, item.Title + ".a"))
                                        return;
                                    File file = new File(App.articleDir + item.Title + ".a");
                                    // A missing file, or one of 100 bytes or less, is treated as
                                    // not yet downloaded, so an empty or tiny file triggers a
                                    // fresh download instead of being opened.
                                    if(!file.exists() || file.length() <= 100 )
                                    {
                                        // The icon is saved before the download starts, while the
                                        // row still shows the loaded logo.
                                        saveImageIcon(item,iv_catLogo);
                                        startDownload(item,dl_progress);
                                    }
                                    else
                                    {
                                        // Url is replaced with the local path so the viewer reads
                                        // the file instead of the network address.
                                        item.Url = file.getPath();
                                        App.CurrentSelectedArticle = item;
                                        startActivity(new Intent(getContext(), A_PDFViewer.class));
                                    }
                                }
                            }
                        });
                    }
                    // The loading overlay is hidden only after every row has been added.
                    Loading.setVisibility(View.GONE);

                });
            } catch (Exception e) {
                e.printStackTrace();
                handler.post(() -> {
                    Loading.setVisibility(View.GONE);
                    Toast.makeText(Loading.getContext(), "لطفاً اتصال اینترنت خود را چک کنید!", Toast.LENGTH_LONG).show();
                });
            }

        };
        new Thread(runnable).start();


    }

    /**
     * Checks that the title stays inside Downloads/MiviTiaApp/.Article, then enqueues the request
     * over Wi-Fi or mobile data but not while roaming. It records the download and article ids in
     * App before showing progress. Any exception, including a null activity after detaching, is
     * logged and no progress is shown.
     */
    private void startDownload(C_Article article,DownloadProgressView dl_progressView)
    {
        try
        {
            String downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
            if (!isInsideDir(downloadsDir + "/MiviTiaApp/.Article/", article.Title + ".a"))
                return;
            DownloadManager downloadManager = ( DownloadManager) getActivity().getSystemService(  Context.DOWNLOAD_SERVICE);
            DownloadManager.Request downloadRequest = new  DownloadManager.Request(Uri.parse(article.Url));
            downloadRequest.setAllowedNetworkTypes  (DownloadManager.Request.NETWORK_WIFI  |   DownloadManager.Request.NETWORK_MOBILE).setAllowedOverRoaming(false)
                    .setTitle(article.Title).setDescription("").setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS , "/MiviTiaApp/.Article/" + article.Title + ".a" );

            App.CurrentDownloadID = downloadManager.enqueue(downloadRequest);
            App.CurrentDownloadItemID = article.Id;
            setProgressBar(article,dl_progressView);
        }

        catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Shows a dialog that cannot be cancelled, whose single button only dismisses it.
     */
    private void showAlert(String title,String txt,int icon)
    {
        new AlertDialog.Builder(getContext()).setTitle(title).setMessage(txt ).setCancelable(false).setPositiveButton("باشه", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        }).setIcon(icon).show();
    }
    /**
     * Only the article matching App.CurrentDownloadItemID attaches to the progress view, so
     * calling this for any other row does nothing.
     */
    public void setProgressBar(C_Article item, DownloadProgressView downloadProgressView)
    {
        if(App.CurrentDownloadItemID != item.Id)
            return ;
        downloadProgressView.setVisibility(View.VISIBLE);
        downloadProgressView.show(App.CurrentDownloadID, new DownloadProgressView.DownloadStatusListener()
        {
            @Override
            public void setPercent(String percent)  {}

            @Override
            public void downloadFailed(int reason)
            {
                // Each terminal callback checks for -1 and then resets both ids. So once one of
                // them has run, any later failure, success or cancel for the same download returns
                // at once.
                if (App.CurrentDownloadID == -1)
                    return;
                App.CurrentDownloadID = -1;
                App.CurrentDownloadItemID = -1;
                downloadProgressView.setVisibility(View.GONE);
                // The partial file is deleted so that a later tap cannot find a file over 100
                // bytes and open it as a complete article.
                File file = new File(App.articleDir + item.Title + ".a");
                if(file.exists() && isInsideDir(App.articleDir, item.Title + ".a"))
                {
                    try
                    {
                        file.delete();
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
                showAlert("خطا","بروز مشکل در دریافت فایل! لطفاً اتصال اینترنت خود را چک کرده سپس دوباره برای دانلود تلاش کنید",R.drawable.ic_cloud_off_black_24dp);
            }

            @Override
            public void downloadSuccessful()
            {
                if (App.CurrentDownloadID == -1)
                    return;
                try
                {
                    downloadProgressView.setVisibility(View.GONE);
                    App.CurrentDownloadID = -1;
                    App.CurrentDownloadItemID = -1;
                    // On success the article points at its local file and the viewer opens
                    // straight away.
                    item.Url = App.articleDir + item.Title + ".a";
                    App.CurrentSelectedArticle = item;

                    startActivity(new Intent(getContext(), A_PDFViewer.class));
                }
                catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void downloadCancelled()
            {
                if (App.CurrentDownloadID == -1)
                    return;
                App.CurrentDownloadID = -1;
                App.CurrentDownloadItemID = -1;
                // Cancellation removes the partial file the same way failure does, but shows no
                // alert.
                File file = new File(App.articleDir + item.Title + ".a");
                if(file.exists() && isInsideDir(App.articleDir, item.Title + ".a"))
                {
                    try
                    {
                        file.delete();
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
                downloadProgressView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Canonicalises both paths, which resolves .. and symbolic links, and accepts name only if the
     * result lies strictly below dir. Because the two are joined by plain concatenation, dir must
     * end with a separator. With dir /a/b/: x.a passes, ../c.a resolves to /a/c.a and fails, and
     * an empty name resolves to dir itself and fails. An IOException counts as outside.
     */
    private static boolean isInsideDir(String dir, String name)
    {
        try {
            File base = new File(dir).getCanonicalFile();
            File target = new File(dir + name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Writes the row's cached logo as a full-quality JPEG to App.iconDir as Title plus .p, after
     * the same containment check used for the article file. An IOException while writing is logged
     * and the download goes ahead anyway.
     */
    private void saveImageIcon(C_Article article,ImageView imageView)
    {
        if (!isInsideDir(App.iconDir, article.Title + ".p"))
            return;
        Bitmap bitmap = imageView.getDrawingCache();

        FileOutputStream ostream;
        try {
            ostream = new FileOutputStream(App.iconDir + article.Title + ".p");
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
            ostream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
