/*
 * Drives CategoryActivity in Robolectric against the local skin server. The tests check what the
 * user sees and what the screen hands on: pages per category, the arrows, the page options dialog
 * (edit, dress up, delete, export), My Work, gallery picks, player search and the offline hint.
 * Helpers click and then idle the main looper, read pixels from page previews and intent extras,
 * and seed work_skins through SkinDatabaseHelper. Each test starts the screen with launch(), which
 * calls TestSupport.useServer first.
 */
package com.telrono.skineditorcreatorminecraft;

import static com.telrono.skineditorcreatorminecraft.TestSupport.asset;
import static com.telrono.skineditorcreatorminecraft.TestSupport.network;
import static com.telrono.skineditorcreatorminecraft.TestSupport.readPng;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import com.telrono.skineditorcreatorminecraft.model.Skin;
import com.telrono.skineditorcreatorminecraft.util.ApiConfig;
import com.telrono.skineditorcreatorminecraft.util.AppPreferences;
import com.telrono.skineditorcreatorminecraft.util.ClickableViewPager;
import com.telrono.skineditorcreatorminecraft.util.SkinDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CategoryActivityTest {

    /**
     * Each test starts with the network reported as up; the offline test turns it off itself.
     */
    @Before
    public void online() {
        network(true);
    }

    /** Starts the launcher as the system does and waits until its first list ("New") is in. */
    static CategoryActivity launch() throws Exception {
        // Runs before every launch because a test may have left ApiConfig.baseUrl pointing
        // elsewhere.
        TestSupport.useServer();
        Application app = RuntimeEnvironment.getApplication();
        // The package's launch intent is passed, so the activity receives the same intent as a
        // start from the home screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class, launch).setup().get();
        View progress = activity.findViewById(R.id.progressBarSmall);
        TestSupport.idleUntil(() -> progress.getVisibility() == View.GONE);
        return activity;
    }

    private static void click(View view) {
        view.performClick();
        // Idling after each click runs posted work, such as dialogs and pager updates, before the
        // next assertion reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    private static void click(Dialog dialog, int id) {
        click(dialog.findViewById(id));
    }

    private static int shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** A user's single tap on the settled pager; returns the options dialog it opens. */
    private static Dialog tapPage(Activity activity) {
        // Advances the main looper by one second first, so pending page scrolling has run before
        // the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View pager = activity.findViewById(R.id.viewPager);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 20 ms apart is a single tap for ClickableViewPager's
        // GestureDetector, which then calls onItemClick with the current page.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 50, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is taken as the latest one shown, so if the tap opened nothing the check
        // below fails on an older dialog.
        Dialog options = ShadowDialog.getLatestDialog();
        assertTrue(options.isShowing());
        return options;
    }

    private static ClickableViewPager pager(Activity activity) {
        return activity.findViewById(R.id.viewPager);
    }

    /** The first page's preview: 16×32 cells of 15 px, the head front (8,8) in cell (4,0). */
    private static int previewHead(Activity activity) {
        ImageView page = pager(activity).getChildAt(0).findViewById(R.id.imgSkin);
        // Reads x = 4 × 15 = 60, y = 0: the top-left pixel of the cell that shows skin pixel
        // (8,8), the head's front. Callers compare it with getPixel(8, 8) of the source skin.
        return ((BitmapDrawable) page.getDrawable()).getBitmap().getPixel(4 * 15, 0);
    }

    private static SkinDatabaseHelper db() {
        return new SkinDatabaseHelper(RuntimeEnvironment.getApplication());
    }

    /** An edited copy in work_skins, as the editor leaves it: a solid 64×64 skin. */
    private static Bitmap saveCopy(String id, int color) {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        Skin skin = new Skin();
        skin.setImageId(id);
        // Stored as PNG bytes, the form the Skin model holds. The solid colour makes the whole
        // bitmap comparable after the round trip.
        skin.setEditedSkinBitMap(SkinEditorActivity.toPngBytes(bitmap));
        // Tests either save before launch() or click the category again afterwards, so the
        // activity's next load sees the copy.
        db().saveWorkSkin(skin);
        return bitmap;
    }

    /** The next screen the activity starts (the picker, having no component, is passed over). */
    private static Intent started(Activity activity, Class<?> screen) {
        Intent[] next = new Intent[1];
        // Skips started intents until one with a component appears, because the gallery picker's
        // implicit intent has none. The one-element array lets the lambda hand the found intent
        // out.
        TestSupport.idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null
                && next[0].getComponent() != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private static Bitmap extra(Intent intent, String key) {
        // The screens pass skins as Base64 text extras, which are decoded here with the editor's
        // own decoder.
        return SkinEditorActivity.decodeBase64Bitmap(intent.getStringExtra(key));
    }

    private static void assertPixels(Bitmap expected, Bitmap actual) {
        // sameAs compares size, config and every pixel, so a converted, cropped or rescaled skin
        // fails.
        assertTrue(expected.sameAs(actual));
    }

    private static void waitForSnackbar(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        TestSupport.idleUntil(() -> {
            // Searches the whole window for a view showing the string, which is how a shown
            // Snackbar is found. found is reused across tries, so the wait ends on the first
            // match.
            activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
    }

    private static void waitForToast(Activity activity, int text) {
        // Only the latest toast is compared, so a later toast with other text makes this keep
        // waiting.
        TestSupport.idleUntil(() -> activity.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps the page, Delete and Yes. */
    private static void deleteShownPage(Activity activity) {
        click(tapPage(activity), R.id.skinDelete);
        click(ShadowDialog.getLatestDialog(), R.id.btnYes);
    }

    @Test
    public void bundledCategoriesShowAPagePerFileAndTheArrowsPageThem() throws Exception {
        CategoryActivity activity = launch();
        // Ids and folder names are paired by index; each click must fill the pager from that
        // assets folder.
        int[] ids = {R.id.catHuman, R.id.catGaming, R.id.catRobot, R.id.catFamousPeople, R.id.catExperimental,
                R.id.catCartoon, R.id.catAnimal, R.id.catOther, R.id.catAnyCategory};
        String[] folders = {"human", "gaming", "robot", "famous_people", "experimental", "cartoon", "animal", "other",
                "any_category"};
        for (int i = 0; i < ids.length; i++) {
            click(activity, ids[i]);
            String[] files = activity.getAssets().list("skins/" + folders[i]);
            // There is one page per file in the folder, and the first page previews the first file
            // that list() returns.
            assertEquals(files.length, pager(activity).getAdapter().getCount());
            assertEquals(asset("skins/" + folders[i] + "/" + files[0]).getPixel(8, 8), previewHead(activity));
        }

        // The arrows are checked on the last category loaded, any_category. Back is hidden on page
        // 0, and after two Next clicks page 2 hides Next, so that list ends there.
        assertEquals(View.GONE, shown(activity, R.id.relativeBackArrow));
        click(activity, R.id.relativeNextArrow);
        click(activity, R.id.relativeNextArrow);
        assertEquals(2, pager(activity).getCurrentItem());
        assertEquals(View.VISIBLE, shown(activity, R.id.relativeBackArrow));
        assertEquals(View.GONE, shown(activity, R.id.relativeNextArrow));
        click(activity, R.id.relativeBackArrow);
        assertEquals(1, pager(activity).getCurrentItem());
        assertEquals(View.VISIBLE, shown(activity, R.id.relativeNextArrow));
    }

    @Test
    public void newAndHotListTheServersSkinsAndKeepMaxfunAndServerDownShowsNoSkin() throws Exception {
        CategoryActivity activity = launch();
        // The server's first list ("New") has 3 skins, and its settings.maxfun of 10 must be
        // stored in AppPreferences.
        assertEquals(3, pager(activity).getAdapter().getCount());
        assertEquals(10, new AppPreferences(activity).getMaxFun());
        click(activity, R.id.catHot);
        // Hot's list has 2 skins. The count changes only after the server answers, hence the wait.
        TestSupport.idleUntil(() -> pager(activity).getAdapter().getCount() == 2);

        assertEquals(View.GONE, shown(activity, R.id.relativeNoSkin));
        // Hot, then Human before Hot's list is in: the late list is dropped.
        activity.findViewById(R.id.catHot).performClick();
        click(activity, R.id.catHuman);
        TestSupport.idleUntil(() -> shown(activity, R.id.progressBarSmall) == View.GONE);
        // Three pages with human1 in front show that the Human list stayed after Hot's late
        // answer.
        assertEquals(3, pager(activity).getAdapter().getCount());
        assertEquals(asset("skins/human/human1.png").getPixel(8, 8), previewHead(activity));
        try {
            // Port 1 has no server, so the New request fails. The finally block restores the
            // address for later tests even if an assertion fails.
            ApiConfig.baseUrl = "http://localhost:1/";
            click(activity, R.id.catNew);
            TestSupport.idleUntil(() -> shown(activity, R.id.relativeNoSkin) == View.VISIBLE);
            assertEquals(View.GONE, shown(activity, R.id.viewPager));
        } finally {
            TestSupport.useServer();
        }
    }

    @Test
    public void editOpensTheEditorWithTheSkinOrItsEditedCopy() throws Exception {
        // Only human2 has an edited copy, so page 0 must open the bundled file and page 1 the
        // copy.
        Bitmap copy = saveCopy("ASSETS_HUMAN_human2.png", 0xFF00AA00);
        CategoryActivity activity = launch();
        click(activity, R.id.catHuman);
        click(tapPage(activity), R.id.skinEdit);
        Intent edit = started(activity, EditorActivity.class);
        // The id joins ASSETS, the category in capitals and the file name; for example, human1.png
        // under Human gives ASSETS_HUMAN_human1.png.
        assertEquals("ASSETS_HUMAN_human1.png", edit.getStringExtra("image_id"));
        assertPixels(asset("skins/human/human1.png"), extra(edit, "skinIntent"));

        // A fresh launch gives a new activity whose next started screen can be read.
        activity = launch();
        click(activity, R.id.catHuman);
        click(activity, R.id.relativeNextArrow);
        click(tapPage(activity), R.id.skinEdit);
        edit = started(activity, EditorActivity.class);
        assertEquals("ASSETS_HUMAN_human2.png", edit.getStringExtra("image_id"));
        assertPixels(copy, extra(edit, "skinIntent"));
    }

    @Test
    public void dressUpOpensTheDressUpWithTheSkin() throws Exception {
        CategoryActivity activity = launch();
        click(activity, R.id.catRobot);
        click(tapPage(activity), R.id.skinDressUp);
        Intent dress = started(activity, DressUpActivity.class);
        // Dress-up gets the same id format, but under its own extra keys.
        assertEquals("ASSETS_ROBOT_robot1.png", dress.getStringExtra("dressIntentSkinID"));
        assertPixels(asset("skins/robot/robot1.png"), extra(dress, "dressIntent"));
    }

    @Test
    public void deleteIsOfferedOnlyForAnEditedCopyAndRemovesIt() throws Exception {
        String id = "ASSETS_HUMAN_human2.png";
        // Both a work copy and a saved state exist for human2, so Delete must clear rows in both
        // tables.
        saveCopy(id, 0xFF00AA00);
        Skin states = new Skin();
        states.setImageId(id);
        states.getSkinBitMaps().add(SkinEditorActivity.toPngBytes(asset("skins/human/human2.png")));
        db().saveSkin(states);
        CategoryActivity activity = launch();
        click(activity, R.id.catHuman);
        Dialog options = tapPage(activity);
        // Page 0 (human1) has no edited copy, so its options hide Delete.
        assertEquals(View.GONE, options.findViewById(R.id.skinDelete).getVisibility());
        click(options, R.id.imgClose);

        click(activity, R.id.relativeNextArrow);
        assertEquals(View.VISIBLE, tapPage(activity).findViewById(R.id.skinDelete).getVisibility());
        deleteShownPage(activity);
        waitForSnackbar(activity, R.string.skin_work_removed);
        assertEquals(0, db().countWorkSkins(id));
        assertEquals(0, db().countSkins(id));
        // Removing a bundled skin's copy keeps its page. The Human list still has 3 pages, and no
        // page shows the edited badge.
        assertEquals(3, pager(activity).getAdapter().getCount());
        for (int i = 0; i < pager(activity).getChildCount(); i++) {
            assertEquals(View.GONE, pager(activity).getChildAt(i).findViewById(R.id.imageViewEdited).getVisibility());
        }
    }

    @Test
    public void myWorkListsTheEditedSkinsNewestFirstAndDeletingThereKeepsTheArrowsTrue() throws Exception {
        CategoryActivity activity = launch();
        click(activity, R.id.linearLayoutWork);
        // My Work with nothing saved shows the no-skin panel instead of the pager.
        assertEquals(View.VISIBLE, shown(activity, R.id.relativeNoSkin));
        assertEquals(View.GONE, shown(activity, R.id.viewPager));
        // The empty list hides the pager and Delete; a tap on them still meets the refusal.
        deleteShownPage(activity);
        waitForSnackbar(activity, R.string.you_can_not_delete);

        // Saved in the order a, b, c. The list shows c first, so page 2 holds a.
        saveCopy("a", 0xFFAA0000);
        saveCopy("b", 0xFF00AA00);
        Bitmap newest = saveCopy("c", 0xFF0000AA);
        click(activity, R.id.linearLayoutWork);
        assertEquals(View.GONE, shown(activity, R.id.relativeNoSkin));
        assertEquals(3, pager(activity).getAdapter().getCount());
        assertEquals(newest.getPixel(8, 8), previewHead(activity));
        click(activity, R.id.relativeNextArrow);
        click(activity, R.id.relativeNextArrow);
        // Deletes a on the last page. The list drops to 2 pages, the pager stays on the new last
        // page 1, and only Back shows.
        deleteShownPage(activity);
        TestSupport.idleUntil(() -> pager(activity).getAdapter().getCount() == 2);
        assertEquals(0, db().countWorkSkins("a"));
        assertEquals(1, pager(activity).getCurrentItem());
        assertEquals(View.VISIBLE, shown(activity, R.id.relativeBackArrow));
        assertEquals(View.GONE, shown(activity, R.id.relativeNextArrow));
    }

    @Test
    public void createNewOpensTheEditorOnTheBlankBaseAndDressingTheDressUp() throws Exception {
        CategoryActivity activity = launch();
        click(activity, R.id.linearLayoutCreateNew);
        // The blank base is the asset named character3, with no extension, passed as
        // blankSkinIntent.
        assertPixels(asset("character3"), extra(started(activity, EditorActivity.class), "blankSkinIntent"));

        activity = launch();
        click(activity, R.id.linearLayoutDressing);
        // Dressing opens the dress-up with no extras at all.
        assertNull(started(activity, DressUpActivity.class).getExtras());
    }

    /**
     * Gallery, then the picked PNG handed back as a file:// Uri.
     */
    private static void pick(Activity activity, Bitmap bitmap) throws Exception {
        File file = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        click(activity, R.id.catGallery);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 111 and ACTION_GET_CONTENT identify the gallery pick. receiveResult then
        // delivers the file as that request's result.
        assertEquals(111, picker.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void galleryPickOfASkinOpensTheEditor() throws Exception {
        // Storage permission is granted up front, so Gallery goes straight to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CategoryActivity activity = launch();
        Bitmap skin = asset("skins/cartoon/cartoon2.png");
        pick(activity, skin);
        assertPixels(skin, extra(started(activity, EditorActivity.class), "galleryIntent"));
    }

    @Test
    public void galleryRefusesWithoutPermissionOrOtherSizesAndMakesLegacyModern() throws Exception {
        CategoryActivity activity = launch();
        click(activity, R.id.catGallery);
        // Without the grant, Gallery asks for permission with request code 1. A denial must show
        // the permission_denied snackbar.
        ShadowActivity.PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, ask.requestCode);
        activity.onRequestPermissionsResult(1, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        waitForSnackbar(activity, R.string.permission_denied);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 64×48 is neither 64×64 nor 64×32, so the pick is refused.
        pick(activity, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        waitForSnackbar(activity, R.string.please_select_proper_image);

        // The top 64×32 half of a modern skin serves as a legacy skin. The editor must receive
        // exactly what SkinEditorActivity.toModernSkin makes of it.
        Bitmap legacy = Bitmap.createBitmap(asset("skins/gaming/gaming1.png"), 0, 0, 64, 32);
        pick(activity, legacy);
        Bitmap modern = extra(started(activity, EditorActivity.class), "galleryIntent");
        assertPixels(SkinEditorActivity.toModernSkin(legacy), modern);
    }

    @Test
    public void editHintShowsOnceOnAnOfflineStartAndNotAgain() throws Exception {
        // Offline, the launch must still show the bundled Human skins and open the edit hint
        // dialog.
        network(false);
        // The bundled Human skins stay on screen.
        assertEquals(asset("skins/human/human1.png").getPixel(8, 8), previewHead(launch()));
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        click(hint, R.id.buttonGetIt);
        assertFalse(hint.isShowing());

        launch();
        // The second launch opens no new dialog, so the latest is still the first hint; its
        // dismissal outlives the activity.
        assertSame(hint, ShadowDialog.getLatestDialog());
    }

    /** Export in the page's options: storage asked with code 2, granted, then a format chosen. */
    private static Dialog exportAs(CategoryActivity activity, int format) {
        // Export asks for storage with request code 2. The grant is fed straight to
        // onRequestPermissionsResult, then a format button is clicked and the name dialog is
        // returned.
        click(tapPage(activity), R.id.skinExport);
        ShadowActivity.PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, ask.requestCode);
        activity.onRequestPermissionsResult(2, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        click(ShadowDialog.getLatestDialog(), format);
        return ShadowDialog.getLatestDialog();
    }

    /** Types the name, saves with Save or the keyboard's Done, and reads the file written. */
    private static Bitmap saveAs(Activity activity, Dialog nameDialog, String name, boolean keyboard) throws Exception {
        EditText field = nameDialog.findViewById(R.id.et_file_name);
        field.setText(name);
        if (keyboard) {
            // IME_ACTION_DONE on the field must save just as the Save button does.
            field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        } else {
            click(nameDialog, R.id.save_skin);
        }
        // The file is expected in the save_directory folder of external storage as name.png.
        File dir = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.save_directory));
        return readPng(new File(dir, name + ".png"));
    }

    @Test
    public void exportSavesTheSelectedSkinToTheGalleryModernOrLegacy() throws Exception {
        CategoryActivity activity = launch();
        click(activity, R.id.catHuman);
        Bitmap skin = asset("skins/human/human1.png");
        Dialog name = exportAs(activity, R.id.skinUpgrade);
        // Save with an empty name only shows a toast and leaves the dialog open for the next try.
        click(name, R.id.save_skin);
        assertEquals(activity.getString(R.string.please_enter_file_name), ShadowToast.getTextOfLatestToast());
        // skinUpgrade writes the 64×64 skin unchanged.
        assertPixels(skin, saveAs(activity, name, "modern", false));

        Bitmap legacy = saveAs(activity, exportAs(activity, R.id.skinUniversal), "legacy", true);
        // skinUniversal writes only the top 64×32 half.
        assertPixels(Bitmap.createBitmap(skin, 0, 0, 64, 32), legacy);
    }

    @Test
    public void serverListPagesExportAndDeleteTheirEditedCopy() throws Exception {
        // DAILY_FREE_101 is a page in the server's first list, so export must use the edited copy
        // rather than the server skin.
        Bitmap copy = saveCopy("DAILY_FREE_101", 0xFF0000AA);
        CategoryActivity activity = launch();
        assertPixels(copy, saveAs(activity, exportAs(activity, R.id.skinUpgrade), "copy", false));
        assertPixels(copy, saveAs(activity, exportAs(activity, R.id.skinUpgrade), "copy2", true));

        assertEquals(View.VISIBLE, tapPage(activity).findViewById(R.id.skinDelete).getVisibility());
        deleteShownPage(activity);
        waitForSnackbar(activity, R.string.skin_work_removed);
        assertEquals(0, db().countWorkSkins("DAILY_FREE_101"));
        // The server page stays after its copy is removed; only the copy's row goes.
        assertEquals(3, pager(activity).getAdapter().getCount());
    }

    private static void find(Activity activity, String name) {
        click(activity, R.id.catFind);
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.et_searchname)).setText(name);
        click(search, R.id.search_skin);
    }

    @Test
    public void findOpensTheEditorWithThePlayersSkin() throws Exception {
        CategoryActivity activity = launch();
        find(activity, "steve");
        // The server's data for player steve is this PNG, so the editor must receive it unchanged.
        Bitmap steve = readPng(new File("stubs/server/data/players/steve.png"));
        assertPixels(steve, extra(started(activity, EditorActivity.class), "searchIntent"));
    }

    @Test
    public void findAsksForANameReportsUnknownOnesAndMakesLegacyModern() throws Exception {
        CategoryActivity activity = launch();
        // Whitespace alone counts as no name and must bring the please_enter_user_name toast.
        find(activity, "  ");
        waitForToast(activity, R.string.please_enter_user_name);
        find(activity, "nobody");
        waitForToast(activity, R.string.not_found);

        find(activity, "legacy");
        Bitmap legacy = readPng(new File("stubs/server/data/players/legacy.png"));
        // A 64×32 player skin must reach the editor converted to 64×64.
        assertPixels(SkinEditorActivity.toModernSkin(legacy), extra(started(activity, EditorActivity.class), "searchIntent"));
    }
}
