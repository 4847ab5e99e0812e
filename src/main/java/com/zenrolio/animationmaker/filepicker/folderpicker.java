/*
 * Shows the subfolders of one folder at a time, starting from the "location" extra or from
 * external storage, and lets the user step into a listed folder or up to its parent. curFolder is
 * the only navigation state, and every move goes through showFolder, which updates it together
 * with the path label and the name list behind the adapter. Select returns curFolder's absolute
 * path as the "data" extra with RESULT_OK and finishes.
 */
package com.zenrolio.animationmaker.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrolio.animationmaker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lets the user walk the folders from the "location" extra and returns the folder shown, with no
 * trailing slash, as the "data" extra.
 */
public class folderpicker extends Activity {

	/**
	 * Item clicks resolve names against this folder, so it has to change only through showFolder.
	 */
	File curFolder;
	/**
	 * The adapter holds this list itself, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	ArrayList<String> folderNames = new ArrayList<String>();
	ArrayAdapter<String> adapter;
	TextView pathText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.folderpicker);

		String location = getIntent().getStringExtra("location");
		curFolder = location != null ? new File(location) : Environment.getExternalStorageDirectory();

		pathText = (TextView) findViewById(R.id.folderPath);
		ListView folderList = (ListView) findViewById(R.id.folderList);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, folderNames);
		folderList.setAdapter(adapter);
		folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				showFolder(new File(curFolder, folderNames.get(position)));
			}
		});

		Button upBtn = (Button) findViewById(R.id.folderUp);
		upBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At a root, getParentFile gives null and Up does nothing.
				if (curFolder.getParentFile() != null) {
					showFolder(curFolder.getParentFile());
				}
			}
		});

		Button selectBtn = (Button) findViewById(R.id.folderSelect);
		selectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent resultIntent = new Intent();
				// Building a File drops a trailing slash, so a "location" of ".../pics/" comes
				// back as ".../pics".
				resultIntent.putExtra("data", curFolder.getAbsolutePath());
				setResult(Activity.RESULT_OK, resultIntent);
				finish();
			}
		});

		showFolder(curFolder);
	}

	void showFolder(File folder) {
		curFolder = folder;
		pathText.setText(folder.getAbsolutePath());
		folderNames.clear();
		// listFiles gives null for a missing or unreadable folder, and the list then stays empty.
		File[] files = folder.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					folderNames.add(f.getName());
				}
			}
		}
		// String order puts "new" above "old", so position 0 is "new".
		Collections.sort(folderNames);
		adapter.notifyDataSetChanged();
	}
}
