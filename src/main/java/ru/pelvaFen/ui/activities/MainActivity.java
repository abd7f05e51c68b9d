/*
 * Shows an optional message from DeviceActivity as a long snackbar. While no token is saved, it
 * puts the login fragment over the content. A successful login removes that fragment again through
 * ILoginListener.
 */
package ru.pelvaFen.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

import ru.pelvaFen.net.entities.User;
import ru.pelvaFen.ui.fragments.LoginFragment;
import ru.pelvaFen.ui.interfaces.ILoginListener;

/** The main screen; shows the login form while no user is saved. */
public class MainActivity extends BaseActivity implements ILoginListener {

    private static final String TAG_LOGIN = "login";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String message = getIntent().getStringExtra(DeviceActivity.EXTRA_SNACKBAR);
        if (message != null) Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
        // The savedInstanceState check stops a recreated activity from adding a second form, since
        // the fragment manager restores the first one. An empty token counts as logged out, the
        // same as null.
        if (savedInstanceState == null && TextUtils.isEmpty(User.getAuch(this))) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LoginFragment(), TAG_LOGIN).commit();
        }
    }

    public void showToast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoginSuccess() {
        getSupportFragmentManager().beginTransaction()
                .remove(getSupportFragmentManager().findFragmentByTag(TAG_LOGIN)).commit();
    }
}
