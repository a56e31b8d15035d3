/*
 * Lets the user write or edit the note for one event, identified by the eventId extra. The stored
 * note is read into the text box on creation. Submit writes the trimmed text back locally, starts
 * AddNotesTask for that event, returns result code 1 and closes. Up and back both leave through
 * closeActivity to get the slide transition.
 */
package com.rallelin.boafocus2018.Events;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;

import com.example.user.customwidgets.CustomButton;
import com.example.user.customwidgets.CustomEditText;
import com.example.user.customwidgets.CustomTextView;
import com.rallelin.boafocus2018.AsyncTask.AddNotesTask;
import com.rallelin.boafocus2018.R;
import com.rallelin.boafocus2018.Util.AppConstant;
import com.rallelin.boafocus2018.db.EventsDbAdapter;

import java.sql.SQLException;

public class EventNotesActivity extends AppCompatActivity implements
		View.OnClickListener
{
	Toolbar toolbar;
	CustomTextView titleText;
	CustomEditText notesEdit;
	CustomButton submitButton;
	EventsDbAdapter dbAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.event_note_activity);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		titleText = (CustomTextView) findViewById(R.id.txtNotesTitle);
		notesEdit = (CustomEditText) findViewById(R.id.etNotes);
		submitButton = (CustomButton) findViewById(R.id.btnSubmit);

		initContent();
	}

	private void initContent()
	{

		// Kept in a field because onClick reopens it to save; each use opens and closes it around
		// a single call.
		dbAdapter = new EventsDbAdapter(this);
		try
		{
			dbAdapter.open();
			try
			{
				// close sits in finally, so the connection is released even if reading the note
				// throws; if open itself fails the box simply stays empty.
				notesEdit.setText(dbAdapter.getNoteText(getIntent().getStringExtra(
						"eventId")));
			}
			finally
			{
				dbAdapter.close();
			}
		}
		catch (SQLException exp)
		{
			exp.printStackTrace();
		}

		notesEdit.requestFocus();
		// Puts the cursor after any loaded text, so editing continues at the end.
		notesEdit.setSelection(notesEdit.getText().toString().length());
		AppConstant.showKeyboard(this);

		setupActionBar();
		submitButton.setOnClickListener(this);
		notesEdit.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{

				if (notesEdit.getText().toString().toString().length() == 0)
				{

					notesEdit.getText().clear();
				}
			}
		});
	}

	private void setupActionBar()
	{
		if (toolbar != null)
		{
			setSupportActionBar(toolbar);
			getSupportActionBar().setTitle(AppConstant.translate(
					"Notes", this));
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean flag;
		switch (item.getItemId())
		{

		case android.R.id.home:
			// app icon
			closeActivity();
			flag = true;
			break;

		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}

	@Override
	public void onBackPressed()
	{

		super.onBackPressed();
		closeActivity();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btnSubmit:

			try
			{
				// A note of only spaces counts as empty and is refused with an alert instead of
				// being saved.
				if (notesEdit.getText().toString().trim().length() == 0)
				{
					AppConstant
							.showAlertDialog(this, getString(R.string.app_name),
									"Please enter notes.");
				}
				else
				{
					dbAdapter.open();
					try
					{
						// The note is stored trimmed, together with the eventName extra; the last
						// argument is false on this path.
						dbAdapter.saveNote(getIntent().getStringExtra("eventId"),
								notesEdit.getText().toString().trim(), getIntent()
										.getStringExtra("eventName"), false);
					}
					finally
					{
						dbAdapter.close();
					}
					AppConstant.showToast(this,
							"Note successfully saved.");
					// Starts only after the local save has returned, and result code 1 is set only
					// on this successful path.
					new AddNotesTask(this, getIntent().getStringExtra(
							"eventId")).execute();
					setResult(1);
					finish();
				}
			}
			catch (SQLException exp)
			{
				exp.printStackTrace();
				AppConstant.showAlertDialog(this, getString(R.string.app_name),
						"Unable to save note.");
			}
			break;

		default:
			break;
		}
	}

	private void closeActivity()
	{
		finish();
		// Both the Up button and back navigation finish with this transition.
		overridePendingTransition(R.anim.left_to_right,
				R.anim.right_to_left);
	}

}
