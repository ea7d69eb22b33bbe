/*
 * Collects account details, registers a new user with the server and opens BrowseActivity when
 * registration succeeds. Pressing submit builds a JSON body from the four fields plus the zip
 * code, lineup, channels and game stats already held in userInfo. It then copies the credentials
 * into userInfo and starts SubmitRun. SubmitRun posts the body in the background and reads the
 * reply on the UI thread, where it sets loged and persists userInfo on success. onPostExecute then
 * either starts BrowseActivity or leaves the user on the form.
 */
package com.quarenor.ntvb.fragments.settings;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quarenor.ntvb.Globals;
import com.quarenor.ntvb.R;
import com.quarenor.ntvb.Request;
import com.quarenor.ntvb.activities.BrowseActivity;
import com.quarenor.ntvb.userInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SignupFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class SignupFragment extends Fragment {
    // the fragment initialization parameter
    public static final String ARG_PARAM1 = "parentActivity";
    private String parentActivity;

    /**
     * Leaves the arguments unset, so onCreate sets parentActivity to an empty string;
     * ProviderFragment uses this factory.
     */
    public static SignupFragment newInstance() {
        SignupFragment fragment = new SignupFragment();

        return fragment;
    }

    public SignupFragment() {
        // Required empty public constructor
    }

    public static SignupFragment newInstance(String parentActivity) {
        SignupFragment fragment = new SignupFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, parentActivity);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            parentActivity = getArguments().getString(ARG_PARAM1);
        } else {
            parentActivity = "";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mView = inflater.inflate(R.layout.fragment_signup, container, false);
        final TextView username = (TextView) mView.findViewById(R.id.signup_username);
        final TextView password = (TextView) mView.findViewById(R.id.signup_password);
        final TextView email = (TextView) mView.findViewById(R.id.signup_email);
        final TextView phone = (TextView) mView.findViewById(R.id.signup_phone);
        final Button submit = (Button) mView.findViewById(R.id.signup_submit);

        // All four fields share one handler class, each with its own instance.
        username.setOnEditorActionListener(new editorAction());
        password.setOnEditorActionListener(new editorAction());
        email.setOnEditorActionListener(new editorAction());
        phone.setOnEditorActionListener(new editorAction());
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A new body on each press. It is a field so SubmitRun can read it; lineupId
                    // and channels are whatever the provider screen last stored in userInfo.
                    body = new JSONObject();
                    body.put("username", username.getText().toString());
                    body.put("password", password.getText().toString());
                    body.put("email", email.getText().toString());
                    body.put("phonenumber", phone.getText().toString());
                    body.put("zipcode", userInfo.zipcode);
                    body.put("lineupId", userInfo.lineupId);
                    body.put("channel", userInfo.channels);
                    body.put("badges", userInfo.badges_earned);
                    body.put("game_played", userInfo.games_played);
                    body.put("total_points", userInfo.total_points);

                    // Credentials go into userInfo before the server answers, and are persisted
                    // only when the reply has no error key.
                    userInfo.username = username.getText().toString();
                    userInfo.password = password.getText().toString();
                    userInfo.email = email.getText().toString();
                    userInfo.phone = phone.getText().toString();

                    // Runs only after the whole body is built; a JSONException while building it
                    // skips the request.
                    new SubmitRun ().execute();

                } catch (JSONException e) {
                    Log.e("ERROR", "Could not create JSONObject in signup screen. "+e.toString());
                }
            }
        });

        return mView;
    }

    /**
     * The submit click writes body and SubmitRun reads it; re and loged carry the reply from the
     * UI-thread runnable to onPostExecute.
     */
    JSONObject body;
    JSONObject re;
    boolean loged = false;

    private class SubmitRun extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = ProgressDialog.show(getActivity(), "Please wait...", "Loading...");
        }
        @Override
        protected Void doInBackground(Void... arg0) {
            // The raw reply text is parsed in the runnable below, on the UI thread, where toasts
            // can be shown.
            final String data = Request.sendToURLReturnData(Globals.URL_PREFIX + "new_user_tekgroup",body);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.d("SignUp",data);
                        re = new JSONObject(data);

                        // Success means a reply object without an "error" key; onPostExecute reads
                        // loged to decide whether to leave the form.
                        loged = !re.has("error");
                         if (re.has("error")){
                            Log.e("ERROR", "Failed to sign up");
                            Toast.makeText(getActivity(), "Failed to sign up", Toast.LENGTH_LONG).show();
                            try {
                                // Shows the server's own error text after the generic failure
                                // message.
                                Toast.makeText(getActivity(), re.getString("error"), Toast.LENGTH_LONG).show();

                            } catch (JSONException j_e ) {

                            }
                        } else {
                            userInfo.store_locally(getActivity());
                        }
                    } catch (Exception e) {
                        // Any exception from reading the reply, such as text that is not valid
                        // JSON, shows the generic failure toast.
                        Log.e("ERROR", "Could not create JSONObject in signup screen. "+e.toString());
                        Toast.makeText(getActivity(), "Failed to sign up", Toast.LENGTH_LONG).show();
                    }
                }
            });

            // Keeps the dialog up about one second. The reply runnable posted above is queued
            // before onPostExecute, so loged has been set when onPostExecute reads it.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            pd.dismiss();
            // Opens the browse screen only after a successful reply; otherwise the form stays open
            // for another attempt.
            if (loged){
                Intent intent = new Intent(getActivity(), BrowseActivity.class);
                startActivity(intent);
            }
        }

    }

    /**
     * Hides the soft keyboard only for the down event of a key action reported as IME_NULL. It
     * returns true for every editor action, marking each as handled, so the field's default action
     * does not run.
     */
    private class editorAction implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_DOWN) {
                // Hide the soft keyboard
                View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
            return true;
        }
    }
}
