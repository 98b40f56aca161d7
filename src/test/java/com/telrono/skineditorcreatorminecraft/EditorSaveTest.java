/*
 * Robolectric tests drive the skin editor's save, import, export and back flows by clicking its
 * buttons and dialog entries, then check the outcome in the skin database, in files on external
 * storage, in the server's uploads folder, in started intents and in snackbar text. Each test
 * opens its own editor through the EditorActivityTest helpers. Work done off the main thread is
 * awaited with TestSupport.idleUntil. ApiConfig.baseUrl and the network state are shared static
 * state, so tests that reach the server call useServer and network(true) first.
 */
package com.telrono.skineditorcreatorminecraft;

import static com.telrono.skineditorcreatorminecraft.TestSupport.asset;
import static com.telrono.skineditorcreatorminecraft.TestSupport.network;
import static com.telrono.skineditorcreatorminecraft.TestSupport.readPng;
import static com.telrono.skineditorcreatorminecraft.TestSupport.snackbar;
import static com.telrono.skineditorcreatorminecraft.EditorActivityTest.click;
import static com.telrono.skineditorcreatorminecraft.EditorActivityTest.clickInDialog;
import static com.telrono.skineditorcreatorminecraft.EditorActivityTest.openForEditing;
import static com.telrono.skineditorcreatorminecraft.EditorActivityTest.paint;
import static com.telrono.skineditorcreatorminecraft.EditorActivityTest.uniqueSkin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.telrono.skineditorcreatorminecraft.util.ApiConfig;
import com.telrono.skineditorcreatorminecraft.util.ClickableViewPager;
import com.telrono.skineditorcreatorminecraft.util.SkinDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;


