/*
 * Builds and shows the app's dialogs as static helpers that each inflate their own layout into a
 * new Dialog. Every dialog except the progress one gets the same window setup: a transparent
 * background, wrap-content height and a width derived from AppConfig.screenWidth. Button clicks go
 * to small private handlers that run the caller's listener first and then dismiss or cancel the
 * dialog, so the listener still sees the dialog on screen. showProgressDialog instead returns its
 * dialog, and callers close it later through dismissDialogSafely, which also accepts the null that
 * a failed showProgressDialog returns.
 */
package app.ads;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import app.interfaces.RenameListener;

import com.sm.tvfiletansfer.R;

public class AppDialogs {

    /**
     * Shows a notice whose only exit is its buy button, which just closes it; no listener is
     * taken.
     */
    public static void showBuyAdFreeDialog(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_buy_adfree_pending);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        if (window != null) {
            // Starts from the window's current attributes so only width and height change and the
            // rest of the theme's settings are kept.
            lp.copyFrom(window.getAttributes());
            // Removes the default window background so only the layout's own background shows.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Replaces the MATCH_PARENT width set above: screenWidth minus a tenth with integer
            // division, e.g. 1080 gives 1080 - 108 = 972 px.
            lp.width = AppConfig.screenWidth - AppConfig.screenWidth / 10;
            window.setAttributes(lp);
        }
        // Back key and outside touches cannot close it, so tvBuy is the only way out.
        dialog.setCancelable(false);
        AppCompatTextView tvBuy = dialog.findViewById(R.id.tvBuy);
        tvBuy.setOnClickListener(view -> dismissBuyAdFreeDialog(dialog, view));
        dialog.show();
    }

    private static void dismissBuyAdFreeDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * clickListener runs only when the user confirms; "not now", the back key or any other close
     * never calls it.
     */
    public static void showLostDataDialog(Context context, final View.OnClickListener clickListener) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_lost_data_confirmation);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        if (window != null) {
            lp.copyFrom(window.getAttributes());
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = AppConfig.screenWidth - AppConfig.screenWidth / 10;
            window.setAttributes(lp);
        }

        AppCompatTextView dialogTitle = dialog.findViewById(R.id.dialogTitle);
        // This id comes from the com.module resource class, while the other views here use the
        // app's own R.
        AppCompatTextView tvYes = dialog.findViewById(com.module.R.id.tvYes);
        AppCompatTextView tvNotNow = dialog.findViewById(R.id.tvNotnow);
        // Outside touches are ignored, but the dialog stays cancelable, so the back key still
        // closes it without calling clickListener.
        dialog.setCanceledOnTouchOutside(false);
        tvNotNow.setOnClickListener(view -> dismissLostDataDialog(dialog, view));
        tvYes.setOnClickListener(view -> confirmLostData(clickListener, dialog, view));
        dialog.show();
    }

    private static void dismissLostDataDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * The listener runs first, while the dialog is still showing, and the dialog is dismissed
     * afterwards.
     */
    private static void confirmLostData(View.OnClickListener clickListener, Dialog dialog, View view) {
        clickListener.onClick(view);
        dialog.dismiss();
    }

    /**
     * Both buttons close with cancel() rather than dismiss(), which also fires an OnCancelListener
     * if one is ever set.
     */
    public static void showUpdateCheckDialog(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_update_check_temp);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        if (window != null) {
            lp.copyFrom(window.getAttributes());
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = AppConfig.screenWidth - AppConfig.screenWidth / 10;
            window.setAttributes(lp);
        }

        TextView tvUpdateNow = dialog.findViewById(R.id.tvUpdateNow);
        TextView tvClose = dialog.findViewById(R.id.tvLater);
        tvUpdateNow.setOnClickListener(view -> updateNowClicked(context, dialog, view));

        tvClose.setOnClickListener(view -> cancelUpdateDialog(dialog, view));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private static void updateNowClicked(Context context, Dialog dialog, View view) {
        // The store is opened through AppUtils before the dialog closes; the dialog is cancelled
        // either way once that call returns.
        AppUtils.openPlayStore(context);
        dialog.cancel();
    }

    private static void cancelUpdateDialog(Dialog dialog, View view) {
        dialog.cancel();
    }

    /**
     * The same layout serves clearing history and deleting; isDelete only swaps the description
     * text, otherwise the layout's default text stays.
     */
    public static void showClearHistoryDialog(Context context, View.OnClickListener clickListener, boolean isDelete) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_clear_history);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

        Window window = dialog.getWindow();
        if (window != null) {
            lp.copyFrom(window.getAttributes());
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = AppConfig.screenWidth - AppConfig.screenWidth / 10;
            window.setAttributes(lp);
        }

        AppCompatTextView tvDesc = dialog.findViewById(com.module.R.id.tvDesc);
        AppCompatTextView tvLater = dialog.findViewById(R.id.tvLater);
        // The view with id tvBuy is the confirm button in this layout; its click runs
        // clickListener and then dismisses.
        AppCompatTextView tvBuy = dialog.findViewById(R.id.tvBuy);
        if (isDelete) {
            tvDesc.setText(context.getResources().getString(R.string.delete_confirmation_msg));
        }
        tvBuy.setOnClickListener(view -> confirmClearHistory(clickListener, dialog, view));
        // "Later" only dismisses and never calls clickListener.
        tvLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private static void confirmClearHistory(View.OnClickListener clickListener, Dialog dialog, View view) {
        clickListener.onClick(view);
        dialog.dismiss();
    }

    /**
     * With isApp false the rows are relabelled but not rewired: the row labelled Uninstall still
     * calls open and the row labelled Open still calls send, so callers must pass their listeners
     * in that swapped sense.
     */
    public static void showChooseFileOptionDialog(Context context, boolean isApp, final View.OnClickListener open, final View.OnClickListener send) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_choose_file_option);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        if (window != null) {
            lp.copyFrom(window.getAttributes());
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Uses an eighth instead of a tenth, making this dialog wider, e.g. 1080 - 135 = 945
            // px.
            lp.width = AppConfig.screenWidth - AppConfig.screenWidth / 8;
            window.setAttributes(lp);
        }
        dialog.setCanceledOnTouchOutside(false);

        LinearLayout llOpen = dialog.findViewById(R.id.llOpen);
        LinearLayout llSend = dialog.findViewById(R.id.llSend);
        TextView tvOpen = dialog.findViewById(R.id.tvOpen);
        TextView tvSend = dialog.findViewById(R.id.tvSend);
        AppCompatImageView ivSend = dialog.findViewById(R.id.ivSend);
        AppCompatImageView ivOpen = dialog.findViewById(R.id.ivOpen);

        if (!isApp) {
            tvOpen.setText(R.string.uninstall);
            tvSend.setText(R.string.open);
            ivOpen.setImageResource(R.drawable.ic_uninstall_app);
            ivSend.setImageResource(R.drawable.ic_open_app);
        }
        // Gives the send row initial focus so D-pad navigation starts on it.
        llSend.requestFocus();
        llSend.setOnClickListener(view -> confirmChooseSend(send, dialog, view));
        llOpen.setOnClickListener(view -> confirmChooseOpen(open, dialog, view));


        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private static void confirmChooseSend(View.OnClickListener send, Dialog dialog, View view) {
        send.onClick(view);
        dialog.dismiss();
    }

    private static void confirmChooseOpen(View.OnClickListener open, Dialog dialog, View view) {
        open.onClick(view);
        dialog.dismiss();
    }

    /**
     * name must be non-null because its length sets the cursor to the end of the prefilled text.
     */
    public static void showRenameDialog(final Context context, String name, final RenameListener listener) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_rename);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        if (window != null) {
            lp.copyFrom(window.getAttributes());
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = AppConfig.screenWidth - AppConfig.screenWidth / 10;
            window.setAttributes(lp);
        }

        EditText edtFileName = dialog.findViewById(R.id.edtFileName);
        edtFileName.setText(name);
        edtFileName.requestFocus();
        edtFileName.setFocusable(true);
        edtFileName.setSelection(name.length());
        TextView tvOk = dialog.findViewById(R.id.tvOK);
        TextView tvCancel = dialog.findViewById(R.id.tvCancel);

        // on TV the buttons are hidden and the keyboard's done action confirms
        if (AppUtils.isTelevision(context)) {
            tvOk.setVisibility(View.GONE);
            tvCancel.setVisibility(View.GONE);
        }

        // Mirrors submitRename for the keyboard's done action: the text is trimmed, so "  "
        // becomes "" and shows an error while the dialog stays open, and a non-empty name goes to
        // listener.onRename before the dialog is dismissed.
        edtFileName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {


                    String fileName = edtFileName.getText().toString().trim();
                    if (!TextUtils.isEmpty(fileName)) {
                        listener.onRename(fileName);
                        dialog.dismiss();
                    } else {
                        edtFileName.setError("please enter name");
                    }

                    // The keyboard is hidden after both outcomes; if the service is unavailable
                    // the method returns false and the action counts as unhandled.
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    if (imm == null) return false;
                    imm.hideSoftInputFromWindow(tvOk.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // Returning true consumes the done action so the editor does not apply its
                    // default handling; any other action id is passed on.
                    handled = true;
                }
                return handled;
            }
        });

        tvOk.setOnClickListener(view -> submitRename(edtFileName, listener, dialog, view));
        tvCancel.setOnClickListener(view -> cancelDialog(dialog, view));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Same validation as the done action, but it does not hide the keyboard; an empty trimmed name
     * leaves the dialog open with an error on the field.
     */
    private static void submitRename(EditText edtFileName, RenameListener listener, Dialog dialog, View view) {
        String fileName = edtFileName.getText().toString().trim();
        if (!TextUtils.isEmpty(fileName)) {
            listener.onRename(fileName);
            dialog.dismiss();
        } else {
            edtFileName.setError("please enter name");
        }
    }

    private static void cancelDialog(Dialog dialog, View view) {
        dialog.cancel();
    }

    /**
     * Offers a shortcut to the system Wi-Fi settings; cancel just closes.
     */
    public static void showNoWifiDialog(final Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_no_wifi_internet);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        if (window != null) {
            lp.copyFrom(window.getAttributes());
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = AppConfig.screenWidth - AppConfig.screenWidth / 8;
            window.setAttributes(lp);
        }

        AppCompatTextView tvConnect = dialog.findViewById(R.id.tvConnect);
        AppCompatTextView tvCancel = dialog.findViewById(R.id.tvCancel);
        // Focuses the connect button so D-pad users land on it first.
        tvConnect.requestFocus();

        tvCancel.setOnClickListener(view -> dismissNoWifiDialog(dialog, view));
        tvConnect.setOnClickListener(view -> openWifiSettings(context, dialog, view));

        dialog.show();
    }

    private static void dismissNoWifiDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Any failure to start the settings screen, such as no activity handling the intent, shows a
     * toast instead; the dialog is dismissed in both cases.
     */
    private static void openWifiSettings(Context context, Dialog dialog, View view) {
        try {
            context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            dialog.dismiss();
        } catch (Exception e) {
            Toast.makeText(context, context.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        }
    }

    /**
     * The single button, despite its id, only dismisses the dialog and launches nothing.
     */
    public static void showInternetConnectionDialog(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_internet_connection);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        if (window != null) {
            lp.copyFrom(window.getAttributes());
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = AppConfig.screenWidth - AppConfig.screenWidth / 10;
            window.setAttributes(lp);
        }

        AppCompatTextView tvConnect = dialog.findViewById(R.id.tvConnect);
        tvConnect.setOnClickListener(view -> dismissInternetDialog(dialog, view));

        dialog.show();
    }

    private static void dismissInternetDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Returns the shown dialog for the caller to close later, or null if any step throws, so
     * callers must accept null; dismissDialogSafely handles that case.
     */
    public static Dialog showProgressDialog(Context context) {
        try {
            final Dialog dialog = new Dialog(context, com.module.R.style.AlertDialogCustom);
            dialog.setContentView(R.layout.dialog_progress);
            ProgressBar progressBar = dialog.findViewById(R.id.progressBar);
            AppCompatTextView tvTitle = dialog.findViewById(R.id.tvTitle);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            // The key listener runs before the dialog's own key handling, so Back still dismisses
            // here even though cancel is disabled.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                    }
                    // Returns true for every key, so all other keys, D-pad ones included, are
                    // consumed while the progress dialog is up.
                    return true;
                }
            });

            dialog.show();
            return dialog;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only tvRateApp runs onClickListener; "later" and the close icon only dismiss.
     */
    public static void showRateAppDialog(final Context context, final View.OnClickListener onClickListener) {

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.sm_dialog_rate_app);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        if (window != null) {
            lp.copyFrom(window.getAttributes());
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = AppConfig.screenWidth - AppConfig.screenWidth / 8;
            window.setAttributes(lp);
        }
        dialog.setCanceledOnTouchOutside(false);

        AppCompatImageView ivCancel = dialog.findViewById(R.id.ivCancel);
        AppCompatTextView tvLater = dialog.findViewById(R.id.tvLater);
        AppCompatTextView tvRateApp = dialog.findViewById(R.id.tvRateApp);

        LinearLayout llRateApp = dialog.findViewById(R.id.llRateApp);
        RelativeLayout rlMain = dialog.findViewById(R.id.rlMain);
        // Needs rlMain to have a LayoutTransition from its layout, since getLayoutTransition() is
        // null otherwise; CHANGING is off by default and is enabled here so size changes inside it
        // animate.
        rlMain.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);


        tvLater.setOnClickListener(view -> dismissRateAppDialog(dialog, view));
        tvRateApp.setOnClickListener(view -> confirmRateApp(onClickListener, dialog, view));
        ivCancel.setOnClickListener(view -> dismissRateCloseDialog(dialog, view));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private static void dismissRateAppDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * The listener runs before the dismiss, while the dialog is still showing.
     */
    private static void confirmRateApp(View.OnClickListener onClickListener, Dialog dialog, View view) {
        onClickListener.onClick(view);
        dialog.dismiss();
    }

    private static void dismissRateCloseDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }


    /**
     * Accepts null and dialogs that are no longer showing; any exception thrown by dismiss is
     * printed and swallowed rather than passed to the caller.
     */
    public static void dismissDialogSafely(Dialog dialog) {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


}
