/*
 * Sends a single free-text query, tagged with the stored user id and conference id, to the
 * contact-us endpoint from a background task, then toasts whether it went through. The submit
 * button does nothing without a network and only shows a toast when the query is empty. On a
 * confirmed send, the query field is cleared. An image tap opens the store listing, and the search
 * and filter menu items are hidden here.
 */
package com.rallelin.boafocus2018.ContactUs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.Util.JSONData;
import com.rallelin.boafocus2018.Util.JSONParser;
import com.rallelin.boafocus2018.Util.UserDataPreferences;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ContastUsIirsi extends Fragment {

    EditText queryInput;
    Button submitButton;

    /**
     * Falls back to the web listing when no app handles the market: URI.
     */
    private void openPlayStore() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.example.conference")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.example.conference")));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem itemSearch = menu.findItem(R.id.itemSearch);
        itemSearch.setVisible(false);
        MenuItem itemFilter=menu.findItem(R.id.itemFilter);
        itemFilter.setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Re-themed inflater, so the layout takes PollsTheme styling.
        LayoutInflater local_inflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.PollsTheme));
        final View rootView = local_inflater.inflate(R.layout.fragment_contast_us_iirsi, container, false);
        setHasOptionsMenu(true);
        initViews(rootView);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no network the tap is ignored silently, with no alert.
                if (AppConstant.isNetworkAvailable(getActivity())) {
                    if (queryInput.getText().toString().length() == 0) {
                        AppConstant.showToast(getActivity(), "Please fill details");
                    } else {
                        new ContactUsTask().execute();
                    }
                }
            }
        });
        ((ImageView) rootView.findViewById(R.id.imgSc)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPlayStore();
            }
        });
        return rootView;
    }

    private void initViews(View view) {
        queryInput = (EditText) view.findViewById(R.id.edtxtContactUsQuery);
        submitButton = (Button) view.findViewById(R.id.btnContactUsAskForAssistence);
        // Focus starts on the query field.
        queryInput.requestFocus();
    }

    /**
     * No progress dialog is shown, and each submit tap that passes the checks starts a new task.
     */
    private class ContactUsTask extends AsyncTask<Void, Void, Void> {

        /**
         * Defaults to false, so every caught exception or non-200 response reports failure.
         */
        private boolean sent;


        @Override
        protected Void doInBackground(Void... param) {
            return sendRequest(param);
        }

        protected Void sendRequest(Void... param) {
            JSONParser jsonParser = new JSONParser(getActivity());
            try {
                String uriString = "http://api.conference.example:1344/contact-us";
                String jsonObject = new JSONStringer()
                        .object().key("user_id").value(UserDataPreferences.getUserId(getActivity()))
                        .key("conference_id").value(UserDataPreferences.getConfId(getActivity()))
                        .key("query").value(queryInput.getText().toString())
                        .endObject().toString();
                // postJson's result holds the status as a string in element 0. The &&
                // short-circuits, so the body in element 1 is parsed only after a 200.
                String[] response = jsonParser.postJson(uriString, jsonObject);
                // Sent only when the server took the query
                sent = "200".equals(response[0]) && JSONData.getBoolean(new JSONObject(response[1]), "flag");

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // getActivity is null once the fragment is detached, so each toast is guarded;
            // queryInput is still cleared on success.
            if (!sent) {
                if (getActivity() != null) {
                    AppConstant.showToast(getActivity(), "Could not send your query. Please try again.");
                }
                return;
            }
            queryInput.setText("");
            if (getActivity() != null) {
                AppConstant.showToast(getActivity(), "Thank you for Contacting Us!");
            }

        }
    }
}
