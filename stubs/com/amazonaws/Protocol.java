// Stand-in for the AWS SDK's Protocol: the scheme a client would talk to the service with.
package com.amazonaws;

public enum Protocol {
    HTTP,
    HTTPS
}
