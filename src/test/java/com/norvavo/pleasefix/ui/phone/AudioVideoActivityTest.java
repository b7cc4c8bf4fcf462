/*
 * Checks the media player screen opened with a file path and the video media type. The path must
 * reach the VideoView, playback must start on launch, and the play/pause button must toggle the
 * state. The first test also feeds a duration through the prepared listener to check the seek bar
 * range and the remaining-time label, then closes the screen. The second test checks the button
 * after a pause and resume.
 */
package com.norvavo.pleasefix.ui.phone;

import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.norvavo.pleasefix.R;
import com.norvavo.pleasefix.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioVideoActivityTest {

    @Test
    public void playsTheGivenFileAndPausesOnTheButton() {
        ActivityController<AudioVideoActivity> controller = Robolectric.buildActivity(AudioVideoActivity.class,
                new Intent().putExtra("FILE_URI", "/sdcard/pleasefix/clip.mp4").putExtra("FILE_TYPE", Constants.MEDIA_TYPE_VIDEO)).setup();
        AudioVideoActivity activity = controller.get();
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.video_view));
        // The FILE_URI extra is a plain path and must reach the VideoView unchanged.
        assertEquals("/sdcard/pleasefix/clip.mp4", video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        activity.findViewById(R.id.playpause).performClick();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());

        // The seek bar counts milliseconds. The looper stays unidled while the seek bar updater
        // runs: under Robolectric its one-second sleep does not wait.
        video.setDuration(95000);
        // The prepared listener is fired by hand, which is when the activity reads the duration
        // set on the shadow.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(95000, ((SeekBar) activity.findViewById(R.id.progress)).getMax());
        // 95000 ms is 95 seconds, so the label shows one minute 35 seconds remaining with a
        // leading minus.
        assertEquals("-01:35", ((TextView) activity.findViewById(R.id.notepad_file_remaining_duration)).getText().toString());
        activity.findViewById(R.id.playpause).performClick();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        activity.findViewById(R.id.cross_btn).performClick();
        assertTrue(activity.isFinishing());
        // Runs the rest of the lifecycle after finish was requested, so the screen is torn down.
        controller.pause().stop().destroy();
    }

    @Test
    public void theButtonsStillWorkAfterTheScreenReturns() {
        ActivityController<AudioVideoActivity> controller = Robolectric.buildActivity(AudioVideoActivity.class,
                new Intent().putExtra("FILE_URI", "/sdcard/pleasefix/clip.mp4").putExtra("FILE_TYPE", Constants.MEDIA_TYPE_VIDEO)).setup();
        // Pausing and resuming first means the button's listener must still work after onPause and
        // onResume.
        controller.pause().resume();
        ShadowVideoView video = shadowOf((VideoView) controller.get().findViewById(R.id.video_view));
        controller.get().findViewById(R.id.playpause).performClick();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
    }
}
