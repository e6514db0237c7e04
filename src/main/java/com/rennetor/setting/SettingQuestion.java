/*
 * Lists fixed question-and-answer pairs in a ListView through an inner adapter. The adapter fills
 * its list once, in its constructor, and getView reads rows from it by position, so the list is
 * complete before the ListView asks for rows. The back button and the back key both close the
 * screen.
 */
package com.rennetor.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rennetor.R;

import java.util.ArrayList;
import java.util.List;

/**常见问题
 */
public class SettingQuestion extends Activity {
	private Activity context;
	private ListView listview = null;
	private QuestionListAdapter list_adapter = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.st_question);
		context = this;
		findView();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	public void findView() {
		listview = (ListView) findViewById(R.id.infomationlist);
		ImageView btnBack = (ImageView)findViewById(R.id.back);
		btnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				SettingQuestion.this.finish();
			}});
		list_adapter = new QuestionListAdapter(context);
		listview.setAdapter(list_adapter);
	}
	/**
	 * Backs the list with an in-memory List of Question entries; nothing is added after
	 * construction, so getCount stays at the seven entries built in initData.
	 */
	public class QuestionListAdapter extends BaseAdapter {

		private Activity context;
		private List<Question> list;

		public QuestionListAdapter(Activity activity) {
			context = activity;
			initData();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are the positions, which stays consistent because the list never changes.
			return position;
		}

		@Override
		public View getView(int pos, View v, ViewGroup parent) {
			// A recycled row view is reused as is; its background and both texts are reset below,
			// so no state from an earlier row survives.
			if (v == null) {
				v = LayoutInflater.from(context).inflate(R.layout.listitem_question, null);
			}
			View layout = v.findViewById(R.id.item_layout);
			// Rows alternate by position parity: position 0 is white, position 3 takes the
			// question_bg color.
			if(pos % 2 == 0){//白色
				layout.setBackgroundColor(context.getResources().getColor(R.color.white)); 
			}else{//灰色
				layout.setBackgroundColor(context.getResources().getColor(R.color.question_bg));
			}
			
			TextView questionView = (TextView) v.findViewById(R.id.item_question);
			TextView answerView = (TextView) v.findViewById(R.id.item_answer);
			questionView.setText(list.get(pos).qustion);
			answerView.setText(list.get(pos).answer);
			return v;
		}
		/**
		 * The same Question variable is reassigned to a new object before each add, so each list
		 * entry is a distinct instance.
		 */
		private void initData() {
			list = new ArrayList<Question>();
			Question q = new Question();
			q.qustion = "Q：一般操作性说明";
			q.answer = "A：1.点击资讯或专题栏目右上角的i，可以打开“更多功能”，进行设置。\n"+
					"      2.点击屏幕顶部可以迅速返回页面顶端。";
			list.add(q);
			
			q = new Question();
			q.qustion = "Q：怎样隐藏内文上下栏";
			q.answer = "A：在“更多功能”里，把“内页全屏”设置为“on”，在浏览文章时单击屏幕任意位置即可隐藏上下功能栏了。";
			list.add(q);
			
			q = new Question();
			q.qustion = "Q：关于分享";
			q.answer = "A：分享前，请在“更多功能”的“分享设置”中，设置好您用于分享的新浪微博、腾讯微博或者人人网账号。";
			list.add(q);
			
			q = new Question();
			q.qustion = "Q：为什么我看不到微博的评论？";
			q.answer = "A：在您查看更多微博评论前，请先在“分享设置”中，设置您的新浪微博账号。";
			list.add(q);
			
			q = new Question();
			q.qustion = "Q：在文章中如何选择特定的文字？";
			q.answer = "A：用手指按住您想选择的文字，直至出现文字选择指示，选好后就可以进行拷贝和分享的操作了。";
			list.add(q);
			
			q = new Question();
			q.qustion = "Q：怎么反映客户端的问题？";
			q.answer = "A：您可以在“更多功能”的“意见反馈”中输入您的意见。不要忘记留下您的邮箱以便我们及时给您回复。"
					+ "您还可以在周一至周五的工作时间，拨打01000000000向我们直接反馈您的问题。";
			list.add(q);
			
			q = new Question();
			q.qustion = "Q：关于父母必读";
			q.answer = "A：《父母必读》杂志，唯一一个连续3次获得国家期刊奖的育儿杂志。从生命的新起点到每一个关键期，全程养育顾问。以人文精神，分享多彩养育文化；以科学态度，引领智慧育儿生活。";
			list.add(q);
		}
	}

	/**
	 * Plain holder for one row's question text and answer text.
	 */
	private class Question {
		public String qustion;//问题
		public String answer;//答案
	}
}
