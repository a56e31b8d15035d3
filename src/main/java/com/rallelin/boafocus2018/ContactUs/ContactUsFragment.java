/*
 * Collects a name, email and query, with name and email prefilled from the stored user details,
 * validates them, and posts them with the conference id to a contact-us endpoint on a background
 * task. ContactUsTask shows a blocking progress dialog, sends the request, and reports back
 * through an OnApiCalled callback. The callback's success branch clears the three fields. An image
 * tap opens a store listing, and the options menu hides five items on this screen.
 */
package com.rallelin.boafocus2018.ContactUs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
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

import com.rallelin.boafocus2018.AsyncTask.OnApiCalled;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.Util.JSONData;
import com.rallelin.boafocus2018.Util.JSONParser;
import com.rallelin.boafocus2018.Util.UserDataPreferences;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ContactUsFragment extends Fragment implements View.OnClickListener {

    EditText nameInput, emailInput, queryInput;
    Button submitButton;

    /**
     * Tries the market: URI first; if no app handles it, the same listing opens as a web page.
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

    /**
     * Hides the search, about, profile, attachment and note items while this fragment is shown.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem itemSearch = menu.findItem(R.id.itemSearch);
        itemSearch.setVisible(false);
        MenuItem itemAbout=menu.findItem(R.id.itemAbout);
        itemAbout.setVisible(false);
        MenuItem itemProfile=menu.findItem(R.id.itemProfile);
        itemProfile.setVisible(false);
        MenuItem itemAttachment=menu.findItem(R.id.itemAttachment);
        itemAttachment.setVisible(false);
        MenuItem itemNote=menu.findItem(R.id.itemNote);
        itemNote.setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflater is re-themed with PollsTheme, so this layout's views take that style
        // whatever the activity theme is.
        LayoutInflater local_inflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.PollsTheme));
        final View rootView = local_inflater.inflate(R.layout.contact_us_fragment, container, false);
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        initViews(rootView);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order and stop at the first failure, so only one toast shows:
                // name, then email present, then email format, then query. Without a network, an
                // alert is shown and nothing is validated.
                if(AppConstant.isNetworkAvailable((Context) getActivity())) {
                    if (nameInput.getText().toString().length() == 0) {
                        AppConstant.showToast(getActivity(), "Please enter Name");
                    } else if (emailInput.getText().toString().length() == 0) {
                        AppConstant.showToast(getActivity(), "Please enter Email.");

                    } else if (!AppConstant.isValidEmail(emailInput.getText().toString())) {
                        AppConstant.showToast(getActivity(), "Please enter valid Email.");

                    } else if (queryInput.getText().toString().length() == 0) {
                        AppConstant.showToast(getActivity(), "Please enter query.");
                    } else {
                        // Both callback branches pass the server message to a toast; on success
                        // the form is also emptied.
                        new ContactUsTask(getActivity(), new com.rallelin.boafocus2018.AsyncTask.OnApiCalled() {
                            @Override
                            public void onSuccess(String message, int status) {
                                nameInput.setText("");
                                emailInput.setText("");
                                queryInput.setText("");
                                AppConstant.showToast(getActivity(), message);
                            }

                            @Override
                            public void onFailure(String message) {
                                AppConstant.showToast(getActivity(), message);

                            }
                        }).execute();
                    }
                }else{
                    AppConstant.showNoInternetAlert(getActivity());
                }
            }
        });
        ((ImageView)rootView.findViewById(R.id.imgSc)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            openPlayStore();
            }
        });
        return rootView;
    }

    /**
     * Prefills name and email from stored preferences; a failure there is only logged.
     */
    private void initViews(View view) {
        nameInput = (EditText) view.findViewById(R.id.edtxtName);
        emailInput = (EditText) view.findViewById(R.id.edtxtEmail);
        queryInput = (EditText) view.findViewById(R.id.edtxtContactUsQuery);
        submitButton = (Button) view.findViewById(R.id.btnContactUsAskForAssistence);
        try {
            nameInput.setText(UserDataPreferences.getUserName(getActivity()));
            emailInput.setText(UserDataPreferences.getUserEmail(getActivity()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {


    }

    /**
     * Runs the post off the main thread. Results travel from doInBackground to onPostExecute
     * through the fields below, which keep their defaults when the request fails.
     */
    private class ContactUsTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;

        private Context context;
        private OnApiCalled callback;
        private boolean success = false;
        /**
         * Stays 0 unless a response code was parsed, so any caught exception leads to the failure
         * branch.
         */
        private int statusCode = 0;
        private String message = "";

        public ContactUsTask(Context context, OnApiCalled callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable, so the user can't dismiss it until onPostExecute runs.
            progressDialog = new ProgressDialog(context, AlertDialog.THEME_HOLO_DARK);
            progressDialog.setMessage("Message Sending...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... param) {
            return sendRequest(param);
        }

        protected Void sendRequest(Void... param) {
            JSONParser jsonParser = new JSONParser(getActivity());
            try {
                String uriString = "http://api.conference.example:1344/contact-us";
                String jsonObject = new JSONStringer()
                        .object().key("conference_id").value(UserDataPreferences.getConfId(getActivity()))
                        .key("name").value(nameInput.getText().toString())
                        .key("email").value(emailInput.getText().toString())
                        .key("query").value(queryInput.getText().toString())
                        .endObject().toString();
                // postJson returns the status code as a string in element 0 and the body in
                // element 1. The body is read only on 200, and a missing flag counts as false.
                String[] response = jsonParser.postJson(uriString, jsonObject);
                statusCode = Integer.parseInt(response[0]);
                if (statusCode == 200) {
                    JSONObject result = new JSONObject(response[1]);
                    success = result.has("flag") ? result.getBoolean("flag") : false;
                    message = JSONData.getString(result, "message");
                }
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
            try {
                // The dismissal is wrapped so that an exception there is only logged and the
                // callback below still runs.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Success needs both HTTP 200 and a true flag, and onSuccess always receives 0 as its
            // status. Otherwise, an empty message falls back to a generic text. For example, a 500
            // leaves message as an empty string and shows the fallback, while a 200 with flag
            // false and message Invalid shows Invalid.
            if (statusCode == 200 && success) {
                callback.onSuccess(message, 0);

            } else {
                callback.onFailure(message.length() == 0 ? "Message could not be sent. Please try again." : message);
            }
        }
    }
}
