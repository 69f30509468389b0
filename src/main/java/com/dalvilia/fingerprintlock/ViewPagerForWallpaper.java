/*
 * Full-screen pager over eight bundled backgrounds, each decoded downsampled to a target of about
 * 400×500. Tapping a page records the page the pager is showing as the chosen wallpaper in the
 * "thumb_lock_preference" preferences. It sets system_wallpaper to that index and bg_type to 0,
 * removes image_data, and resets click_position to 0. The inner adapter reads the outer activity's
 * pager, editor and resources, and onDestroy drops those references.
 */
package com.dalvilia.fingerprintlock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

public class ViewPagerForWallpaper extends Activity {

    private ViewPager viewPager = null;
    private WallpaperPagerAdapter pagerAdapter = null;
    private SharedPreferences preferences;
    private SharedPreferences.Editor prefsEditor;
    
    /**
     * The pager's page count and index-to-drawable mapping both come from this array. A stored
     * system_wallpaper value is an index into it.
     */
    static final int[] backgroundResources = { R.drawable.bg1, R.drawable.bg2, R.drawable.bg3, R.drawable.bg4, R.drawable.bg5, R.drawable.bg6, R.drawable.bg7, R.drawable.bg8 };

    /**
     * Doubles the factor while both halved dimensions, divided by it, stay above the target.
     * Example: a 1080×1920 source with target 400×500 gives halves of 540×960. At 1 both exceed
     * the target, so the factor becomes 2. At 2, 960/2 = 480 is not above 500, so 2 is returned
     * and the decode is 540×960.
     */
    private final int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if(height > reqHeight || width > reqWidth) {
            int halfHeight = height/2;
            int halfWidth = width/2;
            while(((halfHeight/inSampleSize) > reqHeight) && ((halfWidth/inSampleSize) > reqWidth)) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Two passes: the bounds-only decode reads outWidth and outHeight without allocating pixels,
     * then the real decode uses the computed inSampleSize.
     */
    private final Bitmap decodeSampledBitmap(Resources res, int resId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }
    
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.v_pager_lout);
        // Same preference file name as the click handler below and WallpaperDialogFragment. The
        // editor kept here is reused for every apply.
        preferences = getApplicationContext().getSharedPreferences("thumb_lock_preference", Context.MODE_MULTI_PROCESS);
        prefsEditor = preferences.edit();
        pagerAdapter = new WallpaperPagerAdapter(getApplicationContext(), backgroundResources);
        viewPager = (ViewPager) findViewById(R.id.vp_lock);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        viewPager = null;
        pagerAdapter = null;
        preferences = null;
        prefsEditor = null;
    } 

    /**
     * A non-static inner class, so it can reach viewPager, prefsEditor and the activity's
     * getResources().
     */
    public class WallpaperPagerAdapter extends PagerAdapter {

        private Context context; 

        public WallpaperPagerAdapter(Context context, int[] backgroundResources) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return backgroundResources.length;
        }
        
        /**
         * Stores viewPager.getCurrentItem(), the page on screen, rather than an instantiateItem
         * position. commit() writes synchronously before the toast appears.
         */
        private synchronized void applyCurrentWallpaper() {        
            final int currentPosition = viewPager.getCurrentItem();
            prefsEditor.putInt("system_wallpaper", currentPosition);
            prefsEditor.putInt("bg_type", 0);
            prefsEditor.remove("image_data");
            prefsEditor.commit();
            Toast.makeText(ViewPagerForWallpaper.this, "Current background applied", Toast.LENGTH_SHORT).show();
        }

        @Override
        public Object instantiateItem(View collection, int position) {
            final ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Each page is decoded again every time the pager instantiates it. Nothing is cached
            // between instantiations.
            imageView.setImageBitmap(decodeSampledBitmap(getResources(), backgroundResources[position], 400, 500));
            
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting click_position to 0 makes WallpaperDialogFragment check its first,
                    // gallery, row the next time it binds.
                    getSharedPreferences("thumb_lock_preference", MODE_PRIVATE).edit().putInt("click_position", 0).apply();
                    applyCurrentWallpaper();
                }
            });

            ((ViewPager) collection).addView(imageView, 0);
            return imageView;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the ImageViews themselves, so identity comparison matches each page to its
            // view.
            return view == ((View) object);
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the adapter keeps no state across the pager's save and restore.
            return null;
        }
    }
}
