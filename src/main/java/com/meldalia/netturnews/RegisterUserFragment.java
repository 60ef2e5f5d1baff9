/*
 * Collects the registration form, validates it, posts it to the server and, on success, stores the
 * new user locally and moves to the post-registration screen. onCreateView wires the fields, the
 * register button, the regulations link and the company-category spinner, and sends a screen hit;
 * onResume builds the RegisterUserFormValidation that onClick depends on. A valid click splits the
 * full name with the FirstLastNameValidation pattern and calls register, which puts the button
 * into a loading state and queues a Volley StringRequest through RestRequest. The response
 * listener parses JSON and either saves the User and switches content or maps the server error
 * code onto a field; onStop cancels a pending request.
 */
package com.meldalia.netturnews;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.meldalia.netturnews.controls.NNSpinner;
import com.meldalia.netturnews.controls.TransAcceptButton;
import com.meldalia.netturnews.controls.TransEditText;
import com.meldalia.netturnews.controls.TransValidationSummary;
import com.meldalia.netturnews.db.DatabaseManager;
import com.meldalia.netturnews.db.model.User;
import com.meldalia.netturnews.helpers.GoogleAnalyticsHelper;
import com.meldalia.netturnews.helpers.LogsHelper;
import com.meldalia.netturnews.library.validation.FirstLastNameValidation;
import com.meldalia.netturnews.library.validation.FormValidation;
import com.meldalia.netturnews.library.validation.Validation;
import com.meldalia.netturnews.library.validation.ValidationFactory;
import com.meldalia.netturnews.login.RegisterUserFormValidation;
import com.meldalia.netturnews.login.RegistrationPostFragment;
import com.meldalia.netturnews.requests.ErrorCodes;
import com.meldalia.netturnews.requests.RestRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterUserFragment extends TransFragment implements View.OnClickListener {

    private TransValidationSummary mValidationSummary;
    private TransEditText teUserFullName;
    private TransEditText teEmail;
    private NNSpinner mSpinnerCompCategory;
    private TransEditText teCompanyName;
    private TransEditText tePassword;
    private TransEditText tePasswordConfirmation;
    private TransAcceptButton tbRegister;
    private TextView mAcceptRegulations;
    /**
     * Recreated on every onResume, so onClick relies on the fragment having resumed at least once.
     */
    private FormValidation mFormValidation;
    /**
     * Last queued registration request, kept so onStop can cancel it; null until register first
     * runs.
     */
    private StringRequest mRegisterReq;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_registration, container, false);

        // Six labels in fixed order; register sends the selected position, not the text, as the
        // category.
        final String[] COMPANY_CATEGORIES = new String[]{
                getString(R.string.register_company_category_0),
                getString(R.string.register_company_category_1),
                getString(R.string.register_company_category_2),
                getString(R.string.register_company_category_3),
                getString(R.string.register_company_category_4),
                getString(R.string.register_company_category_5)
        };

        teCompanyName = (TransEditText) rootView.findViewById(R.id.register_company_name);
        teUserFullName = (TransEditText) rootView.findViewById(R.id.register_user_name);
        teEmail = (TransEditText) rootView.findViewById(R.id.register_email);
        tePassword = (TransEditText) rootView.findViewById(R.id.register_password);
        tePasswordConfirmation = (TransEditText) rootView.findViewById(R.id.register_password_confirmation);
        mValidationSummary = (TransValidationSummary) rootView.findViewById(R.id.register_validation);
        tbRegister = (TransAcceptButton) rootView.findViewById(R.id.register_register_btn);
        mAcceptRegulations = (TextView) rootView.findViewById(R.id.register_regulations_link);

        tbRegister.setOnClickListener(this);
        mAcceptRegulations.setOnClickListener(this);
        // ORs the underline flag into the existing paint flags so the other flags are kept.
        mAcceptRegulations.setPaintFlags(mAcceptRegulations.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        mSpinnerCompCategory = (NNSpinner) rootView.findViewById(R.id.register_company_category);
        ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, COMPANY_CATEGORIES) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {

                // Position 0 becomes a zero-height, gone view in the drop-down, so it cannot be
                // picked from the list while it can still be the initial selection; other rows
                // pass a null convertView, so that hidden view is never recycled into a visible
                // row.
                View v = position == 0
                        ? new TextView(getContext()) {{
                    setHeight(0);
                    setVisibility(GONE);
                }}
                        : super.getDropDownView(position, null, parent);

                // The drop-down list's scroll bar is turned off each time a row is requested.
                parent.setVerticalScrollBarEnabled(false);
                return v;
            }
        };
        mAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
        mSpinnerCompCategory.setAdapter(mAdapter);

        Tracker t = ((NetturNewsApp) NetturNewsApp.getAppContext()).getTracker(
                NetturNewsApp.TrackerName.APP_TRACKER);
        t.setScreenName(Constants.GoogleTrackers.ACTIVITY_REGISTRATION);
        t.send(new HitBuilders.AppViewBuilder().build());


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Built here rather than in onCreateView, so each resume gets a new validator bound to the
        // current activity.
        mFormValidation = new RegisterUserFormValidation(getActivity());
    }

    @Override
    public void onStart() {
        super.setTitle(R.string.registration_title);
        super.onStart();
    }

    @Override
    public void onStop() {
        ((TransFragmentActivity) getActivity()).hideSoftKeyboard();
        // Cancelling the pending request keeps Volley from delivering its response or error, so
        // neither listener touches the views after the fragment has stopped.
        if (mRegisterReq != null) {
            mRegisterReq.cancel();
        }
        super.onStop();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.register_regulations_link:
                // Opens the regulations address from a string resource with an ACTION_VIEW intent,
                // leaving the choice of app to the system.
                String url = getResources().getString(R.string.register_accept_regulations_link);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                break;

            case R.id.register_register_btn:
                ((TransMainActivity) getActivity()).hideSoftKeyboard();
                // The validator gets the click first and is only then asked isValid; on failure
                // only the first form error is shown in the summary.
                mFormValidation.onClick(v);
                if (mFormValidation.isValid()) {

                    // The event is counted as soon as the form is valid, before the request is
                    // sent.
                    GoogleAnalyticsHelper.sendEvent("rejestracje", "klik-w-button", "zarejestrowany");

                    // Group 1 of the full-name pattern becomes the first name and group 2 the last
                    // name; when the text does not match, register is not called and nothing is
                    // shown.
                    Pattern fullNamePattern = Pattern.compile(FirstLastNameValidation.FULL_NAME_PATTERN);
                    Matcher fullNameMatcher = fullNamePattern.matcher(teUserFullName.getText().toString());

                    String userFirstName, userLastName;
                    if (fullNameMatcher.matches()) {
                        userFirstName = fullNameMatcher.group(1);
                        userLastName = fullNameMatcher.group(2);
                        register(teCompanyName.getText().toString(), teEmail.getText().toString(), userFirstName, userLastName, mSpinnerCompCategory.getSelectedItemPosition(), tePassword.getText().toString());
                    }


                } else {
                    mValidationSummary.setVisibility(View.VISIBLE);
                    mValidationSummary.setText(mFormValidation.getFormErrors().get(0).getMessage());
                }
                break;
            default:
                // Other view ids go to the parent's click handling.
                super.onClick(v);
                break;
        }
    }

    private void register(final String companyName, final String email, final String userFirstName, final String userLastName,
                          final int category_comp, final String password) {

        // Clears any earlier error and puts the button into its loading state; both the response
        // and the error listener turn loading off again as their first step.
        mValidationSummary.setVisibility(View.GONE);
        mValidationSummary.setText("");
        tbRegister.enableLoadingState();

        // POSTs the form with the body from getParams below; the response listener reads the
        // server's JSON status.
        mRegisterReq = new StringRequest(Request.Method.POST, "https://kmnews.example/android.register.rst?act=register",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String s) {

                        tbRegister.disableLoadingState();
                        String userTurId;

                        try {
                            JSONObject response = new JSONObject(s);

                            // The status is compared case-insensitively; an OK reply must carry
                            // TurId, and a missing key raises JSONException, which ends in the
                            // network error message.
                            if ("OK".equalsIgnoreCase(response.getString("status"))) {
                                userTurId = response.getString("TurId");
                                //now save user data in DB and redirect to registration post page
                                final int firstNameMaxLength = 24;
                                // Names are cut to 24 and 29 characters, the same limits getParams
                                // sends, so the stored name matches what the server got; a
                                // 30-letter first name keeps its first 24 letters, then a space
                                // and the cut last name follow.
                                final int lastNameMaxLength = 29;
                                User user = new User();
                                user.setTurId(userTurId);
                                user.setEmail(email);
                                user.setPassword(password);
                                user.setName(userFirstName.substring(0, userFirstName.length() <= firstNameMaxLength ? userFirstName.length() : firstNameMaxLength)
                                        + " " + userLastName.substring(0, userLastName.length() <= lastNameMaxLength ? userLastName.length() : lastNameMaxLength));

                                // The notification preference is looked up for the new TurId
                                // before the user is saved.
                                user.setUseNotifications(UserManager.isUserUseNotifications(user.getTurId()));

                                // Short-circuit evaluation means setCurrentUser is attempted only
                                // after a successful save, and content changes only when both
                                // succeed.
                                if (DatabaseManager.getInstance().getUserDao().addOrUpdate(user) && UserManager.getInstance().setCurrentUser(user)) {

                                    mSwitchContentCallback.replaceContent(new RegistrationPostFragment());
                                } else {
                                    mValidationSummary.setVisibility(View.VISIBLE);
                                    mValidationSummary.setText(ErrorCodes.UNKNOWN_ERROR.toString());
                                    Log.e("ONRESPONSE OK", "Blad zapisu zalogowanego uzytkownika po rejestracji");
                                }

                            } else if ("ERR".equalsIgnoreCase(response.getString("status"))) {
                                // For an ERR status the summary is made visible first, then the
                                // numeric code picks the message and the field to mark; an
                                // unlisted code leaves the summary showing the empty text register
                                // set.
                                int errorCode = response.getInt("code");

                                mValidationSummary.setVisibility(View.VISIBLE);

                                switch (errorCode) {
                                    // Codes 6, 7 and 8 all mark the email field: 6 with the
                                    // required-field message, 7 with the email-exists text, 8 with
                                    // the bad-format text.
                                    case 6:
                                        mValidationSummary.setText(ValidationFactory.getInstance().getValidation(Validation.REQUIERD).getMessage());
                                        teEmail.setErrorState(true);
                                        teEmail.requestFocus();
                                        break;
                                    case 7:
                                        mValidationSummary.setText(R.string.register_form_error_email_exist);
                                        teEmail.setErrorState(true);
                                        teEmail.requestFocus();
                                        break;
                                    case 8:
                                        mValidationSummary.setText(R.string.register_form_error_incorect_email_format);
                                        teEmail.setErrorState(true);
                                        teEmail.requestFocus();
                                        break;
                                    // Codes 9, 10 and 12 reuse the required-field message for
                                    // company name, password and full name, while 11 uses the
                                    // must-select message for the category spinner.
                                    case 9:
                                        mValidationSummary.setText(ValidationFactory.getInstance().getValidation(Validation.REQUIERD).getMessage());
                                        teCompanyName.requestFocus();
                                        teCompanyName.setErrorState(true);
                                        break;
                                    case 10:
                                        mValidationSummary.setText(ValidationFactory.getInstance().getValidation(Validation.REQUIERD).getMessage());
                                        tePassword.setErrorState(true);
                                        tePassword.requestFocus();
                                        break;
                                    case 11:
                                        mValidationSummary.setText(ValidationFactory.getInstance().getValidation(Validation.MUST_SELECT).getMessage());
                                        mSpinnerCompCategory.setErrorState(true);
                                        mSpinnerCompCategory.requestFocus();
                                        break;
                                    case 12:
                                        mValidationSummary.setText(ValidationFactory.getInstance().getValidation(Validation.REQUIERD).getMessage());
                                        teUserFullName.setErrorState(true);
                                        teUserFullName.requestFocus();
                                        break;
                                    default:
                                        break;

                                }


                            }


                        } catch (JSONException e) {
                            // Unparseable JSON or a missing key ends here and shows the same
                            // message as a network failure.
                            LogsHelper.logException(e);
                            mValidationSummary.setVisibility(View.VISIBLE);
                            mValidationSummary.setText(R.string.error_UnknownHostException);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Transport failures turn loading off and show the network error text without
                // marking any field.
                tbRegister.disableLoadingState();
                mValidationSummary.setVisibility(View.VISIBLE);
                mValidationSummary.setText(R.string.error_UnknownHostException);
            }
        }) {

            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                // Sends the same cuts as the stored name, first name at most 24 characters and
                // surname at most 29; category is the spinner position as a decimal string, so
                // position 3 becomes "3".
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                params.put("companyName", companyName);
                params.put("firstname", userFirstName.substring(0, userFirstName.length() <= 24 ? userFirstName.length() : 24));
                params.put("surname", userLastName.substring(0, userLastName.length() <= 29 ? userLastName.length() : 29));
                params.put("category", Integer.toString(category_comp));
                params.put("password", password);

                return params;
            }
        };

        // Queuing through the shared RestRequest instance starts the call, and mRegisterReq keeps
        // the handle for onStop.
        RestRequest.getInstance().addRequest(mRegisterReq);

    }
}
