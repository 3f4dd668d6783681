/*
 * Stand-in for the serial-port library's open listener (not served by any registry).
 */
package com.kongqw.serialportlibrary.listener;

import java.io.File;

public interface OnOpenSerialPortListener {

    void onSuccess(File device);

    void onFail(File device, Status status);

    enum Status {
        /**
         * The library's Status also has OPEN_FAIL.
         */
        NO_READ_WRITE_PERMISSION
    }
}
