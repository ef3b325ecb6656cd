package ir.mivitia.Screens;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.mivitia.App;
import ir.mivitia.R;

/**
 * The selected product's title and MoreInfo text.
 */
public class A_MoreInfo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_more_info);
        overridePendingTransition(R.anim.scale_in, R.anim.abc_slide_out_top);

        ((TextView) findViewById(R.id.title)).setText(App.CurrentSelectedItem.Title);
        ((TextView) findViewById(R.id.desc)).setText(App.CurrentSelectedItem.MoreInfo);
        findViewById(R.id.close).setOnClickListener(view -> supportFinishAfterTransition());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.abc_slide_in_top, R.anim.scale_out);
    }
}
