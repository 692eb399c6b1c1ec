// Stand-in for the AWS SDK's SNS NotFoundException, thrown by the stand-in AmazonSNSClient.
package com.amazonaws.services.sns.model;

import com.amazonaws.AmazonServiceException;

public class NotFoundException extends AmazonServiceException {

    public NotFoundException(String errorMessage) {
        super(errorMessage, 404);
    }
}
