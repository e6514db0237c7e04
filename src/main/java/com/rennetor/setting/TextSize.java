/*
 * Lets the user choose one of four reading text sizes, previews each on a sample paragraph, and
 * saves the choice through PerfHelper under the key "set_text". onCreate restores the saved code
 * and highlights the matching button, while onClick writes a new code and updates the preview at
 * once. The stored codes "s", "m", "b" and "bb" map to 14, 16, 18 and 20 sp, and both methods rely
 * on this mapping, so they must stay in step.
 */
package com.rennetor.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennetor.R;
import com.utils.cache.PerfHelper;

public class TextSize extends Activity implements OnClickListener {
    /**
     * The four size buttons show a highlighted drawable (suffix _h) for the current choice and a
     * normal one (_n) for the rest.
     */
    ImageView back, samll, middle, big, huge;
    TextView tvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.st_textsize);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        huge = (ImageView) findViewById(R.id.huge);
        big = (ImageView) findViewById(R.id.big);
        middle = (ImageView) findViewById(R.id.middle);
        samll = (ImageView) findViewById(R.id.samll);
        tvContent = (TextView) findViewById(R.id.textsize_content);
        // Fixed preview text whose size changes as the buttons are tapped.
        tvContent.setText("《父母必读》，以人文精神，分享多彩养育文化；以科学态度，引领智慧育儿生活。孩子、家庭、社会，精挑细选的养育资讯，帮助父母乐享轻松育儿生活。\n《父母必读》，陪伴孩子，陪伴家庭，共同成长。");
        huge.setOnClickListener(this);
        big.setOnClickListener(this);
        middle.setOnClickListener(this);
        samll.setOnClickListener(this);
        // Medium is set as the default before the saved code is read, so a code that matches none
        // of the four branches below leaves the medium button highlighted at 16 sp.
        middle.setBackgroundResource(R.drawable.middle_h);
        tvContent.setTextSize(16);
        String text = PerfHelper.getStringData("set_text");
        // Each branch resets all four backgrounds, so exactly one button ends up highlighted; a
        // plain float passed to setTextSize is read as scaled pixels.
        if (text.equals("s")) {
            huge.setBackgroundResource(R.drawable.huge_n);
            big.setBackgroundResource(R.drawable.big_n);
            middle.setBackgroundResource(R.drawable.middle_n);
            samll.setBackgroundResource(R.drawable.small_h);
            tvContent.setTextSize(14);
        } else if (text.equals("m")) {
            huge.setBackgroundResource(R.drawable.huge_n);
            big.setBackgroundResource(R.drawable.big_n);
            samll.setBackgroundResource(R.drawable.small_n);
            middle.setBackgroundResource(R.drawable.middle_h);
            tvContent.setTextSize(16);
        } else if (text.equals("b")) {
            huge.setBackgroundResource(R.drawable.huge_n);
            big.setBackgroundResource(R.drawable.big_h);
            middle.setBackgroundResource(R.drawable.middle_n);
            samll.setBackgroundResource(R.drawable.small_n);
            tvContent.setTextSize(18);
        } else if (text.equals("bb")) {
            huge.setBackgroundResource(R.drawable.huge_h);
            big.setBackgroundResource(R.drawable.big_n);
            middle.setBackgroundResource(R.drawable.middle_n);
            samll.setBackgroundResource(R.drawable.small_n);
            tvContent.setTextSize(20);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen and returns true so the event is consumed; any other key
        // goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Each size branch saves its code before updating the views, so the choice persists even
        // if the screen closes right after. For example, tapping huge stores "bb", which onCreate
        // later turns back into the huge highlight and 20 sp.
        if (v.getId() == R.id.back) {
            finish();
        } else if (v.getId() == R.id.huge) {
            PerfHelper.setInfo("set_text", "bb");
            huge.setBackgroundResource(R.drawable.huge_h);
            big.setBackgroundResource(R.drawable.big_n);
            samll.setBackgroundResource(R.drawable.small_n);
            middle.setBackgroundResource(R.drawable.middle_n);
            tvContent.setTextSize(20);
        } else if (v.getId() == R.id.big) {
            PerfHelper.setInfo("set_text", "b");
            huge.setBackgroundResource(R.drawable.huge_n);
            big.setBackgroundResource(R.drawable.big_h);
            samll.setBackgroundResource(R.drawable.small_n);
            middle.setBackgroundResource(R.drawable.middle_n);
            tvContent.setTextSize(18);
        } else if (v.getId() == R.id.middle) {
            PerfHelper.setInfo("set_text", "m");
            middle.setBackgroundResource(R.drawable.middle_h);
            huge.setBackgroundResource(R.drawable.huge_n);
            big.setBackgroundResource(R.drawable.big_n);
            samll.setBackgroundResource(R.drawable.small_n);
            tvContent.setTextSize(16);
        } else if (v.getId() == R.id.samll) {
            PerfHelper.setInfo("set_text", "s");
            huge.setBackgroundResource(R.drawable.huge_n);
            big.setBackgroundResource(R.drawable.big_n);
            middle.setBackgroundResource(R.drawable.middle_n);
            samll.setBackgroundResource(R.drawable.small_h);
            tvContent.setTextSize(14);
        }
    }

}
