/*
 * Shows one committee member's profile, read from a JSON string in the intent extra keyed by the
 * R.string.object resource. onCreate binds the views, builds the image options and sets up the
 * toolbar. It then calls populateData, which fills the texts from the JSON, and hideEmptyFields,
 * which hides cards and fields left empty; hideEmptyFields must come second because it checks the
 * text populateData set. The member object is also read by onClick to open social profile links
 * and by hideEmptyFields to choose which social icons stay visible.
 */
package com.rallelin.boafocus2018.Community;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.user.customwidgets.CustomTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.Util.JSONData;

import org.json.JSONException;
import org.json.JSONObject;

public class CommityMemberDetailActivity extends AppCompatActivity implements View.OnClickListener {
    Toolbar toolbar;
    View profileView, bottomView;
    ImageView memberImage, facebookIcon, twitterIcon, linkedInIcon, googleIcon;
    CustomTextView nameText, designationText, mobileText, emailText, workText, interestText;
    CardView socialCard, placeCard, areasCard;
    LinearLayout mobileLayout,emailLayout;
    /**
     * Null until populateData parses the extra; stays null if the extra is absent or its JSON does
     * not parse.
     */
    JSONObject member;
    private DisplayImageOptions imageOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commity_member_detail);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        profileView = findViewById(R.id.viewSpeakerProfile);
        bottomView = findViewById(R.id.bottomView);
        memberImage = (ImageView) findViewById(R.id.imgCommitteeMember);
        nameText = (CustomTextView) findViewById(R.id.txtMemberName);
        designationText = (CustomTextView) findViewById(R.id.txtMemberDesignation);
        mobileText = (CustomTextView) findViewById(R.id.txtMemberMobile);
        emailText = (CustomTextView) findViewById(R.id.txtMemberEmail);
        facebookIcon = (ImageView) findViewById(R.id.imageViewFaceBook);
        twitterIcon = (ImageView) findViewById(R.id.imageViewTwiter);
        linkedInIcon = (ImageView) findViewById(R.id.imageViewLinkedIn);
        googleIcon = (ImageView) findViewById(R.id.imageViewGoogle);
        socialCard = (CardView) findViewById(R.id.cardViewSpeakerSocial);
        workText = (CustomTextView) findViewById(R.id.txtPlaceWork);
        placeCard = (CardView) findViewById(R.id.linLayPlaceInfo);
        interestText = (CustomTextView) findViewById(R.id.txtAreaInterest);
        areasCard = (CardView) findViewById(R.id.linLayAreasInfo);
        mobileLayout=(LinearLayout)findViewById(R.id.mobileLayout);
        emailLayout=(LinearLayout)findViewById(R.id.emailLayout);

        // Shows a user icon while loading and caches in memory and on disk. It honours EXIF
        // orientation and decodes to RGB_565, two bytes per pixel instead of four for ARGB_8888.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_user) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        setupToolbar();
        populateData();
        hideEmptyFields();
    }

    private void populateData() {
        facebookIcon.setOnClickListener(this);
        googleIcon.setOnClickListener(this);
        linkedInIcon.setOnClickListener(this);
        twitterIcon.setOnClickListener(this);
        emailText.setOnClickListener(this);
        boolean hasExtra = getIntent().hasExtra(getString(R.string.object));
        try {
            if (hasExtra) {
                // A malformed string throws JSONException, caught below, so member stays null and
                // the views keep their layout text.
                member = new JSONObject(getIntent().getStringExtra(getString(R.string.object)));
                nameText.setText(JSONData.getString(member, "name"));

                // The email and mobile rows are shown only when their field has text.
                if(JSONData.getString(member, "email").length()>0){
                    emailLayout.setVisibility(View.VISIBLE);
                }else{
                    emailLayout.setVisibility(View.GONE);
                }
                if(JSONData.getString(member, "cell").length()>0){
                    mobileLayout.setVisibility(View.VISIBLE);
                }else {
                    mobileLayout.setVisibility(View.GONE);
                }
                // The address is wrapped in an anchor and parsed with Html.fromHtml, so the view
                // shows only the address text, which onClick reads back to send mail.
                emailText.setText(Html.fromHtml("<a href=" + JSONData.getString(member, "email") + ">" + JSONData.getString(member, "email") + "</a>"));
                designationText.setText(JSONData.getString(member, "designation"));
                // cell and cell1 are joined with a space, so with both empty the text is " ", and
                // hideEmptyFields does not hide mobileText; mobileLayout is already hidden by the
                // cell check. With cell empty and cell1 set, the whole row is hidden.
                mobileText.setText(JSONData.getString(member, "cell") + " " + JSONData.getString(member, "cell1"));
                workText.setText(JSONData.getString(member, "placeOfWork"));
                interestText.setText(JSONData.getString(member, "areaOfInterest"));
                loadImage(JSONData.getString(member, "image"), memberImage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadImage(String url, ImageView imageView) {
        String imageUrl = "";
        if (!url.equals("")) {
            imageUrl = "http://api.eventserver.example:1344" + url;
            ImageLoader.getInstance().displayImage(imageUrl, imageView, imageOptions);
        } else {
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.members_default, imageView, imageOptions);
        }
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(AppConstant.translate("", this));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    @Override
    public void onClick(View view) {
        // The member's socialProfiles object supplies each link; icons for keys it lacks are
        // hidden by hideEmptyFields.
        switch (view.getId()) {
            case R.id.imageViewFaceBook:
                // Passes an empty string when member has no socialProfiles object, otherwise its
                // "facebook" value.
                AppConstant.openUrl(this, JSONData.getJSONObject(JSONData.getJSONObject(member, "socialProfiles") == null ? member : member, "socialProfiles") == null
                        ? "" : JSONData.getString(JSONData.getJSONObject(member, "socialProfiles"), "facebook"));
                break;
            case R.id.imageViewTwiter:
                AppConstant.openUrl(this, JSONData.getString(JSONData.getJSONObject(member, "socialProfiles"), "twitter"));
                break;
            case R.id.imageViewGoogle:
                AppConstant.openUrl(this, JSONData.getString(JSONData.getJSONObject(member, "socialProfiles"), "google"));
                break;
            case R.id.imageViewLinkedIn:
                AppConstant.openUrl(this, JSONData.getString(JSONData.getJSONObject(member, "socialProfiles"), "linkedin"));
                break;
            case R.id.txtMemberEmail:
                // Uses the displayed text, which after fromHtml is the plain address without the
                // anchor markup.
                AppConstant.sendEmail(this, emailText.getText().toString().trim());
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow finishes the activity, returning to the previous screen.
        if (item.getItemId() == android.R.id.home) {
            closeScreen();
        }
        return super.onOptionsItemSelected(item);
    }

    private void closeScreen() {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeScreen();
    }

    private void hideEmptyFields() {
        // Runs after populateData, so these checks see the texts from the JSON and hide cards
        // whose field was empty or never set.
        if (interestText.getText().toString().isEmpty()) {
            areasCard.setVisibility(View.GONE);
        }

        if (workText.getText().toString().isEmpty()) {
            placeCard.setVisibility(View.GONE);
        }

        // member stays null when the extra is missing or not valid JSON
        if (member == null || !member.has("socialProfiles")) {
            socialCard.setVisibility(View.GONE);
        } else {
            // Each icon is hidden on its own, so the card stays visible with only the profiles the
            // member has.
            if (!JSONData.getJSONObject(member, "socialProfiles").has("facebook")) {
                facebookIcon.setVisibility(View.GONE);
            }

            if (!JSONData.getJSONObject(member, "socialProfiles").has("twitter")) {
                twitterIcon.setVisibility(View.GONE);
            }

            if (!JSONData.getJSONObject(member, "socialProfiles").has("linkedin")) {
                linkedInIcon.setVisibility(View.GONE);
            }
            if (!JSONData.getJSONObject(member, "socialProfiles").has("google")) {
                googleIcon.setVisibility(View.GONE);
            }
        }

        // An empty email gives an anchor with no text, so emailText is hidden here as well.
        if (nameText.getText().toString().isEmpty()) {
            nameText.setVisibility(View.GONE);
        }
        if (emailText.getText().toString().isEmpty()) {
            emailText.setVisibility(View.GONE);
        }

        if (mobileText.getText().toString().isEmpty()) {
            mobileText.setVisibility(View.GONE);
        }
    }
}
