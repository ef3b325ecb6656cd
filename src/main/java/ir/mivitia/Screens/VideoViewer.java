/*
 * Plays the video of App.CurrentSelectedItem full screen with ExoPlayer, with screen capture
 * blocked and the screen kept on. A local video file is unlocked before playback and locked again
 * on a background thread in onDestroy. A repeating task moves a text label to a random spot every
 * five seconds unless the item's isFree is 0, and when online a background check may delete the
 * stored user.
 */
package ir.mivitia.Screens;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.mivitia.App;
import ir.mivitia.Classes.C_DimensionConverter;
import ir.mivitia.Classes.C_EncryptionUtility;
import ir.mivitia.Classes.C_NetworkUtil;
import ir.mivitia.R;
import ir.mivitia.WebServices.C_Soap;

import java.io.File;
import java.util.Random;

public class VideoViewer extends Activity {

    private SimpleExoPlayer player;
    private PlayerView playerView;
    TextView tv_lable;

    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reschedules itself after each run, so from the first post in onCreate it repeats every 5000
     * ms until onDestroy removes it.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            showLabel();

            handler.postDelayed(runnable, 5000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.video_viewer);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

        // Tries the key from GetNewLockKey(this, false) first and, if the file still reports as
        // locked, the key from GetNewLockKey(this, true); onDestroy relocks with the false
        // variant.
        if (new File(App.CurrentSelectedItem.VideoFileName).exists()) {
            C_EncryptionUtility.UnlockFile(this, App.CurrentSelectedItem.VideoFileName, C_EncryptionUtility.GetNewLockKey(this, false));
            if (C_EncryptionUtility.IsFileLocked(App.CurrentSelectedItem.VideoFileName))
                C_EncryptionUtility.UnlockFile(this, App.CurrentSelectedItem.VideoFileName, C_EncryptionUtility.GetNewLockKey(this, true));
        }

        tv_lable = findViewById(R.id.tv_lable);
        handler.post(runnable);

        player = new SimpleExoPlayer.Builder(this).build();
        playerView = findViewById(R.id.VideoView);
        playerView.setPlayer(player);

        // The same VideoFileName string serves as the media URI whether or not a local file was
        // found.
        MediaItem item = MediaItem.fromUri(Uri.parse(App.CurrentSelectedItem.VideoFileName));
        player.addMediaItem(item);
        player.prepare();
        player.setPlayWhenReady(true);

        // Forces landscape and hides the button; nothing here switches back to another
        // orientation.
        findViewById(R.id.iv_rotate).setOnClickListener(view -> {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            findViewById(R.id.iv_rotate).setVisibility(View.GONE);
        });

        if (C_NetworkUtil.getConnectivityStatus(VideoViewer.this) != C_NetworkUtil.TYPE_NOT_CONNECTED) {
            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // A result of 0 from UserValidation(1) removes the stored user through
                            // App.deleteUser.
                            if (new C_Soap().UserValidation(1) == 0) {
                                App.deleteUser(VideoViewer.this);
                            }
                        }
                    }
            ).start();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Relocking runs on its own thread and may finish after the activity is gone, so it takes
        // the application context.
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (new File(App.CurrentSelectedItem.VideoFileName).exists())
                            C_EncryptionUtility.LockFile(App.CurrentSelectedItem.VideoFileName, C_EncryptionUtility.GetNewLockKey(getApplicationContext(), false), true);
                    }
                }
        ).start();

        if (player != null)
            player.release();

        // Removing the callbacks ends the five-second loop, which would otherwise keep
        // repositioning the label after destruction.
        if (handler != null)
            handler.removeCallbacks(runnable);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // stop(false) keeps the media item and position, which lets onResume call prepare()
        // without adding the item again.
        if (player != null)
            player.stop(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onPause stopped the player; coming back prepares it again
        if (player != null)
            player.prepare();
    }

    private void showLabel() {
        // An isFree of 0 leaves the label as it is; C_ProductItem defaults isFree to 1, which
        // shows it.
        if (App.CurrentSelectedItem.isFree == 0) return;

        Random random = new Random();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tv_lable.getLayoutParams();
        // nextInt needs a positive bound, so the screen must be wider and taller than DpToPx(170).
        // If DpToPx(170) is 510 on a 1080-wide screen, leftMargin falls in 0..569.
        layoutParams.leftMargin = random.nextInt(App.GetScreenWidth(this) - C_DimensionConverter.DpToPx(170));
        layoutParams.topMargin = random.nextInt(App.GetScreenHeight(this) - C_DimensionConverter.DpToPx(170));
        tv_lable.setLayoutParams(layoutParams);
        tv_lable.setVisibility(View.VISIBLE);
    }
}
