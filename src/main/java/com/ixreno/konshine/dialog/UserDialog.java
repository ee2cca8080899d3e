/*
 * Builds a themed confirm/cancel dialog with a title, an optional message and an optional text
 * box. Constructors and setters only store text, listeners and the input flag in fields. onCreate
 * inflates the layout, sizes the window and colors the views by the application theme id. onStart
 * copies the stored values into the views each time the dialog is shown, so values set after
 * showing appear only at the next start. Button clicks go to the stored listeners, and
 * getOutputData reads the text box back.
 */
package com.ixreno.konshine.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixreno.KonshineApplication;
import com.ixreno.konshine.R;

public class UserDialog extends Dialog implements android.view.View.OnClickListener {

    /**
     * Callback for the OK button; it receives this dialog, which stays open unless the listener
     * dismisses it.
     */
    public interface OnConfirmListener {
        void onConfirm(DialogInterface dialog);
    }

    private CharSequence title;
    private CharSequence message;
    private CharSequence cancelTitle;
    private CharSequence confirmTitle;
    /**
     * When true, onStart shows the input box filled with inputData; when false the box is hidden.
     */
    private boolean input = false;
    private CharSequence inputData;
    /**
     * Run by the cancel button in onClick; back-key and outside-touch cancels reach it only when
     * it came through setOnCancelListener or the protected constructor, which also hand it to the
     * base Dialog.
     */
    private OnCancelListener cancelListener;
    private UserDialog.OnConfirmListener confirmListener;

    /**
     * View references looked up in initTheme during onCreate; they are null until the dialog is
     * first created.
     */
    private TextView txt_title;
    private TextView txt_msg;
    private EditText editInput;
    private Button buttonCancel;
    private Button buttonOk;

    public UserDialog(Context context) {
        super(context);
    }

