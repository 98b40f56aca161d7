/*
 * Stand-in for the app's 3D skin renderer (the renderer is not rebuilt here). It keeps the skin
 * and the part visibility it is given and clears the surface; it draws no model.
 */
package com.telrono.skineditorcreatorminecraft.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.util.EnumMap;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SkinRenderer implements GLSurfaceView.Renderer {

    public final Model model = new Model();
    public final Controller controller = new Controller();
    public Bitmap skin;

    public SkinRenderer(Context context, int modelResId, boolean unused) {
    }

    public void setSkinBitmap(Bitmap skin) {
        this.skin = skin;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    public static class Model {
        public boolean enabled;
        public final Map<BodyPart, Boolean> partVisible = new EnumMap<>(BodyPart.class);

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void resetParts() {
            for (BodyPart part : BodyPart.values()) {
                partVisible.put(part, true);
            }
        }

        public void refresh() {
        }

        public void setPartVisible(BodyPart part, boolean visible) {
            partVisible.put(part, visible);
        }
    }

    public static class Controller {
        public boolean active;

        public void setActive(boolean active) {
            this.active = active;
        }
    }
}
