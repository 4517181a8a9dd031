/*
 * Lets the user replace the parent's or the child's head picture with one from the gallery, or
 * remove it. A picked picture is decoded at reduced size, cut to its centre square, scaled to
 * HEAD_SIZE and written as JPEG to the head file. Either change then has AccountInfo reload the
 * picture, sets Manager.needRefreshAccountInfo and closes the screen. Read or save failures only
 * show a toast and keep the screen open.
 */
package com.lorvobex.park.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvobex.bean.AccountInfo;
import com.lorvobex.common.Constant;
import com.lorvobex.common.Manager;
import com.lorvobex.ui.TitleBarView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Chooses the head picture of the parent or, with the extra "child" true, of the child. A picture
 * picked from the gallery is cut to a square and stored as the local head file
 * (Constant.PATH_USER_ICON + "p.jpg" / "c.jpg", the files AccountInfo reads); "恢复默认头像"
 * (restore the default picture) removes it. A change closes the screen with result code 6, on which FamilyAct reloads the
 * picture.
 */
public class HeadImageAct extends BaseActivity implements View.OnClickListener {

	/**
	 * Read once in onCreate; false, the default, means the parent's picture.
	 */
	public static final String EXTRA_CHILD = "child";
	public static final int RESULT_HEAD_CHANGED = 6;

	/**
	 * View ids of the two buttons, told apart in onClick.
	 */
	private static final int BTN_ID_GALLERY = 1;
	private static final int BTN_ID_DEFAULT = 2;
	private static final int REQUEST_PICK_IMAGE = 1;
	/** Side of the stored picture in pixels (AccountInfo shows it at 164). */
	private static final int HEAD_SIZE = 328;

