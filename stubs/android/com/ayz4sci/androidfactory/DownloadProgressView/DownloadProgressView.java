/*
 * Stand-in for com.ayz4sci.androidfactory's DownloadProgressView, which no registry here serves.
 * It follows one download's row in the system DownloadManager: shows the bytes so far, the total
 * and the percent, and reports the outcome to its listener once. Its cancel control removes the
 * download, which it then reports as cancelled.
 */
package com.ayz4sci.androidfactory.DownloadProgressView;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

public class DownloadProgressView extends LinearLayout {
    static final int POLL_MS = 500;

    public interface DownloadStatusListener {
        void downloadFailed(int reason);

        void downloadSuccessful();

        void downloadCancelled();

        void setPercent(String percent);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ProgressBar progressBar;
    private final TextView sizes, percentage, cancel;
    private DownloadManager downloadManager;
    private long downloadId = -1;
    private DownloadStatusListener listener;

    public DownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout row = new LinearLayout(context);
        sizes = new TextView(context);
        percentage = new TextView(context);
        cancel = new TextView(context);
        cancel.setText("لغو");
        cancel.setTextColor(Color.RED);
        cancel.setPadding(24, 8, 24, 8);
        row.addView(sizes, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        row.addView(percentage);
        row.addView(cancel);
        addView(row);
        cancel.setOnClickListener(v -> {
            if (downloadManager != null && downloadId != -1)
                downloadManager.remove(downloadId);
        });
    }

    public void show(long downloadId, DownloadStatusListener listener) {
        this.downloadId = downloadId;
        this.listener = listener;
        downloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        handler.removeCallbacks(poll);
        handler.post(poll);
    }

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            Cursor c = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
            try {
                if (!c.moveToFirst()) {
                    finish().downloadCancelled();
                    return;
                }
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                long soFar = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                long total = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                int percent = total > 0 ? (int) (soFar * 100 / total) : 0;
                progressBar.setProgress(percent);
                sizes.setText(megabytes(soFar) + " / " + megabytes(total));
                percentage.setText(percent + "%");
                listener.setPercent(percent + "%");
                if (status == DownloadManager.STATUS_SUCCESSFUL)
                    finish().downloadSuccessful();
                else if (status == DownloadManager.STATUS_FAILED)
                    finish().downloadFailed(c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON)));
                else
                    handler.postDelayed(this, POLL_MS);
            } finally {
                c.close();
            }
        }
    };

    // stops following the download; the listener then hears its outcome once
    private DownloadStatusListener finish() {
        handler.removeCallbacks(poll);
        downloadId = -1;
        return listener;
    }

    private static String megabytes(long bytes) {
        return String.format(Locale.US, "%.1f MB", Math.max(bytes, 0) / 1048576f);
    }
}
