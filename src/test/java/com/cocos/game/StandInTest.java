package com.cocos.game;

import com.cocos.standin.Device;
import com.cocos.standin.StandInRunner;
import com.cocos.standin.net.StandIns;

import org.junit.Before;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.file.Path;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Each test starts from the start's state: stand-ins up with the default seed, the app launched. */
@RunWith(StandInRunner.class)
public abstract class StandInTest {
    static final Path SERVED = Path.of("target/test-served");
    static final File GALLERY = new File("target/test-gallery");
    Device device;

    @Before
    public void launch() throws Exception {
        StandIns.start(SERVED, Path.of("stubs/seed.json"));
        device = new Device(GALLERY);
    }

    /** Calls the bridge method and waits for its first answer. */
    String ask(String method, String... args) throws Exception {
        device.events.clear();
        device.call(method, args);
        return answer("");
    }

    /** The first answer that starts with the prefix. */
    String answer(String prefix) throws Exception {
        return device.await(event -> event.startsWith("JS: window.callByNative(" + prefix), 30000);
    }

    /** The quoted value of an answer such as window.callByNative(15,'1.5'). */
    static String value(String answer) {
        return answer.substring(answer.indexOf(",'") + 2, answer.lastIndexOf("')"));
    }

    static String decrypt(String base64) throws Exception {
        java.lang.reflect.Field key = AppActivity.class.getDeclaredField("aesKey");
        key.setAccessible(true);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(((String) key.get(null)).getBytes(), "AES"));
        return new String(cipher.doFinal(android.util.Base64.decode(base64, android.util.Base64.NO_WRAP)));
    }
}
