/*
 * Shows a single notification whose details arrive as a JSON string in the "message" intent extra.
 * onCreate parses that string, puts its "message" text into the view, and shows the attachment
 * frame only when "attachment" holds a non-empty path. The image is loaded through loadImage with
 * the shared Universal Image Loader, and a tap on the frame opens ImageDetailActivity with the
 * same relative path. The toolbar's home button closes the screen.
 */
package com.rallelin.boafocus2018.Notification;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.Util.JSONData;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationMessageView extends AppCompatActivity
{
	private TextView txtMessage;

	private FrameLayout attachLayout;

	private ImageView imgAttach;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Window settings are applied before setContentView; a failure in configureActivity is
		// only logged, so the layout is still built.
		AppConstant.applyWindowSettings(NotificationMessageView.this);
		try
		{
			AppConstant.configureActivity(this);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		setContentView(R.layout.activity_messageview);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// Turns the toolbar's home icon into an up button, which onOptionsItemSelected handles as
		// a close.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		attachLayout = findViewById(R.id.imgAttachLayout);
		imgAttach = findViewById(R.id.imgAttach);

		txtMessage = findViewById(R.id.txtViewMessage);

		try
		{
			// If the extra is not valid JSON, the JSONException is caught below and the screen
			// stays with an empty message and the attachment frame in its layout default state.
			final JSONObject json = new JSONObject(getIntent().getStringExtra("message"));
			txtMessage.setText(JSONData.getString(json, "message"));

			// Requires both that the key exists and that its value is non-empty; otherwise the
			// frame is hidden so no blank image area takes up space.
			if (json.has("attachment") && JSONData.getString(json, "attachment").length() > 0)
			{
				attachLayout.setVisibility(View.VISIBLE);
				loadImage(JSONData.getString(json, "attachment"), imgAttach);

				attachLayout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent iImageDetail = new Intent(NotificationMessageView.this, ImageDetailActivity.class);
						// The click handler reads the path again from the captured final json
						// rather than storing it in a field.
						iImageDetail.putExtra("path", JSONData.getString(json, "attachment"));
						startActivity(iImageDetail);
					}
				});
			}
			else
			{
				attachLayout.setVisibility(View.GONE);
			}

		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * A non-empty path is treated as relative and prefixed with the server base address; an empty
	 * path falls back to the bundled no_image drawable. Load failures and empty URIs show
	 * image_error, results are cached in memory and on disk, and RGB_565 halves bitmap memory
	 * compared with ARGB_8888 at the cost of alpha.
	 */
	private void loadImage(String path, ImageView imageView)
	{
		DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.image_error).showImageForEmptyUri
				(R.drawable.image_error).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		if (!path.equals(""))
		{
			ImageLoader.getInstance().displayImage("http://api.eventapp.example:1344/" + path, imageView, displayOptions);
		}
		else
		{
			ImageLoader.getInstance().displayImage("drawable://" + R.drawable.no_image, imageView, displayOptions);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
