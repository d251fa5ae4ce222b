package com.cocos.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageManager;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

public class UpdateTest extends StandInTest {
    static final String URL = "https://www.app-backend.example/game-2.apk";

    private byte[] serveApk() throws Exception {
        byte[] apk = new byte[70000];
        new Random(7).nextBytes(apk);
        Files.createDirectories(SERVED);
        Files.write(SERVED.resolve("game-2.apk"), apk);
        return apk;
    }

    /** Waits for the installer and checks that the progress rose to 100 on the way. */
    private void assertDownloadedAndInstalling(byte[] apk) throws Exception {
        device.await(event -> event.startsWith("START: ") && event.contains("typ=application/vnd.android.package-archive"), 30000);
        List<Integer> progress = device.events.stream().filter(event -> event.startsWith("JS: window.callByNative(10,"))
                .map(event -> Integer.parseInt(value(event))).collect(Collectors.toList());
        assertTrue(progress.size() > 1);
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.get(i) >= progress.get(i - 1));
        }
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertArrayEquals(apk, Files.readAllBytes(new File(device.app.getExternalFilesDir(null), "game-2.apk").toPath()));
    }

    @Test
    public void updateDownloadFetchesTheApkAndOpensTheInstaller() throws Exception {
        byte[] apk = serveApk();
        device.call("updateDownload", URL);
        assertDownloadedAndInstalling(apk);
    }

    @Test
    public void updateDownloadOfAMissingFileAnswersMinusOne() throws Exception {
        assertEquals("JS: window.callByNative(-1)", ask("updateDownload", "https://www.app-backend.example/missing.apk"));
    }

    @Test
    public void grantedStoragePermissionsGoOnWithTheirDownloads() throws Exception {
        byte[] apk = serveApk();
        AppActivity.updateDownloadUrl = URL;
        device.answerPermission(501, true);
        assertDownloadedAndInstalling(apk);
        AppActivity.downloadPicUrl = "https://www.app-backend.example/auth/generateQRCodeHandler.jpg?token=T";
        device.answerPermission(500, true);
        assertEquals("JS: window.callByNative(9)", answer("9"));
    }

    @Test
    public void refusedStoragePermissionsToastAndAnswerMinusOne() throws Exception {
        device.answerPermission(500, false);
        device.await(event -> event.startsWith("TOAST: 权限被拒绝，无法保存图片"), 5000);
        answer("-1");
        device.events.clear();
        device.answerPermission(501, false);
        device.await(event -> event.equals("TOAST: 权限被拒绝，无法下载文件"), 5000);
        answer("-1");
        assertEquals(PackageManager.PERMISSION_DENIED, device.app.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }
}
