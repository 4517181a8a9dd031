package com.lorvobex.xingbook.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvobex.bean.XbResource;
import com.lorvobex.common.ImageHelper;
import com.lorvobex.common.Manager;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.park.bean.XbResourceBlock;
import com.lorvobex.park.bean.XbResourceBlockTitle;

import java.util.ArrayList;

/**
 * RecyclerView adapter for the content list of a package ("内容" tab): block titles become section
 * headers, resources become rows with thumbnail, name and brief (a tap opens the resource), and a
 * block of several resources is unrolled into one row per resource.
 */
public class ContentViewAdapter extends RecyclerView.Adapter<ContentViewAdapter.ViewHolder> {

	private static final int TYPE_TITLE = 0;
	private static final int TYPE_RESOURCE = 1;

	private static final int BASE_THUMB_SIZE = 140;
	private static final int BASE_PADDING = 24;
	private static final float BASE_TITLE_TEXTSIZE = 32f;
	private static final float BASE_NAME_TEXTSIZE = 32f;
	private static final float BASE_BRIEF_TEXTSIZE = 26f;
	private static final int COLOR_TITLE = 0xff506fa5;
	private static final int COLOR_TITLE_BG = 0xfff7f7f7;
	private static final int COLOR_NAME = 0xff333333;
	private static final int COLOR_BRIEF = 0xff999999;
	private static final int COLOR_LINE = 0xffededed;

	private Context context;
	private float uiScale;
	private ArrayList<Object> items = new ArrayList<Object>();

	public ContentViewAdapter(Context context) {
		this.context = context;
		this.uiScale = Manager.getUiScale(context);
	}

	@Override
	public int getItemViewType(int position) {
		return items.get(position) instanceof XbResourceBlockTitle ? TYPE_TITLE : TYPE_RESOURCE;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		int padding = (int) (BASE_PADDING * uiScale);
		if (viewType == TYPE_TITLE) {
			TextView title = new TextView(context);
			title.setTextColor(COLOR_TITLE);
			title.setBackgroundColor(COLOR_TITLE_BG);
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_TITLE_TEXTSIZE * uiScale);
			title.setPadding(padding, padding / 2, padding, padding / 2);
			title.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
					RecyclerView.LayoutParams.WRAP_CONTENT));
			ViewHolder holder = new ViewHolder(title);
			holder.nameView = title;
			return holder;
		}
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(padding, padding / 2, padding, padding / 2);
		row.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
				RecyclerView.LayoutParams.WRAP_CONTENT));

		ImageView thumb = new ImageView(context);
		thumb.setScaleType(ImageView.ScaleType.FIT_XY);
		thumb.setBackgroundColor(COLOR_LINE);
		int size = (int) (BASE_THUMB_SIZE * uiScale);
		row.addView(thumb, new LinearLayout.LayoutParams(size, size));

		LinearLayout info = new LinearLayout(context);
		info.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		lp.leftMargin = padding;
		row.addView(info, lp);

		TextView name = new TextView(context);
		name.setTextColor(COLOR_NAME);
		name.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_NAME_TEXTSIZE * uiScale);
		name.setSingleLine();
		name.setEllipsize(TextUtils.TruncateAt.END);
		info.addView(name);

		TextView brief = new TextView(context);
		brief.setTextColor(COLOR_BRIEF);
		brief.setTextSize(TypedValue.COMPLEX_UNIT_PX, BASE_BRIEF_TEXTSIZE * uiScale);
		brief.setMaxLines(2);
		brief.setEllipsize(TextUtils.TruncateAt.END);
		info.addView(brief);

		final ViewHolder holder = new ViewHolder(row);
		holder.thumbView = thumb;
		holder.nameView = name;
		holder.briefView = brief;
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (holder.resource != null) {
					XbResourceType.startResourceActivity(context, holder.resource);
				}
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		Object item = items.get(position);
		if (item instanceof XbResourceBlockTitle) {
			holder.resource = null;
			holder.nameView.setText(((XbResourceBlockTitle) item).getTitle());
		} else if (item instanceof XbResource) {
			XbResource res = (XbResource) item;
			holder.resource = res;
			holder.nameView.setText(res.getName());
			String brief = res.getBrief();
			if (brief == null || "".equals(brief)) {
				brief = XbResourceType.getTypeName(res.getResType());
			}
			holder.briefView.setText(brief);
			holder.thumbView.setImageDrawable(null);
			ImageHelper.setImageWithCache(res.getThumbUrl(false), holder.thumbView, -1, false, true, 0);
		}
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		ImageView thumbView;
		TextView nameView;
		TextView briefView;
		XbResource resource;

		public ViewHolder(View itemView) {
			super(itemView);
		}
	}
}
