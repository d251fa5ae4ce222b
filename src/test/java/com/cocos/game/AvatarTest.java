package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class AvatarTest extends StandInTest {

    private void openPicker() throws Exception {
        device.call("showTakeAvatarPhoto", "TOKEN");
        device.await(event -> event.startsWith("START: ") && event.contains("PictureSelectorSupporterActivity"), 10000);
        assertNotNull(device.top(PictureSelectorSupporterActivity.class));
    }

    @Test
    public void aPickedPictureIsCroppedSquareCompressedAndUploaded() throws Exception {
        File picture = new File("target/test-wide.jpg");
        BufferedImage wide = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 200; y++) {
                wide.setRGB(x, y, x < 150 ? 0xFF8800 : 0x0088FF);
            }
        }
        ImageIO.write(wide, "jpg", picture);
        openPicker();
        device.pick(picture);
        String url = value(answer("5,"));
        BufferedImage stored = ImageIO.read(SERVED.resolve(url.substring(url.lastIndexOf('/') + 1)).toFile());
        assertEquals(200, stored.getWidth());
        assertEquals(200, stored.getHeight());
    }

    @Test
    public void backingOutOfThePickerAnswersMinusOne() throws Exception {
        openPicker();
        device.cancel();
        assertEquals("JS: window.callByNative(-1)", answer("-1"));
    }
}
