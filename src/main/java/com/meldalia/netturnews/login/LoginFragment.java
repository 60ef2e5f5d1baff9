/*
 * Drives the login screen: it validates the login and password fields, sends a login request and
 * uses the reply to decide where the user goes next. Credentials can come from the fragment
 * arguments or from the activity's saved parameters, with the password already hashed; onResume
 * then fills the fields and presses login by itself. LoginRequest locks the form when it is
 * created and unlocks it when the request finishes. The reply is handled through the fragment's
 * Handler: it is stored as the current user and then leads to a subscription popup, the
 * notification list, the talk window or the last category. mNextGoTo and mNextGoToArgs carry the
 * push target from the bundles to that final switch.
 */
package com.meldalia.netturnews.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.meldalia.netturnews.Constants;
import com.meldalia.netturnews.IMainFragment;
import com.meldalia.netturnews.InvocationHandlerStartMainFragment;
import com.meldalia.netturnews.NetturNewsApp;
import com.meldalia.netturnews.R;
import com.meldalia.netturnews.RegisterUserFragment;
import com.meldalia.netturnews.SubscriptionEndingFragment;
import com.meldalia.netturnews.TransFragment;
import com.meldalia.netturnews.TransFragmentActivity;
import com.meldalia.netturnews.TransMainActivity;
import com.meldalia.netturnews.UserManager;
import com.meldalia.netturnews.controls.TransAcceptButton;
import com.meldalia.netturnews.controls.TransButton;
import com.meldalia.netturnews.controls.TransEditText;
import com.meldalia.netturnews.controls.TransValidationSummary;
import com.meldalia.netturnews.db.DatabaseManager;
import com.meldalia.netturnews.db.model.User;
import com.meldalia.netturnews.helpers.CryptHelper;
import com.meldalia.netturnews.helpers.LogsHelper;
import com.meldalia.netturnews.helpers.NetworkHelper;
import com.meldalia.netturnews.library.validation.FormValidation;
import com.meldalia.netturnews.requests.ErrorCodes;
import com.meldalia.netturnews.requests.ServiceCall;
import com.meldalia.netturnews.requests.ServiceRequestAbstractAsync;
import com.meldalia.netturnews.requests.ServiceResponse;

