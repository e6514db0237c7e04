/*
 * A deprecated list fragment that shows the comments of the item whose id is mId. It pulls pages
 * from the comment API and shows name, content and date in each row. After each update it passes
 * the loaded Data to an optional OnReflashTotal listener. It reads nothing from the database, and
 * a click on a row does nothing.
 */
package com.ellavel.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellavel.R;
import com.ellavel.dao.JsonDao;
import com.ellavel.entity.Data;
import com.ellavel.entity.Items;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@Deprecated
public class ArticleCommentListFragment extends ListFragment<Items> {
	private static final String KEY_CONTENT = "ArticleCommentListFragment:mId";
	private String mId;

	public void setOnReflashTotal(OnReflashTotal reflash) {
		mOnReflashTotal = reflash;
	}
	public OnReflashTotal getOnReflashTotal() {
		return mOnReflashTotal;
	}

	private OnReflashTotal mOnReflashTotal;

	Drawable defaultimage;
	View listhead;

	/**
	 * Stores the id and also passes it to the inherited init.
	 */
	public static ArticleCommentListFragment newInstance(String type) {// 创建
		ArticleCommentListFragment tf = new ArticleCommentListFragment();
		tf.mId = type;
		tf.init(type);
		return tf;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saved under KEY_CONTENT so onCreateView can restore mId after the system recreates the
		// fragment.
		outState.putString(KEY_CONTENT, mId);
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containers, Bundle savedInstanceState) {
		// The saved id is used only when mId is null, that is when the system recreated this
		// fragment, so an id set by newInstance wins.
		if ((mId == null) && (savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
			mId = savedInstanceState.getString(KEY_CONTENT);
		}
		return super.onCreateView(inflater, containers, savedInstanceState);
	}

	@Override
	public void onUpdate() {
		super.onUpdate();
		// The listener is optional and receives the inherited data field, whose date holds the
		// comment total.
		if (mOnReflashTotal != null) {
			mOnReflashTotal.onReflash(data);
		}
	}

	@Override
	public void onfindView(View view) {
		getResources();
		setSecond(false);
		setNotDataCoast(R.string.no_data_comments);// 设置暂无留言
	}

	@Override
	public Data getDataFromNet(String Url, String oldtype, int page, int count, boolean isfirst, String parttype) throws Exception {// 到网上去拉数据

		// The offset skips whole pages, e.g. page 2 with count 20 asks for offset 40 and count 20.
		return getJsonStringAbreast(getResources().getString(R.string.main_url) + "/api_v2.php?action=commentlist" + "&id=" + mId + "&offset=" + (page * count) + "&count=" + count);// 拉去网络数据
	}

	/**
	 * Unlike JsonDao's version, this one requires a "totals" string and stores it in d.date, and
	 * it keeps single quotes in content. A reply without "totals" throws.
	 */
	public static Data getJsonStringAbreast(String url) throws Exception {// 去数据
		Data d = new Data();
		String response = JsonDao.getInfo(url);
		JSONObject root = new JSONObject(response);
		JSONArray comments = root.getJSONArray("list");
		String totals = root.getString("totals");
		ArrayList al = new ArrayList();
		int count = comments.length();
		for (int i = 0; i < count; i++) {
			JSONObject comment = comments.getJSONObject(i);
			Items item = new Items();
			item.title = comment.getString("name");
			item.des = comment.getString("content");
			item.other = comment.getString("adddate");
			al.add(item);
		}
		d.list = al;
		d.date = totals;
		return d;
	}

	@Override
	public Data getDataFromDB(String oldtype, int page, int count) throws Exception {// 从数据库去数据

		return null;
	}

	public interface OnReflashTotal {
		void onReflash(Data data);
	}

	@Override
	public View getListHeadview(Items item) {
		return null;
	}

	@Override
	public View getListItemview(View itemView, Items item, int position) {
		// The recycled row is reused, and a new one is inflated only when none is given.
		if (itemView == null) {
			itemView = LayoutInflater.from(getActivity()).inflate(R.layout.article_comment_items, null);
		}
		TextView title = (TextView) itemView.findViewById(R.id.article_comment_title);
		TextView content = (TextView) itemView.findViewById(R.id.article_comment_des);
		TextView time = (TextView) itemView.findViewById(R.id.article_comment_time);
		String des = item.des;
		// Missing content, or the literal text "null", is shown as an empty line.
		if (des == null || "null".equals(des)) {
			des = "";
		}
		content.setText(des);
		title.setText(item.title);
		time.setText(item.other);
		return itemView;
	}

	@Override
	public void itemClick(Items item, int position) {

	}
}
