/*
 * Shows a title-less passcode prompt. When the typed text matches the expected passcode, it opens
 * either an exam preview screen or a video details screen for the item given at construction. The
 * public constructor stores that target data and then calls init, which inflates the layout and
 * wires both buttons to onClick. Every confirm or cancel tap ends by dismissing the dialog,
 * whether or not the passcode matched.
 */
package com.galtetia.vcom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.galtetia.vcom.R;
import com.galtetia.vcom.activity.VideoDetailsActivity;
import com.galtetia.vcom.activity.exam.ExamPreviewActivity;

public class PasscodeDialog extends Dialog implements View.OnClickListener {

    private EditText etPassword;

    /**
     * Values captured by the public constructor and read only in onClick, when the launch intent
     * is built.
     */
    private Context mContext;
    private String mPasscode;
    private int mPosition;
    private int mCateId;
    private int mContentTypeId;
    private String mSubFolderPath;

    public PasscodeDialog(Context context, String passcode, int position, int cateId, int contentTypeId, String subFolderPath) {
        super(context, android.R.style.Theme_Holo_Light_Dialog);
        mContext = context;
        mPasscode = passcode;
        mPosition = position;
        mCateId = cateId;
        mContentTypeId = contentTypeId;
        mSubFolderPath = subFolderPath;
        // init binds the views that onClick depends on, so etPassword stays null until it has run.
        init();
    }

    protected PasscodeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_passcode);
        etPassword = findViewById(R.id.et_pw);
        findViewById(R.id.btn_pw_confirm).setOnClickListener(this);
        findViewById(R.id.btn_pw_cancel).setOnClickListener(this);
        // A touch outside the dialog does not close it, so the user closes it through its two
        // buttons or the back key.
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_pw_confirm:
                // The match is exact and case-sensitive. A null expected passcode always fails,
                // and an empty one matches an empty field.
                if (mPasscode != null && mPasscode.equals(etPassword.getText().toString())) {
                    // Content type 4 opens ExamPreviewActivity and type 2 opens
                    // VideoDetailsActivity. With any other type, a correct passcode only closes
                    // the dialog.
                    if (mContentTypeId == 4) {
                        Intent intent = new Intent(mContext, ExamPreviewActivity.class);
                        intent.putExtra("extra_pos", mPosition);
                        intent.putExtra("cateType", mCateId);
                        mContext.startActivity(intent);
                    } else if (mContentTypeId == 2) { //Video
                        Intent intent = new Intent(mContext, VideoDetailsActivity.class);
                        intent.putExtra("extra_title", mContext.getString(R.string.historylist));
                        intent.putExtra("extra_video_num", mPosition);
                        intent.putExtra("extra_from_id", false);
                        intent.putExtra("cateType", mCateId);
                        intent.putExtra("extra_folder_path", mSubFolderPath);
                        mContext.startActivity(intent);
                    }
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.wrong_passcode), Toast.LENGTH_SHORT).show();
                }
                // The dialog is dismissed on both outcomes, so after a wrong passcode it must be
                // opened again.
                dismiss();
                break;
            case R.id.btn_pw_cancel:
                dismiss();
                break;

        }
    }
}
