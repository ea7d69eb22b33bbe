/*
 * Fetches one bitmap off the main thread and sets it on the given ImageView. It looks first in the
 * imageCache shared through GlobalVariable, keyed by URL, and stores each newly decoded bitmap
 * there.
 */
package com.quarenor.ntvb;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;

/**
 * Downloads an image and sets it on the view, keeping each bitmap by its URL in the shared cache.
 */
public class ImageDownloader extends AsyncTask<String, Void, Bitmap> {
	private final ImageView view;

	public ImageDownloader(ImageView view) {
		this.view = view;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		Hashtable<String, Bitmap> cache = GlobalVariable.getInstance().imageCache;
		// Only the first URL passed to execute is used.
		Bitmap bitmap = cache.get(urls[0]);
		if (bitmap == null) {
			try {
				InputStream in = new URL(urls[0]).openStream();
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (IOException e) {
				Log.e("ImageDownloader", "Could not download " + urls[0] + " " + e.toString());
			}
			// A failed download or an undecodable stream leaves bitmap null, which is not cached,
			// so a later request for that URL tries again.
			if (bitmap != null) {
				cache.put(urls[0], bitmap);
			}
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		}
	}
}
