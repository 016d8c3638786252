/*
 * Plays a lesson stream in VideoActivity and follows its state through Robolectric's
 * ShadowVideoView, which records the URI and the last start or pause call. The first test checks
 * that opening the suggest-a-link dialog pauses the video and that dismissing it starts it again.
 * The second fires the completion listener by hand, answers the attendance dialog, and expects the
 * site to open in DarsakWebViewActivity with playback resumed. Both tests start through play(),
 * which prepares the session and passes the stream and lesson link as extras.
 */
package com.dorledor.tawjihi.materials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.materials.activities.DarsakWebViewActivity;
import com.dorledor.tawjihi.materials.activities.VideoActivity;
import com.dorledor.tawjihi.materials.dialogs.AttendanceDialog;
import com.dorledor.tawjihi.feeds.dialogs.AddLinkDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVideoView;

/**
 * M12: a lesson's stream playing, paused by the dialogs it opens and resumed when they close; and
 * M10's attendance prompt at its end.
 */
public class VideoTest extends MaterialsBase {

    /**
     * loadDynamic and signIn run first so they are in place when setup creates the activity. The
     * activity takes the stream from "video" and the lesson page from "link".
     */
    VideoActivity play() {
        loadDynamic();
        signIn("mat-student");
        return Robolectric.buildActivity(VideoActivity.class, new Intent()
                .putExtra("video", "https://darsak.gov.jo/streams/101.m3u8")
                .putExtra("link", "https://darsak.gov.jo/lessons/101")).setup().get();
    }

    @Test
    public void aLessonPlaysAndResumesAfterSuggestingIt() {
        VideoActivity activity = play();
        // START right after setup shows that the activity started playback while it was being
        // created.
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.videoView));
        assertEquals("https://darsak.gov.jo/streams/101.m3u8", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // Tapping addLink must pause the video and show AddLinkDialog; dismissing the dialog must
        // put the state back to START.
        activity.findViewById(R.id.addLink).performClick();
        idle();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        AddLinkDialog dialog = shown(activity, AddLinkDialog.class);
        assertNotNull(dialog);
        dialog.dismiss();
        idle();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void theEndOfALessonAsksForAttendance() {
        VideoActivity activity = play();
        VideoView videoView = activity.findViewById(R.id.videoView);
        ShadowVideoView video = shadowOf(videoView);
        // Pausing first means the final START can only come from the activity resuming playback.
        // Completion is raised by calling the listener directly with a null player, since no media
        // really plays here.
        videoView.pause();
        video.getOnCompletionListener().onCompletion(null);
        idle();
        AttendanceDialog dialog = shown(activity, AttendanceDialog.class);
        // The dialog's login button must start DarsakWebViewActivity, close the dialog and start
        // the video again.
        dialog.getView().findViewById(R.id.login).performClick();
        idle();
        Intent site = started(activity);
        assertEquals(DarsakWebViewActivity.class.getName(), site.getComponent().getClassName());
        assertNull(shown(activity, AttendanceDialog.class));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }
}
