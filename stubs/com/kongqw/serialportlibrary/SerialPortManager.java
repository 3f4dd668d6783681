/*
 * Stand-in for the serial-port library's SerialPortManager (not served by any registry; a serial
 * port is a device). openSerialPort reads the device file, or the file that the setting
 * "serialport:<device path>" names in its place (see SerialPortFinder), on a thread of its own and
 * hands each chunk it reads to the data listener. Like a port, the file is followed: at its end
 * the reader waits for more bytes, or for the next writer of a FIFO. The baud rate of a file
 * means nothing and is not used.
 */
package com.kongqw.serialportlibrary;

import com.kongqw.serialportlibrary.listener.OnOpenSerialPortListener;
import com.kongqw.serialportlibrary.listener.OnSerialPortDataListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

public class SerialPortManager {
    private volatile OnOpenSerialPortListener openListener;
    private volatile OnSerialPortDataListener dataListener;
    private volatile FileInputStream input;
    private Thread reader;

    public void setOnOpenSerialPortListener(OnOpenSerialPortListener listener) {
        openListener = listener;
    }

    public void setOnSerialPortDataListener(OnSerialPortDataListener listener) {
        dataListener = listener;
    }

    public boolean openSerialPort(File device, int baudRate) {
        File file = new File(System.getProperty(SerialPortFinder.SETTING + device.getPath(), device.getPath()));
        // Only reading is checked here; the library also requires the port to be writable before
        // it opens it.
        if (!file.canRead()) {
            if (openListener != null) {
                openListener.onFail(device, OnOpenSerialPortListener.Status.NO_READ_WRITE_PERMISSION);
            }
            return false;
        }
        // A FIFO's open blocks until a writer comes, so the file is opened on the reader thread.
        reader = new Thread(() -> read(file), "serialport " + device.getPath());
        reader.setDaemon(true);
        reader.start();
        // Success is reported before the reader thread opens the file, and a failed open there
        // ends that thread silently; the library opens the port first and reports a failure
        // through onFail.
        if (openListener != null) {
            openListener.onSuccess(device);
        }
        return true;
    }

    private void read(File file) {
        byte[] buffer = new byte[1024];
        try {
            input = new FileInputStream(file);
            while (!Thread.currentThread().isInterrupted()) {
                int n = input.read(buffer);
                if (n > 0) {
                    OnSerialPortDataListener listener = dataListener;
                    if (listener != null) {
                        listener.onDataReceived(Arrays.copyOf(buffer, n));
                    }
                } else {
                    Thread.sleep(50);
                }
            }
        } catch (IOException | InterruptedException e) {
            // closed
        }
    }

    public void closeSerialPort() {
        if (reader != null) {
            reader.interrupt();
        }
        try {
            if (input != null) {
                input.close();
            }
        } catch (IOException ignored) {
        }
    }
}
