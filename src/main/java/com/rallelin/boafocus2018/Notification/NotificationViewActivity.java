/*
 * Hosts a fragment chosen by the "notificationType" intent extra. Only the members-area type is
 * handled; any other value, including the default 0, leaves the content container empty.
 */
package com.rallelin.boafocus2018.Notification;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.rallelin.boafocus2018.MembersArea.MembersAreaFragment;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.Constants;

public class NotificationViewActivity extends AppCompatActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_view);


		int nId = getIntent().getIntExtra("notificationType", 0);

		if (nId == Constants.NOTIFICATION_MEMBERS_AREA)
		{
			showFragment(new MembersAreaFragment(), "Delegate Directory");

		}

	}

	/**
	 * Replaces whatever is in the content container with the given fragment; the tag argument is
	 * not passed to the transaction.
	 */
	private void showFragment(Fragment frag, String tag)
	{
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.content_notification_view, frag);

		fragmentTransaction.commit();
	}
}
