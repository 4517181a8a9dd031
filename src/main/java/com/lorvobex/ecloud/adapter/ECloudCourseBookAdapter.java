/*
 * Keeps the course's contents and, per story book id, the latest download percent, then binds both
 * into the grid's item views. setData, onList and onCreateDownloadTask recompute every book's
 * download state from the download client's task queue or from the book file on disk, then redraw
 * the whole grid. The per-task callbacks instead update only the matching book and push its state
 * into the live item views reached through weak references, so the grid is not rebuilt. Task ids
 * are matched against book orids, so events for tasks outside this course are ignored.
 */
package com.lorvobex.ecloud.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorvobex.bean.XbResource;
import com.lorvobex.common.Manager;
import com.lorvobex.ecloud.bean.ECloudBook;
import com.lorvobex.ecloud.bean.ECloudContent;
import com.lorvobex.ecloud.view.ECloudCourseBookItemView;
import com.lorvobex.ecloud.view.IECloudGradeDetailViewCallBack;
import com.lorvobex.park.helper.DatabaseHelper;
import com.lorvobex.service.download.DownloadClient;
import com.lorvobex.service.download.TaskItem;
import com.lorvobex.service.download.ViewDownloadListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Adapter of the course content grid. Registered with DownloadClient as a download listener, it
 * carries task states and progress over to the story books and their visible item views.
 */
public class ECloudCourseBookAdapter extends BaseAdapter implements ViewDownloadListener {

	private Context context;
	private IECloudGradeDetailViewCallBack callBack;
	private float uiScale;
	private boolean isTeacher;
	/**
	 * Replaced by setData, where null becomes an empty list, so getCount is 0 and not a crash.
	 */
	private ArrayList<ECloudContent> contents = new ArrayList<ECloudContent>();
	/** Task id -> latest progress percentage */
	private HashMap<String, Integer> progresses = new HashMap<String, Integer>();
	/**
	 * Every item view getView creates is tracked here weakly; cleared entries are pruned in
	 * refreshViews.
	 */
	private ArrayList<WeakReference<ECloudCourseBookItemView>> itemViews = new ArrayList<WeakReference<ECloudCourseBookItemView>>();

	public ECloudCourseBookAdapter(Context context, IECloudGradeDetailViewCallBack callBack, float uiScale) {
		this.context = context;
		this.callBack = callBack;
		this.uiScale = uiScale;
	}

	public void setData(ArrayList<ECloudContent> contents, boolean isTeacher) {
		this.isTeacher = isTeacher;
		this.contents = contents != null ? contents : new ArrayList<ECloudContent>();
		// States are synced before notifying so the getView calls that follow read fresh download
		// states.
		syncTaskStates();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return contents.size();
	}

	@Override
	public ECloudContent getItem(int position) {
		return contents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ECloudCourseBookItemView itemView;
		// Only views of this adapter's own type are recycled; any new view is tracked for later
		// progress pushes.
		if (convertView instanceof ECloudCourseBookItemView) {
			itemView = (ECloudCourseBookItemView) convertView;
		} else {
			itemView = new ECloudCourseBookItemView(context, callBack, uiScale);
			itemViews.add(new WeakReference<ECloudCourseBookItemView>(itemView));
		}
		ECloudContent content = contents.get(position);
		// Books without a recorded percent, including those with a null id, show 0.
		Integer p = progresses.get(content.getBook().getOrid());
		// setData must come first: it resets the view's progress to 0 when the view is rebound to
		// another book, and setProgress then restores the stored percent.
		itemView.setData(content, isTeacher);
		itemView.setProgress(p == null ? 0 : p);
		return itemView;
	}

	/**
	 * Refreshes each story book's download state from the tasks in the download queue; a book
	 * without a task goes by whether its file exists.
	 */
	private void syncTaskStates() {
		DownloadClient client = Manager.getInstance().getDownloadClient();
		for (ECloudContent content : contents) {
			ECloudBook book = content.getBook();
			String id = book.getOrid();
			// A missing client or book id is treated like a book with no task.
			TaskItem task = (client == null || id == null) ? null : client.getTask(id);
			if (task != null) {
				book.setDownstate(XbResource.getDownstateByTaskItemState(task.getState()));
				// The percent is stored only when the total size is known; otherwise any earlier
				// value stays.
				if (task.getTotalSize() > 0) {
					progresses.put(id, task.getPercent());
				}
			} else if (id != null && DatabaseHelper.isBookFileExist(id)) {
				book.setDownstate(XbResource.DOWNSTATE_DOWNLOADED);
			} else {
				book.setDownstate(XbResource.DOWNSTATE_UNDOWNLOAD);
			}
		}
	}

	/**
	 * Linear scan; returns the first book whose orid equals the task id, or null for a null or
	 * unknown id.
	 */
	private ECloudBook findBook(String taskId) {
		if (taskId == null) {
			return null;
		}
		for (ECloudContent content : contents) {
			if (taskId.equals(content.getBook().getOrid())) {
				return content.getBook();
			}
		}
		return null;
	}

	/**
	 * Refreshes the visible items that show the book.
	 */
	private void refreshViews(String taskId) {
		// Callers pass a non-null taskId, since findBook returned a book for it.
		Iterator<WeakReference<ECloudCourseBookItemView>> it = itemViews.iterator();
		while (it.hasNext()) {
			ECloudCourseBookItemView view = it.next().get();
			if (view == null) {
				it.remove();
			} else if (taskId.equals(view.getBookId())) {
				Integer p = progresses.get(taskId);
				view.setProgress(p == null ? 0 : p);
			}
		}
	}

	@Override
	public void onList() {
		syncTaskStates();
		notifyDataSetChanged();
	}

	@Override
	public void onCreateDownloadTask(String url) {
		syncTaskStates();
		notifyDataSetChanged();
	}

	@Override
	public void onDelete(String taskId) {
		ECloudBook book = findBook(taskId);
		if (book != null) {
			// With the task gone its percent is dropped; the state then falls back to whether the
			// book file exists.
			progresses.remove(taskId);
			book.setDownstate(DatabaseHelper.isBookFileExist(taskId)
					? XbResource.DOWNSTATE_DOWNLOADED : XbResource.DOWNSTATE_UNDOWNLOAD);
			refreshViews(taskId);
		}
	}

	@Override
	public void onState(String taskId, int state) {
		ECloudBook book = findBook(taskId);
		if (book != null) {
			book.setDownstate(XbResource.getDownstateByTaskItemState(state));
			refreshViews(taskId);
		}
	}

	@Override
	public void onProgress(String taskId, int progress) {
		ECloudBook book = findBook(taskId);
		if (book != null) {
			progresses.put(taskId, progress);
			// A late progress event does not pull a finished book back to downloading.
			if (book.getDownstate() != XbResource.DOWNSTATE_DOWNLOADED) {
				book.setDownstate(XbResource.DOWNSTATE_DOWNLOADING);
			}
			refreshViews(taskId);
		}
	}

	@Override
	public void onError(String taskId, int error) {
		ECloudBook book = findBook(taskId);
		if (book != null) {
			book.setDownstate(XbResource.DOWNSTATE_DOWNLOAD_FAILED);
			refreshViews(taskId);
		}
	}
}
