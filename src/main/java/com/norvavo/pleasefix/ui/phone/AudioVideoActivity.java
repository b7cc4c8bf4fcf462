/*
 * Plays one audio or video file named by the launching intent in a VideoView, with a play/pause
 * button, a seek bar and labels for elapsed and remaining time. onCreate reads the extras, sizes
 * the player, sets the source and asks it to start. onPrepared then sets the seek bar range from
 * the duration and starts a background task that reads the position once a second and pushes it to
 * the bar and labels on the UI thread. The task and the view field are shared between the activity
 * callbacks and that task, so onPause cancels the task and clears the view field.
 */
package com.norvavo.pleasefix.ui.phone;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.norvavo.pleasefix.R;

import java.util.Formatter;

@SuppressWarnings("unused")
public class AudioVideoActivity extends Activity implements
		View.OnClickListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {
	private VideoView mVideoView;
	private Button mStartButton, mPlayPause, mCloseDialog, mResizeBtn,mCloseView;
	private String mFileToPlay = "";
	private boolean isFromNotepadActivity;
	private Formatter mFormatter;
	private StringBuilder mFormatBuilder;
	private TextView mCurrentDuration, mLeftDuration;
	private SeekBarUpdaterTask mUpdateSeekBarTask;
	private SeekBar mSeekBar;
	private RelativeLayout mOuterRl,buttonsLayout;
	/**
	 * True while mOuterRl fills its parent; the resize button switches between that state and the
	 * popup size.
	 */
	private boolean isFullScreen;
	/**
	 * mFileType 0 means audio, so there is no resize button and no full-screen layout; mPopWidth
	 * and mPopHeight are the popup size in pixels, 0 when the extras are absent.
	 */
	private int mFileType, mPopHeight, mPopWidth;
	private LinearLayout mBottomControllerLayout;
	/**
	 * Position and duration in milliseconds captured in onPrepared; mEndTime is reused later to
	 * compute the remaining-time label.
	 */
	private int mCurrentTime, mEndTime;
	RelativeLayout outerLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_layout);
		mResizeBtn = (Button) findViewById(R.id.resize_dilaog);
		mOuterRl = (RelativeLayout) findViewById(R.id.relative_layout);
		mStartButton = (Button) findViewById(R.id.video_view_visible_btn);
		mVideoView = (VideoView) findViewById(R.id.video_view);
		mBottomControllerLayout = (LinearLayout) findViewById(R.id.dialog_bottom_layout);
		buttonsLayout = (RelativeLayout)findViewById(R.id.buttons_layout);
		mPlayPause = (Button) findViewById(R.id.playpause);
		mSeekBar = (SeekBar) findViewById(R.id.progress);
		mCloseDialog = (Button) findViewById(R.id.cross_btn);
		mCloseView = (Button)findViewById(R.id.closs_view);
		outerLayout=(RelativeLayout)findViewById(R.id.test_layout);
		mCurrentDuration = (TextView) findViewById(R.id.notepad_file_play_duration);
		mLeftDuration = (TextView) findViewById(R.id.notepad_file_remaining_duration);
		mCloseDialog.setOnClickListener(this);
		mCloseView.setOnClickListener(this);
		mStartButton.setOnClickListener(this);
		mPlayPause.setOnClickListener(this);
		mResizeBtn.setOnClickListener(this);
		mVideoView.setOnPreparedListener(this);
		mSeekBar.setOnSeekBarChangeListener(this);
		
		mVideoView.setOnCompletionListener(this);
		// A missing extra yields the default (null path, false, 0) rather than an exception; the
		// catch only logs.
		try {
			mFileToPlay = getIntent().getStringExtra("FILE_URI"); //provide path of the video
			isFromNotepadActivity = getIntent().getBooleanExtra(
					"isFromNotepadActivity", false);
			mFileType = getIntent().getIntExtra("FILE_TYPE", 0); //provide type of the media type
		} catch (Exception e) {
			Log.i("AudioVideoActivity", "Exception in intent" + e.getMessage());
		}

		// type 0 is audio, which has no resizable video surface
		if (mFileType == 0)
		{
			mResizeBtn.setVisibility(View.GONE);
		}
		
		mCurrentDuration.setTextColor(Color.WHITE);
		mLeftDuration.setTextColor(Color.WHITE);
		mPopWidth = getIntent().getIntExtra("pop_width", 0);//provide in pixel
		mPopHeight = getIntent().getIntExtra("pop_height", 0); //provide in pixel
		// isFullScreen is still false at this point, so any video starts filling its parent on a
		// black backdrop, while audio keeps the layout's own size.
		if (!isFullScreen && mFileType!=0) {
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mOuterRl.getLayoutParams();
			param.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			param.height = RelativeLayout.LayoutParams.MATCH_PARENT;
			mOuterRl.setLayoutParams(param);
			outerLayout.setBackgroundColor(Color.BLACK);
			isFullScreen = true;
		}
		mVideoView.setVisibility(View.VISIBLE);
		if (!isFromNotepadActivity) {
			mVideoView.setVideoPath(mFileToPlay);
		} else {
			mVideoView.setVideoURI(Uri.parse("file://" + mFileToPlay));
		}
		mBottomControllerLayout.setVisibility(View.VISIBLE);
		buttonsLayout.setVisibility(View.VISIBLE);
		try
		{
			// VideoView holds the start request until the player is prepared, and onPrepared then
			// starts the seek-bar task.
			Thread.sleep(100);
			mVideoView.start();
			mVideoView.requestFocus();
		}catch(Exception ex)
		{
			
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.video_view_visible_btn) {
			mBottomControllerLayout.setVisibility(View.VISIBLE);
			buttonsLayout.setVisibility(View.VISIBLE);
			mVideoView.setVisibility(View.VISIBLE);
			mVideoView.setVideoURI(Uri.parse("file://" + mFileToPlay));
			mVideoView.start();
			mVideoView.requestFocus();
			mStartButton.setVisibility(View.GONE);
		} else if (v.getId() == R.id.playpause) {
			// Pausing cancels the polling task so the bar stops moving; resuming creates a new
			// task, because an AsyncTask instance can be executed only once.
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
				mPlayPause
						.setBackgroundResource(R.drawable.img_btn_play_pressed);
				if(mUpdateSeekBarTask!=null)
				{
					mUpdateSeekBarTask.cancel(true);
				}
			} else {
				mPlayPause
						.setBackgroundResource(R.drawable.img_btn_pause_pressed);
					mUpdateSeekBarTask = new SeekBarUpdaterTask();
					mUpdateSeekBarTask.execute();
					mVideoView.start();
			}
		} else if (v.getId() == R.id.resize_dilaog) {
			// Video in popup mode goes full screen; in every other case, including audio, the
			// layout is set to the popup size, centred on a transparent backdrop, e.g. extras 600
			// and 400 give a 600x400 pixel box in the middle.
			if (!isFullScreen && mFileType!=0) {
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mOuterRl.getLayoutParams();
				param.width = RelativeLayout.LayoutParams.MATCH_PARENT;
				param.height = RelativeLayout.LayoutParams.MATCH_PARENT;
				mOuterRl.setLayoutParams(param);
				outerLayout.setBackgroundColor(Color.BLACK); 
				isFullScreen = true;
			} else {
				RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(mPopWidth,mPopHeight);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				mOuterRl.setLayoutParams(params);
				outerLayout.setBackgroundColor(Color.TRANSPARENT);
				isFullScreen = false;
			}
		} else if (v.getId() == R.id.cross_btn || v.getId() == R.id.closs_view) {
			finish();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// The seek bar's max is the duration in ms, so progress values can be passed straight to
		// seekTo; a 95000 ms clip gives max 95000 and a first remaining label of -01:35.
		if(mVideoView != null) {
			mCurrentTime = mVideoView.getCurrentPosition();
			mEndTime = mVideoView.getDuration();
			mSeekBar.setMax(mEndTime);
			mSeekBar.setProgress(mCurrentTime);
			mCurrentDuration.setText("" + getFormattedTime(mCurrentTime));
			mLeftDuration.setText("-" + getFormattedTime(mEndTime - mCurrentTime));
			mUpdateSeekBarTask = new SeekBarUpdaterTask();
			mUpdateSeekBarTask.execute();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mPlayPause.setBackgroundResource(R.drawable.img_btn_play_pressed);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags made during playback seek at once; the labels show the position from
		// before the seek until the next task update.
		if (fromUser && mVideoView.isPlaying()) {
			int position = mVideoView.getCurrentPosition();
			mCurrentDuration.setText("" + getFormattedTime(position));
			mLeftDuration.setText(getFormattedTime(mEndTime - position));
			Log.d("progress", "" + progress);
			Log.d("duration", "" + position);
			mVideoView.seekTo(progress);
			mVideoView.start();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Seeks to the final thumb position on release, which also covers drags made while paused.
		mVideoView.seekTo(seekBar.getProgress());
	}

	/**
	 * Truncates to whole seconds and uses h:mm:ss only when at least one hour is reached: 3725999
	 * ms gives 3725 s, so hours 1, minutes 62 % 60 = 2, seconds 5, printed as 1:02:05; 95000 ms
	 * gives 01:35.
	 */
	private String getFormattedTime(int milliSecond) {
		int hours, minutes, seconds, totalSeconds;
		totalSeconds = (milliSecond / 1000);
		seconds = totalSeconds % 60;
		minutes = (totalSeconds / 60) % 60;
		hours = totalSeconds / 3600;
		mFormatBuilder = new StringBuilder();
		// Each call uses a new Formatter, because a Formatter's toString returns all of its output
		// so far and a reused one would add to earlier text.
		mFormatter = new Formatter();
		mFormatBuilder.setLength(0);
		return (hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes,
				seconds) : mFormatter.format("%02d:%02d", minutes, seconds))
				.toString();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mVideoView = (VideoView) findViewById(R.id.video_view);
	}

	/**
	 * Playback state is dropped on pause, not just on destroy, and onResume takes the video view
	 * back. The null check makes the second call from onDestroy do nothing.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		releaseMediaPlayer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseMediaPlayer();
	}

	private void releaseMediaPlayer() {
		if (mVideoView != null) {
			// Cancelling only sets the flag that the polling loop checks once per cycle.
			if (mUpdateSeekBarTask != null&&!mUpdateSeekBarTask.isCancelled()) {
				mUpdateSeekBarTask.cancel(true);
			}
			mVideoView = null;
		}
	}

	/**
	 * Reads the playback position on a worker thread once a second and publishes it;
	 * onProgressUpdate applies it to the bar and both labels on the UI thread.
	 */
	private class SeekBarUpdaterTask extends AsyncTask<Void, Integer, Void> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) {
			// Ends when cancelled or when reading the position throws, for example once the view
			// field has been set to null.
			while (!isCancelled()) {
				int progress = 0;
				try
				{
					progress = mVideoView.getCurrentPosition();
				}catch(Exception ex)
				{
					Log.e("", "doInBackground: "+ex);
					break;
				}
				
				publishProgress(progress);
				SystemClock.sleep(1000);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			Log.i("onProgressUpdate", "" + values[0]);
			mSeekBar.setProgress(values[0]);
			mCurrentDuration.setText(""+getFormattedTime(values[0]));
			// Remaining time is duration minus position, e.g. 95000 - 30000 = 65000 ms, shown as
			// 01:05.
			mLeftDuration.setText(""+getFormattedTime(mEndTime-values[0]));
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}
}
