/*
 * Plays one video whose address comes from the "url" argument, and titles the screen with the file
 * name that ChatUtils extracts from that address. onActivityCreated runs findViews, initViews and
 * initData in that order. The listeners and the action-bar close entry are wired first, then a
 * MediaController is attached and the URI is loaded. An overlay play button starts playback, and
 * the video view's play and pause callbacks hide or show it.
 */
package com.lorneza.app.fragment.more;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;

import com.lorneza.app.R;
import com.lorneza.app.view.CustomVideoView;

import mobi.brisatia.mobile.base.BaseContentFragment;
import mobi.brisatia.mobile.base.FragmentInfo;
import mobi.brisatia.mobile.sdk.chat.ChatUtils;

public class PlayerFragment extends BaseContentFragment {
    private CustomVideoView videoView;
    private MediaController mediaController;
    private String videoUrl;
    private ImageView playButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Stays null if no arguments are supplied; initViews and initData both use this value.
            this.videoUrl = getArguments().getString("url");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews(getView());
        initViews(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_player, container, false);
    }

    @Override
    protected void findViews(View parent) {
        this.videoView = (CustomVideoView) parent.findViewById(R.id.videoView);
        this.playButton = (ImageView) parent.findViewById(R.id.image_videoview_play);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitle(ChatUtils.getFileNameClearPrefix(this.videoUrl));
        this.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the overlay at once instead of waiting for the onPlay callback.
                PlayerFragment.this.playButton.setVisibility(8);
                PlayerFragment.this.videoView.start();
            }
        });
        // The close entry finishes the whole activity instead of popping only this fragment.
        getCustomActionBar().setLeftMenu(17, R.string.action_menu_close, R.drawable.actionbar_clear_dark, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerFragment.this.getActivity().finish();
            }
        });
        this.videoView.setPlayPauseListener(new CustomVideoView.PlayPauseListener() {
            @Override
            public void onPlay() {
                PlayerFragment.this.playButton.setVisibility(8);
            }

            @Override
            public void onPause() {
                PlayerFragment.this.playButton.setVisibility(0);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The controller and the video view are bound in both directions, so its transport
        // controls operate this view and the view can show the controller.
        this.mediaController = new MediaController(getActivity());
        this.mediaController.setMediaPlayer(this.videoView);
        this.videoView.setMediaController(this.mediaController);
        this.videoView.setVideoURI(Uri.parse(this.videoUrl));
        this.videoView.requestFocus();
    }

    @Override
    protected FragmentInfo getNavigtionUpToFragment() {
        return null;
    }

    @Override
    public void onDestroyView() {
        // Removes the close entry added in initViews before the view goes, so the action bar does
        // not keep a listener that finishes this fragment's activity.
        getCustomActionBar().clearLeftMenu();
        super.onDestroyView();
    }
}
