/*
 * Shows a dialog-style screen whose title, message, button set and outside-touch behaviour all
 * come from intent extras. It reports through the activity result whether OK was pressed.
 */
package ir.mivitia.Screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.mivitia.R;

public class A_Dialog extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_a_dialog);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent intent = getIntent();
        String dTitle = intent.getStringExtra("Title");
        String dMessage = intent.getStringExtra("Message");
        // A missing Type defaults to 1, which shows both buttons; a missing FinishTouch lets a
        // touch outside the dialog close it.
        int dType = intent.getIntExtra("Type",  1);
        boolean touchClose = intent.getBooleanExtra("FinishTouch",  true);
        setFinishOnTouchOutside(touchClose);

        TextView tv = findViewById(R.id.TV_Title);
        tv.setText(dTitle);

        tv = findViewById(R.id.TV_Message);
        tv.setText(dMessage);

        TextView cancel = findViewById(R.id.TV_Cancel);

        // Type 0 shows only the OK button
        if(dType == 0) {
            cancel.setVisibility(View.GONE);
        }
        // Cancel finishes without setting a result, so the caller sees RESULT_CANCELED, the same
        // as after an outside touch or back.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.TV_OK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The only path that returns RESULT_OK.
                A_Dialog.this.setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
