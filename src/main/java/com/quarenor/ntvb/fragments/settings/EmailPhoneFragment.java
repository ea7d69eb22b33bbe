/*
 * Lets a logged-in user set the email and phone held in the shared userInfo, with the fields
 * filled in from its current values. Pressing Done in either field updates and sends only that
 * field, while the confirm button sends both. Each change goes to its own endpoint (update_email
 * or update_phone) through send and is then saved with userInfo.store_locally. With an empty
 * username it starts MyProfileActivity, but still builds and returns this view.
 */
package com.quarenor.ntvb.fragments.settings;

import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quarenor.ntvb.Globals;
import com.quarenor.ntvb.R;
import com.quarenor.ntvb.Request;
import com.quarenor.ntvb.activities.MyProfileActivity;
import com.quarenor.ntvb.userInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailPhoneFragment extends Fragment {
    EditText phone;
    EditText email;
    ListView mProviders;
    JSONArray arrayProviders = new JSONArray();
    List<JSONObject> providers_from_json;

    public static EmailPhoneFragment newInstance() {
        EmailPhoneFragment fragment = new EmailPhoneFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mView = inflater.inflate(R.layout.fragment_set_email_phone, container, false);
        providers_from_json = new ArrayList<JSONObject>();

        // startActivity does not stop this method, so the code below still runs and the fields are
        // still wired up.
        if(userInfo.username.equals("")) {
            //Redirect to profile
            Intent nextScreen = new Intent(getActivity(), MyProfileActivity.class);
            startActivity(nextScreen);
        }

        // Setup listeners on the clear textviews


        email = (EditText) mView.findViewById(R.id.email_edittext);
        email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {


                // The listener's second argument is the editor action id despite its name, so only
                // the keyboard's Done action saves; other actions fall through to return false.
                if (keyCode == EditorInfo.IME_ACTION_DONE) {
                    userInfo.email = v.getText().toString();

                    //TODO Encrypt request with token
                    JSONObject nameValuePairs = new JSONObject();
                    // A JSONException is swallowed, so nothing is sent while the new value is
                    // still kept in userInfo and stored locally below.
                    try {
                        nameValuePairs.put("username", userInfo.username);
                        nameValuePairs.put("email", userInfo.email);
                        send(Globals.URL_PREFIX + "update_email", nameValuePairs);
                    } catch (JSONException e) {
                    }
                    // Local storage runs right after the send is queued and does not depend on the
                    // server reply.
                    userInfo.store_locally(getActivity());
                }
                if (!userInfo.email.equals("") && !userInfo.phone.equals("")) {
                }


                // Returning false leaves the action unconsumed, so the system's default handling
                // of Done still runs.
                return false;
            }
        });
        // Sends both fields as two separate background requests, each built from the current text
        // even if it is unchanged.
        final Button confrim = (Button) mView.findViewById(R.id.set_email_phone_button);
        confrim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userInfo.email = email.getText().toString();
                //TODO Encrypt request with token
                JSONObject nameValuePairs = new JSONObject();
                try {
                    nameValuePairs.put("username", userInfo.username);
                    nameValuePairs.put("email", userInfo.email);
                    send(Globals.URL_PREFIX + "update_email", nameValuePairs);
                } catch (JSONException e) {
                }

                // phone is only assigned further down this method, but a click can only come after
                // onCreateView returns, by which point it is set.
                userInfo.phone = phone.getText().toString();
                JSONObject nameValuePairs1 = new JSONObject();
                try {
                    nameValuePairs1.put("username", userInfo.username);
                    nameValuePairs1.put("phonenumber", userInfo.phone);
                    send(Globals.URL_PREFIX + "update_phone", nameValuePairs1);
                } catch (JSONException e) {
                }

                userInfo.store_locally(getActivity());
            }
        });


        phone = (EditText) mView.findViewById(R.id.phone_edittext);
        phone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {


                // Same Done-only rule and order as the email field: update userInfo, send to
                // update_phone, then store locally.
                if (keyCode == EditorInfo.IME_ACTION_DONE) {
                    userInfo.phone = v.getText().toString();

                    //TODO Encrypt request with token
                    JSONObject nameValuePairs = new JSONObject();
                    try {
                        nameValuePairs.put("username", userInfo.username);
                        nameValuePairs.put("phonenumber", userInfo.phone);
                        send(Globals.URL_PREFIX + "update_phone", nameValuePairs);
                    } catch (JSONException e) {
                    }
                    userInfo.store_locally(getActivity());
                }
                if (!userInfo.email.equals("") && !userInfo.phone.equals("")) {
                }


                return false;
            }
        });

        Log.d("JJ", userInfo.email);
        // Only non-empty saved values are written into the fields, so an unset email or phone
        // leaves the layout's own text.
        if (!userInfo.email.equals("")) {
            email.setText(userInfo.email);
        }
        if (!userInfo.phone.equals("")) {
            phone.setText(userInfo.phone);
        }


        return mView;
    }

    // Sends an update off the main thread, where Android allows no network access.
    private static void send(final String url, final JSONObject body) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Log.d("New User", Request.sendToURLReturnData(url, body));
            }
        });
    }
}
