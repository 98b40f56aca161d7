/*
 * Drives the dress-up screen under Robolectric with native graphics, the way a user would. It
 * opens the activity with a bundled skin passed as base64 intent extras, then clicks panels, tabs,
 * arrows and dialog entries. It checks currentSkin, the choice fields, snackbars and the database.
 * Every click idles the main looper, so work posted by one click is done before the next step;
 * flows that finish later are waited on through TestSupport.idleUntil. Each part is verified by
 * one sample pixel, read at the same point in an effect asset and in the dressed skin.
 */
package com.telrono.skineditorcreatorminecraft;

import static com.telrono.skineditorcreatorminecraft.TestSupport.asset;
import static com.telrono.skineditorcreatorminecraft.TestSupport.network;
import static com.telrono.skineditorcreatorminecraft.TestSupport.readPng;
import static com.telrono.skineditorcreatorminecraft.TestSupport.snackbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrono.skineditorcreatorminecraft.util.ApiConfig;
import com.telrono.skineditorcreatorminecraft.util.ClickableViewPager;
import com.telrono.skineditorcreatorminecraft.util.SkinDatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DressUpActivityTest {

    /**
     * ID matches the asset skins/robot/robot2.png that robot() opens. The position of a name in
     * PARTS selects its row of AT.
     */
    static final String ID = "ASSETS_ROBOT_robot2.png", PARTS = "skin eyes glasses hat hair jacket pants";
    /** A point inside each part's placeholder shape, in the order of PARTS. */
    static final int[][] AT = {{4, 4}, {10, 12}, {10, 11}, {34, 10}, {10, 2}, {20, 20}, {4, 20}};

    /**
     * Opens the dress-up as the skin browser's Dress up does for a bundled skin.
     */
    static DressUpActivity openForDressUp(Bitmap skin, String skinId) {
        // The skin travels as a base64 string under dressIntent and its id under
        // dressIntentSkinID. setup() takes the activity through create, start and resume, so its
        // views are ready for clicks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DressUpActivity.class);
        intent.putExtra("dressIntent", SkinEditorActivity.encodeToBase64(skin));
        intent.putExtra("dressIntentSkinID", skinId);
        return Robolectric.buildActivity(DressUpActivity.class, intent).setup().get();
    }

    private static DressUpActivity robot() {
        // Every test that dresses the robot starts from this skin and ID, so its saves land under
        // ID.
        return openForDressUp(asset("skins/robot/robot2.png"), ID);
    }

    private static int at(Bitmap skin, String part) {
        // Finds the part's index in PARTS and reads the skin at that AT point. For example "hat"
        // is index 3, so the pixel at (34,10) is read. A name not in PARTS gives index -1 and an
        // ArrayIndexOutOfBoundsException.
        int[] xy = AT[Arrays.asList(PARTS.split(" ")).indexOf(part)];
        return skin.getPixel(xy[0], xy[1]);
    }

    /** Clicks the views in the activity, or in the latest dialog when it is null. */
    private static void click(Activity activity, int... ids) {
        // With a null activity the latest dialog is fetched anew for each id, so an id may target
        // a dialog that the previous click opened. The looper is idled after every click so that
        // messages it posted run first.
        for (int id : ids) {
            (activity != null ? activity.findViewById(id) : ShadowDialog.getLatestDialog().findViewById(id)).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens Save, with the storage permission granted, and picks the entries given. */
    private static void save(Activity activity, int... entries) {
        // Granting first lets Save open its dialog at once. Without the grant the activity asks
        // for the permission instead, as saveAndEditRules shows with request code 1.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(activity, R.id.linearLayoutSave);
        // The entries are clicked in whichever dialog is newest at each step, so they can follow
        // dialogs that earlier entries open.
        click(null, entries);
    }

    /**
     * Only sets the text, so the caller then clicks the dialog's confirm button.
     */
    private static void type(int id, String text) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(id)).setText(text);
    }

    private static boolean samePixels(Bitmap a, Bitmap b) {
        // Both sides are copied to ARGB_8888 first because sameAs also compares the config; this
        // way only size and pixel values decide the result.
        return a.copy(Bitmap.Config.ARGB_8888, false).sameAs(b.copy(Bitmap.Config.ARGB_8888, false));
    }

    @Before
    public void resetIndexes() throws Exception {
        // getFields returns public fields only. setInt with a null receiver needs each matching
        // field to be a static int, so every test starts with these values at 0.
        for (Field field : ApiConfig.class.getFields()) {
            if (field.getName().endsWith("Index")) {
                field.setInt(null, 0);
            }
        }
    }

    @Test
    public void dressingStartsFromTheBundledSkinAndBackReturnsToTheBrowser() throws Exception {
        TestSupport.useServer();
        CategoryActivity browser = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        // Under the shadow the browser's Dressing button only records the started intent, so that
        // intent is taken and used to build the dress-up screen by hand.
        click(browser, R.id.linearLayoutDressing);
        Intent dressing = shadowOf(browser).getNextStartedActivity();
        DressUpActivity dressUp = Robolectric.buildActivity(DressUpActivity.class, dressing).setup().get();
        // Dressing from the browser starts from the skins/character asset.
        assertTrue(samePixels(asset("skins/character"), dressUp.currentSkin));

        // Back does more than finish: it starts CategoryActivity and also finishes the dress-up
        // screen.
        dressUp.onBackPressed();
        assertEquals(CategoryActivity.class.getName(), shadowOf(dressUp).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dressUp.isFinishing());
    }

    /** Each tab of the three panels: next to item 1, previous twice wraps to the last, next to none. */
    @Test
    public void everyPartTabStepsThroughItsItemsWithWrapAround() {
        DressUpActivity dressUp = robot();
        // Triples of tab suffix, effect asset stem and item count. For example "BoyHat hat/boy/hat
        // 25" means the tab linearLayoutBoyHat, the assets effect/hat/boy/hat1 to hat25, and the
        // hat sample point.
        String[] tabs = ("BoySkinColor skin/boy/skin 45 BoyEye eyes/boy/eyes 35 BoyGlass glasses/glasses 10 BoyHat hat/boy/hat 25 "
                + "BoyHair hair/boy/hair 12 BoyJacket jacket/boy/jacket 48 BoyPant pants/boy/pants 45 GirlSkinColor skin/girl/skin 27 "
                + "GirlEye eyes/girl/eyes 31 GirlGlass glasses/glasses 10 GirlHat hat/girl/hat 16 GirlHair hair/girl/hair 58 "
                + "GirlJacket jacket/girl/jacket 74 GirlPant pants/girl/pants 70 SpecialSkinColor skin/special/skin 5 "
                + "SpecialEye eyes/special/eyes 5 SpecialFace hair/special/hair 5 SpecialHat hat/special/hat 5 "
                + "SpecialJacket jacket/special/jacket 5 SpecialPant pants/special/pants 5").split(" ");
        TextView label = dressUp.findViewById(R.id.textViewNumber);
        ImageView thumb = dressUp.findViewById(R.id.imageViewEffect);
        int next = R.id.imageButtonNextArrow, back = R.id.imageButtonBackArrow;
        for (int i = 0; i < tabs.length; i += 3) {
            String name = tabs[i + 1], part = name.split("/")[0], count = tabs[i + 2];
            // Splitting before each capital turns "BoySkinColor" into Boy, Skin and Color, so the
            // first word names the panel view linearLayoutBoy. Both ids are read by name through
            // reflection on R.id.
            int panel = ReflectionHelpers.getStaticField(R.id.class, "linearLayout" + tabs[i].split("(?=[A-Z])")[0]);
            int tab = ReflectionHelpers.getStaticField(R.id.class, "linearLayout" + tabs[i]);
            click(dressUp, panel, tab);
            // A freshly opened tab shows 0 of its count, meaning no item of that part is worn.
            assertEquals(name, "0/" + count, label.getText().toString());

            // There are two passes. One Next from 0 reaches item 1. Then Back twice goes from 1 to
            // 0 and wraps from 0 to the last item, count.
            for (String index : new String[]{"1", count}) {
                click(dressUp, index.equals("1") ? new int[]{next} : new int[]{back, back});
                int item = at(asset("effect/" + name + index), part);
                assertEquals(name, index + "/" + count, label.getText().toString());
                // The label, the thumbnail and the dressed skin must all agree on the same asset.
                // Pixel (15,15) of the thumbnail must equal the part's sample colour.
                assertEquals(name, item, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(15, 15));
                assertEquals(name, item, at(dressUp.currentSkin, part));
            }
            // Next from the last item wraps to 0 and takes the part off. The skin must then equal
            // the robot exactly, so each tab ends with nothing worn and the next tab starts from
            // the bare skin.
            click(dressUp, next);
            assertEquals(name, "0/" + count, label.getText().toString());
            assertTrue(name, samePixels(asset("skins/robot/robot2.png"), dressUp.currentSkin));
        }
        // The last panel opened was Special, so its layout shows while the Boy panel is hidden.
        assertTrue(dressUp.findViewById(R.id.linearLayoutSpecialDress).isShown());
        assertFalse(dressUp.findViewById(R.id.linearLayoutBoyDress).isShown());
    }

    @Test
    public void itemsLieOverTheSkinAndRemoveTakesOffOnlyTheCurrentOne() {
        DressUpActivity dressUp = robot();
        // Boy panel, then Next picks skin item 1 on the tab open by default; then the jacket tab,
        // and Next puts on jacket 1.
        click(dressUp, R.id.linearLayoutBoy, R.id.imageButtonNextArrow, R.id.linearLayoutBoyJacket, R.id.imageButtonNextArrow);
        assertEquals(at(asset("effect/jacket/boy/jacket1"), "jacket"), at(dressUp.currentSkin, "jacket"));

        // Removing the jacket shows skin 1 under it at the jacket point, so only the current tab's
        // item is taken off.
        click(dressUp, R.id.imageViewCancelEffect);
        assertEquals(at(asset("effect/skin/boy/skin1"), "jacket"), at(dressUp.currentSkin, "jacket"));
        assertEquals("0/48", ((TextView) dressUp.findViewById(R.id.textViewNumber)).getText().toString());

        // Next puts jacket 1 back on. On the skin tab, the relative layout's cancel removes only
        // the skin, so skinChoice becomes "empty" while jacketChoice keeps "boy/jacket1".
        click(dressUp, R.id.imageButtonNextArrow, R.id.linearLayoutBoySkinColor, R.id.relativeLayoutCancelEffect);
        assertEquals("empty boy/jacket1", dressUp.skinChoice + " " + dressUp.jacketChoice);
    }

    @Test
    public void resetReturnsToTheStartingSkin() {
        DressUpActivity dressUp = robot();
        // A girl item, a random outfit, then Reset: the pixels return to the robot and all seven
        // choices return to "empty".
        click(dressUp, R.id.linearLayoutGirl, R.id.imageButtonNextArrow, R.id.linearLayoutAuto, R.id.linearLayoutReset);
        assertTrue(samePixels(asset("skins/robot/robot2.png"), dressUp.currentSkin));
        assertEquals("empty".repeat(7), dressUp.skinChoice + dressUp.eyesChoice + dressUp.glassesChoice
                + dressUp.hatChoice + dressUp.hairChoice + dressUp.jacketChoice + dressUp.pantsChoice);
    }

    @Test
    public void randomOutfitComposesAnItemInEachOfSixParts() {
        DressUpActivity dressUp = robot();
        // Thirty draws give the random outfit many chances to pick different items. Glasses are
        // not checked here.
        for (int i = 0; i < 30; i++) {
            click(dressUp, R.id.linearLayoutAuto);
            // Each choice is a path under its part folder. For example jacketChoice "boy/jacket1"
            // gives effect/jacket/boy/jacket1, whose sample pixel must show in the dressed skin.
            String[] items = {"skin/" + dressUp.skinChoice, "eyes/" + dressUp.eyesChoice, "hat/" + dressUp.hatChoice,
                    "hair/" + dressUp.hairChoice, "jacket/" + dressUp.jacketChoice, "pants/" + dressUp.pantsChoice};
            for (String item : items) {
                String part = item.split("/")[0];
                assertEquals(item, at(asset("effect/" + item), part), at(dressUp.currentSkin, part));
            }
        }
    }

    @Test
    public void saveToMyWorkStoresUnderTheSkinIdAndTheBrowserListsIt() throws Exception {
        DressUpActivity dressUp = robot();
        // One item is enough to make Save store; an unchanged skin is refused, as saveAndEditRules
        // shows.
        click(dressUp, R.id.linearLayoutBoy, R.id.imageButtonNextArrow);
        save(dressUp, R.id.saveToMyWorks);
        // After two saves under the same id, the database counts two rows for ID and My work still
        // lists a single entry, whose stored PNG is the dressed skin.
        save(dressUp, R.id.saveToMyWorks);
        assertEquals(dressUp.getString(R.string.skin_saved_to_myworks), snackbar(dressUp));
        SkinDatabaseHelper db = new SkinDatabaseHelper(dressUp);
        assertEquals(2, db.countSkins(ID));
        assertEquals(1, db.loadWorkSkins().size());
        byte[] stored = db.loadWorkSkin(ID).getEditedSkinBitMap();
        assertTrue(samePixels(dressUp.currentSkin, BitmapFactory.decodeByteArray(stored, 0, stored.length)));

        // A newly launched browser reads the database, so its My work pager shows one page for the
        // saved skin.
        CategoryActivity browser = CategoryActivityTest.launch();
        click(browser, R.id.linearLayoutWork);
        assertEquals(1, ((ClickableViewPager) browser.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    /** A refused permission, an unchanged skin (Save and Edit), and a fresh dressing's new id. */
    @Test
    public void saveAndEditRules() {
        // Built with no extras, this is a fresh dressing with no skin id of its own.
        DressUpActivity dressUp = Robolectric.buildActivity(DressUpActivity.class).setup().get();
        SkinDatabaseHelper db = new SkinDatabaseHelper(dressUp);
        // With no permission granted, Save asks for it with request code 1 instead of opening its
        // dialog.
        click(dressUp, R.id.linearLayoutSave);
        assertEquals(1, shadowOf(dressUp).getLastRequestedPermission().requestCode);
        // -1 is PackageManager.PERMISSION_DENIED; the refusal only shows a snackbar.
        dressUp.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        assertEquals(dressUp.getString(R.string.permission_denied), snackbar(dressUp));

        // With the permission granted but nothing dressed, both Save and Edit refuse with
        // skin_not_changed. Edit does not finish the screen, and nothing is stored.
        save(dressUp, R.id.saveToMyWorks);
        assertEquals(dressUp.getString(R.string.skin_not_changed), snackbar(dressUp));
        click(dressUp, R.id.linearLayoutEdit);
        assertEquals(dressUp.getString(R.string.skin_not_changed), snackbar(dressUp));
        assertFalse(dressUp.isFinishing());
        assertEquals(0, db.loadWorkSkins().size());

        // Once a random outfit changes the skin, the save gets a generated id starting DRESS_ with
        // two rows under it, and Edit passes that id on as image_id.
        click(dressUp, R.id.linearLayoutAuto);
        save(dressUp, R.id.saveToMyWorks);
        String id = db.loadWorkSkins().get(0).getImageId();
        assertTrue(id, id.startsWith("DRESS_"));
        assertEquals(2, db.countSkins(id));
        click(dressUp, R.id.linearLayoutEdit);
        assertTrue(shadowOf(dressUp).getNextStartedActivity().getStringExtra("image_id").startsWith("DRESS_"));
    }

    /** 64x64 under the name given, 64x32 under a blank name (a timed name then), no name. */
    @Test
    public void saveToGalleryWritesBothFormats() throws Exception {
        DressUpActivity dressUp = robot();
        click(dressUp, R.id.linearLayoutAuto);
        Bitmap dressed = dressUp.currentSkin;
        // Each round pairs a file name, a format button and the expected snackbar.
        String[] names = {"dressed", "  ", ""};
        int[] choices = {R.id.skinUpgrade, R.id.skinUniversal, R.id.skinUpgrade};
        int[] messages = {R.string.skin_saved_to_gallery, R.string.skin_saved_to_gallery, R.string.please_enter_file_name};
        for (int i = 0; i < 3; i++) {
            save(dressUp, R.id.saveToGallery, choices[i]);
            type(R.id.et_file_name, names[i]);
            click(null, R.id.save_skin);
            assertEquals(dressUp.getString(messages[i]), snackbar(dressUp));
        }
        // Saving, including the 64x32 form, leaves currentSkin as it was.
        assertTrue(samePixels(dressed, dressUp.currentSkin));
        File folder = new File(Environment.getExternalStorageDirectory(), dressUp.getString(R.string.save_directory));
        assertTrue(samePixels(dressed, readPng(new File(folder, "dressed.png"))));
        // The blank name got a generated file name starting with save_file_prefix, and that file
        // holds the 64x32 form from toLegacySkin.
        File[] timed = folder.listFiles((dir, name) -> name.startsWith(dressUp.getString(R.string.save_file_prefix)));
        assertTrue(samePixels(dressUp.toLegacySkin(dressed), readPng(timed[0])));
    }

    /** The picker's answer, a file:// Uri, for a 64x64, a 64x32 and a 32x32 image. */
    @Test
    public void importFromGalleryTakesSkinSizedImagesOnly() throws Throwable {
        DressUpActivity dressUp = robot();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // legacy is the top 64x32 half of a modern skin. The 32x32 crop fits neither size, so its
        // expected entry is null.
        Bitmap modern = asset("skins/human/human1.png"), legacy = Bitmap.createBitmap(modern, 0, 0, 64, 32);
        Bitmap[] images = {modern, legacy, Bitmap.createBitmap(modern, 0, 0, 32, 32)};
        Bitmap[] expected = {modern, SkinEditorActivity.toModernSkin(legacy), null};
        for (int i = 0; i < images.length; i++) {
            // Dressing before each import gives skinChoice a value, so a later "empty" shows that
            // the import cleared it.
            click(dressUp, R.id.linearLayoutBoy, R.id.imageButtonNextArrow);
            // The reference is kept to tell whether the import replaced defaultSkin with another
            // Bitmap object.
            Bitmap before = dressUp.defaultSkin;
            File png = File.createTempFile("picked", ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                images[i].compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            click(dressUp, R.id.linearLayoutImport);
            click(null, R.id.fromGallery);
            Intent picker = shadowOf(dressUp).getNextStartedActivity();
            assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
            // The shadow hands the picker result to the activity as if the gallery had returned a
            // file Uri.
            shadowOf(dressUp).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
            if (expected[i] != null) {
                // The test idles until defaultSkin is a different object. The current skin must
                // then equal the image exactly, with the 64x32 one converted by toModernSkin and
                // the earlier item gone.
                TestSupport.idleUntil(() -> dressUp.defaultSkin != before);
                assertTrue(samePixels(expected[i], dressUp.currentSkin));
                assertEquals("empty", dressUp.skinChoice);
            } else {
                TestSupport.idleUntil(() -> dressUp.getString(R.string.please_select_proper_image).equals(snackbar(dressUp)));
                // A rejected image leaves the very same defaultSkin object.
                assertSame(before, dressUp.defaultSkin);
            }
        }
    }

    @Test
    public void importByPlayerNameTakesTheFoundSkinAsTheBase() throws Exception {
        TestSupport.useServer();
        DressUpActivity dressUp = robot();
        network(true);
        // steve and legacy are found, legacy as a 64x32 file. nobody is not found and only raises
        // the not_found toast.
        for (String name : new String[]{"steve", "legacy", "nobody"}) {
            click(dressUp, R.id.linearLayoutBoy, R.id.imageButtonNextArrow);
            Bitmap before = dressUp.defaultSkin;
            click(dressUp, R.id.linearLayoutImport);
            click(null, R.id.searchOnline);
            type(R.id.et_searchname, name);
            click(null, R.id.search_skin);
            if (name.equals("nobody")) {
                TestSupport.idleUntil(() -> dressUp.getString(R.string.not_found).equals(ShadowToast.getTextOfLatestToast()));
                assertSame(before, dressUp.defaultSkin);
            } else {
                TestSupport.idleUntil(() -> dressUp.defaultSkin != before);
                Bitmap player = readPng(TestSupport.dataDir.resolve("players/" + name + ".png").toFile());
                // A 32-high player file is converted to 64x64 before comparison, matching how the
                // activity takes it in.
                player = player.getHeight() == 32 ? SkinEditorActivity.toModernSkin(player) : player;
                assertTrue(name, samePixels(player, dressUp.currentSkin));
                assertEquals("empty", dressUp.skinChoice);
            }
        }
    }

    /** Both formats reach the server and open the skin page; then a refused upload, no network. */
    @Test
    public void exportSendsBothFormatsAndOpensTheSkinPage() throws Exception {
        TestSupport.useServer();
        DressUpActivity dressUp = robot();
        network(true);
        click(dressUp, R.id.linearLayoutAuto);
        Bitmap dressed = dressUp.currentSkin;
        // Both formats are exported in turn, and each opens a web page whose url parameter leads
        // to the uploaded file.
        for (int choice : new int[]{R.id.skinUpgrade, R.id.skinUniversal}) {
            save(dressUp, R.id.exportToMineCraft, choice);
            TestSupport.idleUntil(() -> shadowOf(dressUp).peekNextStartedActivity() != null);
            Intent view = shadowOf(dressUp).getNextStartedActivity();
            String page = view.getDataString();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertTrue(page, page.startsWith("https://www."));
            // The url parameter is base64 of base64 of the upload address, so decoding twice with
            // flags 0 gives the address. Its last path segment names the file looked up under
            // dataDir/uploads.
            String address = new String(Base64.decode(Base64.decode(page.substring(page.indexOf("?url=") + 5), 0), 0));
            File sent = TestSupport.dataDir.resolve("uploads/" + address.substring(address.lastIndexOf('/') + 1)).toFile();
            // Upgrade sends the skin as it is; Universal sends its 64x32 form from toLegacySkin.
            assertTrue(samePixels(choice == R.id.skinUpgrade ? dressed : dressUp.toLegacySkin(dressed), readPng(sent)));
        }
        assertTrue(samePixels(dressed, dressUp.currentSkin));

        // Appending refused/ to the base URL makes the upload fail: the screen shows
        // action_not_found and starts nothing.
        ApiConfig.baseUrl = ApiConfig.baseUrl + "refused/";
        save(dressUp, R.id.exportToMineCraft, R.id.skinUpgrade);
        TestSupport.idleUntil(() -> dressUp.getString(R.string.action_not_found).equals(snackbar(dressUp)));
        assertNull(shadowOf(dressUp).getNextStartedActivity());

        TestSupport.useServer();
        // With the network off, the snackbar is already there right after the clicks, with no
        // idleUntil.
        network(false);
        save(dressUp, R.id.exportToMineCraft, R.id.skinUpgrade);
        assertEquals(dressUp.getString(R.string.internet_not_available), snackbar(dressUp));
    }

    /** Saved to My work, dressed further, then Edit: the editor shows the latest and saves there. */
    @Test
    public void editOpensTheEditorWithTheDressedSkinAndItSavesUnderTheSameId() {
        DressUpActivity dressUp = robot();
        // Dress and save under ID, then put a jacket on top and press Edit. Edit finishes the
        // dress-up screen and starts the editor with the newer skin.
        click(dressUp, R.id.linearLayoutBoy, R.id.imageButtonNextArrow);
        save(dressUp, R.id.saveToMyWorks);
        click(dressUp, R.id.linearLayoutBoyJacket, R.id.imageButtonNextArrow, R.id.linearLayoutEdit);
        Bitmap dressed = dressUp.currentSkin;
        assertTrue(dressUp.isFinishing());
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, shadowOf(dressUp).getNextStartedActivity()).setup().get();
        Bitmap face = ((BitmapDrawable) editor.gridImageView.getDrawable()).getBitmap();
        // Head front (8,8) is view cell (4,0), body front (20,20) cell (4,8); 6 px a cell.
        assertEquals(dressed.getPixel(8, 8), face.getPixel(4 * 6, 0));
        assertEquals(dressed.getPixel(20, 20), face.getPixel(4 * 6 + 5, 8 * 6 + 5));

        // A tap at cell (4,0) of the shown face paints the head front pixel (8,8) in the editor's
        // brush colour.
        editor.gridImageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 4 * 6 + 1, 1, 0));
        editor.gridImageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 4 * 6 + 1, 1, 0));
        save(editor, R.id.saveToMyWorks);
        TestSupport.idleUntil(() -> editor.getString(R.string.skin_saved_to_myworks).equals(snackbar(editor)));
        SkinDatabaseHelper db = new SkinDatabaseHelper(editor);
        // The editor saves under the same ID. The head pixel has changed, the body pixel from the
        // jacket is kept, and My work still has one entry.
        byte[] stored = db.loadWorkSkin(ID).getEditedSkinBitMap();
        Bitmap saved = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        assertNotEquals(dressed.getPixel(8, 8), saved.getPixel(8, 8));
        assertEquals(dressed.getPixel(20, 20), saved.getPixel(20, 20));
        assertEquals(1, db.loadWorkSkins().size());
    }
}
