/*
 * Shows community members as cards in a RecyclerView, building each row from a JSON string in the
 * supplied list, with a name and a remotely loaded icon. onCreateViewHolder and onBindViewHolder
 * hand off to createHolder and bindHolder, which parse the row through getItem and work out grid
 * margins. Tapping a name parses the row again. If UserDataPreferences reports the user as
 * authenticated, it opens a popup offering to add the person to the device contacts; otherwise it
 * shows a dialog leading to UpdateProfileActivity. The popup button checks the WRITE_CONTACTS
 * permission on Marshmallow and above before saveContact writes one batch to the contacts
 * provider.
 */
package com.rallelin.boafocus2018.Community;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.Util.UserDataPreferences;
import com.rallelin.boafocus2018.loginandupdate.UpdateProfileActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityAdapter extends RecyclerView.Adapter<CommunityAdapter.RecyclerViewHolder> {
    Context context;

    /**
     * Raw JSON strings, one per row; each one is parsed again on every bind and every click rather
     * than cached.
     */
    private ArrayList<String> dataList;
    /**
     * 8dp converted to pixels once at construction and used for every card margin.
     */
    int spacing;

    /**
     * Scratch fields shared across bindHolder calls: they are written for the row being bound and
     * read straight after, so they only mean something during a bind.
     */
    private JSONObject currentItem;
    private String name,imageUrl;
    private ArrayList<String> items = new ArrayList<String>();
    /**
     * When true, every bound name is drawn in the actionbar colour.
     */
    private Boolean highlighted = false;

    /**
     * The context supplies resources, dialogs and the permission request, and that request casts
     * it to Activity, so it must be an Activity when the contact popup is used.
     */
    public CommunityAdapter(ArrayList<String> dataList, Context context, Boolean highlighted) {
        this.dataList = dataList;
        this.context = context;
        this.highlighted = highlighted;
        this.spacing = AppConstant.dpToPx(8, context);
    }

    public RecyclerViewHolder createHolder(ViewGroup parent, int viewType) {
        // create a new view
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.community_list_row, parent, false);
        RecyclerViewHolder vhPeople = new RecyclerViewHolder(v);
        return vhPeople;
    }

    /**
     * Sets the card margins from the grid position, then fills the name and icon from the row's
     * JSON. A missing or JSON-null name or image becomes an empty string, which loadImage turns
     * into the placeholder icon.
     */
    public void bindHolder(RecyclerViewHolder holder, final int position) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Three-column grid: the last row also gets a bottom margin, the first column a left margin
        if (position > (getItemCount() - ((getItemCount() % 3 == 0) ? 3 : getItemCount() % 3) - 1)) {
            // The test keeps positions after the index just before the last row. With 7 items, 7 %
            // 3 = 1, so only positions above 7 - 1 - 1 = 5 (that is, 6) count as last row. With 6
            // items, a remainder of 0 counts as a full row of 3, so positions 3 to 5 do. Every
            // card gets top and right spacing, and position % 3 == 0 marks the first column.
            if (position % 3 == 0) {
                layoutParams.setMargins(spacing, spacing, spacing, spacing);
            } else {
                layoutParams.setMargins(0, spacing, spacing, spacing);
            }
        } else {
            if (position % 3 == 0) {
                layoutParams.setMargins(spacing, spacing, spacing, 0);
            } else {
                layoutParams.setMargins(0, spacing, spacing, 0);
            }
        }
        // getItem returns null when the string is not valid JSON; the try here only guards the
        // getters.
        currentItem = getItem(position);
        if (currentItem != null) {
            try {
                name = currentItem.has("name") ? currentItem.isNull("name") ? "" : currentItem.getString("name") : "";
                imageUrl = currentItem.has("image") ? currentItem.isNull("image") ? "" : currentItem.getString("image") : "";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        holder.cardView.setLayoutParams(layoutParams);
        loadImage(imageUrl, holder.iconView);
        holder.nameView.setText(name);
        if (highlighted) {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.actionbar));

        }


    }
    /**
     * Caches the three views of a row and listens for taps on the name only; the card and icon get
     * no listener here.
     */
    class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView nameView;
        private CardView cardView;
        ImageView iconView;

        public RecyclerViewHolder(View vi) {
            super(vi);
            cardView = vi.findViewById(R.id.cardCommunityListRow);
            nameView = vi.findViewById(R.id.txtCommunityName);
            iconView = vi.findViewById(R.id.imageViewCommunityIcon);

            nameView.setOnClickListener(this);
            if(highlighted) {

            }
        }



        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.txtCommunityName) {
                try {
                    // getLayoutPosition gives the row's current position in the laid-out list, and
                    // the row is parsed afresh; cell2 is passed on as the landline number. Any
                    // exception, such as a null item from unparsable JSON, is caught and only
                    // logged, so nothing appears.
                    JSONObject currentItem = CommunityAdapter.this.getItem(getLayoutPosition());
                    String name = currentItem.has("name") ? currentItem.getString("name") : "";
                    String cell = currentItem.has("cell") ? currentItem.getString("cell") : "";
                    String landline = currentItem.has("cell2") ? currentItem.getString("cell2") : "";
                    String email = currentItem.has("email") ? currentItem.getString("email") : "";

                    // Only authenticated users see the contact popup; everyone else gets the
                    // prompt to authenticate.
                    if (UserDataPreferences.isAuth(context)) {
                        showContactPopup(v, name, cell, landline, email);
                    } else {
                        showAuthDialog();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Parses the string at this position into a new JSONObject on each call. Invalid JSON is
     * logged and yields null; an out-of-range position is not caught here.
     */
    public JSONObject getItem(int position) {
        JSONObject itemData = null;
        try {
            itemData = new JSONObject(dataList.get(position));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return itemData;
    }


    /**
     * Displays the image at the given path, appended to the API host, with rounded 8-pixel corners
     * and memory and disk caching. The user icon shows while loading, and it replaces the image
     * outright when the path is empty. RGB_565 stores two bytes per pixel instead of four, halving
     * bitmap memory.
     */
    private void loadImage(String url, ImageView view) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_user)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(8))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        if (!url.equals("")) {
            ImageLoader.getInstance().displayImage("http://api.conference.example:1344/" + url, view, options);
        } else {
            view.setImageResource(R.drawable.icon_user);
        }
    }

    /**
     * Shows a wrap-content popup anchored below the tapped view. It is focusable and
     * outside-touchable, so tapping elsewhere closes it. The button listener captures the contact
     * details and uses them only if the button is pressed.
     */
    protected void showContactPopup(View view, final String name, final String cell, final String landline, final String email) {
        final PopupWindow popup = new PopupWindow(context);
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.addto_contact_popup, null);
        popup.setContentView(layout);
        // Set content width and height
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Closes the popup window when touch outside of it - when looses focus

        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        // Show anchored to the clicked view
        popup.showAsDropDown(view);
        popup.setBackgroundDrawable(new BitmapDrawable());

        // setElevation exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popup.setElevation(10.0f);
        }
        Button buttonContact = layout.findViewById(R.id.btnAddToContact);

        // Add to contact button click
        buttonContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The popup is closed first in every branch. Without WRITE_CONTACTS, the
                // permission request is made with code 5 and nothing is saved in this call; the
                // cast requires the context to be an Activity.
                popup.dismiss();
                if (AppConstant.isMarshmallowOrAbove()) {
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions((Activity) context,
                                new String[]{Manifest.permission.WRITE_CONTACTS},
                                5);
                    } else {
                        saveContact(context, name, cell, landline, email);
                    }
                } else {
                    saveContact(context, name, cell, landline, email);
                }
            }
        });
    }

    /**
     * Inserts one contact in a single applyBatch. It adds a raw contact with no account, then a
     * name, a mobile number, and optionally a home number and a work email, each data row linked
     * to the raw contact by back reference. The mobile row is added even when cell is empty;
     * landline and email are added only when non-empty.
     */
    public static void saveContact(Context context, String name, String cell, String landline, String email) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();

        // The raw-contact insert is the first operation, so its index, 0, is the back reference
        // the data rows use to pick up its new id.
        int rawContactId = ops.size();
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
                        name)
                .build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactId)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, cell)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                .build());
        if (landline.length() > 0) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactId)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, landline)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
                    .build());
        }

        // Refers back to operation 0, the same raw-contact insert that rawContactId points to.
        if (email.length() > 0) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.DATA, email)
                    .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                    .build());
        }


        // A RemoteException is only logged, with no toast; an OperationApplicationException shows
        // an error toast.
        try {
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            Toast.makeText(context, "Contact Saved", Toast.LENGTH_SHORT).show();
        } catch (RemoteException e) {
            // Something went wrong!
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            Toast.makeText(context, "An error occured.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Offers to open UpdateProfileActivity with isMemberArea set to true; cancelling or tapping
     * outside simply closes the dialog.
     */
    private void showAuthDialog() {
        new AlertDialog.Builder(context).setTitle("Authentication")
                .setMessage("You have not Authenticated. Please Authenticate now ")

                .setPositiveButton("AUTHENTICATE", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(context, UpdateProfileActivity.class);
                        i.putExtra("isMemberArea", true);
                        context.startActivity(i);
                    }
                })

                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                }).setCancelable(true).show();
    }
}
