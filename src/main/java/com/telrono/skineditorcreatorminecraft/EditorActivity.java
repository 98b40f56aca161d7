/*
 * Edits a 64x64 skin texture held in skinBitmap by showing one face (front, back, either side, top
 * or bottom, on the base or overlay layer) as an enlarged flat preview. The brush, eraser and
 * eyedropper work on that preview, and commitCurrentLayer pastes it back into a fresh 64x64
 * bitmap. Each stroke first pushes the old skin onto the undo list; undo, redo and reset swap
 * whole bitmaps, redraw the preview and send the skin to the 3D renderer through
 * pushSkinToRenderer. Part visibility flags decide what every view shows, what a commit may
 * overwrite and which renderer parts appear. SaveSkinTask stores a record that initViews reads
 * back under the same image id.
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
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.MotionEventCompat;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import com.telrono.skineditorcreatorminecraft.model.Skin;
import com.telrono.skineditorcreatorminecraft.model.UploadImageResult;
import com.telrono.skineditorcreatorminecraft.render.SkinGLSurfaceView;
import com.telrono.skineditorcreatorminecraft.render.BodyPart;
import com.telrono.skineditorcreatorminecraft.render.SkinRenderer;
import com.telrono.skineditorcreatorminecraft.render.SkinFormatConverter;
import com.telrono.skineditorcreatorminecraft.util.ApiConfig;
import com.telrono.skineditorcreatorminecraft.util.ColorPicker;
import com.telrono.skineditorcreatorminecraft.util.FileUtils;
import com.telrono.skineditorcreatorminecraft.util.Gridimageview;
import com.telrono.skineditorcreatorminecraft.util.Service;
import com.telrono.skineditorcreatorminecraft.util.SkinDatabaseHelper;
import com.telrono.skineditorcreatorminecraft.util.TransformTouchListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;
import com.flaviofaria.kenburnsview.KenBurnsView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class EditorActivity extends SkinEditorActivity {

    /**
     * Request code for the image picker started by openGalleryPicker; onActivityResult acts only
     * on results that carry it and ignores every other code.
     */
    public static final int pickImageRequestCode = 111;
    /**
     * Text that buildKeyPartOne and buildKeyPartTwo remove from keyPartOne and keyPartTwo with
     * String.replace before they append a suffix taken from PreviewActivity.
     */
    public static String editorPrefix = "editor";
    /**
     * The two key parts are read only through the static builders near the end of the class.
     * String.replace removes every occurrence of editorPrefix in them, not only a leading one.
     */
    public static String keyPartOne = "editorlsSomKM6ATI";
    public static String keyPartTwo = "editorBMWwY6";
    /**
     * Stack of earlier whole-skin bitmaps, whose last element is the most recent state. The brush
     * pushes the committed skin on ACTION_DOWN, undo pops from the end, and reset uses element 0,
     * the oldest entry. That entry is whatever was pushed first: the database original added in
     * initViews, the other-app import, or the skin before the first stroke. The entries are shared
     * references, and they keep their pixels because every commit draws into a new bitmap instead
     * of changing skinBitmap in place.
     */
    ArrayList<Bitmap> undoBitmaps;
    /**
     * States undone since the last stroke. Undo pushes the current skin here and redo pops it
     * back. A new stroke clears the list on ACTION_DOWN, and reset clears it too, so redo works
     * only right after one or more undos.
     */
    ArrayList<Bitmap> redoBitmaps;
    /**
     * The face shown on screen, scaled up by pixelSize with nearest-neighbour sampling. The brush
     * writes straight into it, and commitCurrentLayer scales it back down and pastes it into
     * skinBitmap. Every render method replaces it with a newly built bitmap, so pixels painted but
     * not yet committed are dropped if a view is redrawn first.
     */
    Bitmap previewBitmap;
    private ImageView moveIcon, brushIcon, colorSelectIcon, eyedropperIcon, previewIcon, meshIcon, undoIcon, redoIcon, visibilityIcon, body2Icon;
    private LinearLayout layoutBack, layoutSave, layoutImport, layoutReset, layoutBody2, layoutMesh, layoutVisibility;
    private LinearLayout layoutMove, layoutEraser, layoutBrush, layoutEditLeft, layoutEditRight, layoutOptions,
        layoutUndo, layoutRedo, layoutRotate, layoutBottom, layoutColorSelect, layoutColorPicker, layout360;
    private TextView textMove, textBrush, textColor, textColorPicker, textPreview, textBody2, textMesh;
    private FrameLayout backFrame;
    private RelativeLayout mainRelativeLayout, relativeLayout3D;
    /**
     * currentMode values: 1 front, 2 back, 3 left, 4 right, 5 top, 6 bottom, and the same plus 10
     * for the overlay layer. pixelSize is the number of preview pixels per texture pixel. With 6,
     * a 16x32 front view becomes a 96x192 preview.
     */
    int selectedColor, previousMode = 1, currentMode = 1, pixelSize = 6;
    /**
     * The working 64x64 texture. Every getter crops a face from it, every composite method starts
     * by drawing all of it and then swaps in a new bitmap, and pushSkinToRenderer may replace it
     * with a converted bitmap before sending it on.
     */
    Bitmap skinBitmap;
    private SkinGLSurfaceView skinGLView;
    /**
     * Shows previewBitmap and receives all editing touches. Its setColor is given gray for the
     * base layer, red for the overlay layer and transparent when the mesh is off. The move, brush
     * and eyedropper buttons each install their own touch listener on it, so only one tool is
     * active at a time.
     */
    Gridimageview gridImageView;
    /**
     * Image behind the 3D view, made visible only while the 360 preview is open.
     */
    private KenBurnsView backgroundView;

    private final int zoomFactor = 2;
    private final int minZoom = 1;
    /**
     * Draws the 3D preview. applyPartVisibility sets which model parts it shows, and
     * pushSkinToRenderer sets the texture it draws.
     */
    private SkinRenderer renderer;

    /**
     * Holds saved skin records keyed by imageId. initViews reads one record, onBackPressed counts
     * work records, and SaveSkinTask deletes and rewrites both tables.
     */
    private SkinDatabaseHelper skinDatabase;

    private String deviceId = "";
    /**
     * Size of the front and back face layout in texture pixels. It is 16 wide (arm 4, torso 8, arm
     * 4) and 32 tall (head 8, torso 12, legs 12). Side views use 8 for the width, and top and
     * bottom views use 8 for the height.
     */
    int textureHeight = 32, textureWidth = 16;
    /**
     * Database key of this skin. It is the caller's image_id for an existing skin, or otherwise a
     * source prefix plus the current time in milliseconds, so two blank skins opened in different
     * milliseconds get separate records.
     */
    String imageId = "";
    /**
     * Set by uploadSkin and read by uploadSkinToServer, which takes no argument, to decide whether
     * toLegacySkin converts the uploaded copy.
     */
    boolean exportUniversal = false;
    /**
     * Shared by showWaitDialog and uploadSkinToServer. Whichever ran last owns the field, and
     * dismissWaitDialog and the upload callbacks close that one.
     */
    private Dialog waitDialog;

    /**
     * Draft flags hold the choices made in the visibility dialog. Set copies them into the
     * matching Visible flags, and Cancel or closing the dialog leaves the Visible flags untouched.
     */
    Boolean bodyDraft = true;
    /**
     * While true, the face buttons pick modes 11 to 16 and edits go to the overlay areas. The base
     * face is drawn underneath as a non-editable background.
     */
    Boolean overlayMode = false;
    Boolean bodyVisible = true;
    /**
     * While set, brush strokes write fully transparent pixels instead of selectedColor. Only the
     * eraser button sets it, and the brush button clears it.
     */
    Boolean eraseMode = false;
    /**
     * True for blank, gallery and search starts. Save and back then treat an unchanged skin as
     * worth storing, and SaveSkinTask stores only the current image without a reset base.
     * onSaveFinished clears it.
     */
    private boolean isNewSkin = false;
    Boolean headDraft = true;
    /**
     * Each visibility flag feeds four places. The get croppers return null when it is false, the
     * composite methods skip that part's area, the side, top and bottom views use it to pick which
     * part to show, and applyPartVisibility passes it to the renderer.
     */
    Boolean headVisible = true;
    Boolean rightArmDraft = true;
    /**
     * The rightArm flags gate the getLeftArm and getLeftSleeve areas (x 32 to 63, y 48 to 63) and
     * the renderer's LEFT_ARM and LEFT_SLEEVE parts. In the front view that arm is drawn at x 12,
     * the viewer's right.
     */
    Boolean rightArmVisible = true;
    Boolean rightLegDraft = true;
    /**
     * The rightLeg flags gate the getRightLeg and getRightPants areas (y 48 to 63), drawn at x 8
     * in the front view, and the renderer's LEFT_LEG and LEFT_LEG_OVERLAY parts.
     */
    Boolean rightLegVisible = true;
    /**
     * Mesh toggle state. While false, the grid color stays transparent even when the overlay
     * toggle runs.
     */
    private boolean gridVisible = true;
    Boolean leftArmDraft = true;
    Boolean leftArmVisible = true;
    Boolean leftLegDraft = true;
    Boolean leftLegVisible = true;
    /**
     * Set by strokes, by undo or redo when a step existed, by reset and by the other-app import,
     * and cleared only when SaveSkinTask finishes. Together with isNewSkin it decides whether back
     * asks to save and whether Save to my works proceeds.
     */
    private boolean hasUnsavedChanges = false;
    private boolean hintShown = false;

    /**
     * A single listener instance is kept so that the minimum scale set by setupPreviewScaling
     * still applies each time the Move tool attaches it to the preview again.
     */
    private TransformTouchListener moveListener = new TransformTouchListener();

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Each 64x64 ARGB_8888 skin is 16384 bytes (64 × 64 × 4). The undo and redo stacks gain
        // one a step and would outgrow the binder's limit, so only the working skin is saved; the
        // stacks are kept over a rotation by onRetainCustomNonConfigurationInstance.
        outState.putParcelable("BitmapImage", skinBitmap);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Hands both lists to the next instance after a configuration change. onCreate reads them
        // back by index, undo at 0 and redo at 1, so the order here must match.
        return new ArrayList[] {undoBitmaps, redoBitmaps};
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        initViews();

        // initViews has just rebuilt empty undo and redo lists. Restoring after it replaces them
        // with the kept stacks. The restore must stay after initViews, or these values would be
        // overwritten.
        if (savedInstanceState != null) {
            skinBitmap = savedInstanceState.getParcelable("BitmapImage");
            // This is null when the process was restarted rather than only recreated. The stacks
            // then stay the empty lists that initViews made, while the skin itself still comes
            // back from the bundle.
            ArrayList[] stacks = (ArrayList[]) getLastCustomNonConfigurationInstance();
            if (stacks != null) {
                undoBitmaps = stacks[0];
                redoBitmaps = stacks[1];
            }
            // A new instance starts with currentMode 1 and overlay off, so the restored skin is
            // shown in the front base view and is also sent to the 3D renderer.
            pushSkinToRenderer();
            refreshCurrentView();
        }
    }

    /**
     * Every editing control calls this first.
     */
    public  void showInterstitialOnClick(){
        showInterstitial();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshBannerAd();
    }

    /**
     * Builds the whole screen: binds views, configures the GL preview, loads the starting skin,
     * wires every control and then draws the front view. onCreate calls it once before any saved
     * state is restored. It recreates both undo lists, so any history they held is dropped.
     */
    public void initViews(){
        setContentView(R.layout.activity_editor);
        initAds();
        hintShown = adCounter.getHintShown();
        refreshBannerAd();
        // Starting brush color. resetToolHighlights also uses it as the background of the color
        // button, which works as the swatch.
        selectedColor = getResources().getColor(R.color.pink);

        skinDatabase = new SkinDatabaseHelper(this);
        relativeLayout3D = findViewById(R.id.relativeLayout3DView);
        skinGLView = findViewById(R.id.skins);
        backgroundView = findViewById(R.id.imageFull);
        layoutEditLeft = findViewById(R.id.linearLayoutEditMenuLeft);
        layoutEditRight = findViewById(R.id.linearLayoutEditMenuRight);
        layoutOptions = findViewById(R.id.linearLayoutOptionMenu);
        layoutRotate = findViewById(R.id.linearLayoutRotateMenu);
        layoutBottom = findViewById(R.id.linearLayoutBottom);
        this.layoutBack = findViewById(R.id.linearLayoutBack);
        this.layoutSave = findViewById(R.id.linearLayoutSave);
        this.layoutImport = findViewById(R.id.linearLayoutImport);
        this.layoutReset = findViewById(R.id.linearLayoutReset);
        this.layoutMove = findViewById(R.id.linearLayoutMove);
        this.layoutBrush = findViewById(R.id.linearLayoutBrush);
        this.layoutEraser = findViewById(R.id.linearLayoutEraser);
        this.layoutColorSelect = findViewById(R.id.linearLayoutColorSelect);
        this.layoutColorPicker = findViewById(R.id.linearLayoutColorPicker);
        textMove = findViewById(R.id.textViewMove);
        textBrush = findViewById(R.id.textViewBrush);
        textColor = findViewById(R.id.textViewColor);
        textColorPicker = findViewById(R.id.textViewColorPicker);
        layout360 = findViewById(R.id.linearLayout360);
        layoutBody2 = findViewById(R.id.linearLayoutBody2);
        layoutMesh = findViewById(R.id.linearLayoutMesh);
        layoutVisibility = findViewById(R.id.linearLayoutVisibility);
        layoutUndo = findViewById(R.id.linearLayoutUndo);
        this.layoutRedo = findViewById(R.id.linearLayoutRedo);
        previewIcon = findViewById(R.id.imageViewPreview);
        body2Icon = findViewById(R.id.imageViewBody2);
        meshIcon = findViewById(R.id.imageViewMesh);
        visibilityIcon = findViewById(R.id.imageViewVisibleOrNot);
        undoIcon = findViewById(R.id.imageViewUndo);
        this.redoIcon = findViewById(R.id.imageViewRedo);
        this.textPreview = findViewById(R.id.textViewPreview);
        this.textBody2 = findViewById(R.id.textViewBody2);
        this.textMesh = findViewById(R.id.textViewMesh);
        backFrame = findViewById(R.id.frameLayoutBack);
        gridImageView = findViewById(R.id.imageView);
        // Gray marks the base layer. The overlay toggle and the mesh switch change this color
        // later.
        gridImageView.setColor(Color.GRAY);
        gridImageView.invalidate();
        this.renderer = new SkinRenderer(this, R.raw.nullchar, false);
        // Asks for 8 bits each of red, green, blue and alpha, a 16-bit depth buffer and no
        // stencil. The alpha channel, the translucent holder format and setZOrderOnTop let the
        // model be drawn over the background image instead of on an opaque surface.
        skinGLView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        skinGLView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        skinGLView.setZOrderOnTop(true);
        skinGLView.setSkinRenderer(renderer, getResources().getDisplayMetrics().density);
        // Continuous mode redraws every frame, so a texture sent by pushSkinToRenderer appears
        // without a separate render request.
        skinGLView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        renderer.model.setEnabled(true);

        Display display = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Get screen size of phone on which it is running
        Point size = new Point();
        display.getSize(size);
        int heightDevice = size.y;
        // The square side is 90 percent of the screen height, rounded. On a 1920-pixel-tall screen
        // the GL view is 1728 by 1728.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) Math.round(heightDevice * 0.9), (int) Math.round(heightDevice * 0.9));
        skinGLView.setLayoutParams(layoutParams);
        // The params are read back so the centering rule is added to the object that was just
        // applied, then applied again.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) skinGLView.getLayoutParams();
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        skinGLView.setLayoutParams(lp);
        // The 3D view starts hidden and is shown only by the 360 button.
        skinGLView.setVisibility(View.GONE);
        // These must exist before the source branches below, because the other-app branch and the
        // database load push the first reset base here.
        undoBitmaps = new ArrayList<>();
        redoBitmaps = new ArrayList<>();

        // Any exception in this block, such as a null extra making b64.length() throw, is
        // swallowed and skips the rest of it, including the database load. Setup of the controls
        // after the block still runs.
        try{

            // Sources are checked in a fixed order and only the first match is used. Every branch
            // except skinIntent builds a fresh imageId from a prefix and the current time.
            if (getIntent().getBooleanExtra("from_other_app_intent", false) == true) {
                String b64 = getIntent().getStringExtra("from_other_b64");
                if (b64.length() > 0) {
                    imageId = "OTHER_" + System.currentTimeMillis();
                    Bitmap bitmap = decodeBase64Bitmap(b64);
                    Boolean isCorrect = false;

                    // A 64x64 image is used as is and pushed as the reset base. A 64x32 image goes
                    // through toModernSkin first. Any other size leaves skinBitmap unchanged and
                    // nothing is drawn here.
                    if (bitmap.getWidth() == 64 && bitmap.getHeight() == 64) {
                        //skin is modern
                        app.setSkinBitmap(bitmap);
                        skinBitmap = bitmap;
                        undoBitmaps.add(skinBitmap);
                        hasUnsavedChanges = true;
                        isCorrect = true;
                    } else if (bitmap.getWidth() == 64 && bitmap.getHeight() == 32) {
                        //skin is old
                        app.setSkinBitmap(toModernSkin(bitmap));
                        skinBitmap = app.getSkinBitmap();
                        undoBitmaps.add(skinBitmap);
                        hasUnsavedChanges = true;
                        isCorrect = true;
                    }

                    // Only an image of a recognised size reaches the renderer and the preview.
                    if (isCorrect){
                        pushSkinToRenderer();
                        refreshCurrentView();
                    }
                }
            } else if(getIntent().hasExtra("blankSkinIntent")){
                String b64 = getIntent().getStringExtra("blankSkinIntent");
                if (b64.length() > 0) {
                    imageId = "BLANK_" + System.currentTimeMillis();
                    Bitmap bitmap = decodeBase64Bitmap(b64);
                    app.setSkinBitmap(bitmap);
                    skinBitmap = bitmap;
                    isNewSkin = true;
                    pushSkinToRenderer();
                    refreshCurrentView();
                }
            } else if(getIntent().hasExtra("galleryIntent")){
                String b64 = getIntent().getStringExtra("galleryIntent");
                if(b64.length() > 0){
                    imageId = "GALLERY_" + System.currentTimeMillis();
                    Bitmap bitmap = decodeBase64Bitmap(b64);
                    app.setSkinBitmap(bitmap);
                    skinBitmap = bitmap;
                    isNewSkin = true;
                    pushSkinToRenderer();
                    refreshCurrentView();
                }
            } else if (getIntent().hasExtra("searchIntent")) {
                String b64 = getIntent().getStringExtra("searchIntent");
                if (b64.length() > 0) {
                    imageId = "SEARCH_" + System.currentTimeMillis();
                    Bitmap bitmap = decodeBase64Bitmap(b64);
                    app.setSkinBitmap(bitmap);
                    skinBitmap = bitmap;
                    isNewSkin = true;
                    pushSkinToRenderer();
                    refreshCurrentView();
                }
            } else if(getIntent().hasExtra("skinIntent")){
                String b64 = getIntent().getStringExtra("skinIntent");
                if(b64.length() > 0) {
                    imageId = getIntent().getStringExtra("image_id");
                    Bitmap bitmap = decodeBase64Bitmap(b64);
                    app.setSkinBitmap(bitmap);
                    skinBitmap = bitmap;

                    pushSkinToRenderer();
                    refreshCurrentView();
                }
            }

            // Runs for every source. A saved record for the same id overrides the skin just
            // decoded from the intent.
            Skin savedSkin = skinDatabase.loadSkin(imageId);
            ArrayList<byte[]> skinBytes = savedSkin.getSkinBitMaps();

            if(skinBytes.size() > 0) {
                //current result
                skinBitmap = decodeBitmapBytes(skinBytes.get(skinBytes.size() - 1));
                app.setSkinBitmap(skinBitmap);
                skinBytes.remove(skinBytes.size() - 1);

                //step 1 for reset
                if(skinBytes.size() > 0){
                    undoBitmaps.add(decodeBitmapBytes(skinBytes.get(0)));

                }
            }
        }catch (Exception e){

        }

        mainRelativeLayout = findViewById(R.id.relativeMain);

        moveIcon = findViewById(R.id.move);
        brushIcon = findViewById(R.id.brush);
        colorSelectIcon = findViewById(R.id.colorselect);
        eyedropperIcon = findViewById(R.id.eyedropper);

        // Clears the tool highlights before any tool is chosen. The brush click further down then
        // highlights the brush.
        resetToolHighlights();

        // The first-run hint is shown once. The flag is cleared right after show, whichever way
        // the dialog is later closed.
        if(adCounter.isFirstTimeHintEditor()){
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_hint_2);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);

            dialog.setCancelable(true);
            View message = dialog.getWindow().getDecorView().findViewById(android.R.id.message);
            setAllTypefaceMinecraftia(message);

            dialog.findViewById(R.id.buttonGetIt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

            adCounter.setFirstTimeHintEditor(false);
        }

        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();

            }
        });

        layoutSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Once permission is granted, request code 1 makes onRequestPermissionsResult open
                // the save dialog.
                if (hasStoragePermission()) {
                    showSaveDialog();
                } else {
                    ActivityCompat.requestPermissions(EditorActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            }
        });

        layoutImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasStoragePermission()) {
                    showLoadDialog();
                } else {

                    ActivityCompat.requestPermissions(EditorActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                }
            }
        });

        layoutReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset is offered only while a base exists at undo element 0.
                if (undoBitmaps.size() > 0) {
                    final Dialog dialog = new Dialog(EditorActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_reset_my_skin);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);

                    dialog.setCancelable(true);
                    View message = dialog.getWindow().getDecorView().findViewById(android.R.id.message);
                    setAllTypefaceMinecraftia(message);

                    dialog.findViewById(R.id.buttonNo).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Element 0 is the oldest stored state. Both lists are cleared
                            // afterwards, so a reset cannot itself be undone or redone.
                            skinBitmap = undoBitmaps.get(0);
                            undoBitmaps.clear();
                            redoBitmaps.clear();
                            hasUnsavedChanges = true;
                            refreshCurrentView();
                            pushSkinToRenderer();
                        }
                    });
                    dialog.show();

                }
                // These run right after the dialog is shown, before any answer, and the Yes
                // handler runs them again after the skin has changed.
                refreshCurrentView();
                pushSkinToRenderer();
            }
        });

        layoutBody2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInterstitialOnClick();
                // The two range checks keep currentMode in step with the flag. Switching on adds
                // 10 (left side 3 becomes 13), and switching off subtracts it (13 becomes 3).
                overlayMode = !overlayMode;
                if(overlayMode && currentMode < 7) {
                    currentMode = currentMode + 10;
                    body2Icon.setImageResource(R.drawable.ic_body);
                    textBody2.setTextColor(getResources().getColor(R.color.green));
                    refreshCurrentView();
                    // Only switching on calls resetParts and refresh on the renderer model before
                    // the texture is sent. Switching off skips both.
                    renderer.model.resetParts();
                    renderer.model.refresh();
                    pushSkinToRenderer();
                }
                if(!overlayMode && currentMode > 10 && currentMode < 17) {
                    currentMode = currentMode - 10;
                    body2Icon.setImageResource(R.drawable.ic_body_disable);
                    textBody2.setTextColor(getResources().getColor(R.color.white));
                    refreshCurrentView();
                    pushSkinToRenderer();
                }
                // The grid color follows the layer only while the mesh is on. With the mesh off it
                // stays transparent until the mesh switch restores it.
                if(gridVisible == true) {
                    if (overlayMode) {
                        gridImageView.setColor(Color.RED);
                    } else {
                        gridImageView.setColor(Color.GRAY);
                    }
                }
            }
        });

        layoutMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showInterstitialOnClick();

                resetToolHighlights();

                layoutMove.setBackgroundColor(getResources().getColor(R.color.black_2));
                // The shared moveListener replaces whatever listener was attached, so touches on
                // the preview go to it instead of painting or picking colors.
                gridImageView.setOnTouchListener(moveListener);
            }
        });

        layoutEraser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Running the brush handler first installs the painting listener and clears
                // eraseMode. eraseMode is set only after that; the reverse order would end with
                // the brush handler's false.
                layoutBrush.callOnClick();

                resetToolHighlights();

                layoutEraser.setBackgroundColor(getResources().getColor(R.color.black_2));
                eraseMode = true;
            }
        });

        layoutBrush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showInterstitialOnClick();

                resetToolHighlights();
                eraseMode = false;
                layoutBrush.setBackgroundColor(getResources().getColor(R.color.black_2));
                // Painting listener. Each touch maps to one texture pixel, drawn as a pixelSize by
                // pixelSize block in previewBitmap, and each finished touch is merged into
                // skinBitmap at ACTION_UP.
                gridImageView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (MotionEventCompat.getActionMasked(event)) {
                            case MotionEvent.ACTION_DOWN: {

                                // The committed skin from before this stroke becomes the undo
                                // state. Commits create a new bitmap, so this reference keeps the
                                // old pixels. A new stroke also ends any redo chain.
                                undoBitmaps.add(skinBitmap);
                                redoBitmaps.clear();
                                hasUnsavedChanges = true;

                                // Snaps to the top-left corner of the touched cell. The cast
                                // applies before the division: getX 20.7 gives 20, 20 / 6 = 3, and
                                // 3 * 6 = 18, so pixels 18 to 23 are painted, which is texture
                                // column 3.
                                int x = (int) event.getX() / pixelSize * pixelSize;
                                int y = (int) event.getY() / pixelSize * pixelSize;

                                // A cell whose far edge would pass the view's width or height is
                                // not painted.
                                if (x + pixelSize <= gridImageView.getWidth() && y + pixelSize <= gridImageView.getHeight()) {
                                    for (int i = x; i < x + pixelSize; i++) {
                                        for (int j = y; j < y + pixelSize; j++) {
                                            try {
                                                // The read throws for coordinates outside
                                                // previewBitmap, and the catch then skips that
                                                // pixel, so only pixels inside the bitmap change.
                                                previewBitmap.getPixel(i, j);
                                                if(eraseMode) {
                                                    previewBitmap.setPixel(i, j, 0x00000000);
                                                } else {
                                                    previewBitmap.setPixel(i, j, selectedColor);
                                                }
                                                gridImageView.setImageBitmap(previewBitmap);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    break;
                                }
                                // outside the grid the touch is committed like ACTION_UP
                            }

                            case MotionEvent.ACTION_UP:

                                // Merges the preview into skinBitmap for the current face. The 3D
                                // renderer is not updated here; it gets the skin only when the 360
                                // view opens or another action calls pushSkinToRenderer.
                                commitCurrentLayer();

                                break;

                            case MotionEvent.ACTION_MOVE: {
                                // A drag pushes no undo state, unlike ACTION_DOWN, so the whole
                                // touch from down to up is one undo step.
                                int x1 = (int) event.getX() / pixelSize * pixelSize;
                                int y1 = (int) event.getY() / pixelSize * pixelSize;

                                // Integer division truncates toward zero, so getX from -5.9 up to
                                // 0 still maps to cell 0. Only -6 or less gives -6 and is rejected
                                // here.
                                if (x1 < 0 || y1 < 0 || x1 + pixelSize > gridImageView.getWidth() || y1 + pixelSize > gridImageView.getHeight())
                                    break;

                                for (int i = x1; i < x1 + pixelSize; i++) {
                                    for (int j = y1; j < y1 + pixelSize; j++) {
                                        try {
                                            // The alpha value is discarded. The getPixel inside
                                            // the call throws for out-of-range coordinates, and
                                            // the catch turns that into a skipped pixel.
                                            Color.alpha(previewBitmap.getPixel(i, j));
                                            if(eraseMode) {
                                                previewBitmap.setPixel(i, j, 0x00000000);
                                            } else {
                                                previewBitmap.setPixel(i, j, selectedColor);
                                            }

                                            gridImageView.setImageBitmap(previewBitmap);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                break;
                            }
                        }

                        // Returning true claims the gesture, so ACTION_MOVE and ACTION_UP keep
                        // arriving at this listener.
                        return true;
                    }

                });
            }
        });

        // Makes the brush the starting tool. This also runs showInterstitialOnClick once during
        // setup.
        layoutBrush.callOnClick();

        layoutColorSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInterstitialOnClick();
                showColorPanelDialog();
            }
        });

        layoutColorPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInterstitialOnClick();
                resetToolHighlights();

                layoutColorPicker.setBackgroundColor(getResources().getColor(R.color.black_2));
                // Eyedropper listener. It reads the touched cell and copies its color to
                // selectedColor and the swatch, and it never changes the skin or the undo lists.
                gridImageView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (MotionEventCompat.getActionMasked(event)) {
                            case MotionEvent.ACTION_DOWN: {
                                int x = (int) event.getX() / pixelSize * pixelSize;
                                int y = (int) event.getY() / pixelSize * pixelSize;

                                if (x + pixelSize <= gridImageView.getWidth() && y + pixelSize <= gridImageView.getHeight()) {
                                    for (int i = x; i < x + pixelSize; i++) {
                                        for (int j = y; j < y + pixelSize; j++) {
                                            try {
                                                int pixel = previewBitmap.getPixel(i, j);
                                                int alpha = Color.alpha(pixel);
                                                // On touch-down a fully transparent cell is ignored,
                                                // so tapping empty space keeps the current color.
                                                // Color.argb rebuilds exactly the pixel value that
                                                // was read.
                                                if(alpha != 0) {
                                                    selectedColor = Color.argb(alpha, Color.red(pixel), Color.green(pixel), Color.blue(pixel));
                                                    layoutColorSelect.setBackgroundColor(selectedColor);
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                    }
                                    break;
                                }
                                // outside the grid the touch is handled like ACTION_UP
                            }

                            case MotionEvent.ACTION_UP:
                                // Repaints the swatch on release, and also on a touch-down outside
                                // the grid that falls through to this case.
                                layoutColorSelect.setBackgroundColor(selectedColor);
                                break;

                            case MotionEvent.ACTION_MOVE: {
                                int x1 = (int) event.getX() / pixelSize * pixelSize;
                                int y1 = (int) event.getY() / pixelSize * pixelSize;

                                if (x1 < 0 || y1 < 0 || x1 + pixelSize > gridImageView.getWidth() || y1 + pixelSize > gridImageView.getHeight())
                                    break;

                                for (int i = x1; i < x1 + pixelSize; i++) {
                                    for (int j = y1; j < y1 + pixelSize; j++) {
                                        try {
                                            // The alpha check is absent during a drag, so passing
                                            // over an empty cell sets a fully transparent
                                            // selectedColor. The brush then writes pixels with
                                            // zero alpha.
                                            int pixel = previewBitmap.getPixel(i, j);
                                            int alpha = Color.alpha(pixel);
                                            selectedColor = Color.argb(alpha, Color.red(pixel), Color.green(pixel), Color.blue(pixel));
                                            layoutColorSelect.setBackgroundColor(selectedColor);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                break;
                            }
                        }

                        return true;
                    }
                });
            }
        });

        layoutUndo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showInterstitialOnClick();
                // Example: undo [A, B], current C and redo empty become current B, undo [A] and
                // redo [C]. A redo then gives current C again with undo [A, B].
                if(undoBitmaps.size() > 0) {
                    redoBitmaps.add(skinBitmap);
                    skinBitmap = undoBitmaps.get(undoBitmaps.size() - 1);
                    undoBitmaps.remove(undoBitmaps.size() - 1);
                    hasUnsavedChanges = true;
                } else {
                    showSnackbar(getResources().getString(R.string.no_more_steps_to_undo));
                }

                // The view and the renderer are refreshed even when there was nothing to undo.
                refreshCurrentView();
                pushSkinToRenderer();
            }
        });

        layoutRedo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showInterstitialOnClick();
                if(redoBitmaps.size() > 0) {
                    // Mirror of undo: the current skin goes back on the undo list before the top
                    // of the redo list replaces it.
                    undoBitmaps.add(skinBitmap);
                    skinBitmap = redoBitmaps.get(redoBitmaps.size() - 1);
                    redoBitmaps.remove(redoBitmaps.size() - 1);
                    hasUnsavedChanges = true;
                } else {
                    showSnackbar(getResources().getString(R.string.no_more_steps_to_redo));
                }

                refreshCurrentView();
                pushSkinToRenderer();
            }
        });

        findViewById(R.id.buttontFront).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showInterstitialOnClick();
                // The commit runs before currentMode changes, because commitCurrentLayer picks the
                // face to merge from currentMode and reads the preview of the face being left.
                // Clicking the face already shown skips the commit and only redraws it from
                // skinBitmap.
                if(overlayMode) {
                    if(currentMode != 11){commitCurrentLayer();}
                    currentMode = 11;
                    renderFrontOverlay();
                } else {
                    if(currentMode != 1){commitCurrentLayer();}
                    currentMode = 1;
                    renderFrontBase();
                }
            }
        });

        findViewById(R.id.buttonBack).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showInterstitialOnClick();
                if(overlayMode) {
                    if(currentMode != 12){commitCurrentLayer();}
                    currentMode = 12;
                    renderBackOverlay();
                } else {
                    if(currentMode != 2){commitCurrentLayer();}
                    currentMode = 2;
                    renderBackBase();
                }
            }
        });

        // Same pattern as the front button. The side views built by these render methods are 8
        // texture pixels wide.
        findViewById(R.id.buttonSideL).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showInterstitialOnClick();
                if(overlayMode) {
                    if(currentMode != 13){commitCurrentLayer();}
                    currentMode = 13;
                    renderLeftOverlay();
                } else {
                    if(currentMode != 3){commitCurrentLayer();}
                    currentMode = 3;
                    renderLeftBase();
                }
            }
        });

        findViewById(R.id.buttonSideR).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showInterstitialOnClick();
                if(overlayMode) {
                    if(currentMode != 14){commitCurrentLayer();}
                    currentMode = 14;
                    renderRightOverlay();
                } else {
                    if(currentMode != 4){commitCurrentLayer();}
                    currentMode = 4;
                    renderRightBase();
                }
            }
        });

        findViewById(R.id.buttonTop).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showInterstitialOnClick();
                if(overlayMode) {
                    if(currentMode != 15){commitCurrentLayer();}
                    currentMode = 15;
                    renderTopOverlay();
                } else {
                    if(currentMode != 5){commitCurrentLayer();}
                    currentMode = 5;
                    renderTopBase();
                }
            }
        });

        findViewById(R.id.buttonBtm).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showInterstitialOnClick();
                if(overlayMode) {
                    if(currentMode != 16){commitCurrentLayer();}
                    currentMode = 16;
                    renderBottomOverlay();
                } else {
                    if(currentMode != 6){commitCurrentLayer();}
                    currentMode = 6;
                    renderBottomBase();
                }
            }
        });

        layoutMesh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showInterstitialOnClick();

                // Turning the mesh off makes the grid transparent. Turning it back on restores red
                // or gray depending on the layer.
                if(gridVisible == true) {
                    gridVisible = false;
                    textMesh.setTextColor(getResources().getColor(R.color.white));
                    meshIcon.setImageResource(R.drawable.ic_grid_disable);
                    gridImageView.setColor(Color.TRANSPARENT);
                    gridImageView.invalidate();
                } else {
                    gridVisible = true;
                    textMesh.setTextColor(getResources().getColor(R.color.green));
                    meshIcon.setImageResource(R.drawable.ic_grid);
                    if(overlayMode) {gridImageView.setColor(Color.RED);} else {gridImageView.setColor(Color.GRAY);}
                    gridImageView.invalidate();
                }
            }
        });

        layoutVisibility.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showInterstitialOnClick();
                showBodyVisibilityDialog();
            }
        });

        layout360.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Merges the current face before the 3D view opens, so the model shows the latest
                // strokes. Closing the preview also runs it, merging the unchanged preview into
                // another new bitmap.
                commitCurrentLayer();
                showInterstitialOnClick();
                if (skinGLView.getVisibility() == View.GONE) {
                    // Part visibility is applied to the model before the texture is sent.
                    applyPartVisibility();
                    pushSkinToRenderer();
                    layoutEditLeft.setVisibility(View.GONE);
                    layoutEditRight.setVisibility(View.GONE);
                    layoutRotate.setVisibility(View.GONE);
                    relativeLayout3D.setVisibility(View.VISIBLE);
                    skinGLView.setVisibility(View.VISIBLE);
                    backgroundView.setVisibility(View.VISIBLE);
                    backFrame.setVisibility(View.GONE);
                    gridImageView.setVisibility(View.GONE);
                    backgroundView.setImageResource(R.drawable.back_lake);
                    layoutBody2.setVisibility(View.GONE);
                    layoutMesh.setVisibility(View.GONE);
                    textPreview.setTextColor(getResources().getColor(R.color.green));
                    layoutBack.setVisibility(View.GONE);
                    previewIcon.setImageResource(R.drawable.ic_img_prev);
                    // The same button closes the preview, so its label and icon change while the
                    // preview is open and change back on close.
                    textPreview.setText("Back");

                } else {
                    layoutEditLeft.setVisibility(View.VISIBLE);
                    layoutEditRight.setVisibility(View.VISIBLE);
                    layoutRotate.setVisibility(View.VISIBLE);
                    relativeLayout3D.setVisibility(View.GONE);
                    skinGLView.setVisibility(View.GONE);
                    backgroundView.setVisibility(View.GONE);
                    backFrame.setVisibility(View.VISIBLE);
                    gridImageView.setVisibility(View.VISIBLE);
                    layoutBody2.setVisibility(View.VISIBLE);
                    layoutMesh.setVisibility(View.VISIBLE);
                    textPreview.setTextColor(getResources().getColor(R.color.white));
                    layoutBack.setVisibility(View.VISIBLE);
                    previewIcon.setImageResource(R.drawable.ic_3d_glasses);
                    textPreview.setText(getString(R.string._360));
                }
            }
        });

        // Draws the front base view and schedules the one-time fit of the preview into its frame.
        initPreview();

        deviceId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public void showColorPickerDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_color_picker);
        dialog.setCancelable(true);
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View message = dialog.getWindow().getDecorView().findViewById(android.R.id.message);
        setAllTypefaceMinecraftia(message);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        final ColorPicker color_picker = dialog.findViewById(R.id.ColorPicker);
        final EditText edt_color_code = dialog.findViewById(R.id.edtColorCode);
        Button btn_cancel = dialog.findViewById(R.id.btnCancel);
        Button btn_ok = dialog.findViewById(R.id.btnOk);
        ImageView img_close = dialog.findViewById(R.id.imgClose);

        color_picker.setColor(selectedColor);
        // Shows the color as six hex digits with the alpha masked off: 0xFF3366CC becomes 3366CC.
        edt_color_code.setText(String.format("%06X", (0xFFFFFF & color_picker.getColor())));

        // Refreshes the hex text on each touch. Returning false leaves the touch to the picker's
        // own handling.
        color_picker.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                edt_color_code.setText(String.format("%06X", (0xFFFFFF & color_picker.getColor())));
                return false;
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showInterstitialOnClick();
                dialog.dismiss();
                // OK takes the color from the picker itself. Nothing here reads the hex field
                // back.
                selectedColor = color_picker.getColor();
                layoutColorSelect.setBackgroundColor(selectedColor);
            }
        });

        dialog.show();
    }

    public void showColorPaletteDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_color_pallet);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.setCancelable(true);
        View message = dialog.getWindow().getDecorView().findViewById(android.R.id.message);
        setAllTypefaceMinecraftia(message);

        dialog.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Raw list of Integer color values. The click handler reads entries back through toString,
        // and ColorAdapter unboxes them.
        final List colorList = new ArrayList();
        // Six-digit hex strings. parseColor with a leading # gives fully opaque colors.
        String[] colorsHex = {"651819","9d2529","cd3134","000000","3e2310","3c1f10","371c12","732b10","b24318","ed5823",
                "1e1e1e","5f3d24","5b3723","563125","7c5011","ba7f1b","ed5823","3b3b3b","795936","785034","734534",
                "a5a620","fff938","fdf95f","57565e","986d44","996150","905849","2d7b2d","43bc47","77d77a",
                "737371","c08d5f","be7b59","976051","297f58","46bc99","79d5b2","8e8f91","dca96e","de9774",
                "d48972","2c627c","4496ba","79b7d7","aaaaaa","edbe8b","f0ad83","eaa285","2a4877","406fbb",
                "7799d3","c7c7c7","fed1a0","fec0a2","fab69a","5f2e77","9145bd","b179d4","e4e6dc","f4d2ae",
                "e7c8b0","f5bca6","7a2f7d","bc46bc","d478d5","fffeff","fee7ca","fedfc8","fed6c7"};
        for(String colorHex : colorsHex){
            int colorInt = Color.parseColor("#"+colorHex);
            colorList.add(colorInt);
        }

        GridView gridViewColors = dialog.findViewById(R.id.gridViewColors);
        gridViewColors.setAdapter(new ColorAdapter(this, colorList));
        gridViewColors.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, android.view.View v, int position, long id) {
                showInterstitialOnClick();
                dialog.dismiss();
                // toString and parseInt also round-trip negative values. An opaque color such as
                // 0xFF000000 is -16777216 as an int and comes back unchanged.
                selectedColor = Integer.parseInt(colorList.get(position).toString());
                layoutColorSelect.setBackgroundColor(selectedColor);
            }
        });

        dialog.show();
    }

    public void showColorPanelDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_color_panel);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.setCancelable(true);
        View message = dialog.getWindow().getDecorView().findViewById(android.R.id.message);
        setAllTypefaceMinecraftia(message);

        LinearLayout paletteButton = dialog.findViewById(R.id.colorPallet);
        LinearLayout wheelButton = dialog.findViewById(R.id.ColorWheel);
        dialog.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Each choice closes this dialog before opening the next, so only one color dialog is on
        // screen.
        paletteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                showColorPaletteDialog();
            }
        });

        wheelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                showColorPickerDialog();
            }
        });

        dialog.show();
    }

    public void showBodyVisibilityDialog() {

        headDraft = true;
        rightArmDraft = true;
        leftArmDraft = true;
        bodyDraft = true;
        rightLegDraft = true;
        leftLegDraft = true;

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_body_visibility);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.setCancelable(true);
        View message = dialog.getWindow().getDecorView().findViewById(android.R.id.message);
        setAllTypefaceMinecraftia(message);

        final Button btnHead = dialog.findViewById(R.id.head);
        final Button btnLa = dialog.findViewById(R.id.la);
        final Button btnRa = dialog.findViewById(R.id.ra);
        final Button btnBody = dialog.findViewById(R.id.body);
        final Button btnRl = dialog.findViewById(R.id.rl);
        final Button btnLl = dialog.findViewById(R.id.ll);
        final Button btnSet = dialog.findViewById(R.id.set);

        // The drafts start from the live flags, so the buttons show the current visibility, and
        // toggles below change only drafts.
        headDraft = headVisible;
        rightArmDraft = rightArmVisible;
        leftArmDraft = leftArmVisible;
        bodyDraft = bodyVisible;
        rightLegDraft = rightLegVisible;
        leftLegDraft = leftLegVisible;

        // A dark1 background means the part is shown and grey_light means it is hidden, both here
        // and in the toggle handlers.
        if(headVisible == true) {
            btnHead.setBackgroundColor(getResources().getColor(R.color.dark1));
        } else {
            btnHead.setBackgroundColor(getResources().getColor(R.color.grey_light));
        }

        if(rightArmVisible == true) {
            btnRa.setBackgroundColor(getResources().getColor(R.color.dark1));
        } else {
            btnRa.setBackgroundColor(getResources().getColor(R.color.grey_light));
        }

        if(leftArmVisible == true) {
            btnLa.setBackgroundColor(getResources().getColor(R.color.dark1));
        } else {
            btnLa.setBackgroundColor(getResources().getColor(R.color.grey_light));
        }

        if(bodyVisible == true) {
            btnBody.setBackgroundColor(getResources().getColor(R.color.dark1));
        } else {
            btnBody.setBackgroundColor(getResources().getColor(R.color.grey_light));
        }

        if(rightLegVisible == true) {
            btnRl.setBackgroundColor(getResources().getColor(R.color.dark1));
        } else {
            btnRl.setBackgroundColor(getResources().getColor(R.color.grey_light));
        }

        if(leftLegVisible == true) {
            btnLl.setBackgroundColor(getResources().getColor(R.color.dark1));
        } else {
            btnLl.setBackgroundColor(getResources().getColor(R.color.grey_light));
        }

        if(bodyVisible == true) {
            btnBody.setBackgroundColor(getResources().getColor(R.color.dark1));
        } else {
            btnBody.setBackgroundColor(getResources().getColor(R.color.grey_light));
        }

        // Cancel discards the drafts. The next time the dialog opens, it copies the live flags
        // again.
        dialog.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btnHead.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showInterstitialOnClick();
                headDraft = !headDraft;

                if(headDraft) {
                    btnHead.setBackgroundColor(getResources().getColor(R.color.dark1));
                } else {
                    btnHead.setBackgroundColor(getResources().getColor(R.color.grey_light));
                }
            }
        });

        btnRa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showInterstitialOnClick();
                rightArmDraft = !rightArmDraft;

                if(rightArmDraft) {
                    btnRa.setBackgroundColor(getResources().getColor(R.color.dark1));
                } else {
                    btnRa.setBackgroundColor(getResources().getColor(R.color.grey_light));
                }
            }
        });

        btnLa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showInterstitialOnClick();
                leftArmDraft = !leftArmDraft;

                if(leftArmDraft) {
                    btnLa.setBackgroundColor(getResources().getColor(R.color.dark1));
                } else {
                    btnLa.setBackgroundColor(getResources().getColor(R.color.grey_light));
                }
            }
        });

        btnBody.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showInterstitialOnClick();
                bodyDraft = !bodyDraft;

                if(bodyDraft) {
                    btnBody.setBackgroundColor(getResources().getColor(R.color.dark1));
                } else {
                    btnBody.setBackgroundColor(getResources().getColor(R.color.grey_light));
                }
            }
        });

        btnRl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showInterstitialOnClick();
                rightLegDraft = !rightLegDraft;

                if(rightLegDraft) {
                    btnRl.setBackgroundColor(getResources().getColor(R.color.dark1));
                } else {
                    btnRl.setBackgroundColor(getResources().getColor(R.color.grey_light));
                }
            }
        });

        btnLl.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showInterstitialOnClick();
                leftLegDraft = !leftLegDraft;

                if(leftLegDraft) {
                    btnLl.setBackgroundColor(getResources().getColor(R.color.dark1));
                } else {
                    btnLl.setBackgroundColor(getResources().getColor(R.color.grey_light));
                }
            }
        });

        btnSet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showInterstitialOnClick();
                // Set copies the drafts to the live flags, then redraws the current face from
                // skinBitmap, updates the model's parts and sends the texture again.
                headVisible = headDraft;
                rightArmVisible = rightArmDraft;
                leftArmVisible = leftArmDraft;
                bodyVisible = bodyDraft;
                rightLegVisible = rightLegDraft;
                leftLegVisible = leftLegDraft;
                refreshCurrentView();
                applyPartVisibility();
                pushSkinToRenderer();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public void applyPartVisibility() {
        // resetParts runs first and then every part is set. The head flag also covers the hat, the
        // body flag covers the jacket, and each arm and leg flag covers its sleeve or pants
        // overlay.
        renderer.model.resetParts();
        // The rightArm flag drives the model's LEFT arm parts and the leftArm flag its RIGHT ones.
        // The leg flags cross over the same way.
        renderer.model.setPartVisible(BodyPart.HEAD, headVisible);
        renderer.model.setPartVisible(BodyPart.HAT, headVisible);
        renderer.model.setPartVisible(BodyPart.LEFT_ARM, rightArmVisible);
        renderer.model.setPartVisible(BodyPart.RIGHT_ARM, leftArmVisible);
        renderer.model.setPartVisible(BodyPart.LEFT_SLEEVE, rightArmVisible);
        renderer.model.setPartVisible(BodyPart.RIGHT_SLEEVE, leftArmVisible);
        renderer.model.setPartVisible(BodyPart.BODY, bodyVisible);
        renderer.model.setPartVisible(BodyPart.JACKET, bodyVisible);
        renderer.model.setPartVisible(BodyPart.LEFT_LEG, rightLegVisible);
        renderer.model.setPartVisible(BodyPart.RIGHT_LEG, leftLegVisible);
        renderer.model.setPartVisible(BodyPart.LEFT_LEG_OVERLAY, rightLegVisible);
        renderer.model.setPartVisible(BodyPart.RIGHT_LEG_OVERLAY, leftLegVisible);
    }

    public void showLoadDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_load);
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        View message = dialog.getWindow().getDecorView().findViewById(android.R.id.message);
        setAllTypefaceMinecraftia(message);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        dialog.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.searchOnline).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                final Dialog searchDialog = new Dialog(EditorActivity.this);
                searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                searchDialog.setContentView(R.layout.dialog_search_skin);

                View message = searchDialog.getWindow().getDecorView().findViewById(android.R.id.message);
                setAllTypefaceMinecraftia(message);

                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                Window window = searchDialog.getWindow();
                lp.copyFrom(window.getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);

                searchDialog.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        searchDialog.dismiss();
                    }
                });
                final EditText text = searchDialog.findViewById(R.id.et_searchname);
                text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                        // When offline, any editor action shows the message and returns false,
                        // leaving the default handling. When online, only the search action is
                        // handled.
                        if (!isNetworkAvailable()) {
                            showSnackbar(getString(R.string.internet_not_available));
                        } else if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                            // The name is trimmed before the empty check and before the load, so a
                            // name of only spaces is refused.
                            if (text.getText().toString().trim().length() > 0) {
                                searchDialog.dismiss();
                                loadSkinByName(text.getText().toString().trim());
                            } else {
                                showSnackbar(getString(R.string.please_enter_user_name));
                            }
                            return true;
                        }
                        return false;
                    }
                });

                searchDialog.findViewById(R.id.search_skin).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (!isNetworkAvailable()) {
                            showSnackbar(getString(R.string.internet_not_available));
                        } else if (text.getText().toString().trim().length() > 0) {
                            searchDialog.dismiss();
                            loadSkinByName(text.getText().toString().trim());
                        } else {
                            showSnackbar(getString(R.string.please_enter_user_name));
                        }
                    }
                });

                searchDialog.show();
            }
        });

        dialog.findViewById(R.id.fromGallery).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
                openGalleryPicker();
            }
        });

        dialog.show();
    }

    public void showSaveDialog() {
        //start dialog
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.dialog_save);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.setCancelable(true);
        View message = dialog.getWindow().getDecorView().findViewById(android.R.id.message);
        setAllTypefaceMinecraftia(message);

        dialog.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.saveToMyWorks).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();

                // Nothing is stored when the skin is neither changed nor new. Otherwise the task
                // runs in localSave mode, which keeps the editor open afterwards.
                if(hasUnsavedChanges == false && isNewSkin == false) {
                    showSnackbar(getString(R.string.skin_not_changed));
                } else {
                    new SaveSkinTask("localSave").execute("");
                }
            }
        });

        // Both export paths use the dialog_export layout. skinUpgrade passes false and
        // skinUniversal passes true, which later decide whether toLegacySkin converts the exported
        // copy.
        dialog.findViewById(R.id.saveToGallery).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();

                final Dialog dialog_download = new Dialog(EditorActivity.this);
                dialog_download.requestWindowFeature(Window.FEATURE_NO_TITLE);

                dialog_download.setContentView(R.layout.dialog_export);
                dialog_download.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog_download.getWindow().setWindowAnimations(R.style.DialogAnimation);
                dialog_download.setCancelable(true);
                View message = dialog_download.getWindow().getDecorView().findViewById(android.R.id.message);
                setAllTypefaceMinecraftia(message);


                dialog_download.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        dialog_download.dismiss();
                    }
                });

                dialog_download.findViewById(R.id.skinUpgrade).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        dialog_download.dismiss();
                        showSaveSkinNameDialog(false);
                    }
                });

                dialog_download.findViewById(R.id.skinUniversal).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        dialog_download.dismiss();
                        showSaveSkinNameDialog(true);
                    }
                });

                dialog_download.show();
            }
        });

        dialog.findViewById(R.id.exportToMineCraft).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();

                final Dialog dialog_export = new Dialog(EditorActivity.this);
                dialog_export.requestWindowFeature(Window.FEATURE_NO_TITLE);

                dialog_export.setContentView(R.layout.dialog_export);
                dialog_export.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog_export.getWindow().setWindowAnimations(R.style.DialogAnimation);
                dialog_export.setCancelable(true);
                View message = dialog_export.getWindow().getDecorView().findViewById(android.R.id.message);
                setAllTypefaceMinecraftia(message);

                dialog_export.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        dialog_export.dismiss();
                    }
                });

                dialog_export.findViewById(R.id.skinUpgrade).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        dialog_export.dismiss();
                        uploadSkin(false);
                    }
                });

                dialog_export.findViewById(R.id.skinUniversal).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        dialog_export.dismiss();
                        uploadSkin(true);
                    }
                });

                dialog_export.show();
            }
        });

        dialog.show();
    }

    public void uploadSkin(boolean uni){
        // Stored in a field because uploadSkinToServer reads it there. It is set even when
        // offline, where nothing is sent.
        exportUniversal = uni;

        if (!isNetworkAvailable()) {
            showSnackbar(getString(R.string.internet_not_available));
        } else {
            uploadSkinToServer();
        }
    }

    /**
     * universal selects the toLegacySkin conversion before the file is written.
     */
    public void showSaveSkinNameDialog(final boolean universal){
        final Dialog dialog_save_skin_name = new Dialog(this);
        dialog_save_skin_name.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_save_skin_name.setContentView(R.layout.dialog_save_skin_name);
        dialog_save_skin_name.setCancelable(true);
        dialog_save_skin_name.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog_save_skin_name.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View message = dialog_save_skin_name.getWindow().getDecorView().findViewById(android.R.id.message);
        setAllTypefaceMinecraftia(message);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog_save_skin_name.getWindow();
        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        final EditText fileNameInput = dialog_save_skin_name.findViewById(R.id.et_file_name);

        dialog_save_skin_name.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog_save_skin_name.dismiss();
            }
        });
        fileNameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // The check counts the untrimmed text while the saved name is trimmed, so a
                    // name of only spaces passes and reaches saveSkinToGallery as an empty string.
                    if (fileNameInput.getText().toString().length() > 0) {
                        // Merges the current face first so the exported file includes it.
                        commitCurrentLayer();
                        // The file gets the converted copy; editing goes on with the whole skin.
                        Bitmap exportBitmap = skinBitmap;
                        if (universal) {
                            exportBitmap = toLegacySkin(skinBitmap);
                        }

                        // app receives the full skin, not the converted export copy.
                        app.setSkinBitmap(skinBitmap);
                        saveSkinToGallery(exportBitmap, fileNameInput.getText().toString().trim(), mainRelativeLayout);
                        dialog_save_skin_name.dismiss();
                        showInterstitial();
                    } else {
                        Toast.makeText(EditorActivity.this, getString(R.string.please_enter_file_name), Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                return false;
            }
        });
        // The button runs the same steps as the keyboard Done action.
        dialog_save_skin_name.findViewById(R.id.save_skin).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (fileNameInput.getText().toString().length() > 0) {
                    commitCurrentLayer();
                    Bitmap exportBitmap = skinBitmap;
                    if (universal) {
                        exportBitmap = toLegacySkin(skinBitmap);
                    }

                    app.setSkinBitmap(skinBitmap);
                    saveSkinToGallery(exportBitmap, fileNameInput.getText().toString().trim(), mainRelativeLayout);
                    dialog_save_skin_name.dismiss();
                    showInterstitial();
                } else {
                    Toast.makeText(EditorActivity.this, getString(R.string.please_enter_file_name), Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog_save_skin_name.show();
    }

    public boolean hasStoragePermission() {
        // Save and Import both ask for WRITE_EXTERNAL_STORAGE through this check. Only the request
        // code tells save from load.
        int res = checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return res == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Code 1 comes from the save button and code 2 from import. An empty grantResults, as when
        // the request is interrupted, counts as denied.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    showSaveDialog();

                } else {

                    showSnackbar(getString(R.string.permission_denied));
                }
                return;
            }
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    showLoadDialog();

                } else {

                    showSnackbar(getString(R.string.permission_denied));
                }
                return;
            }
        }
    }

    private void refreshCurrentView() {
        // Redraws the face named by currentMode from skinBitmap, replacing previewBitmap. Any
        // value outside 1 to 6 and 11 to 16 draws nothing.
        switch (currentMode) {
            case 1:
                renderFrontBase();
                break;
            case 2:
                renderBackBase();
                break;
            case 3:
                renderLeftBase();
                break;
            case 4:
                renderRightBase();
                break;
            case 5:
                renderTopBase();
                break;
            case 6:
                renderBottomBase();
                break;
            case 11:
                renderFrontOverlay();
                break;
            case 12:
                renderBackOverlay();
                break;
            case 13:
                renderLeftOverlay();
                break;
            case 14:
                renderRightOverlay();
                break;
            case 15:
                renderTopOverlay();
                break;
            case 16:
                renderBottomOverlay();
                break;
        }
    }

    private void resetToolHighlights() {

        layoutMove.setBackgroundColor(Color.TRANSPARENT);
        layoutEraser.setBackgroundColor(Color.TRANSPARENT);
        layoutBrush.setBackgroundColor(Color.TRANSPARENT);
        layoutColorSelect.setBackgroundColor(Color.TRANSPARENT);
        layoutColorPicker.setBackgroundColor(Color.TRANSPARENT);

        // All five backgrounds are cleared first, and then the color button gets selectedColor
        // again, so it works as the color swatch and never as a highlight.
        layoutColorSelect.setBackgroundColor(selectedColor);
    }

    private void commitCurrentLayer() {
        // Each composite method reads previewBitmap, so this must be called while the preview
        // still shows the face named by currentMode. Unknown modes do nothing.
        switch (currentMode) {
            case 1:
                compositeFrontSkin();
                break;
            case 2:
                compositeBackSkin();
                break;
            case 3:
                compositeLeftSkin();
                break;
            case 4:
                compositeRightSkin();
                break;
            case 5:
                compositeTopSkin();
                break;
            case 6:
                compositeBottomSkin();
                break;
            case 11:
                compositeFrontOverlaySkin();
                break;
            case 12:
                compositeBackOverlaySkin();
                break;
            case 13:
                compositeLeftOverlaySkin();
                break;
            case 14:
                compositeRightOverlaySkin();
                break;
            case 15:
                compositeTopOverlaySkin();
                break;
            case 16:
                compositeBottomOverlaySkin();
                break;
        }
    }

    public void pushSkinToRenderer() {
        try{
            // A skin flagged by SkinFormatConverter is replaced in skinBitmap itself, so later
            // edits and saves use the converted bitmap too. Any exception is swallowed, and
            // setSkinBitmap is then not called.
            if (SkinFormatConverter.needsConversion(skinBitmap)) {
                skinBitmap = SkinFormatConverter.convert(skinBitmap);
            }
            renderer.setSkinBitmap(skinBitmap);
        }catch (Exception e){

        }

    }

    public void setupPreviewScaling() {
        // Waits for the first draw, when both views have their laid-out sizes, and removes itself
        // so the scale is set only once.
        gridImageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                gridImageView.getViewTreeObserver().removeOnPreDrawListener(this);

                // Integer division floors the ratios. A 1080x1500 frame and a 96x192 preview give
                // 11 and 7, so both axes scale by 7 and the preview fits the frame's height. The
                // scale is not recomputed when another face with a different size is shown.
                int widthRatio = backFrame.getWidth() / gridImageView.getWidth();
                int heightRatio = backFrame.getHeight() / gridImageView.getHeight();
                if (widthRatio > heightRatio) {
                    gridImageView.setScaleX(heightRatio);
                    gridImageView.setScaleY(heightRatio);
                    // The move tool's minimum scale is the fitted scale.
                    moveListener.setMinScale(heightRatio);
                } else {
                    gridImageView.setScaleX(widthRatio);
                    gridImageView.setScaleY(widthRatio);
                    moveListener.setMinScale(widthRatio);
                }

                gridImageView.invalidate();
                return true;
            }
        });
    }

    @Override
    public void onBackPressed(){
        // With nothing to save, back goes straight to CategoryActivity. Otherwise the user
        // chooses, and Yes saves with an empty mode so SaveSkinTask goes there when done.
        if(hasUnsavedChanges == false && isNewSkin == false) {
            startActivity(new Intent(this, CategoryActivity.class));
            finish();
        } else {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_save_my_skin);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
            dialog.setCancelable(true);
            View message = dialog.getWindow().getDecorView().findViewById(android.R.id.message);
            setAllTypefaceMinecraftia(message);

            TextView textViewMessage = dialog.findViewById(R.id.textViewMessage);
            // The layout's default message is replaced when a work record for this id already
            // exists.
            if (skinDatabase.countWorkSkins(imageId) > 0) {
                textViewMessage.setText(getString(R.string.are_you_want_to_save_your_skin_changes));
            }

            dialog.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.findViewById(R.id.btnNo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    startActivity(new Intent(EditorActivity.this, CategoryActivity.class));
                    finish();
                }
            });

            dialog.findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    new SaveSkinTask("").execute("");
                }
            });

            dialog.show();
        }
    }

    public void showWaitDialog() {
        waitDialog = new Dialog(this);
        waitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        waitDialog.setContentView(R.layout.dialog_wait);
        // Not cancelable, so it stays until dismissWaitDialog or the code that created it
        // dismisses it.
        waitDialog.setCancelable(false);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = waitDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        View message = waitDialog.getWindow().getDecorView().findViewById(android.R.id.message);
        setAllTypefaceMinecraftia(message);
        waitDialog.show();
    }

    public void dismissWaitDialog() {
        // A null or hidden dialog is skipped, and any exception while dismissing is ignored.
        try{
            if (waitDialog != null) {
                if (waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
            }
        }catch (Exception e){

        }

    }

    public void initPreview() {
        // The front preview must be set before the pre-draw listener measures gridImageView, so
        // this order matters.
        renderFrontBase();
        setupPreviewScaling();
    }

    /**
     * The crop methods work on a face view scaled down to texture size, not on the skin. This one
     * takes the 8x8 head at (4,0), where renderFrontBase and renderBackBase draw the head and the
     * top and bottom views draw the head top or bottom.
     */
    public Bitmap cropHeadFace(Bitmap source) {
        return Bitmap.createBitmap(source, 4, 0, 8, 8);
    }

    /**
     * Torso: 8x12 at (4,8) of a 16x32 face view.
     */
    public Bitmap cropTorso(Bitmap source) {
        return Bitmap.createBitmap(source, 4, 8, 8, 12);
    }

    /**
     * The 4x12 strip at x 12, the viewer's right in the front view. Front composites write it to
     * the rightArm-flag areas and back composites to the leftArm-flag areas, because
     * renderBackBase draws the other arm at that spot.
     */
    public Bitmap cropLeftArm(Bitmap source) {
        return Bitmap.createBitmap(source, 12, 8, 4, 12);
    }

    /**
     * The 4x12 strip at x 0, used for the other arm in the same crossed way.
     */
    public Bitmap cropRightArm(Bitmap source) {
        return Bitmap.createBitmap(source, 0, 8, 4, 12);
    }

    /**
     * Leg strip at (8,20). It goes to the rightLeg-flag area on the front and to the leftLeg-flag
     * area on the back.
     */
    public Bitmap cropRightLeg(Bitmap source) {
        return Bitmap.createBitmap(source, 8, 20, 4, 12);
    }

    /**
     * Leg strip at (4,20), used the other way round.
     */
    public Bitmap cropLeftLeg(Bitmap source) {
        return Bitmap.createBitmap(source, 4, 20, 4, 12);
    }

    /**
     * The 8x8 top block of an 8-wide side view.
     */
    public Bitmap cropSideHead(Bitmap source) {
        return Bitmap.createBitmap(source, 0, 0, 8, 8);
    }

    /**
     * Columns 2 to 5 and rows 8 to 19 of a side view, where renderLeftBase and renderRightBase
     * draw the arm or torso side.
     */
    public Bitmap cropSideArm(Bitmap source) {
        return Bitmap.createBitmap(source, 2, 8, 4, 12);
    }

    /**
     * The same columns, rows 20 to 31, where the leg side is drawn.
     */
    public Bitmap cropSideLeg(Bitmap source) {
        return Bitmap.createBitmap(source, 2, 20, 4, 12);
    }

    /**
     * Top and bottom crops work on a 16x8 view. The torso top is 8x4 at (4,2).
     */
    Bitmap cropTorsoTop(Bitmap source) {
        return Bitmap.createBitmap(source, 4, 2, 8, 4);
    }

    /**
     * Leg tops are 4x4 at x 4 and x 8 in row 2, the same place as the torso top, so a view draws
     * one or the other.
     */
    public Bitmap cropLeftLegTop(Bitmap source) {
        return Bitmap.createBitmap(source, 4, 2, 4, 4);
    }

    public Bitmap cropRightLegTop(Bitmap source) {
        return Bitmap.createBitmap(source, 8, 2, 4, 4);
    }

    /**
     * Arm tops are 4x4 at x 0 and x 12, beside the middle block.
     */
    public Bitmap cropRightArmTop(Bitmap source) {
        return Bitmap.createBitmap(source, 0, 2, 4, 4);
    }

    public Bitmap cropLeftArmTop(Bitmap source) {
        return Bitmap.createBitmap(source, 12, 2, 4, 4);
    }

    /**
     * Each getter copies one face of one part out of skinBitmap, or returns null when the part's
     * flag is false. Render methods draw the result inside try blocks, so a null makes drawBitmap
     * throw and leaves that spot transparent. Head faces are 8x8 in row 8 (right 0, front 8, left
     * 16, back 24), with top and bottom in row 0.
     */
    public Bitmap getHeadFront() {
        return headVisible ? Bitmap.createBitmap(skinBitmap, 8, 8, 8, 8) : null;
    }

    public Bitmap getHeadBack() {
        return headVisible ? Bitmap.createBitmap(skinBitmap, 24, 8, 8, 8) : null;
    }

    public Bitmap getHeadLeft() {
        return headVisible ? Bitmap.createBitmap(skinBitmap, 16, 8, 8, 8) : null;
    }

    public Bitmap getHeadRight() {
        return headVisible ? Bitmap.createBitmap(skinBitmap, 0, 8, 8, 8) : null;
    }

    public Bitmap getHeadTop() {
        return headVisible ? Bitmap.createBitmap(skinBitmap, 8, 0, 8, 8) : null;
    }

    public Bitmap getHeadBottom() {
        return headVisible ? Bitmap.createBitmap(skinBitmap, 16, 0, 8, 8) : null;
    }

    /**
     * Hat faces follow the head layout 32 pixels to the right and use the head flag.
     */
    public Bitmap getHatFront() {
        return headVisible ? Bitmap.createBitmap(skinBitmap, 40, 8, 8, 8) : null;
    }

    public Bitmap getHatBack() {
        return headVisible ? Bitmap.createBitmap(skinBitmap, 56, 8, 8, 8) : null;
    }

    public Bitmap getHatLeft() {
        return headVisible ? Bitmap.createBitmap(skinBitmap, 48, 8, 8, 8) : null;
    }

    public Bitmap getHatRight() {
        return headVisible ? Bitmap.createBitmap(skinBitmap, 32, 8, 8, 8) : null;
    }

    public Bitmap getHatTop() {
        return headVisible ? Bitmap.createBitmap(skinBitmap, 40, 0, 8, 8) : null;
    }

    public Bitmap getHatBottom() {
        return headVisible ? Bitmap.createBitmap(skinBitmap, 48, 0, 8, 8) : null;
    }

    /**
     * Torso: front 8x12 at (20,20), back at x 32, sides 4 wide at x 16 and 28, top and bottom 8x4
     * in row 16.
     */
    public Bitmap getTorsoFront() {
        return bodyVisible ? Bitmap.createBitmap(skinBitmap, 20, 20, 8, 12) : null;
    }

    public Bitmap getTorsoBack() {
        return bodyVisible ? Bitmap.createBitmap(skinBitmap, 32, 20, 8, 12) : null;
    }

    public Bitmap getTorsoLeft() {
        return bodyVisible ? Bitmap.createBitmap(skinBitmap, 28, 20, 4, 12) : null;
    }

    public Bitmap getTorsoRight() {
        return bodyVisible ? Bitmap.createBitmap(skinBitmap, 16, 20, 4, 12) : null;
    }

    public Bitmap getTorsoTop() {
        return bodyVisible ? Bitmap.createBitmap(skinBitmap, 20, 16, 8, 4) : null;
    }

    public Bitmap getTorsoBottom() {
        return bodyVisible ? Bitmap.createBitmap(skinBitmap, 28, 16, 8, 4) : null;
    }

    /**
     * Jacket areas are the torso areas 16 rows lower, gated by the body flag.
     */
    public Bitmap getJacketFront() {
        return bodyVisible ? Bitmap.createBitmap(skinBitmap, 20, 36, 8, 12) : null;
    }

    public Bitmap getJacketBack() {
        return bodyVisible ? Bitmap.createBitmap(skinBitmap, 32, 36, 8, 12) : null;
    }

    public Bitmap getJacketLeft() {
        return bodyVisible ? Bitmap.createBitmap(skinBitmap, 28, 36, 4, 12) : null;
    }

    public Bitmap getJacketRight() {
        return bodyVisible ? Bitmap.createBitmap(skinBitmap, 16, 36, 4, 12) : null;
    }

    public Bitmap getJacketTop() {
        return bodyVisible ? Bitmap.createBitmap(skinBitmap, 20, 32, 8, 4) : null;
    }

    public Bitmap getJacketBottom() {
        return bodyVisible ? Bitmap.createBitmap(skinBitmap, 28, 32, 8, 4) : null;
    }

    /**
     * Gated by rightArmVisible. Arm faces are in x 32 to 47, y 48 to 63: front 36, left 40, back
     * 44, right 32, with top and bottom in row 48.
     */
    public Bitmap getLeftArmFront() {
        return rightArmVisible ? Bitmap.createBitmap(skinBitmap, 36, 52, 4, 12) : null;
    }

    public Bitmap getLeftArmBack() {
        return rightArmVisible ? Bitmap.createBitmap(skinBitmap, 44, 52, 4, 12) : null;
    }

    public Bitmap getLeftArmLeft() {
        return rightArmVisible ? Bitmap.createBitmap(skinBitmap, 40, 52, 4, 12) : null;
    }

    public Bitmap getLeftArmRight() {
        return rightArmVisible ? Bitmap.createBitmap(skinBitmap, 32, 52, 4, 12) : null;
    }

    public Bitmap getLeftArmTopPart() {
        return rightArmVisible ? Bitmap.createBitmap(skinBitmap, 36, 48, 4, 4) : null;
    }

    public Bitmap getLeftArmBottom() {
        return rightArmVisible ? Bitmap.createBitmap(skinBitmap, 40, 48, 4, 4) : null;
    }

    /**
     * Sleeve faces sit 16 columns to the right of that arm and use the same flag.
     */
    public Bitmap getLeftSleeveFront() {
        return rightArmVisible ? Bitmap.createBitmap(skinBitmap, 52, 52, 4, 12) : null;
    }

    public Bitmap getLeftSleeveBack() {
        return rightArmVisible ? Bitmap.createBitmap(skinBitmap, 60, 52, 4, 12) : null;
    }

    public Bitmap getLeftSleeveLeft() {
        return rightArmVisible ? Bitmap.createBitmap(skinBitmap, 56, 52, 4, 12) : null;
    }

    public Bitmap getLeftSleeveRight() {
        return rightArmVisible ? Bitmap.createBitmap(skinBitmap, 48, 52, 4, 12) : null;
    }

    public Bitmap getLeftSleeveTop() {
        return rightArmVisible ? Bitmap.createBitmap(skinBitmap, 52, 48, 4, 4) : null;
    }

    public Bitmap getLeftSleeveBottom() {
        return rightArmVisible ? Bitmap.createBitmap(skinBitmap, 56, 48, 4, 4) : null;
    }

    /**
     * Gated by leftArmVisible. Arm faces are in x 40 to 55, y 16 to 31.
     */
    public Bitmap getRightArmFront() {
        return leftArmVisible ? Bitmap.createBitmap(skinBitmap, 44, 20, 4, 12) : null;
    }

    public Bitmap getRightArmBack() {
        return leftArmVisible ? Bitmap.createBitmap(skinBitmap, 52, 20, 4, 12) : null;
    }

    public Bitmap getRightArmLeft() {
        return leftArmVisible ? Bitmap.createBitmap(skinBitmap, 48, 20, 4, 12) : null;
    }

    public Bitmap getRightArmRight() {
        return leftArmVisible ? Bitmap.createBitmap(skinBitmap, 40, 20, 4, 12) : null;
    }

    public Bitmap getRightArmTopPart() {
        return leftArmVisible ? Bitmap.createBitmap(skinBitmap, 44, 16, 4, 4) : null;
    }

    public Bitmap getRightArmBottom() {
        return leftArmVisible ? Bitmap.createBitmap(skinBitmap, 48, 16, 4, 4) : null;
    }

    /**
     * Sleeve faces are 16 rows below the arm and use the same flag.
     */
    public Bitmap getRightSleeveFront() {
        return leftArmVisible ? Bitmap.createBitmap(skinBitmap, 44, 36, 4, 12) : null;
    }

    public Bitmap getRightSleeveBack() {
        return leftArmVisible ? Bitmap.createBitmap(skinBitmap, 52, 36, 4, 12) : null;
    }

    public Bitmap getRightSleeveLeft() {
        return leftArmVisible ? Bitmap.createBitmap(skinBitmap, 48, 36, 4, 12) : null;
    }

    public Bitmap getRightSleeveRight() {
        return leftArmVisible ? Bitmap.createBitmap(skinBitmap, 40, 36, 4, 12) : null;
    }

    public Bitmap getRightSleeveTop() {
        return leftArmVisible ? Bitmap.createBitmap(skinBitmap, 44, 32, 4, 4) : null;
    }

    public Bitmap getRightSleeveBottom() {
        return leftArmVisible ? Bitmap.createBitmap(skinBitmap, 48, 32, 4, 4) : null;
    }

    /**
     * Gated by rightLegVisible. Leg faces are in x 16 to 31, y 48 to 63.
     */
    public Bitmap getRightLegFront() {
        return rightLegVisible ? Bitmap.createBitmap(skinBitmap, 20, 52, 4, 12) : null;
    }

    public Bitmap getRightLegBack() {
        return rightLegVisible ? Bitmap.createBitmap(skinBitmap, 28, 52, 4, 12) : null;
    }

    public Bitmap getRightLegLeft() {
        return rightLegVisible ? Bitmap.createBitmap(skinBitmap, 24, 52, 4, 12) : null;
    }

    public Bitmap getRightLegRight() {
        return rightLegVisible ? Bitmap.createBitmap(skinBitmap, 16, 52, 4, 12) : null;
    }

    public Bitmap getRightLegTopPart() {
        return rightLegVisible ? Bitmap.createBitmap(skinBitmap, 20, 48, 4, 4) : null;
    }

    public Bitmap getRightLegBottom() {
        return rightLegVisible ? Bitmap.createBitmap(skinBitmap, 24, 48, 4, 4) : null;
    }

    /**
     * Pants faces are in x 0 to 15 in the same rows.
     */
    public Bitmap getRightPantsFront() {
        return rightLegVisible ? Bitmap.createBitmap(skinBitmap, 4, 52, 4, 12) : null;
    }

    public Bitmap getRightPantsBack() {
        return rightLegVisible ? Bitmap.createBitmap(skinBitmap, 12, 52, 4, 12) : null;
    }

    public Bitmap getRightPantsLeft() {
        return rightLegVisible ? Bitmap.createBitmap(skinBitmap, 8, 52, 4, 12) : null;
    }

    public Bitmap getRightPantsRight() {
        return rightLegVisible ? Bitmap.createBitmap(skinBitmap, 0, 52, 4, 12) : null;
    }

    public Bitmap getRightPantsTop() {
        return rightLegVisible ? Bitmap.createBitmap(skinBitmap, 4, 48, 4, 4) : null;
    }

    public Bitmap getRightPantsBottom() {
        return rightLegVisible ? Bitmap.createBitmap(skinBitmap, 8, 48, 4, 4) : null;
    }

    /**
     * Gated by leftLegVisible. Leg faces are in x 0 to 15, y 16 to 31.
     */
    public Bitmap getLeftLegFront() {
        return leftLegVisible ? Bitmap.createBitmap(skinBitmap, 4, 20, 4, 12) : null;
    }

    public Bitmap getLeftLegBack() {
        return leftLegVisible ? Bitmap.createBitmap(skinBitmap, 12, 20, 4, 12) : null;
    }

    public Bitmap getLeftLegLeft() {
        return leftLegVisible ? Bitmap.createBitmap(skinBitmap, 8, 20, 4, 12) : null;
    }

    public Bitmap getLeftLegRight() {
        return leftLegVisible ? Bitmap.createBitmap(skinBitmap, 0, 20, 4, 12) : null;
    }

    public Bitmap getLeftLegTopPart() {
        return leftLegVisible ? Bitmap.createBitmap(skinBitmap, 4, 16, 4, 4) : null;
    }

    public Bitmap getLeftLegBottom() {
        return leftLegVisible ? Bitmap.createBitmap(skinBitmap, 8, 16, 4, 4) : null;
    }

    /**
     * Pants faces are 16 rows below that leg.
     */
    public Bitmap getLeftPantsFront() {
        return leftLegVisible ? Bitmap.createBitmap(skinBitmap, 4, 36, 4, 12) : null;
    }

    public Bitmap getLeftPantsBack() {
        return leftLegVisible ? Bitmap.createBitmap(skinBitmap, 12, 36, 4, 12) : null;
    }

    public Bitmap getLeftPantsLeft() {
        return leftLegVisible ? Bitmap.createBitmap(skinBitmap, 8, 36, 4, 12) : null;
    }

    public Bitmap getLeftPantsRight() {
        return leftLegVisible ? Bitmap.createBitmap(skinBitmap, 0, 36, 4, 12) : null;
    }

    public Bitmap getLeftPantsTop() {
        return leftLegVisible ? Bitmap.createBitmap(skinBitmap, 4, 32, 4, 4) : null;
    }

    public Bitmap getLeftPantsBottom() {
        return leftLegVisible ? Bitmap.createBitmap(skinBitmap, 8, 32, 4, 4) : null;
    }

    public void renderFrontBase() {

        // Transparent 16x32 canvas. Parts go into a front layout: head at (4,0), torso at (4,8),
        // arms at x 0 and x 12, legs at x 4 and x 8 from row 20. A hidden part's spot stays empty.
        Bitmap mergedBmp = Bitmap.createBitmap(textureWidth, textureHeight, Bitmap.Config.ARGB_4444);
        mergedBmp.setHasAlpha(true);
        Canvas canvas = new Canvas(mergedBmp);
        canvas.drawColor(Color.TRANSPARENT);

        try {
            canvas.drawBitmap(getHeadFront(), 4, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            canvas.drawBitmap(getTorsoFront(), 4, 8, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The rightArm-flag arm goes at x 12 and the leftArm-flag arm at x 0, matching
            // cropLeftArm and cropRightArm.
            canvas.drawBitmap(getLeftArmFront(), 12, 8, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            canvas.drawBitmap(getRightArmFront(), 0, 8, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            canvas.drawBitmap(getRightLegFront(), 8, 20, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            canvas.drawBitmap(getLeftLegFront(), 4, 20, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // filter false keeps hard pixel edges, so each texture pixel becomes a 6x6 block. The
        // brush cell arithmetic and the composite's scaling back both rely on that.
        previewBitmap = Bitmap.createScaledBitmap(mergedBmp, textureWidth * pixelSize, textureHeight * pixelSize, false);
        // Clears the base backdrop that an overlay view may have set earlier.
        gridImageView.setBackground(null); //Transparent;
        gridImageView.setImageBitmap(previewBitmap);
    }

    public void renderFrontOverlay() {

        // Builds the overlay face first, using the hat, jacket, sleeve and pants getters at the
        // same positions as the base.
        Bitmap mergedBmp = Bitmap.createBitmap(textureWidth, textureHeight, Bitmap.Config.ARGB_4444);
        mergedBmp.setHasAlpha(true);
        Canvas canvas = new Canvas(mergedBmp);
        canvas.drawColor(Color.TRANSPARENT);

        try {
            canvas.drawBitmap(getHatFront(), 4, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            canvas.drawBitmap(getJacketFront(), 4, 8, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            canvas.drawBitmap(getLeftSleeveFront(), 12, 8, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            canvas.drawBitmap(getRightSleeveFront(), 0, 8, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            canvas.drawBitmap(getRightPantsFront(), 8, 20, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            canvas.drawBitmap(getLeftPantsFront(), 4, 20, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // renderFrontBase replaces previewBitmap with the base face and clears the background, so
        // it must run before the background is set below.
        renderFrontBase();

        // The base face becomes the view's background. It shows under the overlay but is never
        // written to.
        gridImageView.setBackground(new BitmapDrawable(getResources(),previewBitmap));

        // previewBitmap now holds only the overlay, which is what brush strokes change and what
        // compositeFrontOverlaySkin writes back.
        previewBitmap = Bitmap.createScaledBitmap(mergedBmp, textureWidth * pixelSize, textureHeight * pixelSize, false);
        gridImageView.setImageBitmap(previewBitmap);

    }

    public void compositeFrontSkin() {
        // Scales the 96x192 preview back to 16x32 with nearest sampling, so each 6x6 cell becomes
        // one pixel. Preview cell x 18 to 23, y 0 to 5 becomes texture pixel (3,0).
        Bitmap scaledbg = Bitmap.createScaledBitmap(previewBitmap, textureWidth, textureHeight, false);
        // A new bitmap is filled and then swapped into skinBitmap, so the old bitmap keeps its
        // pixels for the undo list.
        Bitmap combinedBitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(combinedBitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The CLEAR paint erases each target area first. drawBitmap with no paint blends over what
        // is there, so without the erase, pixels made transparent in the preview would keep the
        // old color.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        try {
            // Starts from the whole current skin, so every area this face does not cover is kept.
            canvas.drawBitmap(skinBitmap, 0, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A hidden part was left empty in the view, so its area is skipped here and keeps its
            // pixels.
            if(headVisible == true) {
                canvas.drawRect(createRect(8, 8, 8, 8), paint);
                canvas.drawBitmap(cropHeadFace(scaledbg), 8, 8, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(bodyVisible == true) {
                canvas.drawRect(createRect(20, 20, 8, 12), paint);
                canvas.drawBitmap(cropTorso(scaledbg), 20, 20, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The rightArm-flag arm at x 12 of the view goes to (36,52), the area getLeftArmFront
            // reads.
            if(rightArmVisible == true) {
                canvas.drawRect(createRect(36, 52, 4, 12), paint);
                canvas.drawBitmap(cropLeftArm(scaledbg), 36, 52, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(leftArmVisible == true) {
                canvas.drawRect(createRect(44, 20, 4, 12), paint);
                canvas.drawBitmap(cropRightArm(scaledbg), 44, 20, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(rightLegVisible == true) {
                canvas.drawRect(createRect(20, 52, 4, 12), paint);
                canvas.drawBitmap(cropRightLeg(scaledbg), 20, 52, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(leftLegVisible == true) {
                canvas.drawRect(createRect(4, 20, 4, 12), paint);
                canvas.drawBitmap(cropLeftLeg(scaledbg), 4, 20, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        skinBitmap = combinedBitmap;
    }

    public void compositeFrontOverlaySkin() {
        // Same steps as compositeFrontSkin, targeting the overlay areas: hat (40,8), jacket
        // (20,36), sleeves (52,52) and (44,36), pants (4,52) and (4,36).
        Bitmap scaledbg = Bitmap.createScaledBitmap(previewBitmap, textureWidth, textureHeight, false);
        Bitmap combinedBitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(combinedBitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        try {
            canvas.drawBitmap(skinBitmap, 0, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(headVisible == true) {
                canvas.drawRect(createRect(40, 8, 8, 8), paint);
                canvas.drawBitmap(cropHeadFace(scaledbg), 40, 8, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(bodyVisible == true) {
                canvas.drawRect(createRect(20, 36, 8, 12), paint);
                canvas.drawBitmap(cropTorso(scaledbg), 20, 36, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(rightArmVisible == true) {
                canvas.drawRect(createRect(52, 52, 4, 12), paint);
                canvas.drawBitmap(cropLeftArm(scaledbg), 52, 52, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(leftArmVisible == true) {
                canvas.drawRect(createRect(44, 36, 4, 12), paint);
                canvas.drawBitmap(cropRightArm(scaledbg), 44, 36, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(rightLegVisible == true) {
                canvas.drawRect(createRect(4, 52, 4, 12), paint);
                canvas.drawBitmap(cropRightLeg(scaledbg), 4, 52, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(leftLegVisible == true) {
                canvas.drawRect(createRect(4, 36, 4, 12), paint);
                canvas.drawBitmap(cropLeftLeg(scaledbg), 4, 36, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        skinBitmap = combinedBitmap;
    }

    public void uploadSkinToServer() {

        // Builds the wait dialog inline into the shared waitDialog field, as showWaitDialog does;
        // the callbacks below dismiss it.
        waitDialog = new Dialog(this);
        waitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        waitDialog.setContentView(R.layout.dialog_wait);
        waitDialog.setCancelable(false);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = waitDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        //This makes the dialog take up the full width
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        ImageView imageViewProgress = waitDialog.findViewById(R.id.imageViewProgress);
        View message = waitDialog.getWindow().getDecorView().findViewById(android.R.id.message);
        setAllTypefaceMinecraftia(message);
        waitDialog.show();

        // A Retrofit client is built for each upload from ApiConfig.baseUrl with Gson for the JSON
        // result, and Service.uploadImage defines the request.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiConfig.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Service api = retrofit.create(Service.class);

        // Merges the current face before the file is written, so the upload includes the latest
        // strokes.
        commitCurrentLayer();

        // The upload gets the converted copy; editing goes on with the whole skin, as in the
        // gallery export.
        Bitmap exportBitmap = skinBitmap;
        if(exportUniversal) {
            exportBitmap = toLegacySkin(skinBitmap);
        }

        app.setSkinBitmap(skinBitmap);
        // Writes the export copy to a file through saveSkinToCache. That file backs the multipart
        // image part.
        File file = saveSkinToCache(exportBitmap, "");
        // The request has a text part holding upload and a file part named image, sent as PNG
        // under the file's own name.
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), "upload");
        RequestBody reqFile = RequestBody.create(MediaType.parse("image/png"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("image", file.getName(), reqFile);

        // enqueue sends the call off the main thread. On Android, Retrofit delivers onResponse and
        // onFailure on the main thread, so views and dialogs can be touched there.
        api.uploadImage(requestBody, body).enqueue(new Callback<UploadImageResult>() {
            @Override
            public void onResponse(Call<UploadImageResult> call, Response<UploadImageResult> response) {
                // The wait dialog is closed first, whatever the response turns out to be.
                try{
                    if(waitDialog != null){
                        if(waitDialog.isShowing()){
                            waitDialog.dismiss();
                        }
                    }
                }catch (Exception e){

                }

                try {
                    // body() is null for a non-2xx response. The resulting exception shows that
                    // something went wrong.
                    if(response.body().getSettings().getSuccess()){
                        try{
                            // The returned image URL is Base64-encoded twice by encodeForUrl and
                            // handed to an external viewer. A missing handler lands in the catch.
                            String url = "https://www.minecraft.net/profile/skin/remote?url=" + encodeForUrl(response.body().getData().get(0).getImage_url());
                            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(viewIntent);
                        } catch (Exception e) {
                            showSnackbar("action not found");
                        }
                    } else {
                        // A response whose body reports success false shows the server's error
                        // message.
                        showSnackbar(response.body().getSettings().getErrormessage());
                    }
                } catch (Exception e){
                    showSnackbar(getString(R.string.something_went_wrong));
                }
            }

            @Override
            public void onFailure(Call<UploadImageResult> call, Throwable t) {
                // Network or parsing failure: the snackbar is shown before the dialog is closed.
                showSnackbar(getString(R.string.something_went_wrong));
                try{
                    if(waitDialog != null){
                        if(waitDialog.isShowing()){
                            waitDialog.dismiss();
                        }
                    }
                }catch (Exception e){

                }
            }
        });
    }

    public void compositeBackSkin() {
        // The back view crosses the front layout. Its x 0 arm strip belongs to the rightArm flag
        // and goes to (44,52), x 12 goes to (52,20), the leg at x 4 goes to (28,52) and x 8 to
        // (12,20), matching where renderBackBase drew them.
        Bitmap scaledbg = Bitmap.createScaledBitmap(previewBitmap, textureWidth, textureHeight, false);
        Bitmap combinedBitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(combinedBitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        try {
            canvas.drawBitmap(skinBitmap, 0, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(headVisible == true) {
                canvas.drawRect(createRect(24, 8, 8, 8), paint);
                canvas.drawBitmap(cropHeadFace(scaledbg), 24, 8, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(bodyVisible == true) {
                canvas.drawRect(createRect(32, 20, 8, 12), paint); //torso
                canvas.drawBitmap(cropTorso(scaledbg), 32, 20, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(leftArmVisible == true) {
                canvas.drawRect(createRect(52, 20, 4, 12), paint);
                canvas.drawBitmap(cropLeftArm(scaledbg), 52, 20, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(rightArmVisible == true) {
                canvas.drawRect(createRect(44, 52, 4, 12), paint);
                canvas.drawBitmap(cropRightArm(scaledbg), 44, 52, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(leftLegVisible == true) {
                canvas.drawRect(createRect(12, 20, 4, 12), paint);
                canvas.drawBitmap(cropRightLeg(scaledbg), 12, 20, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(rightLegVisible == true) {
                canvas.drawRect(createRect(28, 52, 4, 12), paint);
                canvas.drawBitmap(cropLeftLeg(scaledbg), 28, 52, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        skinBitmap = combinedBitmap;

    }

    public void compositeBackOverlaySkin() {
        // Back overlay areas: hat (56,8), jacket (32,36), sleeves (52,36) and (60,52), pants
        // (12,36) and (12,52), with the same crossing of view strips as compositeBackSkin.
        Bitmap scaledbg = Bitmap.createScaledBitmap(previewBitmap, textureWidth, textureHeight, false);
        Bitmap combinedBitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(combinedBitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        try {
            canvas.drawBitmap(skinBitmap, 0, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(headVisible == true) {
                canvas.drawRect(createRect(56, 8, 8, 8), paint);
                canvas.drawBitmap(cropHeadFace(scaledbg), 56, 8, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(bodyVisible == true) {
                canvas.drawRect(createRect(32, 36, 8, 12), paint); //torso
                canvas.drawBitmap(cropTorso(scaledbg), 32, 36, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(leftArmVisible == true) {
                canvas.drawRect(createRect(52, 36, 4, 12), paint);
                canvas.drawBitmap(cropLeftArm(scaledbg), 52, 36, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(rightArmVisible == true) {
                canvas.drawRect(createRect(60, 52, 4, 12), paint);
                canvas.drawBitmap(cropRightArm(scaledbg), 60, 52, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(leftLegVisible == true) {
                canvas.drawRect(createRect(12, 36, 4, 12), paint);
                canvas.drawBitmap(cropRightLeg(scaledbg), 12, 36, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(rightLegVisible == true) {
                canvas.drawRect(createRect(12, 52, 4, 12), paint);
                canvas.drawBitmap(cropLeftLeg(scaledbg), 12, 52, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        skinBitmap = combinedBitmap;

    }

    public void compositeLeftSkin() {
        // Side views are 8 texture pixels wide, so the 48x192 preview scales down to 8x32.
        Bitmap scaledbg = Bitmap.createScaledBitmap(previewBitmap, 8, textureHeight, false);
        Bitmap combinedBitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(combinedBitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        try {
            canvas.drawBitmap(skinBitmap, 0, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(headVisible == true) {
                canvas.drawRect(createRect(16, 8, 8, 8), paint);
                canvas.drawBitmap(cropSideHead(scaledbg), 16, 8, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The middle strip showed only the first visible of rightArm flag, body and leftArm
            // flag, as in renderLeftBase. The same order picks the area that receives it, so the
            // edit lands on the part that was shown.
            if(rightArmVisible == true) {
                canvas.drawRect(createRect(40, 52, 4, 12), paint);
                canvas.drawBitmap(cropSideArm(scaledbg), 40, 52, null);
            } else if(bodyVisible == true) {
                canvas.drawRect(createRect(28, 20, 4, 12), paint);
                canvas.drawBitmap(cropSideArm(scaledbg), 28, 20, null);
            } else if (leftArmVisible == true) {
                canvas.drawRect(createRect(48, 20, 4, 12), paint);
                canvas.drawBitmap(cropSideArm(scaledbg), 48, 20, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Legs follow the same rule: the rightLeg flag first, otherwise the leftLeg flag.
            if(rightLegVisible == true) {
                canvas.drawRect(createRect(24, 52, 4, 12), paint);
                canvas.drawBitmap(cropSideLeg(scaledbg), 24, 52, null);
            } else if (leftLegVisible == true){
                canvas.drawRect(createRect(8, 20, 4, 12), paint);
                canvas.drawBitmap(cropSideLeg(scaledbg), 8, 20, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        skinBitmap = combinedBitmap;
    }

    public void compositeLeftOverlaySkin() {
        // Overlay version: hat (48,8); sleeve (56,52), jacket side (28,36) or the other sleeve
        // (48,36); pants (8,52) or (8,36).
        Bitmap scaledbg = Bitmap.createScaledBitmap(previewBitmap, 8, textureHeight, false);
        Bitmap combinedBitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(combinedBitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        try {
            canvas.drawBitmap(skinBitmap, 0, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(headVisible == true) {
                canvas.drawRect(createRect(48, 8, 8, 8), paint);
                canvas.drawBitmap(cropSideHead(scaledbg), 48, 8, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(rightArmVisible == true) {
                canvas.drawRect(createRect(56, 52, 4, 12), paint);
                canvas.drawBitmap(cropSideArm(scaledbg), 56, 52, null);
            } else if(bodyVisible == true) {
                canvas.drawRect(createRect(28, 36, 4, 12), paint);
                canvas.drawBitmap(cropSideArm(scaledbg), 28, 36, null);
            } else if (leftArmVisible == true) {
                canvas.drawRect(createRect(48, 36, 4, 12), paint);
                canvas.drawBitmap(cropSideArm(scaledbg), 48, 36, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(rightLegVisible == true) {
                canvas.drawRect(createRect(8, 52, 4, 12), paint);
                canvas.drawBitmap(cropSideLeg(scaledbg), 8, 52, null);
            } else if (leftLegVisible == true){
                canvas.drawRect(createRect(8, 36, 4, 12), paint);
                canvas.drawBitmap(cropSideLeg(scaledbg), 8, 36, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        skinBitmap = combinedBitmap;
    }

    public void compositeRightSkin() {
        Bitmap scaledbg = Bitmap.createScaledBitmap(previewBitmap, 8, textureHeight, false);
        Bitmap combinedBitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(combinedBitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        try {
            canvas.drawBitmap(skinBitmap, 0, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(headVisible == true) {
                canvas.drawRect(createRect(0, 8, 8, 8), paint);
                canvas.drawBitmap(cropSideHead(scaledbg), 0, 8, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The right side picks in the opposite order: leftArm flag, then body, then rightArm
            // flag, and for legs the leftLeg flag first, matching renderRightBase.
            if(leftArmVisible == true) {
                canvas.drawRect(createRect(40, 20, 4, 12), paint);
                canvas.drawBitmap(cropSideArm(scaledbg), 40, 20, null);
            } else if(bodyVisible == true) {
                canvas.drawRect(createRect(16, 20, 4, 12), paint);
                canvas.drawBitmap(cropSideArm(scaledbg), 16, 20, null);
            } else if (rightArmVisible == true) {
                canvas.drawRect(createRect(32, 52, 4, 12), paint);
                canvas.drawBitmap(cropSideArm(scaledbg), 32, 52, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(leftLegVisible == true) {
                canvas.drawRect(createRect(0, 20, 4, 12), paint);
                canvas.drawBitmap(cropSideLeg(scaledbg), 0, 20, null);
            } else if (rightLegVisible == true){
                canvas.drawRect(createRect(16, 52, 4, 12), paint);
                canvas.drawBitmap(cropSideLeg(scaledbg), 16, 52, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        skinBitmap = combinedBitmap;
    }

    public void compositeRightOverlaySkin() {
        // Overlay version: hat (32,8); sleeve (40,36), jacket side (16,36) or sleeve (48,52);
        // pants (0,36) or (0,52).
        Bitmap scaledbg = Bitmap.createScaledBitmap(previewBitmap, 8, textureHeight, false);
        Bitmap combinedBitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(combinedBitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        try {
            canvas.drawBitmap(skinBitmap, 0, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(headVisible == true) {
                canvas.drawRect(createRect(32, 8, 8, 8), paint);
                canvas.drawBitmap(cropSideHead(scaledbg), 32, 8, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(leftArmVisible == true) {
                canvas.drawRect(createRect(40, 36, 4, 12), paint);
                canvas.drawBitmap(cropSideArm(scaledbg), 40, 36, null);
            } else if(bodyVisible == true) {
                canvas.drawRect(createRect(16, 36, 4, 12), paint);
                canvas.drawBitmap(cropSideArm(scaledbg), 16, 36, null);
            } else if (rightArmVisible == true) {
                canvas.drawRect(createRect(48, 52, 4, 12), paint);
                canvas.drawBitmap(cropSideArm(scaledbg), 48, 52, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(leftLegVisible == true) {
                canvas.drawRect(createRect(0, 36, 4, 12), paint);
                canvas.drawBitmap(cropSideLeg(scaledbg), 0, 36, null);
            } else if (rightLegVisible == true){
                canvas.drawRect(createRect(0, 52, 4, 12), paint);
                canvas.drawBitmap(cropSideLeg(scaledbg), 0, 52, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        skinBitmap = combinedBitmap;
    }

    public void compositeTopSkin() {
        // Top and bottom views are 16x8, so the 96x48 preview scales down to 16x8.
        Bitmap scaledbg = Bitmap.createScaledBitmap(previewBitmap, 16, 8, false);
        Bitmap combinedBitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(combinedBitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        try {
            canvas.drawBitmap(skinBitmap, 0, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The middle block holds the head top if the head is shown, otherwise the torso top,
            // otherwise the leg tops, as in renderTopBase.
            if(headVisible == true) {
                canvas.drawRect(createRect(8, 0, 8, 8), paint);
                canvas.drawBitmap(cropHeadFace(scaledbg), 8, 0, null);
            } else if (bodyVisible == true) {
                canvas.drawRect(createRect(20, 16, 8, 4), paint);
                canvas.drawBitmap(cropTorsoTop(scaledbg), 20, 16, null);
            } else {
                // Each leg top is written only when its own leg is visible, even though
                // renderTopBase attempts both spots.
                if(leftLegVisible == true) {
                    canvas.drawRect(createRect(4, 16, 4, 4), paint);
                    canvas.drawBitmap(cropLeftLegTop(scaledbg), 4, 16, null);
                }
                if (rightLegVisible == true) {
                    canvas.drawRect(createRect(20, 48, 4, 4), paint);
                    canvas.drawBitmap(cropRightLegTop(scaledbg), 20, 48, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Arm tops do not depend on the middle block. The x 0 block goes to the leftArm-flag
            // area (44,16) and the x 12 block to (36,48).
            if(leftArmVisible == true) {
                canvas.drawRect(createRect(44, 16, 4, 4), paint);
                canvas.drawBitmap(cropRightArmTop(scaledbg), 44, 16, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(rightArmVisible == true) {
                canvas.drawRect(createRect(36, 48, 4, 4), paint);
                canvas.drawBitmap(cropLeftArmTop(scaledbg), 36, 48, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        skinBitmap = combinedBitmap;
    }

    public void compositeTopOverlaySkin() {
        // Overlay areas: hat top (40,0), jacket top (20,32), pants tops (4,32) and (4,48), sleeve
        // tops (44,32) and (52,48).
        Bitmap scaledbg = Bitmap.createScaledBitmap(previewBitmap, 16, 8, false);
        Bitmap combinedBitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(combinedBitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        try {
            canvas.drawBitmap(skinBitmap, 0, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(headVisible == true) {
                canvas.drawRect(createRect(40, 0, 8, 8), paint);
                canvas.drawBitmap(cropHeadFace(scaledbg), 40, 0, null);
            } else if (bodyVisible == true) {
                canvas.drawRect(createRect(20, 32, 8, 4), paint);
                canvas.drawBitmap(cropTorsoTop(scaledbg), 20, 32, null);
            } else {
                if(leftLegVisible == true) {
                    canvas.drawRect(createRect(4, 32, 4, 4), paint);
                    canvas.drawBitmap(cropLeftLegTop(scaledbg), 4, 32, null);
                }
                if (rightLegVisible == true) {
                    canvas.drawRect(createRect(4, 48, 4, 4), paint);
                    canvas.drawBitmap(cropRightLegTop(scaledbg), 4, 48, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(leftArmVisible == true) {
                canvas.drawRect(createRect(44, 32, 4, 4), paint);
                canvas.drawBitmap(cropRightArmTop(scaledbg), 44, 32, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(rightArmVisible == true) {
                canvas.drawRect(createRect(52, 48, 4, 4), paint);
                canvas.drawBitmap(cropLeftArmTop(scaledbg), 52, 48, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        skinBitmap = combinedBitmap;
    }

    public void compositeBottomSkin() {
        // Every crop is flipped vertically before it is pasted. That undoes the flip
        // renderBottomBase applied, so rows return to texture order; in a 4x4 block, view row 0
        // was texture row 3.
        Bitmap scaledbg = Bitmap.createScaledBitmap(previewBitmap, 16, 8, false);
        Bitmap combinedBitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(combinedBitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        try {
            canvas.drawBitmap(skinBitmap, 0, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The torso or head bottom is written only when no leg is shown, as renderBottomBase
            // shows it only then.
            if(rightLegVisible == true || leftLegVisible == true) {
                if(rightLegVisible == true) {
                    canvas.drawRect(createRect(24, 48, 4, 4), paint);
                    // The rightLeg-flag area (24,48) gets the view strip at x 8, and the
                    // leftLeg-flag area (8,16) gets the strip at x 4.
                    canvas.drawBitmap(flipVertical(cropRightLegTop(scaledbg)), 24, 48, null);
                }
                if (leftLegVisible == true){
                    canvas.drawRect(createRect(8, 16, 4, 4), paint);
                    canvas.drawBitmap(flipVertical(cropLeftLegTop(scaledbg)), 8, 16, null);
                }
                try {
                    if(leftArmVisible == true) {
                        canvas.drawRect(createRect(48, 16, 4, 4), paint);
                        canvas.drawBitmap(flipVertical(cropRightArmTop(scaledbg)), 48, 16, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if(rightArmVisible == true) {
                        canvas.drawRect(createRect(40, 48, 4, 4), paint);
                        canvas.drawBitmap(flipVertical(cropLeftArmTop(scaledbg)), 40, 48, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                skinBitmap = combinedBitmap;
            } else if(bodyVisible == true) {
                canvas.drawRect(createRect(28, 16, 8, 4), paint);
                canvas.drawBitmap(flipVertical(cropTorsoTop(scaledbg)), 28, 16, null);
            } else if(headVisible == true){
                canvas.drawRect(createRect(16, 0, 8, 8), paint);
                canvas.drawBitmap(flipVertical(cropHeadFace(scaledbg)), 16, 0, null);
            }
            // Arm bottoms are written whenever their arm is shown, whichever middle block was
            // chosen.
            if(leftArmVisible == true) {
                canvas.drawRect(createRect(48, 16, 4, 4), paint);
                canvas.drawBitmap(flipVertical(cropRightArmTop(scaledbg)), 48, 16, null);
            }
            if(rightArmVisible == true) {
                canvas.drawRect(createRect(40, 48, 4, 4), paint);
                canvas.drawBitmap(flipVertical(cropLeftArmTop(scaledbg)), 40, 48, null);
            }
            // The swap happens inside the try, so an exception before it leaves skinBitmap as it
            // was.
            skinBitmap = combinedBitmap;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void compositeBottomOverlaySkin() {
        // Overlay areas: pants bottoms (8,48) and (8,32), sleeve bottoms (48,32) and (56,48),
        // jacket bottom (28,32), hat bottom (48,0).
        Bitmap scaledbg = Bitmap.createScaledBitmap(previewBitmap, 16, 8, false);
        Bitmap combinedBitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(combinedBitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        try {
            canvas.drawBitmap(skinBitmap, 0, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(rightLegVisible == true || leftLegVisible == true) {
                if(rightLegVisible == true) {
                    canvas.drawRect(createRect(8, 48, 4, 4), paint);
                    canvas.drawBitmap(flipVertical(cropRightLegTop(scaledbg)), 8, 48, null);
                }
                if (leftLegVisible == true) {
                    canvas.drawRect(createRect(8, 32, 4, 4), paint);
                    canvas.drawBitmap(flipVertical(cropLeftLegTop(scaledbg)), 8, 32, null);
                }
                try {
                    if(leftArmVisible == true) {
                        canvas.drawRect(createRect(48, 32, 4, 4), paint);
                        canvas.drawBitmap(flipVertical(cropRightArmTop(scaledbg)), 48, 32, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if(rightArmVisible == true) {
                        canvas.drawRect(createRect(56, 48, 4, 4), paint);
                        canvas.drawBitmap(flipVertical(cropLeftArmTop(scaledbg)), 56, 48, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                skinBitmap = combinedBitmap;
            } else if(bodyVisible == true) {
                canvas.drawRect(createRect(28, 32, 8, 4), paint);
                canvas.drawBitmap(flipVertical(cropTorsoTop(scaledbg)), 28, 32, null);
            } else if(headVisible == true){
                canvas.drawRect(createRect(48, 0, 8, 8), paint);
                canvas.drawBitmap(flipVertical(cropHeadFace(scaledbg)), 48, 0, null);
            }
            if(leftArmVisible == true) {
                canvas.drawRect(createRect(48, 32, 4, 4), paint);
                canvas.drawBitmap(flipVertical(cropRightArmTop(scaledbg)), 48, 32, null);
            }
            if(rightArmVisible == true) {
                canvas.drawRect(createRect(56, 48, 4, 4), paint);
                canvas.drawBitmap(flipVertical(cropLeftArmTop(scaledbg)), 56, 48, null);
            }
            skinBitmap = combinedBitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void renderLeftBase() {

        // 8x32 canvas: the head side at (0,0), one 4-wide strip at (2,8) for an arm or torso side
        // and one at (2,20) for a leg side. The 2-pixel margins on either side stay transparent.
        Bitmap mergedBmp = Bitmap.createBitmap(8, textureHeight, Bitmap.Config.ARGB_4444);
        mergedBmp.setHasAlpha(true);
        Canvas canvas = new Canvas(mergedBmp);
        canvas.drawColor(Color.TRANSPARENT);

        try {
            canvas.drawBitmap(getHeadLeft(), 0, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the first visible of rightArm flag, body and leftArm flag is drawn, and
        // compositeLeftSkin writes edits back to that same part.
        if(rightArmVisible == true) {
            try {
                canvas.drawBitmap(getLeftArmLeft(), 2, 8, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (bodyVisible == true){
            try {
                canvas.drawBitmap(getTorsoLeft(), 2, 8, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (leftArmVisible == true){
            try {
                canvas.drawBitmap(getRightArmLeft(), 2, 8, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Legs: the rightLeg flag comes before the leftLeg flag.
        if(rightLegVisible == true) {
            try {
                canvas.drawBitmap(getRightLegLeft(), 2, 20, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (leftLegVisible == true){
            try {
                canvas.drawBitmap(getLeftLegLeft(), 2, 20, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 6 times 8 by 6 times 32 gives a 48x192 preview.
        previewBitmap = Bitmap.createScaledBitmap(mergedBmp, pixelSize * 8, textureHeight * pixelSize, false);
        gridImageView.setBackground(null); //Transparent;
        gridImageView.setImageBitmap(previewBitmap);
    }

    public void renderLeftOverlay() {

        Bitmap mergedBmp = Bitmap.createBitmap(8, textureHeight, Bitmap.Config.ARGB_4444);
        mergedBmp.setHasAlpha(true);
        Canvas canvas = new Canvas(mergedBmp);
        canvas.drawColor(Color.TRANSPARENT);

        try {
            canvas.drawBitmap(getHatLeft(), 0, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(rightArmVisible == true) {
            try {
                canvas.drawBitmap(getLeftSleeveLeft(), 2, 8, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (bodyVisible == true){
            try {
                canvas.drawBitmap(getJacketLeft(), 2, 8, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (leftArmVisible == true){
            try {
                canvas.drawBitmap(getRightSleeveLeft(), 2, 8, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(rightLegVisible == true) {
            try {
                canvas.drawBitmap(getRightPantsLeft(), 2, 20, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (leftLegVisible == true){
            try {
                canvas.drawBitmap(getLeftPantsLeft(), 2, 20, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // As with the front overlay, the base side is rendered next and becomes the background,
        // and previewBitmap is then set to the overlay alone.
        renderLeftBase();

        gridImageView.setBackground(new BitmapDrawable(getResources(),previewBitmap));

        previewBitmap = Bitmap.createScaledBitmap(mergedBmp, pixelSize * 8, textureHeight * pixelSize, false);
        gridImageView.setImageBitmap(previewBitmap);

    }

    public void renderRightBase() {

        Bitmap mergedBmp = Bitmap.createBitmap(8, textureHeight, Bitmap.Config.ARGB_4444);
        mergedBmp.setHasAlpha(true);
        Canvas canvas = new Canvas(mergedBmp);
        canvas.drawColor(Color.TRANSPARENT);

        if(headVisible == true) {
            try {
                canvas.drawBitmap(getHeadRight(), 0, 0, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The order is reversed from the left side: leftArm flag, body, rightArm flag, and for
        // legs the leftLeg flag first.
        if(leftArmVisible == true) {
            try {
                canvas.drawBitmap(getRightArmRight(), 2, 8, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (bodyVisible == true) {
            try {
                canvas.drawBitmap(getTorsoRight(), 2, 8, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(rightArmVisible == true) {
            try {
                canvas.drawBitmap(getLeftArmRight(), 2, 8, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(leftLegVisible == true) {
            try {
                canvas.drawBitmap(getLeftLegRight(), 2, 20, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (rightLegVisible == true){
            try {
                canvas.drawBitmap(getRightLegRight(), 2, 20, null);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        previewBitmap = Bitmap.createScaledBitmap(mergedBmp, pixelSize * 8, textureHeight * pixelSize, false);
        gridImageView.setBackground(null); //Transparent;
        gridImageView.setImageBitmap(previewBitmap);
    }

    public void renderRightOverlay() {

        // Hat, sleeve, jacket and pants sides in the right-side order, later drawn over the base
        // side as backdrop.
        Bitmap mergedBmp = Bitmap.createBitmap(8, textureHeight, Bitmap.Config.ARGB_4444);
        mergedBmp.setHasAlpha(true);
        Canvas canvas = new Canvas(mergedBmp);
        canvas.drawColor(Color.TRANSPARENT);

        if(headVisible == true) {
            try {
                canvas.drawBitmap(getHatRight(), 0, 0, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(leftArmVisible == true) {
            try {
                canvas.drawBitmap(getRightSleeveRight(), 2, 8, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (bodyVisible == true) {
            try {
                canvas.drawBitmap(getJacketRight(), 2, 8, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(rightArmVisible == true) {
            try {
                canvas.drawBitmap(getLeftSleeveRight(), 2, 8, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(leftLegVisible == true) {
            try {
                canvas.drawBitmap(getLeftPantsRight(), 2, 20, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (rightLegVisible == true){
            try {
                canvas.drawBitmap(getRightPantsRight(), 2, 20, null);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        renderRightBase();

        gridImageView.setBackground(new BitmapDrawable(getResources(),previewBitmap));

        previewBitmap = Bitmap.createScaledBitmap(mergedBmp, pixelSize * 8, textureHeight * pixelSize, false);
        gridImageView.setImageBitmap(previewBitmap);

    }

    public void renderBackBase() {
        Bitmap mergedBmp = Bitmap.createBitmap(textureWidth, textureHeight, Bitmap.Config.ARGB_4444);
        mergedBmp.setHasAlpha(true);
        Canvas canvas = new Canvas(mergedBmp);
        canvas.drawColor(Color.TRANSPARENT);

        try {
            canvas.drawBitmap(getHeadBack(), 4, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            canvas.drawBitmap(getTorsoBack(), 4, 8, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Arms and legs swap x positions compared with the front view: the rightArm-flag arm
            // is at x 0 and the rightLeg-flag leg at x 4.
            canvas.drawBitmap(getLeftArmBack(), 0, 8, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            canvas.drawBitmap(getRightArmBack(), 12, 8, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            canvas.drawBitmap(getRightLegBack(), 4, 20, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            canvas.drawBitmap(getLeftLegBack(), 8, 20, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        previewBitmap = Bitmap.createScaledBitmap(mergedBmp, textureWidth * pixelSize, textureHeight * pixelSize, false);
        gridImageView.setBackground(null); //Transparent;
        gridImageView.setImageBitmap(previewBitmap);
    }

    public void renderBackOverlay() {

        // The overlay back face, later shown over the base back face as backdrop.
        Bitmap mergedBmp = Bitmap.createBitmap(textureWidth, textureHeight, Bitmap.Config.ARGB_4444);
        mergedBmp.setHasAlpha(true);
        Canvas canvas = new Canvas(mergedBmp);
        canvas.drawColor(Color.TRANSPARENT);

        try {
            canvas.drawBitmap(getHatBack(), 4, 0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            canvas.drawBitmap(getJacketBack(), 4, 8, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            canvas.drawBitmap(getLeftSleeveBack(), 0, 8, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            canvas.drawBitmap(getRightSleeveBack(), 12, 8, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            canvas.drawBitmap(getRightPantsBack(), 4, 20, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            canvas.drawBitmap(getLeftPantsBack(), 8, 20, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        renderBackBase();

        gridImageView.setBackground(new BitmapDrawable(getResources(),previewBitmap));

        previewBitmap = Bitmap.createScaledBitmap(mergedBmp, textureWidth * pixelSize, textureHeight * pixelSize, false);
        gridImageView.setImageBitmap(previewBitmap);

    }

    public void renderTopBase() {
        // 16x8 canvas. The head top fills 8x8 at (4,0) if shown. Otherwise the torso top (8x4) or
        // the leg tops sit at row 2, and the arm tops always go at x 0 and x 12, row 2.
        Bitmap mergedBmp = Bitmap.createBitmap(textureWidth, 8, Bitmap.Config.ARGB_4444);
        mergedBmp.setHasAlpha(true);
        Canvas canvas = new Canvas(mergedBmp);
        canvas.drawColor(Color.TRANSPARENT);

        if(headVisible == true) {
            try {
                canvas.drawBitmap(getHeadTop(), 4, 0, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (bodyVisible == true){
            try {
                canvas.drawBitmap(getTorsoTop(), 4, 2, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (rightLegVisible == true || leftLegVisible == true){
            try {
                canvas.drawBitmap(getRightLegTopPart(), 8, 2, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                canvas.drawBitmap(getLeftLegTopPart(), 4, 2, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            canvas.drawBitmap(getRightArmTopPart(), 0, 2, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            canvas.drawBitmap(getLeftArmTopPart(), 12, 2, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 16 by 8 texture pixels become a 96x48 preview.
        previewBitmap = Bitmap.createScaledBitmap(mergedBmp, textureWidth * pixelSize, pixelSize * 8, false);
        gridImageView.setBackground(null); //Transparent;
        gridImageView.setImageBitmap(previewBitmap);
    }

    public void renderTopOverlay() {

        Bitmap mergedBmp = Bitmap.createBitmap(textureWidth, 8, Bitmap.Config.ARGB_4444);
        mergedBmp.setHasAlpha(true);
        Canvas canvas = new Canvas(mergedBmp);
        canvas.drawColor(Color.TRANSPARENT);

        if(headVisible == true) {
            try {
                canvas.drawBitmap(getHatTop(), 4, 0, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (bodyVisible == true){
            try {
                canvas.drawBitmap(getJacketTop(), 4, 2, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (rightLegVisible == true || leftLegVisible == true){
            try {
                canvas.drawBitmap(getRightPantsTop(), 8, 2, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                canvas.drawBitmap(getLeftPantsTop(), 4, 2, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            canvas.drawBitmap(getRightSleeveTop(), 0, 2, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            canvas.drawBitmap(getLeftSleeveTop(), 12, 2, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        renderTopBase();

        gridImageView.setBackground(new BitmapDrawable(getResources(),previewBitmap));

        previewBitmap = Bitmap.createScaledBitmap(mergedBmp, textureWidth * pixelSize, pixelSize * 8, false);
        gridImageView.setImageBitmap(previewBitmap);

    }

    public void renderBottomBase() {

        Bitmap mergedBmp = Bitmap.createBitmap(textureWidth, 8, Bitmap.Config.ARGB_4444);
        mergedBmp.setHasAlpha(true);
        Canvas canvas = new Canvas(mergedBmp);
        canvas.drawColor(Color.TRANSPARENT);

        // Bottom faces are flipped vertically for display, and the bottom composites flip them
        // back. Each 4x4 arm bottom sits at row 2, like the tops.
        try {
            canvas.drawBitmap(flipVertical(getRightArmBottom()), 0, 2, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            canvas.drawBitmap(flipVertical(getLeftArmBottom()), 12, 2, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The legs take the middle if either is shown, then the torso, then the head, which is the
        // reverse of the top view's head-first order.
        if (leftLegVisible == true || rightLegVisible == true){
            try {
                canvas.drawBitmap(flipVertical(getLeftLegBottom()), 4, 2, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                canvas.drawBitmap(flipVertical(getRightLegBottom()), 8, 2, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (bodyVisible == true){
            try {
                canvas.drawBitmap(flipVertical(getTorsoBottom()), 4, 2, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(headVisible == true) {
            try {
                canvas.drawBitmap(flipVertical(getHeadBottom()), 4, 0, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        previewBitmap = Bitmap.createScaledBitmap(mergedBmp, textureWidth * pixelSize, pixelSize * 8, false);
        gridImageView.setBackground(null); //Transparent;
        gridImageView.setImageBitmap(previewBitmap);

    }

    public void renderBottomOverlay() {

        // The overlay bottom face, later shown over the base bottom face as backdrop.
        Bitmap mergedBmp = Bitmap.createBitmap(textureWidth, 8, Bitmap.Config.ARGB_4444);
        mergedBmp.setHasAlpha(true);
        Canvas canvas = new Canvas(mergedBmp);
        canvas.drawColor(Color.TRANSPARENT);

        try {
            canvas.drawBitmap(flipVertical(getRightSleeveBottom()), 0, 2, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            canvas.drawBitmap(flipVertical(getLeftSleeveBottom()), 12, 2, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (leftLegVisible == true || rightLegVisible == true){
            try {
                canvas.drawBitmap(flipVertical(getLeftPantsBottom()), 4, 2, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                canvas.drawBitmap(flipVertical(getRightPantsBottom()), 8, 2, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (bodyVisible == true){
            try {
                canvas.drawBitmap(flipVertical(getJacketBottom()), 4, 2, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(headVisible == true) {
            try {
                canvas.drawBitmap(flipVertical(getHatBottom()), 4, 0, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        renderBottomBase();

        gridImageView.setBackground(new BitmapDrawable(getResources(),previewBitmap));

        previewBitmap = Bitmap.createScaledBitmap(mergedBmp, textureWidth * pixelSize, pixelSize * 8, false);
        gridImageView.setImageBitmap(previewBitmap);
    }

    /**
     * Removes editorPrefix from keyPartOne and appends PreviewActivity.keySuffixOne(). It is
     * static and needs no instance.
     */
    static public String buildKeyPartOne(){
        return keyPartOne.replace(editorPrefix,"") + PreviewActivity.keySuffixOne();
    }

    /**
     * Same steps for keyPartTwo with keySuffixTwo.
     */
    static public String buildKeyPartTwo(){
        return keyPartTwo.replace(editorPrefix,"") + PreviewActivity.keySuffixTwo();
    }

    /**
     * Value parts that DressUpActivity's builders append; their text is not part of this build,
     * so both are empty.
     */
    static public String firstValueSuffix(){
        return "";
    }

    static public String secondValueSuffix(){
        return "";
    }

    /**
     * Loads a player's skin by name and takes it in as the gallery import does.
     */
    public void loadSkinByName(String userName) {
        // The name is appended to ApiConfig.skinSearchUrl as given. The signature ties Glide's
        // cache entry to adCounter.getUpdateCatch(), so a new value makes Glide download again
        // instead of reusing a cached image.
        Glide.with(this)
                .load(ApiConfig.skinSearchUrl + userName)
                .asBitmap()
                .signature(new StringSignature("" + adCounter.getUpdateCatch()))
                .into(new SkinImportTarget() {
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        showSnackbar(getString(R.string.not_found));
                    }
                });
    }

    public void openGalleryPicker(){
        try {
            Intent getIntent = new Intent();
            getIntent.setType("image/*");
            getIntent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(getIntent, pickImageRequestCode);
        } catch (Exception e) {
            showSnackbar(getString(R.string.you_need_to_install_file_picker));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        switch (requestCode) {
            case pickImageRequestCode: {
                if (resultCode == RESULT_OK) {
                    try{

                        // A file path is used when FileUtils resolves one; otherwise Glide loads
                        // the content URI. Either way SkinImportTarget checks the size.
                        File imageFile = FileUtils.getFileFromUri(this, data.getData());
                        if(imageFile != null) {
                            Glide.with(this)
                                    .load(imageFile)
                                    .asBitmap()
                                    .signature(new StringSignature("" + adCounter.getUpdateCatch()))
                                    .into(new SkinImportTarget());

                        } else {
                            Glide.with(this)
                                    .load(data.getData())
                                    .asBitmap()
                                    .signature(new StringSignature("" + adCounter.getUpdateCatch()))
                                    .into(new SkinImportTarget());
                        }
                    }catch (Exception e){
                        showSnackbar(getString(R.string.something_went_wrong));
                    }
                }
                break;
            }
        }
    }

    /**
     * Takes in a loaded skin image, from the gallery import or the load by player name.
     */
    class SkinImportTarget extends SimpleTarget<Bitmap> {

        /**
         * Asks Glide for a 64x64 target. onResourceReady still checks the real dimensions of what
         * arrives.
         */
        SkinImportTarget() {
            super(64, 64);
        }

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            // A width other than 64 is refused with a message. With width 64, height 64 is used
            // directly, height 32 goes through toModernSkin, and any other height is dropped
            // silently. The undo lists and hasUnsavedChanges are left as they were.
            if(resource.getWidth() == 64) {
                Boolean isCorrect = false;

                if (resource.getWidth() == 64 && resource.getHeight() == 64) {
                    //skin is modern
                    app.setSkinBitmap(resource);
                    // The editor takes whatever app stores, so
                    // the editor and app start from the same
                    // bitmap.
                    skinBitmap = app.getSkinBitmap();
                    isCorrect = true;
                } else if (resource.getWidth() == 64 && resource.getHeight() == 32) {
                    //skin is old
                    app.setSkinBitmap(toModernSkin(resource));
                    skinBitmap = app.getSkinBitmap();
                    isCorrect = true;
                }

                if (isCorrect) {
                    refreshCurrentView();
                    pushSkinToRenderer();
                }
            }else {
                showSnackbar(getString(R.string.please_select_proper_image));
            }
        }
    }

    private void showSnackbar(String message){
        // Anchored on mainRelativeLayout, with a dark1 background and white text set below.
        final Snackbar snackbar = Snackbar.make(mainRelativeLayout, message, Snackbar.LENGTH_SHORT);
        View view = snackbar.getView();
        view.setBackgroundColor(EditorActivity.this.getResources().getColor(R.color.dark1));

        TextView tv = view.findViewById(R.id.snackbar_text);
        setAllTypefaceMinecraftia(tv);

        tv.setTextColor(getResources().getColor(R.color.white));
        snackbar.show();
    }

    /**
     * Mirrors the rows top to bottom and keeps the size, since createBitmap shifts the -1 scale
     * back into positive coordinates; in a 4x4 block rows 0 and 3 trade places. Applying it twice
     * gives the original. A null argument throws, and the callers' catch blocks treat that as a
     * hidden part.
     */
    public static Bitmap flipVertical(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.preScale(1.0f, -1.0f);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * Saves the skin record off the main thread while the wait dialog shows. Mode localSave stays
     * in the editor; any other value returns to CategoryActivity when done.
     */
    class SaveSkinTask extends AsyncTask<String, String, String> {

        String saveMode = "";

        public SaveSkinTask(String mode){
            super();
            saveMode = mode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showWaitDialog();
        }

        @Override
        protected String doInBackground(String... params) {

            // The database work runs on the worker thread and reads undoBitmaps and skinBitmap as
            // they are at that moment.
            return saveSkinInBackground(params);
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            publishSaveProgress(progress);
        }

        @Override
        protected void onPostExecute(String result) {
            onSaveFinished(result);
        }

        protected String saveSkinInBackground(String... params) {

            // Old records under this id are removed from both tables first, so each save leaves
            // one record per table.
            if (skinDatabase.countSkins(imageId) > 0) {
                skinDatabase.deleteSkin(imageId);
            }

            if (skinDatabase.countWorkSkins(imageId) > 0) {
                skinDatabase.deleteWorkSkin(imageId);
            }

            // The record is written as [original, current] for an edited skin and as [current] for
            // a new one. initViews reads it back on the same rule: the last entry is the working
            // skin and the first is the reset base. A change with no undo step left (a Reset, or
            // every stroke undone) is saved too, as [current, current].
            if(undoBitmaps.size() > 0 || isNewSkin || hasUnsavedChanges){
                // Example: undo [orig, s1] with current s2 becomes [orig, s1, s2], and the stored
                // list is [png(orig), png(s2)]. A new skin skips element 0 and stores only the
                // last entry.
                undoBitmaps.add(skinBitmap);

                ArrayList<byte[]> bytes = new ArrayList<>();

                if (!isNewSkin) {
                    byte[] originalSkin = toPngBytes(undoBitmaps.get(0));
                    bytes.add(originalSkin); //save original
                }

                byte[] byteArray = toPngBytes(undoBitmaps.get(undoBitmaps.size()-1));
                bytes.add(byteArray); //save current result

                Skin savedSkin = new Skin();
                savedSkin.setImageId(imageId);
                savedSkin.setSkinBitMaps(bytes);
                // The current image is also set as the edited bitmap, and the same record goes to
                // both tables.
                savedSkin.setEditedSkinBitMap(toPngBytes(skinBitmap));
                skinDatabase.saveSkin(savedSkin);
                skinDatabase.saveWorkSkin(savedSkin);
            }
            return null;
        }


        protected void onSaveFinished(String result) {

            // Calls AsyncTask's own onPostExecute, then clears both change flags, so a later back
            // press leaves without asking.
            super.onPostExecute(result);
            dismissWaitDialog();
            hasUnsavedChanges = false;
            isNewSkin = false;
            // matches treats localSave as a pattern. The empty mode passed from the back dialog
            // does not match, so the editor finishes.
            if(saveMode.matches("localSave")){
                showSnackbar(getString(R.string.skin_saved_to_myworks));
            } else {
                startActivity(new Intent(EditorActivity.this, CategoryActivity.class));
                finish();
            }
        }

        protected void publishSaveProgress(String... values) {
            super.onProgressUpdate(values);
        }

    }

    /**
     * Grid adapter that shows each palette color as the background of an inflated cell. The
     * palette click handler reads the color list directly, not getItem or getItemId.
     */
    public class ColorAdapter extends BaseAdapter {

        private Context context;
        private List colors;
        private LayoutInflater inflater = null;

        public ColorAdapter(Context context, List colors) {
            this.context = context;
            this.colors = colors;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return colors.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(final int position, final View convertView, final ViewGroup parent) {
            ColorViewHolder holder = new ColorViewHolder();
            View rowView = convertView;

            // A recycled row reuses the holder stored in its tag. Only new rows are inflated and
            // have their image view looked up.
            if (rowView == null){
                rowView = inflater.inflate(R.layout.single_image_color, null);
                holder.colorView = rowView.findViewById(R.id.imgColor);
                rowView.setTag(holder);
            } else {
                holder = (ColorViewHolder)rowView.getTag();
            }
            // Entries must be Integer; the cast unboxes the ARGB value given to the cell's
            // background.
            holder.colorView.setBackgroundColor(((Integer) colors.get(position)).intValue());
            return rowView;
        }

        public class ColorViewHolder {
            ImageView colorView;
        }

    }

}
