package com.Renvovia;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Drains a process stream line by line to the log, so the process never blocks on a full pipe.
 */
public class StreamGobbler extends Thread {
	InputStream is;
	String type;

	public StreamGobbler(InputStream is, String type) {
		this.is = is;
		this.type = type;
	}

	@Override
	public void run() {
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line;
			while ((line = br.readLine()) != null) {
				Log.d("StreamGobbler", type + "> " + line);
			}
		} catch (IOException e) {
			Log.e("StreamGobbler", type, e);
		}
	}
}
