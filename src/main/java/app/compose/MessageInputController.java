/*
 * Drives the message input field: it switches the end icon between record and send, sends a typing
 * notice while text is entered, and sends the trimmed text from the send icon or Ctrl+Enter. The
 * constructor wires a text watcher, a key listener and an end-icon listener, and all three funnel
 * into sendText or updateEndIcon.
 */
package app.compose;

import res.DrawableIds;
import res.IdRes;
import res.ResString;

import ui.TextWatcherAdapter;

import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

public class MessageInputController {

	View.OnKeyListener keyListener = MessageInputController.this::onKey;

	ConversationFragment fragment;

	long lastSendTime = 0L;
	boolean recordMode = false;

	boolean ctrlDown = false;

	TextInputLayout inputLayout;

	EditText editText;

	/**
	 * When the fragment has no view yet, nothing is wired and fragment, inputLayout and editText
	 * stay null.
	 */
	MessageInputController(ConversationFragment fragment) {
	      View view = fragment.getView();
	      if (view == null) {
	         return;
	      }

	      this.fragment = fragment;
	      this.inputLayout = (TextInputLayout)view.findViewById(IdRes.messageInputLayout);
	      this.editText = (EditText)view.findViewById(IdRes.messageInput);
	      this.editText.addTextChangedListener(new TextWatcherAdapter((text) -> {
	         onTextChanged(fragment, (Editable)text);
	      }));
	      this.editText.setOnKeyListener(this.keyListener);
	      this.inputLayout.setEndIconOnClickListener((clicked) -> {
	         onEndIconClick(fragment, clicked);
	      });
	   }

	   private void onTextChanged(ConversationFragment fragment, Editable editable) {
	      String text = editable.toString().trim();
	      this.updateEndIcon();
	      // Typing notices are throttled to one per 2000 ms: with lastSendTime 10000, an edit at
	      // 11500 sends nothing, while one at 12100 sends and moves lastSendTime to 12100.
	      if (!text.isEmpty() && this.lastSendTime < System.currentTimeMillis() - 2000L) {
	         this.lastSendTime = System.currentTimeMillis();
	         fragment.sendTyping();
	      }

	   }

	   private void onEndIconClick(ConversationFragment fragment, View view) {
	      if (this.recordMode) {
	         fragment.resetAttachment();
	      } else {
	         this.sendText();
	      }

	   }

	   // Enter (66) sends while a Ctrl key (113, 114) is held down
	   private boolean onKey(View view, int keyCode, KeyEvent event) {
	      if (keyCode == 66 && this.ctrlDown && event.getAction() == 0) {
	         this.sendText();
	         return true;
	      } else if (keyCode != 113 && keyCode != 114) {
	         return false;
	      } else {
	         // Action 0 is ACTION_DOWN, so ctrlDown is true while Ctrl is held and false after
	         // release; the key event is consumed either way.
	         this.ctrlDown = event.getAction() == 0;
	         return true;
	      }
	   }

	   void sendText() {
	      String text = this.editText.getText().toString().trim();
	      if (text.isEmpty()) {
	         return;
	      }

	      this.fragment.sendMessage(text);
	      // Clearing the field fires the text watcher, which switches the end icon back through
	      // updateEndIcon.
	      this.editText.setText("");
	   }

	   void updateEndIcon() {
	      // Record mode needs an empty trimmed text and fragment.isTypingAllowed(); recordMode
	      // then decides what an end-icon click does.
	      boolean record = this.editText.getText().toString().trim().isEmpty() && this.fragment.isTypingAllowed();
	      this.recordMode = record;
	      this.inputLayout.setEndIconDrawable(record ? DrawableIds.recordModeIcon : DrawableIds.sendIcon);
	      this.inputLayout.setEndIconContentDescription(this.recordMode ? ResString.recordModeDescription : ResString.sendDescription);
	   }
	}
