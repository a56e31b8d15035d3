/*
 * Hosts the delegate directory screen. It sets its layout, applies the shared activity
 * configuration, and sets up a toolbar with a translated title and an up arrow. Its menu shows the
 * search action and gives the search field focus when it is opened. Up and back both end in
 * finish.
 */
package com.rallelin.boafocus2018.MembersArea;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppConstant;

public class MemberActivity extends AppCompatActivity{

    Toolbar toolbar;
    public SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);
        try {
            // A failure in the shared configuration is only logged, so the toolbar is still set
            // up.
            AppConstant.configureActivity(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initToolbar();
    }
    private void initToolbar() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // The title goes through translate, keyed by its English text.
            getSupportActionBar().setTitle(AppConstant.translate("Delegate Directory",this));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is reported as handled; any other item goes to the superclass, whose answer is
        // returned.
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                closeScreen();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeScreen();
    }
    private void closeScreen() {
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem item = menu.findItem(R.id.itemSearch);
        // Shows search on this screen, the same item VenueFragment hides.
        item.setVisible(true);

        // The item's action view must be a support SearchView, or this cast throws.
        searchView = (SearchView) MenuItemCompat.getActionView(item);

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning false leaves SearchView's default close behaviour in place.
                return false;
            }
        });

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the search icon moves focus to the query field so typing goes straight
                // into it.
                searchView.requestFocus();
            }
        });


        return true;
    }

}
