/*
 * Shows two charts in WebViews from local HTML pages. The first page gets the saved
 * group_int_speed as soon as it loads. ChartInfoTask posts the stored credentials to the
 * chart_info endpoint. On a good response it configures the second WebView, loads chart.html and
 * passes the downloaded and remaining quota to the page's x function once loading finishes. Both
 * WebViews expose WebAppInterface to page scripts under the name "Android".
 */
package ps.notify.speedclick;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

public class Fnav_bandwidth extends Fragment {
    /**
     * Read from loginSaved in onCreateView and handed to chart2.html.
     */
    public String group_int_speed;
    /**
     * Set from the chart_info response just before chart.html loads, and read again in its
     * onPageFinished callback.
     */
    public String downloaded_quota;
    public String remaining_quota;
    public WebView wv;

    View view;

    private class WebAppInterface {
        Context mContext;
        WebAppInterface(Context c) {
            mContext = c;
        }
        @JavascriptInterface
        public void load_page(String lang,String country,String receivesms) {
            wv.loadUrl("file:///android_asset/www/chart.html");
        }
    }
    public WebView wv1;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view=inflater.inflate(R.layout.fnav_bandwidth, container, false);
        SharedPreferences sp = getContext().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        group_int_speed = sp.getString("group_int_speed", null);
        wv1 = view.findViewById(R.id.webView1);
        WebSettings webSettings1 = wv1.getSettings();
        webSettings1.setJavaScriptEnabled(true);
        wv1.addJavascriptInterface(new WebAppInterface(getActivity()), "Android");
        wv1.setWebChromeClient(new WebChromeClient());
        wv1.setWebViewClient(new WebViewClient() {
            // Runs after chart2.html finishes loading, so x exists when it is called. If no speed
            // was saved, String.valueOf turns the null into the text "null".
            public void onPageFinished(WebView view, String url) {
                // values are passed as escaped JS string literals
                wv1.loadUrl("javascript:x("+JSONObject.quote(String.valueOf(group_int_speed))+")");
            }
        });
        wv1.loadUrl("file:///android_asset/www/chart2.html");
        // The network call runs in the background while chart2.html renders.
        new ChartInfoTask().execute("https://api.example/api/users/chart_info");
        return view;
    }
    // get the data from the external api-----------------------------------------
    private class ChartInfoTask extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {
        }
        @Override
        protected void onPostExecute(String output) {
            try {
                if(!output.equals("ERROR")) {
                    JSONObject output_json = new JSONObject(output);
                    // A missing chart_info object or key throws, is caught below, and leaves the
                    // second WebView unconfigured.
                    JSONObject output_json_2 = output_json.getJSONObject("chart_info");
                    downloaded_quota = output_json_2.getString("downloaded_quota");
                    remaining_quota = output_json_2.getString("remaining_quota");
                    // The second WebView is set up only on success, so on failure it never loads a
                    // page.
                    wv = view.findViewById(R.id.webView);
                    wv.getSettings().setJavaScriptEnabled(true);
                    wv.addJavascriptInterface(new WebAppInterface(getActivity()), "Android");
                    wv.setWebChromeClient(new WebChromeClient());
                    wv.setWebViewClient(new WebViewClient() {
                        public void onPageFinished(WebView view, String url) {
                            // Both quota values go to x as quoted JavaScript strings, once
                            // chart.html has loaded.
                            wv.loadUrl("javascript:x("+JSONObject.quote(downloaded_quota)+","+JSONObject.quote(remaining_quota)+")");
                        }
                    });
                    wv.loadUrl("file:///android_asset/www/chart.html");
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        @Override
        protected String doInBackground(String... urls) {
            try {
                JSONObject json=new JSONObject();
                // Credentials come straight from loginSaved, written by the login screens, rather
                // than from an in-memory object.
                SharedPreferences sp = getContext().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
                String id = sp.getString("id", null);
                String pass = sp.getString("pass", null);
                String token = sp.getString("token", null);
                json.put("token", token);
                json.put("user_name",id);
                json.put("password",pass);
                Ltools h = new Ltools();
                return h.PostUrl(urls[0],json);
            } catch(Exception e) {
                e.printStackTrace();
                return "ERROR";
            }
        }
    }
}
