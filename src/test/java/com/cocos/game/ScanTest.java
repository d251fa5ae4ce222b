package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScanTest extends StandInTest {

    private HighSensitivityScanActivity openScanner() throws Exception {
        device.call("startQRCodeScan", "TOKEN");
        device.await(event -> event.contains("HighSensitivityScanActivity"), 10000);
        return device.top(HighSensitivityScanActivity.class);
    }

    @Test
    public void aQrCodeInViewIsHandedToTheGameAndTheScannerCloses() throws Exception {
        HighSensitivityScanActivity scanner = openScanner();
        device.scan("");
        Thread.sleep(300);
        device.idle();
        assertFalse(device.events.stream().anyMatch(event -> event.startsWith("JS:")));
        assertFalse(scanner.isFinishing());
        device.scan("https://www.app-backend.example/login?id=7&name='x'");
        assertEquals("JS: window.callByNative(6,'https://www.app-backend.example/login?id=7&name=\\'x\\'')", answer("6,"));
        device.await(event -> event.equals("FINISH: " + HighSensitivityScanActivity.class.getName()), 5000);
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void aRefusedCameraAnswersMinusOneAndCloses() throws Exception {
        openScanner();
        device.answerPermission(502, false);
        assertEquals("JS: window.callByNative(-1)", answer("-1"));
        device.await(event -> event.equals("FINISH: " + HighSensitivityScanActivity.class.getName()), 5000);
    }
}
