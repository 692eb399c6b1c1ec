// Stand-in for the AWS Mobile SDK's TransferObserver: one transfer's id and the listener
// its reports go to. Reports arrive on the main thread, so a listener set right after upload()
// (on the main thread) gets all of them.
package com.amazonaws.mobileconnectors.s3.transferutility;

public class TransferObserver {

    private final int id;
    private TransferListener listener;

    TransferObserver(int id) {
        this.id = id;
    }

    public void setTransferListener(TransferListener listener) {
        this.listener = listener;
    }

    void reportState(TransferState newState) {
        if (listener != null) {
            listener.onStateChanged(id, newState);
        }
    }

    void reportProgress(long bytesCurrent, long bytesTotal) {
        if (listener != null) {
            listener.onProgressChanged(id, bytesCurrent, bytesTotal);
        }
    }

    void reportError(Exception ex) {
        if (listener != null) {
            listener.onError(id, ex);
        }
    }
}
