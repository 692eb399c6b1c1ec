// Stand-in for the AWS SDK's SNS InvalidParameterException, thrown by the stand-in AmazonSNSClient.
package com.amazonaws.services.sns.model;

import com.amazonaws.AmazonServiceException;

public class InvalidParameterException extends AmazonServiceException {

    public InvalidParameterException(String errorMessage) {
        super(errorMessage, 400);
    }
}
