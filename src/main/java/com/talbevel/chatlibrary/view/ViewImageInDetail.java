package com.talbevel.chatlibrary.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.talbevel.chatlibrary.R;
import com.talbevel.chatlibrary.util.JSONData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ViewImageInDetail extends AppCompatActivity {

    private ViewPager viewPager;

    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    public DisplayImageOptions displayOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image_in_detail);

        setupPager();
    }


    public void setupPager() {
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Used only for remote loads in loadImage; local files are displayed without these
        // options.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(
                        R.drawable.image_load)
                .showImageOnFail(
                        R.drawable.image_error)
                .showImageForEmptyUri(
                        R.drawable.image_error)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        viewPager = (ViewPager) findViewById(R.id.pagerSingleImg);
        int position = getIntent().getIntExtra("pos", 0);
        ArrayList<ImagesDataModel> imgsArry = new ArrayList<>();

        if (getIntent().hasExtra("imgArray")) {
            try {
                JSONArray array = new JSONArray(getIntent().getStringExtra("imgArray"));
                for (int index = 0; index < array.length(); index++) {
                    ImagesDataModel tempModel = new ImagesDataModel();

                    // The local flag is read only when its key is present; otherwise it stays
                    // false, so the path is treated as a URL.
                    if (array.getJSONObject(index).has(getString(R.string.isLocalPathAvailable))) {
                        tempModel.setLocal(JSONData.getBoolean(array.getJSONObject(index), getString(R.string.isLocalPathAvailable)));
                    } else {
                        tempModel.setLocal(false);
                    }

                    tempModel.setImagePath(JSONData.getString(array.getJSONObject(index), getString(R.string.imageUrl)));

                    imgsArry.add(tempModel);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // finish does not return, so the code below still runs and sets up an adapter with an
            // empty list.
            finish();
        }

        ImageAdapter adapter = new ImageAdapter(imgsArry);
        viewPager.setAdapter(adapter);
        // Keeps every page alive instead of recreating pages while swiping; a count of zero falls
        // back to ViewPager's minimum of one.
        viewPager.setOffscreenPageLimit(imgsArry.size());

        viewPager.setCurrentItem(position);

    }

    /**
     * This inner class is the adapter implementation for view pager
     */
    public class ImageAdapter extends PagerAdapter {

        ArrayList<ImagesDataModel> images;

        ImageAdapter(ArrayList<ImagesDataModel> data) {
            images = data;
            // Sets the activity's imageLoader field here, and it must be set before any page is
            // instantiated.
            imageLoader = ImageLoader.getInstance();
        }


        @Override
        public float getPageWidth(int position) {
            return (float) 1;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup intoView, int position) {

            // Passing the parent with attach false keeps the row's XML layout parameters without
            // adding the view twice.
            View imgLayout = inflater.inflate(R.layout.imagepager_row, intoView,
                    false);
            ImageView img = (ImageView) imgLayout
                    .findViewById(R.id.img);
            ProgressBar pb = (ProgressBar) imgLayout
                    .findViewById(R.id.imgPb);

            try {
                // Local images get no options and no listener, so the progress bar keeps its
                // layout state. A failure, including a null path in loadImage, is caught here and
                // the page is still added.
                if (images.get(position).isLocal()) {
                    imageLoader.displayImage("file://" + images.get(position).getImagePath(), img);
                } else {
                    loadImage(images.get(position).getImagePath(), img, pb);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            intoView.addView(imgLayout, intoView.getChildCount() > position ? position : intoView
                    .getChildCount());

            return imgLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Casts to FrameLayout, so the imagepager_row root must be a FrameLayout or removal
            // throws ClassCastException.
            container.removeView((FrameLayout) object);
        }

    }

    /**
     * An empty path starts no request and leaves the progress bar untouched. Otherwise the bar is
     * shown when loading starts and hidden on failure, completion or cancellation.
     */
    private void loadImage(String image, ImageView imgView, final ProgressBar progressBar) {
        if (!image.equals("")) {
            imageLoader.displayImage(image, imgView, displayOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view,
                                            FailReason failReason) {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap loadedImage) {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Per-page record: the path or URL plus whether it names a local file, defaulting to false.
     */
    private class ImagesDataModel {
        String imagePath;
        boolean local = false;

        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public boolean isLocal() {
            return local;
        }

        public void setLocal(boolean local) {
            this.local = local;
        }
    }
}
