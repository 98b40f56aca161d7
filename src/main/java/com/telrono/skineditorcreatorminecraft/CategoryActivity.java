/*
 * Runs the skin browsing screen: a row of category buttons fills a paged view of skins, and a tap
 * on a page opens a dialog to edit, dress up, export or delete that skin. Categories 0 to 3 are
 * lists fetched from a server with Retrofit, 4 is saved work from the local database, and 8 to 16
 * are filtered from allSkins plus bundled asset images. The shared state is currentCategory with
 * currentSkins or savedSkins. The pager adapters, arrow updates and option listeners all read
 * these by the pager's current index, so a list must be assigned before its adapter is built. Each
 * page draws a small preview by cropping regions of the texture held in the static previewSkin.
 * Many actions end by starting EditorActivity or DressUpActivity with the bitmap passed through
 * encodeToBase64 as an extra, then finishing.
 */
package com.telrono.skineditorcreatorminecraft;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrono.skineditorcreatorminecraft.model.ServerSkin;
import com.telrono.skineditorcreatorminecraft.model.ServerSkinResult;
import com.telrono.skineditorcreatorminecraft.model.Skin;
import com.telrono.skineditorcreatorminecraft.model.SkinVR;
import com.telrono.skineditorcreatorminecraft.util.ApiConfig;
import com.telrono.skineditorcreatorminecraft.util.AppPreferences;
import com.telrono.skineditorcreatorminecraft.util.ClickableViewPager;
import com.telrono.skineditorcreatorminecraft.util.FileUtils;
import com.telrono.skineditorcreatorminecraft.util.SkinDatabaseHelper;
import com.telrono.skineditorcreatorminecraft.util.Service;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.tapdaq.sdk.CreativeType;
import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.TapdaqConfig;
import com.tapdaq.sdk.ads.TapdaqPlacement;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Extends SkinEditorActivity and uses its members adCounter, databaseHelper, app and gson and its
 * helpers throughout. UI work runs on the main thread; the exceptions are DeleteSkinTask's
 * database work, the instance-id thread started in onCreate, and Glide's loading before it calls
 * its targets.
 */
public class CategoryActivity extends SkinEditorActivity {

    /**
     * Request code that openImagePicker passes to startActivityForResult and that onActivityResult
     * matches as a case label, so it must stay a constant distinct from the 1001 and 1002 codes
     * handled there.
     */
    public static final int pickImageRequestCode = 111;
    /**
     * Static, so every page fragment and every preview build share one source texture. Each caller
     * sets it and then calls buildFullPreview straight away on the main thread, because the crop
     * helpers read whatever was set last. A null or too small bitmap makes the crops throw, and
     * the build methods skip those parts.
     */
    static Bitmap previewSkin; // for preview purpose
    /**
     * Upscale factor for the preview: the 16 by 32 composite becomes 16 * 15 = 240 by 32 * 15 =
     * 480 pixels.
     */
    static int scale = 15;
    /**
     * Preview canvas width. skinWidth * 4 = 64 is also the texture width requested from Glide by
     * every image target and required by GalleryImageTarget.
     */
    static int skinWidth = 16;
    /**
     * Preview canvas height. skinHeight * 2 = 64 is the full texture height, while skinHeight
     * alone, 32, is the short height that the gallery and search targets pass through
     * toModernSkin.
     */
    static int skinHeight = 32;
    /**
     * Literal text that buildTokenA and buildTokenB remove from tokenPartA and tokenPartB.
     * String.replace removes every occurrence, not only a leading one.
     */
    public static String categoryKey = "category";
    public static String tokenPartA = "categoryP1I/6RAI+";
    public static String tokenPartB = "categoryvgNnHon";
    LinearLayout famousPeopleLayout;
    LinearLayout experimentalLayout;
    LinearLayout cartoonLayout;
    LinearLayout animalLayout;
    LinearLayout otherLayout;
    LinearLayout anyCategoryLayout;
    /**
     * Category button that is highlighted now. Each handler paints it black, then reassigns it and
     * paints the new one grey. It must be non-null before any handler runs, which onCreate ensures
     * just before its closing callOnClick.
     */
    LinearLayout selectedCategoryLayout;
    /**
     * Skins shown for every category except 4. The pager adapter, the arrows and all option
     * listeners index it with skinPager.getCurrentItem(), so it must match the adapter attached to
     * the pager.
     */
    private ArrayList<SkinVR> currentSkins;
    private RelativeLayout mainFrame;
    private LinearLayout createNewLayout, dressingLayout, workLayout, waitLayout;
    private List<String> assetSkinNames;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    private ProgressBar progressBar;
    private ImageView backArrow, nextArrow;
    private RelativeLayout noSkinView;
    /**
     * Source list for the filters in filterSkinsByCategory. Server-list categories replace
     * currentSkins directly in loadServerList and do not read it.
     */
    private ArrayList<SkinVR> allSkins;
    private TextView placeholderText;
    /**
     * Pager shared by both adapters. Which adapter is attached follows currentCategory: 4 means
     * SavedSkinPagerAdapter over savedSkins, anything else means SkinPagerAdapter over
     * currentSkins.
     */
    private ClickableViewPager skinPager;
    private SkinPagerAdapter skinAdapter;
    /**
     * Work skins loaded from the database when the work button is tapped or after a delete in
     * category 4. The code reads it only while currentCategory is 4.
     */
    private ArrayList<Skin> savedSkins;
    private SavedSkinPagerAdapter savedSkinAdapter;

