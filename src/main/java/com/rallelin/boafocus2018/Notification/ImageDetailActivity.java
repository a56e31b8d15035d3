package com.rallelin.boafocus2018.Notification;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallelin.boafocus2018.R;

public class ImageDetailActivity extends AppCompatActivity {

	private ImageView imageView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_image_detail);
		imageView = (ImageView) findViewById(R.id.imgAttach);
		String path = getIntent().getStringExtra("path");
		loadImage(path, imageView);
	}


	private void loadImage(String path, ImageView imageView) {

		// RGB_565 uses half the memory per pixel of ARGB_8888 but drops transparency, and
		// considerExifParams applies the photo's stored orientation.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.app_icon)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// A non-empty path is appended to a fixed server base address.
		if (!path.equals(""))
			ImageLoader.getInstance().displayImage("http://api.agenda.example:1344/" + path, imageView, options);
		else

			ImageLoader.getInstance().displayImage("drawable://" + R.drawable.no_image, imageView, options);

	}

}
