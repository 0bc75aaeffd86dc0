/*
 * Checks both frames screens end to end. Each loads a 500 by 600 black photo from the image_path
 * extra and saves; the single file in the gallery folder must match the frame's size, be black at
 * the top middle and show the suit's colour near the bottom. Each round deletes its save, so every
 * count starts from an empty folder. A last case replaces the gallery folder with a plain file so
 * the save fails and the failure toast shows.
 */
package com.sysavio.indian.army.suit.design.military.clothing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The frames screens show the photo under their suit and save the framed picture.
 */
@RunWith(RobolectricTestRunner.class)
public class FramesTest {

    @Test
    public void saveWritesFramedPhotoOrSaysItFailed() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        // The photo is all black, so black at the top proves the photo shows through there.
        File photo = ChoosePhotoTest.png(new File(storage, "DCIM/me.png"), 500, 600);
        Intent intent = new Intent().putExtra("image_path", photo.getAbsolutePath());
        File gallery = new File(storage, "NaturePhotoFrame/Indian Army Suits Dir");
        Class<?>[] screens = {MainActivity.class, Layout_indain_Army_Female.class};
        // Expected RGB near the bottom of each screen's suit, male first.
        int[] suits = {0x4B5320, 0x801F3A};
        for (int i = 0; i < 2; i++) {
            Activity frames = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup().get();
            // Waits for Picasso before saving, or the drawn frame would lack the photo.
            ChoosePhotoTest.assertShown((ImageView) frames.findViewById(R.id.ivPhoto), 500);
            frames.findViewById(R.id.btnSave).performClick();
            File[] saved = gallery.listFiles();
            assertEquals(1, saved.length);
            assertEquals("Saved to " + saved[0].getAbsolutePath(), ShadowToast.getTextOfLatestToast());
            BufferedImage image = ImageIO.read(saved[0]);
            View frame = frames.findViewById(R.id.flFrame);
            // The saved picture is the frame view drawn at its laid-out size, pixel for pixel.
            assertEquals(frame.getWidth(), image.getWidth());
            assertEquals(frame.getHeight(), image.getHeight());
            // The photo shows through the suit's open face area; the suit covers the rest.
            assertEquals(0, image.getRGB(image.getWidth() / 2, 10) & 0xFFFFFF);
            assertEquals(suits[i], image.getRGB(image.getWidth() / 2, image.getHeight() - 10) & 0xFFFFFF);
            // Deleting the save keeps the next round's count at one and leaves the folder empty
            // for the delete below.
            assertTrue(saved[0].delete());
        }

        // A gallery folder that can't be made: the save fails and the screen says so.
        assertTrue(gallery.delete() && gallery.createNewFile());
        Activity frames = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        frames.findViewById(R.id.btnSave).performClick();
        assertEquals("Could not save the photo", ShadowToast.getTextOfLatestToast());
    }
}
