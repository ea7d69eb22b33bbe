/*
 * Logs a user in by posting the typed username and password as JSON to the login_tekgroup endpoint
 * from a background task while a progress dialog is shown. The reply is parsed on the UI thread: a
 * reply without an "error" key is loaded into userInfo and stored locally, otherwise its error
 * text is shown. After a fixed one-second pause the dialog closes. A successful login opens
 * BrowseActivity only when the fragment was created with the argument "SplashScreen". The fields
 * rest, body, re and loged carry data between the click handler, the background step, the UI
 * runnable and onPostExecute.
 */
package com.quarenor.ntvb.fragments.settings;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quarenor.ntvb.Globals;
import com.quarenor.ntvb.R;
import com.quarenor.ntvb.Request;
import com.quarenor.ntvb.activities.BrowseActivity;
import com.quarenor.ntvb.userInfo;

import org.json.JSONObject;

public class LoginFragment extends Fragment {
    // the fragment initialization parameter
    public static final String ARG_PARAM1 = "parentActivity";

    /**
     * Empty unless newInstance(String) supplied a value; any value other than "SplashScreen" means
     * a successful login stays on the current screen.
     */
    private String parentActivity;
    String rest;
    JSONObject body;
    JSONObject re;
    /**
     * Starts false and is set only by a reply that parses, so a failed parse keeps the value from
     * any earlier attempt.
     */
    boolean loged = false;

    public static LoginFragment newInstance(String param1) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mView = inflater.inflate(R.layout.fragment_login, container, false);
        TextView username = (TextView) mView.findViewById(R.id.login_username);
        TextView password = (TextView) mView.findViewById(R.id.login_password);
        Button submit = (Button) mView.findViewById(R.id.login_submit);


        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Each click builds a fresh body and starts its own SubmitRun, which reads
                    // this field when its background step runs.
                    body = new JSONObject();
                    body.put("username", username.getText().toString());
                    body.put("password", password.getText().toString());

                    new SubmitRun().execute();
                } catch (Exception e) {
                    Log.e("ERRORee", "Failed to sign in" + e.toString());

                }
            }
        });


        return mView;
    }

    private class SubmitRun extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            // Create a progress bar

            pd = ProgressDialog.show(getActivity(), "Please wait...",
                    "Loading...");
        }

        protected Void doInBackground(Void... args0) {
            rest = Request
                    .sendToURLReturnData(Globals.URL_PREFIX + "login_tekgroup", body);

            // The reply is handled in a runnable posted to the main thread before the sleep below,
            // so it is queued ahead of onPostExecute and loged is already set when that method
            // reads it.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("body", body.optString("username"));
                    String toastStr = "";
                    try {
                        Log.d("LLLOO", rest);
                        re = new JSONObject(rest);

                        // Success is judged only by the absence of an "error" key; the error
                        // string itself is what the user is shown.
                        loged = re.has("error") ? false : true;

                        if (re.has("error")) {
                            String errorMsg = re.getString("error");

                            //Show error to user
                            Toast.makeText(getActivity(),
                                    errorMsg, Toast.LENGTH_LONG).show();

                            Log.e("Login", "Failed to log in");
                            Log.e("Login", errorMsg);
                        } else {
                            // setUser receives the raw reply text, so the whole login reply is
                            // what fills userInfo.
                            userInfo.setUser(rest);
                            userInfo.store_locally(getActivity());
                            toastStr+= "Success! Logged in as: " + userInfo.username;
                        }

                        Toast.makeText(getActivity(),
                                toastStr, Toast.LENGTH_LONG).show();

                    } catch (Exception e) {
                        // Any exception here, such as a reply that is not JSON, shows "Failed to
                        // log in" and leaves loged unchanged.
                        Log.e("ERROR", "Could not create JSONObject in signup screen. " + e.toString());
                        Toast.makeText(getActivity(), "Failed to log in", Toast.LENGTH_LONG).show();
                    }
                }
            });

            try {
                // Holds the progress dialog open for at least one second after the reply arrives.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            pd.dismiss();
            if (loged) {
                if (parentActivity.equals("SplashScreen")) {
                    Intent intent = new Intent(getActivity(),
                            BrowseActivity.class);
                    startActivity(intent);
                }
            }
        }
    }

}
