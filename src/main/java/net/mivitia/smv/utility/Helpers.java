/*
 * Static UI helpers. createMessage builds the login text from a User and the LAF globals in
 * Constants, formatting the expiry with getDate. showConfig opens the Configuration screen.
 * getEditText finds a field in a view tree. addProgressBar and removeProgressBar find the spinner
 * through the shared tag "progressBarTag", so repeated adds create only one spinner and remove can
 * locate it.
 */
package net.mivitia.smv.utility;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.mivitia.smv.utility.activities.Configuration;

public class Helpers {

    /**
     * exp_date holds epoch seconds. If the expiry is 129,600,000 ms (1.5 days) away, 129,600,000 /
     * 86,400,000 gives 1, because long division truncates; a past expiry gives 0 or a negative
     * count.
     */
    public static String createMessage(User user) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(String.format("%s logged in. ", user.getUsername()));
        // Skips the expiry text when the value is null, blank or the word "null" in any case. Any
        // other non-numeric value makes parseLong throw NumberFormatException out of this method.
        if (user.getExp_date() != null && user.getExp_date().trim().length() > 0 && !user.getExp_date().trim().equalsIgnoreCase("null")) {
            Calendar calendar = Calendar.getInstance();
            Long expireDateSeconds = Long.parseLong((user.getExp_date()));
            Long expireDateMilliSeconds = expireDateSeconds * 1000;
            Long diffMilliSeconds = (expireDateMilliSeconds - calendar.getTimeInMillis());
            Long diffDays = (diffMilliSeconds/Constants.MILLISINADAY);
            // The calendar is reused: the day gap is computed from "now" first, then the calendar
            // is moved to the expiry so getDate prints the renewal date, not today's.
            calendar.setTimeInMillis(expireDateMilliSeconds);
            stringBuffer.append(String.format("%s days till renewal on the %s.", diffDays, getDate(calendar)));
        }
        // Always added, even when there is no expiry line.
        stringBuffer.append("\n\n");
        // The welcome comes before the MOTD, and each is followed by a blank line. Whitespace-only
        // text is left out.
        if (Constants.LAF_WELCOME != null && Constants.LAF_WELCOME.trim().length() >0) {
            stringBuffer.append(String.format("%s\n\n", Constants.LAF_WELCOME));
        }
        if (Constants.LAF_MOTD != null && Constants.LAF_MOTD.trim().length() >0) {
            stringBuffer.append(String.format("%s\n\n", Constants.LAF_MOTD));
        }
        return stringBuffer.toString();
    }

    public static void showConfig(View v, final User user) {
        Intent configIntent = new Intent(v.getContext(), Configuration.class);
        configIntent.putExtra("user", user);
        v.getContext().startActivity(configIntent);
    }

    /**
     * Two-digit day, abbreviated month name in the default locale, four-digit year. A new
     * formatter is built on each call.
     */
    public static String getDate(Calendar cal) {
        Date date = cal.getTime();
        SimpleDateFormat outputFmt = new SimpleDateFormat("dd-MMM-yyyy");
        return outputFmt.format(date);
    }

    /**
     * Depth-first search that returns the first EditText in child order, or v itself if it is one.
     * It returns null when there is none or when an exception is caught and printed.
     */
    public static EditText getEditText(Context context, View v) {
        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    // Search each child (and its descendants) for the first EditText
                    EditText editText = getEditText(context, vg.getChildAt(i));
                    if (editText != null) {
                        return editText;
                    }
                }
            } else {
                if (v instanceof EditText) {
                    return ((EditText) v);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void removeProgressBar(AppCompatActivity activity, int rootId) {
        // rootId must be the id of a ConstraintLayout in the activity; otherwise the cast or the
        // lookup fails.
        ConstraintLayout constraintLayout = (ConstraintLayout) activity.findViewById(rootId);
        ProgressBar progress = (ProgressBar) constraintLayout.findViewWithTag("progressBarTag");
        if (progress != null) {
            constraintLayout.removeView(progress);
        }
    }

    public static void addProgressBar(AppCompatActivity activity, int rootId) {
        ConstraintLayout constraintLayout = (ConstraintLayout) activity.findViewById(rootId);
        ProgressBar progress = (ProgressBar) constraintLayout.findViewWithTag("progressBarTag");
        if (progress == null) {
            progress = new ProgressBar(activity, null);
            // A 300 × 300 pixel spinner constrained to all four sides of the root, which centres
            // it.
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(300, 300);
            params.bottomToBottom = rootId;
            params.topToTop = rootId;
            params.leftToLeft = rootId;
            params.rightToRight = rootId;
            progress.setLayoutParams(params);
            constraintLayout.addView(progress);
            // This tag is how both methods find the spinner again, so a second add does nothing.
            progress.setTag("progressBarTag");
            constraintLayout.requestLayout();
        }
    }



}
