/*
 * Tests the splash, InitActivity, opened with the launcher intent on its first-run and later-run
 * paths against the replacement server. A first run registers a numeric user id and fills
 * part_list with topic and information parts. A stored user and babyinfo lead the splash to start
 * PushService and MainActivity. Each test sets its preconditions through PerfHelper and
 * MyPerfHelper before launch. The helpers read parts from DBHelper and the recorded starts, and an
 * @After hook waits until no thread runs splash code.
 */
package com.rennetor;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.entity.Listitem;
import com.ellavel.entity.part;
import com.ellavel.push.PushService;
import com.rennetor.fragment.TestListFragment;
import com.rennetor.server.ReplacementServer;
import com.rennetor.setting.SettingBabyInfo;
import com.rennetor.ui.InitActivity;
import com.rennetor.ui.MainActivity;
import com.rennetor.utils.MyPerfHelper;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start from the launcher: splash, first-run registration and the main screen. */
public class StartTest extends ServerTest {
	/** The splash's worker threads end within their test, so that they fill no later test's store. */
	@After
	public void splashThreadsEnd() throws Exception {
		// A thread still inside InitActivity code shows that class in its stack trace. The hook
		// drains the main looper until no such thread is left, for at most waitFor's 20 seconds.
		waitFor(() -> !Thread.getAllStackTraces().values().stream().anyMatch(s -> Arrays.toString(s).contains("InitActivity")));
	}

	@Test
	public void firstRunRegistersFillsPartsAndEitherDialogButtonOpensBabyInfo() throws Exception {
		InitActivity a = launch();
		// The topic parts arrive last in this wait, and by then registration must have stored a
		// user id of digits only.
		waitFor(() -> names("topic").equals(Arrays.asList("热门专题", "往期专题")));
		assertTrue(PerfHelper.getStringData("set_user").matches("\\d+"));
		assertEquals(Arrays.asList("聚焦", "孕期", "育儿", "健康"), names("information"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.load_dialog).getVisibility());
		// Both dialog buttons must start SettingBabyInfo with "from" 0. The fallback of 1 makes a
		// missing extra fail the check. If the first button finished the splash, a fresh launch
		// serves the second.
		for (int button : new int[] { R.id.load_dialog_left, R.id.load_dialog_right }) {
			if (a.isFinishing())
				a = launch();
			a.findViewById(button).performClick();
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(SettingBabyInfo.class.getName(), next.getComponent().getClassName());
			assertEquals(0, next.getIntExtra("from", 1));
		}
	}

	@Test
	public void reminderDayButtonStoresNotifyDateAndGoesOn() throws Exception {
		// A stored user with babyinfo 1 and today's birth date shows the dialog without its right
		// button. date4's label is a day count added to today. Tapping it must store that date
		// under "notifiy_date", spelled as it is, and then start PushService and MainActivity.
		PerfHelper.setInfo("set_user", "1");
		MyPerfHelper.setInfo("babyinfo", 1);
		Calendar day = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		MyPerfHelper.setInfo("baby_birth", format.format(day.getTime()));
		InitActivity a = launch();
		assertEquals(View.VISIBLE, a.findViewById(R.id.load_dialog).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.load_dialog_right).getVisibility());
		TextView button = (TextView) a.findViewById(R.id.date4);
		day.add(Calendar.DATE, Integer.parseInt(button.getText().toString()));
		button.performClick();
		assertEquals(format.format(day.getTime()), MyPerfHelper.getStringData("notifiy_date"));
		started(a);
	}

	@Test
	public void laterRunOpensMainScreenOnTabOneWithTheNewsListFromTheServer() throws Exception {
		// With a user and babyinfo 3 the splash finishes on its own.
		PerfHelper.setInfo("set_user", "1");
		MyPerfHelper.setInfo("babyinfo", 3);
		InitActivity a = launch();
		waitFor(() -> a.isFinishing());
		MainActivity m = Robolectric.buildActivity(MainActivity.class, started(a)).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ListView list = (ListView) m.findViewById(R.id.infomationlist);
		// More than one row beyond the headers and footers must have loaded before the list is
		// read.
		waitFor(() -> list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount() + 1);
		assertTrue(m.getSupportFragmentManager().findFragmentById(R.id.content) instanceof TestListFragment);
		for (int id : new int[] { R.id.titlebar, R.id.main_part1, R.id.main_part2, R.id.main_part3, R.id.main_part4, R.id.main_part5 })
			assertTrue(m.findViewById(id).isShown());
		// The non-head titles shown must equal, in order, the focus-flagged article titles from
		// the server's data file. Only as many are taken as the list shows.
		List<String> shown = new ArrayList<String>(), focus = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i) instanceof Listitem && !"true".equals(((Listitem) list.getItemAtPosition(i)).ishead))
				shown.add(((Listitem) list.getItemAtPosition(i)).title);
		JSONArray articles = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), "UTF-8"))
				.getJSONArray("articles");
		for (int i = 0; i < articles.length() && focus.size() < shown.size(); i++)
			if (articles.getJSONObject(i).optBoolean("focus"))
				focus.add(articles.getJSONObject(i).getString("title"));
		assertEquals(focus, shown);
	}

	@Test
	public void failedRegistrationClosesTheSplashWithTheNetworkErrorToast() throws Exception {
		// With the server stopped, registration fails and the splash must finish with the
		// network_error toast. The finally block restarts the server into the shared field, so
		// later tests and stopServer see a running one.
		server.stop();
		try {
			InitActivity a = launch();
			waitFor(() -> a.isFinishing());
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(a.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		} finally {
			server = ReplacementServer.start();
		}
	}

	@Test
	public void backOnTheSplashAsksBeforeLeaving() throws Exception {
		InitActivity a = launch();
		// Back must open a confirmation dialog without finishing. Only its positive button
		// finishes the splash.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(a.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	private static InitActivity launch() {
		Application app = RuntimeEnvironment.getApplication();
		return Robolectric.buildActivity(InitActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
	}

	private static List<String> names(String type) {
		List<String> names = new ArrayList<String>();
		// Names keep the order select_col returns, up to 100 rows.
		for (part p : DBHelper.getDBHelper().select_col("part_list", part.class, "part_type='" + type + "'", 0, 100))
			names.add(p.part_name);
		return names;
	}

	/** The splash started PushService and MainActivity: gives MainActivity's intent. */
	private static Intent started(InitActivity a) {
		// Each call takes the next recorded start, so the service start is consumed before the
		// activity start is read.
		assertEquals(PushService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
		Intent main = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		return main;
	}
}
