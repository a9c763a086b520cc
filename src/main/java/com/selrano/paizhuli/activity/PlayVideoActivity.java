/*
 * Plays the video named by the "path" extra in a VideoView with media controls, starting at once,
 * and shows the "title" extra when it is not empty. With an empty path only an error dialog
 * appears, and the views are never set up. Playback errors are reported as toasts for a few known
 * codes.
 */
package com.selrano.paizhuli.activity;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.andbase.library.app.base.AbBaseActivity;
import com.andbase.library.util.AbStrUtil;
import com.andbase.library.util.AbToastUtil;
import com.selrano.paizhuli.R;

/**
 * 视频播放
 *
 */
public class PlayVideoActivity extends AbBaseActivity {
	private Context context;
	private VideoView videoView;
	private ImageButton backButton;
	private TextView titleView;
	
	private String title;
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_video);
		// Used for the error toasts shown from the player's callback.
		context = this.getBaseContext();
		
		// 视频数据
		path = getIntent().getStringExtra("path");
		title = getIntent().getStringExtra("title");
		
		// With an empty path the back button gets no listener and nothing plays.
		if (AbStrUtil.isEmpty(path)) {
			new SweetAlertDialog(PlayVideoActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText("错误")
					.setContentText("视频地址错误！").show();
		} else {
			initViews();
		}
	}
	
	/**
	 * 初始化视图
	 */
	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		if (!AbStrUtil.isEmpty(title)) titleView.setText(title);
		
		backButton = (ImageButton) findViewById(R.id.ibtn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlayVideoActivity.this.finish();
			}
		});
		
		videoView = (VideoView) findViewById(R.id.videoView);
		videoView.setVideoPath(path);
		videoView.setMediaController(new MediaController(this));
		// Nothing happens at the end of playback; the screen stays open.
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {}
		});
		
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Server death, or an unknown error with an I/O or time-out extra, gets a toast;
				// other codes get none.
				if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
					AbToastUtil.showToast(context, "网络服务错误！");
				} else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
					if (extra == MediaPlayer.MEDIA_ERROR_IO) {
						AbToastUtil.showToast(context, "网络文件错误！");
					} else if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
						AbToastUtil.showToast(context, "网络超时！");
					}
				}
				// Returning false tells VideoView the error was not handled, so its own error
				// handling still runs after the toast.
				return false;
			}
		});
		videoView.start();
	}
}
