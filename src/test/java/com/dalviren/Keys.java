package com.dalviren;

import android.app.Activity;
import android.widget.TextView;

/** Presses views by their id names and reads texts, as a user of a screen would. */
final class Keys {
    private Keys() {
    }

    /** idNames: id names separated by spaces, pressed in that order. */
    static void press(Activity activity, String idNames) {
        for (String name : idNames.split(" ")) {
            activity.findViewById(activity.getResources().getIdentifier(name, "id", "com.dalviren")).performClick();
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
