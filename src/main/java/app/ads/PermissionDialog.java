/*
 * Shows a custom permission prompt that cannot be cancelled and checks which permissions are
 * granted. The prompt is held in one static field, so only the dialog shown last is tracked. Allow
 * dismisses the dialog at once and then runs the caller's listener. Skip fades the card out and
 * runs the listener at once, with dismissal posted for later. The two show methods share the
 * layout and button handling and differ only in their text.
 */
package app.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sm.tvfiletansfer.R;

public class PermissionDialog {

    /**
     * The dialog shown last by either show method. Each show replaces it, and the click handlers
     * and dismissIfShowing act on whichever dialog it holds.
     */
    private static Dialog dialog;

    /**
     * Returns the first permission not yet granted, or "" when all are granted or the array is
     * empty.
     */
    private static String findFirstDeniedPermission(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return permission;
            }
        }
        return "";
    }

    /**
     * Asks only about the first denied permission. Below API 23 the result is false. It is also
     * false when every permission is granted, since the empty name fails the isEmpty check.
     */
    public static boolean shouldShowRationale(Activity activity, String[] permissions) {
        if (Build.VERSION.SDK_INT >= 23) {
            String deniedPermission = findFirstDeniedPermission(activity, permissions);
            return !TextUtils.isEmpty(deniedPermission) && activity.shouldShowRequestPermissionRationale(deniedPermission);
        }
        return false;
    }

    /**
     * An empty array counts as all granted.
     */
    public static boolean hasAllPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Clears the reference even when the dialog was already hidden, so a second call does nothing;
     * errors are only logged.
     */
    public static void dismissIfShowing() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The user's answer arrives in the activity's onRequestPermissionsResult with this
     * requestCode.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void showPermissionDialog(Activity activity, String title, String message,
                                            View.OnClickListener allowClick, View.OnClickListener skipClick) {
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_external_permisions_custom);
        // The window background is made transparent so only the card layout shows. The width
        // becomes four fifths of AppConfig.screenWidth, overriding the MATCH_PARENT set just
        // before: a 1920 px screen gives 1920 - 384 = 1536. AppUtils.updateScreenSize must have
        // filled screenWidth before this runs.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        if (window != null) {
            layoutParams.copyFrom(window.getAttributes());
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            int screenWidth = AppConfig.screenWidth;
            layoutParams.width = screenWidth - screenWidth / 5;
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            window.setAttributes(layoutParams);
        }
        CardView layoutRoot = dialog.findViewById(R.id.cvMain);
        TextView tvAllow = dialog.findViewById(R.id.tvAllow);
        TextView tvSkip = dialog.findViewById(R.id.tvSkip);
        TextView tvPermissionTitle = dialog.findViewById(R.id.tvPermissionTitle);
        TextView tvPermissionMessage = dialog.findViewById(R.id.tvPermissionMessage);
        // Focus starts on Allow, so key navigation begins there.
        tvAllow.requestFocus();
        tvPermissionTitle.setText(title);
        tvPermissionMessage.setText(message);
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_out_bottom_coustom);
        layoutRoot.startAnimation(animation);
        // Back and touches outside cannot close it; only Allow or Skip do.
        dialog.setCancelable(false);
        tvAllow.setOnClickListener(o -> dismissThenClick(allowClick, o));
        tvSkip.setOnClickListener(o -> animateOutThenRun(activity, layoutRoot, skipClick, o));
        dialog.show();
    }

    /**
     * Dismisses first, so the listener can request permissions or show another dialog without this
     * one on top.
     */
    private static void dismissThenClick(View.OnClickListener listener, View o) {
        dialog.dismiss();
        listener.onClick(o);
    }

    private static void animateOutThenRun(Activity activity, CardView layoutRoot, View.OnClickListener clickListener, View o) {
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.fade_out_transit);
        layoutRoot.startAnimation(animation);
        // Dismissal waits about as long as the fade-out animation, while the callback runs at
        // once. Handler() binds to the calling thread's looper, which here is the UI thread of the
        // click. dialog::dismiss binds the tapped dialog now, since the callback may show another
        // one meanwhile.
        new Handler().postDelayed(dialog::dismiss, 206);
        clickListener.onClick(o);
    }

    /**
     * Same layout and buttons as showPermissionDialog, but the first title is left empty. The
     * second title line and the message come from fixed string resources about storage and
     * all-files access.
     */
    public static void showStoragePermissionDialog(Activity activity, View.OnClickListener allowClick, View.OnClickListener skipClick) {
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_external_permisions_custom);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        if (window != null) {
            layoutParams.copyFrom(window.getAttributes());
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            int screenWidth = AppConfig.screenWidth;
            layoutParams.width = screenWidth - screenWidth / 5;
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            window.setAttributes(layoutParams);
        }
        CardView layoutRoot = dialog.findViewById(R.id.cvMain);
        TextView tvAllow = dialog.findViewById(R.id.tvAllow);
        TextView tvSkip = dialog.findViewById(R.id.tvSkip);
        TextView tvPermissionTitle = dialog.findViewById(R.id.tvPermissionTitle);
        TextView tvPermissionMessage = dialog.findViewById(R.id.tvPermissionMessage);
        TextView tvPermissionTitlesecond = dialog.findViewById(R.id.tvPermissionTitleSecond);
        tvPermissionTitle.setText("");
        tvPermissionTitlesecond.setText(activity.getResources().getString(R.string.storage_access));
        tvPermissionMessage.setText(activity.getResources().getString(R.string.all_files_access_permission_msg));
        tvAllow.requestFocus();

        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_out_bottom_coustom);
        layoutRoot.startAnimation(animation);
        dialog.setCancelable(false);

        tvAllow.setOnClickListener(v -> dismissThenClickSecond(allowClick, v));
        tvSkip.setOnClickListener(v -> animateOutThenDismiss(activity, layoutRoot, skipClick, v));
        dialog.show();
    }

    /**
     * Same order as dismissThenClick: the current dialog closes before the listener runs.
     */
    private static void dismissThenClickSecond(View.OnClickListener listener, View v) {
        dialog.dismiss();
        listener.onClick(v);
    }

    private static void animateOutThenDismiss(Activity activity, CardView layoutRoot, View.OnClickListener listener, View v) {
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.fade_out_transit);
        layoutRoot.startAnimation(animation);
        // dialog::dismiss binds the tapped dialog now, since the listener may show another one
        // before this runs
        new Handler().postDelayed(dialog::dismiss, 206);
        listener.onClick(v);
    }
}
