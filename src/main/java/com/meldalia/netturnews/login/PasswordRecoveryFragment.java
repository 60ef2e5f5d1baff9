/*
 * Drives the password recovery screen: the user enters an id, and tapping send or pressing Enter
 * validates it and sends it to the recovery service. Each resume rebuilds the form validation,
 * clears the field and reinstalls its validators. If the saved params, or the fragment arguments
 * on the first resume only, carry a "transId", the field is filled and submitted automatically.
 * The request puts the button into loading state and locks the field. Replies go through a Handler
 * to re-enable them, show the decrypted e-mail and close the screen, or show an error in the
 * validation summary.
 */
package com.meldalia.netturnews.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.meldalia.netturnews.Constants;
import com.meldalia.netturnews.NetturNewsApp;
import com.meldalia.netturnews.R;
import com.meldalia.netturnews.TransFragment;
import com.meldalia.netturnews.TransFragmentActivity;
import com.meldalia.netturnews.controls.TransAcceptButton;
import com.meldalia.netturnews.controls.TransEditText;
import com.meldalia.netturnews.controls.TransValidationSummary;
import com.meldalia.netturnews.helpers.ApiCrypter;
import com.meldalia.netturnews.helpers.NetworkHelper;
import com.meldalia.netturnews.library.validation.FormValidation;
import com.meldalia.netturnews.requests.ErrorCodes;
import com.meldalia.netturnews.requests.ServiceCall;
import com.meldalia.netturnews.requests.ServiceRequestAbstractAsync;
import com.meldalia.netturnews.requests.ServiceResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Class responsible for user password recovery functionality
 */
