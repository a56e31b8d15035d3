package com.talbevel.chatlibrary.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbevel.chatlibrary.R;
import com.talbevel.chatlibrary.model.ImgPagerDataItems;
import com.talbevel.chatlibrary.util.ChatConstants;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Edits the description and date for one image and returns them to the caller.
 */
public class DisplaySelectedImages extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener
{
	private ViewPager imagePager;
	public Toolbar toolbar;
	private ImageAdapter adapter;
	private ArrayList<ImgPagerDataItems> pagerItems;
	private EditText descriptionField;
	private Calendar calendar;
	private TextView dateText;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_crop_imag);
		toolbar = (Toolbar) findViewById(R.id.toolBar);

		pagerItems = new ArrayList<>();
		pagerItems.add(new ImgPagerDataItems(getIntent().getStringExtra("imgPath"), getIntent().getStringExtra("imgDesc"), getIntent().getStringExtra("imgDate"), getIntent().getStringExtra("imgUrl")));
		calendar = Calendar.getInstance();
		// The date always starts as now, in epoch milliseconds as a string. Any "imgDate" extra is
		// replaced.
		pagerItems.get(0).setImgDate(String.valueOf(calendar.getTimeInMillis()));


		setupActionBar("");
		// Needs pagerItems filled first, since it reads item 0's date.
		bindViews();
		setupPager();
		refreshPager();
		toolbar.setNavigationIcon(R.drawable.ic_done_white_18dp);
	}

	private void setupActionBar(String title)
	{
		if (toolbar != null)
		{
			toolbar.setVisibility(View.VISIBLE);
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setTitle(title);
		}
	}

	private void bindViews()
	{
		imagePager = (ViewPager) findViewById(R.id.imgPager);
		descriptionField = (EditText) findViewById(R.id.etDesc);
		dateText = (TextView) findViewById(R.id.txtDate);

		// An empty date falls back to today. Otherwise it is parsed as epoch milliseconds.
		dateText.setText(pagerItems.get(0).getImgDate().equals("") ? ChatConstants.getCurrentDate() : ChatConstants.formatDate(Long.valueOf(pagerItems.get(0).getImgDate()).longValue()));

		dateText.setOnClickListener(this);
		// Limit the description to five lines by swallowing further Enter presses
		descriptionField.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
				{
					// getLineCount counts wrapped display lines too, so a long line can use up the
					// limit.
					int lines = ((EditText) v).getLineCount();
					if (lines >= 5)
					{
						return true;
					}
				}
				return false;
			}
		});
	}

	private void setupPager()
	{
		adapter = new ImageAdapter(pagerItems);
		imagePager.setAdapter(adapter);
		imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int position)
			{

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				try
				{
					// Empty descriptions leave the field's current text unchanged.
					if (pagerItems.get(position).getImgDesc() != null && pagerItems.get(position).getImgDesc().length() > 0)
					{
						descriptionField.setText(pagerItems.get(position).getImgDesc());
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}


			}

			@Override
			public void onPageScrollStateChanged(int state)
			{

			}
		});
	}

	public void setCurrentPage(int pagerPositionToDisplay)
	{
		imagePager.setCurrentItem(pagerPositionToDisplay);
	}

	private void refreshPager()
	{
		((ImageAdapter) imagePager.getAdapter()).notifyDataSetChanged();
	}

	private ImgPagerDataItems getCurrentPagerItem()
	{
		return pagerItems.get(imagePager.getCurrentItem());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				Bundle bundle = new Bundle();
				// The result carries "imgPath", the trimmed "strDesc" and "strDate" as epoch
				// milliseconds.
				Intent intent = new Intent(pagerItems.get(0).getImgPath());
				intent.putExtras(bundle);
				intent.putExtra("imgPath", pagerItems.get(0).getImgPath());
				intent.putExtra("strDesc", descriptionField.getText().toString().trim());
				intent.putExtra("strDate", pagerItems.get(0).getImgDate());
				setResult(RESULT_OK, intent);
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed()
	{
		// Finishing without setResult returns RESULT_CANCELED, so edits are dropped.
		closeScreen();
	}

	private void closeScreen()
	{
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK)
		{
			super.onActivityResult(requestCode, resultCode, data);

		}
	}


	public class ImageAdapter extends PagerAdapter
	{
		private ArrayList<ImgPagerDataItems> items;
		private ImageLoader imageLoader;
		private LayoutInflater inflater;


		ImageAdapter(ArrayList<ImgPagerDataItems> items)
		{
			this.items = items;
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = ImageLoader.getInstance();
		}

		@Override
		public float getPageWidth(int position)
		{
			return 1;
		}

		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object o)
		{
			return view == o;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position)
		{
			final RelativeLayout imageLayout = (RelativeLayout) inflater.inflate(R.layout.img_desc_pager, null);
			final ImageView gallImg = (ImageView) imageLayout.findViewById(R.id.imgPagerMain);

			if (new File(items.get(position).getImgPath()).exists())
				imageLoader.displayImage("file://" + items.get(position).getImgPath(), gallImg);


			// Clamps the index to the child count so addView cannot go out of range.
			view.addView(imageLayout, view.getChildCount() > position ? position : view.getChildCount());

			return imageLayout;
		}

		@Override
		public int getItemPosition(Object object)
		{
			// POSITION_NONE makes every notifyDataSetChanged rebuild all pages.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup view, int position, Object object)
		{
			view.removeView((RelativeLayout) object);
		}
	}


	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		getCurrentPagerItem().setImgDesc(descriptionField.getText().toString());
		((ImageAdapter) imagePager.getAdapter()).notifyDataSetChanged();

		ChatConstants.hideKeyboard(this, imagePager);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.txtDate)
			showDatePicker();
	}

	public void showDatePicker()
	{
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		final Dialog dialog = new Dialog(this);

		dialog.setContentView(R.layout.date_picker_dialog);

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialogInterface)
			{

			}
		});

		final DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.datePickerFrom);
		Button okButton = (Button) dialog.findViewById(R.id.btnDateOk);
		Button cancelButton = (Button) dialog.findViewById(R.id.btnDateCancel);

		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		datePicker.setCalendarViewShown(false);
		datePicker.setSpinnersShown(true);
		// Allows no future dates. The 100 ms margin keeps today selectable.
		datePicker.setMaxDate(Calendar.getInstance().getTimeInMillis() + 100);

		cancelButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				// Only year, month and day change, so the current time of day is kept. For
				// example, at 14:30, picking the 3rd stores the 3rd at 14:30.
				calendar.set(Calendar.YEAR, datePicker.getYear());
				calendar.set(Calendar.MONTH, datePicker.getMonth());
				calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
				dateText.setText(ChatConstants.formatDate(calendar.getTimeInMillis()));
				// Item 0 is the only item, and its date is what the done action returns.
				pagerItems.get(0).setImgDate(String.valueOf(calendar.getTimeInMillis()));


				refreshPager();
			}
		});


		dialog.show();
		dialog.setCancelable(true);
	}
}
