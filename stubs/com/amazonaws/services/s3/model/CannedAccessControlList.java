// Stand-in for the AWS SDK's CannedAccessControlList: the canned ACLs an S3 object is stored with,
// by their x-amz-acl header value.
package com.amazonaws.services.s3.model;

public enum CannedAccessControlList {
    Private("private"),
    PublicRead("public-read");

    private final String headerValue;

    CannedAccessControlList(String headerValue) {
        this.headerValue = headerValue;
    }

    @Override
    public String toString() {
        return headerValue;
    }
}
