package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for afinal's FinalBitmap, which can't be had: a small replacement that fetches the
 * picture at the URL off the UI thread, decodes it and sets it on the view on the UI thread (the
 * image of an ImageView, the background of any other view). No cache. When a view is asked for
 * another URL before the first arrives (a list row reused), only the last request is shown.
 */
public class FinalBitmap {
	private static final ExecutorService LOADER = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "FinalBitmap");
		t.setDaemon(true);
		return t;
	});
	/** The latest request per view; touched on the UI thread only. */
	private static final Map<View, Object> LATEST = new WeakHashMap<>();
	private final Handler main = new Handler(Looper.getMainLooper());

	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	/** Nothing is kept in memory here, so there is nothing to recycle. */
	public FinalBitmap configRecycleImmediately(boolean recycleImmediately) {
		return this;
	}

	public void display(View view, String uri) {
		display(view, uri, null, null);
	}

	public void display(final View view, final String uri, Bitmap loadingBitmap, final Bitmap loadFailBitmap) {
		if (loadingBitmap != null)
			show(view, loadingBitmap);
		final Object request = new Object();
		LATEST.put(view, request);
		LOADER.execute(() -> {
			final Bitmap bitmap = fetch(uri);
			main.post(() -> {
				if (LATEST.get(view) != request)
					return;
				LATEST.remove(view);
				Bitmap shown = bitmap != null ? bitmap : loadFailBitmap;
				if (shown != null)
					show(view, shown);
			});
		});
	}

	private static Bitmap fetch(String uri) {
		if (uri == null || uri.length() == 0)
			return null;
		try (InputStream in = new URL(new URI(uri).toASCIIString()).openStream()) {
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@SuppressWarnings("deprecation")
	private static void show(View view, Bitmap bitmap) {
		if (view instanceof ImageView)
			((ImageView) view).setImageBitmap(bitmap);
		else
			view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
	}
}
