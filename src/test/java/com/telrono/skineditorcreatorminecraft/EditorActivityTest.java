/*
 * Exercises the skin editor under Robolectric with native graphics by feeding synthetic
 * MotionEvents to gridImageView and checking skinBitmap, the shown face bitmap and the 3D
 * renderer. The shown face is drawn with 6-pixel cells, one per skin pixel, so helpers turn cell
 * (x, y) into the touch point (x*6+3, y*6+3) at its centre. A stroke changes only the face until
 * the finger lifts, and the lift writes the face back into the skin. FACES maps each face button
 * to the skin rectangles it shows, and checkFace uses that table to test both display and
 * write-back. Other tests cover entry extras, tools, colour dialogs, view gestures, part
 * visibility and undo history.
 */
package com.telrono.skineditorcreatorminecraft;

import static com.telrono.skineditorcreatorminecraft.TestSupport.asset;
import static com.telrono.skineditorcreatorminecraft.TestSupport.snackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.telrono.skineditorcreatorminecraft.model.Skin;
import com.telrono.skineditorcreatorminecraft.render.BodyPart;
import com.telrono.skineditorcreatorminecraft.render.SkinRenderer;
import com.telrono.skineditorcreatorminecraft.util.SkinDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorActivityTest {

    /**
     * Puts the skin as base64 under the given key; the tests use the key to pick which entry path
     * the editor takes.
     */
    static Intent intentFor(String extra, Bitmap skin) {
        return new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class)
                .putExtra(extra, SkinEditorActivity.encodeToBase64(skin));
    }

    /**
     * Opens the editor as the skin browser's Edit does for a bundled skin.
     */
    static EditorActivity openForEditing(Bitmap skin, String imageId) {
        // skinIntent plus image_id is what the browser's Edit sends. If My work holds rows under
        // that id, the stored edit is shown instead, as the first test checks.
        Intent intent = intentFor("skinIntent", skin).putExtra("image_id", imageId);
        return Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
    }

    static Bitmap shownFace(EditorActivity editor) {
        // The face is read from the view's drawable, so it reflects a stroke before the stroke
        // reaches skinBitmap.
        return ((BitmapDrawable) editor.gridImageView.getDrawable()).getBitmap();
    }

    /**
     * A skin whose every pixel has its own opaque colour.
     */
    static Bitmap uniqueSkin() {
        // Color.rgb(x*4, y*4, 128) gives each (x, y) its own opaque colour, since x*4 and y*4 stay
        // within 0..252. For example (8,8) is rgb(32,32,128). This lets a test tell which skin
        // pixel a shown cell came from.
        Bitmap skin = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                skin.setPixel(x, y, Color.rgb(x * 4, y * 4, 128));
            }
        }
        return skin;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Clicks inside whichever dialog opened last, then idles as click does.
     */
    static Dialog clickInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        idle();
        return dialog;
    }

    static void touch(View view, int action, float x, float y) {
        // A single-pointer event with down and event time 0 and no meta state. It is dispatched
        // rather than handled directly, so the view's touch handling runs as it would for a real
        // touch.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * One brush stroke over the cells (x0,y0)..(x1,y1) of the shown face, lifted at the end.
     */
    static void paint(EditorActivity editor, int x0, int y0, int x1, int y1) {
        // The stroke goes down on the first cell's centre, moves over every cell column by column,
        // and lifts on the last. For example paint(e, 4, 0, 4, 0) sends down, move and up all at
        // (27, 3).
        touch(editor.gridImageView, MotionEvent.ACTION_DOWN, x0 * 6 + 3, y0 * 6 + 3);
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                touch(editor.gridImageView, MotionEvent.ACTION_MOVE, x * 6 + 3, y * 6 + 3);
            }
        }
        touch(editor.gridImageView, MotionEvent.ACTION_UP, x1 * 6 + 3, y1 * 6 + 3);
    }

    static SkinRenderer renderer(EditorActivity editor) {
        // renderer is not public, so it is read by reflection.
        return ReflectionHelpers.getField(editor, "renderer");
    }

    @Test
    public void startsFromEachSourceAndKeepsItsEditsOverARotation() {
        Bitmap skin = uniqueSkin();
        // Blank, gallery and search entries all take the 64x64 skin as given.
        for (String extra : new String[] {"blankSkinIntent", "galleryIntent", "searchIntent"}) {
            assertTrue(extra, Robolectric.buildActivity(EditorActivity.class, intentFor(extra, skin)).setup().get().skinBitmap.sameAs(skin));
        }
        // Another app's 64x32 skin is taken in as 64x64; edits then outlive a rotation.
        Bitmap modern = SkinEditorActivity.toModernSkin(Bitmap.createBitmap(skin, 0, 0, 64, 32));
        // A skin from another app comes as from_other_b64 with the from_other_app_intent flag set,
        // and its 64x32 form is converted on the way in.
        Intent other = intentFor("from_other_b64", Bitmap.createBitmap(skin, 0, 0, 64, 32)).putExtra("from_other_app_intent", true);
        ActivityController<EditorActivity> controller = Robolectric.buildActivity(EditorActivity.class, other).setup();
        assertTrue(controller.get().skinBitmap.sameAs(modern));
        // Cell (4,0) of the front face is the head front pixel (8,8).
        paint(controller.get(), 4, 0, 4, 0);
        Bitmap painted = controller.get().skinBitmap;
        // recreate() saves the instance state, destroys the activity and rebuilds it, as a
        // rotation does, so edits and undo history must come through that state.
        controller.recreate();
        EditorActivity rotated = controller.get();
        assertTrue(rotated.skinBitmap.sameAs(painted));
        assertEquals(painted.getPixel(8, 8), shownFace(rotated).getPixel(4 * 6, 0));
        // Undo after recreation reaches the converted skin, which shows the history survived.
        click(rotated, R.id.linearLayoutUndo);
        assertTrue(rotated.skinBitmap.sameAs(modern));
        // Eighty strokes on, the saved state still fits a binder transaction.
        for (int i = 0; i < 80; i++) {
            paint(rotated, 4, 0, 4, 0);
        }
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        assertTrue(parcel.dataSize() < 500 * 1024);

        // A My work skin: rows [reset base, edited] under its id.
        Bitmap base = asset("skins/human/human1.png");
        Skin saved = new Skin();
        saved.setImageId("ASSETS_HUMAN_human1.png");
        saved.setSkinBitMaps(new ArrayList<>(Arrays.asList(SkinEditorActivity.toPngBytes(base), SkinEditorActivity.toPngBytes(skin))));
        new SkinDatabaseHelper(RuntimeEnvironment.getApplication()).saveSkin(saved);
        // Opening by that id with the plain asset shows the stored edit. Reset, confirmed with
        // Yes, goes back to the first stored row.
        EditorActivity mine = openForEditing(base, "ASSETS_HUMAN_human1.png");
        assertTrue(mine.skinBitmap.sameAs(skin));
        click(mine, R.id.linearLayoutReset);
        clickInDialog(R.id.btnYes);
        assertTrue(mine.skinBitmap.sameAs(base));
    }

    @Test
    public void aLegacySkinFromAnotherAppUndoesAndResetsToItsWholeModernForm() {
        Bitmap legacy = Bitmap.createBitmap(uniqueSkin(), 0, 0, 64, 32);
        Bitmap modern = SkinEditorActivity.toModernSkin(legacy);
        Intent other = intentFor("from_other_b64", legacy).putExtra("from_other_app_intent", true);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, other).setup().get();
        paint(editor, 4, 0, 4, 0);
        click(editor, R.id.linearLayoutUndo);
        // The first undo drops the stroke. The second has nothing left and must leave the
        // converted skin, not the raw 64x32 one.
        click(editor, R.id.linearLayoutUndo);
        // The front view's right arm (12,8) and right leg (8,20) come from the converted rows.
        assertEquals(modern.getPixel(36, 52), shownFace(editor).getPixel(12 * 6, 8 * 6));
        paint(editor, 4, 0, 4, 0);
        // Reset after a stroke, once confirmed, also returns to the converted form.
        click(editor, R.id.linearLayoutReset);
        clickInDialog(R.id.btnYes);
        assertEquals(modern.getPixel(20, 52), shownFace(editor).getPixel(8 * 6, 20 * 6));
        paint(editor, 4, 0, 4, 0);
        // After the reset, one stroke on cell (4,0) must change only pixel (8,8) of modern, so no
        // other pixel may differ.
        Bitmap expected = modern.copy(Bitmap.Config.ARGB_8888, true);
        expected.setPixel(8, 8, editor.selectedColor);
        assertTrue(editor.skinBitmap.sameAs(expected));
    }

    @Test
    public void brushPaintsTheCellThenTheSkinOfEitherLayerAndTheEraserClearsIt() {
        Bitmap skin = uniqueSkin();
        EditorActivity editor = openForEditing(skin, "B");
        int pink = editor.selectedColor;
        // A down alone paints the whole 6x6 block of cell (4,0), from (24,0) to (29,5), on the
        // shown face. The neighbouring cell and the skin stay unchanged until the up writes the
        // face back.
        touch(editor.gridImageView, MotionEvent.ACTION_DOWN, 4 * 6 + 3, 3);
        Bitmap face = shownFace(editor);
        assertEquals(pink, face.getPixel(4 * 6, 0));
        assertEquals(pink, face.getPixel(4 * 6 + 5, 5));
        assertEquals(skin.getPixel(9, 8), face.getPixel(5 * 6, 0));
        assertEquals(skin.getPixel(8, 8), editor.skinBitmap.getPixel(8, 8));
        touch(editor.gridImageView, MotionEvent.ACTION_UP, 4 * 6 + 3, 3);
        assertEquals(pink, editor.skinBitmap.getPixel(8, 8));
        // Painting the base layer leaves the overlay head pixel (40,8) alone.
        assertEquals(skin.getPixel(40, 8), editor.skinBitmap.getPixel(40, 8));

        // linearLayoutBody2 switches to the overlay layer, where the same cell is overlay pixel
        // (40,8). Base pixel (8,8) keeps its earlier pink.
        click(editor, R.id.linearLayoutBody2);
        paint(editor, 4, 0, 4, 0);
        assertEquals(pink, editor.skinBitmap.getPixel(40, 8));
        assertEquals(pink, editor.skinBitmap.getPixel(8, 8));

        // The eraser makes overlay pixel (41,8) transparent and does not reach base pixel (9,8)
        // below it.
        click(editor, R.id.linearLayoutEraser);
        paint(editor, 5, 0, 5, 0);
        assertEquals(Color.TRANSPARENT, editor.skinBitmap.getPixel(41, 8));
        assertEquals(skin.getPixel(9, 8), editor.skinBitmap.getPixel(9, 8));
    }

    @Test
    public void eyedropperPaletteAndWheelSetTheBrushColour() {
        Bitmap skin = uniqueSkin();
        EditorActivity editor = openForEditing(skin, "C");
        // With the picker active, a stroke takes the colour of the touched pixel (8,8) and leaves
        // the skin unchanged.
        click(editor, R.id.linearLayoutColorPicker);
        paint(editor, 4, 0, 4, 0);
        assertEquals(skin.getPixel(8, 8), editor.selectedColor);
        assertTrue(editor.skinBitmap.sameAs(skin));

        click(editor, R.id.linearLayoutColorSelect);
        clickInDialog(R.id.colorPallet);
        GridView colours = ShadowDialog.getLatestDialog().findViewById(R.id.gridViewColors);
        // Clicking palette item 1 sets the brush to 0xFF9D2529.
        colours.performItemClick(colours.getChildAt(1), 1, 0);
        assertEquals(0xFF9D2529, editor.selectedColor);

        click(editor, R.id.linearLayoutColorSelect);
        clickInDialog(R.id.ColorWheel);
        View wheel = ShadowDialog.getLatestDialog().findViewById(R.id.ColorPicker);
        // From inside the wheel out past its right edge: hue 0, full saturation.
        touch(wheel, MotionEvent.ACTION_DOWN, wheel.getWidth() * 0.6f, wheel.getHeight() / 2f);
        touch(wheel, MotionEvent.ACTION_MOVE, wheel.getWidth() * 2, wheel.getHeight() / 2f);
        clickInDialog(R.id.btnOk);
        assertEquals(Color.RED, editor.selectedColor);

        // With the brush chosen again, the wheel's red is painted at cell (5,0), which is skin
        // pixel (9,8).
        click(editor, R.id.linearLayoutBrush);
        paint(editor, 5, 0, 5, 0);
        assertEquals(Color.RED, editor.skinBitmap.getPixel(9, 8));
    }

    static MotionEvent twoFingers(int action, float spread) {
        // The two fingers sit on the diagonal at 48-spread and 48+spread, so a larger spread means
        // a wider pinch. For example, spread 10 puts them at (38,38) and (58,58).
        return fingers(action, new int[] {0, 1}, 48 - spread, 48 + spread);
    }

    /**
     * A touch of the fingers with the given ids, the i-th at (at[i], at[i]).
     */
    static MotionEvent fingers(int action, int[] ids, float... at) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[ids.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = ids[i];
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = coords[i].y = at[i];
        }
        // This overload carries several pointers with their ids. The remaining arguments give no
        // meta or button state, precision 1, device 0, and no edge flags, source or flags.
        return MotionEvent.obtain(0, 0, action, ids.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void moveZoomAndGridChangeOnlyTheView() {
        Bitmap skin = uniqueSkin();
        EditorActivity editor = openForEditing(skin, "M");
        Bitmap face = shownFace(editor);
        // In move mode, a one-finger drag from (10,10) to (30,50) shifts the view right and down.
        click(editor, R.id.linearLayoutMove);
        touch(editor.gridImageView, MotionEvent.ACTION_DOWN, 10, 10);
        touch(editor.gridImageView, MotionEvent.ACTION_MOVE, 30, 50);
        touch(editor.gridImageView, MotionEvent.ACTION_UP, 30, 50);
        assertTrue(editor.gridImageView.getTranslationX() > 0 && editor.gridImageView.getTranslationY() > 0);
        float scale = editor.gridImageView.getScaleX();
        // The first finger goes down at (38,38), where twoFingers with spread 10 puts finger 0;
        // then finger 1 joins at (58,58). Widening the spread to 30 must zoom in.
        touch(editor.gridImageView, MotionEvent.ACTION_DOWN, 38, 38);
        editor.gridImageView.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10));
        editor.gridImageView.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 30));
        assertTrue(editor.gridImageView.getScaleX() > scale);
        // A third finger, then the second (id 1) lifts: the first and third zoom on.
        int[] three = {0, 1, 2};
        // Finger 2 joins with pointer index 2 in the action, then index 1 (id 1) lifts. The pinch
        // must go on between ids 0 and 2, whose gap grows from 18..60 to 10..80 along the
        // diagonal.
        editor.gridImageView.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), three, 18, 78, 60));
        editor.gridImageView.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), three, 18, 78, 60));
        scale = editor.gridImageView.getScaleX();
        editor.gridImageView.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, new int[] {0, 2}, 10, 80));
        assertTrue(editor.gridImageView.getScaleX() > scale);
        // None of the moves or zooms touched the skin or the face bitmap.
        assertTrue(editor.skinBitmap.sameAs(skin));
        assertTrue(shownFace(editor).sameAs(face));

        // The grid lines (one at x 0) are gray, red on the overlay, and hidden by the toggle.
        assertEquals(Color.GRAY, gridPixel(editor));
        // Switching to the overlay layer turns the grid red; the mesh toggle hides it and then
        // shows it again.
        click(editor, R.id.linearLayoutBody2);
        assertEquals(Color.RED, gridPixel(editor));
        click(editor, R.id.linearLayoutMesh);
        assertEquals(Color.TRANSPARENT, gridPixel(editor));
        click(editor, R.id.linearLayoutMesh);
        assertEquals(Color.RED, gridPixel(editor));
    }

    static int gridPixel(EditorActivity editor) {
        // Draws the whole view into a fresh bitmap of its size and samples column 0, row 20, which
        // lies on the left grid line.
        Bitmap drawn = Bitmap.createBitmap(editor.gridImageView.getWidth(), editor.gridImageView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(drawn);
        // Half a pixel over, so the hairline at x 0 covers pixel column 0 fully.
        canvas.translate(0.5f, 0);
        editor.gridImageView.draw(canvas);
        return drawn.getPixel(0, 20);
    }

    /**
     * Face button, overlay (1) or base (0), then for each region shown: view cell x, y, skin
     * x, y, width, height. Bottom tiles are shown upside down.
     */
    static final int[][] FACES = {
        {R.id.buttontFront, 0, 4, 0, 8, 8, 8, 8, 4, 8, 20, 20, 8, 12, 12, 8, 36, 52, 4, 12, 0, 8, 44, 20, 4, 12, 8, 20, 20, 52, 4, 12, 4, 20, 4, 20, 4, 12},
        {R.id.buttonBack, 0, 4, 0, 24, 8, 8, 8, 4, 8, 32, 20, 8, 12, 0, 8, 44, 52, 4, 12, 12, 8, 52, 20, 4, 12, 4, 20, 28, 52, 4, 12, 8, 20, 12, 20, 4, 12},
        {R.id.buttonSideL, 0, 0, 0, 16, 8, 8, 8, 2, 8, 40, 52, 4, 12, 2, 20, 24, 52, 4, 12},
        {R.id.buttonSideR, 0, 0, 0, 0, 8, 8, 8, 2, 8, 40, 20, 4, 12, 2, 20, 0, 20, 4, 12},
        {R.id.buttonTop, 0, 4, 0, 8, 0, 8, 8, 0, 2, 44, 16, 4, 4, 12, 2, 36, 48, 4, 4},
        {R.id.buttonBtm, 0, 4, 2, 8, 16, 4, 4, 8, 2, 24, 48, 4, 4, 0, 2, 48, 16, 4, 4, 12, 2, 40, 48, 4, 4},
        {R.id.buttontFront, 1, 4, 0, 40, 8, 8, 8, 4, 8, 20, 36, 8, 12, 12, 8, 52, 52, 4, 12, 0, 8, 44, 36, 4, 12, 8, 20, 4, 52, 4, 12, 4, 20, 4, 36, 4, 12},
        {R.id.buttonBack, 1, 4, 0, 56, 8, 8, 8, 4, 8, 32, 36, 8, 12, 0, 8, 60, 52, 4, 12, 12, 8, 52, 36, 4, 12, 4, 20, 12, 52, 4, 12, 8, 20, 12, 36, 4, 12},
        {R.id.buttonSideL, 1, 0, 0, 48, 8, 8, 8, 2, 8, 56, 52, 4, 12, 2, 20, 8, 52, 4, 12},
        {R.id.buttonSideR, 1, 0, 0, 32, 8, 8, 8, 2, 8, 40, 36, 4, 12, 2, 20, 0, 36, 4, 12},
        {R.id.buttonTop, 1, 4, 0, 40, 0, 8, 8, 0, 2, 44, 32, 4, 4, 12, 2, 52, 48, 4, 4},
        {R.id.buttonBtm, 1, 4, 2, 8, 32, 4, 4, 8, 2, 8, 48, 4, 4, 0, 2, 48, 32, 4, 4, 12, 2, 56, 48, 4, 4},
    };

    /**
     * Shows the face, checks that it shows exactly the given skin regions, that a lift with no
     * change writes the skin back unchanged, and that painting the whole face changes exactly
     * those regions.
     */
    static void checkFace(EditorActivity editor, int[] face) {
        // Overlay mode is toggled only when it differs from the row's layer, since
        // linearLayoutBody2 flips it.
        if (editor.overlayMode != (face[1] == 1)) {
            click(editor, R.id.linearLayoutBody2);
        }
        click(editor, face[0]);
        String name = editor.getResources().getResourceEntryName(face[0]) + " " + face[1];
        Bitmap before = editor.skinBitmap;
        Bitmap view = shownFace(editor);
        // Counts cells whose top-left pixel is not fully transparent. Each listed region cell is
        // then subtracted, so a nonzero result means the face shows cells the table does not list,
        // or leaves listed ones clear.
        int shown = 0;
        for (int x = 0; x < view.getWidth(); x += 6) {
            for (int y = 0; y < view.getHeight(); y += 6) {
                shown += Color.alpha(view.getPixel(x, y)) > 0 ? 1 : 0;
            }
        }
        boolean[][] expected = new boolean[64][64];
        // Each region is six numbers from index 2 on: view cell x, view cell y, skin x, skin y,
        // width and height.
        for (int r = 2; r < face.length; r += 6) {
            for (int i = 0; i < face[r + 4]; i++) {
                for (int j = 0; j < face[r + 5]; j++) {
                    // On the bottom face, rows run upside down: j=0 shows the region's last skin
                    // row. For example, a 4-high region at skin y 16 shows y 19 in its first view
                    // row.
                    int y = face[r + 3] + (face[0] == R.id.buttonBtm ? face[r + 5] - 1 - j : j);
                    assertEquals(name, before.getPixel(face[r + 2] + i, y), view.getPixel((face[r] + i) * 6, (face[r + 1] + j) * 6));
                    expected[face[r + 2] + i][y] = true;
                    shown--;
                }
            }
        }
        assertEquals(name, 0, shown);
        // A lift with no down must write the skin back unchanged.
        touch(editor.gridImageView, MotionEvent.ACTION_UP, 0, 0);
        assertTrue(name, editor.skinBitmap.sameAs(before));
        // One stroke covers every cell of the face, so exactly the listed skin pixels take the
        // brush colour and all others keep their earlier value.
        paint(editor, 0, 0, view.getWidth() / 6 - 1, view.getHeight() / 6 - 1);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                int want = expected[x][y] ? editor.selectedColor : before.getPixel(x, y);
                assertEquals(name + " " + x + "," + y, want, editor.skinBitmap.getPixel(x, y));
            }
        }
    }

    @Test
    public void eachFaceShowsAndWritesBackItsSkinRegions() {
        // One editor runs through all twelve FACES rows, so each check starts from the skin the
        // previous row painted.
        EditorActivity editor = openForEditing(uniqueSkin(), "F");
        for (int[] face : FACES) {
            checkFace(editor, face);
        }
    }

    /**
     * Opens the visibility dialog, clicks each toggle without idling, then confirms with set. Each
     * click flips its part, so repeating an id shows that part again.
     */
    static void setVisibility(EditorActivity editor, int... toggles) {
        click(editor, R.id.linearLayoutVisibility);
        for (int id : toggles) {
            ShadowDialog.getLatestDialog().findViewById(id).performClick();
        }
        clickInDialog(R.id.set);
    }

    @Test
    public void hiddenPartsAreNeitherShownNorWrittenNorModelled() {
        EditorActivity editor = openForEditing(uniqueSkin(), "V");
        // Head, body and the viewer's left leg (the skin's 0..15 x 16..31) hidden.
        setVisibility(editor, R.id.head, R.id.body, R.id.ll);
        // With the head, the body and that leg hidden, the top face shows only three regions per
        // layer.
        checkFace(editor, new int[] {R.id.buttonTop, 0, 8, 2, 20, 48, 4, 4, 0, 2, 44, 16, 4, 4, 12, 2, 36, 48, 4, 4});
        checkFace(editor, new int[] {R.id.buttonTop, 1, 8, 2, 4, 48, 4, 4, 0, 2, 44, 32, 4, 4, 12, 2, 52, 48, 4, 4});

        // The 3D view shows the skin as edited so far, with the same parts hidden.
        SkinRenderer renderer = renderer(editor);
        // The renderer keeps its own copy of the skin and takes the edits only when the 3D view
        // opens.
        assertFalse(renderer.skin.sameAs(editor.skinBitmap));
        click(editor, R.id.linearLayout360);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.skins).getVisibility());
        assertTrue(renderer.skin.sameAs(editor.skinBitmap));
        for (BodyPart part : BodyPart.values()) {
            // HEAD, HAT, BODY, JACKET and every RIGHT_LEG part are hidden; the viewer's left leg
            // is the model's right leg.
            boolean hidden = part.name().matches("HEAD|HAT|BODY|JACKET|RIGHT_LEG.*");
            assertEquals(part.name(), !hidden, renderer.model.partVisible.get(part));
        }
        // A second click on linearLayout360 returns to the face grid.
        click(editor, R.id.linearLayout360);
        assertEquals(View.VISIBLE, editor.gridImageView.getVisibility());

        // Only the viewer's left arm (the skin's 40..55 x 16..47) hidden.
        setVisibility(editor, R.id.head, R.id.body, R.id.ll, R.id.la);
        checkFace(editor, new int[] {R.id.buttonBack, 1, 4, 0, 56, 8, 8, 8, 4, 8, 32, 36, 8, 12, 0, 8, 60, 52, 4, 12, 4, 20, 12, 52, 4, 12, 8, 20, 12, 36, 4, 12});
    }

    @Test
    public void undoRedoAndResetStepThroughWholeSkins() {
        Bitmap skin = uniqueSkin();
        EditorActivity editor = openForEditing(skin, "U");
        // Strokes on cells (4,0) and (5,0) give two undo steps.
        paint(editor, 4, 0, 4, 0);
        Bitmap one = editor.skinBitmap;
        paint(editor, 5, 0, 5, 0);
        Bitmap two = editor.skinBitmap;
        // The third undo finds nothing left, keeps the original skin and shows
        // no_more_steps_to_undo.
        Bitmap[] undone = {one, skin, skin};
        for (Bitmap expected : undone) {
            click(editor, R.id.linearLayoutUndo);
            assertTrue(editor.skinBitmap.sameAs(expected));
        }
        assertEquals(editor.getString(R.string.no_more_steps_to_undo), snackbar(editor));
        // Redo walks forward to the second stroke; a third redo keeps it and shows
        // no_more_steps_to_redo.
        Bitmap[] redone = {one, two, two};
        for (Bitmap expected : redone) {
            click(editor, R.id.linearLayoutRedo);
            assertTrue(editor.skinBitmap.sameAs(expected));
        }
        assertEquals(editor.getString(R.string.no_more_steps_to_redo), snackbar(editor));
        // Undo and redo also refresh the face, so cell (5,0) shows skin pixel (9,8).
        assertEquals(two.getPixel(9, 8), shownFace(editor).getPixel(5 * 6, 0));

        // A confirmed Reset returns to the skin the editor opened with, and the face follows.
        click(editor, R.id.linearLayoutReset);
        clickInDialog(R.id.btnYes);
        assertTrue(editor.skinBitmap.sameAs(skin));
        assertEquals(skin.getPixel(9, 8), shownFace(editor).getPixel(5 * 6, 0));
    }
}
