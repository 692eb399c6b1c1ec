// Stand-in for the AWS SDK's AmazonS3Client (no S3 here): objects go to the backend stand-in named
// by the system property dorrenex.server, at {server}/s3/{bucket}/{key}: PUT stores the body with
// its x-amz-acl header, PUT ?acl changes the ACL of a stored object. Whatever endpoint the app sets, the server setting wins, as
// it does for the app's other HTTP requests.
package com.amazonaws.services.s3;

import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.services.s3.model.CannedAccessControlList;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.file.Files;

public class AmazonS3Client implements AmazonS3 {

    private static final String TAG = "AmazonS3Client";
    private static final String SERVER_PROPERTY = "dorrenex.server";

    private final CognitoCachingCredentialsProvider credentialsProvider;
    private String endpoint;

    public AmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider) {
        this.credentialsProvider = credentialsProvider;
    }

    @Override
    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    @Override
    public void putObject(String bucketName, String key, File file) {
        byte[] content;
        try {
            content = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new AmazonClientException("Unable to read " + file + ": " + e.getMessage(), e);
        }
        put(bucketName, key, content, CannedAccessControlList.Private);
    }

    /**
     * Sets the ACL of a stored object (PUT ?acl with the x-amz-acl header).
     */
    @Override
    public void setObjectAcl(String bucketName, String key, CannedAccessControlList acl) {
        HttpURLConnection connection = null;
        try {
            connection = open(bucketName, key, "acl");
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(0);
            connection.setRequestProperty("x-amz-acl", acl.toString());
            connection.getOutputStream().close();
            checkStatus(connection, bucketName, key);
            Log.d(TAG, "ACL of " + bucketName + "/" + key + " set to " + acl);
        } catch (IOException e) {
            throw new AmazonClientException("Unable to set the ACL of " + bucketName + "/" + key + ": " + e.getMessage(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void put(String bucketName, String key, byte[] content, CannedAccessControlList acl) {
        String contentType = URLConnection.guessContentTypeFromName(key);
        HttpURLConnection connection = null;
        try {
            connection = open(bucketName, key, null);
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(content.length);
            connection.setRequestProperty("Content-Type", contentType != null ? contentType : "application/octet-stream");
            connection.setRequestProperty("x-amz-acl", acl.toString());
            OutputStream out = connection.getOutputStream();
            try {
                out.write(content);
            } finally {
                out.close();
            }
            checkStatus(connection, bucketName, key);
            Log.d(TAG, "PUT " + bucketName + "/" + key + " (" + content.length + " bytes, " + acl + ")");
        } catch (IOException e) {
            throw new AmazonClientException("Unable to store " + bucketName + "/" + key + ": " + e.getMessage(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private HttpURLConnection open(String bucketName, String key, String query) throws IOException {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            throw new AmazonClientException("No S3 server: system property " + SERVER_PROPERTY + " is not set");
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }

        StringBuilder path = new StringBuilder();
        for (String segment : key.split("/", -1)) {
            path.append('/').append(URLEncoder.encode(segment, "UTF-8").replace("+", "%20"));
        }

        URL url = new URL(server + "/s3/" + URLEncoder.encode(bucketName, "UTF-8") + path
                + (query != null ? "?" + query : ""));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Both timeouts are fixed at 15 seconds, and each request is tried once, so a failure
        // throws at once; the real client takes its timeouts from its ClientConfiguration and
        // retries failed requests by default.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        return connection;
    }

    private static void checkStatus(HttpURLConnection connection, String bucketName, String key) throws IOException {
        int status = connection.getResponseCode();
        if (status < 200 || status >= 300) {
            // Every 404 gets the missing-key message, and all errors come as a plain
            // AmazonServiceException, whereas the real client throws AmazonS3Exception carrying
            // the error code S3 returned.
            String message = status == HttpURLConnection.HTTP_NOT_FOUND
                    ? "The specified key does not exist: " + bucketName + "/" + key
                    : "S3 request for " + bucketName + "/" + key + " failed: " + connection.getResponseMessage();
            throw new AmazonServiceException(message, status);
        }
    }
}
