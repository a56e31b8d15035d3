package com.rallelin.boafocus2018.Ipl;

import android.widget.Toast;

import com.rallelin.boafocus2018.Util.UserDataPreferences;

/**
 * The rating form once IPL is over (extra isIplActive false): the same groups, speakers and
 * parameters as GroupsActivity; SaveIplRattings reports the outcome to onRatingsSubmitted.
 */
public class RateGrpActivity extends GroupsActivity {

    @Override
    protected String getScreenTitle() {
        return "Rate Groups";
    }

    public void onRatingsSubmitted(boolean submitted) {
        if (submitted) {
            Toast.makeText(this, "Successfully Submitted", Toast.LENGTH_SHORT).show();
            UserDataPreferences.setIplSubmitted(this, true);
            finish();
        } else {
            Toast.makeText(this, "An error occurred. Please try again.", Toast.LENGTH_SHORT).show();
        }
    }
}
