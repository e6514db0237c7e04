/*
 * Opens each activity declared in the package's manifest with a full Robolectric setup and checks
 * that it has a content view. One intent carries every extra the screens read: an article item and
 * list, a picture item, a weibo post, a share name, a page url and a video path. That lets the
 * same extras serve all screens. An exception in setup ends the test. A missing content view fails
 * with the activity's class name as the message.
 */
package com.rennetor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.ellavel.entity.Listitem;
import com.ellavel.entity.PicItem;
import com.ellavel.weibo.WeiboItemInfor;

import java.util.ArrayList;
import java.util.Date;

import static org.junit.Assert.assertNotNull;

/** Every activity of the manifest opens with its layout, resources and views. */
public class OpenScreensTest extends ServerTest {
	@Test
	public void everyActivityOfTheManifestOpens() throws Exception {
		ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo("com.rennetor", PackageManager.GET_ACTIVITIES).activities;
		Listitem item = new Listitem();
		item.nid = "1";
		item.title = "t";
		ArrayList<Listitem> items = new ArrayList<Listitem>();
		items.add(item);
		PicItem picture = new PicItem();
		picture.nid = "1";
		WeiboItemInfor post = new WeiboItemInfor();
		post.setCreated_at(new Date());
		post.setText("t");
		post.setName("n");
		post.setSource("s");
		for (ActivityInfo info : activities) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(info.name))
					.putExtra("item", item).putExtra("items", items).putExtra("content", picture)
					.putExtra("weoboInfo", post).putExtra("sname", "sina").putExtra("url", "http://app.example/")
					.putExtra("path", "http://app.example/v.mp4");
			Activity a = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent)
					.setup().get();
			assertNotNull(info.name, a.findViewById(android.R.id.content));
		}
	}
}
