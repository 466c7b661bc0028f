/*
 * Asks the user to confirm, then sends an SMS whose body is the saved user id and reports the
 * outcome in toasts. The confirmation starts SendSmsTask, which shows a spinner and registers a
 * one-time receiver for the SMS_SENT broadcast. It then sends the message with a PendingIntent
 * carrying that action. The spinner is closed either by the receiver when the send result arrives
 * or by onPostExecute when sending threw.
 */
package ps.notify.speedclick;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

public class Fnav_download extends Fragment {
    View view;
    /**
     * Opened in onPreExecute, then closed by either the send-result receiver or the error branch
     * of onPostExecute.
     */
    ProgressDialog dialog;
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view=inflater.inflate(R.layout.fnav_download, container, false);
        Button nav_download_okbtn=view.findViewById(R.id.nav_download_okbtn);
        nav_download_okbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only the positive button starts the send; the negative button has no listener
                // and just closes the dialog.
                new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_DARK)
                        .setTitle("تأكيد العملية")
                        .setMessage("سيتم خصم 2 شيكل من رصيد حسابك هل تريد المتابعه؟")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("نعم", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                new SendSmsTask().execute("https://api.example/api/users/user_info");
                            }}).setNegativeButton("لا", null).show();
            }
        });
        return view;
    }
    // send the request by SMS and report the send result-------------------------
    private class SendSmsTask extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {
            // The spinner stays up after doInBackground returns normally, until the send-result
            // broadcast arrives.
            dialog = ProgressDialog.show(getActivity(), "", "Loading. Please wait...", true);
        }
        @Override
        protected void onPostExecute(String output) {
            // Null means the send was handed to SmsManager and the receiver will report it.
            // Non-null ("ERROR") means an exception, so the spinner is closed here.
            if (output != null) {
                dialog.cancel();
                Toast.makeText(getContext(), "SMS not sent", Toast.LENGTH_SHORT).show();
            }
        }
        @Override
        protected String doInBackground(String... urls) {
            try {
                // The saved login id becomes the message text.
                SharedPreferences sp = getContext().getSharedPreferences("loginSaved", Context.MODE_PRIVATE);
                String id = sp.getString("id", null);
                String SENT = "SMS_SENT";
                // Request code 0 and flags 0; the SMS_SENT action ties this intent to the
                // IntentFilter registered below.
                PendingIntent sentPI = PendingIntent.getBroadcast(getContext(), 0,new Intent(SENT), 0);
                // Registered before sendTextMessage, so the send result cannot arrive before
                // anything is listening.
                getActivity().registerReceiver(new BroadcastReceiver(){
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Unregisters on the first result, so each receiver handles exactly one
                        // broadcast.
                        getActivity().unregisterReceiver(this);
                        dialog.cancel();
                        // A result code not listed here shows no toast, but the spinner has
                        // already been closed.
                        switch (getResultCode())
                        {
                            case Activity.RESULT_OK:
                                Toast.makeText(getContext(), "SMS sent",Toast.LENGTH_SHORT).show();
                                break;
                            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                                Toast.makeText(getContext(), "Generic failure",Toast.LENGTH_SHORT).show();
                                break;
                            case SmsManager.RESULT_ERROR_NO_SERVICE:
                                Toast.makeText(getContext(), "No service",Toast.LENGTH_SHORT).show();
                                break;
                            case SmsManager.RESULT_ERROR_NULL_PDU:
                                Toast.makeText(getContext(), "Null PDU",Toast.LENGTH_SHORT).show();
                                break;
                            case SmsManager.RESULT_ERROR_RADIO_OFF:
                                Toast.makeText(getContext(), "Radio off", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                },new IntentFilter(SENT));
                SmsManager sms = SmsManager.getDefault();
                // sentPI is fired with the send result; null is passed for the delivery intent, so
                // only sending is reported.
                sms.sendTextMessage("00000", null, id, sentPI, null);
            } catch(Exception e) {
                e.printStackTrace();
                return "ERROR";
            }
            // Signals to onPostExecute that the outcome will come through the receiver.
            return null;
        }
    }
}
