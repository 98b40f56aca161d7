/*
 * Gathers helpers for the skin-editing screens: interstitial and banner ads paced by a counter
 * kept in AppPreferences, conversion of skin bitmaps between the 64x32 and 64x64 layouts, PNG and
 * Base64 codecs, saving PNG files to external storage or the cache, and uploading a file with
 * Retrofit. initAds must run before showInterstitial or loadInterstitialAd, because it creates
 * adCounter and interstitialAd and both stay null until then. An upload flows from
 * uploadSkinImage, which shows loadingDialog and enqueues the request, to UploadCallback, which
 * dismisses that same dialog and then opens a browser or shows a snackbar.
 */
package com.telrono.skineditorcreatorminecraft;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import com.telrono.skineditorcreatorminecraft.model.UploadImageResult;
import com.telrono.skineditorcreatorminecraft.util.ApiConfig;
import com.telrono.skineditorcreatorminecraft.util.AppPreferences;
import com.telrono.skineditorcreatorminecraft.util.Service;
import com.telrono.skineditorcreatorminecraft.util.SkinDatabaseHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SkinEditorActivity extends AppCompatActivity {
    Gson gson;
    AppPreferences adCounter;
    MyApplication app;
    InterstitialAd interstitialAd;
    AdView bannerAdView;
    SkinDatabaseHelper databaseHelper;
    /**
     * Shared between uploadSkinImage, which creates and shows it, and UploadCallback, which
     * dismisses it when the request ends.
     */
    Dialog loadingDialog;
    String tag = "IAP";
    /**
     * Stays empty until initAds reads the device's ANDROID_ID from secure settings.
     */
    String androidId = "";

    /**
     * When ads are turned off in ApiConfig, the whole ad container is hidden and no request is
     * made; otherwise a fresh request is loaded into the banner view.
     */
    public void refreshBannerAd() {
        if (!ApiConfig.adsEnabled) {
            findViewById(R.id.relativeLayoutAd).setVisibility(View.GONE);
        } else {
            // This local variable shadows the field of the same name, so the field keeps whatever
            // initAds assigned to it.
            AdView bannerAdView = findViewById(R.id.bannerAd);
            AdRequest adRequest = new AdRequest.Builder().build();
            bannerAdView.loadAd(adRequest);
        }
    }


    /**
     * The ad is shown only when one is already loaded and the counter has reached maxFun.
     * Otherwise the counter goes up by one and a load may be requested. Example with maxFun 10 and
     * funDone 9: nothing is shown, funDone becomes 10, and a load is requested because 10 > 5. The
     * next call shows the ad if it has loaded by then. The counter is reset in onAdClosed, not
     * here.
     */
    public void showInterstitial() {
        if (interstitialAd.isLoaded() && (adCounter.getFunDone() >= adCounter.getMaxFun())) {
            interstitialAd.show();
        } else {
            adCounter.incrementFunDone();
            loadInterstitialAd();
        }
    }

    public void initAds() {
        gson = new Gson();
        adCounter = new AppPreferences(this);
        app = (MyApplication) getApplication();

        databaseHelper = new SkinDatabaseHelper(SkinEditorActivity.this);
        // Read once here and kept in the androidId field.
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);


        bannerAdView = findViewById(R.id.bannerAd);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitialid));


        // The loaded and failed callbacks do nothing. Only closing the ad matters: the counter is
        // reset and a replacement is requested, subject to the threshold check in
        // loadInterstitialAd.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdClosed() {
                adCounter.resetFunDone();
                loadInterstitialAd();
            }
        });

        // This first request is subject to the same threshold, so with a low stored count no ad is
        // requested yet.
        loadInterstitialAd();
    }

    public void loadInterstitialAd() {
        // Only request a new ad when the counter is close to the threshold
        if (adCounter.getFunDone() > (adCounter.getMaxFun() - 5)) {
            // With maxFun 10, this runs once funDone is 6 or more. With maxFun 4 or less, the
            // bound is negative, so a count of 0 already qualifies.
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }


    /**
     * The given view only anchors the snackbar. Its background, text colour and font are restyled
     * before it is shown.
     */
    public void showSnackbar(View relativeLayout, String message) {
        Snackbar snackbar = Snackbar.make(relativeLayout, message, Snackbar.LENGTH_SHORT);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(getResources().getColor(R.color.dark1));
        // Looks up the design support library's own text view inside the snackbar layout, so that
        // the game font and white text can be applied to it.
        TextView textView = sbView.findViewById(android.support.design.R.id.snackbar_text);
        setAllTypefaceMinecraftia(textView);
        textView.setTextColor(getResources().getColor(R.color.white));
        snackbar.show();
    }

    /**
     * Returns null when the asset cannot be opened, because the IOException is swallowed. It also
     * returns null when the asset is not a decodable image. try-with-resources closes the stream
     * in both cases.
     */
    public static Bitmap loadAssetBitmap(Context context, String filename) {
        Bitmap bitmap = null;
        try (InputStream in = context.getAssets().open(filename)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
        }
        return bitmap;
    }

    /**
     * Recurses through every ViewGroup that has children and sets the font on each TextView leaf.
     * An empty ViewGroup, or a null view, matches none of the branches and is left alone. A new
     * Typeface is created from the asset for each matching view.
     */
    public void setAllTypefaceMinecraftia(View v) {
        if (v instanceof ViewGroup && ((ViewGroup) v).getChildCount() != 0) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                setAllTypefaceMinecraftia(((ViewGroup) v).getChildAt(i));
            }
        } else if (v instanceof TextView) {
            ((TextView) v).setTypeface(Typeface.createFromAsset(getAssets(), "font/font.ttf"));
        } else if (v instanceof Button) {
            ((Button) v).setTypeface(Typeface.createFromAsset(getAssets(), "font/font.ttf"));
        }
    }

    /**
     * Scans every network the ConnectivityManager reports and returns true if a WIFI or MOBILE
     * type is connected. Any other network type is ignored, and an empty array yields false.
     */
    public boolean isNetworkAvailable() {
        boolean wifi = false;
        boolean mobile = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    wifi = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    mobile = true;
        }
        return wifi || mobile;
    }

    public Bitmap toLegacySkin(Bitmap modern) {
        // ARGB_4444 with alpha enabled and a transparent fill, so any area not drawn over stays
        // see-through.
        Bitmap output = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_4444);
        output.setHasAlpha(true);
        Canvas canvas = new Canvas(output);
        canvas.drawColor(Color.TRANSPARENT);
        try {
            // Copies only the top 64x32 region of the 64x64 skin; the lower half is dropped. A
            // source smaller than 64x32 makes createBitmap throw, and the caught exception leaves
            // the output fully transparent.
            canvas.drawBitmap(Bitmap.createBitmap(modern, 0, 0, 64, 32), 0, 0, null);

        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return output;
    }

    public static Bitmap toModernSkin(Bitmap legacy) {
        Bitmap output = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_4444);
        output.setHasAlpha(true);
        Canvas canvas = new Canvas(output);
        canvas.drawColor(Color.TRANSPARENT);
        try {
            // The whole legacy image goes to the top-left, filling rows 0 to 31. The blocks below
            // fill part of rows 48 to 63.
            canvas.drawBitmap(legacy, 0, 0, null);

        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Mirror the right leg into the left leg area
        try {
            // Each 4x16 column strip of the leg at (0,16) is flipped horizontally on its own and
            // placed at the same offset from (16,48). For example, the strip at x 4 to 7 lands at
            // x 20 to 23, y 48 to 63.
            canvas.drawBitmap(mirrorBitmap(Bitmap.createBitmap(legacy, 0, 16, 4, 16)), 16, 48, null);
            canvas.drawBitmap(mirrorBitmap(Bitmap.createBitmap(legacy, 4, 16, 4, 16)), 20, 48, null);
            canvas.drawBitmap(mirrorBitmap(Bitmap.createBitmap(legacy, 8, 16, 4, 16)), 24, 48, null);
            canvas.drawBitmap(mirrorBitmap(Bitmap.createBitmap(legacy, 12, 16, 4, 16)), 28, 48, null);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Mirror the right arm into the left arm area
        try {
            // The same per-strip flip is applied to the arm: strips from x 40 to 55, y 16 to 31,
            // go to x 32 to 47, y 48 to 63. Each group has its own try, so a failure in one leaves
            // the other group drawn.
            canvas.drawBitmap(mirrorBitmap(Bitmap.createBitmap(legacy, 40, 16, 4, 16)), 32, 48, null);
            canvas.drawBitmap(mirrorBitmap(Bitmap.createBitmap(legacy, 44, 16, 4, 16)), 36, 48, null);
            canvas.drawBitmap(mirrorBitmap(Bitmap.createBitmap(legacy, 48, 16, 4, 16)), 40, 48, null);
            canvas.drawBitmap(mirrorBitmap(Bitmap.createBitmap(legacy, 52, 16, 4, 16)), 44, 48, null);
        } catch (Exception exception) {
            exception.printStackTrace();
        }


        return output;
    }

    /**
     * Builds an AES key by Base64-decoding the prefix from CategoryActivity joined with a fixed
     * suffix. It then decrypts the Base64 ciphertext from CategoryActivity and returns the
     * plaintext as UTF-8. Every checked crypto or charset exception falls through to the
     * empty-string return. Malformed Base64 throws IllegalArgumentException, which is not caught
     * here.
     */
    public static String decryptSecret() {
        String secret = CategoryActivity.getEncryptedSecret();
        SecretKeySpec secretKey = new SecretKeySpec(Base64.decode(CategoryActivity.getSecretKeyPrefix() + "No", Base64.NO_WRAP), "AES");

        byte[] decodedValue = null;
        try {
            // A bare "AES" transformation leaves the mode and padding to the provider's defaults.
            Cipher c = Cipher.getInstance("AES");
            c.init(Cipher.DECRYPT_MODE, secretKey);
            // The decrypted bytes are Base64-encoded and immediately decoded back, so decodedValue
            // holds exactly the bytes that doFinal returned.
            decodedValue = Base64.decode(Base64.encodeToString(c.doFinal(Base64.decode(secret, Base64.NO_WRAP)), Base64.NO_WRAP), Base64.NO_WRAP);

            return new String(decodedValue, "UTF-8");
        } catch (NoSuchAlgorithmException e1) {
        } catch (NoSuchPaddingException e1) {
        } catch (InvalidKeyException e1) {
        } catch (IllegalBlockSizeException e1) {
        } catch (BadPaddingException e1) {
        } catch (UnsupportedEncodingException e1) {
        }

        return "";
    }

    public static Bitmap mirrorBitmap(Bitmap source) {
        Matrix m = new Matrix();
        // A scale of -1 on x flips the image horizontally. createBitmap shifts the flipped result
        // back into place, so the output keeps the source's width and height, and filtering is
        // enabled.
        m.preScale(-1, 1);
       return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);

    }

    public static byte[] toPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, stream);
        // Lossless, so decodeBitmapBytes on these bytes gives back the same pixels.
        return stream.toByteArray();
    }

    public static Bitmap decodeBitmapBytes(byte[] pngBytes) {
        // Returns null when the bytes are not a decodable image. A null array throws
        // NullPointerException when its length is read.
        return BitmapFactory.decodeByteArray(pngBytes, 0, pngBytes.length);
    }

    public static Bitmap decodeBase64Bitmap(String base64Data) {
        if (base64Data == null) return null;
        else {
            // A null string returns null, but malformed Base64 throws IllegalArgumentException.
            byte[] pictureBytes = Base64.decode(base64Data, Base64.DEFAULT);
            // Bytes that decode from Base64 but are not an image give a null bitmap.
            return BitmapFactory.decodeByteArray(pictureBytes, 0, pictureBytes.length);
        }
    }

    public static String encodeToBase64(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        // DEFAULT inserts line breaks into longer output. decodeBase64Bitmap, which also uses
        // DEFAULT, accepts them on the way back.
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    public File saveSkinToGallery(Bitmap bitmap, String filename, RelativeLayout relativeLayout) {
        // The folder lives under the external storage root and is named by a string resource. The
        // result of mkdirs is not checked, so a folder that could not be created only shows up as
        // a failed write below.
        File dir = new File(Environment.getExternalStorageDirectory().toString() + "/" + getString(R.string.save_directory));
        dir.mkdirs();

        String fileName;

        // filename must be non-null, since length() is called on it outside the try. An empty name
        // falls back to the prefix plus whole seconds; for example, 1234567 ms gives
        // prefix1234.png.
        if (filename.length() < 1)
            fileName = getString(R.string.save_file_prefix) + System.currentTimeMillis() / 1000 + ".png";
        else
            fileName = filename + ".png";


        File file = null;
        try {
            file = new File(dir, fileName);

            // An existing file with the same name is deleted first, so saving twice under one name
            // replaces the old skin.
            if (file.exists()) {
                file.delete();
            }

            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            showSnackbar(relativeLayout, getString(R.string.skin_saved_to_gallery));
            // Registers the new PNG with the media scanner so gallery apps can list it. The
            // completion callback does nothing. Any exception skips the snackbar, but the File
            // object is still returned.
            MediaScannerConnection.scanFile(SkinEditorActivity.this, new String[]{file.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    public File saveSkinToCache(Bitmap bitmap, String filename) {
        File dir = new File(getCacheDir().toString() + "/" + getString(R.string.save_directory));
        dir.mkdirs();

        String fileName;
        // The name comes only from the prefix and the current whole seconds, so two saves within
        // the same second write to the same file.
        fileName = getString(R.string.save_file_prefix) + System.currentTimeMillis() / 1000 + ".png";

        File file = null;
        try {
            file = new File(dir, fileName);

            if (file.exists()) {
                file.delete();
            }
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return file;
    }


    public Rect createRect(int x, int y, int width, int height) {
        // Converts position and size into Rect's left, top, right and bottom; for example, (8, 8,
        // 8, 4) becomes (8, 8, 16, 12).
        return new Rect(x, y, x + width, y + height);
    }

    /**
     * Shows a full-width wait dialog that the user cannot cancel. It then builds a Retrofit client
     * against ApiConfig.baseUrl and sends the file as a multipart "image" part with a plain
     * "upload" description. The call runs asynchronously, and UploadCallback takes over when it
     * finishes.
     */
    public void uploadSkinImage(File file, RelativeLayout relativeLayout) {
        loadingDialog = new Dialog(this);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.dialog_wait);
        loadingDialog.setCancelable(false);

        WindowManager.LayoutParams lWindowParams = new WindowManager.LayoutParams();
        Window window = loadingDialog.getWindow();

        lWindowParams.copyFrom(window.getAttributes());
        lWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        lWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lWindowParams);

        // If the wait layout has no view with this id, the lookup gives null, and
        // setAllTypefaceMinecraftia leaves it alone because both instanceof checks fail.
        View view = loadingDialog.getWindow()
                .getDecorView()
                .findViewById(android.R.id.message);
        setAllTypefaceMinecraftia(view);

        loadingDialog.show();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiConfig.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        Service service = retrofit.create(Service.class);
        RequestBody imageData = RequestBody.create(
                MediaType.parse("image/png"), file);

        MultipartBody.Part part = MultipartBody.Part.createFormData("image", file.getName(), imageData);

        RequestBody desc = RequestBody.create(
                MediaType.parse("multipart/form-data"), "upload");

        Call<UploadImageResult> call = service.uploadImage(desc, part);
        call.enqueue(new UploadCallback(relativeLayout));
    }

    public String encodeForUrl(String path) {
        String encoded_url = "";

        // Base64-encodes the path twice
        try {
            // If either charset is unavailable, the result is an empty string or a single pass.
            encoded_url = new String(Base64.encode(path.getBytes("CP1252"), Base64.DEFAULT), "CP1252");
            // With the DEFAULT flag, each pass adds a trailing newline that the next pass encodes
            // too. For example, "ab" becomes "YWI=\n" after the first pass and "WVdJPQo=\n" after
            // the second.
            encoded_url = new String(Base64.encode(encoded_url.getBytes("UTF-8"), Base64.DEFAULT), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return encoded_url;
    }

    /**
     * Retrofit on Android delivers these callbacks on the main thread, so the dialog, snackbar and
     * startActivity calls run on the UI thread. The layout is kept only to anchor the snackbars.
     */
    class UploadCallback implements retrofit2.Callback<UploadImageResult> {

        final RelativeLayout layout;

        UploadCallback(RelativeLayout relativeLayout) {
            layout = relativeLayout;
        }

        @Override
        public void onResponse(Call<UploadImageResult> call, Response<UploadImageResult> response) {
            // Exceptions from dismissing are swallowed so that the result handling below still
            // runs.
            try {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } catch (Exception exception) {

            }

            try {
                // Uses the image_url of the first item in the response data. A null body (as on a
                // non-success status), an empty list, or no app able to handle the intent all
                // throw into the catch below, which shows the "action not found" snackbar instead.
                String url = "https://www.minecraft.net/profile/skin/remote?url=" + encodeForUrl(response.body().getData().get(0).getImage_url());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } catch (Exception exception) {
                try {
                    showSnackbar(layout, getString(R.string.action_not_found));

                } catch (Exception ignored) {
                }

            }


        }

        @Override
        public void onFailure(Call<UploadImageResult> call, Throwable t) {
            // Reached on network or conversion errors. Here the snackbar is shown before the
            // dialog is dismissed, the reverse of the order in onResponse.
            showSnackbar(layout, getString(R.string.something_went_wrong));

            try {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } catch (Exception exception) {

            }
        }
    }
}
