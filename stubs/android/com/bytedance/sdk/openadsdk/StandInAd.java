// Stand-in for the ad SDK's ad material: the content of one stand-in ad, made from its AdSlot.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * No ad server is here, so each ad's texts, images and extras are derived from the request: the
 * code id, the accepted image size, the reward and the media extra.
 */
class StandInAd {
    /** Landing-page ads: the stand-in promotes no app, so nothing is ever downloaded. */
    static final int INTERACTION_LANDING_PAGE = 3;

    /** The context the loader was made with (the app's, in this project). */
    final Context context;
    final AdSlot slot;
    final int index;

    StandInAd(Context context, AdSlot slot, int index) {
        this.context = context;
        this.slot = slot;
        this.index = index;
    }

    String title() {
        return "Ad " + slot.codeId + "#" + (index + 1);
    }

    String description() {
        return "Stand-in creative " + slot.imageWidth + "x" + slot.imageHeight + " for " + slot.codeId;
    }

    TTImage image() {
        return new TTImage(slot.imageWidth, slot.imageHeight, "stand-in://ad/" + slot.codeId + "/" + index + ".png");
    }

    List<FilterWord> filterWords() {
        List<FilterWord> words = new ArrayList<>();
        words.add(new FilterWord("1", "Not interested"));
        words.add(new FilterWord("2", "Seen too often"));
        words.add(new FilterWord("3", "Source: " + slot.codeId));
        return words;
    }

    Map<String, Object> mediaExtraInfo() {
        Map<String, Object> info = new HashMap<>();
        info.put("code_id", slot.codeId);
        info.put("media_extra", slot.mediaExtra);
        info.put("user_id", slot.userId);
        return info;
    }

    /** The ad as shown: a plain grey block with the title (there is no creative art). */
    TextView makeView() {
        TextView view = new TextView(context);
        view.setText(title() + "\n" + description());
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.LTGRAY);
        view.setTextColor(Color.BLACK);
        return view;
    }

    /** Runs action once, when the view is (or gets) attached to a window, i.e. shown. */
    static void whenShown(final View view, final Runnable action) {
        if (view.isAttachedToWindow()) {
            view.post(action);
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                action.run();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }
}
