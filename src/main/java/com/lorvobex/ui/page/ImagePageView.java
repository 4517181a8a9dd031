package com.lorvobex.ui.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import cn.tallenix.xbook.Book;
import cn.tallenix.xbook.Setup;
import cn.tallenix.xbook.page.ImagePage;
import cn.tallenix.xbook.util.Bound;

import com.lorvobex.common.Manager;
import com.lorvobex.reader.ReadingController;

import java.io.IOException;
import java.io.InputStream;

/**
 * A page with an image as background: refresh reads the background image from the book and draws it
 * in the book's layout area (scaled and centred by DisplayHelper), with the items drawn on top. Without
 * a background image the page name is written in the middle.
 */
public class ImagePageView extends BasePageView {

	private final ImagePage imagePage;
	private Bitmap image;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	public ImagePageView(Context context, ImagePage page, Manager manager, ReadingController readingController) {
		super(context, page, manager, readingController);
		this.imagePage = page;
		setWillNotDraw(false);
		setBackgroundColor(Color.WHITE);
	}

	@Override
	public void refresh(int level) {
		super.refresh(level);
		if (level > 0 && image == null) {
			image = loadImage();
			invalidate();
		}
	}

	private Bitmap loadImage() {
		if (reader == null || imagePage == null || imagePage.getImageIndex() < 0) {
			return null;
		}
		InputStream in = reader.getMedia(imagePage.getImageIndex());
		if (in == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void unload() {
		super.unload();
		if (image != null) {
			image.recycle();
			image = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect dest = getBookRect();
		if (image != null && !image.isRecycled()) {
			canvas.drawBitmap(image, null, dest, paint);
		} else if (imagePage != null && imagePage.getName() != null) {
			paint.setColor(0xFF666666);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(Math.max(24f, getHeight() / 16f));
			canvas.drawText(imagePage.getName(), dest.exactCenterX(), dest.exactCenterY(), paint);
		}
	}

	/** The area of the book's layout within this view; the whole view when there is no layout info. */
	private Rect getBookRect() {
		Book book = reader == null ? null : reader.getBook();
		Setup setup = book == null ? null : book.getSetup();
		if (displayHelper != null && setup != null && setup.bookWidth > 0 && setup.bookHeigth > 0) {
			Bound b = displayHelper.isNeedScale()
					? displayHelper.getBound(new Bound(0, 0, setup.bookWidth, setup.bookHeigth))
					: new Bound(0, 0, setup.bookWidth, setup.bookHeigth);
			return new Rect(b.x, b.y, b.x + b.w, b.y + b.h);
		}
		return new Rect(0, 0, getWidth(), getHeight());
	}
}
