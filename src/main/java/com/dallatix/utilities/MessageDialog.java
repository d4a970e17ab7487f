/*
 * Shows an AlertDialog whose title, message, button labels and optional theme are stored in the
 * arguments Bundle, so they are still there when the fragment is recreated. Button clicks are
 * passed on to an ErrorMessageDialogHandler that is either given through setTarget or, if none was
 * set, looked up through getTarget when the dialog attaches.
 */
package com.dallatix.utilities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class MessageDialog extends BaseFragmentDialog {

    /**
     * Not stored in the Bundle, so after recreation only the lookup in onAttach can supply it
     * again.
     */
    ErrorMessageDialogHandler callback;

    public static MessageDialog newInstance(String title, String message, String positive, String negative) {
        MessageDialog messageDialog = new MessageDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putString("positive", positive);
        bundle.putString("negative", negative);
        bundle.putString("themeResId", negative);
        messageDialog.setArguments(bundle);
        return messageDialog;
    }

    /**
     * Stores the theme as an int, which is read back in onCreateDialog to choose the styled
     * builder.
     */
    public static MessageDialog newInstance(String title, String message, String positive, String negative, int themeResId) {
        MessageDialog messageDialog = new MessageDialog();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        bundle.putString("positive", positive);
        bundle.putString("negative", negative);
        bundle.putInt("themeResId", themeResId);
        messageDialog.setArguments(bundle);
        return messageDialog;
    }

    public void setTarget(ErrorMessageDialogHandler target) {
        this.callback = target;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Empty defaults mean a dialog created without arguments shows blank text and labels
        // instead of failing.
        String title = "";
        String message = "";
        String positive = "";
        String negative = "";
        int themeResId = -1;

        if (getArguments() != null) {
            title = getArguments().getString("title", "");
            message = getArguments().getString("message", "");
            positive = getArguments().getString("positive", "");
            negative = getArguments().getString("negative", "");
            // A missing key yields -1, which selects the builder with no theme.
            themeResId = getArguments().getInt("themeResId", -1);
        }

        AlertDialog.Builder alertDialogBuilder;
        if (themeResId == -1)
            alertDialogBuilder = new AlertDialog.Builder(getParentContext());
        else
            alertDialogBuilder = new AlertDialog.Builder(getParentContext(), themeResId);

        alertDialogBuilder.setTitle(title);

        // set dialog message
        alertDialogBuilder
                .setMessage(message)
                .setPositiveButton(positive, (dialog, id) -> {
                    // The handler may be absent when neither setTarget nor the lookup provided
                    // one, so clicks are ignored in that case.
                    if (callback != null) {
                        callback.onPositiveButtonClicked();
                    }
                })
                .setNegativeButton(negative, (dialog, id) -> {
                    if (callback != null) {
                        callback.onNegativeButtonClicked();
                    }
                });

        // create alert dialog
        return alertDialogBuilder.create();
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The lookup runs only when setTarget was not called before attachment; whatever getTarget
        // returns is cast to the handler type.
        if (callback == null)
            callback = (ErrorMessageDialogHandler) getTarget(ErrorMessageDialogHandler.class);
    }

    /**
     * Receives one callback for each button press.
     */
    public interface ErrorMessageDialogHandler {
        void onPositiveButtonClicked();
        void onNegativeButtonClicked();
    }
}
