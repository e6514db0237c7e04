/*
 * Walks the app rather than checking it. It opens the manifest's launcher activity and follows
 * each screen: next taps a view and opens the activity that tap started, and show prints what each
 * screen displays. On the main screen it waits for list rows beyond headers and footers. It then
 * draws the decor view into an ARGB bitmap and writes it as a PNG over the file the first drawable
 * was copied to. The native graphics mode makes that drawing produce real pixels.
 */
package com.rennetor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not a test: run it with -Dtest=Start). Starts the replacement server, opens the
 * manifest's launcher activity, follows the activities it starts, doing the user's part where a
 * screen waits for one (a fresh device: the first run), prints what each screen shows and saves the last one as target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends ServerTest {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// 原生图形库的JNI类表先在主线程里建好（在工作线程里首次建它时进程会中止）
		File png = new File("target/start.png");
		// The copied drawable is decoded only for the side effect the comment above names. The
		// same path is overwritten with the screenshot at the end.
		Files.copy(app.getResources().openRawResource(R.drawable.first), png.toPath(), StandardCopyOption.REPLACE_EXISTING);
		try (FileInputStream in = new FileInputStream(png)) {
			BitmapFactory.decodeFileDescriptor(in.getFD());
		}
		Activity a = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// 每次运行都是首次运行：用户点对话框，再填宝宝信息（预产期选今天，居住地取默认）并提交
		a = next(a, R.id.load_dialog_left);
		tap(a, R.id.baby_birth_text, R.id.st_babyinfo_ok_btn, R.id.baby_addr_text, R.id.st_babyinfo_ok_btn);
		a = next(a, R.id.edit);
		final Activity main = a;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> {
			ListView list = (ListView) main.findViewById(R.id.infomationlist);
			return list != null && list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
		});
		show(main);
		View v = main.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size. The PNG encoder ignores the quality
		// value of 100, since PNG is lossless.
		Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("-> target/start.png");
	}

	static Activity open(Intent intent) throws Exception {
		// The intent must name a component, because the activity class is loaded from it. The
		// looper is drained before printing so posted work is shown.
		Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		show(a);
		return a;
	}

	/** Taps the view, again while the app answers "wait" with a toast, and opens the screen it starts. */
	static Activity next(final Activity a, final int id) throws Exception {
		// The one-element array carries the started intent out of the lambda. Resetting the toasts
		// first means only toasts shown after this tap count. Each such toast is printed and
		// cleared, and the view is tapped again after 300 ms. This repeats until a start is
		// recorded or waitFor's 20 seconds run out.
		final Intent[] started = new Intent[1];
		ShadowToast.reset();
		tap(a, id);
		waitFor(() -> {
			if ((started[0] = shadowOf(a).getNextStartedActivity()) != null)
				return true;
			if (ShadowToast.shownToastCount() > 0) {
				System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
				ShadowToast.reset();
				Thread.sleep(300);
				tap(a, id);
			}
			return false;
		});
		return open(started[0]);
	}

	static void tap(Activity a, int... ids) {
		// The ids are clicked in the given order, and the looper drains after each one so the next
		// view sees the previous tap's effect.
		for (int id : ids) {
			a.findViewById(id).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static void show(Activity a) {
		System.out.println("== " + a.getClass().getName());
		show(a.getWindow().getDecorView(), "   ");
	}

	private static void show(View v, String indent) {
		// A view that is not shown is skipped with its whole subtree. Children of a ListView are
		// indented two more spaces, while other groups keep their indent.
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(indent + ((TextView) v).getText());
		if (v instanceof ListView)
			System.out.println(indent + "[list, " + ((ListView) v).getCount() + " rows]");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				show(((ViewGroup) v).getChildAt(i), v instanceof ListView ? indent + "  " : indent);
	}
}
