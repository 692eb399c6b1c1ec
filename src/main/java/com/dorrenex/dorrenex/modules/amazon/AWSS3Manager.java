/*
 * Sets a canned ACL on one S3 object inside an AsyncTask, so the network call stays off the
 * caller's thread. Failures are logged and sent to diagnostics and are never returned to the
 * caller.
 */
package com.dorrenex.dorrenex.modules.amazon;

import android.os.AsyncTask;
import android.util.Log;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.dorrenex.dorrenex.modules.jutbolapp.DorrenexDiagnostics;

public class AWSS3Manager {
    private static final String TAG = AWSS3Manager.class.getSimpleName();

    public AWSS3Manager() {
    }

    public static void setObjectAcl(String bucketName, String key, CannedAccessControlList cannedAcl) {
        new AsyncTask<Object, Void, Void>() {

            @Override
            protected Void doInBackground(Object... objects) {
                // The arguments arrive through execute's varargs in the order bucket, key, ACL,
                // and these casts depend on that order.
                String bucketName = (String) objects[0];
                String key = (String) objects[1];
                CannedAccessControlList cannedAcl = (CannedAccessControlList) objects[2];

                // Each call builds a new client from fresh Cognito credentials and pins it to the
                // global S3 endpoint.
                AmazonS3 client = new AmazonS3Client(AWSManager.getCredentialsProvider());
                client.setEndpoint("https://s3.amazonaws.com");

                try {
                    client.setObjectAcl(bucketName, key, cannedAcl);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                    DorrenexDiagnostics.LogException(TAG, e);
                }
                return null;

            }
        }.execute(bucketName, key, cannedAcl);
    }
}
