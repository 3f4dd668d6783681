/*
 * Starts a customer pad and waits until its main screen has opened the Bluetooth scale's input
 * stream. It then feeds scale bytes through Robolectric's shadow socket and checks the weight
 * text. Both loops poll in real time, because the pad connects only after its wait.
 */
package com.caltalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * While the serial scale sends nothing, the weight comes from the Bluetooth scale at the
 * stored MAC (30 s after the start, as the screen waits).
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothScaleTest {

    @Test
    public void showsTheBluetoothScaleWeightWhileTheSerialScaleIsSilent() throws Exception {
        WeighingPad pad = new WeighingPad("customer", WeighingPad.IMEI);
        // Robolectric hands every RFCOMM connection the same socket; the test feeds its input
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:FF")
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // 45 s leaves a margin over the screen's 30 s wait before it connects.
        long end = System.currentTimeMillis() + 45000;
        while (pad.main.btInputStream == null && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertNotNull("connected to the Bluetooth scale", pad.main.btInputStream);
        OutputStream scale = shadowOf(socket).getInputStreamFeeder();
        // Frames are sent up to 30 times, 300 ms apart, and the loop stops as soon as the text
        // reads 12.50.
        for (int i = 0; i < 30 && !"12.50".equals(WeighingPad.text(pad.main, R.id.tv_weight)); i++) {
            scale.write("05.2100=05.2100=05.2100=".getBytes(StandardCharsets.US_ASCII));
            Thread.sleep(300);
            // Runs whatever is queued on the main looper, so a posted text update shows before the
            // next check.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("12.50", WeighingPad.text(pad.main, R.id.tv_weight));
        pad.close();
    }
}
