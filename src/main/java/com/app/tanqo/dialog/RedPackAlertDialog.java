/*
 * Displays a two-button alert dialog at construction, then lets callers fill its tip, content and
 * button labels and attach one listener per button.
 */
package com.app.tanqo.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.app.tanqo.R;

public class RedPackAlertDialog extends AlertDialog {

    private TextView mTip, mContent;
    private Button left_button, right_button;

    public RedPackAlertDialog(Context context) {
        super(context);
        // A system-alert window can appear outside an activity.
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        setCanceledOnTouchOutside(false);
        // Showing first lets AlertDialog build its own layout, so the custom layout set next
        // replaces it instead of being overwritten.
        this.show();
        getWindow().setContentView(R.layout.dlg_alertdialogtwo_redpack);
        mTip = (TextView) getWindow().findViewById(R.id.dlg_tip);
        mContent = (TextView) getWindow().findViewById(R.id.dlg_content);
        left_button = (Button) getWindow().findViewById(R.id.left_button);
        right_button = (Button) getWindow().findViewById(R.id.right_button);
    }

    public void setContent(String tip, String content, String left, String right) {
        mTip.setText(tip);
        mContent.setText(content);
        left_button.setText(left);
        right_button.setText(right);
    }

    /**
     * The left button gets the false listener, the right the true one; clicks do not dismiss the
     * dialog.
     */
    public void setOnClickTwo(android.view.View.OnClickListener falseOnclik, android.view.View.OnClickListener trueOnclik) {
        left_button.setOnClickListener(falseOnclik);
        right_button.setOnClickListener(trueOnclik);
    }
}
