// Stand-in for the AWS Mobile SDK's TransferUtility: upload() sends a file through the given
// AmazonS3 client (the stand-in PUTs it to the backend stand-in) on a background thread, reporting
// IN_PROGRESS, progress and COMPLETED, or onError and FAILED, to the observer's listener on the
// main thread.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazonaws.services.s3.AmazonS3;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

public class TransferUtility {

    private static final String TAG = "TransferUtility";
    private static final AtomicInteger nextId = new AtomicInteger(1);

    private final AmazonS3 s3;

    public TransferUtility(AmazonS3 s3, Context context) {
        this.s3 = s3;
    }

    public TransferObserver upload(final String bucket, final String key, final File file) {
        final TransferObserver observer = new TransferObserver(nextId.getAndIncrement());
        final Handler mainHandler = new Handler(Looper.getMainLooper());

        new Thread(new Runnable() {
            @Override
            public void run() {
                final long total = file.length();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        observer.reportState(TransferState.IN_PROGRESS);
                    }
                });

                try {
                    s3.putObject(bucket, key, file);
                } catch (final Exception e) {
                    Log.e(TAG, "Upload of " + bucket + "/" + key + " failed", e);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            observer.reportError(e);
                            observer.reportState(TransferState.FAILED);
                        }
                    });
                    return;
                }

                // Progress is reported only once, at the end, and not at all for an empty file;
                // the real TransferUtility reports progress repeatedly as the bytes go out.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (total > 0) {
                            observer.reportProgress(total, total);
                        }
                        observer.reportState(TransferState.COMPLETED);
                    }
                });
            }
        }, "TransferUtility-upload").start();

        return observer;
    }
}
