/*
 * Gathers a dialog's title, content layout and binder, optional check box and two button specs,
 * then builds and shows a platform AlertDialog from them in show(). The setters and DialogButtons
 * fill the fields, and show() reads every one, so the content, positive and negative specs must
 * all be set before it is called. Buttons get their id, icon, caps and click handling only after
 * the dialog is shown, because AlertDialog creates its button views then.
 */
package app.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

/**
 * Collects what a DialogConfigurer sets and shows it as a platform AlertDialog.
 */
public final class DialogBuilder {

    public static final class Arguments {
        public IconPackHost host;
    }

    public final Context context;
    public final Arguments arguments = new Arguments();
    public String tag;

    private CharSequence title;
    private boolean selectionShown;
    private boolean selectionChecked;
    private PackSelectionTask selectionTask;
    private int contentLayout;
    private PreviewBinder contentBinder;
    DialogButtons.Spec positive;
    DialogButtons.Spec negative;

    public DialogBuilder(Context context) {
        this.context = context;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    /**
     * A check box, shown when shown is true, that runs the task when it changes.
     */
    public void setSelection(boolean shown, boolean checked, PackSelectionTask task) {
        this.selectionShown = shown;
        this.selectionChecked = checked;
        this.selectionTask = task;
    }

    public void setContent(int layout, PreviewBinder binder) {
        this.contentLayout = layout;
        this.contentBinder = binder;
    }

    public AlertDialog show() {
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        // Inflating against the LinearLayout with attachToRoot false gives the content layout
        // params from that parent; addView then makes it child 0, the view the binder fills next.
        view.addView(LayoutInflater.from(context).inflate(contentLayout, view, false));
        contentBinder.bind(view.getChildAt(0));
        // The check box is added after the content, so it sits below it, and takes its view id
        // from the task.
        if (selectionShown) {
            CheckBox selection = new CheckBox(context);
            selection.setId(selectionTask.id);
            selection.setText(selectionTask.pack.label);
            selection.setChecked(selectionChecked);
            selection.setOnCheckedChangeListener(selectionTask);
            view.addView(selection);
        }
        // Null listeners here: the real click handling is attached by bind once the buttons exist.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(positive.text, null)
                .setNegativeButton(negative.text, null)
                .create();
        // getButton returns null until the dialog is shown, so both bind calls must come after
        // this.
        dialog.show();
        bind(dialog, DialogInterface.BUTTON_POSITIVE, positive);
        bind(dialog, DialogInterface.BUTTON_NEGATIVE, negative);
        return dialog;
    }

    private static void bind(AlertDialog dialog, int which, DialogButtons.Spec spec) {
        Button button = dialog.getButton(which);
        button.setId(spec.id);
        button.setAllCaps(spec.allCaps);
        button.setCompoundDrawablesRelativeWithIntrinsicBounds(spec.icon, null, null, null);
        // Replacing the button's click listener skips AlertDialog's own dismiss, so the dialog
        // closes only when keepOpen is false, and only after the action has run.
        button.setOnClickListener(clicked -> {
            spec.action.run();
            if (!spec.keepOpen) dialog.dismiss();
        });
    }
}
