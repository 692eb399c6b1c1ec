// Stand-in for the AWS SDK's SNS GetEndpointAttributesRequest.
package com.amazonaws.services.sns.model;

public class GetEndpointAttributesRequest {

    private String endpointArn;

    public String getEndpointArn() {
        return endpointArn;
    }

    public void setEndpointArn(String endpointArn) {
        this.endpointArn = endpointArn;
    }
}
