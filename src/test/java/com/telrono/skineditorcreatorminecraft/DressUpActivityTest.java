package com.telrono.skineditorcreatorminecraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DressUpActivityTest {

    /**
     * Opens the dress-up as the skin browser's Dress up does for a bundled skin.
     */
    static DressUpActivity openForDressUp(Bitmap skin, String skinId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DressUpActivity.class);
        intent.putExtra("dressIntent", SkinEditorActivity.encodeToBase64(skin));
        intent.putExtra("dressIntentSkinID", skinId);
        return Robolectric.buildActivity(DressUpActivity.class, intent).setup().get();
    }

    @Test
    public void dressUpStartsFromTheGivenSkin() {
        Bitmap skin = EditorActivityTest.asset("skins/robot/robot2.png");
        DressUpActivity dressUp = openForDressUp(skin, "ASSETS_ROBOT_robot2.png");

        assertTrue(dressUp.defaultSkin.sameAs(skin));
        assertEquals(skin.getPixel(20, 20), dressUp.currentSkin.getPixel(20, 20));
    }
}
