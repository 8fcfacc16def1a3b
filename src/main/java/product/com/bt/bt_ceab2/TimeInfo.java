/*
 * Keeps an elapsed-time counter that counts each call to setTimeLimit as 100 ms, formats it as
 * HH:mm:ss, and reports when a minute limit is reached; clear resets the counter and the text.
 */
package product.com.bt.bt_ceab2;

import android.content.Context;
import android.widget.Toast;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

class TimeInfo {
    private String time = null;
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.KOREA );
    private long count;
    private final Context context;


    public TimeInfo(Context context) {
        clear();
        this.context = context;
    }


    public boolean setTimeLimit(long minutes) {
        final int FNC_CALL_TIME = 100;
        count++;
        // The tick count is turned into milliseconds: 25 calls give 2500 ms, shown as 00:00:02.
        long elapsed = count * FNC_CALL_TIME;
        // UTC keeps a zero-based duration from being shifted by the device's time zone.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
        time = simpleDateFormat.format(new Date(elapsed));

        // True only on the exact call that reaches the limit: 3 minutes is the 1800th call, and
        // later calls return false.
        return count == (minutes * 10 * 60);
    }


    public String getTime(){
        return time;
    }


    public int getSecond(){
        // Ten ticks make one second, and the fraction is dropped, so 25 ticks give 2.
        return (int) (count / 10.0f);
    }


    public String EventLogs(String title) {
        String logs = String.format("%s : %s", title, time);
        // Shows the label and the current time as a toast and also returns that text.
        new CustomToast(context).show(logs, 22, new int[]{0, -158}, Toast.LENGTH_SHORT);

        return logs;
    }


    public void clear() {
        count = 0;
        time = "00:00:00";
    }


}
