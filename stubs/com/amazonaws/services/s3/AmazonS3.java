// Stand-in for the AWS SDK's AmazonS3 interface: the S3 calls the app and the stand-in
// TransferUtility make.
package com.amazonaws.services.s3;

import com.amazonaws.services.s3.model.CannedAccessControlList;

import java.io.File;

public interface AmazonS3 {

    void setEndpoint(String endpoint);

    void putObject(String bucketName, String key, File file);

    void setObjectAcl(String bucketName, String key, CannedAccessControlList acl);
}
