/*
 * Mutable holder for a user's credentials, token and the profile fields returned by the user_info
 * endpoint, filled and read by the login screens.
 */
package ps.notify.speedclick;

public class notify_subscriber {
    public String imei_no;
    public String imsi_no;
    public String id;
    public String pass;
    public String token;
    public String user_full_name;
    public String campaign_name;
    public String group_name;
    public String user_status;
    public String user_mobile;
    public String group_int_speed;
}
