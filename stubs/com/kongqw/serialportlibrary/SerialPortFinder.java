/*
 * Stand-in for the serial-port library's SerialPortFinder (not served by any registry). It lists
 * the serial device files present under /dev (ttyS*, ttyUSB*, ttyACM*), plus every device that the
 * setting "serialport:<device path>" (a system property) maps to another file, such as a FIFO:
 * SerialPortManager then reads that file in place of the port.
 */
package com.kongqw.serialportlibrary;

import java.io.File;
import java.util.ArrayList;
import java.util.TreeSet;

public class SerialPortFinder {
    static final String SETTING = "serialport:";

    public ArrayList<Device> getDevices() {
        TreeSet<String> paths = new TreeSet<>();
        // Picks device files by name under /dev, whereas the library finds them from the driver
        // list it reads in /proc/tty/drivers.
        File[] files = new File("/dev").listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().matches("tty(S|USB|ACM)\\d+")) {
                    paths.add(f.getPath());
                }
            }
        }
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith(SETTING)) {
                paths.add(key.substring(SETTING.length()));
            }
        }
        ArrayList<Device> devices = new ArrayList<>();
        for (String path : paths) {
            devices.add(new Device(new File(path)));
        }
        return devices;
    }
}
