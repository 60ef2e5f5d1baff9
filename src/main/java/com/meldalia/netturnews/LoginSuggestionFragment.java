/*
 * Landing screen that offers two choices: the registration button swaps in RegisterUserFragment
 * and the login button swaps in LoginFragment, both through the inherited mSwitchContentCallback.
 * The header text comes from a string resource id passed in the arguments. Whenever the fragment
 * is created, started or shown again, it clears the title and hides the add-message button.
 */
package com.meldalia.netturnews;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldalia.netturnews.controls.TransAcceptButton;
import com.meldalia.netturnews.login.LoginFragment;

public class LoginSuggestionFragment extends TransFragment implements View.OnClickListener {
    /**
     * Argument key whose value must be a string resource id; it is read with getInt and resolved
     * with getString.
     */
    public static final String ARGS_HEADER_TEXT_RED_ID = "sugestion_content_text_res_id";

    private TextView mTopHeaderTextContainer;
    private TransAcceptButton mGoToLogin;
    private TransAcceptButton mGoToTestWeb;

    private String mTopHeaderText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_login_sugesstion, container, false);
        mGoToTestWeb = (TransAcceptButton) rootView.findViewById(R.id.sug_test_30days_btn);
        mGoToTestWeb.setOnClickListener(this);
        mGoToLogin = (TransAcceptButton) rootView.findViewById(R.id.sug_test_login_btn);
        mGoToLogin.setOnClickListener(this);
        mTopHeaderTextContainer = (TextView) rootView.findViewById(R.id.subs_top_header_text);

        Bundle args = getArguments();
        if (args != null && args.containsKey(ARGS_HEADER_TEXT_RED_ID)) {
            // Without the argument, mTopHeaderText stays null and setText leaves the header empty.
            mTopHeaderText = getString(args.getInt(ARGS_HEADER_TEXT_RED_ID));
        }
        mTopHeaderTextContainer.setText(mTopHeaderText);

        setTitle("");
        hideAddMessageButton();
        return rootView;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sug_test_30days_btn:
                RegisterUserFragment register = new RegisterUserFragment();
                mSwitchContentCallback.switchContent(this, register);
                break;
            case R.id.sug_test_login_btn:
                LoginFragment login = new LoginFragment();
                mSwitchContentCallback.switchContent(this, login);
                break;
            // Clicks from any other view go to the base class handler.
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onStart() {
        setTitle("");
        hideAddMessageButton();
        super.onStart();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only the shown case restores state; nothing is done when the fragment becomes hidden.
        if (!hidden) {
            hideAddMessageButton();
            setTitle("");
        }
    }
}
