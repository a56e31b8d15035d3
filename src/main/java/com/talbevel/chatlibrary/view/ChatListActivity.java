package com.talbevel.chatlibrary.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.talbevel.chatlibrary.R;
import com.talbevel.chatlibrary.adapter.ChatRoomsAdapter;
import com.talbevel.chatlibrary.api.SyncGroupTask;
import com.talbevel.chatlibrary.callback.OnApiCalled;
import com.talbevel.chatlibrary.chat.ChatListCallback;
import com.talbevel.chatlibrary.chat.ChatService;
import com.talbevel.chatlibrary.chat.ChatServiceInstance;
import com.talbevel.chatlibrary.db.RoomsDbAdapter;
import com.talbevel.chatlibrary.model.ChatRoomModel;
import com.talbevel.chatlibrary.util.ChatConstants;
import com.example.user.customwidgets.CustomButton;
import com.example.user.customwidgets.CustomTextView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Shows the locally stored chat rooms and refreshes them from the server, from broadcasts and from
 * search. The adapter and the filter share the same rooms list.
 */
public class ChatListActivity extends AppCompatActivity implements View.OnClickListener, ChatListCallback
{
	Toolbar toolbar;
	CustomTextView emptyText;
	RecyclerView roomsList;
	ProgressBar progressBar;
	CustomButton createGroupButton;

	private ArrayList<ChatRoomModel> rooms;
	private RoomsDbAdapter dbAdapter;
	private SearchView searchView;

