/*
 * Checks that DrawableToUnity returns the app icon as PNG bytes and a named drawable as JPEG
 * bytes, both 48 pixels wide, and returns no bytes for a package that is not installed.
 */
package com.tnkfactory.framework.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;

import kr.valrilor.plugina.UnityTestBase;

public class DrawableToUnityTest extends UnityTestBase {

    /**
     * Checks the format's first two signature bytes before decoding: PNG starts 0x89 'P' and JPEG
     * starts 0xFF 0xD8. The & 0xFF turns each signed byte into 0-255.
     */
    private static Bitmap decode(byte[] bytes, int first, int second) {
        assertEquals(first, bytes[0] & 0xFF);
        assertEquals(second, bytes[1] & 0xFF);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Test
    public void appIconComesAsPng() {
        Bitmap icon = decode(new DrawableToUnity().getDrawableIconByPackageName(activity.getPackageName()), 0x89, 'P');
        assertEquals(48, icon.getWidth());
        assertEquals(0xFF2196F3, icon.getPixel(24, 24));
    }

    @Test
    public void namedDrawableComesAsJpeg() {
        Bitmap image = decode(new DrawableToUnity().getDrawableIconByName("app_icon"), 0xFF, 0xD8);
        assertEquals(48, image.getWidth());
        assertEquals(48, image.getHeight());
    }

    @Test
    public void unknownPackageGivesNoBytes() {
        assertNull(new DrawableToUnity().getDrawableIconByPackageName("no.such.package"));
    }
}
