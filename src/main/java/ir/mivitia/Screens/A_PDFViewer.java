package ir.mivitia.Screens;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.mivitia.App;
import ir.mivitia.R;

import java.io.File;

/**
 * Shows the stored article at App.CurrentSelectedArticle.Url one page at a time, inside the
 * zoom and scroll frame.
 */
public class A_PDFViewer extends AppCompatActivity {
    Handler handler = new Handler(Looper.getMainLooper());
    PdfRenderer renderer;
    ParcelFileDescriptor descriptor;
    ImageView IV_Page;
    TextView prev, next, pageNum;
    View pageLoading;
    int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_pdfviewer);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        IV_Page = findViewById(R.id.IV_Page);
        prev = findViewById(R.id.prev);
        next = findViewById(R.id.next);
        pageNum = findViewById(R.id.pageNum);
        pageLoading = findViewById(R.id.pageLoading);
        pageLoading.setOnTouchListener((v, event) -> true);

        try {
            descriptor = ParcelFileDescriptor.open(new File(App.CurrentSelectedArticle.Url), ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "خطا در باز کردن فایل", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        prev.setOnClickListener(v -> showPage(currentPage - 1));
        next.setOnClickListener(v -> showPage(currentPage + 1));
        showPage(0);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    void showPage(int index) {
        if (index < 0 || index >= renderer.getPageCount())
            return;
        currentPage = index;
        pageLoading.setVisibility(View.VISIBLE);
        // posted so that the loading layer shows while the page renders
        handler.post(() -> {
            if (renderer == null)
                return;
            PdfRenderer.Page page = renderer.openPage(currentPage);
            int width = App.GetScreenWidth(this);
            Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
            IV_Page.setImageBitmap(bitmap);
            pageNum.setText((currentPage + 1) + " / " + renderer.getPageCount());
            prev.setVisibility(currentPage > 0 ? View.VISIBLE : View.INVISIBLE);
            next.setVisibility(currentPage < renderer.getPageCount() - 1 ? View.VISIBLE : View.INVISIBLE);
            pageLoading.setVisibility(View.GONE);
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (renderer != null)
                renderer.close();
            if (descriptor != null)
                descriptor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        renderer = null;
    }
}
