/*
 * Splash screen that picks the display language and, after a short delay, tries to log in again
 * with stored credentials. The setting/lang entry defaults to "ar" when it is absent. The delayed
 * runnable applies the locale and reads id, pass and token from loginSaved into n_s. If an id is
 * stored, UserInfoTask posts it to the user_info endpoint. A matching response refreshes the saved
 * profile and opens Amain, and every other outcome opens Alogin.
 */
package ps.notify.speedclick;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import java.util.Locale;

import org.json.JSONObject;

public class Asplash extends Activity {
    ProgressDialog dialog;
    public String imei_no;
    public String lang="";
    /**
     * Holds the stored credentials and, after a good response, the refreshed profile fields.
     */
    public notify_subscriber n_s=new notify_subscriber();
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        SharedPreferences sp = getBaseContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
        lang = sp.getString("lang", null);
        try {
            // A null entry is saved as "ar". Any other stored language code is kept and applied
            // unchanged.
            if (lang == null||lang.equals("ar")) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("lang", "ar");
                editor.commit();
                lang = "ar";
            }
        }catch (Exception e){}
        // The Handler posts to the main thread, so the splash layout stays visible for 2000 ms
        // before the locale is applied and the login check begins.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Locale locale = new Locale(lang);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                try {
                    SharedPreferences sp = getBaseContext().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
                    n_s.id = sp.getString("id", null);
                    n_s.pass = sp.getString("pass", null);
                    n_s.token = sp.getString("token", null);
                    // With no saved login, getString returns null and equals throws. The catch
                    // below then opens Alogin, the same as an empty id.
                    if (!n_s.id.equals("")) {
                        new UserInfoTask().execute("https://api.example/api/users/user_info");
                    } else {
                        Intent i = new Intent(Asplash.this, Alogin.class);
                        startActivity(i);
                        finish();
                    }
                }
                catch (Exception e){
                    Intent i = new Intent(Asplash.this, Alogin.class);
                    startActivity(i);
                    finish();
                }
            }
        }, 2000);
    }
    // get the data from the external api-----------------------------------------
    private class UserInfoTask extends AsyncTask<String, Void, String> {
        /**
         * No spinner here; the splash layout stays on screen while the request runs.
         */
        protected void onPreExecute() {
        }
        @Override
        protected void onPostExecute(String output) {
            try {
                if(!output.equals("ERROR")) {
                    JSONObject output_json = new JSONObject(output);
                    JSONObject output_json_2 = output_json.getJSONObject("user_info");
                    String id = output_json_2.getString("user_name");
                    // The stored id must match the user_name the server returns. Otherwise control
                    // falls through to the login screen.
                    if (id.equals(n_s.id)) {
                        n_s.user_full_name = output_json_2.getString("user_full_name");
                        n_s.campaign_name = output_json_2.getString("campaign_name");
                        n_s.group_name = output_json_2.getString("group_name");
                        n_s.user_status = output_json_2.getString("user_status");
                        n_s.user_mobile = output_json_2.getString("user_mobile");
                        n_s.group_int_speed = output_json_2.getString("group_int_speed");
                        // Writes the profile fields just fetched over the previous values, keeping
                        // the same credentials.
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
                        Intent i = new Intent(Asplash.this, Amain.class);
                        startActivity(i);
                        // finish() makes isFinishing() true, which is what stops the fallback
                        // below from also opening Alogin.
                        finish();
                    }
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
            // Covers the ERROR marker, a user name mismatch, and parse failures: each sends the
            // user to the login form.
            if (!isFinishing()) {
                Intent i = new Intent(Asplash.this, Alogin.class);
                startActivity(i);
                finish();
            }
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
