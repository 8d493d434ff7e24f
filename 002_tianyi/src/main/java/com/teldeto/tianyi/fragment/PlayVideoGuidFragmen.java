/*
 * Shows a one-button video guide whose button closes nothing itself: it broadcasts the action
 * "PlayVideoGuidClose" through the host activity, leaving any receiver registered for that action
 * to respond.
 */
package com.teldeto.tianyi.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Bind;

import com.teldeto.tianyi.R;
import com.teldeto.tianyi.base.CommonFragment;

public class PlayVideoGuidFragmen extends CommonFragment {

    @Bind(R.id.play_video_guid_ok_btn)
    ImageButton play_video_guid_ok_btn;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_video_guid;
    }

    @Override
    public void initView(View view) {
        play_video_guid_ok_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("PlayVideoGuidClose");
                // getActivity() returns null once the fragment is detached, so this needs the
                // fragment still attached when tapped.
                getActivity().sendBroadcast(intent);
            }
        });
    }
}
