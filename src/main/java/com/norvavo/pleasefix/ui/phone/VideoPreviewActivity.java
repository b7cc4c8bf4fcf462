/*
 * Full-screen player for one local video: a VideoView with playback controls plays the path from
 * the PREVIEW_VIDEO_URL extra, and the activity finishes when playback completes, returning the
 * user to the previous screen.
 */
package com.norvavo.pleasefix.ui.phone;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.norvavo.pleasefix.R;
import com.norvavo.pleasefix.util.Constants;

/**
 * Plays the recorded video whose path is the preview_video_url extra, and closes when it ends.
 */
public class VideoPreviewActivity extends Activity {

	private VideoView mVideoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_preview);
		mVideoView = (VideoView) findViewById(R.id.preview_video_view);
		mVideoView.setMediaController(new MediaController(this));
		// The listener is set before start, so even a very short video closes the activity when it
		// ends.
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		mVideoView.setVideoPath(getIntent().getStringExtra(Constants.PREVIEW_VIDEO_URL));
		// The video is played as soon as the path set above is prepared, with no tap needed.
		mVideoView.start();
	}
}
