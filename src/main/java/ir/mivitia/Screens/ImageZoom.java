/*
 * Shows one image full screen, loaded by Glide from the IMG_URL string extra of the launching
 * intent, and keeps the screen on while open; opening and back navigation use mirrored animation
 * pairs.
 */
package ir.mivitia.Screens;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import ir.mivitia.R;

public class ImageZoom extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.a_image_zoom);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        overridePendingTransition(R.anim.scale_in, R.anim.abc_slide_out_top);

        ImageView IV_Page = findViewById(R.id.IV_Page);

        // An IllegalArgumentException from Glide is only logged, so the screen stays open with an
        // empty image.
        try {
            Glide.with(this).load(getIntent().getStringExtra("IMG_URL")).into(IV_Page);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.abc_slide_in_top, R.anim.scale_out);
    }
}
