/*
 * Walks a list of announcements given through the arguments. The position field starts at the
 * argument value and moves on with each confirm tap. showCurrent renders the entry at that
 * position, or sets RESULT_OK and finishes the activity once the list is used up. The first render
 * happens in onActivityCreated, after the super call, so the activity already exists when
 * showCurrent uses it.
 */
package com.ss.union.login.sdk.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.union.core.util.ResourceHelper;
import com.ss.union.login.sdk.model.AnnounceInfo;

import java.util.ArrayList;

import lightgame.core.common.module.storage.db.PlayCountStore;

/**
 * Shows the announcements of MobileActivity flow 13 one after another; confirming the last one
 * finishes the activity. Each one shown has its show time recorded, which GameSdk's rate filter
 * reads before the next showing.
 */
public class AnnounceFragment extends BaseLoginFragment {
    private static final String ANNOUNCES_KEY = "announces";
    private static final String POSITION_KEY = "announce_position";

    private ArrayList<AnnounceInfo> announces;
    /**
     * Index of the entry on screen; it may equal the list size, which means all were shown.
     */
    private int position;
    private TextView contentView;

    public static AnnounceFragment newInstance(ArrayList<AnnounceInfo> announces, int position) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(ANNOUNCES_KEY, announces);
        args.putInt(POSITION_KEY, position);
        AnnounceFragment fragment = new AnnounceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values come from the Bundle that newInstance builds; a missing list stays null and
        // makes showCurrent finish at once.
        announces = getArguments().getParcelableArrayList(ANNOUNCES_KEY);
        position = getArguments().getInt(POSITION_KEY, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ResourceHelper res = ResourceHelper.getInstance();
        View view = inflater.inflate(res.getIdentifier("layout", "lg_fragment_announce"), container, false);
        contentView = view.findViewById(res.getIdentifier("id", "lg_announce_content"));
        view.findViewById(res.getIdentifier("id", "lg_announce_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advancing before showCurrent makes the tap on the last entry take the finish
                // branch: with 2 entries, taps move 0 to 1, then 1 to 2, which ends the activity.
                position++;
                showCurrent();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showCurrent();
    }

    /** Shows the announcement at position, or finishes when none is left. */
    private void showCurrent() {
        Activity activity = getActivity();
        // Also covers an empty list: position 0 with size 0 finishes without showing anything.
        if (announces == null || position >= announces.size()) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
            return;
        }
        AnnounceInfo info = announces.get(position);
        // titleView comes from the base class and may be absent, so the title is only set when it
        // exists.
        if (titleView != null) {
            titleView.setText(info.title);
        }
        contentView.setText(info.content);
        // The time is stored under the announcement id as text when the entry is shown, not when
        // it is confirmed.
        PlayCountStore.getInstance(activity).setShowTime(String.valueOf(info.id), System.currentTimeMillis());
    }
}
