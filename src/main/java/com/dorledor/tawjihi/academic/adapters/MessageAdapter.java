/*
 * Turns a JSON array of messages or notifications into item_academic rows. What a tap does depends
 * first on the hosting activity and then on the row's fields. A NotificationsActivity host opens a
 * NotificationDialog. Any other host opens the message's link in NoorSpaceActivity, or shows its
 * text when it has no link.
 */
package com.dorledor.tawjihi.academic.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorledor.tawjihi.R;
import com.dorledor.tawjihi.academic.activities.NoorSpaceActivity;
import com.dorledor.tawjihi.academic.activities.NotificationsActivity;
import com.dorledor.tawjihi.academic.dialogs.NotificationDialog;
import com.dorledor.tawjihi.utilities.utility.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rows of portal messages (received ones name a "sender", sent ones a "receiver") and of portal
 * notifications. A notification opens a NotificationDialog; a message opens its portal page in
 * NoorSpaceActivity when it has a link, else its text in a message dialog.
 */
public class MessageAdapter extends BaseAdapter {

    private Activity activity;
    private JSONArray messages;

    public MessageAdapter(Activity activity, JSONArray messages) {
        this.activity = activity;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.length();
    }

    @Override
    public Object getItem(int position) {
        return messages.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused; a new one is inflated only when none is given.
        if (view == null)
            view = activity.getLayoutInflater().inflate(R.layout.item_academic, parent, false);
        // The title uses "sender" if present, else "receiver"; the text uses "title", else "text",
        // so one row layout serves received, sent and notification items.
        final JSONObject message = messages.optJSONObject(position);
        ((TextView) view.findViewById(R.id.title)).setText(message.optString("sender", message.optString("receiver")));
        ((TextView) view.findViewById(R.id.text)).setText(message.optString("title", message.optString("text")));
        ((TextView) view.findViewById(R.id.date)).setText(message.optString("date"));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host type is checked before the row's fields, so a notification with a link
                // still opens a NotificationDialog.
                if (activity instanceof NotificationsActivity) {
                    NotificationDialog dialog = new NotificationDialog();
                    Bundle bundle = new Bundle();
                    // The dialog gets the whole notification as a JSON string under
                    // "notification".
                    bundle.putString("notification", message.toString());
                    dialog.setArguments(bundle);
                    Utility.showDialog(activity, dialog);
                } else if (!message.optString("link").isEmpty()) {
                    Intent intent = new Intent(activity, NoorSpaceActivity.class);
                    // NoorSpaceActivity receives the message's title and link as the extras
                    // "title" and "link".
                    intent.putExtra("title", message.optString("title"));
                    intent.putExtra("link", message.optString("link"));
                    activity.startActivity(intent);
                } else {
                    Utility.showMessageDialog(activity, message.optString("text"));
                }
            }
        });
        return view;
    }
}