	private BroadcastReceiver chatReceiver;
	private SyncGroupTask syncTask;
	private ChatService chatService;
	private final String defaultTitle = "Selfie Corner";


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_list);
		bindViews();
		setupToolbar();

		// Initialize Chat service and Universal Image Loader
		startService(new Intent(this, ChatService.class));
		ChatServiceInstance.initImageLoader(this);
		chatService = ChatServiceInstance.getService();
		if(chatService!=null)
			chatService.setListCallback(this);

		// Initialize DB Adapter
		dbAdapter = new RoomsDbAdapter(this);

		createGroupButton.setOnClickListener(this);

		// Must run before reloadRooms, which uses rooms and the adapter created here.
		setupRecyclerView();
		reloadRooms();
		syncGroups();

		showChatFromIntent();
	}

	private void bindViews()
	{
		toolbar = (Toolbar) findViewById(R.id.mainToolbar);
		emptyText = (CustomTextView) findViewById(R.id.textView);
		roomsList = (RecyclerView) findViewById(R.id.roomsList);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		createGroupButton = (CustomButton) findViewById(R.id.btnCreatePublicGroup);
	}

	private void showChatFromIntent()
	{
		try
		{
			// Opens a room only when "roomId" is given and "showChat" is true. Request code 1
			// makes the return reload and resync.
			if (getIntent().hasExtra("roomId") && getIntent().hasExtra("showChat") && getIntent().getBooleanExtra("showChat", false))
			{
				Intent intent = new Intent(this, RoomChatActivity.class);
				intent.putExtra("roomId", getIntent().getStringExtra("roomId"));
				startActivityForResult(intent, 1);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy()
	{
		destroyChatService();
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		destroyChatService();
		super.onBackPressed();
	}

	private void destroyChatService()
	{
		chatService = ChatServiceInstance.getService();
		if(chatService!=null)
			chatService.onDestroy();
	}

	private void setupToolbar()
	{
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setTitle(defaultTitle);
	}

	private void setupRecyclerView()
	{
		rooms = new ArrayList<>();
		roomsList.setLayoutManager(new LinearLayoutManager(this));
		roomsList.setAdapter(new ChatRoomsAdapter(this, rooms));
	}

	private void syncGroups()
	{
		// On error the list keeps its database contents.
		syncTask = new SyncGroupTask(this, new OnApiCalled()
		{
			@Override
			public void onSuccess(String result)
			{
				reloadRooms();
			}

			@Override
			public void onError(String errorStatus)
			{
			}
		});
		syncTask.execute();
	}

	private void reloadRooms()
	{
		try
		{
			dbAdapter.open();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		// Refills in place because the adapter holds this same list object. Reassigning rooms
		// would leave the adapter showing the old list.
		rooms.clear();
		rooms.addAll(dbAdapter.getRooms());
		dbAdapter.close();
		roomsList.getAdapter().notifyDataSetChanged();
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.btnCreatePublicGroup)
		{
			startActivityForResult(new Intent(this, NewCase.class), 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK)
		{

			// Code 1 is used for both the room chat and NewCase screens.
			switch (requestCode)
			{
				case 1:
					reloadRooms();
					syncGroups();
					break;

				default:

					break;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.new_dialog_menu, menu);

		searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.itemSearch));


		searchView.setOnCloseListener(new SearchView.OnCloseListener()
		{
			@Override
			public boolean onClose()
			{
				reloadRooms();
				updateEmptyState();
				// Returning false keeps the SearchView's default close behaviour: clearing the
				// query and collapsing.
				return false;
			}
		});
		searchView.setOnSearchClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				searchView.requestFocus();
			}
		});

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
		{
			@Override
			public boolean onQueryTextSubmit(String query)
			{
				// Submitted text is trimmed. Live changes are passed as typed, so spaces count.
				filterRooms(query.toString().trim());
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText)
			{
				filterRooms(newText);
				return true;
			}
		});
		return true;
	}

	ArrayList<ChatRoomModel> allRooms = new ArrayList<ChatRoomModel>();

	public void filterRooms(String query)
	{
		if (query == null || query.length() == 0)
		{
			reloadRooms();
			updateEmptyState();
		}
		else
		{
			reloadRooms();
			allRooms.clear();
			allRooms.addAll(rooms);
			rooms.clear();
			if (query != null)
			{
				query = query.toLowerCase(Locale.getDefault());
				for (ChatRoomModel room : allRooms)
				{
					try
					{
						if (room.getTags() != null && room.getTags().size() > 0)
						{
							for (String tag : room.getTags())
							{
								// A room matches if any tag or its name contains the query. Rooms
								// without tags are matched on name only.
								if (tag.toLowerCase(Locale.getDefault()).contains(query) || room.getName().toLowerCase(Locale.getDefault()).contains(query))
								{
									rooms.add(room);
									break;
								}
							}
						}
						else
						{
							if (room.getName().toLowerCase(Locale.getDefault()).contains(query))
								rooms.add(room);
						}
					}
					catch (NullPointerException npe)
					{
						Log.e("Adapter Filter", npe.toString());
					}
				}
			}
			roomsList.getAdapter().notifyDataSetChanged();
			updateEmptyState();
		}
	}

	private void updateEmptyState()
	{
		progressBar.setVisibility(View.GONE);
		if (rooms.size() == 0)
		{
			emptyText.setVisibility(View.VISIBLE);

			// searchView exists only after onCreateOptionsMenu. This method is reached only from
			// search callbacks.
			if (searchView.getQuery().toString().trim().length()>0)
				emptyText.setText(getString(R.string.no_search_data, searchView.getQuery().toString().trim()));
			else
				emptyText.setText("");

			roomsList.setVisibility(View.GONE);
		}
		else
		{
			emptyText.setText("");
			emptyText.setVisibility(View.GONE);
			roomsList.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onConnectionChanged(boolean isConnected)
	{
		// Called on connect; only a lost connection needs a new one.
		if(!isConnected)
			chatService.connect();
	}

	/**
	 * Moves the room to the top. The separate remove and insert notifications let the list animate
	 * the move. A room not in the current (possibly filtered) list is ignored.
	 */
	private void updateUnreadCount(String roomId, String unreadCount)
	{
		int index = indexOfRoom(roomId);
		if (index != -1)
		{
			// Move the updated room to the top of the list
			ChatRoomModel room = rooms.get(index);
			room.setUnreadCount(unreadCount);
			room.setUpdatedAt(ChatConstants.getUtcTimestamp());
			rooms.remove(index);
			roomsList.getAdapter().notifyItemRemoved(index);
			rooms.add(0, room);
			roomsList.getAdapter().notifyItemInserted(0);
		}

	}


	/**
	 * Returns the index of the first room with this id, or -1.
	 */
	private int indexOfRoom(String roomId)
	{
		int index = -1;
		for (int i = 0; i < rooms.size(); i++)
		{
			if (roomId.equals(rooms.get(i).getId()))
			{
				index = i;
				break;
			}
		}
		return index;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Paired with registration in onResume, which builds a new receiver each time.
		unregisterReceiver(chatReceiver);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		registerChatReceiver();
	}

	private void registerChatReceiver()
	{
		IntentFilter filter = new IntentFilter("chatBroadCast");
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY); // Highest possible priority
		chatReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// A room notification reloads from the database at once, then syncs. A combined
				// one only syncs, and the list reloads when the sync succeeds.
				if (intent.getBooleanExtra("isRoomNotification", false))
				{
					reloadRooms();
					syncGroups();
				}
                else if(intent.getBooleanExtra("isCombinedNotification",false)){
                    syncGroups();
                }
				else
				{
					// Expects "roomId" and "unReadCount" extras.
					updateUnreadCount(intent.getStringExtra("roomId"), intent.getStringExtra("unReadCount"));
				}
			}
		};
		registerReceiver(chatReceiver, filter);
	}
}
