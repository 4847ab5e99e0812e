package com.zenrolio.animationmaker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/** Stands in for the system's media store: content://media/<path> has that file's path as its data. */
public class MediaProvider extends ContentProvider {

	static Uri register(String path) {
		ProviderInfo info = new ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		// Each call to register builds and attaches a new instance under MediaStore.AUTHORITY.
		Robolectric.buildContentProvider(MediaProvider.class).create(info);
		// The path is appended as it stands, so it should begin with "/", as in "/music/song.mp3".
		return Uri.parse("content://media" + path);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor c = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
		// Projection, selection and order are ignored, and the single row is the same whatever is
		// asked.
		c.addRow(new Object[] { uri.getPath() });
		return c;
	}

	/** The scan that a file:// camera output goes through gives the file's content URI. */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media" + arg));
		return out;
	}

	@Override
	public boolean onCreate() {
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
