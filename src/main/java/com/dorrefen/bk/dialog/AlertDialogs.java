package com.dorrefen.bk.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.controller.Controller;

/**
 * Builders for the game's alert dialogs: title, message and up to two buttons.
 */
public final class AlertDialogs {

    private AlertDialogs() {
    }

    /** Dismisses the dialog: the default action of a button without listener. */
    static final DialogInterface.OnClickListener DISMISS = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    /**
     * Collects the parts of an alert; {@link #create(Context)} makes the dialog. Texts given as
     * resource ids are resolved when the dialog is made.
     */
    @SuppressWarnings("unchecked")
    public static class AlertDialogBuilder<B extends AlertDialogBuilder<B>> {
        private Object title;
        private Object message;
        private Object[] messageArgs;
        private int positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private int negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private Context context;

        public AlertDialogBuilder() {
        }

        /** A builder whose dialog is made in the given context. */
        public AlertDialogBuilder(Context context) {
            this.context = context;
        }

        protected B self() {
            return (B) this;
        }

        public B setTitle(int resId) {
            title = resId;
            return self();
        }

        public B setTitle(CharSequence text) {
            title = text;
            return self();
        }

        public B setTitleResource(int resId) {
            return setTitle(resId);
        }

        public B setTitleText(CharSequence text) {
            return setTitle(text);
        }

        public B setMessage(int resId) {
            message = resId;
            messageArgs = null;
            return self();
        }

        public B setMessage(CharSequence text) {
            message = text;
            messageArgs = null;
            return self();
        }

        public B setMessageText(CharSequence text) {
            return setMessage(text);
        }

        public B setMessageRes(int resId) {
            return setMessage(resId);
        }

        /** The message resolved now, in the given context. */
        public B setMessageRes(int resId, Context c) {
            return setMessage(c.getText(resId));
        }

        /** The message is the string resource formatted with the arguments. */
        public B setFormattedMessage(int resId, Object... args) {
            message = resId;
            messageArgs = args;
            return self();
        }

        public B setPositiveButton(int textId) {
            return setPositiveButton(textId, null);
        }

        public B setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            positiveText = textId;
            positiveListener = listener;
            return self();
        }

        public B setNegativeButton(int textId) {
            return setNegativeButton(textId, null);
        }

        public B setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            negativeText = textId;
            negativeListener = listener;
            return self();
        }

        public B setButton(int textId) {
            return setPositiveButton(textId, null);
        }

        public B setOkButton(int textId) {
            return setPositiveButton(textId, null);
        }

        public B setCancelButton(int textId) {
            return setNegativeButton(textId, null);
        }

        /** One button that closes the dialog. */
        public B setDismissButton(int textId) {
            return setPositiveButton(textId, null);
        }

        public B setSingleButton(int textId) {
            negativeText = 0;
            return setPositiveButton(textId, null);
        }

        public B setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return self();
        }

        public B setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return self();
        }

        /** The context {@link #show()} makes the dialog in. */
        public B attachTo(Context context) {
            this.context = context;
            return self();
        }

        public B setActivity(Context context) {
            return attachTo(context);
        }

        protected Context getContext() {
            return context;
        }

        private CharSequence text(Context c, Object value, Object[] args) {
            if (value instanceof Integer) {
                int id = (Integer) value;
                if (id == 0) {
                    return null;
                }
                return args != null ? c.getString(id, args) : c.getText(id);
            }
            return (CharSequence) value;
        }

        public AlertDialog create(Context c) {
            AlertDialog.Builder builder = new AlertDialog.Builder(c);
            CharSequence t = text(c, title, null);
            if (t != null) {
                builder.setTitle(t);
            }
            CharSequence m = text(c, message, messageArgs);
            if (m != null) {
                builder.setMessage(m);
            }
            if (positiveText != 0) {
                builder.setPositiveButton(positiveText, positiveListener != null ? positiveListener : DISMISS);
            }
            if (negativeText != 0) {
                builder.setNegativeButton(negativeText, negativeListener != null ? negativeListener : DISMISS);
            }
            builder.setCancelable(cancelable);
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(cancelable && canceledOnTouchOutside);
            if (c instanceof BkActivity) {
                ((BkActivity) c).addAlert(dialog);
            }
            return dialog;
        }

        public AlertDialog create(Controller controller) {
            return create(controller.getActivity());
        }

        public AlertDialog build(Context c) {
            return create(c);
        }

        public AlertDialog build(Controller controller) {
            return create(controller.getActivity());
        }

        /** Makes the dialog in the context given to the constructor or attachTo. */
        public AlertDialog create() {
            return create(context);
        }

        /** Makes the dialog in the attached context and shows it. */
        public AlertDialog show() {
            AlertDialog dialog = create(context);
            dialog.show();
            return dialog;
        }
    }

    /** A builder that is given its activity before it is shown. */
    public static class Builder extends AlertDialogBuilder<Builder> {
    }
}
