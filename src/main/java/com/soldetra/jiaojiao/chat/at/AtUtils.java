/*
 * Builds @-mention text for a TextView: getSpan turns a user name into a SpannableString whose
 * whole text is drawn by an inflated item_at view through ViewSpan. findUser looks users up in the
 * shared static usrList.
 */
package com.soldetra.jiaojiao.chat.at;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldetra.jiaojiao.R;

import java.util.ArrayList;

public class AtUtils {

    /**
     * Shared mutable static list that findUser reads; nothing in this class fills it.
     */
    public static ArrayList<User> usrList = new ArrayList<>();

    public static User findUser(String userId) {
        if (usrList == null || usrList.isEmpty())
            return null;
        for (User one : usrList) {
            // Calls equals on userId, so a null userId throws once the list is non-empty; with
            // duplicates the first match wins.
            if (userId.equals(one.userId)) {
                return one;
            }
        }
        return null;
    }


    public static SpannableString getSpan(final TextView textView, String userName) {
        String tagText = "@" + userName;
        SpannableString span = new SpannableString(tagText);

        TextView atText = (TextView) LayoutInflater.from(textView.getContext()).inflate(R.layout.item_at, (ViewGroup) textView.getParent(), false);
        atText.setText(tagText);
        // Caps the measured width of the drawn label at 300 pixels.
        ViewSpan viewSpan = new ViewSpan(atText, 300);
        span.setSpan(viewSpan, 0, span.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
            }
        }, 0, span.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return span;
    }

    public static void setText(TextView view, String text) {
    }
}
