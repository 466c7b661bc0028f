/*
 * Sends a JSON body by HTTP POST and returns the response body as text. PostUrl writes the body as
 * UTF-8, reads the answer line by line and disconnects on every path. When the system property
 * speedclick.api is set, it is swapped in for the API prefix of the URL, which is how the tests
 * reach their local server.
 */
package ps.notify.speedclick;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class Ltools {
    // the API's origin; the system property "speedclick.api" points it elsewhere (a stand-in server)
    static final String API = "https://api.example";
    Context context;

    public Ltools() {
    }

    public Ltools(Context context) {
        this.context = context;
    }

    // posts the json to the url and returns the answer's body; a refused request throws
    public String PostUrl(String url, JSONObject json) throws IOException {
        String api = System.getProperty("speedclick.api");
        if (api != null && url.startsWith(API))
            url = api + url.substring(API.length());
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        try {
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = con.getOutputStream();
            out.write(json.toString().getBytes("UTF-8"));
            out.close();
            // HttpURLConnection throws an IOException here for an error status such as 401, so a
            // refused request never returns a body.
            BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            // readLine strips line ends, so each line gets '\n' back. A non-empty body therefore
            // always ends with a newline, and an empty one gives "".
            while ((line = in.readLine()) != null)
                body.append(line).append('\n');
            in.close();
            return body.toString();
        } finally {
            // Runs after the return as well as after any exception, so the connection is released
            // either way.
            con.disconnect();
        }
    }
}