import java.lang.reflect.Proxy;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends TransFragment implements View.OnClickListener, View.OnKeyListener, ILoginFragment {
    /**
     * Zapytanie logowania uzytkownika.
     */
    public static class LoginRequest extends ServiceRequestAbstractAsync<LoginResponseModel> {

        /**
         * Fragment whose form is locked while the request runs; it may be null, and only an
         * ILoginFragment is locked or unlocked.
         */
        private final TransFragment mTargetFragment;

        public LoginRequest(TransFragment login_fragment, String transId, String password, boolean passIsCrypted, ServiceResponse.OnResponseReady<ServiceResponse<LoginResponseModel>> callback) {
            // The password always travels as a hash. When passIsCrypted is false, the plain text
            // goes through CryptHelper.getMD5EncryptedString first. Both values are Uri-encoded so
            // characters such as & or spaces cannot break the query string.
            super("https://login.example/android.message.rst?act=login&user=" + Uri.encode(transId) + "&pass=" + Uri.encode((passIsCrypted) ? password : CryptHelper.getMD5EncryptedString(password)), callback);

            mTargetFragment = login_fragment;

            // Zablokowanie UI aby nie mozna bylo tworzyc kolejnych zapytan
            if (mTargetFragment != null && mTargetFragment instanceof ILoginFragment) {
                ((ILoginFragment) mTargetFragment).EnableLoadingStateOnButton(true);
            }
        }

        @Override
        public LoginResponseModel parseResponse(JSONObject response) throws JSONException {

            // daysRemain is optional and defaults to 0. name, mail and isTest are required, so a
            // reply missing any of them makes getString or getInt throw JSONException.
            return new LoginResponseModel(response.getString("name"), response.getString("mail"), response.getInt("isTest"), (response.has("daysRemain")) ? response.getInt("daysRemain") : 0);
        }

        @Override
        public void responseReady() {
            Log.e("OnResponse", "FINISH response");
            LogsHelper.d(Constants.FLOW_PUSHES, "LOGIN FINISH response");

            // Odblokowanie UI aby mozna bylo tworzyc kolejne zapytania
            if (mTargetFragment != null && mTargetFragment instanceof ILoginFragment) {
                ((ILoginFragment) mTargetFragment).EnableLoadingStateOnButton(false);
            }
        }
    }

    private TransAcceptButton tbLogin;
    private TransButton tbRegister;
    private TransButton tbPasswordRecovery;
    private TransEditText teUsername;
    private TransEditText tePassword;

    private FormValidation formValidation;
    private TransFragment.SaveParams mSaveParams;
    private Context mContext;

    /**
     * True when the password field holds an already hashed value from a bundle; LoginRequest then
     * sends it without hashing it again.
     */
    private Boolean password_is_crypted = false;

    /**
     * Screen to open after a successful login. Only NOTIFICATION_LIST and TALK lead anywhere other
     * than the default LAST_CATEGORY switch.
     */
    private AfterOpenGoToEnum mNextGoTo;
    private Object mNextGoToArgs; // Paczka notyfikacji z push'a
    private boolean mArgumentsApplied = false; // argumenty logują automatycznie tylko przy pierwszym wznowieniu

    View rootView;

    /**
     * Reply callbacks are posted through this handler, so their UI work runs on the looper of the
     * thread that created the fragment.
     */
    private final Handler handler = new Handler();

    @Override
    public void onResume() {
        super.onResume();

        super.setTitle(R.string.loginHeaderTitle);

        // Rebuilt on every resume. IWantEmailOrTransId must run after this line because it casts
        // formValidation and attaches the login validators to it.
        formValidation = new LoginFormValidation(getActivity());
        IWantEmailOrTransId();

        // Saved params from the activity take priority. The arguments are used only once, and only
        // when nothing is saved. Login clears the saved params, so a later resume with nothing
        // saved does not repeat the automatic login.
        Bundle data_to_apply = mSaveParams.get();

        if (data_to_apply == null && !mArgumentsApplied) {
            data_to_apply = getArguments();
            mArgumentsApplied = true;
        }

        if (data_to_apply != null) {
            // onCreateView keeps the two fields in local variables, so these members can still be
            // null here and are looked up from rootView.
            if (teUsername == null) {
                teUsername = (TransEditText) rootView.findViewById(R.id.tedLogin);
            }

            if (tePassword == null) {
                tePassword = (TransEditText) rootView.findViewById(R.id.tedPassword);
            }

            if (tbLogin == null) {
                tbLogin = (TransAcceptButton) rootView.findViewById(R.id.tbLogin);
            }

            String transId = (String) data_to_apply.get("transId");
            String password = (String) data_to_apply.get("password");

            LogsHelper.d(Constants.FLOW_PUSHES, "LonResume " + data_to_apply.keySet().toString());
            // Jesli w bundle'ie nie ma notyfiakcji to znaczy ze zwykle wejscei i przekierowanie do
            // domyslnej kategorii
            if (data_to_apply.containsKey(InvocationHandlerStartMainFragment.GOTO_NOTIFICATIONS)) {
                mNextGoTo = AfterOpenGoToEnum.NOTIFICATION_LIST;
                mNextGoToArgs = data_to_apply.getSerializable("pushData");
            } else if (data_to_apply.containsKey(InvocationHandlerStartMainFragment.GOTO_TALK_WINDOW)) {
                mNextGoTo = AfterOpenGoToEnum.TALK;
                mNextGoToArgs = data_to_apply.getBundle("pushData");

            } else {
                mNextGoTo = AfterOpenGoToEnum.NONE;
                mNextGoToArgs = null;
            }

            // Passwords taken from a bundle are treated as already hashed.
            password_is_crypted = true;

            teUsername.setText(transId);
            teUsername.setInputType(InputType.TYPE_CLASS_PHONE);
            tePassword.setText(password);

            // Goes through the same path as a tap, so the validators still run before Login is
            // called.
            onClick(tbLogin);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            super.setTitle(R.string.loginHeaderTitle);
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement TransFragment.SaveParams, or this cast throws
        // ClassCastException. The context is kept so reply handling can still reach the activity
        // when getActivity() returns null.
        mSaveParams = (TransFragment.SaveParams) activity;
        mContext = activity;
    }

    @Override
    public void onStop() {
        ((TransFragmentActivity) getActivity()).hideSoftKeyboard();
        super.onStop();
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_login, container, false);

        tbLogin = (TransAcceptButton) rootView.findViewById(R.id.tbLogin);
        tbLogin.setOnClickListener(this);

        tbRegister = (TransButton) rootView.findViewById(R.id.tbRegister);
        tbRegister.setOnClickListener(this);

        tbPasswordRecovery = (TransButton) rootView.findViewById(R.id.tbPasswordForget);
        tbPasswordRecovery.setOnClickListener(this);

        // These locals shadow the fields of the same name, which stay null until onResume looks
        // them up.
        TransEditText teUsername = (TransEditText) rootView.findViewById(R.id.tedLogin);
        teUsername.setInputType(InputType.TYPE_CLASS_PHONE);

        TransEditText tePassword = (TransEditText) rootView.findViewById(R.id.tedPassword);
        tePassword.setOnKeyListener(this);
        tePassword.setTypeface(Typeface.DEFAULT);

        // Here the arguments only prefill the fields and the push target; the automatic login
        // happens in onResume. With arguments but no transId, password_is_crypted keeps its
        // current value. Without arguments, the password is treated as plain text.
        Bundle data_to_apply = getArguments();

        if (data_to_apply != null) {
            if (data_to_apply.get("transId") != null) {
                String transId = (String) data_to_apply.get("transId");
                String password = (String) data_to_apply.get("password");

                teUsername.setText(transId);
                tePassword.setText(password);

                LogsHelper.d(Constants.FLOW_PUSHES, "LCV " + data_to_apply.keySet().toString());

                // Jesli w bundle'ie nie ma notyfiakcji to znaczy ze zwykle wejscei i przekierowanie do
                // domyslnej kategorii
                if (data_to_apply.containsKey(InvocationHandlerStartMainFragment.GOTO_NOTIFICATIONS)) {
                    mNextGoTo = AfterOpenGoToEnum.NOTIFICATION_LIST;
                    mNextGoToArgs = data_to_apply.getSerializable("pushData");
                } else if (data_to_apply.containsKey(InvocationHandlerStartMainFragment.GOTO_TALK_WINDOW)) {
                    mNextGoTo = AfterOpenGoToEnum.TALK;
                    mNextGoToArgs = data_to_apply.getBundle("pushData");
                } else {
                    mNextGoTo = AfterOpenGoToEnum.NONE;
                    mNextGoToArgs = null;
                }

                password_is_crypted = true;
            }
        } else {
            password_is_crypted = false;
        }

        //Ustawia informację dla trackera
        Tracker t = ((NetturNewsApp) NetturNewsApp.getAppContext()).getTracker(
            NetturNewsApp.TrackerName.APP_TRACKER);

        t.setScreenName(Constants.GoogleTrackers.ACTIVITY_LOGIN);
        t.send(new HitBuilders.AppViewBuilder().build());

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tbLogin:
                // The button is handed to formValidation.onClick before isValid is read, and Login
                // runs only when isValid returns true.
                formValidation.onClick(v);

                if (formValidation.isValid()) {
                    Login(password_is_crypted);
                }
                break;

            case R.id.tbRegister:
                mSwitchContentCallback.switchContent(this, new RegisterUserFragment());
                break;

            case R.id.tbPasswordForget:
                mSwitchContentCallback.switchContent(this, new PasswordRecoveryFragment());
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // ILoginFragment
    ///////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void EnableLoadingStateOnButton(Boolean is_loading) {
        // The Boolean is unboxed here, so passing null throws NullPointerException.
        if (is_loading) {
            tbLogin.enableLoadingState();
            EnableInputControls(false);
        } else {
            tbLogin.disableLoadingState();
            EnableInputControls(true);
        }
    }

    private void EnableInputControls(Boolean is_enable) {
        // Guards against a reply that finishes after the fragment is detached, when getActivity()
        // would return null.
        if (isAdded() && getActivity() != null) {
            TransEditText teLogin = (TransEditText) getActivity().findViewById(R.id.tedLogin);
            TransEditText tePassword = (TransEditText) getActivity().findViewById(R.id.tedPassword);

            if (teLogin != null) {
                teLogin.setFocusableInTouchMode(is_enable);
                teLogin.setFocusable(is_enable);

                // Focus goes back to the login field only when the form is unlocked.
                if (is_enable) {
                    teLogin.requestFocus();
                }
            }
            if (tePassword != null) {
                tePassword.setFocusableInTouchMode(is_enable);
                tePassword.setFocusable(is_enable);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////	
    // Private methods
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Logowanie uzytkownika.
     * 
     * @param passIsCrypted
     */
    private void Login(boolean passIsCrypted) {
        // Reads the views through the activity, so the fragment must be attached when this runs.
        TransEditText teLogin = (TransEditText) getActivity().findViewById(R.id.tedLogin);
        TransEditText tePassword = (TransEditText) getActivity().findViewById(R.id.tedPassword);

        // Only the login is trimmed; the password is sent exactly as typed.
        final String turId = teLogin.getText().toString().trim();
        final String password = tePassword.getText().toString();

        if (mSaveParams != null) {
            // Po to aby saved_data_bundle nie wskazywał juz do wczesniej zapisanych danych, dlatego przypisuje NULL
            Bundle data_to_apply = getArguments();

            if (data_to_apply != null) {
                if (data_to_apply.containsKey("password")) {
                    String password_1 = data_to_apply.getString("password", "");
                    // If the field no longer matches the password from the arguments, the user has
                    // edited it, so it is plain text again and LoginRequest will hash it. For
                    // example, the arguments hold a stored hash and the user types a new password:
                    // passIsCrypted becomes false.
                    if (!password_1.equals(password)) {
                        passIsCrypted = false;
                        password_is_crypted = false;
                    }
                }

                LogsHelper.d(Constants.FLOW_PUSHES, "Login " + data_to_apply.keySet().toString());

                // Jesli w bundle'ie nie ma notyfiakcji to znaczy ze zwykle wejscei i przekierowanie do domyslnej kategorii
                if (data_to_apply.containsKey(InvocationHandlerStartMainFragment.GOTO_NOTIFICATIONS)) {
                    mNextGoTo = AfterOpenGoToEnum.NOTIFICATION_LIST;
                    mNextGoToArgs = data_to_apply.getSerializable("pushData");
                } else if (data_to_apply.containsKey(InvocationHandlerStartMainFragment.GOTO_TALK_WINDOW)) {
                    mNextGoTo = AfterOpenGoToEnum.TALK;
                    mNextGoToArgs = data_to_apply.getBundle("pushData");

                }
            }

            // Clears the saved params so a later onResume does not replay these credentials.
            mSaveParams.set(null);
        }

        Log.d("MD5", turId);

        // Copied into a final local because the anonymous callback captures it and the parameter
        // may have been reassigned above.
        final boolean passCrypted = passIsCrypted;

        // Without a network, no request is made. The lock is taken only in the LoginRequest
        // constructor, so the form stays usable.
        if (NetworkHelper.isNetworkAvailable()) {
            ServiceCall.callService(new LoginRequest(LoginFragment.this, turId, password, passCrypted, new ServiceResponse.OnResponseReady<ServiceResponse<LoginResponseModel>>() {

                @Override
                public void responseReady(final ServiceResponse<LoginResponseModel> response) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Falls back to the context kept in onAttach when the fragment is no
                            // longer attached.
                            TransFragmentActivity act = (TransFragmentActivity) ((getCallingActivity() == null) ? mContext : getCallingActivity());

                            act.hideSoftKeyboard();

                            switch (response.getStatus()) {
                                case OK:
                                    Log.d("ONRESPONSE OK", "OK");

                                    User loggedUser = new User();

                                    loggedUser.setTurId(turId);
                                    loggedUser.setName(response.getGenericResponse().getName());
                                    loggedUser.setEmail(response.getGenericResponse().getEmail());
                                    // Only 1 counts as a test account; any other value is stored
                                    // as false.
                                    loggedUser.setIsTest(response.getGenericResponse().getIsTest() == 1);
                                    loggedUser.setDaysRemain((response.getGenericResponse().getDaysRemain()));

                                    // The stored field depends on whether the password that was
                                    // sent was already the hash.
                                    if (passCrypted) {
                                        loggedUser.setMD5Password(password);
                                    } else {
                                        loggedUser.setPassword(password);
                                    }

                                    loggedUser.setUseNotifications(UserManager.isUserUseNotifications(loggedUser.getTurId()));

                                    // Both steps must succeed. Because of the && short-circuit,
                                    // setCurrentUser is never called if saving to the database
                                    // fails; in that case an error is logged and no navigation
                                    // happens.
                                    if (DatabaseManager.getInstance().getUserDao().addOrUpdate(loggedUser)
                                            && UserManager.getInstance().setCurrentUser(loggedUser)) {
                                        // A remaining-days value equal to either popup constant
                                        // shows the subscription popup and returns, so the push
                                        // target is not used.
                                        if (loggedUser.getDaysRemain() == Constants.POPUP_SUBSCRIPTION_ENDS_1_DAYS) {
                                            SubscriptionEndingFragment.goToPopUp(act, loggedUser.getIsTest(), loggedUser.getDaysRemain());
                                            return;
                                        } else if (loggedUser.getDaysRemain() == Constants.POPUP_SUBSCRIPTION_ENDS_2_DAYS) {
                                            SubscriptionEndingFragment.goToPopUp(act, loggedUser.getIsTest(), loggedUser.getDaysRemain());
                                            return;
                                        } else {
                                            Activity callingActivity = (getCallingActivity() == null) ? (Activity) mContext : getCallingActivity();

                                            LogsHelper.d(Constants.FLOW_PUSHES, "2b " + String.valueOf(mNextGoTo));
                                            if (LoginFragment.this.mNextGoTo == AfterOpenGoToEnum.NOTIFICATION_LIST) {
                                                LogsHelper.d(Constants.FLOW_PUSHES, "2c Switch NOTIFICATION LIST: " + String.valueOf(mNextGoTo));

                                                // The dynamic proxy over TransMainActivity's
                                                // interfaces only serves to call getMainFragment
                                                // through InvocationHandlerStartMainFragment, which
                                                // receives the target. The notification list gets
                                                // null as its argument, while the talk branch gets
                                                // mNextGoToArgs. These two branches pass the context
                                                // kept in onAttach; the default branch passes
                                                // callingActivity.
                                                IMainFragment fragImp = (IMainFragment) Proxy.newProxyInstance(TransMainActivity.class.getClassLoader(), TransMainActivity.class.getInterfaces(), new InvocationHandlerStartMainFragment((Activity) mContext, AfterOpenGoToEnum.NOTIFICATION_LIST, null));

                                                ((TransFragment.OnSwitchContent) callingActivity).replaceContent(fragImp.getMainFragment());
                                            } else if (LoginFragment.this.mNextGoTo == AfterOpenGoToEnum.TALK) {
                                                LogsHelper.d(Constants.FLOW_PUSHES, "2c Switch TALK: " + String.valueOf(mNextGoTo));

                                                IMainFragment fragImp = (IMainFragment) Proxy.newProxyInstance(TransMainActivity.class.getClassLoader(), TransMainActivity.class.getInterfaces(), new InvocationHandlerStartMainFragment((Activity) mContext, AfterOpenGoToEnum.TALK, mNextGoToArgs));

                                                ((TransFragment.OnSwitchContent) callingActivity).replaceContent(fragImp.getMainFragment());
                                            } else {
                                                IMainFragment fragImp = (IMainFragment) Proxy.newProxyInstance(TransMainActivity.class.getClassLoader(), TransMainActivity.class.getInterfaces(), new InvocationHandlerStartMainFragment(callingActivity, AfterOpenGoToEnum.LAST_CATEGORY, null));

                                                ((TransFragment.OnSwitchContent) callingActivity).replaceContent(fragImp.getMainFragment());
                                            }
                                        }
                                    } else {
                                        LogsHelper.e("ONRESPONSE OK", "Blad zapisu zalogowanego uzytkownika");
                                    }
                                    break;

                                case ERR:
                                    // Any error first clears the current user. For
                                    // ACCOUNT_EXPIRED, the raw reply text is parsed again only to
                                    // read isTest, and the popup is shown with -1 days. If that
                                    // parse fails, the error code text is shown instead.
                                    UserManager.getInstance().unsetCurrentUser();

                                    if (response.getErrorCodeResponse() == ErrorCodes.ACCOUNT_EXPIRED) {
                                        try {
                                            JSONObject obj = new JSONObject(response.getResponseText());

                                            boolean isTest = obj.getInt("isTest") == 1;

                                            SubscriptionEndingFragment.goToPopUp(act, isTest, -1);
                                        } catch (JSONException e) {
                                            showValidationInfo(response.getErrorCodeResponse().toString());
                                        }
                                    } else {
                                        showValidationInfo(response.getErrorCodeResponse().toString());
                                    }

                                    LogsHelper.e("ONRESPONSE ERR", response.getErrorCodeResponse().toString());
                                    break;

                                case NO_RESPONSE_CODE:
                                    // A reply without a status code is reported to the user as
                                    // UNKNOWN_ERROR.
                                    showValidationInfo(ErrorCodes.UNKNOWN_ERROR.toString());
                                    LogsHelper.e("ONRESPONSE NO_RESPONSE_CODE", response.toString());
                                    break;
                            }
                        }
                    });
                }

                @Override
                public void responseReady() {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            EnableLoadingStateOnButton(false);
                        }
                    });
                }
            }));
        } else {
            ShowValidationMessage(R.string.error_no_internet_connection);
        }

    }

    private void showValidationInfo(String err_code) {
        ShowValidationMessage(err_code);
    }

    /**
     * Returns getActivity(), which is null once the fragment is detached; callers then fall back
     * to mContext.
     */
    private Activity getCallingActivity() {
        return getActivity();
    }

    /**
     * Wyświetlenie komunikatu walidacji.
     * 
     * @param string_id Identyfikator tekstu komunikatu.
     */
    public void ShowValidationMessage(int string_id) {
        TransValidationSummary tvSummaryValidation = ((TransValidationSummary) getActivity().findViewById(R.id.tvSummaryValidation));
        // The message is dropped if the summary view is not in the activity's current layout.
        if (tvSummaryValidation != null) {
            tvSummaryValidation.setText(getString(string_id));
            tvSummaryValidation.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wyświetlenie komunikatu walidacji.
     * 
     * @param string Treść do wyświetlenia.
     */
    public void ShowValidationMessage(String string) {
        TransValidationSummary tvSummaryValidation = ((TransValidationSummary) getActivity().findViewById(R.id.tvSummaryValidation));
        if (tvSummaryValidation != null) {
            tvSummaryValidation.setText(string);
            tvSummaryValidation.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Gives the login field a phone keypad and the username hint, and swaps its validators for the
     * required and TRANS_ID checks. It runs from onResume after formValidation has been rebuilt.
     */
    private void IWantEmailOrTransId() {
        TextView tedLogin = (TextView) getActivity().findViewById(R.id.tedLogin);

        tedLogin.setHint(R.string.loginUsernameHint);
        tedLogin.setInputType(InputType.TYPE_CLASS_PHONE);

        ((LoginFormValidation) formValidation).VaildateTransId();
    }


    //Reakcja na klikniecie Enter w polu hasla
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        // Only key-down is handled, so one press does not log in twice. Enter and D-pad center
        // follow the same validate-then-login path as the button and consume the event; other keys
        // return false and fall through to default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    formValidation.onClick(tbLogin);

                    if (formValidation.isValid()) {
                        Login(password_is_crypted);
                    }

                    return true;
                default:
                    break;
            }
        }

        return false;
    }
}
