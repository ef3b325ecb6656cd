/*
 * Offers six fixed wallet-charge choices, each of which shows a blocking overlay and opens a
 * payment page in an external viewer, passing a fixed p value and the current user's Id. When a
 * result for REQ_WALLET_CHARGE comes back, a background thread fetches the user again over SOAP,
 * replaces App.userInfo and closes this screen with RESULT_OK. App.userInfo must be set before any
 * choice is tapped, since every URL reads its Id.
 */
package ir.mivitia.Screens;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.mivitia.App;
import ir.mivitia.R;
import ir.mivitia.WebServices.C_Soap;

public class PriceChooser extends AppCompatActivity {

    /**
     * Full-screen overlay shown once a choice is tapped; nothing in this class hides it again,
     * because the screen finishes after the user refresh.
     */
    RelativeLayout loading;

    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Request code matched in onActivityResult; results for any other code only reach super.
     */
    static final int REQ_WALLET_CHARGE = 415;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_price_chooser);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        overridePendingTransition(R.anim.scale_in, R.anim.abc_slide_out_top);

        loading = findViewById(R.id.loading);
        // Returning true consumes every touch on the overlay, so taps cannot reach the price
        // choices beneath it while a payment page is pending.
        loading.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // All six handlers build the same URL and differ only in p: tv_p1 sends 50000, and tv_p2
        // to tv_p6 send 100000, 250000, 500000, 1000000 and 3000000. For a user with Id 7, tv_p1
        // yields the query p=50000&t=w1&u=7&i=0.
        findViewById(R.id.tv_p1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loading.setVisibility(View.VISIBLE);
                String url = "https://services.payments.example/PurchasePage.aspx?p=" + 50000 + "&t=w1&u=" + App.userInfo.Id + "&i=" + 0;

                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Starting for a result is what routes the return from the payment page to
                // onActivityResult with REQ_WALLET_CHARGE.
                startActivityForResult(intent, REQ_WALLET_CHARGE);
            }
        });

        findViewById(R.id.tv_p2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loading.setVisibility(View.VISIBLE);
                String url = "https://services.payments.example/PurchasePage.aspx?p=" + 100000 + "&t=w1&u=" + App.userInfo.Id + "&i=" + 0;

                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivityForResult(intent, REQ_WALLET_CHARGE);
            }
        });

        findViewById(R.id.tv_p3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loading.setVisibility(View.VISIBLE);
                String url = "https://services.payments.example/PurchasePage.aspx?p=" + 250000 + "&t=w1&u=" + App.userInfo.Id + "&i=" + 0;

                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivityForResult(intent, REQ_WALLET_CHARGE);
            }
        });

        findViewById(R.id.tv_p4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loading.setVisibility(View.VISIBLE);
                String url = "https://services.payments.example/PurchasePage.aspx?p=" + 500000 + "&t=w1&u=" + App.userInfo.Id + "&i=" + 0;

                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivityForResult(intent, REQ_WALLET_CHARGE);
            }
        });

        findViewById(R.id.tv_p5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loading.setVisibility(View.VISIBLE);
                String url = "https://services.payments.example/PurchasePage.aspx?p=" + 1000000 + "&t=w1&u=" + App.userInfo.Id + "&i=" + 0;

                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivityForResult(intent, REQ_WALLET_CHARGE);
            }
        });

        findViewById(R.id.tv_p6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loading.setVisibility(View.VISIBLE);
                String url = "https://services.payments.example/PurchasePage.aspx?p=" + 3000000 + "&t=w1&u=" + App.userInfo.Id + "&i=" + 0;

                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivityForResult(intent, REQ_WALLET_CHARGE);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so views this activity inflates pass through its
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse of the animation pair set in onCreate.
        overridePendingTransition(R.anim.abc_slide_in_top, R.anim.scale_out);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so the user is fetched again and RESULT_OK is set whatever
        // the payment page reports.
        if (requestCode == REQ_WALLET_CHARGE) {
            // The SOAP call runs off the main thread, and setResult and finish follow it on that
            // thread, so the caller only sees RESULT_OK after App.userInfo holds the refreshed
            // user.
            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            App.userInfo = new C_Soap().GetUser(getApplicationContext(), App.userInfo.Id);
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
            ).start();
        }
    }
}