/**
 * Native graphics give bitmaps real pixels, which the getPixel, sameAs and PNG encode and decode
 * checks below rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorSaveTest {

    /**
     * Opened on the application context, so the tests can read the rows that the activities write
     * when they save.
     */
    final SkinDatabaseHelper db = new SkinDatabaseHelper(RuntimeEnvironment.getApplication());

    /**
     * Runs before every test, so the save and import flows act as on a device where storage access
     * has been allowed.
     */
    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void savesToMyWorkUnderTheSkinsIdAndTheBrowserShowsIt() throws Exception {
        Bitmap skin = uniqueSkin();
        EditorActivity editor = openForEditing(skin, "ASSETS_HUMAN_human2.png");
        // Saving a skin that has not been edited adds nothing and only shows skin_not_changed,
        // which is checked at once.
        click(editor, R.id.linearLayoutSave);
        clickInDialog(R.id.saveToMyWorks);
        assertEquals(editor.getString(R.string.skin_not_changed), snackbar(editor));

        click(editor, R.id.linearLayoutBody2);
        paint(editor, 4, 0, 4, 0);
        click(editor, R.id.linearLayoutSave);
        clickInDialog(R.id.saveToMyWorks);
        // The save finishes later, so the test waits for the success snackbar before it reads the
        // database.
        TestSupport.idleUntil(() -> editor.getString(R.string.skin_saved_to_myworks).equals(snackbar(editor)));
        // The entry keeps two bitmaps: row 0 is the skin as it was opened and row 1 is the edited
        // skin, which the work entry also holds.
        List<byte[]> rows = db.loadSkin("ASSETS_HUMAN_human2.png").getSkinBitMaps();
        assertEquals(2, rows.size());
        assertTrue(SkinEditorActivity.decodeBitmapBytes(rows.get(0)).sameAs(skin));
        assertTrue(SkinEditorActivity.decodeBitmapBytes(rows.get(1)).sameAs(editor.skinBitmap));
        assertTrue(SkinEditorActivity.decodeBitmapBytes(db.loadWorkSkin("ASSETS_HUMAN_human2.png").getEditedSkinBitMap()).sameAs(editor.skinBitmap));

        CategoryActivity browser = CategoryActivityTest.launch();
        click(browser, R.id.linearLayoutWork);
        ClickableViewPager pager = browser.findViewById(R.id.viewPager);
        // One saved work gives exactly one page in the browser's Work tab.
        assertEquals(1, pager.getAdapter().getCount());
        Bitmap page = ((BitmapDrawable) ((ImageView) pager.getChildAt(0).findViewById(R.id.imgSkin)).getDrawable()).getBitmap();
        // The painted pixel at skin column 4, row 0 is read at x = 4 * 15 = 60, y = 0 in the page
        // image.
        assertEquals(editor.selectedColor, page.getPixel(4 * 15, 0));

        // Reset to the skin as it came, then saved: the entry holds that skin.
        click(editor, R.id.linearLayoutReset);
        clickInDialog(R.id.btnYes);
        click(editor, R.id.linearLayoutSave);
        clickInDialog(R.id.saveToMyWorks);
        // No snackbar is awaited here; the test polls the editor's private hasUnsavedChanges flag
        // until it clears.
        TestSupport.idleUntil(() -> !(Boolean) ReflectionHelpers.getField(editor, "hasUnsavedChanges"));
        // A second save under the same id leaves the count at 1, and the entry now holds the reset
        // skin rather than a second copy.
        assertEquals(1, db.countWorkSkins("ASSETS_HUMAN_human2.png"));
        assertTrue(SkinEditorActivity.decodeBitmapBytes(db.loadWorkSkin("ASSETS_HUMAN_human2.png").getEditedSkinBitMap()).sameAs(skin));
    }

    @Test
    public void skinsFromAnotherAppOpenAsThemselvesAndSaveToTheirOwnEntries() throws Exception {
        // One skin comes from uniqueSkin and one from the bundled human1 asset; both arrive
        // through the from_other_b64 extra with from_other_app_intent set.
        for (Bitmap skin : new Bitmap[] {uniqueSkin(), asset("skins/human/human1.png")}) {
            Intent other = EditorActivityTest.intentFor("from_other_b64", skin).putExtra("from_other_app_intent", true);
            EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, other).setup().get();
            assertTrue(editor.skinBitmap.sameAs(skin));
            click(editor, R.id.linearLayoutSave);
            clickInDialog(R.id.saveToMyWorks);
            TestSupport.idleUntil(() -> editor.getString(R.string.skin_saved_to_myworks).equals(snackbar(editor)));
        }
        CategoryActivity browser = CategoryActivityTest.launch();
        click(browser, R.id.linearLayoutWork);
        // Two imports give two pages, so each skin got its own entry.
        assertEquals(2, ((ClickableViewPager) browser.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    /**
     * Replays the gallery-save dialogs. choice is R.id.skinUpgrade for the 64x64 file or
     * R.id.skinUniversal for the 64x32 one, and name becomes the file name before .png.
     */
    static void saveToGallery(EditorActivity editor, int choice, String name) {
        click(editor, R.id.linearLayoutSave);
        clickInDialog(R.id.saveToGallery);
        clickInDialog(choice);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_file_name)).setText(name);
        clickInDialog(R.id.save_skin);
    }

    @Test
    public void savesToTheGalleryAsA64x64Or64x32Png() throws Exception {
        EditorActivity editor = openForEditing(uniqueSkin(), "G");
        paint(editor, 4, 0, 4, 0);
        // The folder name comes from the save_directory string resource.
        File dir = new File(Environment.getExternalStorageDirectory(), editor.getString(R.string.save_directory));
        saveToGallery(editor, R.id.skinUpgrade, "modern");
        assertTrue(readPng(new File(dir, "modern.png")).sameAs(editor.skinBitmap));
        saveToGallery(editor, R.id.skinUniversal, "legacy");
        Bitmap legacy = readPng(new File(dir, "legacy.png"));
        // The skinUniversal save writes a file only 32 pixels high, and the painted colour is
        // found at (8, 8).
        assertEquals(32, legacy.getHeight());
        assertEquals(editor.selectedColor, legacy.getPixel(8, 8));
        // After the 64x32 save, the editor's bitmap still matches the 64x64 file, so the smaller
        // save did not change the skin being edited.
        assertTrue(readPng(new File(dir, "modern.png")).sameAs(editor.skinBitmap));
    }

    @Test
    public void backWithChangesAsksToSave() {
        // The test runs once for each answer. Each pass uses its own id, "back" plus the answer,
        // so the work counts do not mix.
        for (int answer : new int[] {R.id.btnNo, R.id.btnYes}) {
            EditorActivity editor = openForEditing(uniqueSkin(), "back" + answer);
            paint(editor, 4, 0, 4, 0);
            click(editor, R.id.linearLayoutBack);
            clickInDialog(answer);
            TestSupport.idleUntil(editor::isFinishing);
            // Both answers return to CategoryActivity. Only btnYes stores a work, giving a count
            // of 1 against 0.
            assertEquals(CategoryActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
            assertEquals(answer == R.id.btnYes ? 1 : 0, db.countWorkSkins("back" + answer));
        }
    }

    @Test
    public void importsA64x64Or64x32ImageFromTheGallery() throws Throwable {
        EditorActivity editor = openForEditing(uniqueSkin(), "I");
        Bitmap modern = asset("skins/human/human1.png");
        Bitmap legacy = Bitmap.createBitmap(modern, 0, 0, 64, 32);
        Bitmap[] picks = {modern, legacy, Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888)};
        // A 64x64 pick loads as it is, and a 64x32 pick loads as toModernSkin makes it. The 32x32
        // pick has null here, meaning it is refused with please_select_proper_image.
        Bitmap[] expected = {modern, SkinEditorActivity.toModernSkin(legacy), null};
        for (int i = 0; i < picks.length; i++) {
            File file = File.createTempFile("pick", ".png", editor.getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                picks[i].compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            click(editor, R.id.linearLayoutImport);
            clickInDialog(R.id.fromGallery);
            // The import opens an ACTION_GET_CONTENT picker. The test answers it by returning the
            // temp PNG's file Uri as if the user chose it.
            Intent pick = shadowOf(editor).getNextStartedActivity();
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            // The value is copied to a local variable because the lambda below can only capture
            // effectively final variables.
            Bitmap want = expected[i];
            TestSupport.idleUntil(() -> want == null ? editor.getString(R.string.please_select_proper_image).equals(snackbar(editor))
                    : editor.skinBitmap.sameAs(want));
        }
    }

    static Set<String> uploads() {
        // dataDir is set only by useServer. A missing uploads folder gives null from list(), which
        // becomes an empty set.
        String[] names = TestSupport.dataDir.resolve("uploads").toFile().list();
        return new HashSet<>(Arrays.asList(names == null ? new String[0] : names));
    }

    /**
     * Replays the export dialogs; choice selects the 64x64 or the 64x32 upload.
     */
    static void export(EditorActivity editor, int choice) {
        click(editor, R.id.linearLayoutSave);
        clickInDialog(R.id.exportToMineCraft);
        clickInDialog(choice);
    }

    @Test
    public void exportsToTheGameThroughTheServer() throws Exception {
        TestSupport.useServer();
        network(true);
        EditorActivity editor = openForEditing(uniqueSkin(), "E");
        paint(editor, 4, 0, 4, 0);
        for (int height : new int[] {64, 32}) {
            Set<String> before = uploads();
            export(editor, height == 64 ? R.id.skinUpgrade : R.id.skinUniversal);
            // The ACTION_VIEW intent starts after the upload finishes, so waiting for any started
            // activity also waits for the file to land on the server.
            TestSupport.idleUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);
            Set<String> added = uploads();
            // Removing the names seen before leaves the new upload; the test takes its first
            // element.
            added.removeAll(before);
            String name = added.iterator().next();
            Bitmap sent = readPng(TestSupport.dataDir.resolve("uploads").resolve(name).toFile());
            assertEquals(height, sent.getHeight());
            assertEquals(editor.selectedColor, sent.getPixel(8, 8));
            Intent view = shadowOf(editor).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            // The view link ends with the upload's full URL, encoded by the editor's encodeForUrl,
            // after ?url=.
            assertTrue(view.getDataString().endsWith("?url=" + editor.encodeForUrl(ApiConfig.baseUrl + "uploads/" + name)));
        }
        // Exporting the 64x32 version leaves the editor's skin at 64 pixels high.
        assertEquals(64, editor.skinBitmap.getHeight());

        // The stand-in server refuses only what the app never sends (a missing or non-PNG image),
        // so a tiny server gives the refusal.
        HttpServer refusing = HttpServer.create(new InetSocketAddress(0), 0);
        refusing.createContext("/", exchange -> {
            byte[] body = "{\"settings\":{\"success\":false,\"errormessage\":\"Refused\"},\"data\":[]}".getBytes();
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        refusing.start();
        ApiConfig.baseUrl = "http://localhost:" + refusing.getAddress().getPort() + "/";
        try {
            export(editor, R.id.skinUpgrade);
            TestSupport.idleUntil(() -> "Refused".equals(snackbar(editor)));
        } finally {
            refusing.stop(0);
            TestSupport.useServer();
        }

        network(false);
        // With no network the export stops before any request, so the snackbar is checked at once.
        export(editor, R.id.skinUpgrade);
        assertEquals(editor.getString(R.string.internet_not_available), snackbar(editor));
    }

    /**
     * The search is submitted either with the keyboard's search action or with the search button,
     * so both paths are covered.
     */
    static void searchPlayer(EditorActivity editor, String name, boolean byKeyboard) {
        click(editor, R.id.linearLayoutImport);
        clickInDialog(R.id.searchOnline);
        EditText field = ShadowDialog.getLatestDialog().findViewById(R.id.et_searchname);
        field.setText(name);
        if (byKeyboard) {
            field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        } else {
            clickInDialog(R.id.search_skin);
        }
    }

    @Test
    public void loadsASkinByPlayerName() throws Exception {
        TestSupport.useServer();
        network(true);
        EditorActivity editor = openForEditing(uniqueSkin(), "P");
        Bitmap steve = readPng(TestSupport.dataDir.resolve("players/steve.png").toFile());
        searchPlayer(editor, "steve", false);
        TestSupport.idleUntil(() -> editor.skinBitmap.sameAs(steve));
        // A 64x32 player skin is expected in its toModernSkin form.
        Bitmap legacy = SkinEditorActivity.toModernSkin(readPng(TestSupport.dataDir.resolve("players/legacy.png").toFile()));
        searchPlayer(editor, "legacy", true);
        TestSupport.idleUntil(() -> editor.skinBitmap.sameAs(legacy));
        searchPlayer(editor, "nobody", false);
        TestSupport.idleUntil(() -> editor.getString(R.string.not_found).equals(snackbar(editor)));

        // A name of a single space counts as empty: the please_enter_user_name snackbar shows at
        // once, without any request.
        searchPlayer(editor, " ", false);
        assertEquals(editor.getString(R.string.please_enter_user_name), snackbar(editor));
        network(false);
        searchPlayer(editor, "steve", false);
        assertEquals(editor.getString(R.string.internet_not_available), snackbar(editor));
    }
}
