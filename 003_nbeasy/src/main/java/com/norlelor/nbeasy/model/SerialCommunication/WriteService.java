/*
 * Writes one byte array to a fixed output stream on a JavaFX Service background thread. setRequest
 * stores the bytes, and each task that createTask builds writes whatever the request field holds
 * when that task runs, so the request has to be set before the service starts or restarts.
 */
package com.norlelor.nbeasy.model.SerialCommunication;

import java.io.IOException;
import java.io.OutputStream;

import javafx.concurrent.Service;
import javafx.concurrent.Task;

public class WriteService extends Service {

    private final OutputStream outputStream;
    private byte[] request;

    public WriteService(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    @Override
    protected Task createTask() {
        return new Task() {
            @Override
            protected Void call() throws IOException {
                outputStream.write(request);
                return null;
            }
        };
    }

    public void setRequest(byte[] request) {
        this.request = request;
    }
}