    public UserDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Also passes cancelable and the listener to the base Dialog, so this listener runs on
     * back-key and outside cancels as well as on the cancel button.
     */
    protected UserDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.cancelListener = cancelListener;
    }

    public UserDialog(Context context, CharSequence title) {
        this(context);
        this.title = title;
    }

    public UserDialog(Context context, CharSequence title, OnConfirmListener confirmListener) {
        this(context, title, confirmListener, null);
    }

    /**
     * The cancel listener is kept only for the cancel button; it is not given to the base Dialog,
     * so a back-key cancel does not call it.
     */
    public UserDialog(Context context, CharSequence title, OnConfirmListener confirmListener,
                      OnCancelListener cancelListener) {
        this(context);
        this.title = title;
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
    }

    public UserDialog(Context context, CharSequence title, CharSequence message) {
        this(context, title, message, null);
    }

    public UserDialog(Context context, CharSequence title, CharSequence message,
                      OnConfirmListener confirmListener) {
        this(context, title, message, confirmListener, null);
    }

    public UserDialog(Context context, CharSequence title, CharSequence message,
                      OnConfirmListener confirmListener, OnCancelListener cancelListener) {
        this(context);
        this.title = title;
        this.message = message;
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog);
        // Transparent window background, so only the layout's own colored backgrounds show around
        // the content.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        Display display = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        Point point = new Point();
        display.getSize(point);
        // The dialog is 85% of the display width; a display 1080 pixels wide gives (int)(1080 *
        // 0.85) = 918 pixels.
        lp.width = (int) (point.x * 0.85);
        getWindow().setAttributes(lp);

        // Must run before the click listeners are attached, because it is what looks up
        // buttonCancel and buttonOk.
        initTheme();
        buttonCancel.setOnClickListener(this);
        buttonOk.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        txt_title.setText(title);
        // A null or zero-length message hides the message view entirely rather than leaving an
        // empty gap.
        if (message != null && message.length() > 0) {
            txt_msg.setVisibility(View.VISIBLE);
            txt_msg.setText(message);
        } else {
            txt_msg.setVisibility(View.GONE);
        }
        if (input) {
            editInput.setVisibility(View.VISIBLE);
            editInput.setText(inputData);
            editInput.setFocusable(true);
            // Puts the cursor after the prefilled text, for example after the fifth character for
            // a five-character value; null or empty data skips this.
            if (inputData != null && inputData.length() > 0)
                editInput.setSelection(inputData.length());
        } else
            editInput.setVisibility(View.GONE);
        // Button texts set through setCancel, setConfirm or the title setters replace the layout's.
        if (cancelTitle != null)
            buttonCancel.setText(cancelTitle);
        if (confirmTitle != null)
            buttonOk.setText(confirmTitle);
    }

    /**
     * 设置消息提示
     *
     * @param message
     */
    public void setMessage(CharSequence message) {
        this.message = message;
    }

    /**
     * 设置消息提示
     *
     * @param resId
     */
    public void setMessage(int resId) {
        // A zero id is ignored and leaves the current message unchanged.
        if (resId != 0)
            this.message = getContext().getText(resId);
    }

    /**
     * 设置标题
     *
     * @param resId
     */
    @Override
    public void setTitle(int resId) {
        super.setTitle(resId);
        // Kept in the field because onStart writes it into the layout's own title view.
        this.title = getContext().getText(resId);
    }

    /**
     * 设置标题
     *
     * @param title
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        this.title = title;
    }

    /**
     * 设置文本输入框数据
     *
     * @param data
     */
    public void setInputData(CharSequence data) {
        this.inputData = data;
    }

    /**
     * 设置文本输入框数据
     *
     * @param resId
     */
    public void setInputData(int resId) {
        this.inputData = getContext().getText(resId);
    }


    /**
     * 获取文本输入框数据
     *
     * @return
     */
    public CharSequence getOutputData() {
        // Before onCreate there is no text box, so the stored inputData is returned; afterwards
        // the box's live text is returned, even when the box is hidden.
        if (editInput != null)
            return editInput.getText();
        return inputData;
    }

    /**
     * 设置取消按钮
     *
     * @param text
     * @param listener
     */
    public void setCancel(CharSequence text, OnCancelListener listener) {
        // The button label is stored and applied to the button in onStart.
        this.cancelTitle = text;
        // Given only to the cancel button, not to the base Dialog, so back-key cancels do not call
        // it.
        this.cancelListener = listener;
    }

    /**
     * 设置取消按钮
     *
     * @param resId
     * @param listener
     */
    public void setCancel(int resId, OnCancelListener listener) {
        this.cancelTitle = getContext().getText(resId);
        this.cancelListener = listener;
    }

    /**
     * 设置确认按钮按钮
     *
     * @param text
     * @param listener
     */
    public void setConfirm(CharSequence text, OnConfirmListener listener) {
        // The label is applied in onStart; the listener runs on each OK click, and the dialog
        // stays open after it.
        this.confirmTitle = text;
        this.confirmListener = listener;
    }

    /**
     * 设置确认按钮按钮
     *
     * @param resId
     * @param listener
     */
    public void setConfirm(int resId, OnConfirmListener listener) {
        this.confirmTitle = getContext().getText(resId);
        this.confirmListener = listener;
    }

    @Override
    public void setOnCancelListener(OnCancelListener listener) {
        // The base Dialog gets it too, so it also runs on back or outside cancel.
        super.setOnCancelListener(listener);
        this.cancelListener = listener;
    }

    /**
     * 设置确认监听器
     *
     * @param listener
     */
    public void setOnConfirmListener(OnConfirmListener listener) {
        this.confirmListener = listener;
    }

    /**
     * 设置取消按钮文字
     *
     * @param text
     */
    public void setCancelTitle(CharSequence text) {
        this.cancelTitle = text;
    }

    /**
     * 设置取消按钮文字
     *
     * @param resId
     */
    public void setCancelTitle(int resId) {
        this.cancelTitle = getContext().getText(resId);
    }

    /**
     * 设置确认按钮文字
     *
     * @param text
     */
    public void setConfirmTitle(CharSequence text) {
        this.confirmTitle = text;
    }

    /**
     * 设置确认按钮文字
     *
     * @param resId
     */
    public void setConfirmTitle(int resId) {
        this.confirmTitle = getContext().getText(resId);
    }

    /**
     * 设置是否显示输入框
     *
     * @param input
     */
    public void setInput(boolean input) {
        // Read in onStart, so it must be set before the dialog is shown to take effect on that
        // showing.
        this.input = input;
    }

    @Override
    public void onClick(View v) {
        // Cancel calls the listener and then dismisses; dismiss does not go through the base
        // cancel path, so a listener also registered through setOnCancelListener is not called a
        // second time.
        if (v.getId() == R.id.buttonCancel) {
            if (cancelListener != null)
                cancelListener.onCancel(this);
            this.dismiss();
        } else if (v.getId() == R.id.buttonOk) {
            // OK does not dismiss; closing is left to the confirm listener, which receives this
            // dialog.
            if (confirmListener != null)
                confirmListener.onConfirm(this);
        }
    }

    /**
     * Looks up every view and colors it for the theme id from KonshineApplication: 0 and 1 give
     * light styles with different header and button resources, and any other value gives the dark
     * style. The message view's grandparent is taken as the body container and the title's parent
     * as the header, so this depends on that nesting in the dialog layout.
     */
    private void initTheme() {
        txt_title = findViewById(R.id.textDialogTitle);
        txt_msg = findViewById(R.id.textDialogMsg);
        editInput = findViewById(R.id.editInput);
        buttonCancel = findViewById(R.id.buttonCancel);
        buttonOk = findViewById(R.id.buttonOk);

        ColorStateList stateList;
        if (KonshineApplication.getThemeID() == 0) {
            ViewGroup parent = (ViewGroup) txt_msg.getParent().getParent();
            parent.setBackgroundResource(R.color.colorAccent_1);
            parent = (ViewGroup) txt_title.getParent();
            parent.setBackgroundResource(R.color.colorPrimary);

            View horizontal_line = findViewById(R.id.horizontal_line);
            horizontal_line.setBackgroundResource(R.color.colorPrimary);
            View vertical_line = findViewById(R.id.vertical_line);
            vertical_line.setBackgroundResource(R.color.colorPrimary);
            txt_msg.setTextColor(getContext().getResources().getColor(R.color.gray));
            editInput.setTextColor(getContext().getResources().getColor(android.R.color.black));
            editInput.setBackgroundResource(R.drawable.edit_style);

            buttonCancel.setBackgroundResource(R.drawable.button_style);
            buttonOk.setBackgroundResource(R.drawable.button_style);
            stateList = getContext().getResources().getColorStateList(R.color.button_textcolor_style);
        } else if (KonshineApplication.getThemeID() == 1) {
            ViewGroup parent = (ViewGroup) txt_msg.getParent().getParent();
            parent.setBackgroundResource(R.color.colorAccent_1);
            parent = (ViewGroup) txt_title.getParent();
            parent.setBackgroundResource(R.color.colorPrimarySkyBlue);

            View horizontal_line = findViewById(R.id.horizontal_line);
            horizontal_line.setBackgroundResource(R.color.skyblue);
            View vertical_line = findViewById(R.id.vertical_line);
            vertical_line.setBackgroundResource(R.color.skyblue);
            txt_msg.setTextColor(getContext().getResources().getColor(R.color.gray));
            editInput.setTextColor(getContext().getResources().getColor(android.R.color.black));
            editInput.setBackgroundResource(R.drawable.sky_blue_edit_style);

            buttonCancel.setBackgroundResource(R.drawable.sky_blue_button_style);
            buttonOk.setBackgroundResource(R.drawable.sky_blue_button_style);
            stateList = getContext().getResources().getColorStateList(R.color.skyblue);
        } else {
            ViewGroup parent = (ViewGroup) txt_msg.getParent().getParent();
            parent.setBackgroundResource(R.color.color_Dark);
            parent = (ViewGroup) txt_title.getParent();
            parent.setBackgroundResource(R.color.colorPrimaryDark);

            View horizontal_line = findViewById(R.id.horizontal_line);
            horizontal_line.setBackgroundResource(R.color.colorAccent_1);
            View vertical_line = findViewById(R.id.vertical_line);
            vertical_line.setBackgroundResource(R.color.colorAccent_1);
            txt_msg.setTextColor(getContext().getResources().getColor(R.color.pale_1));
            editInput.setTextColor(getContext().getResources().getColor(R.color.colorAccent_1));
            editInput.setBackgroundResource(R.drawable.dark_edit_style);

            buttonCancel.setBackgroundResource(R.drawable.dark_button_style);
            buttonOk.setBackgroundResource(R.drawable.dark_button_style);
            stateList = getContext().getResources().getColorStateList(R.color.dark_button_textcolor_style);
        }
        // Every branch assigns a color state list, so both buttons always share one text color
        // set.
        buttonCancel.setTextColor(stateList);
        buttonOk.setTextColor(stateList);
    }
}
