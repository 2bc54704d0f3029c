/*
 * Plays a video named by navigation2 and opens the details screen once playback completes. The
 * view is found in onViewCreated, and playback starts in onActivityCreated.
 */
package app.fragments;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import app.res.LayoutIds;
import app.res.ResourceIds;

/**
 * Fragment that plays a video and moves on when playback completes.
 */
public class VideoFragment extends DetailFragment {

    private VideoView videoView;
    private String videoExtension = ".mp4";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Paths ending in .mp4, in any letter case, are parsed as URIs directly. Anything else is
        // treated as a theme key whose value names a raw resource in this app's package.
        String videoPath = navigation2.getFgUrl();
        Uri uri;
        if (videoPath.toLowerCase().endsWith(videoExtension)) {
            uri = Uri.parse(videoPath);
        } else {
            String fileName = com.selbero.azimov.model.Theme.getString(videoPath);
            // Only the first case-insensitive match is removed. For example, a theme value of
            // intro.MP4 becomes intro, which is then looked up as a raw resource id.
            fileName = fileName.replaceFirst("(?i)" + videoExtension, "");
            String path = "android.resource://" + getActivity().getPackageName() + "/" + getResources().getIdentifier(fileName, "raw", getActivity().getPackageName());
            uri = Uri.parse(path);
        }

        videoView.setVideoURI(uri);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                openDetails();
            }
        });
        videoView.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragmentVideo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Found here because onViewCreated runs before onActivityCreated, which uses it to start
        // playback.
        videoView = (VideoView) view.findViewById(ResourceIds.videoView);
    }
}
