// Stand-in for the AWS SDK's ClientConfiguration: the connection settings an AWS client is built
// with (the stand-in clients keep them; the in-process SNS stand-in opens no connections).
package com.amazonaws;

public class ClientConfiguration {

    private int maxConnections = 10;
    private int maxErrorRetry = -1;
    private int connectionTimeout = 15000;
    private int socketTimeout = 15000;
    private Protocol protocol = Protocol.HTTPS;

    public ClientConfiguration() {
    }

    public void setMaxConnections(int maxConnections) {
        this.maxConnections = maxConnections;
    }

    public void setMaxErrorRetry(int maxErrorRetry) {
        this.maxErrorRetry = maxErrorRetry;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public void setProtocol(Protocol protocol) {
        this.protocol = protocol;
    }
}
