package com.ss.union.login.sdk.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.union.core.util.BackPressHost;
import com.ss.union.core.util.ResourceHelper;
import com.ss.union.login.sdk.activity.MobileActivity;

/**
 * The anti-addiction notice that ends play (MobileActivity flow 18), worded by the "type" extra:
 * 201/202 the curfew for a player with or without real-name, 203 the trial of a player without
 * real-name is over, 204 a minor's time for today is used up, 205 the guest was refused and the
 * real-name form closed, 206 the account must pass real-name. Back is ignored; the only button
 * closes the game.
 */
public class PayFragment extends Fragment implements BackPressHost.BackPressListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ResourceHelper resources = ResourceHelper.getInstance();
        View layout = inflater.inflate(resources.getIdentifier("layout", "lg_anti_addiction_notice"), container, false);
        int type = getArguments().getInt(MobileActivity.TYPE_KEY);
        TextView message = layout.findViewById(resources.getIdentifier("id", "lg_notice_msg"));
        // The text is chosen by resource name from the type; for example type 204 uses
        // lg_anti_addiction_notice_204.
        message.setText(resources.getIdentifier("string", "lg_anti_addiction_notice_" + type));
        layout.findViewById(resources.getIdentifier("id", "lg_notice_exit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitGame();
            }
        });
        return layout;
    }

    private void exitGame() {
        Activity activity = getActivity();
        if (activity != null) {
            // Closes every activity of the task before the process goes.
            activity.finishAffinity();
        }
        // Runs even when the activity is already gone, so the button always ends the game.
        Process.killProcess(Process.myPid());
    }

    @Override
    public boolean onBackPressed() {
        // true consumes the back key, so the notice cannot be dismissed that way.
        return true;
    }
}
