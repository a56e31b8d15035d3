/*
 * Shows a set of floor plan images as swipeable pages with a progress dot indicator. The image
 * paths come from one of two places. The first is an "imageArray" intent extra holding a JSON
 * array of path strings. The second is the stored locations JSON, where the layouts of every
 * location whose id equals the "address_id" extra are used. onCreate fills imagePaths first and
 * only then builds the pager. The inner ImageAdapter reads that same list for its page count and
 * for each page's path, and loadImage fetches each page's image.
 */
package com.rallelin.boafocus2018.MyAgenda;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cepheuen.progresspageindicator.ProgressPageIndicator;
import com.example.user.customwidgets.TouchImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.Util.Constants;
import com.rallelin.boafocus2018.Util.UserDataPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FloorPlan extends AppCompatActivity{

    private ViewPager pager;
    /**
     * Filled once in onCreate and then only read by ImageAdapter; the pager and indicator are set
     * up only when it ends up non-empty.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    private JSONArray floorPlanData;
    private String addressId;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        AppConstant.applyWindowSettings(this);
        setContentView(R.layout.activity_floorplan);
        // Each entry of the extra's array is taken as a path string as it stands, with no lookup
        // in the stored locations.
        if(getIntent().hasExtra("imageArray")){
            try {
                JSONArray array = new JSONArray(getIntent().getStringExtra("imageArray"));
                for (int i=0;i<array.length();i++){
                    imagePaths.add(array.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            addressId = getIntent().getStringExtra("address_id");
            try {
                // The saved locations string is parsed as a JSON array of location objects, each
                // with an "id" and a "layout_details" array of objects carrying a "path".
                floorPlanData=new JSONArray(UserDataPreferences.getString(this, Constants.LOCATIONS));

                if(floorPlanData!=null){
                    for(int j=0;j<floorPlanData.length();j++){
                        JSONObject jObj=floorPlanData.getJSONObject(j);

                        // Every matching location adds its paths, so two locations sharing an id
                        // give one list with the first location's layouts before the second's.
                        if(addressId.equals(jObj.getString("id"))){
                            JSONArray imageArray=jObj.getJSONArray("layout_details");

                            for(int i=0;i<imageArray.length();i++){
                                JSONObject imgObj=imageArray.getJSONObject(i);
                                imagePaths.add(imgObj.getString("path"));
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                // This catch also handles a missing "address_id" extra: calling equals on the null
                // id throws on the first location, so the path list keeps only the paths collected
                // before the failure, which is none.
                e.printStackTrace();
            }
        }

        // With no paths the pager gets no adapter and the indicator is never attached, so the
        // layout shows without pages.
        if (imagePaths.size() > 0) {
            pager = (ViewPager) findViewById(R.id.pagerFloorPlanImg);
            pager.setClipToPadding(false);
            pager.setPageMargin(10);
            ImageAdapter imgAdapter = new ImageAdapter();
            pager.setAdapter(imgAdapter);
            // Setting the offscreen limit to the image count keeps every page alive once created;
            // with 4 images, all 4 TouchImageViews stay attached while the user swipes.
            pager.setOffscreenPageLimit(imagePaths.size());
            pager.setCurrentItem(0);
            ProgressPageIndicator pagerIndicator = (ProgressPageIndicator) findViewById(R.id.floorPlanIndicator);
            pagerIndicator.setViewPager(pager);
            pagerIndicator.setRadius(18);
            pagerIndicator.setDotGap(6);
            pagerIndicator.setFillColor(getResources().getColor(R.color.btn_color));
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity and is still passed to the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    private void loadImage(String image, ImageView imageView) {

        // The placeholder is shown only while loading, results are cached in memory and on disk,
        // and RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, which matters for
        // large plan images.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.nav_header_bg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        // A path equal to "false" means there is no image, so the view is left empty. Any other
        // path is relative and is appended to the fixed server base before loading.
        if (!image.equals("false")) {
            ImageLoader.getInstance().displayImage(
                    "http://api.agenda.example:1344" +image, imageView, options);
        }
    }
    public class ImageAdapter extends PagerAdapter {
        ImageAdapter() {}

        @Override
        public float getPageWidth(int position) {
            return 1f;
        }
        @Override
        public int getCount() {
            return imagePaths.size();
        }
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as its key object, so a plain identity
            // check is enough here.
            return arg0 == arg1;
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TouchImageView imageView = new TouchImageView(FloorPlan.this);
            imageView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            loadImage(imagePaths.get(position), imageView);
            // The insert index is clamped to the current child count so addView never gets an
            // index past the end; for example, creating position 3 while only 1 child exists
            // inserts at index 1.
            container.addView(imageView, container.getChildCount() <= position ? container.getChildCount():position);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem returned for this position.
            container.removeView((ImageView)object);
        }
    }
}
