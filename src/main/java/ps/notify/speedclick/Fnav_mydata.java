/*
 * Fills the profile screen's text views with the user id and the profile fields saved in
 * loginSaved by the login screens. Nothing is fetched from the network here.
 */
package ps.notify.speedclick;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class Fnav_mydata extends Fragment {
    View view;
    ProgressDialog dialog;
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view=inflater.inflate(R.layout.fnav_mydata, container, false);
        TextView user_name_view = view.findViewById(R.id.user_name);
        TextView user_full_name_view = view.findViewById(R.id.user_full_name);
        TextView campaign_name_view = view.findViewById(R.id.campaign_name);
        TextView group_name_view = view.findViewById(R.id.group_name);
        TextView user_mobile_view = view.findViewById(R.id.user_mobile);
        // Each value is null if the login screens never saved it.
        SharedPreferences sp = getContext().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
        String id = sp.getString("id", null);
        String user_full_name = sp.getString("user_full_name", null);
        String campaign_name = sp.getString("campaign_name", null);
        String group_name = sp.getString("group_name", null);
        String user_mobile = sp.getString("user_mobile", null);
        // The user name view shows the stored login id; the response's user_name was checked to
        // equal it before saving.
        user_name_view.setText(id);
        user_full_name_view.setText(user_full_name);
        campaign_name_view.setText(campaign_name);
        group_name_view.setText(group_name);
        user_mobile_view.setText(user_mobile);
        return view;
    }
}
