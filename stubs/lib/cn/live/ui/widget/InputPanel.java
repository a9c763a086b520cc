// Stand-in for the RongCloud live chat-room kit (cn.live): a text box with a send button that hands
// the typed text to its listener and clears the box.
package cn.live.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class InputPanel extends LinearLayout {

    public interface InputPanelListener {
        void onSendClick(String text);
    }

    private InputPanelListener panelListener;

    public InputPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        final EditText editText = new EditText(context);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button sendButton = new Button(context);
        sendButton.setText("发送");
        addView(sendButton);
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString().trim();
                if (text.length() > 0 && panelListener != null) {
                    panelListener.onSendClick(text);
                    editText.setText("");
                }
            }
        });
    }

    public void setPanelListener(InputPanelListener listener) {
        this.panelListener = listener;
    }
}
