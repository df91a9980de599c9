package com.solvavik.datingapplication;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The host's part: starts the app in Robolectric as Android would. It fills the database stand-in
 * from the JSON file that -Ddata names, signs in the user whose id -Duser names (a stand-in for
 * sign-in, which the app lacks), creates Picasso's provider, starts the launcher activity and
 * prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class InboxStart {

    @Test
    public void start() throws Exception {
        // -Ddata must name a readable JSON file; if it is unset, FileReader throws.
        try (FileReader reader = new FileReader(System.getProperty("data"))) {
            signIn(new Gson().fromJson(reader, JsonObject.class), System.getProperty("user"));
        }
        Activity inbox = launch().get();
        System.out.println(((TextView) inbox.findViewById(R.id.tv_title)).getText());
        for (String row : rows(inbox)) {
            System.out.println(row);
        }
    }

    /** The inbox rows, each as "name: last message". */
    static List<String> rows(Activity inbox) {
        ListView list = inbox.findViewById(R.id.listView);
        List<String> rows = new ArrayList<>();
        // getView with a null convertView builds every row, not only those that would fit on
        // screen.
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.txt_personName)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.txt_msgDes)).getText());
        }
        return rows;
    }

    /** Puts each node of data (users, chat) into the database and signs in the user userId. */
    static void signIn(JsonObject data, String userId) {
        for (Map.Entry<String, JsonElement> node : data.entrySet()) {
            // Each top-level key becomes a root node.
            FirebaseDatabase.getInstance().getReference(node.getKey()).setValue(node.getValue());
        }
        // data needs a users node; an unknown userId leaves Utils.user null.
        Utils.user = new Gson().fromJson(data.getAsJsonObject("users").get(userId), User.class);
        // Delivers the change notices posted by setValue before any activity starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ActivityController<? extends Activity> launch() throws Exception {
        // Created by hand so Picasso can get its context; the authority is the application id
        // followed by .com.squareup.picasso.
        Robolectric.setupContentProvider(PicassoProvider.class,
                "com.solvavik.datingapplication.com.squareup.picasso");
        // Starts whatever the manifest marks as launcher, as Android would.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.solvavik.datingapplication");
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup();
        // Delivers the reads posted from onResume so the rows exist on return.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }
}
