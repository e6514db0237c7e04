/*
 * Plays the media named by the "path" extra in a full-screen VideoView with standard playback
 * controls, and closes itself when playback completes.
 */
package com.rennetor.player;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

import com.rennetor.R;

/**
 * 播放extra "path"的视频或音频(m3u8/mp4/mp3地址)，放完后关闭。
 */
public class VideoPlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.player_main);
		VideoView vv = (VideoView) findViewById(R.id.vv);
		vv.setMediaController(new MediaController(this));
		// Finishing on completion returns to the calling screen without needing a button.
		vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		vv.setVideoURI(Uri.parse(getIntent().getStringExtra("path")));
		// Calling start before preparation is done is accepted by VideoView, which begins playing
		// once the media is ready.
		vv.start();
	}
}