public class PasswordRecoveryFragment extends TransFragment implements View.OnClickListener,
        View.OnKeyListener
{

    /**
     * Source of saved parameters, supplied by the host activity in onAttach; the activity must
     * implement TransFragment.SaveParams or the cast there fails.
     */
    TransFragment.SaveParams mSaveParams;
    private TransAcceptButton tbSend;
    private TransEditText tedLogin;

    /**
     * Created with the fragment, so it posts to the looper of the thread that built it; response
     * callbacks use it to run their UI work there.
     */
    private final Handler handler = new Handler();

    /**
     * Only assigned once onResume has run, and rebuilt on every resume; onClick and onKey use it.
     */
    FormValidation formValidation;
    private boolean mArgumentsApplied = false; // arguments send the request only on the first resume


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mSaveParams = (TransFragment.SaveParams) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setTitle(R.string.passwordRecoveryTitle);


        View rootView = inflater.inflate(R.layout.fragment_password_recovery, container, false);

        tbSend = ((TransAcceptButton) rootView.findViewById(R.id.recovery_password_send_btn));
        tbSend.setOnClickListener(this);

        tedLogin = ((TransEditText) rootView.findViewById(R.id.recovery_password_tur_id));
        tedLogin.setText("");
        tedLogin.setHint(R.string.loginUsernameHint);
        // The phone input type brings up a numeric keypad for the id.
        tedLogin.setInputType(InputType.TYPE_CLASS_PHONE);

        tedLogin.setOnKeyListener(this);

        // Reports a screen view for this screen to the app's analytics tracker each time the view
        // is created.
        Tracker mTracker = ((NetturNewsApp) NetturNewsApp.getAppContext()).getTracker(NetturNewsApp.TrackerName.APP_TRACKER);
        mTracker.setScreenName(Constants.GoogleTrackers.ACTIVITY_PASSWORD_RECOVERY);
        mTracker.send(new HitBuilders.AppViewBuilder().build());

        return rootView;
    }


    @Override
    public void onResume()
    {

        super.onResume();

        super.setTitle(R.string.passwordRecoveryTitle);

        //new form validation for fragment
        formValidation = new PasswordRecoveryFormValidation(getActivity());

        // Must run after formValidation is assigned, because it casts that field to install
        // validators. It also clears the field, so earlier text survives only through the saved
        // params below.
        IWantTransId();

        //restore params from Bundle
        Bundle savedParams = mSaveParams.get();
        // Saved params take precedence. The fragment arguments are used at most once, so coming
        // back to this screen later does not resend a request built from them.
        if (savedParams == null && !mArgumentsApplied)
        {
            savedParams = getArguments();
            mArgumentsApplied = true;
        }

        if (savedParams != null)
        {
            if (tedLogin == null)
            {
                tedLogin = ((TransEditText) rootView.findViewById(R.id.recovery_password_tur_id));
            }

            if (tbSend == null)
            {
                tbSend = ((TransAcceptButton) rootView.findViewById(R.id.recovery_password_send_btn));
            }

            String userTransId = (String) savedParams.get("transId");
            tedLogin.setText(userTransId);
            tedLogin.setInputType(InputType.TYPE_CLASS_PHONE);

            // Submits as if send were tapped: validation runs, and if it passes the recovery
            // request goes out without user action.
            onClick(tbSend);
        }

    }

    @Override
    public void onStart()
    {
        super.setTitle(R.string.passwordRecoveryTitle);
        super.onStart();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the send button is handled here. formValidation.onClick runs the checks on the
        // registered field, and the request is sent only if isValid then reports success.
        switch (v.getId()) {
            case R.id.recovery_password_send_btn:
                formValidation.onClick(v);
                if (formValidation.isValid()) {
                    ChangePassword();
                }
                break;
        }
    }

    /**
     * Resets the id field to empty with a phone keyboard and reinstalls its validators. It finds
     * the field through the activity, so the fragment's view must already be attached.
     */
    public void IWantTransId() {
        TextView tedLogin = ((TextView) getActivity().findViewById(R.id.recovery_password_tur_id));
        tedLogin.setText("");
        tedLogin.setInputType(InputType.TYPE_CLASS_PHONE);
        ((PasswordRecoveryFormValidation) formValidation).VaildateTransId();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        boolean eventHandled = false;

        // Only the key-down of Enter or D-pad centre is consumed, doing the same as tapping send.
        // Every other key, and those keys' key-up, returns false, so default handling still
        // applies.
        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
            {
                formValidation.onClick(tbSend);
                if (formValidation.isValid())
                {
                    ChangePassword();
                }

                eventHandled = true;
            }
        }

        return eventHandled;
    }

    /**
     * Switches the send button between loading and normal and locks or unlocks the id field to
     * match, so the id cannot be edited while a request is in flight.
     */
    public void EnableLoadingStateOnButton(Boolean enable) {
        if (enable) {
            tbSend.enableLoadingState();
            EnableInputControls(false);

        }
        else {
            tbSend.disableLoadingState();
            EnableInputControls(true);
        }
    }

    private void EnableInputControls(Boolean enable) {
        // Callbacks can arrive after the fragment has left its activity, so the lookup is skipped
        // when it is not added. When re-enabled, the field also takes focus back.
        if (isAdded() && getActivity() != null) {

            TransEditText teUsername = ((TransEditText) getActivity().findViewById(R.id.recovery_password_tur_id));
            if (teUsername != null) {
                teUsername.setFocusableInTouchMode(enable);
                teUsername.setFocusable(enable);
                if (enable)
                {
                    teUsername.requestFocus();
                }
            }
        }
    }




    /**
     * Reads the trimmed id, hides the keyboard and, if a network is available, sends the recovery
     * request. Otherwise it only shows the no-connection message, and no loading state is entered.
     */
    public void ChangePassword() {
       TransEditText teUsername = ((TransEditText) getActivity().findViewById(R.id.recovery_password_tur_id));

        String turId = teUsername.getText().toString().trim();

        ((TransFragmentActivity) getActivity()).hideSoftKeyboard();

        if (NetworkHelper.isNetworkAvailable()) {
            // Building the request already puts the button into loading state (see the request
            // constructor). The UI work in the callbacks below is posted through handler.
            ServiceCall.callService(new PasswordRecoveryRequest(this, turId, new ServiceResponse.OnResponseReady<ServiceResponse<JSONObject>>() {
                @Override
                public void responseReady() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            EnableLoadingStateOnButton(false);
                        }
                    });
                }

                @Override
                public void responseReady(final ServiceResponse<JSONObject> response) {
                    switch (response.getStatus()) {
                        case OK: {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The reply's "mail" field is encrypted. It is decrypted
                                        // with ApiCrypter and decoded as UTF-8 to show which
                                        // address the recovery went to. Any failure is only
                                        // logged, so the screen still closes below.
                                        String cryptedEmail = response.getGenericResponse().getString("mail");
                                        ApiCrypter apiCrypter = new ApiCrypter();
                                        String email = new String(apiCrypter.decrypt(cryptedEmail), "UTF-8");
                                        Toast.makeText(getActivity(), getResources().getString(R.string.password_recovery_statusOK_text,email), Toast.LENGTH_LONG).show();
                                        Toast.makeText(getActivity(), getResources().getString(R.string.password_recovery_statusOK_text,email), Toast.LENGTH_LONG).show();
                                    } catch (Exception e) {
                                        Log.e("Exception", "Error: " + e.toString());
                                    }
                                    try {
                                        // Leaves the recovery screen after success; any exception
                                        // thrown here is ignored.
                                        getActivity().onBackPressed();
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            // This log runs at once on the callback's own thread, not inside the
                            // posted runnable.
                            Log.e("ONRESPONSE OK", response.getGenericResponse().toString());
                            break;
                        }
                        case ERR: {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // A BAD_USER_WRONG_PASS code gets a specific unknown-user
                                    // message; every other error code gets one generic message.
                                    if (response.getErrorCodeResponse() == ErrorCodes.BAD_USER_WRONG_PASS) {
                                        showValidationInfo(NetturNewsApp.getAppContext().getString(R.string.error_password_recovery_bad_user));
                                    } else {
                                        showValidationInfo(NetturNewsApp.getAppContext().getString(R.string.error_password_recovery_other));
                                    }
                                }
                            });
                            Log.e("ONRESPONSE ERR", response.getErrorCodeResponse().toString());
                            break;
                        }
                        // Only logged; nothing is shown to the user in this branch.
                        case NO_RESPONSE_CODE: {
                            Log.e("ONRESPONSE NO_RESPONSE_CODE", response.toString());
                            break;
                        }
                    }
                }

            }));
        }
        else {
            ShowValidationMessage(R.string.error_no_internet_connection);
        }
    }

    /**
     * Recovery request for one user id. Its constructor switches the caller's button into loading
     * state, so loading begins as soon as the request object exists.
     */
    private class PasswordRecoveryRequest extends ServiceRequestAbstractAsync<JSONObject> {
        private final PasswordRecoveryFragment mpassword_fragment;

        /**
         * Create PasswordRecoveryRequest based on passed username
         *
         * @param password_fragment PasswordRecoveryFragment caller
         */
        protected PasswordRecoveryRequest(PasswordRecoveryFragment password_fragment, String turId, ServiceResponse.OnResponseReady<ServiceResponse<JSONObject>> response_callback) {
            // The id is URL-encoded so characters such as spaces or '&' cannot alter the query
            // string.
            super("http://api.example/android.password.rst?act=password&user=" + encodeQueryParam(turId), response_callback);
            mpassword_fragment= password_fragment;
            mpassword_fragment.EnableLoadingStateOnButton(true);
        }

        @Override
        public JSONObject parseResponse(JSONObject response) throws JSONException {
            // The JSON reply is passed through unchanged; ChangePassword's callback reads its
            // fields.
            return response;
        }

        @Override
        public void responseReady() {
            Log.e("OnResponse", "FINISH response");
            if (mpassword_fragment!= null) {
                mpassword_fragment.EnableLoadingStateOnButton(false);
            }
        }
    }


    /**
     * Encodes in application/x-www-form-urlencoded form with UTF-8, e.g. "12 34&x" becomes
     * "12+34%26x". Every Java platform must support UTF-8, so the checked exception is only
     * rethrown unchecked.
     */
    private static String encodeQueryParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Delegates to the String overload of ShowValidationMessage.
     */
    private void showValidationInfo(String message) {
        ShowValidationMessage(message);
    }

    /**
     * Puts the message into the screen's validation summary and makes it visible; if the activity
     * has no such view, nothing is shown.
     */
    public void ShowValidationMessage(int string_id) {
        TransValidationSummary validationsummary = ((TransValidationSummary) getActivity().findViewById(R.id.recovery_password_validation));
        if (validationsummary != null) {
            validationsummary.setText(getString(string_id));
            validationsummary.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same as the resource-id overload, but takes text that is already resolved.
     */
    public void ShowValidationMessage(String string) {
        TransValidationSummary validationsummary = ((TransValidationSummary) getActivity().findViewById(R.id.recovery_password_validation));
        if (validationsummary != null) {
            validationsummary.setText(string);
            validationsummary.setVisibility(View.VISIBLE);
        }
    }

}
