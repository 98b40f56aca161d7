/*
 * Stand-in for the app's 3D skin view (the renderer is not rebuilt here): a GLSurfaceView that
 * takes the stand-in SkinRenderer. It draws no model.
 */
package com.telrono.skineditorcreatorminecraft.render;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class SkinGLSurfaceView extends GLSurfaceView {

    public SkinGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSkinRenderer(SkinRenderer renderer, float density) {
        setRenderer(renderer);
    }
}
