/*
 * Shows committee members in a RecyclerView and can save one member into the device contacts.
 * bindHolder fills each row from a MemberListItem and loads its photo through the shared
 * ImageLoader. Row clicks go to the OnRecyclerClick listener. The popup button opens an "add to
 * contact" popup, which checks the contacts permission on Marshmallow and above and then writes
 * the member as a new raw contact in one ContentProvider batch. The members list is held by
 * reference, so changes the caller makes to it show after notifyDataSetChanged.
 */
package com.rallelin.boafocus2018.Community;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.RemoteException;
import android.provider.ContactsContract;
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
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.Util.OnRecyclerClick;
import com.rallelin.boafocus2018.model.MemberListItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class CommiitteelistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<MemberListItem> members;
    private OnRecyclerClick clickListener;
    private Context context;
    private DisplayImageOptions imageOptions;
    public CommiitteelistAdapter(Context context, ArrayList<MemberListItem> members, OnRecyclerClick listener) {
        this.context=context;
        this.members=members;
        clickListener=listener;
        // Rows show the user icon while loading and cache images in memory and on disk. RGB_565
        // uses 2 bytes per pixel instead of 4, halving bitmap memory.
        imageOptions=new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_user)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup,i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder recyclerViewHolder, int i) {
        // The cast holds because createHolder is the only source of holders, and it always returns
        // RecyclerViewHolder.
        bindHolder((RecyclerViewHolder) recyclerViewHolder, i);
    }

    public RecyclerViewHolder createHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.committee_list_row, viewGroup, false);
        return new RecyclerViewHolder(itemView);
    }

    /**
     * Second contact, email and the popup button are hidden on every row; only name, designation
     * and photo show. Any exception, such as a null designation, is caught after the name is set,
     * leaving the row partly bound.
     */
    public void bindHolder(RecyclerViewHolder holder, int pos) {
        try {
            holder.nameView.setText(members.get(pos).getName());
            holder.secondContactView.setVisibility(View.GONE);
            if(members.get(pos).getDesignation().equals(""))
                holder.designationView.setVisibility(View.GONE);
            else{
                holder.designationView.setVisibility(View.VISIBLE);
                holder.designationView.setText(members.get(pos).getDesignation());
            }
            holder.emailView.setVisibility(View.GONE);
            holder.popupButton.setVisibility(View.GONE);
            // The tag stores the bound position on the button; the click path itself uses
            // getLayoutPosition instead.
            holder.popupButton.setTag(pos);

            // The placeholder is set first, so a recycled row never briefly shows the previous
            // member's photo.
            holder.photoView.setImageResource(R.drawable.icon_user);
            loadImage(members.get(pos).getImage(), holder.photoView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    @SuppressLint("NewApi")
    protected void showContactPopup(final int i, View v) {
        final PopupWindow popupWindow = new PopupWindow(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.addto_contact_popup, null);
        popupWindow.setContentView(root);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        if(AppConstant.isLollipopOrAbove())
            popupWindow.setElevation(5.0f);
        popupWindow.showAsDropDown(v);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            popupWindow.setElevation(10.0f);
        }

        Button btn = (Button) root.findViewById(R.id.btnAddToContact);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                // Below Marshmallow the install-time permission suffices, so the contact is saved
                // directly. On newer versions a missing permission either shows a toast when a
                // rationale is due or asks for it; in both cases this click saves nothing, and the
                // grant result goes to the hosting Activity. The casts require context to be an
                // Activity.
                if (AppConstant.isMarshmallowOrAbove()) {
                    int permissionCheck = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS);
                    if(permissionCheck != PackageManager.PERMISSION_GRANTED){
                        if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.WRITE_CONTACTS)) {
                            Toast.makeText(context, "Contact permission is needed to save contacts.", Toast.LENGTH_SHORT).show();
                        }else {
                            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_CONTACTS}, 5);
                        }
                    }else{
                        saveContact(i);
                    }
                }else{
                    saveContact(i);
                }
            }
        });
    }

    /**
     * An empty image path shows the bundled user icon through the same loader; any other value is
     * treated as a server-relative path and appended to the API host.
     */
    private void loadImage(String url, ImageView view) {
        if (url.equals(""))
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.icon_user, view, imageOptions);
        else
            ImageLoader.getInstance().displayImage("http://api.eventhost.example:1344" + url, view, imageOptions);
    }

    class RecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView nameView, contactView,emailView,secondContactView,designationView;
        ImageView photoView;
        ImageView popupButton;
        public RecyclerViewHolder(View v) {
            super(v);
            nameView = (TextView) v.findViewById(R.id.txtNameExmember);
            contactView = (TextView) v.findViewById(R.id.txtContactExmember);
            emailView= (TextView) v.findViewById(R.id.txtEmailExmember);
            secondContactView = (TextView) v.findViewById(R.id.txtContactExmember1);
            designationView = (TextView) v.findViewById(R.id.txtDesignation);
            popupButton = (ImageView) v.findViewById(R.id.imgShowPopup);
            photoView = (ImageView) v.findViewById(R.id.imgEdirectory);
            popupButton.setOnClickListener(this);
            v.setOnClickListener(this);
        }

        /**
         * A tap on the popup button opens the popup and also reports the click, so both happen; a
         * tap anywhere else on the row reports only. The listener always receives view type 0.
         */
        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.imgShowPopup)
                showContactPopup(getLayoutPosition(), v);
            clickListener.onRecyclerClick(getLayoutPosition(),0);
        }
    }

    /**
     * Builds a batch in which the first operation inserts a raw contact with no account, and every
     * later data row points back to it by batch index.
     */
    private void saveContact(int pos){
        JSONObject nameObj;
        String name="";
        try {
            nameObj = new JSONObject(members.get(pos).getName().toString());
            // The member's name field is parsed as a JSON object and its "name" key used. A
            // missing or null key, or text that is not JSON, leaves the display name empty instead
            // of aborting the save.
            name =  nameObj.has("name")?nameObj.isNull("name")?"":nameObj.getString("name"):"";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayList<ContentProviderOperation> op = new ArrayList<ContentProviderOperation>();
        // op is empty here, so this index is 0, which is the position of the raw contact insert
        // added next.
        int rawContactInsertIndex = op.size();
        op.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());

        op.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(
                        ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactInsertIndex)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,name).build());


        op.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(
                        ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                .withValue(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,members.get(pos).getContact() )
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE ).build());
        // Optional rows are added only for non-empty values, so an empty alternate number or email
        // creates no data row; getContact is always inserted, even when empty.
        if(members.get(pos).getAlternateContact().length()>0)
            op.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                    ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,members.get(pos).getAlternateContact())
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
                    .build());
        // The back reference 0 is the same raw contact insert that rawContactInsertIndex names.
        if(members.get(pos).getEmail().length()>0)
            op.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                    ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE,ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.DATA,members.get(pos).getEmail())
                    .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK).build());

        // applyBatch applies the operations as one batch; an OperationApplicationException shows
        // an error toast, while a RemoteException is only logged with no toast.
        try {
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, op);
            Toast.makeText(context, "Contact Saved", Toast.LENGTH_SHORT).show();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            Toast.makeText(context, "An error occured.", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }
}
