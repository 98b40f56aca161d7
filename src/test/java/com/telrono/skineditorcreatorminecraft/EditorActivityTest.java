package com.telrono.skineditorcreatorminecraft;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorActivityTest {

    static Bitmap asset(String name) {
        return SkinEditorActivity.loadAssetBitmap(RuntimeEnvironment.getApplication(), name);
    }

    /**
     * Opens the editor as the skin browser's Edit does for a bundled skin.
     */
    static EditorActivity openForEditing(Bitmap skin, String imageId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class);
        intent.putExtra("skinIntent", SkinEditorActivity.encodeToBase64(skin));
        intent.putExtra("image_id", imageId);
        return Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
    }

    static Bitmap shownFace(EditorActivity editor) {
        return ((BitmapDrawable) editor.gridImageView.getDrawable()).getBitmap();
    }

    @Test
    public void editorShowsTheFrontFaceOfTheGivenSkin() {
        Bitmap skin = asset("skins/human/human1.png");
        EditorActivity editor = openForEditing(skin, "ASSETS_HUMAN_human1.png");

        Bitmap face = shownFace(editor);
        assertEquals(96, face.getWidth());
        assertEquals(192, face.getHeight());
        // Head front (8,8) is drawn at view cell (4,0), body front (20,20) at (4,8); 6 px a cell.
        assertEquals(skin.getPixel(8, 8), face.getPixel(4 * 6, 0));
        assertEquals(skin.getPixel(20, 20), face.getPixel(4 * 6 + 5, 8 * 6 + 5));
    }
}