    /**
     * Refreshes the banner on every resume. On the first start this adds to the refreshBannerAd
     * call near the end of onCreate, so the banner is refreshed twice.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshBannerAd();
    }

    /**
     * Draws the front composite and then the back composite onto one transparent 16 by 32 canvas
     * at the same origin, so wherever a back pixel is opaque it covers the front pixel under it.
     * The result is scaled by 15 with filtering off (the false argument), which keeps each texel a
     * sharp 15 by 15 block: 16 by 32 becomes 240 by 480.
     */
    public static Bitmap buildFullPreview() {
        // ARGB_4444 keeps an alpha channel, which the transparent background needs, at two bytes
        // per pixel instead of the four of ARGB_8888.
        Bitmap fullSkin = Bitmap.createBitmap(skinWidth, skinHeight, Bitmap.Config.ARGB_4444);
        fullSkin.setHasAlpha(true);
        Canvas canvas = new Canvas(fullSkin);
        canvas.drawColor(Color.TRANSPARENT);

        // A failure while building either composite drops only that composite; the scaled canvas
        // is still returned, possibly fully transparent.
        try {
            canvas.drawBitmap(buildFrontPreview(), 0, 0, null);
            canvas.drawBitmap(buildBackPreview(), 0, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Bitmap.createScaledBitmap(fullSkin, skinWidth * scale, skinHeight * scale, false);
    }

    /**
     * Assembles a 16 by 32 figure from six crops of previewSkin. The head (8 by 8) goes at x 4, y
     * 0; the body (8 by 12) at x 4, y 8; the arms (4 by 12) at x 0 and x 12, y 8; the legs (4 by
     * 12) at x 4 and x 8, y 20. Column widths add up to 4 + 8 + 4 = 16 and rows to 8 + 12 + 12 =
     * 32. Each part has its own try, so a crop that falls outside previewSkin leaves only that
     * part empty.
     */
    public static Bitmap buildFrontPreview() {
        Bitmap frontSkin = Bitmap.createBitmap(skinWidth, skinHeight, Bitmap.Config.ARGB_4444);
        frontSkin.setHasAlpha(true);
        Canvas canvas = new Canvas(frontSkin);
        canvas.drawColor(Color.TRANSPARENT);

        try {
            canvas.drawBitmap(cropHeadFront(), 4, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            canvas.drawBitmap(cropBodyFront(), 4, 8, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // cropLeftArmFront is placed at x 12 and cropRightArmFront at x 0; the legs follow the
            // same pattern, left at x 8 and right at x 4.
            canvas.drawBitmap(cropLeftArmFront(), 12, 8, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            canvas.drawBitmap(cropRightArmFront(), 0, 8, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            canvas.drawBitmap(cropLeftLegFront(), 8, 20, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            canvas.drawBitmap(cropRightLegFront(), 4, 20, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return frontSkin;
    }

    /**
     * Uses the same placements as buildFrontPreview but the Back crops, which mostly sit lower in
     * the texture at y 36 or 52. On a texture only 32 rows tall, only the head crop from y 8
     * succeeds, and the other five parts are skipped by their catch blocks.
     */
    public static Bitmap buildBackPreview() {
        Bitmap backSkin = Bitmap.createBitmap(skinWidth, skinHeight, Bitmap.Config.ARGB_4444);
        backSkin.setHasAlpha(true);
        Canvas canvas = new Canvas(backSkin);
        canvas.drawColor(Color.TRANSPARENT);
        try {
            canvas.drawBitmap(cropHeadBack(), 4, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            canvas.drawBitmap(cropBodyBack(), 4, 8, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            canvas.drawBitmap(cropLeftArmBack(), 12, 8, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            canvas.drawBitmap(cropRightArmBack(), 0, 8, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            canvas.drawBitmap(cropLeftLegBack(), 8, 20, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            canvas.drawBitmap(cropRightLegBack(), 4, 20, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return backSkin;
    }

    /**
     * Each crop helper cuts a fixed rectangle with Bitmap.createBitmap(source, x, y, width,
     * height), which throws if the rectangle reaches past the source. This one is 8 by 8 at (8,
     * 8), so the source must be at least 16 by 16.
     */
    public static Bitmap cropHeadFront() {
        return Bitmap.createBitmap(previewSkin, 8, 8, 8, 8);
    }

    /**
     * 8 by 8 at (40, 8), so the source must be at least 48 wide; it still fits a 64 by 32 texture.
     */
    public static Bitmap cropHeadBack() {
        return Bitmap.createBitmap(previewSkin, 40, 8, 8, 8);
    }

    /**
     * 8 by 12 at (20, 20) ends exactly at row 32, so it still fits a 64 by 32 texture.
     */
    public static Bitmap cropBodyFront() {
        return Bitmap.createBitmap(previewSkin, 20, 20, 8, 12);
    }

    /**
     * 8 by 12 at (20, 36) needs at least 48 rows, so it throws on a 64 by 32 texture.
     */
    public static Bitmap cropBodyBack() {
        return Bitmap.createBitmap(previewSkin, 20, 36, 8, 12);
    }

    /**
     * 4 by 12 at (36, 52) reaches row 64, the last row of a 64 by 64 texture.
     */
    public static Bitmap cropLeftArmFront() {
        return Bitmap.createBitmap(previewSkin, 36, 52, 4, 12);
    }

    /**
     * 4 by 12 at (52, 52) reaches column 56 and row 64.
     */
    public static Bitmap cropLeftArmBack() {
        return Bitmap.createBitmap(previewSkin, 52, 52, 4, 12);
    }

    /**
     * 4 by 12 at (44, 20) stays within the first 32 rows.
     */
    public static Bitmap cropRightArmFront() {
        return Bitmap.createBitmap(previewSkin, 44, 20, 4, 12);
    }

    /**
     * 4 by 12 at (44, 36) needs at least 48 rows.
     */
    public static Bitmap cropRightArmBack() {
        return Bitmap.createBitmap(previewSkin, 44, 36, 4, 12);
    }

    /**
     * 4 by 12 at (20, 52); like cropLeftLegBack at (4, 52), it needs the full 64-row texture.
     */
    public static Bitmap cropLeftLegFront() {
        return Bitmap.createBitmap(previewSkin, 20, 52, 4, 12);
    }

    public static Bitmap cropLeftLegBack() {
        return Bitmap.createBitmap(previewSkin, 4, 52, 4, 12);
    }

    /**
     * 4 by 12 at (4, 20). Together with cropHeadFront, cropBodyFront and cropRightArmFront, it is
     * one of four front crops that still work on a 32-row texture.
     */
    public static Bitmap cropRightLegFront() {
        return Bitmap.createBitmap(previewSkin, 4, 20, 4, 12);
    }

    public static Bitmap cropRightLegBack() {
        return Bitmap.createBitmap(previewSkin, 4, 36, 4, 12);
    }

    /**
     * Maps category codes 8 to 16 to asset subfolders under skins/. Any other code, such as 0 to
     * 4, matches no case and keeps the default human. filterSkinsByCategory lists this folder, and
     * the page fragment, the save listeners and the open helpers load files from it, so all must
     * pass the same code. Example: 13 gives cartoon, so a bundled file is read from skins/cartoon/
     * plus its name.
     */
    public static String categoryFolder(int category) {
        String categoryFolder = "human";
        switch (category) {

            case 8:
                categoryFolder = "human";
                break;
            case 9:
                categoryFolder = "gaming";
                break;
            case 10:
                categoryFolder = "robot";
                break;
            case 11:
                categoryFolder = "famous_people";
                break;
            case 12:
                categoryFolder = "experimental";
                break;
            case 13:
                categoryFolder = "cartoon";
                break;
            case 14:
                categoryFolder = "animal";
                break;
            case 15:
                categoryFolder = "other";
                break;
            case 16:
                categoryFolder = "any_category";
                break;
        }

        return categoryFolder;
    }

    /**
     * Called from the pager's onPageSelected, so every page the user swipes or arrows to goes
     * through showInterstitial.
     */
    public void showInterstitialOnPageChange() {
        showInterstitial();
    }

    /**
     * Does the same as showInterstitialOnPageChange.
     */
    public void showInterstitialOnStart() {
        showInterstitial();
    }
    LinearLayout findLayout;
    LinearLayout galleryLayout;
    LinearLayout dailyLayout;
    LinearLayout newLayout;
    LinearLayout hotLayout;
    LinearLayout popularLayout;
    LinearLayout humanLayout;
    LinearLayout gamingLayout;
    LinearLayout robotLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        // Ads are set up before the rest of onCreate, and showInterstitialOnStart below requests
        // an interstitial straight away.
        initAds();
        setAllTypefaceMinecraftia(getWindow().getDecorView().findViewById(android.R.id.message));
        // These flags are read from adCounter here and written back near the end of onCreate. They
        // turn true only through the 1002 and 1001 results in onActivityResult.
        hintShown = adCounter.getHintShown();
        dialogShown = adCounter.getDialogShown();
        initAnimations();
        showInterstitialOnStart();
        // The lists are created before any handler or adapter can read them. The adapters copy
        // their page count from these lists when built, so a null or stale list would break
        // paging.
        savedSkins = new ArrayList<>();
        allSkins = new ArrayList<>();
        currentSkins = new ArrayList<>();
        placeholderText = new TextView(this);
        progressBar = findViewById(R.id.progressBarSmall);
        noSkinView = findViewById(R.id.relativeNoSkin);
        mainFrame = findViewById(R.id.frameMain);
        backArrow = findViewById(R.id.relativeBackArrow);
        nextArrow = findViewById(R.id.relativeNextArrow);
        workLayout = findViewById(R.id.linearLayoutWork);
        createNewLayout = findViewById(R.id.linearLayoutCreateNew);
        dressingLayout = findViewById(R.id.linearLayoutDressing);
        waitLayout = findViewById(R.id.linearWait);
        animalLayout = findViewById(R.id.catAnimal);
        anyCategoryLayout = findViewById(R.id.catAnyCategory);
        cartoonLayout = findViewById(R.id.catCartoon);
        dailyLayout = findViewById(R.id.catDaily);
        experimentalLayout = findViewById(R.id.catExperimental);
        famousPeopleLayout = findViewById(R.id.catFamousPeople);
        findLayout = findViewById(R.id.catFind);
        galleryLayout = findViewById(R.id.catGallery);
        gamingLayout = findViewById(R.id.catGaming);
        hotLayout = findViewById(R.id.catHot);
        humanLayout = findViewById(R.id.catHuman);
        newLayout = findViewById(R.id.catNew);
        popularLayout = findViewById(R.id.catPopular);
        robotLayout = findViewById(R.id.catRobot);
        otherLayout = findViewById(R.id.catOther);

        // Registers one placement tagged default for both portrait and landscape interstitials,
        // then initializes Tapdaq with the app id and client key from string resources.
        // InterstitialLoader receives the SDK callbacks for this activity.
        TapdaqConfig config = new TapdaqConfig(this);
        List<TapdaqPlacement> placements = new ArrayList<>();
        placements.add(TapdaqPlacement.createPlacement(
                Arrays.asList(CreativeType.INTERSTITIAL_PORTRAIT, CreativeType.INTERSTITIAL_LANDSCAPE),
                "default"));
        TapdaqPlacement[] placementArray = new TapdaqPlacement[placements.size()];
        config.withPlacementTagSupport(placements.toArray(placementArray));
        Tapdaq.getInstance().initialize(CategoryActivity.this, getString(R.string.tapdaq_app_id),
                getString(R.string.tapdaq_client_key),
                config,
                new InterstitialLoader(CategoryActivity.this));

        // Every bundled-category handler keeps the same order. It sets currentCategory first,
        // because filterSkinsByCategory reads it. Then it moves the highlight, rebuilds
        // currentSkins, shows either the pager with a fresh adapter or the empty view, and resets
        // both arrows for page 0. Code 14 selects server category id 7 and the animal asset
        // folder.
        animalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentCategory = 14;
                onCategorySelected(14);
                selectedCategoryLayout.setBackgroundColor(getResources().getColor(R.color.black));
                selectedCategoryLayout = animalLayout;
                selectedCategoryLayout.setBackgroundColor(getResources().getColor(R.color.grey_transperent));
                currentSkins = filterSkinsByCategory(allSkins);

                if (currentSkins.size() > 0) {
                    noSkinView.setVisibility(View.GONE);
                    skinPager.setVisibility(View.VISIBLE);
                    refreshPagerAdapter();
                } else {
                    noSkinView.setVisibility(View.VISIBLE);
                    skinPager.setVisibility(View.GONE);
                }
                updateNextArrow(0);
                updatePrevArrow(0);
            }
        });

        // Code 16 selects category id 9 and the any_category folder.
        anyCategoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentCategory = 16;
                onCategorySelected(16);
                selectedCategoryLayout.setBackgroundColor(getResources().getColor(R.color.black));
                selectedCategoryLayout = anyCategoryLayout;
                selectedCategoryLayout.setBackgroundColor(getResources().getColor(R.color.grey_transperent));
                currentSkins = filterSkinsByCategory(allSkins);

                if (currentSkins.size() > 0) {
                    noSkinView.setVisibility(View.GONE);
                    skinPager.setVisibility(View.VISIBLE);
                    refreshPagerAdapter();
                } else {
                    noSkinView.setVisibility(View.VISIBLE);
                    skinPager.setVisibility(View.GONE);
                }
                updateNextArrow(0);
                updatePrevArrow(0);
            }
        });

        // Code 13 selects category id 6 and the cartoon folder.
        cartoonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentCategory = 13;
                onCategorySelected(13);
                selectedCategoryLayout.setBackgroundColor(getResources().getColor(R.color.black));
                selectedCategoryLayout = cartoonLayout;
                selectedCategoryLayout.setBackgroundColor(getResources().getColor(R.color.grey_transperent));

                currentSkins = filterSkinsByCategory(allSkins);

                if (currentSkins.size() > 0) {
                    noSkinView.setVisibility(View.GONE);
                    skinPager.setVisibility(View.VISIBLE);
                    refreshPagerAdapter();
                } else {
                    noSkinView.setVisibility(View.VISIBLE);
                    skinPager.setVisibility(View.GONE);
                }
                updateNextArrow(0);
                updatePrevArrow(0);
            }
        });

        // Server-list handlers only set the code and move the highlight. loadServerList fills
        // currentSkins later, and drops the response if currentCategory has changed by the time it
        // arrives. Code 0 loads the daily list.
        dailyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentCategory = 0;
                onCategorySelected(0);
                selectedCategoryLayout.setBackgroundColor(getResources().getColor(R.color.black));
                selectedCategoryLayout = dailyLayout;
                selectedCategoryLayout.setBackgroundColor(getResources().getColor(R.color.grey_transperent));
                loadServerList("daily", 0);
            }
        });

        // Code 12 selects category id 5 and the experimental folder.
        experimentalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentCategory = 12;
                onCategorySelected(12);
                selectedCategoryLayout.setBackgroundColor(getResources().getColor(R.color.black));
                selectedCategoryLayout = experimentalLayout;
                selectedCategoryLayout.setBackgroundColor(getResources().getColor(R.color.grey_transperent));

                currentSkins = filterSkinsByCategory(allSkins);

                if (currentSkins.size() > 0) {
                    noSkinView.setVisibility(View.GONE);
                    skinPager.setVisibility(View.VISIBLE);
                    refreshPagerAdapter();
                } else {
                    noSkinView.setVisibility(View.VISIBLE);
                    skinPager.setVisibility(View.GONE);
                }
                updateNextArrow(0);
                updatePrevArrow(0);
            }
        });

        // Code 11 selects category id 1 and the famous_people folder.
        famousPeopleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentCategory = 11;
                onCategorySelected(11);
                selectedCategoryLayout.setBackgroundColor(getResources().getColor(R.color.black));
                selectedCategoryLayout = famousPeopleLayout;
                selectedCategoryLayout.setBackgroundColor(getResources().getColor(R.color.grey_transperent));
                currentSkins = filterSkinsByCategory(allSkins);

                if (currentSkins.size() > 0) {
                    noSkinView.setVisibility(View.GONE);
                    skinPager.setVisibility(View.VISIBLE);
                    refreshPagerAdapter();
                } else {
                    noSkinView.setVisibility(View.VISIBLE);
                    skinPager.setVisibility(View.GONE);
                }
                updateNextArrow(0);
                updatePrevArrow(0);
            }
        });

        // Search needs the network, because searchSkinByName loads the skin image from
        // ApiConfig.skinSearchUrl; offline, only a snackbar shows.
        findLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (isNetworkAvailable()) {
                    showSearchDialog();
                } else {
                    showSnackbar(mainFrame, getString(R.string.internet_not_available));
                }

            }
        });

        // When the permission is already held, the picker opens at once. Otherwise
        // onRequestPermissionsResult opens it after a grant under galleryPermissionRequest.
        galleryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasStoragePermission()) {
                    openImagePicker();
                } else {
                    ActivityCompat.requestPermissions(CategoryActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, galleryPermissionRequest);
                }
            }
        });

        // Code 9 selects category id 3 and the gaming folder.
        gamingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentCategory = 9;
                onCategorySelected(9);
                selectedCategoryLayout.setBackgroundColor(getResources().getColor(R.color.black));
                selectedCategoryLayout = gamingLayout;
                selectedCategoryLayout.setBackgroundColor(getResources().getColor(R.color.grey_transperent));
                currentSkins = filterSkinsByCategory(allSkins);

                if (currentSkins.size() > 0) {
                    noSkinView.setVisibility(View.GONE);
                    skinPager.setVisibility(View.VISIBLE);
                    refreshPagerAdapter();
                } else {
                    noSkinView.setVisibility(View.VISIBLE);
                    skinPager.setVisibility(View.GONE);
                }
                updateNextArrow(0);
                updatePrevArrow(0);
            }
        });

        // Code 2 loads the hot list from the server.
        hotLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentCategory = 2;
                onCategorySelected(2);
                selectedCategoryLayout.setBackgroundColor(getResources().getColor(R.color.black));
                selectedCategoryLayout = hotLayout;
                selectedCategoryLayout.setBackgroundColor(getResources().getColor(R.color.grey_transperent));
                loadServerList("hot", 2);
            }
        });

        // Code 8 selects category id 4 and the human folder. This handler is also the one onCreate
        // calls when it started offline.
        humanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentCategory = 8;
                onCategorySelected(8);
                selectedCategoryLayout.setBackgroundColor(getResources().getColor(R.color.black));
                selectedCategoryLayout = humanLayout;
                selectedCategoryLayout.setBackgroundColor(getResources().getColor(R.color.grey_transperent));

                currentSkins = filterSkinsByCategory(allSkins);

                if (currentSkins.size() > 0) {
                    noSkinView.setVisibility(View.GONE);
                    skinPager.setVisibility(View.VISIBLE);
                    refreshPagerAdapter();
                } else {
                    noSkinView.setVisibility(View.VISIBLE);
                    skinPager.setVisibility(View.GONE);
                }
                updateNextArrow(0);
                updatePrevArrow(0);
            }
        });

        // Code 1 loads the new list from the server. onCreate calls this handler when the offline
        // branch did not set category 8.
        newLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentCategory = 1;
                onCategorySelected(1);
                selectedCategoryLayout.setBackgroundColor(getResources().getColor(R.color.black));
                selectedCategoryLayout = newLayout;
                selectedCategoryLayout.setBackgroundColor(getResources().getColor(R.color.grey_transperent));
                loadServerList("new", 1);
            }
        });

        // Code 3 loads the popular list. Its button is hidden near the end of onCreate, so users
        // cannot tap it.
        popularLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentCategory = 3;
                onCategorySelected(3);
                selectedCategoryLayout.setBackgroundColor(getResources().getColor(R.color.black));
                selectedCategoryLayout = popularLayout;
                selectedCategoryLayout.setBackgroundColor(getResources().getColor(R.color.grey_transperent));
                loadServerList("popular", 3);
            }
        });

        // Code 10 selects category id 2 and the robot folder.
        robotLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentCategory = 10;
                onCategorySelected(10);
                selectedCategoryLayout.setBackgroundColor(getResources().getColor(R.color.black));
                selectedCategoryLayout = robotLayout;
                selectedCategoryLayout.setBackgroundColor(getResources().getColor(R.color.grey_transperent));
                currentSkins = filterSkinsByCategory(allSkins);

                if (currentSkins.size() > 0) {
                    noSkinView.setVisibility(View.GONE);
                    skinPager.setVisibility(View.VISIBLE);
                    refreshPagerAdapter();
                } else {
                    noSkinView.setVisibility(View.VISIBLE);
                    skinPager.setVisibility(View.GONE);
                }
                updateNextArrow(0);
                updatePrevArrow(0);
            }
        });
        // Code 15 selects category id 8 and the other folder.
        otherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentCategory = 15;
                onCategorySelected(15);
                selectedCategoryLayout.setBackgroundColor(getResources().getColor(R.color.black));
                selectedCategoryLayout = otherLayout;
                selectedCategoryLayout.setBackgroundColor(getResources().getColor(R.color.grey_transperent));
                currentSkins = filterSkinsByCategory(allSkins);

                if (currentSkins.size() > 0) {
                    noSkinView.setVisibility(View.GONE);
                    skinPager.setVisibility(View.VISIBLE);
                    refreshPagerAdapter();
                } else {
                    noSkinView.setVisibility(View.VISIBLE);
                    skinPager.setVisibility(View.GONE);
                }
                updateNextArrow(0);
                updatePrevArrow(0);
            }
        });

        assetSkinNames = new ArrayList<>();
        // The pager is looked up only here, after the click listeners above were attached. This is
        // fine because those listeners first run through the callOnClick at the end of onCreate,
        // when skinPager is already set.
        skinPager = findViewById(R.id.viewPager);
        skinPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Given an index, requests an interstitial through showInterstitialOnPageChange, then
            // re-syncs both arrows to that index.
            @Override
            public void onPageSelected(int position) {
                showInterstitialOnPageChange();
                onCategorySelected(position);
                updateNextArrow(position);
                updatePrevArrow(position);
            }
        });

        // At this point both lists are empty and currentCategory is 0, so position 0 gives 1 >= 0
        // and both arrows start hidden.
        updateNextArrow(0);
        updatePrevArrow(0);

        // Back moves one page and stops at page 0.
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int p = skinPager.getCurrentItem() - 1;
                if (p >= 0) {
                    skinPager.setCurrentItem(p);
                }
            }
        });
        // Next checks the list the pager is showing: savedSkins in category 4, otherwise
        // currentSkins. Example: with three skins on page 2, p = 3 is not below 3, so the pager
        // stays.
        nextArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int p = skinPager.getCurrentItem() + 1;
                if (currentCategory != 4) {

                    if (p < currentSkins.size()) {
                        skinPager.setCurrentItem(p);
                    }
                } else {
                    if (p < savedSkins.size()) {
                        skinPager.setCurrentItem(p);
                    }
                }
            }
        });

        // Any tap on a page opens the option dialog. The position argument is not used, because
        // the dialog and its listeners read skinPager.getCurrentItem() instead.
        skinPager.setOnItemClickListener(new ClickableViewPager.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                showSkinOptionsDialog();
            }
        });

        // Only the presence of the extra is checked; its value is not read.
        if (getIntent().hasExtra("isdailyfreeskin")) {
            openedFromDailyFree = true;
        }
        // Both launch buttons start the next activity and then finish this one, so pressing back
        // there does not return here.
        dressingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(CategoryActivity.this, DressUpActivity.class));
                finish();
            }
        });
        createNewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the editor from the bundled asset character3, passed through
                // encodeToBase64 under the blankSkinIntent extra.
                Bitmap blankSkin = loadAssetBitmap(CategoryActivity.this, "character3");
                Intent newIntent = new Intent(CategoryActivity.this, EditorActivity.class);
                newIntent.putExtra("blankSkinIntent", encodeToBase64(blankSkin));
                startActivity(newIntent);
                finish();
            }
        });

        // Category 4 skips filterSkinsByCategory and loadServerList. It reloads the work skins
        // from the database on every tap and attaches a new SavedSkinPagerAdapter. It leaves the
        // highlighted button and onCategorySelected as they are.
        workLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentCategory = 4;
                savedSkins = (ArrayList<Skin>) databaseHelper.loadWorkSkins();
                if (savedSkins.size() > 0) {
                    noSkinView.setVisibility(View.GONE);
                    skinPager.setVisibility(View.VISIBLE);
                    //updating adapter
                    savedSkinAdapter = new SavedSkinPagerAdapter(getSupportFragmentManager(), CategoryActivity.this);
                    skinPager.setAdapter(savedSkinAdapter);
                    skinPager.setCurrentItem(0);
                    skinPager.setOffscreenPageLimit(0);
                } else {
                    noSkinView.setVisibility(View.VISIBLE);
                    skinPager.setVisibility(View.GONE);
                }

                updateNextArrow(0);
                updatePrevArrow(0);

            }
        });

        // Offline start: with no network the server lists cannot load, so category 8 is shown
        // straight away from allSkins and the assets, and the pager hint appears only if adCounter
        // still marks it as first time. Any exception in this block is swallowed.
        try {
            if (!isNetworkAvailable()) {

                progressBar.setVisibility(View.GONE);
                // Setting 8 here also makes the check at the end of onCreate call humanLayout
                // instead of newLayout.
                currentCategory = 8;
                currentSkins = filterSkinsByCategory(allSkins);
                if (currentSkins.size() > 0) {
                    noSkinView.setVisibility(View.GONE);
                    skinPager.setVisibility(View.VISIBLE);
                    refreshPagerAdapter();
                } else {
                    noSkinView.setVisibility(View.VISIBLE);
                    skinPager.setVisibility(View.GONE);
                }

                updateNextArrow(0);
                updatePrevArrow(0);
                if (adCounter.isFirstTimeHintPager()) {
                    showEditHint();
                }
            }

            // Runs off the main thread and is skipped when getTokenVersionCode() returns 30. An
            // IOException is only printed.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (adCounter.getTokenVersionCode() != 30) {
                            FirebaseInstanceId.getInstance().deleteInstanceId();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e) {
        }
        // Writes back the flags read at the top of onCreate; nothing in between has changed them.
        adCounter.setHintShown(hintShown);
        adCounter.setDialogShown(dialogShown);
        refreshBannerAd();
        // When dialogShown is set, the pager gets a fresh SkinPagerAdapter for the current
        // category and keeps its current page index.
        if (dialogShown) {
            int position = skinPager.getCurrentItem();
            skinAdapter = new SkinPagerAdapter(getSupportFragmentManager(), CategoryActivity.this, currentCategory);
            skinPager.setAdapter(skinAdapter);
            skinPager.setCurrentItem(position);
            skinPager.setOffscreenPageLimit(0);
        }
        setLoadingVisible(false);

        // Gives the closing callOnClick a non-null button to repaint black; without this the
        // handler would throw on selectedCategoryLayout.
        selectedCategoryLayout = dailyLayout;
        // Popular and daily entries are hidden, and the screen opens on category 1 through its own
        // handler, or, after an offline start, on the bundled category 8 shown above.
        popularLayout.setVisibility(View.GONE);
        dailyLayout.setVisibility(View.GONE);
        if (currentCategory == 8) {
            humanLayout.callOnClick();
        } else {
            newLayout.callOnClick();
        }

    }

    /**
     * listName is the server list: "daily", "new", "hot" or "popular".
     * catNumber is the category code stored once the list arrives. A new Retrofit instance is
     * built on every call.
     */
    public void loadServerList(String listName, final int catNumber) {

        // The spinner stays visible until one of the callbacks hides it; this happens even for a
        // response that is then dropped.
        progressBar.setVisibility(View.VISIBLE);
        // Retrofit's builder rejects a baseUrl that does not end with a slash, so
        // ApiConfig.baseUrl must keep one.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiConfig.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Service service = retrofit.create(Service.class);
        // listSkins receives the list name exactly as the handler passed it: daily, new, hot or
        // popular.
        Call<ServerSkinResult> call = service.listSkins(listName);

        // Retrofit hands these callbacks to the Android main thread, so views are touched
        // directly. A null body or settings throws inside the try and is handled as a failure. A
        // list that arrives after another category was chosen is dropped.
        call.enqueue(new retrofit2.Callback<ServerSkinResult>() {
            @Override
            public void onResponse(Call<ServerSkinResult> call, Response<ServerSkinResult> response) {
                try {
                    progressBar.setVisibility(View.GONE);
                    if (currentCategory != catNumber) {
                        return;
                    }
                    // maxfun from the response settings is stored before the list is built. So a
                    // response that has data but no settings throws here and ends in onFailure,
                    // and none of its skins are shown.
                    adCounter.setMaxFun(response.body().getSettings().getMaxfun());

                    ArrayList<ServerSkin> servSkins = response.body().getData();
                    ArrayList<SkinVR> skins = new ArrayList<>();
                    // Each server entry becomes a daily-free SkinVR. Example: id 57 becomes
                    // daily_free_id DAILY_FREE_57, which is the key under which the option
                    // listeners, the preview fragment and the delete task look up edited copies in
                    // the database.
                    for (int i = 0; i < servSkins.size(); i++) {
                        SkinVR s = new SkinVR();
                        s.setDailyFree(true);
                        s.setDaily_free_id("DAILY_FREE_" + servSkins.get(i).getId());
                        s.setSkin_name(servSkins.get(i).getName());
                        s.setSpecial_tag("0");
                        skins.add(s);
                    }

                    // Reassigns the same code that the guard above already matched.
                    currentCategory = catNumber;
                    onCategorySelected(currentCategory);
                    currentSkins = skins;

                    if (currentSkins.size() > 0) {
                        noSkinView.setVisibility(View.GONE);
                        skinPager.setVisibility(View.VISIBLE);
                        refreshPagerAdapter();
                    } else {
                        noSkinView.setVisibility(View.VISIBLE);
                        skinPager.setVisibility(View.GONE);
                    }
                    updateNextArrow(0);
                    updatePrevArrow(0);
                } catch (Exception ee) {
                    // Sends parse errors to onFailure, where the same catNumber guard still
                    // applies.
                    onFailure(call, ee);
                }
            }


            // A failure of the list still awaited forces category 0 with an empty list, so the
            // empty view shows whichever list was requested.
            @Override
            public void onFailure(Call<ServerSkinResult> call, Throwable t) {
                try {
                    progressBar.setVisibility(View.GONE);
                    if (currentCategory != catNumber) {
                        return;
                    }
                    currentCategory = 0;
                    currentSkins = new ArrayList<>();
                    if (currentSkins.size() > 0) {
                        noSkinView.setVisibility(View.GONE);
                        skinPager.setVisibility(View.VISIBLE);
                        refreshPagerAdapter();
                    } else {
                        noSkinView.setVisibility(View.VISIBLE);
                        skinPager.setVisibility(View.GONE);
                    }
                    updateNextArrow(0);
                    updatePrevArrow(0);
                    onCategorySelected(0);
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Shows the next arrow only when position + 1 is a valid index of the list the pager shows.
     * Example: with five skins, position 3 gives 4 < 5 and the arrow is visible; position 4 gives
     * 5 and hides it. An empty list hides it at position 0.
     */
    public void updateNextArrow(int position) {
        int p = position + 1;
        if (currentCategory != 4) {
            if (p >= currentSkins.size()) {
                nextArrow.setVisibility(View.GONE);
            } else {
                nextArrow.setVisibility(View.VISIBLE);
            }
        } else {
            if (p >= savedSkins.size()) {
                nextArrow.setVisibility(View.GONE);
            } else {
                nextArrow.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides the back arrow only at position 0 or below; any later page shows it.
     */
    public void updatePrevArrow(int position) {
        int p = position - 1;
        if (p < 0) {
            backArrow.setVisibility(View.GONE);
        } else {
            backArrow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called on every category switch, on every page change and after server lists load, so code
     * added here runs for all of them. The handlers pass category codes, while onPageSelected
     * passes a page index.
     */
    public void onCategorySelected(int position) {
        // so far nothing to do
    }

    /**
     * Builds the option dialog for the page shown now. The listeners it installs read
     * currentCategory and the current page again when tapped, not values captured here.
     */
    public void showSkinOptionsDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_skin_task_option);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.setCancelable(true);

        setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.message));

        LinearLayout skinEditLayout = dialog.findViewById(R.id.skinEdit);
        LinearLayout skinDressUpLayout = dialog.findViewById(R.id.skinDressUp);
        LinearLayout skinDeleteLayout = dialog.findViewById(R.id.skinDelete);
        View iconClose = dialog.findViewById(R.id.imgClose);

        iconClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        skinEditLayout.setOnClickListener(new EditOptionListener(dialog));
        skinDressUpLayout.setOnClickListener(new DressUpClickListener(dialog));
        skinDeleteLayout.setOnClickListener(new DeleteSkinOptionListener(dialog));
        // Export always goes through requestPermissions. The export dialog opens from
        // onRequestPermissionsResult under exportPermissionRequest, and a denial shows a snackbar
        // instead.
        dialog.findViewById(R.id.skinExport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                ActivityCompat.requestPermissions(CategoryActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, exportPermissionRequest);
            }
        });

        // These id rules must match ConfirmDeleteListener. Delete is offered only when an edited
        // copy exists under the same id the delete will use. Categories 0 to 3 use the daily id;
        // other categories use the asset id or the numeric id.
        if (currentCategory != 4) {
            if (currentSkins.size() > 0) {

                // The page index is valid for currentSkins because the attached SkinPagerAdapter
                // was built from this list.
                SkinVR s = currentSkins.get(skinPager.getCurrentItem());
                String skinId = "";
                if (currentCategory == 0 || currentCategory == 1 || currentCategory == 2 || currentCategory == 3) {
                    skinId = s.getDaily_free_id();
                } else {
                    if (s.isAssets()) {
                        skinId = s.getAssets_id();
                    } else {
                        skinId = s.getId() + "";
                    }
                }

                if (skinId.length() > 0) {
                    if (databaseHelper.countWorkSkins(skinId) > 0) {
                        skinDeleteLayout.setVisibility(View.VISIBLE);
                    } else {
                        skinDeleteLayout.setVisibility(View.GONE);
                    }
                } else {
                    skinDeleteLayout.setVisibility(View.GONE);
                }

            }
        } else {
            // Saved skins carry their own image id, the key under which they are stored in the
            // work table.
            if (savedSkins.size() > 0) {
                String skinId = savedSkins.get(skinPager.getCurrentItem()).getImageId();
                if (skinId.length() > 0) {
                    if (databaseHelper.countWorkSkins(skinId) > 0) {
                        skinDeleteLayout.setVisibility(View.VISIBLE);
                    } else {
                        skinDeleteLayout.setVisibility(View.GONE);
                    }
                } else {
                    skinDeleteLayout.setVisibility(View.GONE);
                }
            } else {
                skinDeleteLayout.setVisibility(View.GONE);
            }
        }

        dialog.show();
    }

    /**
     * Only hides waitLayout; a true argument leaves it unchanged.
     */
    void setLoadingVisible(boolean b) {
        if (!b) {
            waitLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The cases fall through. A pick that is not RESULT_OK continues into 1001 and 1002,
        // which only hide the loading view. A RESULT_OK pick whose load throws shows the snackbar
        // and returns.
        switch (requestCode) {

            case pickImageRequestCode:
                if (resultCode == RESULT_OK) {
                    try {

                        // A picked Uri that FileUtils resolves to a file is loaded from that file;
                        // when it returns null, Glide loads the Uri itself.
                        File pickedImage = FileUtils.getFileFromUri(this, data.getData());
                        if (pickedImage != null) {
                            // The signature comes from getUpdateCatch, so Glide's cache key for
                            // this load changes whenever that value changes. The target asks for
                            // 64 by 64 and checks the result itself.
                            Glide.with(this)
                                    .load(pickedImage)
                                    .asBitmap()
                                    .signature(new StringSignature(adCounter.getUpdateCatch() + ""))
                                    .into(new GalleryImageTarget(skinWidth * 4, skinHeight * 2));

                        } else {
                            Glide.with(this)
                                    .load(data.getData())
                                    .asBitmap()
                                    .signature(new StringSignature(adCounter.getUpdateCatch() + ""))
                                    .into(new GalleryImageTarget(skinWidth * 4, skinHeight * 2));
                        }
                        // Returns so that a successful pick does not fall into the 1001 case.
                        return;

                    } catch (Exception e) {
                        showSnackbar(mainFrame, getString(R.string.something_went_wrong));
                        return;
                    }
                }
                // falls through
            case 1001:
                // 1001 with RESULT_OK records hintShown in adCounter, hides the loading view and
                // refreshes the banner, then returns before 1002.
                if (resultCode == RESULT_OK) {
                    try {
                        hintShown = true;
                        adCounter.setHintShown(hintShown);
                        setLoadingVisible(false);
                        refreshBannerAd();
                    } catch (Exception e) {
                        e.printStackTrace();
                        setLoadingVisible(false);
                    }
                    return;
                } else {
                    setLoadingVisible(false);
                }
                // falls through
            case 1002:
                // 1002 with RESULT_OK records dialogShown, which makes a later onCreate rebuild
                // the pager adapter for the current page.
                if (resultCode == RESULT_OK) {
                    try {
                        dialogShown = true;
                        adCounter.setDialogShown(dialogShown);
                        setLoadingVisible(false);

                    } catch (Exception e) {
                        e.printStackTrace();
                        setLoadingVisible(false);
                    }
                } else {
                    setLoadingVisible(false);
                }
                break;
        }

    }

    /**
     * getIntent() keeps returning the first intent, because setIntent is not called here. So the
     * isdailyfreeskin extra is only checked in onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * super.onDestroy runs first; any exception from Glide's teardown is printed and ignored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            Glide.with(this).onDestroy();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Creates a new adapter instead of notifying the old one, because each adapter copies
     * currentSkins.size() into count when it is built. Call it only after currentSkins holds the
     * new list. ViewPager raises an offscreen limit below 1 to 1.
     */
    public void refreshPagerAdapter() {
        skinAdapter = new SkinPagerAdapter(getSupportFragmentManager(), CategoryActivity.this, currentCategory);
        skinPager.setAdapter(skinAdapter);
        skinPager.setCurrentItem(0);
        skinPager.setOffscreenPageLimit(0);
    }

    /**
     * The first-run flag is cleared as soon as the dialog shows, so the hint appears at most once,
     * even if it is closed by back or an outside tap.
     */
    public void showEditHint() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_hint_1);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.setCancelable(true);
        setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.message));
        dialog.findViewById(R.id.buttonGetIt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        adCounter.setFirstTimeHintPager(false);
    }

    /**
     * Returns the file names under skins/ plus folder in the app assets. On IOException it returns
     * an empty ArrayList. On success the list comes from Arrays.asList, so it is fixed size and
     * callers must not add or remove entries.
     */
    public List<String> listAssetSkins(String folder) {
        List<String> itemList = new ArrayList<String>();
        try {
            itemList = Arrays.asList(getAssets().list("skins/" + folder));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return itemList;
    }

    /**
     * Removes every occurrence of categoryKey from tokenPartA and appends
     * DressUpActivity.buildKeyOne(). replace matches literal text, not a regex.
     */
    public static String buildTokenA() {
        return CategoryActivity.tokenPartA.replace(categoryKey, "") + DressUpActivity.buildKeyOne();
    }

    /**
     * Same as buildTokenA, but with tokenPartB and DressUpActivity.buildKeyTwo().
     */
    public static String buildTokenB() {
        return CategoryActivity.tokenPartB.replace(categoryKey, "") + DressUpActivity.buildKeyTwo();
    }

    /**
     * The hidden secret's parts are not part of this build: both are empty, so decryptSecret()
     * returns "".
     */
    public static String getEncryptedSecret() {
        return "";
    }

    public static String getSecretKeyPrefix() {
        return "";
    }

    /**
     * Both animations last 500 ms. Their listeners are empty, so nothing runs at start, end or
     * repeat.
     */
    public void initAnimations() {
        fadeOutAnimation = new AlphaAnimation(1, 0);
        fadeOutAnimation.setDuration(500);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        fadeInAnimation = new AlphaAnimation(0, 1);
        fadeInAnimation.setDuration(500);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Asks any app that handles ACTION_GET_CONTENT for an image; the pick arrives in
     * onActivityResult under pickImageRequestCode. If no app can handle it, startActivityForResult
     * throws and a snackbar asks the user to install a file picker.
     */
    public void openImagePicker() {
        try {
            Intent chooseIntent = new Intent();
            chooseIntent.setType("image/*");
            chooseIntent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(chooseIntent, pickImageRequestCode);
        } catch (Exception e) {
            showSnackbar(mainFrame, getString(R.string.you_need_to_install_file_picker));
        }
    }

    /**
     * Checks WRITE_EXTERNAL_STORAGE for this process. The gallery button uses the answer to choose
     * between opening the picker and requesting the permission.
     */
    public boolean hasStoragePermission() {
        return checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * An empty grantResults, as from a cancelled request, counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Reached after the gallery button's request; a grant opens the picker at once.
            case galleryPermissionRequest:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    openImagePicker();
                } else {
                    // permission denied
                    showSnackbar(mainFrame, getString(R.string.permission_denied));
                }
                break;
            // Reached after the export option's request; a grant opens the format choice dialog.
            case exportPermissionRequest:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    showExportDialog();
                } else {
                    // permission denied
                    showSnackbar(mainFrame, getString(R.string.permission_denied));
                }
                break;
        }
    }

    /**
     * The search dialog is widened to full width after its content is set. The keyboard search
     * action and the search button both end in searchSkinByName with the trimmed text.
     */
    public void showSearchDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_search_skin);
        dialog.setCancelable(true);
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.message));

        // Copies the current window attributes first, so that only width and height change when
        // they are set back.
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        wmlp.copyFrom(window.getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(wmlp);

        dialog.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        EditText searchField = dialog.findViewById(R.id.et_searchname);
        searchField.setOnEditorActionListener(new SearchEditorListener(searchField, dialog));
        dialog.findViewById(R.id.search_skin).setOnClickListener(new SearchClickListener(searchField, dialog));

        dialog.show();
    }

    /**
     * Appends the user name to ApiConfig.skinSearchUrl without change and loads it at 64 by 64.
     * SearchSkinImageTarget closes the dialog on success and decides whether the image can be
     * edited.
     */
    public void searchSkinByName(Dialog dialog, String userName) {
        Glide.with(this)
                .load(ApiConfig.skinSearchUrl + userName)
                .asBitmap()
                .signature(new StringSignature(adCounter.getUpdateCatch() + ""))
                .into(new SearchSkinImageTarget(skinWidth * 4, skinHeight * 2, dialog));
    }

    /**
     * Maps category codes 8 to 16 to the server category ids that filterSkinsByCategory compares
     * against. The ids are not in code order: 8 gives 4, 11 gives 1 and 12 gives 5. Any other code
     * keeps the default 4, the same as human.
     */
    public String categoryIdFor(int category) {
        String catId = "4";
        switch (category) {

            case 8:
                catId = "4";
                break;
            case 9:
                catId = "3";
                break;
            case 10:
                catId = "2";
                break;
            case 11:
                catId = "1";
                break;
            case 12:
                catId = "5";
                break;
            case 13:
                catId = "6";
                break;
            case 14:
                catId = "7";
                break;
            case 15:
                catId = "8";
                break;
            case 16:
                catId = "9";
                break;
        }
        return catId;
    }

    /**
     * Upper-case name placed inside asset ids, as in ASSETS_HUMAN_ followed by the file name. Like
     * categoryFolder, it defaults to HUMAN for codes outside 8 to 16. Changing a name changes the
     * ids under which edited asset skins are found in the database.
     */
    public String categoryEnumName(int category) {
        String catName = "HUMAN";
        switch (category) {

            case 8:
                catName = "HUMAN";
                break;
            case 9:
                catName = "GAMING";
                break;
            case 10:
                catName = "ROBOT";
                break;
            case 11:
                catName = "FAMOUS_PEOPLE";
                break;
            case 12:
                catName = "EXPERIMENTAL";
                break;
            case 13:
                catName = "CARTOON";
                break;
            case 14:
                catName = "ANIMAL";
                break;
            case 15:
                catName = "OTHER";
                break;
            case 16:
                catName = "ANY_CATEGORY";
                break;
        }
        return catName;
    }

    /**
     * Request codes for onRequestPermissionsResult. As final ints with constant values they can
     * serve as case labels, and they must differ from each other.
     */
    private final int galleryPermissionRequest = 1;
    private final int exportPermissionRequest = 2;
    /**
     * Last category id and asset folder computed by filterSkinsByCategory. Both are set only in
     * its bundled-category branch, so they keep their old values after codes 1 to 3.
     */
    private String categoryId = "";
    private String assetFolder = "";
    /**
     * Codes: 0 daily, 1 new, 2 hot, 3 popular (server lists), 4 saved work, 8 to 16 bundled
     * categories. Most branches test for 4 and for 0 to 3, and treat anything else as a bundled
     * category.
     */
    int currentCategory = 0;
    /**
     * Mirrors of the adCounter flags. dialogShown turns true through the 1002 result and hintShown
     * through the 1001 result.
     */
    boolean dialogShown = false;
    boolean hintShown = false;
    private boolean openedFromDailyFree = false;

    /**
     * True for ids above adCounter.getLastCount(). Example: with a last count of 120, id 121
     * passes and id 120 does not.
     */
    private boolean isBeyondLimit(long skinId) {
        return skinId > adCounter.getLastCount();
    }

    /**
     * Builds a new list from skinVRS according to the current code. Code 1 keeps ids above the
     * last count; 2 keeps special_tag 2; 3 keeps special_tag 1. Any other code keeps entries whose
     * category_id equals categoryIdFor(code), then appends one SkinVR for each bundled asset file.
     * String.matches treats the argument as a regex but must match the whole string, so a tag of
     * 12 does not match 1. The input list is not changed.
     */
    public ArrayList<SkinVR> filterSkinsByCategory(ArrayList<SkinVR> skinVRS) {
        ArrayList<SkinVR> filtered = new ArrayList<>();
        if (currentCategory == 1) {
            for (int i = 0; i < skinVRS.size(); i++) {
                if (isBeyondLimit(skinVRS.get(i).getId())) {
                    filtered.add(skinVRS.get(i));
                }
            }
        } else if (currentCategory == 2) {
            for (int i = 0; i < skinVRS.size(); i++) {
                if (skinVRS.get(i).getSpecial_tag().matches("2")) {
                    filtered.add(skinVRS.get(i));
                }
            }
        } else if (currentCategory == 3) {
            for (int i = 0; i < skinVRS.size(); i++) {
                if (skinVRS.get(i).getSpecial_tag().matches("1")) {
                    filtered.add(skinVRS.get(i));
                }
            }
        } else {
            categoryId = categoryIdFor(currentCategory);
            for (int i = 0; i < skinVRS.size(); i++) {
                if (skinVRS.get(i).getCategory_id().matches(categoryId)) {
                    filtered.add(skinVRS.get(i));
                }
            }
            assetFolder = categoryFolder(currentCategory);
            assetSkinNames = listAssetSkins(assetFolder);
            for (int i = 0; i < assetSkinNames.size(); i++) {
                SkinVR skinVR = new SkinVR();
                skinVR.setAssets(true);
                // An asset id joins the enum name and the file name: code 14 with a file fox.png
                // gives ASSETS_ANIMAL_fox.png. This id keys edited copies in the database, so
                // renaming an asset file loses the link to its edited copy.
                skinVR.setAssets_id("ASSETS_" + categoryEnumName(currentCategory) + "_" + assetSkinNames.get(i));
                skinVR.setCategory_id(categoryId);
                skinVR.setSkin_name(assetSkinNames.get(i));
                skinVR.setSpecial_tag("0");
                filtered.add(skinVR);
            }
        }
        return filtered;
    }

    /**
     * Pages over savedSkins. count is copied when the adapter is built, so a change to savedSkins
     * needs a new adapter, which is what the work button and DeleteSkinTask create.
     * FragmentStatePagerAdapter keeps only saved state for pages that are off screen.
     */
    public class SavedSkinPagerAdapter extends FragmentStatePagerAdapter {

        Context context;
        int count = 0;

        public SavedSkinPagerAdapter(FragmentManager fm, Context cntx) {
            super(fm);
            context = cntx;
            count = savedSkins.size();
        }

        /**
         * A NullPointerException thrown by the superclass's finishUpdate is caught and printed to
         * standard output, so paging continues.
         */
        @Override
        public void finishUpdate(ViewGroup container) {
            try {
                super.finishUpdate(container);
            } catch (NullPointerException nullPointerException) {
                System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
            }
        }

        @Override
        public int getCount() {
            return count;
        }

        /**
         * POSITION_NONE makes ViewPager drop and recreate every page whenever the data set is
         * reported changed.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Passes the skin as Gson JSON in the objPath argument, and the fragment parses it back,
         * so Skin must survive a Gson round trip.
         */
        @Override
        public Fragment getItem(int position) {
            SavedSkinFragment fragment = new SavedSkinFragment();
            Bundle arguments = new Bundle();
            arguments.putInt("position", position);
            arguments.putString("objPath", gson.toJson(savedSkins.get(position)));
            fragment.setArguments(arguments);
            return fragment;
        }
    }

    /**
     * Pages over currentSkins and remembers the category code given at construction; each fragment
     * uses that code to pick its asset folder.
     */
    public class SkinPagerAdapter extends FragmentStatePagerAdapter {

        int count = 0;
        Context context;
        int category = 0;

        public SkinPagerAdapter(FragmentManager fm, Context cntx, int category) {
            super(fm);
            context = cntx;
            this.category = category;
            count = currentSkins.size();
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            try {
                super.finishUpdate(container);
            } catch (NullPointerException nullPointerException) {
                System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
            }
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            SkinVrPageFragment fragment = new SkinVrPageFragment();
            Bundle arguments = new Bundle();
            arguments.putInt("position", position);
            // Stored under listSelectedPosition, which SkinVrPageFragment reads back as the
            // category code for categoryFolder.
            arguments.putInt("listSelectedPosition", category);
            arguments.putString("objPath", gson.toJson(currentSkins.get(position)));
            fragment.setArguments(arguments);
            return fragment;
        }
    }

    /**
     * Deletes one skin id from both the skin table and the work table off the main thread, then
     * rebuilds the pager. doInBackground and onPostExecute only forward to deleteInBackground and
     * refreshAfterDelete.
     */
    class DeleteSkinTask extends AsyncTask<String, String, String> {

        String skinId = "";

        int pagePosition;

        /**
         * Runs on the AsyncTask worker thread and touches only the database. Each delete runs only
         * when its count is above zero, so an id present in just one table is handled.
         */
        protected String deleteInBackground(String... args) {
            if (databaseHelper.countSkins(skinId) > 0) {
                databaseHelper.deleteSkin(skinId);
            }
            if (databaseHelper.countWorkSkins(skinId) > 0) {
                databaseHelper.deleteWorkSkin(skinId);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * pagePosition is the page that was shown when the delete was confirmed; the refresh
         * returns to it.
         */
        public DeleteSkinTask(String skinId, int pagePosition) {
            this.skinId = skinId;
            this.pagePosition = pagePosition;
        }

        /**
         * Runs from onPostExecute on the main thread. Outside category 4 the rebuilt list comes
         * from allSkins and the asset folders, which the delete does not change, so pagePosition
         * still exists. Categories 0 to 3 keep their server-loaded list, which refiltering would
         * replace.
         */
        protected void refreshAfterDelete(String result) {
            super.onPostExecute(result);
            showSnackbar(mainFrame, getString(R.string.skin_work_removed));
            if (currentCategory != 4) {
                if (currentCategory != 0 && currentCategory != 1 && currentCategory != 2 && currentCategory != 3) {
                    currentSkins = filterSkinsByCategory(allSkins);
                }
                skinAdapter = new SkinPagerAdapter(getSupportFragmentManager(), CategoryActivity.this, currentCategory);
                skinPager.setAdapter(skinAdapter);
                skinPager.setCurrentItem(pagePosition);
                skinPager.setOffscreenPageLimit(0);
            } else {
                // Category 4 reloads the work list, which no longer holds the deleted skin, and
                // moves back one page. Example: deleting page 3 lands on page 2, while deleting
                // page 0 asks for -1, which ViewPager treats as 0. The arrows then follow the page
                // the pager actually shows.
                savedSkins = (ArrayList<Skin>) databaseHelper.loadWorkSkins();
                if (savedSkins.size() > 0) {
                    noSkinView.setVisibility(View.GONE);
                    skinPager.setVisibility(View.VISIBLE);
                    //updating adapter
                    savedSkinAdapter = new SavedSkinPagerAdapter(getSupportFragmentManager(), CategoryActivity.this);
                    skinPager.setAdapter(savedSkinAdapter);
                    if (savedSkins.size() > 0) {
                        skinPager.setCurrentItem(pagePosition - 1);
                    }
                    skinPager.setOffscreenPageLimit(0);
                } else {
                    noSkinView.setVisibility(View.VISIBLE);
                    skinPager.setVisibility(View.GONE);
                }

                updateNextArrow(skinPager.getCurrentItem());
                updatePrevArrow(skinPager.getCurrentItem());

            }
        }

        protected void handleProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected String doInBackground(String... args) {
            return deleteInBackground(args);
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            handleProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(String result) {
            refreshAfterDelete(result);
        }
    }

    /**
     * Draws one saved skin from its edited bytes; the Skin arrives as JSON in the objPath
     * argument.
     */
    public static class SavedSkinFragment extends Fragment {

        private static Gson gson;
        private ProgressBar progressBar;
        private int position;
        private Bitmap bitmap;
        private Skin skin;
        private ImageView skinImage;

        public SavedSkinFragment() {

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.skin_fragment, container, false);
            gson = new Gson();
            position = getArguments().getInt("position", 0);
            skin = gson.fromJson(getArguments().getString("objPath"), Skin.class);

            progressBar = rootView.findViewById(R.id.progressBarSmall);
            skinImage = rootView.findViewById(R.id.imgSkin);
            progressBar.setVisibility(View.VISIBLE);

            // The decoded bitmap goes straight into the static previewSkin, and the preview is
            // built in the same call, before any other fragment can replace it.
            bitmap = decodeBitmapBytes(skin.getEditedSkinBitMap()); // showing edit version
            previewSkin = bitmap;
            skinImage.setImageBitmap(buildFullPreview());
            progressBar.setVisibility(View.GONE);
            return rootView;
        }
    }

    /**
     * Draws one catalog skin and prefers an edited copy from the database over the original. The
     * lookup id is chosen in the order asset id, daily id, numeric id, matching the keys used by
     * the option listeners.
     */
    public static class SkinVrPageFragment extends Fragment {

        private static Gson gson;
        private int position, category;
        private SkinVR skinVr;
        private ImageView skinImage, editedImage;
        private ProgressBar progressBar;
        private SkinDatabaseHelper skinStore;
        private Bitmap bitmap = null;
        private AppPreferences cacheKeys;

        public SkinVrPageFragment() {

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.skin_fragment, container, false);
            gson = new Gson();
            // Creates its own SkinDatabaseHelper and AppPreferences from the host activity,
            // because a static nested class cannot reach the activity's fields.
            skinStore = new SkinDatabaseHelper(getActivity());
            cacheKeys = new AppPreferences(getActivity());
            position = getArguments().getInt("position", 0);
            category = getArguments().getInt("listSelectedPosition", 0);
            skinVr = gson.fromJson(getArguments().getString("objPath"), SkinVR.class);

            progressBar = rootView.findViewById(R.id.progressBarSmall);
            skinImage = rootView.findViewById(R.id.imgSkin);
            editedImage = rootView.findViewById(R.id.imageViewEdited);

            progressBar.setVisibility(View.VISIBLE);

            String skinId = "";
            if (skinVr.isAssets()) {
                skinId = skinVr.getAssets_id();
            } else if (skinVr.isDailyFree()) {
                skinId = skinVr.getDaily_free_id();
            } else {
                skinId = skinVr.getId() + "";
            }

            // When an edited copy exists, it is shown and the edited marker is made visible.
            if (skinStore.countWorkSkins(skinId) > 0) {
                bitmap = decodeBitmapBytes(skinStore.loadWorkSkin(skinId).getEditedSkinBitMap()); // showing edit version
                previewSkin = bitmap;
                skinImage.setImageBitmap(buildFullPreview());
                progressBar.setVisibility(View.GONE);
                editedImage.setVisibility(View.VISIBLE);
            } else {
                editedImage.setVisibility(View.GONE);
                // Bundled skins load synchronously from skins/ plus folder plus name. The folder
                // comes from the category code that the adapter passed in.
                if (skinVr.isAssets()) {
                    bitmap = loadAssetBitmap(getActivity(), "skins/" + categoryFolder(category) + "/" + skinVr.getSkin_name());
                    previewSkin = bitmap;
                    skinImage.setImageBitmap(buildFullPreview());
                    progressBar.setVisibility(View.GONE);
                }
                // Daily-free skins are fetched through Glide at 64 by 64. The spinner is hidden
                // before the load starts, and SkinVrTarget fills the image later. A skin that is
                // neither kind and has no edited copy gets no image and keeps its spinner.
                if (skinVr.isDailyFree()) {
                    progressBar.setVisibility(View.GONE);
                    Glide.with(getActivity())
                            .load(decryptSecret() + skinVr.getSkin_name())
                            .asBitmap()
                            .signature(new StringSignature(cacheKeys.getUpdateCatch() + ""))
                            .into(new SkinVrTarget(skinWidth * 4, skinHeight * 2));
                }
            }

            return rootView;
        }

        /**
         * Glide calls onResourceReady on the main thread, where the static previewSkin is set and
         * read in one call.
         */
        class SkinVrTarget extends SimpleTarget<Bitmap> {

            SkinVrTarget(int w, int h) {
                super(w, h);
            }

            @Override
            public void onResourceReady(final Bitmap resource, GlideAnimation glideAnimation) {
                bitmap = resource;
                previewSkin = bitmap;
                skinImage.setImageBitmap(buildFullPreview());
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Keyboard save path of the save-name dialog. It holds the dialog, its name field and the
     * chosen format so the download target can finish the save later.
     */
    class SaveSkinEditorListener implements TextView.OnEditorActionListener {
         EditText nameField;
         boolean toCompatibleFormat;
         Dialog dialog;

        SaveSkinEditorListener(EditText nameField, boolean toCompatibleFormat, Dialog dialog) {
            this.nameField = nameField;
            this.toCompatibleFormat = toCompatibleFormat;
            this.dialog = dialog;
        }

        /**
         * Only IME_ACTION_DONE is handled. The length check uses the untrimmed text, so a name of
         * only spaces passes and is saved trimmed to empty. With toCompatibleFormat the bitmap
         * goes through toLegacySkin first. A numeric-id skin with no edited copy saves nothing and
         * leaves the dialog open.
         */
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (nameField.getText().toString().length() <= 0) {
                    Toast.makeText(CategoryActivity.this, getString(R.string.please_enter_file_name), Toast.LENGTH_SHORT).show();
                } else {
                    if (currentCategory != 4) {
                        // Categories 0 to 3 save the edited copy under the daily id if there is
                        // one; otherwise they download the original, and the target finishes the
                        // save later.
                        if (currentCategory == 0 || currentCategory == 1 || currentCategory == 2 || currentCategory == 3) {
                            if (currentSkins.size() > 0) {
                                SkinVR s = currentSkins.get(skinPager.getCurrentItem());
                                if (databaseHelper.countWorkSkins(s.getDaily_free_id() + "") > 0) {
                                    Skin skin = databaseHelper.loadWorkSkin(s.getDaily_free_id() + "");
                                    Bitmap b = decodeBitmapBytes(skin.getEditedSkinBitMap()); // showing edit version
                                    if (b != null) {
                                        if (toCompatibleFormat) {
                                            b = toLegacySkin(b);
                                        }
                                        app.setSkinBitmap(b);
                                        saveSkinToGallery(b, nameField.getText().toString().trim(), mainFrame);
                                        dialog.dismiss();
                                        showInterstitial();
                                    }
                                } else {
                                    Glide.with(CategoryActivity.this)
                                            .load(decryptSecret() + s.getSkin_name())
                                            .asBitmap()
                                            .signature(new StringSignature(adCounter.getUpdateCatch() + ""))
                                            .into(new SaveSkinEditorImageTarget(skinWidth * 4, skinHeight * 2));
                                }
                            }
                        } else {
                            // Bundled categories: for an asset skin, the edited copy under the
                            // asset id wins, then the bundled file. For a numeric-id skin, only an
                            // edited copy can be saved.
                            if (currentSkins.size() > 0) {
                                SkinVR s = currentSkins.get(skinPager.getCurrentItem());
                                if (s.isAssets()) {
                                    if (databaseHelper.countWorkSkins(s.getAssets_id()) > 0) {
                                        Skin skin = databaseHelper.loadWorkSkin(s.getAssets_id());
                                        Bitmap b = decodeBitmapBytes(skin.getEditedSkinBitMap()); // showing edit version
                                        if (b != null) {
                                            if (toCompatibleFormat) {
                                                b = toLegacySkin(b);
                                            }
                                            app.setSkinBitmap(b);
                                            saveSkinToGallery(b, nameField.getText().toString().trim(), mainFrame);
                                            dialog.dismiss();
                                            showInterstitial();
                                        }
                                    } else {
                                        Bitmap b = loadAssetBitmap(CategoryActivity.this, "skins/" + categoryFolder(currentCategory) + "/" + s.getSkin_name());
                                        if (b != null) {
                                            if (toCompatibleFormat) {
                                                b = toLegacySkin(b);
                                            }
                                            app.setSkinBitmap(b);
                                            saveSkinToGallery(b, nameField.getText().toString().trim(), mainFrame);
                                            dialog.dismiss();
                                            showInterstitial();
                                        }
                                    }
                                } else {
                                    if (databaseHelper.countWorkSkins(s.getId() + "") > 0) {
                                        Skin skin = databaseHelper.loadWorkSkin(s.getId() + "");
                                        Bitmap b = decodeBitmapBytes(skin.getEditedSkinBitMap()); // showing edit version
                                        if (b != null) {
                                            if (toCompatibleFormat) {
                                                b = toLegacySkin(b);
                                            }
                                            app.setSkinBitmap(b);
                                            saveSkinToGallery(b, nameField.getText().toString().trim(), mainFrame);
                                            dialog.dismiss();
                                            showInterstitial();
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Category 4 saves the edited bytes of the saved skin on the current page.
                        if (savedSkins.size() > 0) {
                            Skin skin = savedSkins.get(skinPager.getCurrentItem());
                            Bitmap b = decodeBitmapBytes(skin.getEditedSkinBitMap()); // showing edit version
                            if (b != null) {
                                if (toCompatibleFormat) {
                                    b = toLegacySkin(b);
                                }
                                app.setSkinBitmap(b);
                                saveSkinToGallery(b, nameField.getText().toString().trim(), mainFrame);
                                dialog.dismiss();
                                showInterstitial();
                            }
                        }
                    }
                }
                // Returns true for DONE whether or not a save happened; any other action returns
                // false and is left to the system.
                handled = true;
            }
            return handled;
        }

        /**
         * Finishes a save after the original has been downloaded. The name is read from nameField
         * when the image arrives, so changes made while waiting are used.
         */
        class SaveSkinEditorImageTarget extends SimpleTarget<Bitmap> {

            SaveSkinEditorImageTarget(int width, int height) {
                super(width, height);
            }

            @Override
            public void onResourceReady(final Bitmap resource, GlideAnimation glideAnimation) {
                if (resource != null) {
                    Bitmap b = resource;
                    if (toCompatibleFormat) {
                        b = toLegacySkin(b);
                    }
                    app.setSkinBitmap(b);
                    saveSkinToGallery(b, nameField.getText().toString().trim(), mainFrame);
                    dialog.dismiss();
                    showInterstitial();
                }
            }
        }
    }

    /**
     * Button save path of the save-name dialog. It is built with the same three values as the
     * keyboard listener and checks no action id.
     */
    class SaveSkinClickListener implements View.OnClickListener {
         EditText nameField;
         boolean toCompatibleFormat;
         Dialog dialog;

        SaveSkinClickListener(EditText nameField, boolean toCompatibleFormat, Dialog dialog) {
            this.nameField = nameField;
            this.toCompatibleFormat = toCompatibleFormat;
            this.dialog = dialog;
        }

        /**
         * Same branches as the keyboard path. Here only server-list saves and downloaded saves call
         * showInterstitial; asset, numeric-id and saved-skin saves do not.
         */
        @Override
        public void onClick(View view) {
            if (nameField.getText().toString().length() <= 0) {
                Toast.makeText(CategoryActivity.this, getString(R.string.please_enter_file_name), Toast.LENGTH_SHORT).show();
            } else {
                if (currentCategory != 4) {
                    if (currentCategory == 0 || currentCategory == 1 || currentCategory == 2 || currentCategory == 3) {
                        if (currentSkins.size() > 0) {
                            SkinVR s = currentSkins.get(skinPager.getCurrentItem());
                            if (databaseHelper.countWorkSkins(s.getDaily_free_id() + "") > 0) {
                                Skin skin = databaseHelper.loadWorkSkin(s.getDaily_free_id() + "");
                                Bitmap b = decodeBitmapBytes(skin.getEditedSkinBitMap()); // showing edit version
                                if (b != null) {
                                    if (toCompatibleFormat) {
                                        b = toLegacySkin(b);
                                    }
                                    app.setSkinBitmap(b);
                                    saveSkinToGallery(b, nameField.getText().toString().trim(), mainFrame);
                                    dialog.dismiss();
                                    showInterstitial();
                                }
                            } else {
                                Glide.with(CategoryActivity.this)
                                        .load(decryptSecret() + s.getSkin_name())
                                        .asBitmap()
                                        .signature(new StringSignature(adCounter.getUpdateCatch() + ""))
                                        .into(new SaveSkinImageTarget(skinWidth * 4, skinHeight * 2));
                            }
                        }
                    } else {
                        if (currentSkins.size() > 0) {
                            SkinVR s = currentSkins.get(skinPager.getCurrentItem());
                            if (s.isAssets()) {
                                if (databaseHelper.countWorkSkins(s.getAssets_id()) > 0) {
                                    Skin skin = databaseHelper.loadWorkSkin(s.getAssets_id());
                                    Bitmap b = decodeBitmapBytes(skin.getEditedSkinBitMap());
                                    if (b != null) {
                                        if (toCompatibleFormat) {
                                            b = toLegacySkin(b);
                                        }
                                        app.setSkinBitmap(b);
                                        saveSkinToGallery(b, nameField.getText().toString().trim(), mainFrame);
                                        dialog.dismiss();
                                    }
                                } else {
                                    Bitmap b = loadAssetBitmap(CategoryActivity.this, "skins/" + categoryFolder(currentCategory) + "/" + s.getSkin_name());
                                    if (b != null) {
                                        if (toCompatibleFormat) {
                                            b = toLegacySkin(b);
                                        }
                                        app.setSkinBitmap(b);
                                        saveSkinToGallery(b, nameField.getText().toString().trim(), mainFrame);
                                        dialog.dismiss();
                                    }
                                }
                            } else {
                                if (databaseHelper.countWorkSkins(s.getId() + "") > 0) {
                                    Skin skin = databaseHelper.loadWorkSkin(s.getId() + "");
                                    Bitmap b = decodeBitmapBytes(skin.getEditedSkinBitMap()); // showing edit version
                                    if (b != null) {
                                        if (toCompatibleFormat) {
                                            b = toLegacySkin(b);
                                        }
                                        app.setSkinBitmap(b);
                                        saveSkinToGallery(b, nameField.getText().toString().trim(), mainFrame);
                                        dialog.dismiss();
                                    }
                                }
                            }

                        }
                    }
                } else {
                    if (savedSkins.size() > 0) {
                        Skin skin = savedSkins.get(skinPager.getCurrentItem());
                        Bitmap b = decodeBitmapBytes(skin.getEditedSkinBitMap()); // showing edit version
                        if (b != null) {
                            if (toCompatibleFormat) {
                                b = toLegacySkin(b);
                            }
                            app.setSkinBitmap(b);
                            saveSkinToGallery(b, nameField.getText().toString().trim(), mainFrame);
                            dialog.dismiss();
                        }
                    }
                }
            }
        }

        /**
         * Works like the keyboard path's target: it calls toLegacySkin if asked, saves under the
         * trimmed name read on arrival, dismisses the dialog and requests an interstitial.
         */
        class SaveSkinImageTarget extends SimpleTarget<Bitmap> {

            SaveSkinImageTarget(int width, int height) {
                super(width, height);
            }

            @Override
            public void onResourceReady(final Bitmap resource, GlideAnimation glideAnimation) {
                if (resource != null) {
                    Bitmap b = resource;
                    if (toCompatibleFormat) {
                        b = toLegacySkin(b);
                    }
                    app.setSkinBitmap(b);
                    saveSkinToGallery(b, nameField.getText().toString().trim(), mainFrame);
                    dialog.dismiss();
                    showInterstitial();
                }
            }
        }
    }

    /**
     * Handles the searched skin image. The search dialog stays open when the load fails and closes
     * on any successful load, even if the image is then rejected.
     */
    class SearchSkinImageTarget extends SimpleTarget<Bitmap> {

         Dialog dialog;

        SearchSkinImageTarget(int width, int height, Dialog dialog) {
            super(width, height);
            this.dialog = dialog;
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            super.onLoadFailed(e, errorDrawable);
            Toast.makeText(CategoryActivity.this, getString(R.string.not_found), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResourceReady(final Bitmap resource, GlideAnimation glideAnimation) {
            dialog.dismiss();
            Bitmap b = resource;
            boolean ok = false;
            // Accepts any image 64 tall without checking its width, passes 64 by 32 through
            // toModernSkin, and rejects everything else. Example: 64 by 64 passes, 64 by 32 is
            // converted, and 128 by 128 shows not found.
            if (b.getHeight() == 64) {
                ok = true;
            } else if (b.getWidth() == 64 && b.getHeight() == 32) {
                b = toModernSkin(b);
                ok = true;
            }
            if (ok) {
                Intent searchIntent = new Intent(CategoryActivity.this, EditorActivity.class);
                searchIntent.putExtra("searchIntent", encodeToBase64(b));
                startActivity(searchIntent);
                finish();
            } else {
                Toast.makeText(CategoryActivity.this, getString(R.string.not_found), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Checks the network first, then a non-blank name; the search text is trimmed before it is
     * used.
     */
    class SearchClickListener implements View.OnClickListener {
         EditText searchField;
         Dialog searchDialog;

        SearchClickListener(EditText searchField, Dialog searchDialog) {
            this.searchField = searchField;
            this.searchDialog = searchDialog;
        }

        @Override
        public void onClick(View view) {
            if (!isNetworkAvailable()) {
                Toast.makeText(CategoryActivity.this, getString(R.string.internet_not_available), Toast.LENGTH_SHORT).show();
            } else if (searchField.getText().toString().trim().length() > 0) {
                searchSkinByName(searchDialog, searchField.getText().toString().trim());
            } else {
                Toast.makeText(CategoryActivity.this, getString(R.string.please_enter_user_name), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The network check comes before the action check, so any editor action while offline shows
     * the toast and returns false. Only IME_ACTION_SEARCH is consumed.
     */
    class SearchEditorListener implements TextView.OnEditorActionListener {
         EditText searchField;
         Dialog searchDialog;

        SearchEditorListener(EditText searchField, Dialog searchDialog) {
            this.searchField = searchField;
            this.searchDialog = searchDialog;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            if (!isNetworkAvailable()) {
                Toast.makeText(CategoryActivity.this, getString(R.string.internet_not_available), Toast.LENGTH_SHORT).show();
            } else {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (searchField.getText().toString().trim().length() > 0) {
                        searchSkinByName(searchDialog, searchField.getText().toString().trim());
                    } else {
                        Toast.makeText(CategoryActivity.this, getString(R.string.please_enter_user_name), Toast.LENGTH_SHORT).show();
                    }
                    handled = true;
                }
            }
            return handled;
        }
    }

    /**
     * Checks a gallery image before opening the editor. The width must be 64; height 64 is used as
     * it is, and height 32 goes through toModernSkin. Example: a 64 by 48 image, or any image not
     * 64 wide, shows the proper-image snackbar.
     */
    class GalleryImageTarget extends SimpleTarget<Bitmap> {

        GalleryImageTarget(int width, int height) {
            super(width, height);
        }

        @Override
        public void onResourceReady(final Bitmap resource, GlideAnimation glideAnimation) {
            if (resource.getWidth() == skinWidth * 4) {
                boolean ok = false;
                Bitmap b = resource;
                if (b.getWidth() == skinWidth * 4 && b.getHeight() == skinHeight * 2) {
                    ok = true;
                } else if (b.getWidth() == skinWidth * 4 && b.getHeight() == skinHeight) {
                    b = toModernSkin(b);
                    ok = true;
                }
                if (ok) {
                    Intent galleryIntent = new Intent(CategoryActivity.this, EditorActivity.class);
                    // The bitmap goes to EditorActivity as encodeToBase64 text under
                    // galleryIntent, and this activity finishes.
                    galleryIntent.putExtra("galleryIntent", encodeToBase64(b));
                    startActivity(galleryIntent);
                    finish();
                } else {
                    showSnackbar(mainFrame, getString(R.string.please_select_proper_image));
                }
            } else {
                showSnackbar(mainFrame, getString(R.string.please_select_proper_image));
            }
        }
    }

    /**
     * Opens the editor for the current skin, taking the edited copy first, the same order the
     * preview uses.
     */
    class EditOptionListener implements View.OnClickListener {

         Dialog dialog;

        EditOptionListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            dialog.dismiss();
            if (currentCategory != 4) {
                // Server-list skins use the edited copy under the daily id if one exists.
                // Otherwise the original is downloaded, and EditImageTarget opens the editor with
                // the daily id as image_id.
                if (currentCategory == 0 || currentCategory == 1 || currentCategory == 2 || currentCategory == 3) {
                    if (currentSkins.size() > 0) {
                        SkinVR s = currentSkins.get(skinPager.getCurrentItem());
                        if (databaseHelper.countWorkSkins(s.getDaily_free_id() + "") > 0) {
                            Skin skin = databaseHelper.loadWorkSkin(s.getDaily_free_id() + "");
                            Bitmap b = decodeBitmapBytes(skin.getEditedSkinBitMap()); // showing edit version
                            if (b != null) {
                                Intent editIntent = new Intent(CategoryActivity.this, EditorActivity.class);
                                editIntent.putExtra("skinIntent", encodeToBase64(b));
                                editIntent.putExtra("image_id", skin.getImageId());
                                startActivity(editIntent);
                                finish();
                            }
                        } else {
                            Glide.with(CategoryActivity.this)
                                    .load(decryptSecret() + s.getSkin_name())
                                    .asBitmap()
                                    .signature(new StringSignature(adCounter.getUpdateCatch() + ""))
                                    .into(new EditImageTarget(skinWidth * 4, skinHeight * 2, s));
                        }

                    }
                } else {
                    // Bundled categories go through openEditorForSelected.
                    openEditorForSelected();
                }
            } else {
                if (savedSkins.size() > 0) {
                    Skin skin = savedSkins.get(skinPager.getCurrentItem());
                    Bitmap skinBitmap = decodeBitmapBytes(skin.getEditedSkinBitMap()); // showing edit version
                    if (skinBitmap != null) {
                        Intent editorIntent = new Intent(CategoryActivity.this, EditorActivity.class);
                        editorIntent.putExtra("skinIntent", encodeToBase64(skinBitmap));
                        editorIntent.putExtra("image_id", skin.getImageId());
                        startActivity(editorIntent);
                        finish();
                    }
                }
            }

        }

        /**
         * Keeps the SkinVR so that its daily id can be sent when the download arrives.
         */
        class EditImageTarget extends SimpleTarget<Bitmap> {

            SkinVR s;

            EditImageTarget(int width, int height, SkinVR s) {
                super(width, height);
                this.s = s;
            }

            @Override
            public void onResourceReady(final Bitmap resource, GlideAnimation glideAnimation) {
                if (resource != null) {
                    Intent editorIntent = new Intent(CategoryActivity.this, EditorActivity.class);
                    editorIntent.putExtra("skinIntent", encodeToBase64(resource));
                    editorIntent.putExtra("image_id", s.getDaily_free_id() + "");
                    startActivity(editorIntent);
                    finish();
                }
            }
        }
    }

    /**
     * Follows the same source rules as EditOptionListener but starts DressUpActivity with the
     * dressIntent and dressIntentSkinID extras.
     */
    class DressUpClickListener implements View.OnClickListener {

         Dialog dialog;

        DressUpClickListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            dialog.dismiss();
            if (currentCategory != 4) {
                if (currentCategory == 0 || currentCategory == 1 || currentCategory == 2 || currentCategory == 3) {
                    if (currentSkins.size() > 0) {
                        SkinVR s = currentSkins.get(skinPager.getCurrentItem());
                        if (databaseHelper.countWorkSkins(s.getDaily_free_id() + "") > 0) {
                            Skin skin = databaseHelper.loadWorkSkin(s.getDaily_free_id() + "");
                            Bitmap b = decodeBitmapBytes(skin.getEditedSkinBitMap()); // showing edit version
                            if (b != null) {
                                Intent intent = new Intent(CategoryActivity.this, DressUpActivity.class);
                                intent.putExtra("dressIntent", encodeToBase64(b));
                                intent.putExtra("dressIntentSkinID", skin.getImageId());
                                startActivity(intent);
                                finish();
                            }
                        } else {

                            Glide.with(CategoryActivity.this)
                                    .load(decryptSecret() + s.getSkin_name())
                                    .asBitmap()
                                    .signature(new StringSignature(adCounter.getUpdateCatch() + ""))
                                    .into(new DressUpImageTarget(skinWidth * 4, skinHeight * 2, s));
                        }

                    }
                } else {
                    openDressUpForSelected();
                }
            } else {
                if (savedSkins.size() > 0) {
                    Skin skin = savedSkins.get(skinPager.getCurrentItem());
                    Bitmap b = decodeBitmapBytes(skin.getEditedSkinBitMap()); // showing edit version
                    if (b != null) {
                        Intent intent = new Intent(CategoryActivity.this, DressUpActivity.class);
                        intent.putExtra("dressIntent", encodeToBase64(b));
                        intent.putExtra("dressIntentSkinID", skin.getImageId());
                        startActivity(intent);
                        finish();
                    }
                }
            }
        }

        class DressUpImageTarget extends SimpleTarget<Bitmap> {

            SkinVR s;

            DressUpImageTarget(int width, int height, SkinVR s) {
                super(width, height);
                this.s = s;
            }

            @Override
            public void onResourceReady(final Bitmap resource, GlideAnimation glideAnimation) {
                if (resource != null) {
                    Intent intent = new Intent(CategoryActivity.this, DressUpActivity.class);
                    intent.putExtra("dressIntent", encodeToBase64(resource));
                    intent.putExtra("dressIntentSkinID", s.getDaily_free_id() + "");
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

    /**
     * Replaces the option dialog with a yes-or-no confirmation; only the yes button deletes.
     */
    class DeleteSkinOptionListener implements View.OnClickListener {

         Dialog dialog;

        DeleteSkinOptionListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            dialog.dismiss();
            final Dialog showNoticeDialog = new Dialog(view.getContext());
            showNoticeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            showNoticeDialog.setContentView(R.layout.dialog_delete_my_skin);
            showNoticeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            showNoticeDialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
            showNoticeDialog.setCancelable(true);
            setAllTypefaceMinecraftia(showNoticeDialog.getWindow().getDecorView().findViewById(android.R.id.message));

            showNoticeDialog.findViewById(R.id.btnNo).setOnClickListener(new CancelDeleteListener(showNoticeDialog));

            showNoticeDialog.findViewById(R.id.btnYes).setOnClickListener(new ConfirmDeleteListener(showNoticeDialog));
            showNoticeDialog.show();
        }

        class ConfirmDeleteListener implements View.OnClickListener {

             Dialog dialog;

            ConfirmDeleteListener(Dialog dialog) {
                this.dialog = dialog;
            }

            /**
             * Computes the id with the same rules as showSkinOptionsDialog and passes it, with the
             * current page, to a new DeleteSkinTask. An empty id deletes nothing.
             */
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (currentCategory != 4) {
                    if (currentSkins.size() > 0) {
                        SkinVR s = currentSkins.get(skinPager.getCurrentItem());
                        String skinId = "";
                        if (currentCategory == 0 || currentCategory == 1 || currentCategory == 2 || currentCategory == 3) {
                            skinId = s.getDaily_free_id();
                        } else {
                            if (s.isAssets()) {
                                skinId = s.getAssets_id();
                            } else {
                                skinId = s.getId() + "";
                            }
                        }

                        if (skinId.length() > 0) {
                            new DeleteSkinTask(skinId, skinPager.getCurrentItem()).execute("");
                        }
                    }
                } else {
                    if (savedSkins.size() > 0) {
                        String skinId = savedSkins.get(skinPager.getCurrentItem()).getImageId();
                        if (skinId.length() > 0) {
                            new DeleteSkinTask(skinId, skinPager.getCurrentItem()).execute("");
                        }
                    } else {
                        // In category 4 with no saved skins, a snackbar says that nothing can be
                        // deleted.
                        showSnackbar(mainFrame, getString(R.string.you_can_not_delete));
                    }
                }
            }
        }

        /**
         * Only closes the confirmation dialog.
         */
        class CancelDeleteListener implements View.OnClickListener {

             Dialog dialog;

            CancelDeleteListener(Dialog dialog) {
                this.dialog = dialog;
            }

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        }
    }

    /**
     * skinUpgrade saves the bitmap as is (toCompatibleFormat false). skinUniversal passes it
     * through toLegacySkin (toCompatibleFormat true).
     */
    public void showExportDialog() {
        // Each format choice dismisses this dialog before the name dialog opens, so only one of
        // them shows at a time.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_export);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.setCancelable(true);
        setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.message));
        View iconClose = dialog.findViewById(R.id.imgClose);
        View iconUpgrade = dialog.findViewById(R.id.skinUpgrade);
        View iconUniversal = dialog.findViewById(R.id.skinUniversal);

        iconClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        iconUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                showSaveNameDialog(false);
            }
        });

        iconUniversal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                showSaveNameDialog(true);
            }
        });
        dialog.show();
    }

    /**
     * The same toCompatibleFormat and dialog go to both the keyboard and button listeners, so
     * either path saves the same way. Window attributes are copied before widening so the other
     * settings stay.
     */
    public void showSaveNameDialog(boolean toCompatibleFormat) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_save_skin_name);
        dialog.setCancelable(true);
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAllTypefaceMinecraftia(dialog.getWindow().getDecorView().findViewById(android.R.id.message));

        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        wmlp.copyFrom(window.getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(wmlp);

        EditText nameField = dialog.findViewById(R.id.et_file_name);
        dialog.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        nameField.setOnEditorActionListener(new SaveSkinEditorListener(nameField, toCompatibleFormat, dialog));
        dialog.findViewById(R.id.save_skin).setOnClickListener(new SaveSkinClickListener(nameField, toCompatibleFormat, dialog));
        dialog.show();
    }

    /**
     * Dress-up for bundled categories. An asset skin sends its edited copy with the stored image
     * id, or else the bundled file with its asset id. A numeric-id skin is sent only if an edited
     * copy exists. Each success finishes this activity; an empty list or a null bitmap does
     * nothing.
     */
    public void openDressUpForSelected() {
        Skin skin = new Skin();
        if (currentSkins.size() > 0) {

            SkinVR s = currentSkins.get(skinPager.getCurrentItem());
            if (s.isAssets()) {
                if (databaseHelper.countWorkSkins(s.getAssets_id()) > 0) {
                    skin = databaseHelper.loadWorkSkin(s.getAssets_id());
                    Bitmap b = decodeBitmapBytes(skin.getEditedSkinBitMap()); // showing edit version
                    if (b != null) {
                        Intent intent = new Intent(this, DressUpActivity.class);
                        intent.putExtra("dressIntent", encodeToBase64(b));
                        intent.putExtra("dressIntentSkinID", skin.getImageId());
                        startActivity(intent);
                        finish();
                    }
                } else {
                    Bitmap b = loadAssetBitmap(this, "skins/" + categoryFolder(currentCategory) + "/" + s.getSkin_name());
                    if (b != null) {
                        Intent intent = new Intent(this, DressUpActivity.class);
                        intent.putExtra("dressIntent", encodeToBase64(b));
                        intent.putExtra("dressIntentSkinID", s.getAssets_id());
                        startActivity(intent);
                        finish();
                    }
                }
            } else {
                if (databaseHelper.countWorkSkins(s.getId() + "") > 0) {
                    skin = databaseHelper.loadWorkSkin(s.getId() + "");
                    Bitmap b = decodeBitmapBytes(skin.getEditedSkinBitMap()); // showing edit version
                    if (b != null) {
                        Intent intent = new Intent(this, DressUpActivity.class);
                        intent.putExtra("dressIntent", encodeToBase64(b));
                        intent.putExtra("dressIntentSkinID", skin.getImageId());
                        startActivity(intent);
                        finish();
                    }
                }
            }
        }
    }

    /**
     * Editor counterpart of openDressUpForSelected, with the same source order, sending the
     * skinIntent and image_id extras to EditorActivity.
     */
    public void openEditorForSelected() {
        Skin skin = new Skin();
        if (currentSkins.size() > 0) {
            SkinVR s = currentSkins.get(skinPager.getCurrentItem());
            if (s.isAssets()) {
                if (databaseHelper.countWorkSkins(s.getAssets_id()) > 0) {
                    skin = databaseHelper.loadWorkSkin(s.getAssets_id());
                    Bitmap b = decodeBitmapBytes(skin.getEditedSkinBitMap()); // showing edit version
                    if (b != null) {
                        Intent editIntent = new Intent(CategoryActivity.this, EditorActivity.class);
                        editIntent.putExtra("skinIntent", encodeToBase64(b));
                        editIntent.putExtra("image_id", skin.getImageId());
                        startActivity(editIntent);
                        finish();
                    }
                } else {
                    Bitmap b = loadAssetBitmap(CategoryActivity.this, "skins/" + categoryFolder(currentCategory) + "/" + s.getSkin_name());
                    if (b != null) {
                        Intent editIntent = new Intent(CategoryActivity.this, EditorActivity.class);
                        editIntent.putExtra("skinIntent", encodeToBase64(b));
                        editIntent.putExtra("image_id", s.getAssets_id() + "");
                        startActivity(editIntent);
                        finish();
                    }
                }
            } else {
                if (databaseHelper.countWorkSkins(s.getId() + "") > 0) {
                    skin = databaseHelper.loadWorkSkin(s.getId() + "");
                    Bitmap b = decodeBitmapBytes(skin.getEditedSkinBitMap()); // showing edit version
                    if (b != null) {
                        Intent editIntent = new Intent(CategoryActivity.this, EditorActivity.class);
                        editIntent.putExtra("skinIntent", encodeToBase64(b));
                        editIntent.putExtra("image_id", skin.getImageId());
                        startActivity(editIntent);
                        finish();
                    }
                }
            }
        }
    }
}
