package helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;

import com.dalviren.R;

/**
 * Screen helpers shared by the activities: the background chosen in the settings, the About
 * dialog, and whether an ad banner can be shown.
 */
public class UiHelper {

    /**
     * Applies "background_style" to view: 0 leaves it no background of its own, 1 fills it with
     * "background_color" made opaque, 2 shows the picture at "m_sBackground" scaled to width ×
     * height, in grey while "ck_userdefined_convertgray" is set. A picture that can't be read
     * falls back to 0.
     */
    public static void applyScreenColor(Activity activity, View view, int width, int height) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
        int style = pref.getInt("background_style", 0);
        if (style == 1) {
            view.setBackgroundColor(0xFF000000 | pref.getInt("background_color", 0xFFFFFF));
            return;
        }
        if (style == 2) {
            Bitmap bitmap = BitmapFactory.decodeFile(pref.getString("m_sBackground", ""));
            if (bitmap != null) {
                BitmapDrawable picture = new BitmapDrawable(activity.getResources(),
                        Bitmap.createScaledBitmap(bitmap, width, height, true));
                if (pref.getBoolean("ck_userdefined_convertgray", true)) {
                    ColorMatrix grey = new ColorMatrix();
                    grey.setSaturation(0);
                    picture.setColorFilter(new ColorMatrixColorFilter(grey));
                }
                view.setBackground(picture);
                return;
            }
        }
        view.setBackground(null);
    }

    public static void showAbout(Activity activity) {
        String version = "";
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage("Version " + version)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * An ad can only load over a connected network.
     */
    public static boolean shouldShowAds(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
