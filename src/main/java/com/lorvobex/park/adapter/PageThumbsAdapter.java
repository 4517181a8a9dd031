/*
 * Supplies one ImageView per page to a gallery-style list, each showing that page's thumbnail
 * scaled to a size derived from the UI scale. getView reuses or builds the view and asks getThumb
 * for the bitmap, which first checks a per-position cache, then decodes from the current reader's
 * media, and otherwise falls back to one shared default bitmap.
 */
package com.lorvobex.park.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.tallenix.xbook.page.BasePage;

import com.lorvobex.common.Manager;
import com.lorvobex.migu.R;
import com.lorvobex.reader.BookReader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Page thumbnails of the open book for the cover-flow table of contents (CoverFlowAct). Each
 * thumbnail is read from the book's media through the reader; pages without one show the default
 * thumbnail.
 */
public class PageThumbsAdapter extends BaseAdapter {
	private static final int BASE_THUMB_WIDTH = 400;
	private static final int BASE_THUMB_HEIGHT = 300;

	private Context context;
	private BasePage[] pages;
	private int thumbWidth;
	private int thumbHeight;
	/** Decoded thumbnails, kept while the adapter lives (a book has few pages). */
	private SparseArray<Bitmap> thumbs = new SparseArray<Bitmap>();
	private Bitmap defaultThumb;

	public PageThumbsAdapter(Context context, BasePage[] pages) {
		this.context = context;
		// A null page array becomes an empty one, so getCount returns 0 and getItem never
		// dereferences null.
		this.pages = pages == null ? new BasePage[0] : pages;
		float uiScale = Manager.getUiScale(context);
		// Both sizes are scaled and truncated; with uiScale 1.5 the thumbnail is 600 by 450.
		thumbWidth = (int) (BASE_THUMB_WIDTH * uiScale);
		thumbHeight = (int) (BASE_THUMB_HEIGHT * uiScale);
	}

	@Override
	public int getCount() {
		return pages.length;
	}

	@Override
	public Object getItem(int position) {
		return pages[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// Only an ImageView can be reused; a new view gets its fixed gallery size once here.
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setBackgroundColor(0xffffffff);
			imageView.setLayoutParams(new Gallery.LayoutParams(thumbWidth, thumbHeight));
		}
		imageView.setImageBitmap(getThumb(position));
		return imageView;
	}

	private Bitmap getThumb(int position) {
		Bitmap bm = thumbs.get(position);
		// A recycled bitmap counts as missing, so it is decoded again and replaces the cache
		// entry.
		if (bm != null && !bm.isRecycled()) {
			return bm;
		}
		bm = null;
		InputStream in = null;
		try {
			BookReader reader = Manager.getInstance().getReader();
			if (reader != null) {
				in = reader.getMedia(pages[position].getThumbIndex());
				if (in != null) {
					bm = BitmapFactory.decodeStream(in, null, Manager.thumbBitmapOptions);
				}
			}
		} catch (RuntimeException e) {
			// Only runtime failures are caught; they leave bm null so the default thumbnail is
			// shown.
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					// The stream is closed on every path, and a failing close is ignored.
					in.close();
				} catch (IOException e) {
				}
			}
		}
		// The default is not cached per position, so a later call tries decoding again.
		if (bm == null) {
			if (defaultThumb == null) {
				defaultThumb = Manager.decodeBitmap(context.getResources(), R.drawable.thumb_default);
			}
			return defaultThumb;
		}
		thumbs.put(position, bm);
		return bm;
	}
}
