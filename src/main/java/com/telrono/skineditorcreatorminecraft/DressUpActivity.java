/*
 * Dresses up a 64 by 64 skin: a base skin comes from the launching intent or the assets, item
 * images for skin, eyes, glasses, hat, hair, jacket and pants are painted over it, and the result
 * is shown on a 3D GL view. The shared state is seven choice strings in this activity plus the
 * static category key, per-category indices and counts in ApiConfig. Tab handlers only set the key
 * and refresh the thumbnail. The arrow and cancel handlers change a choice and then call
 * refreshThumbnail, composeSkin and loadCurrentSkin in that order, and the random button calls
 * composeSkin and loadCurrentSkin. The base can be replaced by a gallery image or a download by
 * player name, and the result can be saved to My Works, written to the gallery, uploaded, or
 * handed to EditorActivity. Saving and gallery import check a storage permission first and resume
 * in onRequestPermissionsResult.
 */
package com.telrono.skineditorcreatorminecraft;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrono.skineditorcreatorminecraft.model.Skin;
import com.telrono.skineditorcreatorminecraft.render.SkinFormatConverter;
import com.telrono.skineditorcreatorminecraft.render.SkinGLSurfaceView;
import com.telrono.skineditorcreatorminecraft.render.SkinRenderer;
import com.telrono.skineditorcreatorminecraft.util.ApiConfig;
import com.telrono.skineditorcreatorminecraft.util.FileUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

/**
 * Relies on members it does not declare, such as showSnackbar, saveSkinToCache, uploadSkinImage,
 * saveSkinToGallery, toLegacySkin, toModernSkin, toPngBytes, encodeToBase64, decodeBase64Bitmap,
 * loadAssetBitmap, databaseHelper and adCounter. All UI work runs in click handlers and Glide
 * targets on this activity's instance fields.
 */
public class DressUpActivity extends SkinEditorActivity {
    /**
     * buildFirstValue and buildSecondValue strip every occurrence of this text out of their
     * fragments, so changing it changes what both methods return.
     */
    public static String valuePrefix = "dress";
    public static String firstValueFragment = "dressi0+ViTtuPP1v";
    public static String secondValueFragment = "dresse4LmH";
    /**
     * Request code for the gallery picker. pickImageFromGallery sends it and onActivityResult
     * compares against it, so both places must keep seeing the same value.
     */
    public static int requestPickImage = 111;

    /**
     * Compared with the result of randomInRange(3) in the auto button: 1 picks a boy outfit, 2 a
     * girl outfit, and the remaining value 3 a mixed one.
     */
    private final int boyCategoryId = 1;
    private final int girlCategoryId = 2;
    /**
     * True until loadCurrentSkin first runs; that call reads the start skin and sets this false.
     * ResetListener sets it back to true so its own loadCurrentSkin call reloads the start skin.
     */
    boolean firstLoad= true;
    /**
     * The skin shown on the 3D view and used by saving, exporting and the editor hand-off.
     * loadCurrentSkin and composeSkin replace it.
     */
    Bitmap currentSkin;
    /**
     * Asset name under skins/ for the start skin, used when the intent carries no dressIntent
     * extra.
     */
    String defaultSkinPath="character";
    /**
     * Output of composeSkin. Once firstLoad is false, loadCurrentSkin shows whatever this holds,
     * and the two import targets set it directly.
     */
    Bitmap composedSkin;
    /**
     * Each choice is a path under its effect/<part>/ asset folder, such as boy/skin7 or glasses3.
     * The value empty means no item, yet composeSkin still decodes effect/<part>/empty for it.
     */
    String skinChoice = "empty";
    /**
     * The Effect bitmaps hold the layers composeSkin decoded on its latest call; each call refills
     * all seven.
     */
    Bitmap skinEffect;
    String eyesChoice = "empty";
    Bitmap eyesEffect;
    String glassesChoice = "empty";
    Bitmap glassesEffect;
    String hatChoice = "empty";
    Bitmap hatEffect;
    String hairChoice = "empty";
    Bitmap hairEffect;
    String jacketChoice = "empty";
    Bitmap jacketEffect;
    String pantsChoice = "empty";
    Bitmap pantsEffect;

    int defaultMargin = 14;
    int defaultPadding = 16;
    int defaultCount = 32;

    /**
     * Base layer drawn when skinChoice is empty. loadCurrentSkin sets it on first load, and the
     * gallery and player-name imports replace it.
     */
    Bitmap defaultSkin;

    /**
     * Set from adCounter in onCreate.
     */
    boolean isPremium = false;

    //Main Layout
    RelativeLayout mainRelativeLayout;
    /**
     * Strip shown together with a dress panel. The close listeners and onCreate hide it while the
     * main menu is up.
     */
    RelativeLayout bottomLayout;
    LinearLayout mainLayout;
    LinearLayout boyLayout;
    LinearLayout girlLayout;
    LinearLayout specialLayout;
    LinearLayout resetLayout;
    LinearLayout importLayout;
    LinearLayout saveLayout;
    LinearLayout editLayout;
    LinearLayout autoButtonLayout;

    //Dress Layouts
    LinearLayout boyDressLayout;
    /**
     * At most one of mainLayout and the three dress panels is visible: hideCategoryPanels hides
     * all four and each caller then shows exactly one.
     */
    LinearLayout girlDressLayout;
    LinearLayout specialDressLayout;

    /**
     * Clicking this area clears the item of the selected category, the same as cancelEffectButton.
     */
    RelativeLayout cancelEffectLayout;

    //Boy Color Labels
    TextView boySkinColorLabel;
    /**
     * Tab labels. resetColors turns every one white, then the clicked tab's label turns green.
     */
    TextView boyEyeLabel;
    TextView boyHatLabel;
    TextView boyHairLabel;
    TextView boyGlassLabel;
    TextView boyJacketLabel;
    TextView boyPantLabel;

    //Girl Color Labels
    TextView girlSkinColorLabel;
    TextView girlEyeLabel;
    TextView girlHatLabel;
    TextView girlHairLabel;
    TextView girlGlassLabel;
    TextView girlJacketLabel;
    TextView girlPantLabel;

    //Special Color Labels
    TextView specialSkinColorLabel;
    TextView specialEyeLabel;
    TextView specialFaceLabel;
    TextView specialHatLabel;
    TextView specialJacketLabel;
    TextView specialPantLabel;

    //Boy Layouts
    LinearLayout boySkinColorLayout;
    /**
     * Tab backgrounds. They are transparent after resetColors, and the selected tab gets black_2.
     */
    LinearLayout boyEyeLayout;
    LinearLayout boyHatLayout;
    LinearLayout boyHairLayout;
    LinearLayout boyGlassLayout;
    LinearLayout boyJacketLayout;
    LinearLayout boyPantLayout;

    //Girl Layouts
    LinearLayout girlSkinColorLayout;
    LinearLayout girlEyeLayout;
    LinearLayout girlHatLayout;
    LinearLayout girlHairLayout;
    LinearLayout girlGlassLayout;
    LinearLayout girlJacketLayout;
    LinearLayout girlPantLayout;

    //Special Layouts
    LinearLayout specialSkinColorLayout;
    LinearLayout specialEyeLayout;
    LinearLayout specialFaceLayout;
    LinearLayout specialHatLayout;
    LinearLayout specialJacketLayout;
    LinearLayout specialPantLayout;

    //Cancel Effect Button
    Button cancelEffectButton;

    //Category and Effect Navigation
    ImageView effectImage;
    /**
     * The arrows step the selected category's index down or up with wrap-around through 0.
     * effectImage, declared above, shows the thumbnail for that index.
     */
    ImageView backArrow;
    ImageView nextArrow;
    /**
     * Shows index/count for the selected category, such as 3/45, or 0/45 when no item of that kind
     * is chosen.
     */
    TextView numberLabel;

    private RelativeLayout view3DLayout;
    /**
     * GL view that draws skinRenderer. onCreate sets its size from the screen height.
     */
    private SkinGLSurfaceView skinView;
    /**
     * Created in onCreate before loadCurrentSkin runs, since that method hands it each new skin
     * bitmap.
     */
    private SkinRenderer skinRenderer;

    public static String buildFirstValue() {
        // Removes every occurrence of valuePrefix from the fragment, then appends the suffix
        // EditorActivity supplies, in that order.
        return firstValueFragment.replace(valuePrefix, "") + EditorActivity.firstValueSuffix();
    }

    public static String buildSecondValue() {
        // Same two steps as buildFirstValue, applied to the second fragment and EditorActivity's
        // second suffix.
        return secondValueFragment.replace(valuePrefix, "") + EditorActivity.secondValueSuffix();
    }

    /**
     * Key parts that CategoryActivity's token builders append; their text is not part of this
     * build, so both are empty.
     */
    public static String buildKeyOne() {
        return "";
    }

    public static String buildKeyTwo() {
        return "";
    }

    /**
     * Refreshes the banner whenever the activity returns to the foreground, in addition to the
     * call in onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshBannerAd();
    }
    /**
     * When compatibleFormat is true, the upload gets a converted copy; currentSkin stays whole for
     * later saves and exports.
     */
    public void exportSkin(boolean compatibleFormat) {
        // Starts from currentSkin. Only the upload copy changes format; currentSkin itself is
        // never reassigned here.
        Bitmap exportBitmap = currentSkin;
        if (compatibleFormat) {
            exportBitmap = toLegacySkin(currentSkin);
        }
        // The file goes to the cache before the network check, so a file is written even when no
        // upload follows.
        File saveFile = saveSkinToCache(exportBitmap, "");

        // Offline, only a snackbar appears. Online, the cached file is passed to uploadSkinImage
        // together with the root layout.
        if (!isNetworkAvailable()) {
            showSnackbar(mainRelativeLayout, getString(R.string.internet_not_available));
        } else {
            uploadSkinImage(saveFile,mainRelativeLayout);
        }
    }

    /**
     * Any exception from the default back handling is swallowed, so CategoryActivity is still
     * started and this screen finished.
     */
    @Override
    public void onBackPressed() {
        try{
            super.onBackPressed();
        }
        catch (Exception e){

        }
        // Opens the category screen explicitly instead of relying on the back stack, then finishes
        // this activity.
        Intent i = new Intent(DressUpActivity.this,CategoryActivity.class);
        startActivity(i);
        finish();
    }


    public void showInterstitialOnClick(){
        // Nearly every click handler calls this first.
        showInterstitial();
    }

    /**
     * Returns a uniform value from 1 to max inclusive, so randomInRange(45) yields 1..45.
     * Random.nextInt throws IllegalArgumentException when max is 0 or less.
     */
    public int randomInRange(int max){
        // A new Random is created on each call. With max 3 the result is 1, 2 or 3, each equally
        // likely.
        Random rn = new Random();
        return rn.nextInt(max) + 1;
    }

    /**
     * Hides the main menu and all three dress panels. Every caller follows with setVisibility on
     * the one panel it wants.
     */
    public void hideCategoryPanels(){
        mainLayout.setVisibility(View.GONE);
        boyDressLayout.setVisibility(View.GONE);
        girlDressLayout.setVisibility(View.GONE);
        specialDressLayout.setVisibility(View.GONE);
    }