	private boolean child;
	private ImageView preview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		child = getIntent().getBooleanExtra(EXTRA_CHILD, false);
		// Horizontal UI scale; every size below is multiplied by it.
		float scale = Manager.getUiScaleX(this);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xFFF5F5F5);

		TitleBarView titleBar = new TitleBarView(this, null);
		titleBar.title = child ? "宝宝头像" : "家长头像";
		titleBar.setBackgroundColor(0xFF506FA5);
		root.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, TitleBarView.height));

		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER_HORIZONTAL);
		int margin = Math.round(40 * scale);
		content.setPadding(margin, margin * 2, margin, margin);
		root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		int previewSize = Math.round(240 * scale);
		preview = new ImageView(this);
		preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
		content.addView(preview, new LinearLayout.LayoutParams(previewSize, previewSize));
		// Shows the bitmap that AccountInfo currently returns for the chosen person.
		showCurrentHead();

		content.addView(createButton("从相册选择", BTN_ID_GALLERY, scale, 0xFF2DA3FF, 0xFFFFFFFF),
				buttonParams(scale));
		content.addView(createButton("恢复默认头像", BTN_ID_DEFAULT, scale, 0xFFFFFFFF, 0xFF506FA5), buttonParams(scale));

		setContentView(root);
	}

	private TextView createButton(String text, int id, float scale, int bgColor, int textColor) {
		TextView btn = new TextView(this);
		btn.setId(id);
		btn.setText(text);
		btn.setGravity(Gravity.CENTER);
		btn.setTextColor(textColor);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40 * scale);
		int pad = Math.round(24 * scale);
		btn.setPadding(pad, pad, pad, pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(bgColor);
		// The border is at least one pixel wide: at scale 0.2, round(0.4) is 0, and max lifts it
		// to 1.
		bg.setStroke(Math.max(1, Math.round(2 * scale)), 0xFF2DA3FF);
		bg.setCornerRadius(10 * scale);
		btn.setBackground(bg);
		btn.setOnClickListener(this);
		return btn;
	}

	private static LinearLayout.LayoutParams buttonParams(float scale) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = Math.round(40 * scale);
		return lp;
	}

	private void showCurrentHead() {
		AccountInfo ai = Manager.accountInfo;
		Bitmap head = child ? ai.getChildHeadBitmap(getResources()) : ai.getParentHeadBitmap(getResources());
		preview.setImageBitmap(head);
	}

	private File getHeadFile() {
		// Parent and child use different file names in the same folder.
		return new File(Constant.PATH_USER_ICON + (child ? "c.jpg" : "p.jpg"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case BTN_ID_GALLERY: {
			// ACTION_GET_CONTENT with CATEGORY_OPENABLE asks for content that can be opened as a
			// stream, which readSquare needs.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			try {
				// If no app can pick an image, a toast is shown instead.
				startActivityForResult(Intent.createChooser(intent, "选择头像"), REQUEST_PICK_IMAGE);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "没有可以选择图片的应用", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		case BTN_ID_DEFAULT: {
			File file = getHeadFile();
			// Removes the stored file if there is one, then clears AccountInfo's flag for this
			// person before headChanged reloads.
			if (file.exists()) {
				file.delete();
			}
			if (child) {
				Manager.accountInfo.hasChildHead = false;
			} else {
				Manager.accountInfo.hasParentHead = false;
			}
			headChanged();
			break;
		}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks, other request codes and results without a uri are ignored.
		if (requestCode != REQUEST_PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		Bitmap square = readSquare(data.getData());
		if (square == null) {
			Toast.makeText(this, "无法读取该图片，请换一张试试", Toast.LENGTH_SHORT).show();
			return;
		}
		if (saveHead(square)) {
			headChanged();
		} else {
			Toast.makeText(this, "头像保存失败，请检查存储空间", Toast.LENGTH_SHORT).show();
		}
		// The square is recycled whether or not it was saved; only the file is kept.
		square.recycle();
	}

	/**
	 * Reads the picture at uri and cuts the middle square of HEAD_SIZE pixels from it.
	 */
	private Bitmap readSquare(Uri uri) {
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			// The first pass reads only the size, without allocating pixels.
			bounds.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			BitmapFactory.decodeStream(in, null, bounds);
			// The stream is used up by the bounds pass, so a second stream is opened for the real
			// decode.
			in.close();
			int side = Math.min(bounds.outWidth, bounds.outHeight);
			if (side <= 0) {
				return null;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			// inSampleSize doubles while the halved short side stays at least HEAD_SIZE. For a
			// 3000x2000 picture, side is 2000: 2000/2=1000 and 2000/4=500 pass, 2000/8=250 fails,
			// so the picture is decoded at 1/4, about 750x500.
			while (side / (options.inSampleSize * 2) >= HEAD_SIZE) {
				options.inSampleSize *= 2;
			}
			in = getContentResolver().openInputStream(uri);
			Bitmap bm;
			try {
				bm = BitmapFactory.decodeStream(in, null, options);
			} finally {
				if (in != null) {
					in.close();
				}
			}
			if (bm == null) {
				return null;
			}
			int s = Math.min(bm.getWidth(), bm.getHeight());
			// Centre square: for 750x500, s is 500 and the cut starts at x 125, y 0.
			Bitmap cut = Bitmap.createBitmap(bm, (bm.getWidth() - s) / 2, (bm.getHeight() - s) / 2, s, s);
			Bitmap scaled = Bitmap.createScaledBitmap(cut, HEAD_SIZE, HEAD_SIZE, true);
			// createBitmap and createScaledBitmap can return their input when nothing changes, so
			// only bitmaps distinct from the result are recycled.
			if (cut != bm && cut != scaled) {
				cut.recycle();
			}
			if (scaled != bm) {
				bm.recycle();
			}
			return scaled;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return null;
	}

	private boolean saveHead(Bitmap bm) {
		File file = getHeadFile();
		File dir = file.getParentFile();
		// Creates the head folder when it is missing; returns false if that fails.
		if (dir != null && !dir.exists() && !dir.mkdirs()) {
			return false;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Quality 90; the return value is compress's own success flag.
			return bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private void headChanged() {
		// Reloads the in-memory head from the file just written or removed, before the result is
		// set and the screen closes.
		Manager.accountInfo.loadHeadBitmap(child, getResources());
		// Raises the same refresh flag that LoginAct sets after a login.
		Manager.needRefreshAccountInfo = true;
		showCurrentHead();
		setResult(RESULT_HEAD_CHANGED);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Closes without setting a result code, so the caller sees no change.
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public String getTongjiPageName() {
		return "我的-头像";
	}
}
