/*
 * Shows a list of images in a swipeable pager with a horizontal thumbnail strip, and lets the user
 * edit each image's description and date before handing the list back to the caller. The list
 * arrives as a JSON array string in the "imgData" extra and is parsed into imgList. The pager
 * adapter, the strip adapter and every edit handler share that one list. Scrolling the pager
 * copies the visible item's description and date into the input fields, while the keyboard action,
 * focus changes and the date dialog write values back. The list is returned as JSON in the "data"
 * extra, from the back or home handler in new-case mode, or from the update button otherwise.
 */
package com.talbevel.chatlibrary.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbevel.chatlibrary.R;
import com.talbevel.chatlibrary.adapter.ShowSelectedAdapter;
import com.talbevel.chatlibrary.model.ImgPagerDataItems;
import com.talbevel.chatlibrary.util.ChatConstants;
import com.talbevel.chatlibrary.util.ChatPrefences;
import com.talbevel.chatlibrary.util.MyCustomLayoutManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowSelectedImages extends AppCompatActivity implements
        TextWatcher, View.OnClickListener,
        View.OnFocusChangeListener, TextView.OnEditorActionListener {


    public Toolbar toolbar;
    private ViewPager pager;
    private RecyclerView recyclerView;
    private ArrayList<ImgPagerDataItems> imgList;
    private ImageAdapter pagerAdapter;
    private EditText edtDesc;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private Calendar calendar;
    private TextView tvDate, tvUpdate;
    private ProgressDialog progressDialog;

    private boolean updateRequested = false;

    /**
     * Chooses the mode: when true, pages load from local file paths, the update button is hidden
     * and back returns the list; when false, pages load from the chat API plus imgUrl and back
     * just finishes.
     */
    private boolean isFromNewCase = false;
    /**
     * Start page taken from the "position" extra, applied in both modes once the adapters are set.
     */
    private int currentPageForNewCase = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_img);
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        progressDialog = new ProgressDialog(this);
        progressDialog
                .setCancelable(true);
        progressDialog
                .setIndeterminate(true);

        setupToolbar("");

        calendar = Calendar.getInstance();
        // Caches images in memory and on disk, shows placeholder drawables while loading and on
        // failure or empty URI, and decodes to RGB_565, which uses two bytes per pixel instead of
        // four.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(
                        R.drawable.image_load)
                .showImageOnFail(
                        R.drawable.image_error)
                .showImageForEmptyUri(
                        R.drawable.image_error)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        imageLoader = ImageLoader.getInstance();

        imgList = new ArrayList<>();
        isFromNewCase = getIntent().getBooleanExtra("isFromNewCase", false);
        currentPageForNewCase = getIntent().getIntExtra("position", 0);
        try {
            // Every element needs all four keys; getString throws on a missing one, which ends the
            // loop, so items parsed before the bad element are kept and the rest are dropped.
            JSONArray tempArray = new JSONArray(getIntent().getStringExtra("imgData"));
            ImgPagerDataItems dataItems;
            for (int index = 0; index < tempArray.length(); index++) {
                JSONObject object = tempArray.getJSONObject(index);
                dataItems = new ImgPagerDataItems(object.getString("imgPath"), object.getString("imgDesc"), object.getString("imgDate"), object.getString("imgUrl"));
                imgList.add(dataItems);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Views must be looked up before the pager and strip are configured, and imgList must
        // already be filled, because both adapters hold this same list reference.
        initViews();
        setupViewPager();
        setupRecycler();
        refreshAdapters();

        pager.setCurrentItem(currentPageForNewCase);
    }

    private void setupToolbar(String ttle) {
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
        }
    }

    /**
     * Visibility rules: in new-case mode the update button is hidden; an editable existing case
     * shows it and makes it clickable; without "canEdit" the description is disabled and the
     * update button is hidden. The date label opens the picker only when "canEdit" is true. The
     * NullPointerException catch covers views absent from the layout.
     */
    private void initViews() {
        pager = (ViewPager) findViewById(R.id.imgPager);
        recyclerView = (RecyclerView) findViewById(R.id.imgRecycler);

        edtDesc = (EditText) findViewById(R.id.etDesc);
        edtDesc.setOnEditorActionListener(this);
        edtDesc.addTextChangedListener(this);
        edtDesc.setOnFocusChangeListener(this);

        tvDate = (TextView) findViewById(R.id.txtDate);
        tvUpdate = (TextView) findViewById(R.id.txtUpdate);

        try {
            if (isFromNewCase) {
                tvUpdate.setVisibility(View.GONE);
            } else if (!isFromNewCase && getIntent().getBooleanExtra("canEdit", false)) {
                tvUpdate.setVisibility(View.VISIBLE);
                tvUpdate.setOnClickListener(this);
            }

            if (getIntent().getBooleanExtra("canEdit", false)) {
                tvDate.setOnClickListener(this);

            } else {
                edtDesc.setEnabled(false);
                tvUpdate.setVisibility(View.GONE);
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    private void setupViewPager() {
        pagerAdapter = new ImageAdapter(imgList);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled fires many times during a drag, and once at first layout, with
                // position as the leftmost visible page. The fields are therefore refreshed from
                // imgList continuously. The TextWatcher methods are empty, so setting the text
                // here writes nothing back.
                try {
                    if (imgList.get(position).getImgDesc() != null) {
                        edtDesc.setText(imgList.get(position).getImgDesc());
                        edtDesc.setSelection(edtDesc.getText().length());
                    } else {
                        edtDesc.setText("");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    // imgDate holds epoch milliseconds as a decimal string; a non-numeric value
                    // makes Long.valueOf throw, and the catch leaves the label unchanged.
                    if (imgList.get(position).getImgDate() != null) {
                        tvDate.setText(ChatConstants
                                .formatDate(Long.valueOf(imgList.get(position).getImgDate())));
                    } else {
                        tvDate.setText("");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                //scroll recyclerView
                recyclerView.smoothScrollToPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
            }
        });
    }

    /**
     * Moves the pager to the given page; the scroll listener then refreshes the description and
     * date for it.
     */
    public void setCurrentPage(int position) {
        pager.setCurrentItem(position);
    }

    private void setupRecycler() {
        // The strip's own size is declared independent of its contents, so item changes don't
        // trigger a relayout of the RecyclerView itself.
        recyclerView.setHasFixedSize(true);
        final MyCustomLayoutManager layoutManager = new MyCustomLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // Shares imgList with the pager, so edits show in both after refreshAdapters.
        ShowSelectedAdapter recyclerAdapter = new ShowSelectedAdapter(this, imgList, isFromNewCase);
        recyclerView.setAdapter(recyclerAdapter);
    }

    /**
     * Because the pager adapter reports POSITION_NONE, this rebuilds every pager page as well as
     * rebinding the strip.
     */
    private void refreshAdapters() {
        pager.getAdapter().notifyDataSetChanged();
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Throws IndexOutOfBoundsException when imgList is empty.
     */
    private ImgPagerDataItems getCurrentImage() {
        return imgList.get(pager.getCurrentItem());
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                returnResult();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        returnResult();
    }

    /**
     * In new-case mode, serializes imgList with the same four keys it was read with and finishes
     * with RESULT_OK. JSONObject.put with a null value removes the key, so a null field is simply
     * absent from the result. A JSONException leaves the activity open. In other modes, the
     * activity finishes without setting a result.
     */
    private void returnResult() {
        if (isFromNewCase) {
            try {
                JSONArray arry = new JSONArray();
                for (int index = 0; index < imgList.size(); index++) {
                    JSONObject obj = new JSONObject();
                    obj.put("imgPath", imgList.get(index).getImgPath());
                    obj.put("imgUrl", imgList.get(index).getImgUrl());
                    obj.put("imgDesc", imgList.get(index).getImgDesc());
                    obj.put("imgDate", imgList.get(index).getImgDate());
                    arry.put(obj);
                }

                Intent intent = new Intent();
                intent.putExtra("data", arry.toString());
                setResult(RESULT_OK, intent);
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            finish();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }


    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only Done or Send commits the typed description to the current item; other actions
        // return false so the default handling runs.
        if (actionId == EditorInfo.IME_ACTION_DONE ||
                actionId == EditorInfo.IME_ACTION_SEND) {
            getCurrentImage().setImgDesc(edtDesc.getText().toString());
            pager.getAdapter().notifyDataSetChanged();
            ChatConstants.hideKeyboard(this, recyclerView);
            return true;
        }
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Runs on both focus gain and loss, so each change copies the field into the current
        // page's item and hides the keyboard.
        getCurrentImage().setImgDesc(edtDesc.getText().toString());
        pager.getAdapter().notifyDataSetChanged();
        ChatConstants.hideKeyboard(this, recyclerView);
    }


    /**
     * This inner class is the adapter implementation for view pager
     */
    public class ImageAdapter extends PagerAdapter {

        /**
         * Same list object as the activity's imgList, so edits made in the activity are what the
         * pages render.
         */
        private ArrayList<ImgPagerDataItems> items;
        private LayoutInflater inflater;

        ImageAdapter(ArrayList<ImgPagerDataItems> items) {
            this.items = items;
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public float getPageWidth(int position) {
            return (float) 1;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup intoView, int position) {
            // Inflated without a parent, so the root's XML layout parameters are not applied.
            RelativeLayout layout = (RelativeLayout) this.inflater.inflate(R.layout.img_desc_pager,
                    null);
            ImageView imgView = (ImageView) layout.findViewById(R.id.imgPagerMain);
            // A local path that doesn't exist starts no load, leaving the image view as the layout
            // defines it. Remote URLs are the chat API base from preferences concatenated with
            // imgUrl.
            if (isFromNewCase) {
                File file = new File(items.get(position).getImgPath());
                if (file.exists()) {
                    imageLoader.displayImage("file://" + items.get(position).getImgPath(), imgView, displayOptions);
                }
            } else {
                imageLoader.displayImage(ChatPrefences.getChatApi(getBaseContext()) + items.get(position).getImgUrl(), imgView, displayOptions);

            }

            // The insert index is clamped to the child count; for example, page 5 with two
            // children present is added at index 2.
            intoView.addView(layout, intoView.getChildCount() > position ? position : intoView.getChildCount());

            return layout;
        }


        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and recreate every page, which is
            // how edited data reaches the visible pages.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((RelativeLayout) object);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.txtDate) {
            showDatePicker();
        } else if (view.getId() == R.id.txtUpdate) {
            updateRequested = true;
            sendUpdatedData();
        }
    }

    /**
     * Unlike returnResult, a JSONException skips only the failing item. The activity always
     * finishes with RESULT_OK and the list in the "data" extra.
     */
    private void sendUpdatedData() {
        JSONArray arry = new JSONArray();
        for (int index = 0; index < imgList.size(); index++) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("imgPath", imgList.get(index).getImgPath());
                obj.put("imgUrl", imgList.get(index).getImgUrl());
                obj.put("imgDesc", imgList.get(index).getImgDesc());
                obj.put("imgDate", imgList.get(index).getImgDate());
                arry.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Intent intent = new Intent();
        intent.putExtra("data", arry.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * A dialog box showing calendar with date picker tool to choose the date of the current image
     */
    @SuppressWarnings("deprecation")
    public void showDatePicker() {
        LinearLayout.LayoutParams buttonsLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        final Dialog datePickerDialog = new Dialog(
                ShowSelectedImages.this);
        datePickerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Window features must be requested before setContentView, which is why this step comes
        // first.
        datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        datePickerDialog.setContentView(R.layout.date_picker_dialog);
        datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        final DatePicker datePicker = (DatePicker) datePickerDialog
                .findViewById(R.id.datePickerFrom);
        Button buttonOk = (Button) datePickerDialog
                .findViewById(R.id.btnDateOk);
        Button buttonCancel = (Button) datePickerDialog
                .findViewById(R.id.btnDateCancel);

        // The picker starts from the shared calendar field, which holds the last confirmed date,
        // not the current image's date.
        datePicker.updateDate(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePicker.setCalendarViewShown(false);
        datePicker.setSpinnersShown(true);
        // The extra 100 ms keeps today selectable even though the check happens a moment later.
        datePicker.setMaxDate(Calendar.getInstance().getTimeInMillis() + 100);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                datePickerDialog.dismiss();
            }
        });
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            public void onClick(View v) {
                datePickerDialog.dismiss();
                // Only year, month and day change; the hour and minute stay at the time the
                // calendar was created in onCreate, so the stored millis carry that clock time.
                calendar.set(Calendar.YEAR, datePicker.getYear());
                calendar.set(Calendar.MONTH, datePicker.getMonth());
                calendar.set(Calendar.DAY_OF_MONTH,
                        datePicker.getDayOfMonth());

                // Stored as a millis string so the scroll listener can parse it back with
                // Long.valueOf.
                imgList.get(pager.getCurrentItem()).setImgDate(calendar.getTimeInMillis() + "");
                refreshAdapters();
            }
        });
        datePickerDialog.show();
        datePickerDialog.setCancelable(true);
    }

}
