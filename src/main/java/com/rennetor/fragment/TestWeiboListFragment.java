/*
 * Shows a list of Weibo posts on top of ListFragment. newInstance passes a part string to init,
 * and the saved-state bundle carries that string across recreation. getListItemview fills each row
 * through a holder kept in the row's tag, and loads images through the shared image worker; a
 * retweeted post appears in a nested block. Rows come from getDataFromNet, and getDataFromDB
 * returns null. Tapping a row sends the post to MyWeiboInfoActivity.
 */
package com.rennetor.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennetor.R;
import com.rennetor.ui.MyWeiboInfoActivity;
import com.ellavel.app.ShareApplication;
import com.ellavel.dao.DataSource;
import com.ellavel.entity.Data;
import com.ellavel.fragment.ListFragment;
import com.ellavel.weibo.WeiboImageView;
import com.ellavel.weibo.WeiboItemInfor;

import java.text.SimpleDateFormat;

public class TestWeiboListFragment extends ListFragment<WeiboItemInfor> {
	Drawable defaultimage;
	View listhead;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containers, Bundle savedInstanceState) {
		// parttype is read back from the bundle only when it is still null, so a value already set
		// through init is kept.
		if (parttype == null && savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
			parttype = savedInstanceState.getString(KEY_CONTENT);
		}
		return super.onCreateView(inflater, containers, savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// KEY_CONTENT ties this write to the read in onCreateView; both must use the same key.
		outState.putString(KEY_CONTENT, this.parttype);
	}

	/**
	 * 构建一个fragment
	 * 
	 * @param part
	 * @return
	 */
	public static ListFragment<WeiboItemInfor> newInstance(String part) {
		TestWeiboListFragment tf = new TestWeiboListFragment();
		tf.init(part);
		return tf;
	}
	private static final String KEY_CONTENT = "TestWeiboListFragment:parttype";

	/**
	 * The pattern shows creation times to the minute, with no seconds and no zone.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@Override
	public void onfindView(View view) {
		getResources();
		setSecond(false);
	}

	//listview item点击事件触发的方法
	@Override
	public void itemClick(WeiboItemInfor item, int position) {
		Intent intent = new Intent(getActivity(), MyWeiboInfoActivity.class);

		Bundle bundle = new Bundle();
		// The post travels as a Serializable extra under the key "weoboInfo", so the receiving
		// activity must read that exact spelling.
		bundle.putSerializable("weoboInfo", item);

		intent.putExtra("sname", "sina");
		intent.putExtras(bundle);
		startActivity(intent);
	}

	//获取ListView 头部布局
	@Override
	public View getListHeadview(WeiboItemInfor item) {
		return null;
	}

	//获取ListView item 布局
	@Override
	public View getListItemview(View view, WeiboItemInfor info, int position) {
		// A new row is inflated and its child views are looked up once, then stored in the tag; a
		// reused row takes them back from the tag instead of searching again.
		Viewitem holder = null;
		if (view == null) {
			view = LayoutInflater.from(getActivity()).inflate(R.layout.wb_list_items, null);
			holder = new Viewitem();
			holder.create_time = (TextView) view.findViewById(R.id.wb_create_time);
			holder.nopic = (ImageView) view.findViewById(R.id.wb_no_pc);
			holder.user_img = (ImageView) view.findViewById(R.id.wb_user_img);
			holder.user_name = (TextView) view.findViewById(R.id.wb_user_name);
			holder.text = (TextView) view.findViewById(R.id.wb_text);
			holder.text_img = (WeiboImageView) view.findViewById(R.id.myimageview);
			holder.retweeted = (LinearLayout) view.findViewById(R.id.wv_retweeted);
			holder.status = (TextView) view.findViewById(R.id.wb_status);
			holder.img = (WeiboImageView) view.findViewById(R.id.wb_img);
			holder.source = (TextView) view.findViewById(R.id.wb_source);
			holder.ccount = (TextView) view.findViewById(R.id.wb_pinglun_count);
			holder.rcount = (TextView) view.findViewById(R.id.wb_zhuanfa_count);
			holder.zf_username = (TextView) view.findViewById(R.id.wb_zf_username);
			view.setTag(holder);
		} else {
			holder = (Viewitem) view.getTag();
		}
		if (info != null) {
			String img = info.getThumbnail_pic();
			// When the thumbnail is null or empty, the picture view and nopic are hidden.
			// Otherwise downImg loads the thumbnail and makes the picture view visible again, and
			// setImg gets both the thumbnail and the middle-size URL.
			if (!"".equals(img) && img != null) {
				downImg(holder.text_img.txt_view, holder.text_img, info.getThumbnail_pic(), "thumb_");				
				holder.text_img.setImg(info.getThumbnail_pic(), info.getBmiddle_pic());
				holder.nopic.setVisibility(View.VISIBLE);
			} else {
				holder.text_img.setVisibility(View.GONE);
				holder.nopic.setVisibility(View.GONE);
			}
			ShareApplication.mImageWorker.loadImage(info.getProfile_image_url(), holder.user_img);			
			holder.text_img.isThumb = true;
			holder.img.isThumb = true;			
			holder.user_name.setText(info.getName());
			holder.create_time.setText(sdf.format(info.getCreated_at()));
			holder.text.setText(info.getText());
			// The nested block is shown only when the post has a retweeted item; its name, text
			// and own thumbnail fill those views.
			if (info.getRetweeted() != null) {				
				holder.retweeted.setVisibility(View.VISIBLE);
				holder.zf_username.setText(info.getRetweeted().getName());
				holder.status.setText(info.getRetweeted().getText());
				img = info.getRetweeted().getThumbnail_pic();				
				if (!"".equals(img) && img != null) {
					downImg(holder.img.txt_view, holder.img, info.getRetweeted().getThumbnail_pic(), "thumb_");
					holder.img.setImg(info.getRetweeted().getThumbnail_pic(), info.getRetweeted().getBmiddle_pic());
					holder.nopic.setVisibility(View.VISIBLE);
				} else {
					holder.img.setVisibility(View.GONE);
				}
			} else {
				holder.retweeted.setVisibility(View.GONE);
			}
			holder.ccount.setText(info.getcCount());
			holder.rcount.setText(info.getrCount());
			// Html.fromHtml turns the HTML source into styled text, and joining it to the "来自"
			// prefix keeps only its plain characters.
			holder.source.setText("来自" + Html.fromHtml(info.getSource()));
		}

		return view;
	}

	/**
	 * 加载图片并显示图片控件
	 * 
	 * @param lv
	 * @param mainView
	 * @param url
	 * @param type
	 */
	private void downImg(ImageView lv, WeiboImageView mainView, String url, String type) {
		// downImg does nothing for a null or empty URL, so the view's visibility is left as it
		// was.
		if (!"".equals(url) && url != null) {			
			ShareApplication.mImageWorker.loadImage(url, lv);
			mainView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Holds one row's child views so that binding a reused row skips findViewById.
	 */
	static class Viewitem {
		TextView create_time;
		ImageView user_img;
		TextView user_name;
		TextView text;
		ImageView nopic;
		WeiboImageView text_img;
		TextView status;
		WeiboImageView img;
		TextView source;
		TextView ccount;
		TextView rcount;
		LinearLayout retweeted;
		TextView zf_username;
	}

	@Override
	public Data getDataFromNet(String Url, String oldtype, int page, int count, boolean isfirst, String parttype) throws Exception {
		// The Url and parttype arguments are not used; the endpoint is fixed and already carries
		// count=15 in its query, while page and count are passed on separately.
		return DataSource.weilist_FromNet("http://app.example/wb/api_v2.php?action=weiboinfo&sname=sina&platform=a&count=15&", oldtype, page, count);
	}

	@Override
	public Data getDataFromDB(String oldtype, int page, int count) throws Exception {
		// Returning null means this class provides no local source for the list.
		return null;
	}
}
