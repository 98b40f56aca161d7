package com.telrono.skineditorcreatorminecraft.render;

import android.graphics.Bitmap;

import com.telrono.skineditorcreatorminecraft.SkinEditorActivity;

/**
 * Brings a legacy 64x32 skin to the 64x64 layout that the editor and the renderer work on.
 */
public class SkinFormatConverter {

    public static boolean needsConversion(Bitmap skin) {
        return skin.getWidth() == 64 && skin.getHeight() == 32;
    }

    public static Bitmap convert(Bitmap legacy) {
        return SkinEditorActivity.toModernSkin(legacy);
    }

    public static Bitmap applyFormat(Bitmap skin) {
        return needsConversion(skin) ? convert(skin) : skin;
    }
}
