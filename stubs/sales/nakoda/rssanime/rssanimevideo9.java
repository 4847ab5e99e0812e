package sales.nakoda.rssanime;

import android.graphics.Bitmap;
import android.util.Log;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Replacement for the outside video library the app used: encodes the bitmaps it is given into
 * an H.264 MP4 at the given path on a background thread, through jcodec, then tells the listener.
 */
public class rssanimevideo9 {

	public interface MyCustomObjectListener {
		public void onEncodingComplete(File convVideo);

		public void onObjectReady(String title);
	}

	private static final int FPS = 10;

	private MyCustomObjectListener listener;
	private File done;

	public rssanimevideo9(final ArrayList<Bitmap> bitmaps, final int count, final String path) {
		new Thread(new Runnable() {
			public void run() {
				File out = new File(path);
				try {
					SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(out, FPS);
					for (int i = 0; i < count; i++) {
						encoder.encodeNativeFrame(toPicture(bitmaps.get(i)));
					}
					encoder.finish();
				} catch (IOException e) {
					Log.e("rssanimevideo9", "encoding failed", e);
				}
				finished(out);
			}
		}).start();
	}

	/** The listener is told once the file is complete, whether it is set before or after that. */
	public synchronized void setCustomObjectListener(MyCustomObjectListener listener) {
		this.listener = listener;
		if (done != null) {
			listener.onEncodingComplete(done);
		}
	}

	private synchronized void finished(File out) {
		done = out;
		if (listener != null) {
			listener.onEncodingComplete(out);
		}
	}

	private static Picture toPicture(Bitmap bmp) {
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] pixels = new int[w * h];
		bmp.getPixels(pixels, 0, w, 0, 0, w, h);
		Picture pic = Picture.create(w, h, ColorSpace.RGB);
		byte[] data = pic.getPlaneData(0);
		for (int i = 0; i < pixels.length; i++) {
			data[3 * i] = (byte) (((pixels[i] >> 16) & 0xff) - 128);
			data[3 * i + 1] = (byte) (((pixels[i] >> 8) & 0xff) - 128);
			data[3 * i + 2] = (byte) ((pixels[i] & 0xff) - 128);
		}
		return pic;
	}
}
