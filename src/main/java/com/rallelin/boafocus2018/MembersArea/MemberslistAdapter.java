/*
 * Binds each MemberListItem to a row whose buttons depend on the contact-share status and on
 * whether a pending request was sent to the signed-in user. Clicks go through the view holder to
 * onShareClicked or sendStatus, which start a SendContactReqTask with this adapter as its listener
 * and the row position. The task reports back to onSuccess or onFailure, and onSuccess expects
 * that same position back as its index into members. onSuccess merges the server's share record
 * into a copy of the member, writes it to the database and then hands the position to the update
 * callback. A shared row also offers a popup that saves the delegate to the phone's contacts once
 * the contacts permission is granted.
 */
package com.rallelin.boafocus2018.MembersArea;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallelin.boafocus2018.AsyncTask.OnApiCalled;
import com.rallelin.boafocus2018.AsyncTask.SendContactReqTask;
import com.rallelin.boafocus2018.Community.CommunityAdapter;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.Util.JSONData;
import com.rallelin.boafocus2018.Util.UpdateMemberListCallback;
import com.rallelin.boafocus2018.Util.UserDataPreferences;
import com.rallelin.boafocus2018.db.MembersDbAdapter;
import com.rallelin.boafocus2018.model.MemberListItem;

import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows of the delegate directory. A delegate's contact is shown once it is shared; the share
 * button asks for it, or answers a delegate's request (SendContactReqTask), and the answer is
 * stored with MembersDbAdapter.updateMemberSharing before the list is reloaded.
 */
@SuppressLint("InflateParams")
public class MemberslistAdapter extends RecyclerView.Adapter<MemberslistAdapter.RecyclerViewHolder> implements OnApiCalled {

    /** Contact-share status as the server keeps it; 3 means nothing was asked yet. */
    public static final int STATUS_REQUESTED = 0, STATUS_SHARED = 1, STATUS_DECLINED = 2, STATUS_NONE = 3;

    /**
     * Used for preferences, tasks, dialogs and the popup; showContactPopup casts it to Activity,
     * so it must be one whenever contact saving is used.
     */
    private Context context;
    /**
     * Read by position on every bind and click; the adapter never adds, removes or replaces its
     * items, so changes reach it from outside.
     */
    private ArrayList<MemberListItem> members;
    /**
     * Told the position of a row whose sharing changed, after the database already holds the new
     * state.
     */
    private UpdateMemberListCallback callback;
    private DisplayImageOptions imageOptions;

