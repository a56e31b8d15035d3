package com.talbevel.chatlibrary;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rallelin.boafocus2018.MainActivityOld;
import com.rallelin.boafocus2018.Util.UserDataPreferences;
import com.talbevel.chatlibrary.chat.ChatService;
import com.talbevel.chatlibrary.chat.ChatServiceInstance;
import com.talbevel.chatlibrary.mediapicker.activities.MediaPickerActivity;
import com.talbevel.chatlibrary.util.ChatConstants;
import com.talbevel.chatlibrary.util.ChatPrefences;
import com.talbevel.chatlibrary.view.ChatListActivity;
import com.talbevel.chatlibrary.view.DisplaySelectedImages;
import com.talbevel.chatlibrary.view.NewCase;
import com.talbevel.chatlibrary.view.RoomChatActivity;
import com.talbevel.chatlibrary.view.ViewImageInDetail;
import com.talbevel.chatlibrary.view.ViewRoomDetail;

import eu.janmuller.android.simplecropimage.CropImage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubserver.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat library's jobs from the app's start against the stand-in server: the case list, creating a
 * case, the room chat over socket.io and the case details. Logged in as u1 (Asha Rao) of conference c1;
 * u2 (Ben Carter) is the other user.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    /**
     * Static so it keeps counting across the separate test instances JUnit creates, which gives
     * each created case a distinct title.
     */
    private static int seq;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A second socket.io client acting as the other user. It stays null unless the room-chat test
     * connects it, and closeSockets disconnects it.
     */
    private Socket other;

    @Before
    public void logIn() {
        StandInServer.ensureStarted();
        // Clears records from earlier tests so each test's lists hold only what it seeds.
        StandInServer.reset();
        UserDataPreferences.setLoggedIn(app, true);
        // The same host and port the fetch and post helpers use, so what the screens send can be
        // read back there.
        ChatPrefences.setChatApi(app, "http://chat.example:1344");
        ChatPrefences.setChatUserId(app, "u1");
        ChatPrefences.setChatUserName(app, "Asha Rao");
        ChatPrefences.setChatConferenceId(app, "c1");
        ChatPrefences.setCellNo(app, "9876543210");
        // Every media source reports a 200 ms duration and no preparation delay, so any media
        // player a screen creates can prepare without a real file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    @After
    public void closeSockets() {
        if (other != null) other.disconnect();
        // Both connections are closed so no socket carries events into the next test.
        if (ChatServiceInstance.getService() != null) ChatServiceInstance.getService().disconnect();
    }

    @Test
    public void caseListFromTheDrawerIsSyncedAndSearched() {
        // Three cases by u2. The knee case has the tags knee and x-ray, and the old case has none.
        JsonObject knee = group("Knee pain", "u2", "knee", "x-ray");
        JsonObject gone = group("Old case", "u2");
        JsonObject cataract = group("Cataract", "u2", "eye");
        // One message from u2 gives the knee case an unread count of 1 and a last message, both
        // checked below.
        message(knee, "Look at this");

        MainActivityOld main = Robolectric.buildActivity(MainActivityOld.class).setup().get();
        ListView drawer = main.findViewById(com.rallelin.boafocus2018.R.id.nav_list);
        // The drawer array comes from the app's resources, but the entry's title comes from the
        // chat library's R.
        int position = java.util.Arrays.asList(main.getResources().getStringArray(com.rallelin.boafocus2018.R.array.drawer_items))
                .indexOf(main.getString(R.string.chat_selfie_corner));
        drawer.performItemClick(null, position, position);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatListActivity.class.getName(), open.getComponent().getClassName());
        ChatListActivity list = Robolectric.buildActivity(ChatListActivity.class, open).setup().get();
        // Building the list starts ChatService; Robolectric only records the start, which is
        // checked through the application's shadow.
        assertEquals(ChatService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        RecyclerView rooms = list.findViewById(R.id.roomsList);
        waitFor(() -> names(rooms).contains("Knee pain") && names(rooms).contains("Old case"));
        assertEquals("1", rowText(rooms, "Knee pain", R.id.unreadMessage));
        assertEquals("Look at this", rowText(rooms, "Knee pain", R.id.lastMessage));

        StandInServer.delete("chatGroups", id(gone));
        // A combined notification makes the list resync with the server, so the case deleted there
        // drops out.
        list.sendBroadcast(new Intent("chatBroadCast").putExtra("isCombinedNotification", true));
        waitFor(() -> !names(rooms).contains("Old case"));
        // a chat notification with a case's unread count moves that case (below Knee pain) to the top
        list.sendBroadcast(new Intent("chatBroadCast").putExtra("roomId", id(cataract)).putExtra("unReadCount", "2"));
        // The broadcast is handled on the main looper, so one idle is enough and no polling is
        // needed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Cataract", names(rooms).get(0));
        assertEquals("2", rowText(rooms, "Cataract", R.id.unreadMessage));

        SearchView search = (SearchView) ((Toolbar) list.findViewById(R.id.mainToolbar)).getMenu().findItem(R.id.itemSearch).getActionView();
        // x-ray matches only a tag of the knee case, so the search covers tags as well as names.
        search.setQuery("x-ray", false);
        assertEquals("[Knee pain]", names(rooms).toString());
        // a second query searches all cases again, not the ones the first left
        search.setQuery("cat", false);
        assertEquals("[Cataract]", names(rooms).toString());
        search.setQuery("none", false);
        // With no match, the empty view shows no_search_data formatted with the query.
        assertEquals(list.getString(R.string.no_search_data, "none"), ((TextView) list.findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void newCaseNeedsATitleAndIsCreatedOnTheServerWithAPhoto() throws Exception {
        galleryPhoto();
        ChatListActivity list = openList();
        list.findViewById(R.id.btnCreatePublicGroup).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        NewCase newCase = Robolectric.buildActivity(NewCase.class, open).setup().get();

        // With an empty title the screen stays open and nothing is created.
        newCase.findViewById(R.id.btnGrpDone).performClick();
        assertFalse(newCase.isFinishing());
        // a title of only spaces is refused by the screen's check too
        ShadowToast.reset();
        ((EditText) newCase.findViewById(R.id.etGroupName)).setText("   ");
        newCase.findViewById(R.id.btnGrpDone).performClick();
        assertEquals("Please Enter Title.", ShadowToast.getTextOfLatestToast());
        assertFalse(newCase.isFinishing());

        // The counter keeps the title unique, so find below matches only this case.
        String title = "Macular hole " + (++seq);
        ((EditText) newCase.findViewById(R.id.etGroupName)).setText(title);
        ((EditText) newCase.findViewById(R.id.etGroupDesc)).setText("Post-op day 3");
        ((EditText) newCase.findViewById(R.id.etGroupTags)).setText("retina,oct");

        // a photo from the gallery, cropped, described, uploaded to the case folder
        newCase.findViewById(R.id.floatingButton).performClick();
        // Item 0 of the source dialog chooses the gallery; the media picker that opens is handled
        // by pickFirstPhoto.
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        pickFirstPhoto(newCase);
        Intent crop = shadowOf(newCase).getNextStartedActivity();
        // The crop screen is built from the started intent and its result is handed back. NewCase
        // then starts the description screen.
        returnResult(newCase, crop, Robolectric.buildActivity(CropImage.class, crop).setup().get());
        Intent describe = shadowOf(newCase).getNextStartedActivity();
        DisplaySelectedImages details = Robolectric.buildActivity(DisplaySelectedImages.class, describe).setup().get();
        ((EditText) details.findViewById(R.id.etDesc)).setText("Fundus photo");
        // The home action finishes the description screen with its result, which is then returned
        // to NewCase.
        shadowOf(details).clickMenuItem(android.R.id.home);
        returnResult(newCase, describe, details);
        RecyclerView media = newCase.findViewById(R.id.mediaRecycler);
        // The photo shows up in the media list only after the returned result is processed, so the
        // count is polled.
        waitFor(() -> media.getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, media.getVisibility());
        newCase.findViewById(R.id.btnGrpDone).performClick();
        // The done click uploads and creates the case on the server, then finishes with RESULT_OK.
        waitFor(newCase::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(newCase).getResultCode());
        JsonObject created = find("chatGroups", title);
        assertEquals("Post-op day 3", created.get("desc").getAsString());
        // The tags field's comma-separated text is stored as a two-element array.
        assertEquals("[\"retina\",\"oct\"]", created.get("tags").toString());
        assertEquals("u1", created.getAsJsonObject("created_by").get("id").getAsString());
        JsonObject photo = created.getAsJsonArray("attachments").get(0).getAsJsonObject();
        assertEquals("Fundus photo", photo.get("description").getAsString());
        // The bytes fetched from the stored path equal the gallery file, so the upload kept the
        // photo unchanged.
        assertArrayEquals(Files.readAllBytes(Gallery.photo.toPath()), fetch(photo.get("path").getAsString()));
    }

    @Test
    public void roomChatSendsReceivesLoadsHistoryAndSharesAPhoto() throws Exception {
        JsonObject room = group("Glaucoma", "u2");
        message(room, "Earlier note");
        // Opening the list first connects the chat service, which the room chat uses.
        openList();
        RoomChatActivity chat = Robolectric.buildActivity(RoomChatActivity.class,
                new Intent(app, RoomChatActivity.class).putExtra("roomId", id(room))).setup().get();
        RecyclerView messages = chat.findViewById(R.id.chatRecycler);
        // The room screen loads the earlier message from the server, so it is polled for.
        waitFor(() -> texts(messages).contains("Earlier note"));

        // the other user joins the room with a second client
        CopyOnWriteArrayList<Object> received = new CopyOnWriteArrayList<>();
        // forceNew gives the second client its own connection, not the one the app's service
        // already holds for this URL.
        other = IO.socket("http://chat.example:1344", fresh());
        CopyOnWriteArrayList<Object> online = new CopyOnWriteArrayList<>();
        other.on("broadCastedMessage", args -> received.add(args[0]));
        other.on("online", args -> online.add(args[0]));
        // On connect, the client joins the room as u2. The server's online event then shows the
        // join was handled.
        other.on(Socket.EVENT_CONNECT, args -> other.emit("joinGroup", json("{roomName:'" + id(room) + "', conference_id:'c1', user_id:'u2'}")));
        other.connect();
        waitFor(() -> !online.isEmpty());

        ((EditText) chat.findViewById(R.id.etChatMessage)).setText("Hello Ben");
        chat.findViewById(R.id.imgSendMsg).performClick();
        // The sent message shows in the list at once, before the server confirms it, so no wait is
        // needed here.
        assertTrue(texts(messages).contains("Hello Ben"));
        waitFor(() -> received.toString().contains("Hello Ben"));
        // The broadcast carries the cell number stored in logIn along with the text.
        assertTrue(received.toString().contains("9876543210"));
        // The server keeps the message with status "1".
        assertEquals("1", lastMessageStatus("Hello Ben"));

        other.emit("broadCastMessage", json("{group_id:'" + id(room) + "', conference_id:'c1', user_id:'u2', comment:'Hi Asha', _temp_id:'t-ben'}"));
        waitFor(() -> texts(messages).contains("Hi Asha"));

        // attach a photo from the gallery: copied, uploaded to the chat folder, sent as an image
        byte[] photo = galleryPhoto();
        chat.showAlertDialog(null);
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        pickFirstPhoto(chat);
        // received already holds Hello Ben, so a second entry is the photo message.
        waitFor(() -> received.size() == 2);
        JSONObject attachment = ((JSONObject) received.get(1)).getJSONObject("attachment");
        // Type 1 marks an image attachment, as in the seeded case media.
        assertEquals(1, attachment.getInt("type"));
        assertArrayEquals(photo, fetch(attachment.getString("path")));

        // Ben sends the photo back; Asha downloads it from its row and opens it
        other.emit("broadCastMessage", json("{group_id:'" + id(room) + "', conference_id:'c1', user_id:'u2', comment:'', _temp_id:'t-photo', attachment:{type:1, path:'" + attachment.getString("path") + "'}}"));
        // Five rows: the earlier note, Hello Ben, Hi Asha, Asha's photo and Ben's returned photo,
        // with the last at position 4.
        waitFor(() -> texts(messages).size() == 5);
        // findViewHolderForAdapterPosition is null for positions without a bound view, so the list
        // is scrolled and the looper drained first.
        messages.scrollToPosition(4);
        shadowOf(Looper.getMainLooper()).idle();
        View row = messages.findViewHolderForAdapterPosition(4).itemView;
        row.findViewById(R.id.imgDownloadBtn).performClick();
        // The local file is named by the last path segment, since the regex strips everything up
        // to the final slash.
        File downloaded = new File(ChatConstants.imagesDir, attachment.getString("path").replaceAll(".*/", ""));
        waitFor(() -> downloaded.length() == photo.length);
        shadowOf(Looper.getMainLooper()).idle();
        // the finished download rebinds the row: tap the row as it is shown now
        row = messages.findViewHolderForAdapterPosition(4).itemView;
        row.findViewById(R.id.imgAttach).performClick();
        assertEquals(ViewImageInDetail.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void caseDetailsAreEditedByTheCreatorOnly() {
        // The creator's case starts with one image attachment and the tag knee, both checked after
        // the edit.
        JsonObject mine = group("My case", "u1", JsonParser.parseString("[{\"type\":1,\"path\":\"/uploads/group/1.jpg\",\"description\":\"x-ray\",\"date\":\"1700000000000\"}]").getAsJsonArray(), "knee");
        JsonObject theirs = group("Their case", "u2");
        ChatListActivity list = openList();
        RecyclerView rooms = list.findViewById(R.id.roomsList);
        waitFor(() -> names(rooms).contains("Their case") && names(rooms).contains("My case"));

        ViewRoomDetail view = Robolectric.buildActivity(ViewRoomDetail.class,
                new Intent(app, ViewRoomDetail.class).putExtra("roomId", id(theirs))).setup().get();
        // For a case created by u2, both the done button and the description edit icon are hidden.
        assertEquals(View.GONE, view.findViewById(R.id.btnGrpDone).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.imgDescEdit).getVisibility());

        ViewRoomDetail edit = Robolectric.buildActivity(ViewRoomDetail.class,
                new Intent(app, ViewRoomDetail.class).putExtra("roomId", id(mine))).setup().get();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.btnGrpDone).getVisibility());
        // editDesc opens the edit popup; its save writes the text back to the screen before done
        // is clicked.
        edit.editDesc(null);
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.etInstruction)).setText("Swelling reduced");
        popup.findViewById(R.id.btnEditSave).performClick();
        edit.findViewById(R.id.btnGrpDone).performClick();
        waitFor(edit::isFinishing);
        JsonObject saved = find("chatGroups", "My case");
        assertEquals("Swelling reduced", saved.get("desc").getAsString());
        // the media loaded with the room go back unchanged
        assertEquals("/uploads/group/1.jpg", saved.getAsJsonArray("attachments").get(0).getAsJsonObject().get("path").getAsString());
        assertEquals("[\"knee\"]", saved.get("tags").toString());
    }

    @Test
    public void serverRefusesEditsByOthersAndUnknownCases() {
        JsonObject theirs = group("Not yours", "u2");
        String update = "{\"id\":\"" + id(theirs) + "\",\"name\":\"Mine now\",\"conference_id\":\"c1\",\"user_id\":\"u1\",\"attachments\":[]}";
        // These calls go straight to the server, without screens; each refusal is matched by a
        // fragment of its body.
        assertTrue(post("/api/v1/group/update", update).contains("Only the creator"));
        assertTrue(post("/api/v1/chat/sync-chat", "{\"group_id\":\"nope\",\"created_at_timestamp\":0}").contains("\"flag\":false"));
        assertTrue(post("/api/v1/chat/upload-attachment", "{}").contains("No file received"));
    }

    // ---------------------------------------------------------------- helpers

    private ChatListActivity openList() {
        // The image loader is set up before the list is built, which binds rows that load images.
        ChatServiceInstance.initImageLoader(app);
        ChatListActivity list = Robolectric.buildActivity(ChatListActivity.class).setup().get();
        Intent service = shadowOf(app).getNextStartedService();
        // Robolectric does not run started services. The service is built from the recorded
        // intent, created and sent a start command.
        Robolectric.buildService(ChatService.class, service).create().startCommand(0, 1);
        // The list and room screens are used only after the service's socket reports it is
        // connected.
        waitFor(() -> ChatServiceInstance.getService().connected);
        return list;
    }

    /**
     * Puts a small JPEG in the device's media store, which Robolectric lacks: a provider for the "media"
     * authority answers the store's queries with this one photo. Grants the storage permissions.
     */
    private byte[] galleryPhoto() throws java.io.IOException {
        File file = new File(app.getCacheDir(), "gallery.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 80 by 80 blank bitmap saved as a JPEG at quality 90 gives a small real image
            // file.
            Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A static field, so the provider instance Robolectric creates can read the path.
        Gallery.photo = file;
        // Registers Gallery under the MediaStore authority, so the store's content URIs resolve to
        // it.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        return Files.readAllBytes(file.toPath());
    }

    /**
     * Answers only queries under the external images URI, with one row; any other URI gets an
     * empty cursor with the requested columns. Insert, delete and update change nothing.
     */
    public static class Gallery extends ContentProvider {
        static File photo;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) {
                    // The DATA column gets the file path and _ID gets "7". Any other requested
                    // column gets "image/jpeg", so a query for DATA, _ID and MIME_TYPE returns the
                    // path, "7" and "image/jpeg".
                    row[i] = projection[i].equals(MediaStore.MediaColumns.DATA) ? photo.getPath() : projection[i].equals(MediaStore.MediaColumns._ID) ? "7" : "image/jpeg";
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The media picker the screen started: the user taps the first item; its result goes back. */
    private static void pickFirstPhoto(Activity from) {
        Intent open = shadowOf(from).getNextStartedActivity();
        MediaPickerActivity picker = Robolectric.buildActivity(MediaPickerActivity.class, open).setup().get();
        ((GridView) picker.findViewById(R.id.mediaGrid)).performItemClick(null, 0, 0);
        returnResult(from, open, picker);
    }

    private static void returnResult(Activity from, Intent open, Activity done) {
        // receiveResult matches the intent to the request the starter made with it and delivers
        // the finished activity's result code and data.
        shadowOf(from).receiveResult(open, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** A case created through group/create by another user (or u1), as the server answered it. */
    private static JsonObject group(String name, String creator, String... tags) {
        // A case with no attachments.
        return group(name, creator, new JsonArray(), tags);
    }

    private static JsonObject group(String name, String creator, JsonArray attachments, String... tags) {
        JsonArray tagList = new JsonArray();
        for (String t : tags) tagList.add(t);
        JsonObject g = new JsonObject();
        g.addProperty("name", name);
        g.addProperty("conference_id", "c1");
        g.addProperty("user_id", creator);
        g.addProperty("desc", "");
        g.add("tags", tagList);
        g.add("attachments", attachments);
        // The creator's id also serves as created_by's name, with an empty cell.
        g.add("created_by", JsonParser.parseString("{\"name\":\"" + creator + "\",\"cell\":\"\"}"));
        // Returns the "data" object of the server's create response, which carries the new case's
        // id.
        return JsonParser.parseString(post("/api/v1/group/create", g.toString())).getAsJsonObject().getAsJsonObject("data");
    }

    /** u2 sends a message to the case over socket.io and waits for its status. */
    private static void message(JsonObject group, String text) {
        try {
            Socket ben = IO.socket("http://chat.example:1344", fresh());
            CopyOnWriteArrayList<Object> status = new CopyOnWriteArrayList<>();
            ben.on("changedStatus", args -> status.add(args[0]));
            // The message is emitted only after connecting. Text is spliced into a single-quoted
            // literal, so it must not contain a single quote.
            ben.on(Socket.EVENT_CONNECT, args -> ben.emit("broadCastMessage",
                    json("{group_id:'" + id(group) + "', conference_id:'c1', user_id:'u2', comment:'" + text + "', _temp_id:'t" + System.nanoTime() + "'}")));
            ben.connect();
            long end = System.currentTimeMillis() + 10000;
            while (status.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(20);
            ben.disconnect();
            assertFalse(status.isEmpty());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A connection of its own, not the app's shared one. */
    private static IO.Options fresh() {
        IO.Options options = new IO.Options();
        // forceNew stops socket.io from reusing a manager already open for the same URL.
        options.forceNew = true;
        return options;
    }

    private static String id(JsonObject record) {
        return record.get("id").getAsString();
    }

    private static JsonObject find(String table, String name) {
        // Returns the first record with that exact name and throws an AssertionError if there is
        // none.
        for (com.google.gson.JsonElement e : StandInServer.records(table)) {
            if (e.getAsJsonObject().get("name").getAsString().equals(name)) return e.getAsJsonObject();
        }
        throw new AssertionError("no " + name);
    }

    private static String lastMessageStatus(String comment) {
        for (com.google.gson.JsonElement e : StandInServer.records("chatMessages")) {
            if (e.getAsJsonObject().get("comment").getAsString().equals(comment)) return e.getAsJsonObject().get("status").getAsString();
        }
        // Null when no stored message has that comment.
        return null;
    }

    private static byte[] fetch(String path) {
        try {
            // The path is appended to the chat host and read in full, so it must start with a
            // slash.
            return new java.net.URL("http://chat.example:1344" + path).openStream().readAllBytes();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static String post(String path, String body) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://chat.example:1344" + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            // The body is sent as raw UTF-8 with no content type set.
            c.getOutputStream().write(body.getBytes("UTF-8"));
            // The response body is returned as text. An error status makes getInputStream throw,
            // which surfaces as an AssertionError.
            return new String(c.getInputStream().readAllBytes(), "UTF-8");
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static JSONObject json(String text) {
        try {
            // org.json accepts the single-quoted strings and unquoted keys the tests write.
            return new JSONObject(text);
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    private static ArrayList<String> names(RecyclerView list) {
        return column(list, R.id.roomName);
    }

    private static ArrayList<String> texts(RecyclerView list) {
        return column(list, R.id.txtMessage);
    }

    /** The text of one view of every row, binding rows that are not laid out. */
    @SuppressWarnings("unchecked")
    private static ArrayList<String> column(RecyclerView list, int viewId) {
        ArrayList<String> out = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position gets a new holder that is bound but not attached. Rows scrolled off or
            // never laid out are counted too, so three cases give three names even if one row is
            // on screen.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            out.add(((TextView) holder.itemView.findViewById(viewId)).getText().toString());
        }
        return out;
    }

    private static String rowText(RecyclerView list, String name, int viewId) {
        // The row is found by its name's index among the names. A missing name gives index -1, and
        // get throws.
        return column(list, viewId).get(names(list).indexOf(name));
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // The looper is drained before each check, so work queued by the last action counts at
            // once.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // Gives up after 15 s, polling every 50 ms.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
