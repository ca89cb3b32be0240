/*
 * Shows an alert dialog the moment a MessageBox is constructed; the object keeps no state, so
 * callers just construct it and let it go. The icon code picks a platform drawable through
 * getIconResource. In the simple constructor it also picks the buttons: a question gets Yes/No,
 * anything else gets a single OK. The second constructor always offers Yes/No and runs the
 * caller's callback for the chosen button before dismissing.
 */
package com.talvotia.aprsgo;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class MessageBox {
    /**
     * Icon type codes passed to the constructors; any other value is treated like ERROR_ICON.
     */
    public static final int ERROR_ICON = 0;
    public static final int INFO_ICON = 1;
    public static final int QUESTION_ICON = 2;

    public MessageBox(Context context, String title, String message, int iconType) {
        int iconResource = getIconResource(iconType);

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setIcon(iconResource);

        // Only QUESTION_ICON gets a Yes/No pair; info, error and unknown codes get one OK button.
        // Every button here only dismisses, so the caller cannot learn which one was pressed.
        if (iconType == QUESTION_ICON) {
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    // Handle positive button click
                    di.dismiss();
                }
            });
            builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    // Handle negative button click
                    di.dismiss();
                }
            });
        } else {
            builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface di, int which) {
                    // Handle neutral button click
                    di.dismiss();
                }
            });
        }

        // show() creates and displays the dialog at once; no reference to it is kept, so code
        // cannot close it later.
        builder.show();
    }

    /**
     * Here the icon only changes the picture; the buttons are Yes/No whatever iconType is. Either
     * callback may be null, and that button then only dismisses. Because the dialog is cancelable,
     * Back or a tap outside closes it without running either callback.
     */
    public MessageBox(Context context, String title, String message, int iconType, Runnable onPositiveClick, Runnable onNegativeClick) {
        int iconResource = getIconResource(iconType);

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setIcon(iconResource)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        // The callback runs on the UI thread before the dialog is dismissed.
                        if (onPositiveClick != null) {
                            onPositiveClick.run();
                        }
                        di.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        if (onNegativeClick != null) {
                            onNegativeClick.run();
                        }
                        di.dismiss();
                    }
                });

        builder.show();
    }

    /**
     * Example: INFO_ICON (1) gives ic_dialog_info, while 7 and ERROR_ICON both reach the default
     * branch and give ic_dialog_alert.
     */
    private int getIconResource(int iconType) {
        switch (iconType) {
            case INFO_ICON:
                return android.R.drawable.ic_dialog_info;
            case QUESTION_ICON:
                return android.R.drawable.ic_menu_help;
            case ERROR_ICON:
            default:
                return android.R.drawable.ic_dialog_alert;
        }
    }
}
