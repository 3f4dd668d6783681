/*
 * Stand-in for the serial-port library's Device (not served by any registry): a serial device
 * file. See SerialPortFinder.
 */
package com.kongqw.serialportlibrary;

import java.io.File;

public class Device {
    private final File file;

    /**
     * Takes only the file, whereas the library's Device is built from a name, a root driver and
     * the file.
     */
    public Device(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