    /**
     * Clears the highlight from every tab in all three panels, so a click handler can then
     * highlight only its own tab.
     */
    public void resetColors(){
        boySkinColorLabel.setTextColor(getResources().getColor(R.color.white));
        boyEyeLabel.setTextColor(getResources().getColor(R.color.white));
        boyHatLabel.setTextColor(getResources().getColor(R.color.white));
        boyHairLabel.setTextColor(getResources().getColor(R.color.white));
        boyGlassLabel.setTextColor(getResources().getColor(R.color.white));
        boyJacketLabel.setTextColor(getResources().getColor(R.color.white));
        boyPantLabel.setTextColor(getResources().getColor(R.color.white));

        girlSkinColorLabel.setTextColor(getResources().getColor(R.color.white));
        girlEyeLabel.setTextColor(getResources().getColor(R.color.white));
        girlHatLabel.setTextColor(getResources().getColor(R.color.white));
        girlHairLabel.setTextColor(getResources().getColor(R.color.white));
        girlGlassLabel.setTextColor(getResources().getColor(R.color.white));
        girlJacketLabel.setTextColor(getResources().getColor(R.color.white));
        girlPantLabel.setTextColor(getResources().getColor(R.color.white));

        specialSkinColorLabel.setTextColor(getResources().getColor(R.color.white));
        specialEyeLabel.setTextColor(getResources().getColor(R.color.white));
        specialFaceLabel.setTextColor(getResources().getColor(R.color.white));
        specialHatLabel.setTextColor(getResources().getColor(R.color.white));
        specialJacketLabel.setTextColor(getResources().getColor(R.color.white));
        specialPantLabel.setTextColor(getResources().getColor(R.color.white));

        // Backgrounds return to transparent here; the click handlers paint the chosen tab with
        // black_2.
        boySkinColorLayout.setBackgroundColor(Color.TRANSPARENT);
        boyEyeLayout.setBackgroundColor(Color.TRANSPARENT);
        boyHatLayout.setBackgroundColor(Color.TRANSPARENT);
        boyHairLayout.setBackgroundColor(Color.TRANSPARENT);
        boyGlassLayout.setBackgroundColor(Color.TRANSPARENT);
        boyJacketLayout.setBackgroundColor(Color.TRANSPARENT);
        boyPantLayout.setBackgroundColor(Color.TRANSPARENT);

        girlSkinColorLayout.setBackgroundColor(Color.TRANSPARENT);
        girlEyeLayout.setBackgroundColor(Color.TRANSPARENT);
        girlHatLayout.setBackgroundColor(Color.TRANSPARENT);
        girlHairLayout.setBackgroundColor(Color.TRANSPARENT);
        girlGlassLayout.setBackgroundColor(Color.TRANSPARENT);
        girlJacketLayout.setBackgroundColor(Color.TRANSPARENT);
        girlPantLayout.setBackgroundColor(Color.TRANSPARENT);

        specialSkinColorLayout.setBackgroundColor(Color.TRANSPARENT);
        specialEyeLayout.setBackgroundColor(Color.TRANSPARENT);
        specialFaceLayout.setBackgroundColor(Color.TRANSPARENT);
        specialHatLayout.setBackgroundColor(Color.TRANSPARENT);
        specialJacketLayout.setBackgroundColor(Color.TRANSPARENT);
        specialPantLayout.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Syncs ApiConfig.currentIndex and the index/count label with the selected category, then
     * loads that item's thumbnail into effectImage.
     */
    public void refreshThumbnail(){
        // The boy and girl glasses tabs both set ic_glasses, so both read girlGlassIndex and
        // girlGlassCount. A key that matches no case leaves currentIndex at its earlier value and
        // the label untouched.
        switch (ApiConfig.selectedCategoryKey) {
            // Each case copies the category's own index into currentIndex, which the thumbnail
            // path below reads. Example: girl skin with index 0 and a count of 27 shows the label
            // 0/27.
            case "ic_girl_skin":
                ApiConfig.currentIndex = ApiConfig.girlSkinIndex;
                numberLabel.setText(ApiConfig.girlSkinIndex + "/" + ApiConfig.girlSkinCount);
                break;
            case "ic_girl_eyes":
                ApiConfig.currentIndex = ApiConfig.girlEyeIndex;
                numberLabel.setText(ApiConfig.girlEyeIndex + "/" + ApiConfig.girlEyeCount);
                break;
            case "ic_glasses":
                ApiConfig.currentIndex = ApiConfig.girlGlassIndex;
                numberLabel.setText(ApiConfig.girlGlassIndex + "/" + ApiConfig.girlGlassCount);
                break;
            case "ic_girl_hair":
                ApiConfig.currentIndex = ApiConfig.girlHairIndex;
                numberLabel.setText(ApiConfig.girlHairIndex + "/" + ApiConfig.girlHairCount);
                break;
            case "ic_girl_hat":
                ApiConfig.currentIndex = ApiConfig.girlHatIndex;
                numberLabel.setText(ApiConfig.girlHatIndex + "/" + ApiConfig.girlHatCount);
                break;
            case "ic_girl_jacket":
                ApiConfig.currentIndex = ApiConfig.girlJacketIndex;
                numberLabel.setText(ApiConfig.girlJacketIndex + "/" + ApiConfig.girlJacketCount);
                break;
            case "ic_girl_pants":
                ApiConfig.currentIndex = ApiConfig.girlPantIndex;
                numberLabel.setText(ApiConfig.girlPantIndex + "/" + ApiConfig.girlPantCount);
                break;
            case "ic_skin":
                ApiConfig.currentIndex = ApiConfig.boySkinIndex;
                numberLabel.setText(ApiConfig.boySkinIndex + "/" + ApiConfig.boySkinCount);
                break;
            case "ic_eyes":
                ApiConfig.currentIndex = ApiConfig.boyEyeIndex;
                numberLabel.setText(ApiConfig.boyEyeIndex + "/" + ApiConfig.boyEyeCount);
                break;
            case "ic_hair":
                ApiConfig.currentIndex = ApiConfig.boyHairIndex;
                numberLabel.setText(ApiConfig.boyHairIndex + "/" + ApiConfig.boyHairCount);
                break;
            case "ic_hat":
                ApiConfig.currentIndex = ApiConfig.boyHatIndex;
                numberLabel.setText(ApiConfig.boyHatIndex + "/" + ApiConfig.boyHatCount);
                break;
            case "ic_jacket":
                ApiConfig.currentIndex = ApiConfig.boyJacketIndex;
                numberLabel.setText(ApiConfig.boyJacketIndex + "/" + ApiConfig.boyJacketCount);
                break;
            case "ic_pants":
                ApiConfig.currentIndex = ApiConfig.boyPantIndex;
                numberLabel.setText(ApiConfig.boyPantIndex + "/" + ApiConfig.boyPantCount);
                break;
            case "ic_other_skin":
                ApiConfig.currentIndex = ApiConfig.specialSkinIndex;
                numberLabel.setText(ApiConfig.specialSkinIndex + "/" + ApiConfig.specialSkinCount);
                break;
            case "ic_other_eyes":
                ApiConfig.currentIndex = ApiConfig.specialEyeIndex;
                numberLabel.setText(ApiConfig.specialEyeIndex + "/" + ApiConfig.specialEyeCount);
                break;
            // ic_special_hair is the key the special Face tab sets.
            case "ic_special_hair":
                ApiConfig.currentIndex = ApiConfig.specialHairIndex;
                numberLabel.setText(ApiConfig.specialHairIndex + "/" + ApiConfig.specialHairCount);
                break;
            case "ic_special_hat":
                ApiConfig.currentIndex = ApiConfig.specialHatIndex;
                numberLabel.setText(ApiConfig.specialHatIndex + "/" + ApiConfig.specialHatCount);
                break;
            case "ic_special_jacket":
                ApiConfig.currentIndex = ApiConfig.specialJacketIndex;
                numberLabel.setText(ApiConfig.specialJacketIndex + "/" + ApiConfig.specialJacketCount);
                break;
            case "ic_special_pants":
                ApiConfig.currentIndex = ApiConfig.specialPantIndex;
                numberLabel.setText(ApiConfig.specialPantIndex + "/" + ApiConfig.specialPantCount);
                break;
            default:
                break;
        }
        // Thumbnail names join thumbs/, the category key and the index. Key ic_hair with index 3
        // gives thumbs/ic_hair3, and index 0 gives thumbs/empty for every category.
        String bitmapPath = "";
        if(ApiConfig.currentIndex==0){
            bitmapPath = "thumbs/empty";
        }
        else{
            bitmapPath = "thumbs/"+ApiConfig.selectedCategoryKey+ApiConfig.currentIndex;
        }
        effectImage.setImageBitmap(loadThumbnail(bitmapPath));

    }

    /**
     * Opens an asset by path and decodes it. A missing asset falls back to the asset named empty
     * at the assets root, not the one under thumbs/.
     */
    public Bitmap loadThumbnail(String basePath){
        InputStream inputStream= null;
        try {
            inputStream = this.getAssets().open(basePath);
        } catch (FileNotFoundException e) {
            // Missing thumbnails fall back to the "empty" asset
            try {
                inputStream = this.getAssets().open("empty");
            } catch (IOException ignored) {
            }
        } catch (Exception e) {
        }

        // If the open fails with anything other than FileNotFoundException, or the fallback open
        // also fails, inputStream is still null when it reaches decodeStream.
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        try {
            // Closing is wrapped so a null stream cannot abort the method; the resulting exception
            // is caught and ignored.
            inputStream.close();
        } catch (Exception e) {
        }

        return bitmap;
    }

    /**
     * Has two modes. On first load it reads the start skin and records it as defaultSkin.
     * Afterwards it only publishes composedSkin to the renderer, so callers that change a choice
     * run composeSkin first.
     */
    public void loadCurrentSkin(){
        if(firstLoad){
            // The dressIntent extra carries the start skin as Base64. If the extra is present but
            // empty, currentSkin keeps its previous value, and the assets are not read.
            if(getIntent().hasExtra("dressIntent")){
                String base64 = getIntent().getStringExtra("dressIntent");
                if(base64.length()>0){
                    currentSkin = decodeBase64Bitmap(base64);
                }
            }
            else{
                //Load Dress Up Default Skin From Assets
                currentSkin = decodeAssetBitmap(this, "skins/" + defaultSkinPath);
            }

            // The start skin becomes the base layer composeSkin draws when no skin choice is set,
            // and the first bitmap saveToMyWorks stores.
            defaultSkin = currentSkin;
            skinRenderer.setSkinBitmap(currentSkin);
            SkinFormatConverter.applyFormat(currentSkin);
            // From here on every call takes the else branch, until ResetListener sets the flag
            // again.
            firstLoad = false;
        }
        else{
            // composedSkin must already be set when this branch runs, either by composeSkin or by
            // one of the import targets.
            currentSkin = composedSkin;
            skinRenderer.setSkinBitmap(currentSkin);
        }
    }

    /**
     * Returns null when the asset cannot be opened; the same as loadAssetBitmap.
     */
    public static Bitmap decodeAssetBitmap(Context context, String assetPath) {
        return loadAssetBitmap(context, assetPath);
    }

    /**
     * Rebuilds the outfit from scratch. It decodes one layer per part from effect/<part>/<choice>,
     * then paints them in a fixed order onto a new 64 by 64 ARGB bitmap.
     */
    public void composeSkin(){
        // Every part is decoded even when its choice is empty, which reads effect/<part>/empty.
        // For the skin part that layer is decoded but not drawn.
        skinEffect = decodeAssetBitmap(this, "effect/skin/"+skinChoice);
        eyesEffect = decodeAssetBitmap(this, "effect/eyes/"+eyesChoice);
        jacketEffect =  decodeAssetBitmap(this, "effect/jacket/"+jacketChoice);
        hairEffect =  decodeAssetBitmap(this, "effect/hair/"+hairChoice);
        pantsEffect =  decodeAssetBitmap(this, "effect/pants/"+pantsChoice);
        glassesEffect =  decodeAssetBitmap(this, "effect/glasses/"+glassesChoice);
        hatEffect =  decodeAssetBitmap(this, "effect/hat/"+hatChoice);


        // A new ARGB_8888 bitmap starts fully transparent, so pixels that no layer covers stay
        // transparent. Each layer is drawn at 0,0 with no scaling.
        composedSkin = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(composedSkin);

        // Base layer is the chosen skin or the default skin, then each item is drawn on top
        if(skinChoice.equalsIgnoreCase("empty")){
            // With no skin choice the base is defaultSkin, which is either the start skin or the
            // most recently imported one.
            canvas.drawBitmap(defaultSkin, 0f, 0f, null);
        }
        else{
            canvas.drawBitmap(skinEffect, 0f, 0f, null);
        }
        // Later layers cover earlier ones wherever they are opaque. The order is eyes, jacket,
        // hair, pants, glasses and finally hat, so a hat pixel wins over a hair pixel at the same
        // spot.
        canvas.drawBitmap(eyesEffect, 0f, 0f, null);
        canvas.drawBitmap(jacketEffect, 0f, 0f, null);
        canvas.drawBitmap(hairEffect, 0f, 0f, null);
        canvas.drawBitmap(pantsEffect, 0f, 0f, null);
        canvas.drawBitmap(glassesEffect, 0f, 0f, null);
        canvas.drawBitmap(hatEffect, 0f, 0f, null);
        // currentSkin now points at the new bitmap, but the renderer only receives it in the next
        // loadCurrentSkin call.
        currentSkin = composedSkin;
    }

    /**
     * Stores the dressed skin in My Works and returns the id it is stored under.
     */
    public String saveToMyWorks(){
        // Reuses the id passed in dressIntentSkinID so a skin opened from My Works is overwritten.
        // Without that extra, or with an empty one, a new id is built from DRESS_ and the current
        // time in milliseconds.
        String imageId = "";
        if(getIntent().hasExtra("dressIntentSkinID")){
            imageId =  getIntent().getStringExtra("dressIntentSkinID");

        }
        if(imageId.length()<1){
            imageId="DRESS_"+System.currentTimeMillis();
        }

        //Delete if existing
        if(databaseHelper.countSkins(imageId)>0){
            databaseHelper.deleteSkin(imageId);
        }
        // Each store is checked and cleared separately for this id before the two saves below, so
        // neither save meets an older record under the same id.
        if(databaseHelper.countWorkSkins(imageId)>0){
            databaseHelper.deleteWorkSkin(imageId);
        }

        // The list holds two PNG entries: first the base (defaultSkin, or currentSkin when there
        // is none), then the dressed skin. Example: after importing a skin and adding a hat, entry
        // one is the plain imported skin and entry two has the hat.
        ArrayList<byte[]> skinBitMaps = new ArrayList<>();
        if(defaultSkin!=null){
            skinBitMaps.add(toPngBytes(defaultSkin));
        }else{
            skinBitMaps.add(toPngBytes(currentSkin));
        }

        skinBitMaps.add(toPngBytes(currentSkin));

        Skin skin = new Skin();
        skin.setImageId(imageId);
        skin.setSkinBitMaps(skinBitMaps);
        // The dressed skin is stored a third time as the edited bitmap.
        skin.setEditedSkinBitMap(toPngBytes(currentSkin));

        // The same Skin object is saved to both stores.
        databaseHelper.saveSkin(skin);

        databaseHelper.saveWorkSkin(skin);
        // The edit button passes this id on to EditorActivity as image_id.
        return imageId;
    }

    /**
     * SaveClickListener checks this before opening the save dialog, and requests the permission
     * with code 1 when it is missing.
     */
    public boolean hasWritePermission(){
        return (checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * The import dialog checks this before opening the gallery picker, and requests the permission
     * with code 2 when it is missing.
     */
    public boolean hasReadPermission(){
        return (checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Resumes whichever action asked for the permission: code 1 opens the save dialog and code 2
     * the gallery picker. An empty result array, as for a cancelled request, is treated as a
     * denial. Other codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showSaveDialog();
                } else {
                    showSnackbar(mainRelativeLayout, getString(R.string.permission_denied));
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickImageFromGallery();
                } else {
                    showSnackbar(mainRelativeLayout, getString(R.string.permission_denied));
                }
                break;
            }
        }
    }

    /**
     * Offers three routes: My Works, an upload, and a gallery file. The last two open a second
     * dialog asking for the full or the converted format before anything is written.
     */
    public void showSaveDialog(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_save);
        // A transparent window background lets only the layout's own shapes show, and
        // DialogAnimation gives the enter and exit animation.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.setCancelable(true);

        setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.message));

        dialog.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Saving needs at least one item chosen. With all seven choices empty it only reports that
        // the skin has not changed, even if an import replaced the base skin.
        dialog.findViewById(R.id.saveToMyWorks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if(skinChoice.matches("empty") &&
                        eyesChoice.matches("empty") &&
                        glassesChoice.matches("empty") &&
                        hatChoice.matches("empty") &&
                        hairChoice.matches("empty") &&
                        jacketChoice.matches("empty") &&
                        pantsChoice.matches("empty")){
                    showSnackbar(mainRelativeLayout,getString(R.string.skin_not_changed));
                }
                else{
                    // The id returned here is not needed on this path; only the snackbar follows.
                    saveToMyWorks();
                    showSnackbar(mainRelativeLayout, getString(R.string.skin_saved_to_myworks));
                }


            }
        });

        // Opens the format choice: skinUpgrade uploads currentSkin as it is, and skinUniversal
        // uploads a copy converted by toLegacySkin.
        dialog.findViewById(R.id.exportToMineCraft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The first dialog is dismissed before the second is built, so only one dialog is
                // on screen at a time.
                final Dialog currentDialog  = new Dialog(DressUpActivity.this);
                currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                currentDialog.setContentView(R.layout.dialog_export);
                currentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                currentDialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
                currentDialog.setCancelable(true);

                setAllTypefaceMinecraftia(currentDialog.getWindow().getDecorView().findViewById(android.R.id.message));

                currentDialog.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        currentDialog.dismiss();
                    }
                });

                currentDialog.findViewById(R.id.skinUpgrade).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        currentDialog.dismiss();
                        exportSkin(false);
                    }
                });

                currentDialog.findViewById(R.id.skinUniversal).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        currentDialog.dismiss();
                        exportSkin(true);
                    }
                });

                currentDialog.show();
            }
        });

        // Gallery saving reuses the export layout for the format choice, then asks for a file name
        // in showSaveNameDialog.
        dialog.findViewById(R.id.saveToGallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                final Dialog currentDialog  = new Dialog(DressUpActivity.this);
                currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                currentDialog.setContentView(R.layout.dialog_export);
                currentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                currentDialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
                currentDialog.setCancelable(true);

                setAllTypefaceMinecraftia(currentDialog.getWindow().getDecorView().findViewById(android.R.id.message));

                currentDialog.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        currentDialog.dismiss();
                    }
                });

                // false saves currentSkin as it is, true saves a toLegacySkin copy; the flag is
                // carried into the name dialog.
                currentDialog.findViewById(R.id.skinUpgrade).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        currentDialog.dismiss();
                        showSaveNameDialog(false);
                    }
                });

                currentDialog.findViewById(R.id.skinUniversal).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        currentDialog.dismiss();
                        showSaveNameDialog(true);
                    }
                });

                currentDialog.show();
            }
        });

        dialog.show();
    }

    /**
     * Asks for a file name and writes the skin to the gallery in the chosen format. The keyboard
     * Done action and the save button do the same work.
     */
    public void showSaveNameDialog(final boolean toCompatibleFormat){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_save_skin_name);

        dialog.setCancelable(true);
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.message));

        // Copies the dialog's window attributes, then widens it to the screen width while keeping
        // its height to the content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        final EditText editText = dialog.findViewById(R.id.et_file_name);

        dialog.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true only for the Done action, so other editor actions keep their
                // default handling.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Any text at all passes this check. The name is trimmed when used, so leading
                    // and trailing spaces are dropped from the file name.
                    if (editText.getText().toString().length() > 0) {
                        // With the compatible format chosen, a converted copy of currentSkin is
                        // saved.
                        Bitmap exportBitmap = currentSkin;
                        if (toCompatibleFormat) {
                            exportBitmap = toLegacySkin(currentSkin);
                        }
                        // The dialog closes and an interstitial is requested only after the save
                        // call returns.
                        saveSkinToGallery(exportBitmap, editText.getText().toString().trim(), mainRelativeLayout);
                        dialog.dismiss();
                        showInterstitial();
                    } else {
                        showSnackbar(mainRelativeLayout, getString(R.string.please_enter_file_name));
                    }
                    handled = true;
                }
                return handled;
            }
        });

        dialog.findViewById(R.id.save_skin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the Done action above, started from the button instead.
                if (editText.getText().toString().length() > 0) {
                    Bitmap exportBitmap = currentSkin;
                    if (toCompatibleFormat) {
                        exportBitmap = toLegacySkin(currentSkin);
                    }
                    saveSkinToGallery(exportBitmap, editText.getText().toString().trim(), mainRelativeLayout);
                    dialog.dismiss();
                    showInterstitial();
                } else {
                    showSnackbar(mainRelativeLayout, getString(R.string.please_enter_file_name));
                }
            }
        });

        dialog.show();
    }

    /**
     * Offers two import sources: a player-name search online and an image from the gallery, the
     * latter gated by the read permission.
     */
    public void showLoadDialog(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_load);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.setCancelable(true);

        setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.message));

        dialog.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The search dialog stays open while the download runs; DownloadedSkinTarget closes it
        // once a bitmap arrives.
        dialog.findViewById(R.id.searchOnline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                final Dialog currentDialog  = new Dialog(DressUpActivity.this);
                currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                currentDialog.setContentView(R.layout.dialog_search_skin);
                currentDialog.setCancelable(true);
                currentDialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
                currentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                setAllTypefaceMinecraftia(currentDialog.getWindow().getDecorView().findViewById(android.R.id.message));

                // Stretches the search dialog to the screen width with a content-sized height.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                Window window = currentDialog.getWindow();
                lp.copyFrom(window.getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);

                final EditText editText = currentDialog.findViewById(R.id.et_searchname);

                editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        boolean handled = false;
                        // The network check runs before the action id is looked at, so while
                        // offline any editor action shows the message and returns false.
                        if (!isNetworkAvailable()) {
                            Toast.makeText(DressUpActivity.this, getString(R.string.internet_not_available), Toast.LENGTH_SHORT).show();
                            return handled;
                        }
                        // Only the keyboard Search action starts a download. A blank or
                        // spaces-only name is refused, because the text is trimmed before the
                        // length check.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            if (editText.getText().toString().trim().length() > 0) {
                                downloadSkin(currentDialog, editText.getText().toString().trim());
                            } else {
                                Toast.makeText(DressUpActivity.this, getString(R.string.please_enter_user_name), Toast.LENGTH_SHORT).show();
                            }
                            handled = true;
                        }
                        return handled;
                    }
                });

                currentDialog.findViewById(R.id.search_skin).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same checks as the keyboard path: network first, then a non-blank
                        // trimmed name.
                        if (!isNetworkAvailable()) {
                            Toast.makeText(DressUpActivity.this, getString(R.string.internet_not_available), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (editText.getText().toString().trim().length() > 0) {
                            downloadSkin(currentDialog, editText.getText().toString().trim());
                        } else {
                            Toast.makeText(DressUpActivity.this, getString(R.string.please_enter_user_name), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                currentDialog.show();
            }
        });

        dialog.findViewById(R.id.fromGallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // With permission the picker opens now. Otherwise the request with code 2 reopens
                // it from onRequestPermissionsResult after a grant.
                if (hasReadPermission()) {
                    pickImageFromGallery();
                } else {
                    ActivityCompat.requestPermissions(DressUpActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                }
            }
        });

        dialog.show();
    }

    /**
     * The user name is appended directly to the player skin address. The cache signature from
     * AppSettings is part of Glide's cache key, so changing that value forces a fresh download.
     */
    public void downloadSkin(final Dialog dialog, String userName) {
        // Requests the image as a Bitmap for a 64 by 64 SimpleTarget. Success and failure are both
        // handled in DownloadedSkinTarget, not here.
        Glide.with(this).load(ApiConfig.skinSearchUrl + userName).asBitmap().signature(new StringSignature("" + adCounter.getUpdateCatch())).
                into(new DownloadedSkinTarget(64, 64, dialog));
    }

    /**
     * Starts the system content chooser for any image type. The pick returns to onActivityResult
     * under requestPickImage.
     */
    public void pickImageFromGallery() {
        try {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, requestPickImage);
        } catch (Exception e) {
            // Reached when starting the chooser throws, for example ActivityNotFoundException when
            // no app handles the request.
            showSnackbar(mainRelativeLayout, getString(R.string.you_need_to_install_file_picker));
        }
    }

    /**
     * Handles only the gallery pick, and only when it succeeded; cancelled picks and other request
     * codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == requestPickImage) {
            if (resultCode == RESULT_OK) {
                try {
                    // Prefers a File resolved from the returned Uri. When FileUtils gives null,
                    // Glide loads the Uri itself. Both paths end in PickedImageTarget with a 64 by
                    // 64 request.
                    File file = FileUtils.getFileFromUri(this, data.getData());
                    if (file != null) {
                        // The same cache signature as downloadSkin, so a changed value forces a
                        // fresh decode here too.
                        Glide.with(this).load(file).asBitmap().signature(new StringSignature("" + adCounter.getUpdateCatch())).
                                into(new PickedImageTarget(64, 64));
                    } else {
                        Glide.with(this).load(data.getData()).asBitmap().signature(new StringSignature("" + adCounter.getUpdateCatch())).
                                into(new PickedImageTarget(64, 64));
                    }
                } catch (Exception e) {
                    // Any failure while starting the load, including a missing result Intent, ends
                    // in a generic error snackbar.
                    showSnackbar(mainRelativeLayout, getString(R.string.something_went_wrong));
                }
            }
        }
    }

    /**
     * Builds the screen in a fixed order: layout and ads, view lookups, the GL renderer, the view
     * size, the first skin load, then every click listener.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dress_up);

        initAds();

        setAllTypefaceMinecraftia(getWindow().getDecorView().findViewById(android.R.id.message));

        // Read once here; nothing else in this class sets it later.
        isPremium = adCounter.isAdFreeVersion();
        refreshBannerAd();

        // Root layout, also used as the parent for every snackbar this screen shows.
        mainRelativeLayout = findViewById(R.id.relativeMain);

        mainLayout = findViewById(R.id.linearLayoutMain);
        boyLayout = findViewById(R.id.linearLayoutBoy);
        girlLayout = findViewById(R.id.linearLayoutGirl);
        specialLayout = findViewById(R.id.linearLayoutSpecial);
        resetLayout = findViewById(R.id.linearLayoutReset);
        bottomLayout = findViewById(R.id.relativeLayoutBottom);

        //Dress Layouts
        boyDressLayout = findViewById(R.id.linearLayoutBoyDress);
        girlDressLayout = findViewById(R.id.linearLayoutGirlDress);
        specialDressLayout = findViewById(R.id.linearLayoutSpecialDress);

        importLayout = findViewById(R.id.linearLayoutImport);
        editLayout = findViewById(R.id.linearLayoutEdit);
        saveLayout = findViewById(R.id.linearLayoutSave);
        autoButtonLayout = findViewById(R.id.linearLayoutAuto);

        effectImage = findViewById(R.id.imageViewEffect);
        backArrow = findViewById(R.id.imageButtonBackArrow);
        nextArrow = findViewById(R.id.imageButtonNextArrow);
        numberLabel = findViewById(R.id.textViewNumber);

        cancelEffectLayout = findViewById(R.id.relativeLayoutCancelEffect);

        //Boy Color Labels
        boySkinColorLabel = findViewById(R.id.textViewBoySkinColor);
        boyEyeLabel = findViewById(R.id.textViewBoyEye);
        boyHatLabel = findViewById(R.id.textViewBoyHat);
        boyHairLabel = findViewById(R.id.textViewBoyHair);
        boyGlassLabel = findViewById(R.id.textViewBoyGlass);
        boyJacketLabel = findViewById(R.id.textViewBoyJacket);
        boyPantLabel = findViewById(R.id.textViewBoyPant);

        //Girl Labels
        girlSkinColorLabel = findViewById(R.id.textViewGirlSkinColor);
        girlEyeLabel = findViewById(R.id.textViewGirlEye);
        girlHatLabel = findViewById(R.id.textViewGirlHat);
        girlHairLabel = findViewById(R.id.textViewGirlHair);
        girlGlassLabel = findViewById(R.id.textViewGirlGlass);
        girlJacketLabel = findViewById(R.id.textViewGirlJacket);
        girlPantLabel = findViewById(R.id.textViewGirlPant);

        //Special Labels
        specialSkinColorLabel = findViewById(R.id.textViewSpecialSkinColor);
        specialEyeLabel = findViewById(R.id.textViewSpecialEye);
        specialFaceLabel = findViewById(R.id.textViewSpecialFace);
        specialHatLabel = findViewById(R.id.textViewSpecialHat);
        specialJacketLabel = findViewById(R.id.textViewSpecialJacket);
        specialPantLabel = findViewById(R.id.textViewSpecialPant);

        view3DLayout = findViewById(R.id.relativeLayout3DView);

        //Boy Layouts
        boySkinColorLayout = findViewById(R.id.linearLayoutBoySkinColor);
        boyEyeLayout = findViewById(R.id.linearLayoutBoyEye);
        boyHatLayout = findViewById(R.id.linearLayoutBoyHat);
        boyHairLayout = findViewById(R.id.linearLayoutBoyHair);
        boyGlassLayout = findViewById(R.id.linearLayoutBoyGlass);
        boyJacketLayout = findViewById(R.id.linearLayoutBoyJacket);
        boyPantLayout = findViewById(R.id.linearLayoutBoyPant);

        //Girl Layouts
        girlSkinColorLayout = findViewById(R.id.linearLayoutGirlSkinColor);
        girlEyeLayout = findViewById(R.id.linearLayoutGirlEye);
        girlHatLayout = findViewById(R.id.linearLayoutGirlHat);
        girlHairLayout = findViewById(R.id.linearLayoutGirlHair);
        girlGlassLayout = findViewById(R.id.linearLayoutGirlGlass);
        girlJacketLayout = findViewById(R.id.linearLayoutGirlJacket);
        girlPantLayout = findViewById(R.id.linearLayoutGirlPant);

        //Special Layouts
        specialSkinColorLayout = findViewById(R.id.linearLayoutSpecialSkinColor);
        specialEyeLayout = findViewById(R.id.linearLayoutSpecialEye);
        specialFaceLayout = findViewById(R.id.linearLayoutSpecialFace);
        specialHatLayout = findViewById(R.id.linearLayoutSpecialHat);
        specialJacketLayout = findViewById(R.id.linearLayoutSpecialJacket);
        specialPantLayout = findViewById(R.id.linearLayoutSpecialPant);

        cancelEffectButton = findViewById(R.id.imageViewCancelEffect);

        skinView = findViewById(R.id.skins);

        // The renderer must exist before loadCurrentSkin runs below, since that call hands it the
        // first skin.
        skinRenderer = new SkinRenderer(this, R.raw.nullchar, false);
        // Requests an RGBA surface with 8 bits per channel, a 16-bit depth buffer and no stencil.
        // The alpha channel and the TRANSLUCENT format let the area around the model stay
        // see-through.
        skinView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        skinView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        // Places the GL surface above the window, so its transparent pixels show the layout behind
        // it.
        skinView.setZOrderOnTop(true);

        // The display density is passed along with the renderer.
        skinView.setSkinRenderer(skinRenderer, getResources().getDisplayMetrics().density);
        // Continuous mode redraws every frame instead of only on request, so a new skin bitmap
        // appears without an explicit redraw call.
        skinView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        skinRenderer.controller.setActive(true);


        // Reads the full display size, used only to size the 3D view.
        WindowManager wm = (WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point pointSize = new Point();
        display.getSize(pointSize);



        int screenHeight = pointSize.y;

        // Makes the view a square 90% of the screen height, centred horizontally. On a screen 1920
        // pixels high, Math.round(1728.0) gives 1728 pixels per side.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)Math.round(screenHeight * 0.9),(int)Math.round(screenHeight * 0.9));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        skinView.setLayoutParams(params);

        // Loads the start skin once the renderer exists, then shows the main menu with the bottom
        // strip hidden.
        loadCurrentSkin();
        hideCategoryPanels();
        mainLayout.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.GONE);


        // The reset, category and close buttons use the named listener classes at the end of this
        // class.
        resetLayout.setOnClickListener(new ResetListener());
        boyLayout.setOnClickListener(new BoyCategoryListener());
        girlLayout.setOnClickListener(new GirlCategoryListener());
        specialLayout.setOnClickListener(new SpecialCategoryListener());

        findViewById(R.id.linearLayoutBoyClose).setOnClickListener(new BoyCloseListener());
        findViewById(R.id.linearLayoutGirlClose).setOnClickListener(new GirlCloseListener());
        findViewById(R.id.linearLayoutSpecialClose).setOnClickListener(new SpecialCloseListener());

        // Save checks the write permission first; import opens the load dialog directly.
        saveLayout.setOnClickListener(new SaveClickListener());
        importLayout.setOnClickListener(new ImportClickListener());


        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An untouched outfit is not sent to the editor. The test looks only at the seven
                // choices, so an imported skin with no items added also counts as unchanged.
                if(skinChoice.matches("empty") &&
                        eyesChoice.matches("empty") &&
                        glassesChoice.matches("empty") &&
                        hatChoice.matches("empty") &&
                        hairChoice.matches("empty") &&
                        jacketChoice.matches("empty") &&
                        pantsChoice.matches("empty")){
                    showSnackbar(mainRelativeLayout,getString(R.string.skin_not_changed));
                }
                else{
                    //moving to edit
                    Intent i = new Intent(DressUpActivity.this, EditorActivity.class);

                    // The editor opens the skin stored under image_id (its last bitmap, the first
                    // one being its Reset base) and saves there, so the dressed skin is stored in
                    // My Works before the editor gets that id.
                    String imageId = saveToMyWorks();
                    // The skin also travels as Base64 in skinIntent, alongside the id.
                    i.putExtra("skinIntent", encodeToBase64(currentSkin));
                    i.putExtra("image_id", imageId);

                    // finish removes this screen, so leaving the editor does not come back to this
                    // instance.
                    startActivity(i);
                    finish();
                }
            }
        });

        autoButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInterstitialOnClick();

                // Draws 1, 2 or 3 and fills every part except glasses with a random item.
                // glassesChoice keeps whatever it held before.
                int randomCategory = randomInRange(3);
                if(randomCategory==boyCategoryId){
                    //Boy
                    skinChoice = "boy/skin"+randomInRange(45);
                    // These upper bounds are written here, separate from the ApiConfig counts the
                    // arrows use. randomInRange(35) yields boy/eyes1 through boy/eyes35.
                    eyesChoice = "boy/eyes"+randomInRange(35);
                    hairChoice = "boy/hair"+randomInRange(12);
                    hatChoice = "boy/hat"+randomInRange(25);
                    jacketChoice = "boy/jacket"+randomInRange(48);
                    pantsChoice = "boy/pants"+randomInRange(45);


                }
                else if(randomCategory==girlCategoryId){
                    //Girl
                    skinChoice = "girl/skin"+randomInRange(27);
                    // Girl bounds differ from the boy ones; for example hair runs from girl/hair1
                    // to girl/hair58 and jackets from girl/jacket1 to girl/jacket74.
                    eyesChoice = "girl/eyes"+randomInRange(31);
                    hairChoice = "girl/hair"+randomInRange(58);
                    hatChoice = "girl/hat"+randomInRange(16);
                    jacketChoice = "girl/jacket"+randomInRange(74);
                    pantsChoice = "girl/pants"+randomInRange(70);

                }
                else{
                    //other
                    skinChoice = "girl/skin"+randomInRange(27);
                    // The mixed outfit alternates folders: girl skin, hair and jacket combined
                    // with boy eyes, hat and pants.
                    eyesChoice = "boy/eyes"+randomInRange(35);
                    hairChoice = "girl/hair"+randomInRange(58);
                    hatChoice = "boy/hat"+randomInRange(25);
                    jacketChoice = "girl/jacket"+randomInRange(74);
                    pantsChoice = "boy/pants"+randomInRange(45);

                }
                // Neither the ApiConfig indices nor the number label change here, so the next
                // arrow press steps from the index shown before.
                composeSkin();
                // composeSkin builds the bitmap and loadCurrentSkin then sends it to the renderer.
                // In the reverse order the view would show the previous outfit.
                loadCurrentSkin();
            }
        });

        //Boy Main Listeners
        findViewById(R.id.linearLayoutBoySkinColor).setOnClickListener(new View.OnClickListener() {
            // Each tab handler follows one pattern: request an interstitial, clear all highlights,
            // highlight this tab, set the category key, then refresh the thumbnail and counter. No
            // choice changes until an arrow or cancel is pressed.
            @Override
            public void onClick(View view) {
                showInterstitialOnClick();
                resetColors();
                boySkinColorLabel.setTextColor(getResources().getColor(R.color.green));
                boySkinColorLayout.setBackgroundColor(getResources().getColor(R.color.black_2));
                ApiConfig.selectedCategoryKey = "ic_skin";
                refreshThumbnail();
            }
        });

        // Boy eyes use the key ic_eyes, which the arrow handlers map to boy/eyes assets.
        findViewById(R.id.linearLayoutBoyEye).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInterstitialOnClick();
                resetColors();
                boyEyeLabel.setTextColor(getResources().getColor(R.color.green));
                boyEyeLayout.setBackgroundColor(getResources().getColor(R.color.black_2));
                ApiConfig.selectedCategoryKey = "ic_eyes";
                refreshThumbnail();
            }
        });


        // Sets the same ic_glasses key as the girl glasses tab, so both tabs browse one shared
        // list and one index.
        findViewById(R.id.linearLayoutBoyGlass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInterstitialOnClick();
                resetColors();
                boyGlassLabel.setTextColor(getResources().getColor(R.color.green));
                boyGlassLayout.setBackgroundColor(getResources().getColor(R.color.black_2));
                ApiConfig.selectedCategoryKey = "ic_glasses";
                refreshThumbnail();
            }
        });

        // Boy hat uses ic_hat, which maps to boy/hat assets.
        findViewById(R.id.linearLayoutBoyHat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInterstitialOnClick();
                resetColors();
                boyHatLabel.setTextColor(getResources().getColor(R.color.green));
                boyHatLayout.setBackgroundColor(getResources().getColor(R.color.black_2));
                ApiConfig.selectedCategoryKey = "ic_hat";
                refreshThumbnail();
            }
        });

        // Boy hair uses ic_hair, which maps to boy/hair assets.
        findViewById(R.id.linearLayoutBoyHair).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInterstitialOnClick();
                resetColors();
                boyHairLabel.setTextColor(getResources().getColor(R.color.green));
                boyHairLayout.setBackgroundColor(getResources().getColor(R.color.black_2));
                ApiConfig.selectedCategoryKey = "ic_hair";
                refreshThumbnail();
            }
        });

        // Boy jacket uses ic_jacket, which maps to boy/jacket assets.
        findViewById(R.id.linearLayoutBoyJacket).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInterstitialOnClick();
                resetColors();
                boyJacketLabel.setTextColor(getResources().getColor(R.color.green));
                boyJacketLayout.setBackgroundColor(getResources().getColor(R.color.black_2));
                ApiConfig.selectedCategoryKey = "ic_jacket";
                refreshThumbnail();
            }
        });

        // Boy pants use ic_pants, which maps to boy/pants assets.
        findViewById(R.id.linearLayoutBoyPant).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInterstitialOnClick();
                resetColors();
                boyPantLabel.setTextColor(getResources().getColor(R.color.green));
                boyPantLayout.setBackgroundColor(getResources().getColor(R.color.black_2));
                ApiConfig.selectedCategoryKey = "ic_pants";
                refreshThumbnail();
            }
        });

        //Girl Main Listeners
        findViewById(R.id.linearLayoutGirlSkinColor).setOnClickListener(new View.OnClickListener() {
            // Girl keys carry a girl_ part, except for glasses, which share ic_glasses with the
            // boy panel.
            @Override
            public void onClick(View view) {
                showInterstitialOnClick();
                resetColors();
                girlSkinColorLabel.setTextColor(getResources().getColor(R.color.green));
                girlSkinColorLayout.setBackgroundColor(getResources().getColor(R.color.black_2));
                ApiConfig.selectedCategoryKey = "ic_girl_skin";
                refreshThumbnail();
            }
        });

        findViewById(R.id.linearLayoutGirlEye).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInterstitialOnClick();
                resetColors();
                girlEyeLabel.setTextColor(getResources().getColor(R.color.green));
                girlEyeLayout.setBackgroundColor(getResources().getColor(R.color.black_2));
                ApiConfig.selectedCategoryKey = "ic_girl_eyes";
                refreshThumbnail();
            }
        });


        // Same key as the boy glasses tab; moving here keeps whatever glasses index was reached
        // there.
        findViewById(R.id.linearLayoutGirlGlass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInterstitialOnClick();
                resetColors();
                girlGlassLabel.setTextColor(getResources().getColor(R.color.green));
                girlGlassLayout.setBackgroundColor(getResources().getColor(R.color.black_2));
                ApiConfig.selectedCategoryKey = "ic_glasses";
                refreshThumbnail();
            }
        });

        findViewById(R.id.linearLayoutGirlHat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInterstitialOnClick();
                resetColors();
                girlHatLabel.setTextColor(getResources().getColor(R.color.green));
                girlHatLayout.setBackgroundColor(getResources().getColor(R.color.black_2));
                ApiConfig.selectedCategoryKey = "ic_girl_hat";
                refreshThumbnail();
            }
        });

        findViewById(R.id.linearLayoutGirlHair).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInterstitialOnClick();
                resetColors();
                girlHairLabel.setTextColor(getResources().getColor(R.color.green));
                girlHairLayout.setBackgroundColor(getResources().getColor(R.color.black_2));
                ApiConfig.selectedCategoryKey = "ic_girl_hair";
                refreshThumbnail();
            }
        });

        findViewById(R.id.linearLayoutGirlJacket).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInterstitialOnClick();
                resetColors();
                girlJacketLabel.setTextColor(getResources().getColor(R.color.green));
                girlJacketLayout.setBackgroundColor(getResources().getColor(R.color.black_2));
                ApiConfig.selectedCategoryKey = "ic_girl_jacket";
                refreshThumbnail();
            }
        });

        findViewById(R.id.linearLayoutGirlPant).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInterstitialOnClick();
                resetColors();
                girlPantLabel.setTextColor(getResources().getColor(R.color.green));
                girlPantLayout.setBackgroundColor(getResources().getColor(R.color.black_2));
                ApiConfig.selectedCategoryKey = "ic_girl_pants";
                refreshThumbnail();
            }
        });

        //Special Main Listeners
        findViewById(R.id.linearLayoutSpecialSkinColor).setOnClickListener(new View.OnClickListener() {
            // Special keys use ic_other_ for skin and eyes and ic_special_ for the other parts.
            @Override
            public void onClick(View view) {
                showInterstitialOnClick();
                resetColors();
                specialSkinColorLabel.setTextColor(getResources().getColor(R.color.green));
                specialSkinColorLayout.setBackgroundColor(getResources().getColor(R.color.black_2));
                ApiConfig.selectedCategoryKey = "ic_other_skin";
                refreshThumbnail();
            }
        });

        findViewById(R.id.linearLayoutSpecialEye).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInterstitialOnClick();
                resetColors();
                specialEyeLabel.setTextColor(getResources().getColor(R.color.green));
                specialEyeLayout.setBackgroundColor(getResources().getColor(R.color.black_2));
                ApiConfig.selectedCategoryKey = "ic_other_eyes";
                refreshThumbnail();
            }
        });

        // The Face tab selects ic_special_hair, so it browses special/hair items and changes
        // hairChoice.
        findViewById(R.id.linearLayoutSpecialFace).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInterstitialOnClick();
                resetColors();
                specialFaceLabel.setTextColor(getResources().getColor(R.color.green));
                specialFaceLayout.setBackgroundColor(getResources().getColor(R.color.black_2));
                ApiConfig.selectedCategoryKey = "ic_special_hair";
                refreshThumbnail();
            }
        });

        findViewById(R.id.linearLayoutSpecialHat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInterstitialOnClick();
                resetColors();
                specialHatLabel.setTextColor(getResources().getColor(R.color.green));
                specialHatLayout.setBackgroundColor(getResources().getColor(R.color.black_2));
                ApiConfig.selectedCategoryKey = "ic_special_hat";
                refreshThumbnail();
            }
        });

        findViewById(R.id.linearLayoutSpecialJacket).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInterstitialOnClick();
                resetColors();
                specialJacketLabel.setTextColor(getResources().getColor(R.color.green));
                specialJacketLayout.setBackgroundColor(getResources().getColor(R.color.black_2));
                ApiConfig.selectedCategoryKey = "ic_special_jacket";
                refreshThumbnail();
            }
        });

        findViewById(R.id.linearLayoutSpecialPant).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInterstitialOnClick();
                resetColors();
                specialPantLabel.setTextColor(getResources().getColor(R.color.green));
                specialPantLayout.setBackgroundColor(getResources().getColor(R.color.black_2));
                ApiConfig.selectedCategoryKey = "ic_special_pants";
                refreshThumbnail();
            }
        });


        // Steps the selected category one item back with wrap-around: from 0 it jumps to the
        // count, so with 45 items the order runs 2, 1, 0, 45, 44. Index 0 maps to empty, and any
        // other index to the item's asset path.
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInterstitialOnClick();
                switch (ApiConfig.selectedCategoryKey) {
                    // Example: girlSkinIndex 1 goes to 0, which clears skinChoice; from 0 it jumps
                    // to girlSkinCount, the last girl skin.
                    case "ic_girl_skin":
                        if (ApiConfig.girlSkinIndex > 0) {
                            ApiConfig.girlSkinIndex--;
                        } else {
                            ApiConfig.girlSkinIndex = ApiConfig.girlSkinCount;
                        }
                        ApiConfig.currentIndex = ApiConfig.girlSkinIndex;
                        // Index 0 stands for no item, so the choice becomes empty instead of
                        // girl/skin0.
                        if (ApiConfig.currentIndex == 0) {
                            skinChoice = "empty";
                        } else {
                            skinChoice = "girl/skin" + ApiConfig.girlSkinIndex;
                        }
                        numberLabel.setText(ApiConfig.girlSkinIndex + "/" + ApiConfig.girlSkinCount);

                        break;
                    // Index 0 clears eyesChoice; any other index gives girl/eyes plus that index,
                    // such as girl/eyes5.
                    case "ic_girl_eyes":
                        if (ApiConfig.girlEyeIndex > 0) {
                            ApiConfig.girlEyeIndex--;
                        } else {
                            ApiConfig.girlEyeIndex = ApiConfig.girlEyeCount;
                        }

                        ApiConfig.currentIndex = ApiConfig.girlEyeIndex;
                        if (ApiConfig.currentIndex == 0) {
                            eyesChoice = "empty";
                        } else {
                            eyesChoice = "girl/eyes" + ApiConfig.girlEyeIndex;
                        }
                        numberLabel.setText(ApiConfig.girlEyeIndex + "/" + ApiConfig.girlEyeCount);

                        break;
                    // Glasses paths have no boy or girl folder, so index 4 gives glasses4.
                    case "ic_glasses":
                        if (ApiConfig.girlGlassIndex > 0) {
                            ApiConfig.girlGlassIndex--;
                        } else {
                            ApiConfig.girlGlassIndex = ApiConfig.girlGlassCount;
                        }
                        ApiConfig.currentIndex = ApiConfig.girlGlassIndex;
                        if (ApiConfig.currentIndex == 0) {
                            glassesChoice = "empty";
                        } else {
                            glassesChoice = "glasses" + ApiConfig.girlGlassIndex;
                        }
                        numberLabel.setText(ApiConfig.girlGlassIndex + "/" + ApiConfig.girlGlassCount);

                        break;
                    // With a count of 16 and index 0, this jumps to 16 and picks girl/hat16.
                    case "ic_girl_hat":
                        if (ApiConfig.girlHatIndex > 0) {
                            ApiConfig.girlHatIndex--;
                        } else {
                            ApiConfig.girlHatIndex = ApiConfig.girlHatCount;
                        }
                        ApiConfig.currentIndex = ApiConfig.girlHatIndex;
                        if (ApiConfig.currentIndex == 0) {
                            hatChoice = "empty";
                        } else {
                            hatChoice = "girl/hat" + ApiConfig.girlHatIndex;
                        }
                        numberLabel.setText(ApiConfig.girlHatIndex + "/" + ApiConfig.girlHatCount);

                        break;
                    case "ic_girl_hair":
                        if (ApiConfig.girlHairIndex > 0) {
                            ApiConfig.girlHairIndex--;
                        } else {
                            ApiConfig.girlHairIndex = ApiConfig.girlHairCount;
                        }
                        ApiConfig.currentIndex = ApiConfig.girlHairIndex;
                        if (ApiConfig.currentIndex == 0) {
                            hairChoice = "empty";
                        } else {
                            hairChoice = "girl/hair" + ApiConfig.girlHairIndex;
                        }
                        numberLabel.setText(ApiConfig.girlHairIndex + "/" + ApiConfig.girlHairCount);

                        break;
                    // Jacket paths follow the same pattern, such as girl/jacket12 for index 12.
                    case "ic_girl_jacket":
                        if (ApiConfig.girlJacketIndex > 0) {
                            ApiConfig.girlJacketIndex--;
                        } else {
                            ApiConfig.girlJacketIndex = ApiConfig.girlJacketCount;
                        }
                        ApiConfig.currentIndex = ApiConfig.girlJacketIndex;
                        if (ApiConfig.currentIndex == 0) {
                            jacketChoice = "empty";
                        } else {
                            jacketChoice = "girl/jacket" + ApiConfig.girlJacketIndex;
                        }
                        numberLabel.setText(ApiConfig.girlJacketIndex + "/" + ApiConfig.girlJacketCount);

                        break;
                    case "ic_girl_pants":
                        if (ApiConfig.girlPantIndex > 0) {
                            ApiConfig.girlPantIndex--;
                        } else {
                            ApiConfig.girlPantIndex = ApiConfig.girlPantCount;
                        }

                        ApiConfig.currentIndex = ApiConfig.girlPantIndex;
                        if (ApiConfig.currentIndex == 0) {
                            pantsChoice = "empty";
                        } else {
                            pantsChoice = "girl/pants" + ApiConfig.girlPantIndex;
                        }
                        numberLabel.setText(ApiConfig.girlPantIndex + "/" + ApiConfig.girlPantCount);

                        break;
                    // Boy, girl and special skins all write the same skinChoice, so picking one
                    // replaces any other.
                    case "ic_skin":
                        if (ApiConfig.boySkinIndex > 0) {
                            ApiConfig.boySkinIndex--;
                        } else {
                            ApiConfig.boySkinIndex = ApiConfig.boySkinCount;
                        }
                        ApiConfig.currentIndex = ApiConfig.boySkinIndex;
                        if (ApiConfig.currentIndex == 0) {
                            skinChoice = "empty";
                        } else {
                            skinChoice = "boy/skin" + ApiConfig.boySkinIndex;
                        }
                        numberLabel.setText(ApiConfig.boySkinIndex + "/" + ApiConfig.boySkinCount);

                        break;
                    case "ic_eyes":
                        if (ApiConfig.boyEyeIndex > 0) {
                            ApiConfig.boyEyeIndex--;
                        } else {
                            ApiConfig.boyEyeIndex = ApiConfig.boyEyeCount;
                        }
                        ApiConfig.currentIndex = ApiConfig.boyEyeIndex;
                        if (ApiConfig.currentIndex == 0) {
                            eyesChoice = "empty";
                        } else {
                            eyesChoice = "boy/eyes" + ApiConfig.boyEyeIndex;
                        }
                        numberLabel.setText(ApiConfig.boyEyeIndex + "/" + ApiConfig.boyEyeCount);

                        break;
                    case "ic_hat":
                        if (ApiConfig.boyHatIndex > 0) {
                            ApiConfig.boyHatIndex--;
                        } else {
                            ApiConfig.boyHatIndex = ApiConfig.boyHatCount;
                        }
                        ApiConfig.currentIndex = ApiConfig.boyHatIndex;
                        if (ApiConfig.currentIndex == 0) {
                            hatChoice = "empty";
                        } else {
                            hatChoice = "boy/hat" + ApiConfig.boyHatIndex;
                        }
                        numberLabel.setText(ApiConfig.boyHatIndex + "/" + ApiConfig.boyHatCount);

                        break;
                    // Boy hair writes the same hairChoice as the girl and special hair lists.
                    case "ic_hair":
                        if (ApiConfig.boyHairIndex > 0) {
                            ApiConfig.boyHairIndex--;
                        } else {
                            ApiConfig.boyHairIndex = ApiConfig.boyHairCount;
                        }
                        ApiConfig.currentIndex = ApiConfig.boyHairIndex;
                        if (ApiConfig.currentIndex == 0) {
                            hairChoice = "empty";
                        } else {
                            hairChoice = "boy/hair" + ApiConfig.boyHairIndex;
                        }
                        numberLabel.setText(ApiConfig.boyHairIndex + "/" + ApiConfig.boyHairCount);

                        break;
                    case "ic_jacket":
                        if (ApiConfig.boyJacketIndex > 0) {
                            ApiConfig.boyJacketIndex--;
                        } else {
                            ApiConfig.boyJacketIndex = ApiConfig.boyJacketCount;
                        }
                        ApiConfig.currentIndex = ApiConfig.boyJacketIndex;
                        if (ApiConfig.currentIndex == 0) {
                            jacketChoice = "empty";
                        } else {
                            jacketChoice = "boy/jacket" + ApiConfig.boyJacketIndex;
                        }
                        numberLabel.setText(ApiConfig.boyJacketIndex + "/" + ApiConfig.boyJacketCount);

                        break;
                    case "ic_pants":
                        if (ApiConfig.boyPantIndex > 0) {
                            ApiConfig.boyPantIndex--;
                        } else {
                            ApiConfig.boyPantIndex = ApiConfig.boyPantCount;
                        }

                        ApiConfig.currentIndex = ApiConfig.boyPantIndex;
                        if (ApiConfig.currentIndex == 0) {
                            pantsChoice = "empty";
                        } else {
                            pantsChoice = "boy/pants" + ApiConfig.boyPantIndex;
                        }
                        numberLabel.setText(ApiConfig.boyPantIndex + "/" + ApiConfig.boyPantCount);

                        break;
                    // Special items live under the special/ folder, such as special/skin2.
                    case "ic_other_skin":
                        if (ApiConfig.specialSkinIndex > 0) {
                            ApiConfig.specialSkinIndex--;
                        } else {
                            ApiConfig.specialSkinIndex = ApiConfig.specialSkinCount;
                        }
                        ApiConfig.currentIndex = ApiConfig.specialSkinIndex;
                        if (ApiConfig.currentIndex == 0) {
                            skinChoice = "empty";
                        } else {
                            skinChoice = "special/skin" + ApiConfig.specialSkinIndex;
                        }
                        numberLabel.setText(ApiConfig.specialSkinIndex + "/" + ApiConfig.specialSkinCount);

                        break;
                    case "ic_other_eyes":
                        if (ApiConfig.specialEyeIndex > 0) {
                            ApiConfig.specialEyeIndex--;
                        } else {
                            ApiConfig.specialEyeIndex = ApiConfig.specialEyeCount;
                        }
                        ApiConfig.currentIndex = ApiConfig.specialEyeIndex;
                        if (ApiConfig.currentIndex == 0) {
                            eyesChoice = "empty";
                        } else {
                            eyesChoice = "special/eyes" + ApiConfig.specialEyeIndex;
                        }
                        numberLabel.setText(ApiConfig.specialEyeIndex + "/" + ApiConfig.specialEyeCount);

                        break;
                    // Reached from the Face tab; hair paths use special/hair.
                    case "ic_special_hair":
                        if (ApiConfig.specialHairIndex > 0) {
                            ApiConfig.specialHairIndex--;
                        } else {
                            ApiConfig.specialHairIndex = ApiConfig.specialHairCount;
                        }
                        ApiConfig.currentIndex = ApiConfig.specialHairIndex;
                        if (ApiConfig.currentIndex == 0) {
                            hairChoice = "empty";
                        } else {
                            hairChoice = "special/hair" + ApiConfig.specialHairIndex;
                        }
                        numberLabel.setText(ApiConfig.specialHairIndex + "/" + ApiConfig.specialHairCount);

                        break;
                    case "ic_special_hat":
                        if (ApiConfig.specialHatIndex > 0) {
                            ApiConfig.specialHatIndex--;
                        } else {
                            ApiConfig.specialHatIndex = ApiConfig.specialHatCount;
                        }
                        ApiConfig.currentIndex = ApiConfig.specialHatIndex;
                        if (ApiConfig.currentIndex == 0) {
                            hatChoice = "empty";
                        } else {
                            hatChoice = "special/hat" + ApiConfig.specialHatIndex;
                        }
                        numberLabel.setText(ApiConfig.specialHatIndex + "/" + ApiConfig.specialHatCount);

                        break;
                    case "ic_special_jacket":
                        if (ApiConfig.specialJacketIndex > 0) {
                            ApiConfig.specialJacketIndex--;
                        } else {
                            ApiConfig.specialJacketIndex = ApiConfig.specialJacketCount;
                        }
                        ApiConfig.currentIndex = ApiConfig.specialJacketIndex;
                        if (ApiConfig.currentIndex == 0) {
                            jacketChoice = "empty";
                        } else {
                            jacketChoice = "special/jacket" + ApiConfig.specialJacketIndex;
                        }
                        numberLabel.setText(ApiConfig.specialJacketIndex + "/" + ApiConfig.specialJacketCount);

                        break;
                    // Special pants follow the same wrap rule, so index 0 here clears pantsChoice.
                    case "ic_special_pants":
                        if (ApiConfig.specialPantIndex > 0) {
                            ApiConfig.specialPantIndex--;
                        } else {
                            ApiConfig.specialPantIndex = ApiConfig.specialPantCount;
                        }
                        ApiConfig.currentIndex = ApiConfig.specialPantIndex;
                        if (ApiConfig.currentIndex == 0) {
                            pantsChoice = "empty";
                        } else {
                            pantsChoice = "special/pants" + ApiConfig.specialPantIndex;
                        }
                        numberLabel.setText(ApiConfig.specialPantIndex + "/" + ApiConfig.specialPantCount);
                        break;
                    default:
                        break;
                }
                // Runs after the switch even when the key matched nothing. refreshThumbnail
                // re-reads currentIndex and the label, then the outfit is rebuilt and shown.
                refreshThumbnail();
                composeSkin();
                loadCurrentSkin();
            }
        });

        // Mirror of the back arrow: steps up and wraps from the count back to 0, so with 12 items
        // the order runs 11, 12, 0, 1.
        nextArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInterstitialOnClick();
                switch (ApiConfig.selectedCategoryKey) {
                    case "ic_girl_skin":
                        // Below the count the index just grows; at the count it wraps to 0, which
                        // clears the choice.
                        if (ApiConfig.girlSkinIndex < ApiConfig.girlSkinCount) {
                            ApiConfig.girlSkinIndex++;
                        } else {
                            ApiConfig.girlSkinIndex = 0;
                        }
                        ApiConfig.currentIndex = ApiConfig.girlSkinIndex;
                        if (ApiConfig.currentIndex == 0) {
                            skinChoice = "empty";
                        } else {
                            skinChoice = "girl/skin" + ApiConfig.girlSkinIndex;
                        }
                        numberLabel.setText(ApiConfig.girlSkinIndex + "/" + ApiConfig.girlSkinCount);

                        break;
                    case "ic_girl_eyes":
                        if (ApiConfig.girlEyeIndex < ApiConfig.girlEyeCount) {
                            ApiConfig.girlEyeIndex++;
                        } else {
                            ApiConfig.girlEyeIndex = 0;
                        }

                        ApiConfig.currentIndex = ApiConfig.girlEyeIndex;
                        if (ApiConfig.currentIndex == 0) {
                            eyesChoice = "empty";
                        } else {
                            eyesChoice = "girl/eyes" + ApiConfig.girlEyeIndex;
                        }
                        numberLabel.setText(ApiConfig.girlEyeIndex + "/" + ApiConfig.girlEyeCount);

                        break;
                    // Shares girlGlassIndex with the boy glasses tab, so both tabs move through
                    // the same glasses list.
                    case "ic_glasses":
                        if (ApiConfig.girlGlassIndex < ApiConfig.girlGlassCount) {
                            ApiConfig.girlGlassIndex++;
                        } else {
                            ApiConfig.girlGlassIndex = 0;
                        }
                        ApiConfig.currentIndex = ApiConfig.girlGlassIndex;
                        if (ApiConfig.currentIndex == 0) {
                            glassesChoice = "empty";
                        } else {
                            glassesChoice = "glasses" + ApiConfig.girlGlassIndex;
                        }
                        numberLabel.setText(ApiConfig.girlGlassIndex + "/" + ApiConfig.girlGlassCount);

                        break;
                    case "ic_girl_hair":
                        if (ApiConfig.girlHairIndex < ApiConfig.girlHairCount) {
                            ApiConfig.girlHairIndex++;
                        } else {
                            ApiConfig.girlHairIndex = 0;
                        }
                        ApiConfig.currentIndex = ApiConfig.girlHairIndex;
                        if (ApiConfig.currentIndex == 0) {
                            hairChoice = "empty";
                        } else {
                            hairChoice = "girl/hair" + ApiConfig.girlHairIndex;
                        }
                        numberLabel.setText(ApiConfig.girlHairIndex + "/" + ApiConfig.girlHairCount);

                        break;
                    // With a count of 16 and index 16, the next press gives 0 and an empty hat, so
                    // no hat layer is painted.
                    case "ic_girl_hat":
                        if (ApiConfig.girlHatIndex < ApiConfig.girlHatCount) {
                            ApiConfig.girlHatIndex++;
                        } else {
                            ApiConfig.girlHatIndex = 0;
                        }
                        ApiConfig.currentIndex = ApiConfig.girlHatIndex;
                        if (ApiConfig.currentIndex == 0) {
                            hatChoice = "empty";
                        } else {
                            hatChoice = "girl/hat" + ApiConfig.girlHatIndex;
                        }
                        numberLabel.setText(ApiConfig.girlHatIndex + "/" + ApiConfig.girlHatCount);

                        break;
                    case "ic_girl_jacket":
                        if (ApiConfig.girlJacketIndex < ApiConfig.girlJacketCount) {
                            ApiConfig.girlJacketIndex++;
                        } else {
                            ApiConfig.girlJacketIndex = 0;
                        }
                        ApiConfig.currentIndex = ApiConfig.girlJacketIndex;
                        if (ApiConfig.currentIndex == 0) {
                            jacketChoice = "empty";
                        } else {
                            jacketChoice = "girl/jacket" + ApiConfig.girlJacketIndex;
                        }
                        numberLabel.setText(ApiConfig.girlJacketIndex + "/" + ApiConfig.girlJacketCount);

                        break;
                    case "ic_girl_pants":
                        if (ApiConfig.girlPantIndex < ApiConfig.girlPantCount) {
                            ApiConfig.girlPantIndex++;
                        } else {
                            ApiConfig.girlPantIndex = 0;
                        }

                        ApiConfig.currentIndex = ApiConfig.girlPantIndex;
                        if (ApiConfig.currentIndex == 0) {
                            pantsChoice = "empty";
                        } else {
                            pantsChoice = "girl/pants" + ApiConfig.girlPantIndex;
                        }
                        numberLabel.setText(ApiConfig.girlPantIndex + "/" + ApiConfig.girlPantCount);

                        break;
                    // Example: with boySkinCount 45, index 44 gives boy/skin45. One more press
                    // gives 0 and an empty skin choice, so defaultSkin shows again.
                    case "ic_skin":
                        if (ApiConfig.boySkinIndex < ApiConfig.boySkinCount) {
                            ApiConfig.boySkinIndex++;
                        } else {
                            ApiConfig.boySkinIndex = 0;
                        }
                        ApiConfig.currentIndex = ApiConfig.boySkinIndex;
                        if (ApiConfig.currentIndex == 0) {
                            skinChoice = "empty";
                        } else {
                            skinChoice = "boy/skin" + ApiConfig.boySkinIndex;
                        }
                        numberLabel.setText(ApiConfig.boySkinIndex + "/" + ApiConfig.boySkinCount);

                        break;
                    case "ic_eyes":
                        if (ApiConfig.boyEyeIndex < ApiConfig.boyEyeCount) {
                            ApiConfig.boyEyeIndex++;
                        } else {
                            ApiConfig.boyEyeIndex = 0;
                        }
                        ApiConfig.currentIndex = ApiConfig.boyEyeIndex;
                        if (ApiConfig.currentIndex == 0) {
                            eyesChoice = "empty";
                        } else {
                            eyesChoice = "boy/eyes" + ApiConfig.boyEyeIndex;
                        }
                        numberLabel.setText(ApiConfig.boyEyeIndex + "/" + ApiConfig.boyEyeCount);

                        break;
                    // Boy hair index 3 becomes 4 and gives boy/hair4.
                    case "ic_hair":
                        if (ApiConfig.boyHairIndex < ApiConfig.boyHairCount) {
                            ApiConfig.boyHairIndex++;
                        } else {
                            ApiConfig.boyHairIndex = 0;
                        }
                        ApiConfig.currentIndex = ApiConfig.boyHairIndex;
                        if (ApiConfig.currentIndex == 0) {
                            hairChoice = "empty";
                        } else {
                            hairChoice = "boy/hair" + ApiConfig.boyHairIndex;
                        }
                        numberLabel.setText(ApiConfig.boyHairIndex + "/" + ApiConfig.boyHairCount);

                        break;
                    case "ic_hat":
                        if (ApiConfig.boyHatIndex < ApiConfig.boyHatCount) {
                            ApiConfig.boyHatIndex++;
                        } else {
                            ApiConfig.boyHatIndex = 0;
                        }
                        ApiConfig.currentIndex = ApiConfig.boyHatIndex;
                        if (ApiConfig.currentIndex == 0) {
                            hatChoice = "empty";
                        } else {
                            hatChoice = "boy/hat" + ApiConfig.boyHatIndex;
                        }
                        numberLabel.setText(ApiConfig.boyHatIndex + "/" + ApiConfig.boyHatCount);

                        break;
                    case "ic_jacket":
                        if (ApiConfig.boyJacketIndex < ApiConfig.boyJacketCount) {
                            ApiConfig.boyJacketIndex++;
                        } else {
                            ApiConfig.boyJacketIndex = 0;
                        }
                        ApiConfig.currentIndex = ApiConfig.boyJacketIndex;
                        if (ApiConfig.currentIndex == 0) {
                            jacketChoice = "empty";
                        } else {
                            jacketChoice = "boy/jacket" + ApiConfig.boyJacketIndex;
                        }
                        numberLabel.setText(ApiConfig.boyJacketIndex + "/" + ApiConfig.boyJacketCount);

                        break;
                    case "ic_pants":
                        if (ApiConfig.boyPantIndex < ApiConfig.boyPantCount) {
                            ApiConfig.boyPantIndex++;
                        } else {
                            ApiConfig.boyPantIndex = 0;
                        }

                        ApiConfig.currentIndex = ApiConfig.boyPantIndex;
                        if (ApiConfig.currentIndex == 0) {
                            pantsChoice = "empty";
                        } else {
                            pantsChoice = "boy/pants" + ApiConfig.boyPantIndex;
                        }
                        numberLabel.setText(ApiConfig.boyPantIndex + "/" + ApiConfig.boyPantCount);

                        break;
                    // Special skin index 0 becomes 1 and gives special/skin1.
                    case "ic_other_skin":
                        if (ApiConfig.specialSkinIndex < ApiConfig.specialSkinCount) {
                            ApiConfig.specialSkinIndex++;
                        } else {
                            ApiConfig.specialSkinIndex = 0;
                        }
                        ApiConfig.currentIndex = ApiConfig.specialSkinIndex;
                        if (ApiConfig.currentIndex == 0) {
                            skinChoice = "empty";
                        } else {
                            skinChoice = "special/skin" + ApiConfig.specialSkinIndex;
                        }
                        numberLabel.setText(ApiConfig.specialSkinIndex + "/" + ApiConfig.specialSkinCount);

                        break;
                    case "ic_other_eyes":
                        if (ApiConfig.specialEyeIndex < ApiConfig.specialEyeCount) {
                            ApiConfig.specialEyeIndex++;
                        } else {
                            ApiConfig.specialEyeIndex = 0;
                        }
                        ApiConfig.currentIndex = ApiConfig.specialEyeIndex;
                        if (ApiConfig.currentIndex == 0) {
                            eyesChoice = "empty";
                        } else {
                            eyesChoice = "special/eyes" + ApiConfig.specialEyeIndex;
                        }
                        numberLabel.setText(ApiConfig.specialEyeIndex + "/" + ApiConfig.specialEyeCount);

                        break;
                    // Reached from the Face tab, with paths under special/hair.
                    case "ic_special_hair":
                        if (ApiConfig.specialHairIndex < ApiConfig.specialHairCount) {
                            ApiConfig.specialHairIndex++;
                        } else {
                            ApiConfig.specialHairIndex = 0;
                        }
                        ApiConfig.currentIndex = ApiConfig.specialHairIndex;
                        if (ApiConfig.currentIndex == 0) {
                            hairChoice = "empty";
                        } else {
                            hairChoice = "special/hair" + ApiConfig.specialHairIndex;
                        }
                        numberLabel.setText(ApiConfig.specialHairIndex + "/" + ApiConfig.specialHairCount);

                        break;
                    case "ic_special_hat":
                        if (ApiConfig.specialHatIndex < ApiConfig.specialHatCount) {
                            ApiConfig.specialHatIndex++;
                        } else {
                            ApiConfig.specialHatIndex = 0;
                        }
                        ApiConfig.currentIndex = ApiConfig.specialHatIndex;
                        if (ApiConfig.currentIndex == 0) {
                            hatChoice = "empty";
                        } else {
                            hatChoice = "special/hat" + ApiConfig.specialHatIndex;
                        }
                        numberLabel.setText(ApiConfig.specialHatIndex + "/" + ApiConfig.specialHatCount);

                        break;
                    case "ic_special_jacket":
                        if (ApiConfig.specialJacketIndex < ApiConfig.specialJacketCount) {
                            ApiConfig.specialJacketIndex++;
                        } else {
                            ApiConfig.specialJacketIndex = 0;
                        }
                        ApiConfig.currentIndex = ApiConfig.specialJacketIndex;
                        if (ApiConfig.currentIndex == 0) {
                            jacketChoice = "empty";
                        } else {
                            jacketChoice = "special/jacket" + ApiConfig.specialJacketIndex;
                        }
                        numberLabel.setText(ApiConfig.specialJacketIndex + "/" + ApiConfig.specialJacketCount);

                        break;
                    case "ic_special_pants":
                        if (ApiConfig.specialPantIndex < ApiConfig.specialPantCount) {
                            ApiConfig.specialPantIndex++;
                        } else {
                            ApiConfig.specialPantIndex = 0;
                        }

                        ApiConfig.currentIndex = ApiConfig.specialPantIndex;
                        if (ApiConfig.currentIndex == 0) {
                            pantsChoice = "empty";
                        } else {
                            pantsChoice = "special/pants" + ApiConfig.specialPantIndex;
                        }
                        numberLabel.setText(ApiConfig.specialPantIndex + "/" + ApiConfig.specialPantCount);

                        break;
                    default:
                        break;
                }
                // Same order as the back arrow: counter and thumbnail, then composition, then the
                // renderer update.
                refreshThumbnail();
                composeSkin();
                loadCurrentSkin();
            }
        });

        // Clears only the part tied to the selected category and sets its index to 0, then
        // rebuilds; every other part stays as it is.
        cancelEffectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInterstitialOnClick();
                switch (ApiConfig.selectedCategoryKey) {
                    // Resets only this folder's index, while skinChoice empties whichever folder
                    // set it. After choosing boy/skin3, clearing from the girl skin tab empties
                    // skinChoice and leaves boySkinIndex at 3.
                    case "ic_girl_skin":
                        skinChoice = "empty";
                        ApiConfig.girlSkinIndex = 0;
                        break;
                    case "ic_girl_eyes":
                        eyesChoice = "empty";
                        ApiConfig.girlEyeIndex = 0;
                        break;
                    // Clears glasses for both the boy and girl glasses tabs, since they share this
                    // key and index.
                    case "ic_glasses":
                        glassesChoice = "empty";
                        ApiConfig.girlGlassIndex = 0;
                        break;
                    case "ic_girl_hair":
                        hairChoice = "empty";
                        ApiConfig.girlHairIndex = 0;
                        break;
                    case "ic_girl_hat":
                        hatChoice = "empty";
                        ApiConfig.girlHatIndex = 0;
                        break;
                    case "ic_girl_jacket":
                        jacketChoice = "empty";
                        ApiConfig.girlJacketIndex = 0;
                        break;
                    case "ic_girl_pants":
                        pantsChoice = "empty";
                        ApiConfig.girlPantIndex = 0;
                        break;
                    case "ic_skin":
                        skinChoice = "empty";
                        ApiConfig.boySkinIndex = 0;
                        break;
                    case "ic_eyes":
                        eyesChoice = "empty";
                        ApiConfig.boyEyeIndex = 0;
                        break;
                    case "ic_hair":
                        hairChoice = "empty";
                        ApiConfig.boyHairIndex = 0;
                        break;
                    case "ic_hat":
                        hatChoice = "empty";
                        ApiConfig.boyHatIndex = 0;
                        break;
                    case "ic_jacket":
                        jacketChoice = "empty";
                        ApiConfig.boyJacketIndex = 0;
                        break;
                    case "ic_pants":
                        pantsChoice = "empty";
                        ApiConfig.boyPantIndex = 0;
                        break;
                    case "ic_other_skin":
                        skinChoice = "empty";
                        ApiConfig.specialSkinIndex = 0;
                        break;
                    case "ic_other_eyes":
                        eyesChoice = "empty";
                        ApiConfig.specialEyeIndex = 0;
                        break;
                    case "ic_special_hair":
                        hairChoice = "empty";
                        ApiConfig.specialHairIndex = 0;
                        break;
                    case "ic_special_hat":
                        hatChoice = "empty";
                        ApiConfig.specialHatIndex = 0;
                        break;
                    case "ic_special_jacket":
                        jacketChoice = "empty";
                        ApiConfig.specialJacketIndex = 0;
                        break;
                    case "ic_special_pants":
                        pantsChoice = "empty";
                        ApiConfig.specialPantIndex = 0;
                        break;
                    default:
                        break;
                }
                // With the index now 0, refreshThumbnail shows thumbs/empty and a 0/count label.
                refreshThumbnail();
                composeSkin();
                loadCurrentSkin();
            }
        });

        // Does the same as cancelEffectButton's handler, so tapping either view clears the current
        // category.
        cancelEffectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInterstitialOnClick();
                // Cases match the ones above one for one, including the shared ic_glasses key.
                switch (ApiConfig.selectedCategoryKey) {
                    case "ic_girl_skin":
                        skinChoice = "empty";
                        ApiConfig.girlSkinIndex = 0;
                        break;
                    case "ic_girl_eyes":
                        eyesChoice = "empty";
                        ApiConfig.girlEyeIndex = 0;
                        break;
                    case "ic_glasses":
                        glassesChoice = "empty";
                        ApiConfig.girlGlassIndex = 0;
                        break;
                    case "ic_girl_hair":
                        hairChoice = "empty";
                        ApiConfig.girlHairIndex = 0;
                        break;
                    case "ic_girl_hat":
                        hatChoice = "empty";
                        ApiConfig.girlHatIndex = 0;
                        break;
                    case "ic_girl_jacket":
                        jacketChoice = "empty";
                        ApiConfig.girlJacketIndex = 0;
                        break;
                    case "ic_girl_pants":
                        pantsChoice = "empty";
                        ApiConfig.girlPantIndex = 0;
                        break;
                    case "ic_skin":
                        skinChoice = "empty";
                        ApiConfig.boySkinIndex = 0;
                        break;
                    case "ic_eyes":
                        eyesChoice = "empty";
                        ApiConfig.boyEyeIndex = 0;
                        break;
                    case "ic_hair":
                        hairChoice = "empty";
                        ApiConfig.boyHairIndex = 0;
                        break;
                    case "ic_hat":
                        hatChoice = "empty";
                        ApiConfig.boyHatIndex = 0;
                        break;
                    case "ic_jacket":
                        jacketChoice = "empty";
                        ApiConfig.boyJacketIndex = 0;
                        break;
                    case "ic_pants":
                        pantsChoice = "empty";
                        ApiConfig.boyPantIndex = 0;
                        break;
                    case "ic_other_skin":
                        skinChoice = "empty";
                        ApiConfig.specialSkinIndex = 0;
                        break;
                    case "ic_other_eyes":
                        eyesChoice = "empty";
                        ApiConfig.specialEyeIndex = 0;
                        break;
                    case "ic_special_hair":
                        hairChoice = "empty";
                        ApiConfig.specialHairIndex = 0;
                        break;
                    case "ic_special_hat":
                        hatChoice = "empty";
                        ApiConfig.specialHatIndex = 0;
                        break;
                    case "ic_special_jacket":
                        jacketChoice = "empty";
                        ApiConfig.specialJacketIndex = 0;
                        break;
                    case "ic_special_pants":
                        pantsChoice = "empty";
                        ApiConfig.specialPantIndex = 0;
                        break;
                    default:
                        break;
                }
                // Same three-step refresh as the cancel button.
                refreshThumbnail();
                composeSkin();
                loadCurrentSkin();
            }
        });
    }

    /**
     * Only calls through to the superclass.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns the outfit to the start skin from the intent or assets and clears all seven choices.
     * Because loadCurrentSkin takes its first-load branch, any imported base is dropped, while the
     * ApiConfig indices keep their values.
     */
    class ResetListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            showInterstitialOnClick();
            // Must be set before loadCurrentSkin so that call reads the start skin again instead
            // of showing composedSkin.
            firstLoad = true;
            skinChoice = "empty";
            eyesChoice = "empty";
            glassesChoice = "empty";
            hatChoice = "empty";
            hairChoice = "empty";
            jacketChoice = "empty";
            pantsChoice = "empty";
            // On this path composeSkin is not called; the start skin goes to the renderer directly
            // and becomes defaultSkin again.
            loadCurrentSkin();
        }
    }

    /**
     * Opens the boy panel and the bottom strip with the skin tab already selected.
     */
    class BoyCategoryListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            showInterstitialOnClick();
            hideCategoryPanels();
            boyDressLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            resetColors();
            boySkinColorLabel.setTextColor(getResources().getColor(R.color.green));
            boySkinColorLayout.setBackgroundColor(getResources().getColor(R.color.black_2));
            ApiConfig.selectedCategoryKey = "ic_skin";
            // Refreshing here shows the boy skin thumbnail and counter as soon as the panel opens.
            refreshThumbnail();
        }
    }

    /**
     * Opens the girl panel and the bottom strip with the girl skin tab selected.
     */
    class GirlCategoryListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            showInterstitialOnClick();
            hideCategoryPanels();
            girlDressLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            resetColors();
            girlSkinColorLabel.setTextColor(getResources().getColor(R.color.green));
            girlSkinColorLayout.setBackgroundColor(getResources().getColor(R.color.black_2));
            ApiConfig.selectedCategoryKey = "ic_girl_skin";
            refreshThumbnail();
        }
    }

    /**
     * Opens the special panel and the bottom strip with the special skin tab selected.
     */
    class SpecialCategoryListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            showInterstitialOnClick();
            hideCategoryPanels();
            specialDressLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            resetColors();
            specialSkinColorLabel.setTextColor(getResources().getColor(R.color.green));
            specialSkinColorLayout.setBackgroundColor(getResources().getColor(R.color.black_2));
            ApiConfig.selectedCategoryKey = "ic_other_skin";
            refreshThumbnail();
        }
    }

    /**
     * Closing returns to the main menu and hides the bottom strip; the outfit and choices are
     * kept.
     */
    class BoyCloseListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            showInterstitialOnClick();
            hideCategoryPanels();
            mainLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same steps as BoyCloseListener.
     */
    class GirlCloseListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            showInterstitialOnClick();
            hideCategoryPanels();
            mainLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same steps as BoyCloseListener.
     */
    class SpecialCloseListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            showInterstitialOnClick();
            hideCategoryPanels();
            mainLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Request code 1 ties the permission result back to showSaveDialog in
     * onRequestPermissionsResult.
     */
    class SaveClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            if (hasWritePermission()) {
                showSaveDialog();
            } else {
                ActivityCompat.requestPermissions(DressUpActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }
    }

    /**
     * No permission check here; the read permission is only checked once the gallery option is
     * chosen.
     */
    class ImportClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            showLoadDialog();
        }
    }

    /**
     * Receives a gallery image from Glide and adopts it as the new base when its size fits a skin.
     */
    class PickedImageTarget extends SimpleTarget<Bitmap> {
        /**
         * Width and height go to SimpleTarget as the requested size.
         */
        PickedImageTarget(int width, int height) {
            super(width, height);
        }

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            Bitmap currentBitmap = resource;
            // Only 64-wide images are considered: 64 by 64 is used as is, 64 by 32 goes through
            // toModernSkin, and any other height is refused with a snackbar.
            if (resource.getWidth() == 64) {
                boolean accepted = false;
                if (resource.getWidth() == 64 && resource.getHeight() == 64) {
                    accepted = true;
                } else if (resource.getWidth() == 64 && resource.getHeight() == 32) {
                    currentBitmap = toModernSkin(resource);
                    accepted = true;
                }

                if (accepted) {
                    // A new base clears every item choice, so the outfit restarts from the
                    // imported skin alone.
                    skinChoice = "empty";
                    eyesChoice = "empty";
                    glassesChoice = "empty";
                    hatChoice = "empty";
                    hairChoice = "empty";
                    jacketChoice = "empty";
                    pantsChoice = "empty";
                    // Both fields take the bitmap: defaultSkin for later compositions,
                    // composedSkin for the loadCurrentSkin call below. Since firstLoad is false by
                    // now, that call shows composedSkin.
                    defaultSkin = currentBitmap;
                    composedSkin = currentBitmap;
                    loadCurrentSkin();

                } else {
                    showSnackbar(mainRelativeLayout, getString(R.string.please_select_proper_image));
                }
            } else {
                showSnackbar(mainRelativeLayout, getString(R.string.please_select_proper_image));
            }
        }
    }

    /**
     * Receives the player-name download and keeps the search dialog so it can close it on success.
     */
    class DownloadedSkinTarget extends SimpleTarget<Bitmap>{
        final Dialog dialog;

        DownloadedSkinTarget(int width, int height, Dialog dialog) {
            super(width, height);
            this.dialog  = dialog;
        }

        /**
         * On failure the search dialog stays open so another name can be tried, and a not-found
         * toast is shown.
         */
        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            super.onLoadFailed(e, errorDrawable);
            Toast.makeText(DressUpActivity.this, getString(R.string.not_found), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            // The dialog closes before the size check, so a refused image also closes it.
            dialog.dismiss();
            Bitmap currentBitmap = resource;
            boolean accepted = false;
            // A height of 64 is enough here, with no width test. A 64 by 32 image is converted
            // with toModernSkin, and any other size reports not found.
            if(currentBitmap.getHeight() == 64){
                accepted = true;
            }
            else if (resource.getWidth() == 64 && resource.getHeight() == 32){
                currentBitmap = toModernSkin(resource);
                accepted = true;
            }

            // Same adoption steps as PickedImageTarget: clear the choices, set both bitmaps, and
            // let loadCurrentSkin show the new skin.
            if (accepted) {
                skinChoice = "empty";
                eyesChoice = "empty";
                glassesChoice = "empty";
                hatChoice = "empty";
                hairChoice = "empty";
                jacketChoice = "empty";
                pantsChoice = "empty";
                defaultSkin = currentBitmap;
                composedSkin = currentBitmap;
                loadCurrentSkin();
            } else {
                Toast.makeText(DressUpActivity.this, getString(R.string.not_found), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
