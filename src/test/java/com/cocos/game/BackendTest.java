package com.cocos.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cocos.standin.net.StandIns;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Objects;

public class BackendTest extends StandInTest {

    @Test
    public void saveInvitePicPutsTheBackendsPictureInTheGallery() throws Exception {
        File album = new File(GALLERY, "DCIM/MyApp");
        int before = album.exists() ? Objects.requireNonNull(album.list()).length : 0;
        assertEquals("JS: window.callByNative(9)", ask("saveInvitePic", "TOKEN-7"));
        assertEquals(before + 1, Objects.requireNonNull(album.list()).length);
    }

    @Test
    public void saveInvitePicAnswersMinusOneWhenTheBackendFails() throws Exception {
        assertEquals("JS: window.callByNative(-1)", ask("saveInvitePic", ""));
    }

    @Test
    public void uploadAdErrorPostsTheReport() throws Exception {
        int before = StandIns.backend.errorLogs.size();
        device.call("uploadAdError", "42", "oaid-1", "load failed");
        device.call("uploadAdError", "42", "", "load failed");
        long end = System.currentTimeMillis() + 20000;
        while (StandIns.backend.errorLogs.size() < before + 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(StandIns.backend.errorLogs.contains("{\"user_id\":42,\"message\":\"load failed==oaid-1\"}"));
        assertTrue(StandIns.backend.errorLogs.contains("{\"user_id\":42,\"message\":\"load failed==没有oaid\"}"));
    }

    @Test
    public void uploadImageAnswersTheStoredPicturesUrlOr401() throws Exception {
        File picture = new File("target/test-avatar.jpg");
        Files.write(picture.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        String url = value(ask("uploadImage", "https://www.app-backend.example/api/updateAvatar", "TOKEN", picture.getPath()));
        assertTrue(url.startsWith("https://www.app-backend.example/"));
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(SERVED.resolve(url.substring(url.lastIndexOf('/') + 1))));
        assertEquals("JS: window.callByNative(5,'401')", ask("uploadImage", "https://www.app-backend.example/api/updateAvatar", "", picture.getPath()));
    }

    @Test
    public void uploadImageOfAMissingFileSendsNothing() throws Exception {
        int stored = Objects.requireNonNull(SERVED.toFile().list()).length;
        device.call("uploadImage", "https://www.app-backend.example/api/updateAvatar", "TOKEN", "target/no-such-picture.jpg");
        Thread.sleep(1000);
        device.idle();
        assertFalse(device.events.stream().anyMatch(event -> event.startsWith("JS:")));
        assertEquals(stored, Objects.requireNonNull(SERVED.toFile().list()).length);
    }
}
