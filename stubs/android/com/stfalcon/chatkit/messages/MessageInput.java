/*
 * Stand-in for ChatKit's MessageInput (com.github.stfalcon:chatkit, not served here): a text field
 * with a send button, built in code. The button is enabled while the field holds more than
 * blanks; pressing it hands the text to the InputListener and clears the field when the listener
 * returns true.
 */
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

public class MessageInput extends RelativeLayout {

    private final EditText messageInput;
    private final ImageButton messageSendButton;
    private InputListener inputListener;

    public MessageInput(Context context) {
        this(context, null);
    }

    public MessageInput(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageInput(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics()));
        setPadding(padding, padding / 2, padding, padding / 2);

        messageSendButton = new ImageButton(context);
        messageSendButton.setId(View.generateViewId());
        messageSendButton.setImageResource(android.R.drawable.ic_menu_send);
        messageSendButton.setEnabled(false);
        messageSendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        LayoutParams buttonParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.addRule(ALIGN_PARENT_END);
        buttonParams.addRule(CENTER_VERTICAL);
        addView(messageSendButton, buttonParams);

        messageInput = new EditText(context);
        messageInput.setId(View.generateViewId());
        messageInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        messageInput.setMaxLines(5);
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                messageSendButton.setEnabled(s.toString().trim().length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        LayoutParams inputParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        inputParams.addRule(ALIGN_PARENT_START);
        inputParams.addRule(START_OF, messageSendButton.getId());
        inputParams.addRule(CENTER_VERTICAL);
        addView(messageInput, inputParams);
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    private void submit() {
        String text = messageInput.getText().toString();
        if (text.trim().length() == 0) {
            return;
        }
        if (inputListener != null && inputListener.onSubmit(text)) {
            messageInput.setText("");
        }
    }

    public interface InputListener {
        boolean onSubmit(CharSequence input);
    }
}
