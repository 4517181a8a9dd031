/*
 * Runs the course screens against the backend: opening a course from the class list, showing its
 * books or the server's error, downloading and opening a free book, refusing a paid one to an
 * anonymous user, saving a done mark on the server, and following the topic, group and
 * encyclopedia links. Most tests open the course screen directly with the same grade and teacher
 * flag.
 */
package com.lorvobex.ecloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.lorvobex.baike.activity.BaikeDetailActivity;
import com.lorvobex.common.Manager;
import com.lorvobex.ecloud.view.ECloudCourseBookItemView;
import com.lorvobex.group.activity.GroupDetailActivity;
import com.lorvobex.group.activity.GroupTopicDetail;
import com.lorvobex.migu.AppTestBase;
import com.lorvobex.migu.ScreenHelp;
import com.lorvobex.park.activity.FCViewAct;
import com.lorvobex.park.activity.OpenBookAct;
import com.lorvobex.park.helper.DatabaseHelper;

import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** My courses, a course's books (download, open, mark done) and its links. */
public class ECloudCourseTest extends AppTestBase {

	/**
	 * Id of the free book in the course; used both for the downloaded file check and the reader's
	 * extra.
	 */
	private static final String BEAR = "3b25152845f3fe5bedb55b8964959c53";

	/**
	 * Opens a course as a pupil, with the grade id the class list passes on.
	 */
	private static ECloudCourseDetailAct openCourse(String courseId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ECloudCourseDetailAct.class);
		intent.putExtra(ECloudCourseDetailAct.INTENT_COURSEID, courseId);
		intent.putExtra(ECloudCourseDetailAct.INTENT_GRADEID, "g2024a");
		intent.putExtra(ECloudCourseDetailAct.INTENT_ISTEACHER, false);
		return start(ECloudCourseDetailAct.class, intent);
	}

	/** The grid cell of the book named. */
	private static ECloudCourseBookItemView cell(ECloudCourseDetailAct act, String name) {
		// The text view's parent is the book's cell, so a tap through it only matches buttons of
		// that one book.
		return (ECloudCourseBookItemView) ScreenHelp.text(act, name).getParent();
	}

	/** The screen started next and the id it was given. */
	private static String opened(String idExtra) {
		// Class and id joined in one string so one assertion compares both.
		Intent next = nextStarted();
		return next.getComponent().getClassName() + " " + next.getStringExtra(idExtra);
	}

	@Test
	public void myCoursesListsTheClassCourseAndOpensIt() throws Exception {
		ECloudGradeDetailAct act = start(ECloudGradeDetailAct.class, null);
		assertTrue(shows(act, "春季阅读课"));
		assertTrue(ScreenHelp.texts(act).contains("示例幼儿园大一班"));
		assertTrue(ScreenHelp.texts(act).contains("已完成 0/3"));
		ListView list = ScreenHelp.view(act, ListView.class);
		// Clicks the first row, the class course, as the list would on a tap.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent next = nextStarted();
		assertEquals(ECloudCourseDetailAct.class.getName(), next.getComponent().getClassName());
		assertEquals("c2024a01", next.getStringExtra(ECloudCourseDetailAct.INTENT_COURSEID));
		assertEquals("g2024a", next.getStringExtra(ECloudCourseDetailAct.INTENT_GRADEID));
	}

	@Test
	public void courseShowsItsBooksOrTheServerMessage() throws Exception {
		ECloudCourseDetailAct act = openCourse("c2024a01");
		assertTrue(shows(act, "小熊去上学"));
		assertTrue(ScreenHelp.texts(act).contains("小白兔找妈妈"));
		// An unknown course id shows the server's message on the failure screen.
		assertTrue(shows(openCourse("nosuchcourse"), "获取数据失败:该课程不存在，轻触屏幕重试！"));
	}

	@Test
	public void freeBookDownloadsThenOpensAndPaidBookNeedsLogin() throws Exception {
		ECloudCourseDetailAct act = openCourse("c2024a01");
		assertTrue(shows(act, "小熊过生日"));
		// Downloading a free book needs no login; the cell's label then changes to the read
		// prompt.
		assertTrue(ScreenHelp.tap(cell(act, "小熊过生日"), "点击下载"));
		assertTrue(shows(act, "已下载，点击阅读"));
		assertTrue(DatabaseHelper.isBookFileExist(BEAR));
		assertTrue(ScreenHelp.tap(cell(act, "小熊过生日"), "已下载，点击阅读"));
		Intent open = nextStarted();
		assertEquals(OpenBookAct.class.getName(), open.getComponent().getClassName());
		assertEquals(BEAR, open.getStringExtra("com.lorvobex.park.EXTRA_ECLOUDBOOKID"));
		assertTrue(open.getBooleanExtra("com.lorvobex.park.IS_COURSE", false));
		// OpenBookAct is started by hand, then started() waits for the reader screen it launches.
		start(OpenBookAct.class, open);
		started(FCViewAct.class);
		assertEquals("小熊过生日", Manager.getInstance().getReader().getBook().getName());
		// a paid book of the course is not handed to an anonymous user
		assertTrue(ScreenHelp.tap(cell(act, "小熊去上学"), "点击下载"));
		assertTrue(toast("请先登录"));
		assertFalse(DatabaseHelper.isBookFileExist("c7101b981a3826c95bc04f3de9c2640e"));
	}

	@Test
	public void markingDoneIsSavedOnTheServer() throws Exception {
		ECloudCourseDetailAct act = openCourse("c2024a01");
		assertTrue(shows(act, "小熊过生日"));
		// The cell's not-done label opens the choice to mark it done.
		assertTrue(ScreenHelp.tap(cell(act, "小熊过生日"), "未完成"));
		assertTrue(ScreenHelp.tap(act, "标记为完成"));
		assertTrue(shows(act, "✓ 已完成"));
		assertEquals("标记成功！", ShadowToast.getTextOfLatestToast());
		// The server keeps a set of done books per course; marking one book adds only one entry.
		Set<Integer> done = deviceUser().courseDone.get("c2024a01");
		assertTrue(done.contains(1));
		assertEquals(1, done.size());
	}

	@Test
	public void linksOpenTheTopicGroupAndEncyclopedia() throws Exception {
		ECloudCourseDetailAct act = openCourse("c2024a01");
		assertTrue(shows(act, "小熊过生日"));
		assertTrue(ScreenHelp.tap(act, "话题"));
		assertEquals(GroupTopicDetail.class.getName() + " 3007990c14e385f5009070a1a50b0062",
				opened(GroupTopicDetail.INTENT_TOPICID));
		assertTrue(ScreenHelp.tap(act, "圈子"));
		assertEquals(GroupDetailActivity.class.getName() + " 555c6394e22438da01fed415415fe9ee",
				opened(GroupDetailActivity.INTENT_GROUPID));
		assertTrue(ScreenHelp.tap(act, "百科"));
		Intent baike = nextStarted();
		assertEquals(BaikeDetailActivity.class.getName(), baike.getComponent().getClassName());
		assertEquals("061c9a319d4438f0a0745df365e710b8", baike.getStringExtra(BaikeDetailActivity.INTENT_BAIKEID));
		// the entry opens in the parents' view
		assertTrue(shows(start(BaikeDetailActivity.class, baike), "家长参考"));
	}
}
