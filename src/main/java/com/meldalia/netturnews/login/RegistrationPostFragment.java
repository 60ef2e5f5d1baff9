/*
 * Shows the information screen after registration. Its one button does what the system Back key
 * would, and any other click is passed to the base fragment.
 */
package com.meldalia.netturnews.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldalia.netturnews.R;
import com.meldalia.netturnews.TransFragment;
import com.meldalia.netturnews.controls.TransAcceptButton;

public class RegistrationPostFragment extends TransFragment implements View.OnClickListener {

    private TransAcceptButton mGoToMessages;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored in the inherited rootView field, not in a local variable.
        rootView = inflater.inflate(R.layout.fragment_registration_post_info, container, false);
        mGoToMessages = (TransAcceptButton) rootView.findViewById(R.id.register_post_goto_messages_btn);
        mGoToMessages.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The title is set on every start, so it is restored when the user returns to this screen.
        setTitle(R.string.register_post_title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_post_goto_messages_btn: {
                // Goes back from this screen, just as the Back key would.
                getActivity().onBackPressed();
                break;
            }
            default: {
                super.onClick(v);
            }
        }
    }
}
