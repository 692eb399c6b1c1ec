// Stand-in for the AWS SDK's SNS SetEndpointAttributesRequest.
package com.amazonaws.services.sns.model;

import java.util.Map;

/**
 * The SDK class also has setEndpointArn and setAttributes; this one does not.
 */
public class SetEndpointAttributesRequest {

    private String endpointArn;
    private Map<String, String> attributes;

    public String getEndpointArn() {
        return endpointArn;
    }

    public SetEndpointAttributesRequest withEndpointArn(String endpointArn) {
        this.endpointArn = endpointArn;
        return this;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public SetEndpointAttributesRequest withAttributes(Map<String, String> attributes) {
        this.attributes = attributes;
        return this;
    }
}
