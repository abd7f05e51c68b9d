/*
 * Shows the email and password login form, checks both fields as the user types, and sends them
 * with the device identifier to the login service. The reply is an encrypted string that is
 * decrypted to JSON and parsed as LoginRes. On success it saves the user, moves the device's liked
 * images to the email account, starts FavoriteJob and tells the host through ILoginListener. The
 * host context must implement that interface, otherwise onAttach throws.
 */
package ru.pelvaFen.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.activeandroid.query.Update;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.net.EncryptHelper;
import ru.pelvaFen.net.ErrorHelper;
import ru.pelvaFen.net.HttpHelper;
import ru.pelvaFen.net.entities.User;
import ru.pelvaFen.net.responses.LoginRes;
import ru.pelvaFen.ui.activities.MainActivity;
import ru.pelvaFen.ui.interfaces.ILoginListener;
import ru.pelvaFen.ui.utils.NetworkUtils;
import ru.pelvaFen.ui.utils.Validator;
import ru.pelvaFen.wallpapers.evernote.favorite.FavoriteJob;

public class LoginFragment extends BaseFragment implements View.OnClickListener {

    EditText mEtEmail;
    EditText mEtPass;
    TextInputLayout mTLEmail;
    TextInputLayout mTLPass;
    Button mBtnLogin;
    ILoginListener mILoginListener;
    View mRootView;

    public LoginFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Casting here makes a wrong host fail at attach time instead of at the first
            // successful login.
            mILoginListener = (ILoginListener) context;
        }catch (ClassCastException e){
            throw new IllegalArgumentException("Object should be implement ILoginListener interface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_login, container, false);
        mEtEmail = v.findViewById(R.id.et_email);
        mTLEmail = v.findViewById(R.id.et_email_input_layout);
        mEtPass = v.findViewById(R.id.et_pass);
        mTLPass = v.findViewById(R.id.et_pass_input_layout);
        mBtnLogin = v.findViewById(R.id.btn_login);
        mRootView = v.findViewById(R.id.root);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setup();
    }

    private void setup() {
        mBtnLogin.setOnClickListener(this);
        mEtEmail.addTextChangedListener(new TextWatcherEditText(mEtEmail));
        mEtPass.addTextChangedListener(new TextWatcherEditText(mEtPass));
        // Limits typed passwords to 20 characters.
        mEtPass.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        // consumes clicks so they don't reach views below
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public void login() {
        // validate() runs before the online check, so field errors still show while offline, after
        // the no-internet toast.
        boolean online = NetworkUtils.isInternetConnection(getActivity());
        if (!online) showToast(getString(R.string.no_internet));
        if (!validate() || !online) return;

        final String email = mEtEmail.getEditableText().toString();
        String pass = mEtPass.getEditableText().toString();

        HttpHelper.getInstance().getHttpService().login(HttpHelper.AUCH, email, pass
                , FonApplication.getInstance().getIdentificator(), new Callback<String>() {
            @Override
            public void success(String encrypted, Response response) {
                // An empty body counts as a general error before decryption is tried.
                if (TextUtils.isEmpty(encrypted)) { showToast(getString(R.string.general_error)); return;}
                String json = EncryptHelper.decrypt(encrypted);
                try {
                    // Any decryption, parsing or null-field problem in this block ends in the
                    // catch with a general error toast.
                    LoginRes loginRes = new Gson().fromJson(json, LoginRes.class);
                    if (loginRes.isSuccess()) {
                        if (!TextUtils.isEmpty(loginRes.getAuch())) {
                            // Runs only when the reply has a non-empty auch value; an empty one is
                            // treated as a general error.
                            User.save(getActivity(), "", loginRes.getAuch(), email);
                            // Rows liked under the device identifier are reassigned to the email,
                            // so favourites saved before login belong to the account; this runs
                            // before FavoriteJob.start().
                            new Update(ImgObj.class)
                                    .set("user = ?", email)
                                    .where("user = ? and is_liked = ?", FonApplication.getInstance().getIdentificator(), 1)
                                    .execute();
                            FavoriteJob.start();
                            mILoginListener.onLoginSuccess();
                        } else {
                            showToast(getString(R.string.general_error));
                        }
                    } else {
                        // A server message is shown as is; a missing one falls back to the general
                        // error text.
                        if (!TextUtils.isEmpty(loginRes.getMass())) showToast(loginRes.getMass());
                        else showToast(getString(R.string.general_error));
                    }
                } catch (Exception e) { e.printStackTrace(); showToast(getString(R.string.general_error)); }
            }
            @Override
            public void failure(RetrofitError error) {
                // ErrorHelper turns the Retrofit error into the text shown in the toast.
                String strError = ErrorHelper.handle(getActivity(), error);
                showToast(strError);
            }
        });
    }

    @Override
    public void onClick(View v) {
        login();
    }

    /**
     * Clears the previous error first, then shows an "empty" or "invalid" message, or hides the
     * error and returns true.
     */
    private boolean validateEmail() {
        mTLEmail.setErrorEnabled(false);
        boolean res = false;
        String email = mEtEmail.getEditableText().toString();
        if (TextUtils.isEmpty(email)) { showError(mTLEmail, getString(R.string.error_empty_email));
        } else {
            if (!Validator.isEmailValid(email)) {
                showError(mTLEmail, getString(R.string.error_invalid_email));
            } else {
                hideError(mTLEmail);
                res = true;
            }
        }
        return res;
    }
    private boolean validatePass() {
        mTLPass.setErrorEnabled(false);
        boolean res = false;
        String pass = mEtPass.getEditableText().toString();
        if (TextUtils.isEmpty(pass)) {
            showError(mTLPass, getString(R.string.error_empty_pass));
        } else {
            // Accepts 4 to 32 characters as checked by Validator.length.
            if (!Validator.length(pass, 4, 32)) {
                showError(mTLPass, getString(R.string.error_pass_length_between));
            } else {
                hideError(mTLPass);
                res = true;
            }
        }
        return res;
    }
    private void showError(TextInputLayout t, String e) {
        t.setErrorEnabled(true);
        t.setError(e);
    }
    private void hideError(TextInputLayout t) {
        t.setErrorEnabled(false);
        t.setError(null);
    }
    /**
     * Short-circuits: when the email fails, the password is not checked and shows no error yet.
     */
    private boolean validate() {
        return validateEmail() && validatePass();
    }

    /**
     * Does nothing when the fragment is detached or hosted by anything other than MainActivity.
     */
    public void showToast(String s) {
        if(getActivity() != null && getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).showToast(s);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * One watcher per field; it revalidates the field it was built for on every text change,
     * picking the check by view id.
     */
    private class TextWatcherEditText implements TextWatcher {
        private EditText editText;

        public TextWatcherEditText(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int id = editText.getId();
            if (id == R.id.et_email) {
                validateEmail();
            } else if (id == R.id.et_pass) {
                validatePass();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    }
}
