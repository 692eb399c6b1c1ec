// Stand-in for the AWS SDK's AmazonServiceException: a request the service (here a stand-in)
// rejected, with the service's error message and HTTP status.
package com.amazonaws;

public class AmazonServiceException extends AmazonClientException {

    private final String errorMessage;
    private final int statusCode;

    public AmazonServiceException(String errorMessage) {
        this(errorMessage, 400);
    }

    public AmazonServiceException(String errorMessage, int statusCode) {
        super(errorMessage);
        this.errorMessage = errorMessage;
        this.statusCode = statusCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String getMessage() {
        return errorMessage + " (Status Code: " + statusCode + ")";
    }
}
