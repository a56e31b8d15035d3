/*
 * Shows the attendees of a session in a three-column grid. The "data" extra holds a JSON array of
 * objects with an "id" field. Every object except the current user's is stored as a JSON string in
 * attendees, the list given to CommunityAdapter. setupRecyclerView must run before parsing,
 * because the loop notifies the adapter and the permission Snackbars anchor on recyclerView. A
 * permission result with request code 5 reports whether saving a contact is now possible.
 */
package com.rallelin.boafocus2018.MyAgenda;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.rallelin.boafocus2018.Community.CommunityAdapter;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.Util.PermissionUtil;
import com.rallelin.boafocus2018.Util.UserDataPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionDisplayAttendingPeople extends AppCompatActivity {

   private Toolbar toolbar;
   private CommunityAdapter adapter;
   private RecyclerView recyclerView;
   private GridLayoutManager layoutManager;

   private java.util.ArrayList<String> attendees = new ArrayList<>();

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      AppConstant.applyWindowSettings(SessionDisplayAttendingPeople.this);
      setContentView(R.layout.activity_session_display_attending_people);

      try {
         // A configuration failure is printed, and the screen is still built.
         AppConstant.configureActivity(SessionDisplayAttendingPeople.this);
      } catch (Exception e) {
         e.printStackTrace();
      }
      setupToolbar();
      setupRecyclerView();

      String data = getIntent().getStringExtra("data");

      // A malformed element, for example a non-object or one without "id" at index 2, ends parsing
      // there. Attendees from indexes 0 and 1 are kept.
      try {
         JSONArray jsonArray = new JSONArray(data);
         for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            // the current user is not listed among the attendees
            if(!UserDataPreferences.getUserId(SessionDisplayAttendingPeople.this).equals(object.getString("id"))) {
               attendees.add(object.toString());
            }
            // Runs once per element, including the skipped current user.
            adapter.notifyDataSetChanged();
         }
      } catch (JSONException e) {
         e.printStackTrace();
      }

   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
         case android.R.id.home:
            // Closes the screen, running any shared-element return transition first.
            supportFinishAfterTransition();
            return true;
         default:
            return super.onOptionsItemSelected(item);
      }
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
      // Only request code 5 is handled here, and the grant result picks which message is shown;
      // any other code goes to the superclass.
      if (requestCode == 5) {
         if (PermissionUtil.allGranted(grantResults)) {
            String message = "You are now able to save contact.";
            Snackbar.make(recyclerView, message, Snackbar.LENGTH_SHORT).show();
         } else {
            String message = "You are not able to save contact.";
            Snackbar.make(recyclerView, message, Snackbar.LENGTH_SHORT).show();
         }
      } else super.onRequestPermissionsResult(requestCode, permission, grantResults);
   }

   private void setupRecyclerView() {
      recyclerView = (RecyclerView) findViewById(R.id.recylerCommunity);
      recyclerView.setHasFixedSize(true);
      layoutManager = new GridLayoutManager(this, 3);
      recyclerView.setLayoutManager(layoutManager);
      adapter = new CommunityAdapter(attendees, this, true);
      recyclerView.setAdapter(adapter);
   }

   private void setupToolbar() {
      toolbar = (Toolbar) findViewById(R.id.toolbar);
      // Without a toolbar in the layout no up button is set, so the home case above is never
      // reached.
      if (toolbar != null) {
         setSupportActionBar(toolbar);
         getSupportActionBar().setTitle(AppConstant.translate("Session", SessionDisplayAttendingPeople.this));
         getSupportActionBar().setDisplayHomeAsUpEnabled(true);
         getSupportActionBar().setHomeButtonEnabled(true);
      }
   }
}