    public MemberslistAdapter(Context context, ArrayList<MemberListItem> members, UpdateMemberListCallback callback) {
        this.context = context;
        this.members = members;
        this.callback = callback;
        // Built once and shared by all rows: the user icon shows while a photo loads, photos are
        // cached in memory and on disk, EXIF orientation is applied, and RGB_565 uses two bytes
        // per pixel instead of four.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_user)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is still
        // passed so the row's layout parameters are read.
        return new RecyclerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.members_list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        MemberListItem member = members.get(position);
        // The signed-in user's id, compared with reqTo to tell a request received from one sent.
        String userId = UserDataPreferences.getUserId(context);
        holder.nameView.setText(member.getName());
        holder.educationView.setText(member.getEducation());
        holder.cityView.setText(member.getCity());
        boolean shared = member.getStatus() == STATUS_SHARED;
        holder.contactView.setText(member.getContact());
        // Contact and email show only for a shared status and a non-empty value, so an empty field
        // leaves no blank line.
        holder.contactView.setVisibility(shared && member.getContact().length() > 0 ? View.VISIBLE : View.GONE);
        holder.emailView.setText(member.getEmail());
        holder.emailView.setVisibility(shared && member.getEmail().length() > 0 ? View.VISIBLE : View.GONE);
        holder.popupButton.setVisibility(shared ? View.VISIBLE : View.GONE);

        // Example: status 0 with reqTo equal to userId gives Accept plus Decline; status 0 with
        // another reqTo gives a disabled Request Sent; status 1 hides the share button and shows
        // the popup icon; status 2 or 3 gives Request Contact.
        boolean requestToMe = member.getStatus() == STATUS_REQUESTED && userId.equals(member.getReqTo());
        holder.declineButton.setVisibility(requestToMe ? View.VISIBLE : View.GONE);
        holder.shareButton.setVisibility(shared ? View.GONE : View.VISIBLE);
        // Re-enabled on every bind because holders are recycled; a holder last bound to a Request
        // Sent row would otherwise stay disabled.
        holder.shareButton.setEnabled(true);
        if (requestToMe) {
            holder.shareButton.setText("Accept");
        } else if (member.getStatus() == STATUS_REQUESTED) {
            holder.shareButton.setText("Request Sent");
            holder.shareButton.setEnabled(false);
        } else {
            holder.shareButton.setText("Request Contact");
        }

        // An empty image path shows the default icon; any other value is appended to the server's
        // base address and loaded asynchronously with the shared options.
        if (member.getImage().equals(""))
            holder.photoView.setImageResource(R.drawable.icon_user);
        else
            ImageLoader.getInstance().displayImage("http://api.conference.example:1344/" + member.getImage(), holder.photoView, imageOptions);
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    /**
     * The share button: answers a request sent to this user with "shared", otherwise asks the
     * delegate for the contact.
     */
    private void onShareClicked(int position) {
        MemberListItem member = members.get(position);
        // The status is read again at click time rather than taken from the button text, so Accept
        // sends 1 (shared) and Request Contact sends 0 (requested).
        boolean requestToMe = member.getStatus() == STATUS_REQUESTED
                && UserDataPreferences.getUserId(context).equals(member.getReqTo());
        sendStatus(requestToMe ? STATUS_SHARED : STATUS_REQUESTED, position);
    }

    private void sendStatus(int status, int position) {
        // With no active connection nothing is sent and the row keeps its state; only an alert is
        // shown.
        if (AppConstant.isNetworkAvailable(context)) {
            // This adapter is the OnApiCalled listener; the member's id names the delegate, and
            // position is passed along for onSuccess.
            new SendContactReqTask(context, status, members.get(position).getId(), this, position).execute();
        } else {
            AppConstant.showNoInternetAlert(context);
        }
    }

    /**
     * The share record the server answers with (status, shared_id, req_sent_by, req_sent_to,
     * updatedAt) replaces the row's sharing fields.
     */
    @Override
    public void onSuccess(String data, int position) {
        try {
            // The share record sits under "data"; the top-level "message" of the same response is
            // shown as a toast below.
            JSONObject share = JSONData.getJsonObject(new JSONObject(data), "data");
            MemberListItem old = members.get(position);
            // Profile fields come from the old item; shared_id, status, updatedAt (0 when it does
            // not parse), req_sent_by and req_sent_to come from the response. The members list
            // itself is not changed here.
            MemberListItem updated = new MemberListItem(old.getName(), old.getContact(), old.getAlternateContact(),
                    old.getEmail(), old.getEducation(), old.getImage(), old.getId(), JSONData.getString(share, "shared_id"),
                    JSONData.getInt(share, "status"), old.getRegistrationId(), old.getCity(),
                    AppConstant.parseDate(JSONData.getString(share, "updatedAt")), old.getCountryCode(),
                    old.getCountryIsoCode(), JSONData.getString(share, "req_sent_by"),
                    JSONData.getString(share, "req_sent_to"), old.getDesignation());
            MembersDbAdapter dbAdapter = new MembersDbAdapter(context);
            // A SQLException from open or the update skips the toast and the callback.
            dbAdapter.open();
            dbAdapter.updateMemberSharing(updated);
            dbAdapter.close();
            AppConstant.showToast(context, JSONData.getString(new JSONObject(data), "message"));
            // Runs last, so the owner sees the stored state when it reloads.
            callback.onMemberListUpdated(position);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(String data) {
        try {
            // The server's message is shown when the body is JSON; any exception while reading it
            // falls back to the generic server error.
            AppConstant.showAlertDialog(context, "Error", JSONData.getString(new JSONObject(data), "message"));
        } catch (Exception e) {
            AppConstant.showServerError(context);
        }
    }

    protected void showContactPopup(final int position, View anchor) {
        final PopupWindow popupWindow = new PopupWindow(context);
        View root = LayoutInflater.from(context).inflate(R.layout.addto_contact_popup, null);
        popupWindow.setContentView(root);
        // A background drawable is set so the popup draws transparent; together with outside touch
        // and focus, a tap outside closes it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // Dropped below the tapped icon.
        popupWindow.showAsDropDown(anchor);
        Button button = (Button) root.findViewById(R.id.btnAddToContact);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closed first, in both branches.
                popupWindow.dismiss();
                // From Android 6 the contacts write permission is checked at run time; when it is
                // missing the request is made and nothing is saved, so the user taps again once it
                // is granted. The cast needs context to be an Activity.
                if (AppConstant.isMarshmallowOrAbove()
                        && ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_CONTACTS}, 5);
                } else {
                    // position was captured when the popup opened.
                    MemberListItem member = members.get(position);
                    CommunityAdapter.saveContact(context, member.getName(), member.getContact(), member.getAlternateContact(), member.getEmail());
                }
            }
        });
    }

    /**
     * One listener serves the three clickable views, chosen by view id.
     */
    class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView, educationView, cityView, contactView, emailView;
        ImageView photoView, popupButton;
        Button shareButton, declineButton;

        RecyclerViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.txtMemberName);
            educationView = (TextView) view.findViewById(R.id.txtMemberEducation);
            cityView = (TextView) view.findViewById(R.id.txtMemberCity);
            contactView = (TextView) view.findViewById(R.id.txtMemberContact);
            emailView = (TextView) view.findViewById(R.id.txtMemberEmail);
            photoView = (ImageView) view.findViewById(R.id.imgMember);
            popupButton = (ImageView) view.findViewById(R.id.imgShowPopup);
            shareButton = (Button) view.findViewById(R.id.btnShareContact);
            declineButton = (Button) view.findViewById(R.id.btnDeclineContact);
            popupButton.setOnClickListener(this);
            shareButton.setOnClickListener(this);
            declineButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.imgShowPopup:
                    // getLayoutPosition is read at click time, so a recycled holder acts on the
                    // row it shows now.
                    showContactPopup(getLayoutPosition(), view);
                    break;
                case R.id.btnShareContact:
                    onShareClicked(getLayoutPosition());
                    break;
                case R.id.btnDeclineContact:
                    // Decline sends status 2 straight away, with no confirmation.
                    sendStatus(STATUS_DECLINED, getLayoutPosition());
                    break;
            }
        }
    }
}
