package com.rallelin.boafocus2018.Exhibitors;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.db.CommonTables;
import com.rallelin.boafocus2018.model.ExhibitorsData;

import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shows one exhibitor: the extra "position" is its id and "tags" the tag of the tab it was chosen
 * from; the exhibitor is read from the exhibitors table of that tag.
 */
public class ExhibitorsActivity extends AppCompatActivity implements View.OnClickListener {

    private ExhibitorsData exhibitor;
    private TextView nameText, boothText, descText, contactText, emailText, websiteText;
    private ImageView exhibitorImage, floorPlanImage;
    private DisplayImageOptions imageOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibitors);
        AppConstant.configureActivity(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(AppConstant.translate("Exhibitors", this));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        nameText = (TextView) findViewById(R.id.txtExhibitorName);
        boothText = (TextView) findViewById(R.id.txtExhibitorBooth);
        descText = (TextView) findViewById(R.id.txtExhibitorDesc);
        contactText = (TextView) findViewById(R.id.txtExhibitorContact);
        emailText = (TextView) findViewById(R.id.txtExhibitorEmail);
        websiteText = (TextView) findViewById(R.id.txtExhibitorWebsite);
        exhibitorImage = (ImageView) findViewById(R.id.imgExhibitor);
        floorPlanImage = (ImageView) findViewById(R.id.imgExhibitorFloorPlan);
        emailText.setOnClickListener(this);
        websiteText.setOnClickListener(this);
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.nav_header_bg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        loadExhibitor(getIntent().getStringExtra("position"), getIntent().getStringExtra("tags"));
    }

    private void loadExhibitor(String id, String tag) {
        CommonTables dbTables = new CommonTables(this);
        try {
            dbTables.open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        ArrayList<ExhibitorsData> exhibitors = dbTables.findExhibitorsByTag(tag);
        dbTables.close();
        for (ExhibitorsData data : exhibitors) {
            if (data.getId().equals(id)) {
                exhibitor = data;
            }
        }
        if (exhibitor == null) {
            finish();
            return;
        }
        nameText.setText(exhibitor.getName());
        descText.setText(exhibitor.getDescription());
        showText(boothText, exhibitor.getBoothNumber().length() > 0 ? "Booth " + exhibitor.getBoothNumber() : "");
        showText(contactText, exhibitor.getContact());
        showText(emailText, exhibitor.getEmail());
        showText(websiteText, exhibitor.getWebsite());
        showImage(exhibitor.getImages(), exhibitorImage);
        showImage(exhibitor.getFloorPlan(), floorPlanImage);
    }

    private void showText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The first path of a JSON array text, on the exhibitors' image server; hidden when the array
     * is empty.
     */
    private void showImage(String imagesJsonArray, ImageView view) {
        try {
            JSONArray jsonArray = new JSONArray(imagesJsonArray);
            if (jsonArray.length() > 0) {
                view.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage("http://api.eventserver.example:1344" + jsonArray.getString(0), view, imageOptions);
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        view.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtExhibitorEmail:
                AppConstant.sendEmail(this, exhibitor.getEmail());
                break;
            case R.id.txtExhibitorWebsite:
                AppConstant.openUrl(this, exhibitor.getWebsite());
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
