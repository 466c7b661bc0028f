/*
 * Shows the login form, checks the typed user name and password against the user_info endpoint,
 * and opens the main screen on success. The language saved under setting/lang is applied first, so
 * later resource lookups use it. A button click copies the inputs into n_s, and UserInfoTask posts
 * them on a background thread. On the main thread the task then either stores the returned profile
 * in loginSaved and moves to Amain, or shows a failure dialog. n_s and the progress dialog field
 * are shared between the click handler and the task.
 */
package ps.notify.speedclick;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.Locale;

import org.json.JSONObject;

public class Alogin extends Activity {
    /**
     * Holds the typed credentials and token while a request runs, then the profile fields that
     * UserInfoTask copies from the response before saving them.
     */
    public notify_subscriber n_s = new notify_subscriber();
    EditText id;
    EditText pass;
    ProgressDialog dialog;


    /**
     * Shows a one-button alert: the icon argument "OK" picks the add icon, and any other value
     * picks the delete icon. The OK button has no listener, so it only closes the box.
     */
    public void show_dialog(String x,String y,String icon){
        // prepare the alert box
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
        // set the message to display
        alertbox.setTitle(x);
        alertbox.setMessage(y);
        // set a positive button
        alertbox.setPositiveButton("OK", null);
        if (icon.equals("OK"))
            alertbox.setIcon(android.R.drawable.ic_menu_add);
        else
            alertbox.setIcon(android.R.drawable.ic_menu_delete);
        alertbox.show();
    }
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login);
        String lang;
        // Asplash stores "ar" here when no language is saved, so this read expects a value to
        // exist. The locale becomes the process default and the resource configuration for later
        // string lookups, such as the failure dialog texts.
        SharedPreferences sp = getBaseContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
        lang = sp.getString("lang", null);
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        id = findViewById(R.id.id);
        pass = findViewById(R.id.pass);
        Button loginbtn=findViewById(R.id.loginbtn);
        loginbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new Ltools(getBaseContext());
                n_s.id=id.getText().toString();
                n_s.pass=pass.getText().toString();
                // This fixed token goes into each login request body, and it is saved with the
                // credentials on success.
                n_s.token="YOUR_API_TOKEN";
                new UserInfoTask().execute("https://api.example/api/users/user_info");
            }
        });
    }
    // get the data from the external api-----------------------------------------
    private class UserInfoTask extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {
            // Kept in the activity field so onPostExecute can close it whatever the outcome.
            dialog = ProgressDialog.show(Alogin.this, "", "Loading. Please wait...", true);
        }
        @Override
        protected void onPostExecute(String output) {
            try {
                 // "ERROR" is the marker that doInBackground returns when building or posting the
                 // request throws.
                 if(!output.equals("ERROR")) {
                    JSONObject output_json = new JSONObject(output);
                    JSONObject output_json_2 = output_json.getJSONObject("user_info");
                    String id = output_json_2.getString("user_name");
                    // A response counts as a login only when its user_name equals the typed id.
                    // Otherwise nothing is saved and control falls through to the failure dialog.
                    if (id.equals(n_s.id)) {
                        n_s.user_full_name = output_json_2.getString("user_full_name");
                        n_s.campaign_name = output_json_2.getString("campaign_name");
                        n_s.group_name = output_json_2.getString("group_name");
                        n_s.user_status = output_json_2.getString("user_status");
                        n_s.user_mobile = output_json_2.getString("user_mobile");
                        n_s.group_int_speed = output_json_2.getString("group_int_speed");
                        // Asplash and the fragments read this store later. commit() writes
                        // synchronously, so the values are on disk before Amain starts.
                        SharedPreferences sp = getBaseContext().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("id", n_s.id);
                        editor.putString("pass", n_s.pass);
                        editor.putString("token", n_s.token);
                        editor.putString("user_full_name",n_s.user_full_name);
                        editor.putString("campaign_name",n_s.campaign_name);
                        editor.putString("group_name",n_s.group_name);
                        editor.putString("user_status",n_s.user_status);
                        editor.putString("user_mobile",n_s.user_mobile);
                        editor.putString("group_int_speed",n_s.group_int_speed);
                        editor.commit();
                        Intent i = new Intent(Alogin.this, Amain.class);
                        startActivity(i);
                        // Finishing here makes isFinishing() true below, which is the only thing
                        // that stops the failure dialog after a successful login.
                        finish();
                    }
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
            // Reached for the ERROR marker, a user name mismatch, or a parse exception, each of
            // which leaves the activity running.
            if (!isFinishing())
                show_dialog(getString(R.string.login_failed_title), getString(R.string.login_failed), "ERROR");
            // Runs on every path, including success, so the spinner never outlives the request.
            dialog.cancel();
        }
        @Override
        protected String doInBackground(String... urls) {
            try {
                JSONObject json=new JSONObject();
                json.put("token", n_s.token);
                json.put("user_name",n_s.id);
                json.put("password",n_s.pass);
                Ltools h = new Ltools();
                return h.PostUrl(urls[0],json);
            } catch(Exception e) {
                e.printStackTrace();
                return "ERROR";
            }
        }
    }
}
