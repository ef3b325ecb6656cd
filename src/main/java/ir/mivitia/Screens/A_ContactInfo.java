/*
 * Shows a contact screen with a close button and two rows that each open an external link through
 * ACTION_VIEW. Custom animations play on entry and, through onBackPressed, on exit.
 */
package ir.mivitia.Screens;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.mivitia.R;

public class A_ContactInfo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_info);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Replaces the animation of the transition into this activity.
        overridePendingTransition(R.anim.scale_in, R.anim.abc_slide_out_top);
        findViewById(R.id.close).setOnClickListener( view-> supportFinishAfterTransition() );
        findViewById(R.id.ll_telegram).setOnClickListener(view-> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_user"))));
        findViewById(R.id.ll_whatsapp).setOnClickListener(view-> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/000000000000"))));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super, whose finish starts the exit, so this replaces the exit animation with
        // the reverse of the entry one.
        overridePendingTransition(R.anim.abc_slide_in_top, R.anim.scale_out);
    }
}
