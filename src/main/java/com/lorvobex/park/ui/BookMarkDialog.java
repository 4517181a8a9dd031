/*
 * Builds a dialog that shows the thumbnail of the page stored in the reader's current bookmark,
 * with a title strip across the top and a "continue" button in the bottom-right corner. The window
 * is sized to the thumbnail plus padding on each side, so the image's pixel size sets the dialog's
 * size. Pressing continue dismisses the dialog and passes the bookmarked page index to the owning
 * activity when that activity implements BookMarkListener. Cancelling instead clears the bookmark.
 */
package com.lorvobex.park.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lorvobex.bean.PageBookMark;
import com.lorvobex.common.AudioPlayManager;
import com.lorvobex.common.Manager;
import com.lorvobex.migu.R;
import com.lorvobex.reader.BookReader;
import com.lorvobex.ui.XbLabelView;
import com.lorvobex.ui.XbLayout;

import java.io.IOException;
import java.io.InputStream;

public class BookMarkDialog extends Dialog implements View.OnClickListener {

    private static final int BTN_ID_CONTINUE = 1;
    /**
     * Sizes are in unscaled units and are multiplied by Manager.getUiScale before use.
     */
    private static final int BTN_H = 60;
    private static final int TITLE_H = 70;
    private static final int TITLE_TEXTSIZE = 48;
    private static final int BTN_TEXTSIZE = 45;
    private static final int VIWE_PADDING = 10;
    private BookMarkListener listener;
    private PageBookMark bookMark;
    private BookReader reader;
    private Manager manager;

    /**
     * Requires the shared reader to hold a PageBookMark; its page's thumbnail index selects the
     * image loaded from the book's media.
     */
    public BookMarkDialog(Activity context, int theme) {
        super(context, theme);
        if (context instanceof BookMarkListener) {
            this.listener = (BookMarkListener) context;
        }
        this.manager = Manager.getInstance();
        this.reader = manager.getReader();
        this.bookMark = (PageBookMark) reader.getBookmark();
        InputStream in = reader.getMedia(reader.getBook().getPage(bookMark.getMark()).getThumbIndex());
        Bitmap bm = BitmapFactory.decodeStream(in, null, Manager.thumbBitmapOptions);
        // The stream is closed once decoding finishes; a close failure is only printed.
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        XbLayout xbLayout = new XbLayout(context);
        xbLayout.setBackgroundColor(Color.WHITE);
        float uiScale = Manager.getUiScale(context);
        int pad = (int) (VIWE_PADDING * uiScale);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        // A missing or undecodable thumbnail falls back to the bundled default image, so bm is
        // never null below.
        if (null == bm) {
            bm = Manager.decodeBitmap(context.getResources(), R.drawable.thumb_default);
        }
        int w;
        int h;
        w = bm.getWidth();
        h = bm.getHeight();
        // With uiScale 1.5, pad is 15; a 300 by 400 thumbnail occupies 15..315 by 15..415.
        image.layout(pad, pad, w + pad, h + pad);
        image.setImageBitmap(bm);
        xbLayout.addView(image);
        XbLabelView title = new XbLabelView(context);
        title.layout(pad, pad, w + pad, (int) (TITLE_H * uiScale) + pad);
        title.textSize = (int) (TITLE_TEXTSIZE * uiScale);
        title.text = context.getResources().getString(R.string.mark_title);
        title.textGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        // ARGB with a partial alpha, so the image shows through the title strip.
        title.bgColor = 0x91000000;
        title.padding = pad;
        xbLayout.addView(title);
        XbLabelView btnContinue = new XbLabelView(context);
        btnContinue.textSize = (int) (BTN_TEXTSIZE * uiScale);
        btnContinue.text = context.getResources().getString(R.string.mark_continue);
        btnContinue.bgColor = 0x91FF3366;
        btnContinue.textGravity = Gravity.CENTER;
        btnContinue.setId(BTN_ID_CONTINUE);
        btnContinue.setOnClickListener(this);
        // Right-aligned at the image's right edge and bottom-aligned with it; in the 300 by 400
        // example at scale 1.5 it spans from 325 to 415 vertically, its left edge set by the text
        // width.
        btnContinue.layout(w - (int) btnContinue.getTextWidth() - pad, (int) (pad + h - BTN_H * uiScale), pad + w, pad + h);
        xbLayout.addView(btnContinue);
        setContentView(xbLayout);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        // Window is the image plus pad on both sides: 330 by 430 in the example above.
        lp.width = w + pad * 2;
        lp.height = h + pad * 2;
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        // Sound effect 0 plays for every click, before the id is checked.
        AudioPlayManager.getInstance().playEffectSound(0);
        switch (v.getId()) {
            case BTN_ID_CONTINUE:
                // Dismissing does not clear the bookmark; only cancel() does.
                this.dismiss();
                if (null != listener) {
                    listener.onBookMarkSelected(bookMark.getMark());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void cancel() {
        this.bookMark.clear();
        super.cancel();
    }

    public interface BookMarkListener {
        void onBookMarkSelected(int index);
    }
}
