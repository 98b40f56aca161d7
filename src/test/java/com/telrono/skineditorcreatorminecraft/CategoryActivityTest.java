package com.telrono.skineditorcreatorminecraft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.telrono.skineditorcreatorminecraft.util.ClickableViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CategoryActivityTest {

    @Test
    public void launcherShowsCategoryBarAndBundledCategoryPages() throws Exception {
        TestSupport.useServer();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class, launch).setup().get();
        View progress = activity.findViewById(R.id.progressBarSmall);
        TestSupport.idleUntil(() -> progress.getVisibility() == View.GONE);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.catHuman).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.catDaily).getVisibility());

        activity.findViewById(R.id.catHuman).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ClickableViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        ImageView page = pager.getChildAt(0).findViewById(R.id.imgSkin);
        Bitmap preview = ((BitmapDrawable) page.getDrawable()).getBitmap();
        assertNotNull(preview);
        Bitmap skin = SkinEditorActivity.loadAssetBitmap(activity, "skins/human/human1.png");
        assertEquals(skin.getPixel(8, 8), preview.getPixel(4 * 15, 0));
    }
}
