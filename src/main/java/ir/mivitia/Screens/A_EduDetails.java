/*
 * Shows one education item from App.CurrentSelectedEducation. Title, price and duration appear at
 * once. Teacher, delivery mode, description, the register link, the call button and a list of
 * related images and videos appear after a worker thread fetches the detail through C_Soap. The
 * loading layer blocks touches until that fetch posts back; if the fetch fails, a toast appears
 * and the screen closes. The play button replaces the banner with an ExoPlayer for the fetched
 * video URL, and onDestroy releases it. Placing a call needs CALL_PHONE, so the call button goes
 * through a permission check, an optional rationale dialog and a request whose result completes
 * the call.
 */
package ir.mivitia.Screens;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.mivitia.App;
import ir.mivitia.Classes.C_DimensionConverter;
import ir.mivitia.R;
import ir.mivitia.WebServices.C_EducateDetail;
import ir.mivitia.WebServices.C_Soap;

public class A_EduDetails extends AppCompatActivity {
    /**
     * Request code used when asking for CALL_PHONE; onRequestPermissionsResult acts only on this
     * value.
     */
    private static final int REQ_CALL_PHONE = 1;
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null until the worker thread's fetch returns; the register, phone, play and
     * permission-result paths all read it.
     */
    C_EducateDetail detail;
    RelativeLayout loading;
    LinearLayout LL_Related;
    /**
     * Created on the first play tap and null before that, which onDestroy checks.
     */
    private SimpleExoPlayer player;
    private PlayerView playerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.a_edu_details);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The video area is 54% of the screen width high; a width of 1080 gives 583.
        int hgt = (int) (App.GetScreenWidth(this) * 0.54f);
        RelativeLayout RL_VidContainer = findViewById(R.id.RL_VidContainer);
        LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams)RL_VidContainer.getLayoutParams();
        layout.height = hgt;
        RL_VidContainer.setLayoutParams(layout);

        LL_Related = findViewById(R.id.LL_Related);

        ImageView banner = findViewById(R.id.banner);
        ImageView play = findViewById(R.id.play);

        TextView tx = findViewById(R.id.title);
        tx.setText(App.CurrentSelectedEducation.Title);

        tx = findViewById(R.id.price);
        tx.setText("قیمت: " + App.priceFormat(App.CurrentSelectedEducation.Price) + " تومان");

        tx = findViewById(R.id.time);
        tx.setText("زمان: " + App.CurrentSelectedEducation.Duration / 60 + "ساعت");

        loading = findViewById(R.id.Loading);
        // Consumes all touches until the detail fetch succeeds and hides this layer, or fails and
        // closes the screen.
        loading.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        // If starting the banner load fails with IllegalArgumentException, the banner stays empty;
        // other exceptions are only logged.
        try {
            Glide.with(this).load(App.CurrentSelectedEducation.Logo).into(banner);
        } catch(IllegalArgumentException exception) {
            // prevent to display image.
            exception.getMessage();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        // Play hides itself on tap, so at most one player is built per screen. The player reads
        // detail.VideoUrl, so the fetch must have finished before play is tapped.
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                banner.setVisibility(View.GONE);
                play.setVisibility(View.GONE);

                player = new SimpleExoPlayer.Builder(A_EduDetails.this).build();
                playerView = findViewById(R.id.VideoView);
                playerView.setPlayer(player);

                MediaItem mediaItem = MediaItem.fromUri(detail.VideoUrl);
                player.addMediaItem(mediaItem);
                player.prepare();
                player.setPlayWhenReady(true);
            }
        });

        // The fetch runs on a worker thread; every view update is posted back to the main looper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    C_Soap soap = new C_Soap();
                    detail = soap.GetEducateDetail(App.CurrentSelectedEducation.Id);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Hides the loading layer first, then fills the views that depend on
                            // the detail.
                            loading.setVisibility(View.GONE);
                            // detail.Setting carries the related media as one delimited string.
                            prepareMoreAlbums(detail.Setting);

                            TextView teacher = findViewById(R.id.teacher);
                            TextView dltype = findViewById(R.id.dltype);
                            TextView desc = findViewById(R.id.desc);

                            teacher.setText("مدرس: " + detail.Teacher);
                            // DownloadMode 2 and 3 each get their own label; any other value gets
                            // the third.
                            dltype.setText("روش دریافت: "
                                    + (detail.DownloadMode == 2
                                    ? "لینک دانلود" : detail.DownloadMode == 3
                                            ? "ارسال DVD/لینک دانلود" : "ارسال DVD"));
                            desc.setText("" + detail.Description);

                            findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(detail.RegisterLink));
                                    startActivity(i);
                                }
                            });

                            findViewById(R.id.phone).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // If permission is not yet granted, no call is placed here; it
                                    // follows from onRequestPermissionsResult once the user grants
                                    // it.
                                    if (isCallPermissionGranted())
                                        makeCall();
                                }
                            });
                        }
                    });
                } catch( Exception e) {
                    e.printStackTrace();
                    // Without the detail there is nothing to show or play; the screen says so and closes.
                    handler.post(() -> {
                        Toast.makeText(A_EduDetails.this, "لطفاً اتصال اینترنت خود را چک کنید!", Toast.LENGTH_LONG).show();
                        finish();
                    });
                }
            }
        }).start();
    }

    /**
     * Splits a ╚-separated list of media URLs and adds one tile per entry to LL_Related; a string
     * of two characters or fewer adds nothing. A video (.mp4 or .wmv, in any case) shows a frame
     * grabbed off the main thread with a play icon, and opens VideoViewer. Any other entry loads
     * through Glide, shows a zoom icon, and opens ImageZoom with the URL in IMG_URL.
     */
    public void prepareMoreAlbums(String product) {
        String[] files = null;
        if ( product.length() > 2 ) {
            // Tile height is the width minus 36dp, times 0.99, times 9/16, times 1.9. If the width
            // minus 36dp is 1000 px, that gives 1000 × 0.99 × 0.5625 × 1.9 ≈ 1058 px.
            int h = (int)(((App.GetScreenWidth(this) - C_DimensionConverter.DpToPx(36)) * 0.99f) * .5625f * 1.9f);

            files = product.split("╚");
            int cnt=0;
            for (final String url : files) {
                RelativeLayout rl = new RelativeLayout(A_EduDetails.this);
                final ImageView img = new ImageView(A_EduDetails.this);
                ImageView overlayImg = new ImageView(this);
                // The overlay gets a semi-transparent black background (alpha 0x66) behind its
                // icon.
                overlayImg.setBackgroundColor(Color.parseColor("#66000000"));

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h);

                img.setPadding(2, 2,2,2);
                layoutParams.leftMargin = C_DimensionConverter.DpToPx(4);
                layoutParams.rightMargin = C_DimensionConverter.DpToPx(4);
                layoutParams.bottomMargin = C_DimensionConverter.DpToPx(10);
                // Only the first tile gets the 30dp top margin; every tile gets 4dp side margins
                // and a 10dp bottom margin.
                if( cnt == 0)
                    layoutParams.topMargin = C_DimensionConverter.DpToPx(30);
                cnt++;

                if(url.toLowerCase().endsWith(".mp4") || url.toLowerCase().endsWith(".wmv")) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Frame extraction runs on its own thread. A null bitmap leaves
                                // the tile blank, and any Throwable is caught and only logged.
                                Bitmap bitmap= App.retriveVideoFrameFromVideo(url);
                                if( bitmap != null )
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            img.setImageBitmap(bitmap);
                                        }
                                    });
                            } catch( Throwable e )
                            {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    overlayImg.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
                } else {
                    // Image tiles start loading 200 ms later on the main thread.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Glide.with(A_EduDetails.this).load(url).into(img);
                            } catch(IllegalArgumentException exception) {
                                exception.printStackTrace();
                            }
                        }
                    }, 200);
                    overlayImg.setImageResource(R.drawable.ic_zoom_in_black_24dp);
                }

                RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                RelativeLayout.LayoutParams int_lp = new RelativeLayout.LayoutParams(C_DimensionConverter.DpToPx(40), C_DimensionConverter.DpToPx(40));
                int_lp.addRule(RelativeLayout.CENTER_IN_PARENT);

                rl.addView(img, relParams);
                // The image fills the tile, and the 40dp icon sits centered over it.
                rl.addView(overlayImg, int_lp);

                LL_Related.addView(rl, layoutParams);

                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (url.toLowerCase().endsWith(".mp4") || url.toLowerCase().endsWith(".wmv")) {
                            // Passes the video name to VideoViewer through
                            // App.CurrentSelectedItem, which must already be set.
                            App.CurrentSelectedItem.VideoFileName = url;
                            Intent intent = new Intent(A_EduDetails.this, VideoViewer.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(A_EduDetails.this, ImageZoom.class);
                            intent.putExtra("IMG_URL", url);
                            startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Non-null only if play was tapped.
        if(player != null) {
            player.release();
        }
    }

    /**
     * Returns true when a call may be placed now: always below API 23, where the permission is
     * granted at install, and on 23 and up only if CALL_PHONE is already granted. Otherwise it
     * shows the rationale dialog or requests the permission, and returns false; the call then
     * comes from onRequestPermissionsResult.
     */
    public boolean isCallPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            else {
                if (shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
                    showAlertDialog();
                }
                else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, REQ_CALL_PHONE);
                }
                return false;
            }
        }
        else {
            return true;
        }
    }

    /**
     * A non-cancelable notice whose only button just dismisses it.
     */
    private void showPermissionAlert(String msg){
        new AlertDialog.Builder(this)
                .setTitle("اجازه دسترسی")
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener () {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(R.drawable.ic_error_outline_black_24dp)
                .show();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty grantResults, as when the request is interrupted, also leads to the denial
        // message.
        switch (requestCode) {
            case REQ_CALL_PHONE:{
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    makeCall();
                }
                else {
                    showPermissionAlert("اجازه تماس با مرکز فروش (" + detail.PhoneNumber + ") داده نشد!");
                }
            }
        }
    }

    /**
     * Rationale dialog: confirm requests CALL_PHONE under REQ_CALL_PHONE, and cancel just closes
     * it with no call.
     */
    public void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("برای تماس با مرکز فروش نیاز است اجازه دسترسی داده شود.");
        builder.setPositiveButton("تایید", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(A_EduDetails.this, new String[]{Manifest.permission.CALL_PHONE}, REQ_CALL_PHONE);
            }
        });
        builder.setNegativeButton("لغو", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Checks again because ACTION_CALL places the call directly and throws SecurityException
     * without the permission.
     */
    private void makeCall() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + detail.PhoneNumber));//this is the phone number calling
            startActivity(callIntent);
        }
    }
}
