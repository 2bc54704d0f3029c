/*
 * Lets the user write a message for one conversation, then discard it or post it. onViewCreated
 * wires the input, the copy checkbox and the discard and send buttons, and the send button stays
 * disabled until the input holds text. Posting broadcasts a MessageSentEvent, stores the trimmed
 * text through LiveStreamMessage with the checkbox state, asks SessionLiveSync to sync that
 * conversation's stream, and then leaves the screen. onStart and onStop pair the keyboard and
 * footer changes, so the footer is hidden only while this screen is started.
 */
package app.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.config.AppConfig;
import app.config.SemanticsStrings;
import app.data2.LiveStreamMessage;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringRes;
import app.social.types.LinkMode;
import app.util.AndroidUtils;
import app.util.BackPressHelper;

import com.selbero.azimov.services.SessionLiveSync;

import bus.EventBus;

import events.MessageSentEvent;

/**
 * Màn hình soạn tin nhắn mới
 */
public class ComposeMessageFragment extends BaseFragment
{

	// ô nhập tin nhắn
	private EditText messageInput;

	// các nút gửi tin nhắn
	private TextView sendButton;

	// mã cuộc hội thoại, lấy từ điều hướng
	private String conversationId;

	/**
	 * When the config hides this box it becomes INVISIBLE, not removed, so it keeps its place in
	 * the layout and its isChecked() value is still passed to addStreamMessage on send.
	 */
	private CheckBox copyCheckBox;

	/**
	 * Đóng màn hình
	 */
	private void closeScreen()
	{
		// Shared by all three exits: a confirmed discard, a discard of blank input, and a
		// successful send.
		BackPressHelper.handleBack(getActivity());
	}

	@Override
	public LinkMode getLinkMode()
	{
		return LinkMode.SLAVE;
	}

	/**
	 * Gets the conversation id
	 */
	private String getConversationId()
	{
		// Read from the navigation target once and cached, so both calls in the send handler use
		// the same id.
		if (conversationId == null)
		{
			// LẤY SESSION ARG
			conversationId = getNavigation().getSessionId();
		}
		return conversationId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(LayoutIds.composeMessage, container, false);
	}

	@Override
	public void onStart()
	{
		// onViewCreated runs before onStart, so messageInput is already assigned and can take
		// focus here; ADJUST_PAN pans the window rather than resizing it when the keyboard opens.
		AndroidUtils.hideFooter(getActivity());

		// focus vào bàn phím
		messageInput.requestFocus();
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		AndroidUtils.showKeyboard(getActivity(), messageInput);

		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Undoes onStart's keyboard and footer changes, so leaving the screen by any path restores
		// the footer.
		AndroidUtils.hideFragmentKeyboard(this);

		AndroidUtils.showFooter(getActivity());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// the message input view
		messageInput = (EditText) getView().findViewById(ResourceIds.composeInput);
		// The button state follows the untrimmed length, so whitespace-only text enables the
		// button; the click handler then rejects it after trimming.
		messageInput.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				sendButton.setEnabled(s.length() > 0);
			}
		});

		copyCheckBox = getView().findViewById(ResourceIds.copyCheckBox);
		if (AppConfig.isHideAnonymousStreamMessagingCheckBox())
		{
			copyCheckBox.setVisibility(View.INVISIBLE);
		}

		// discard button
		view.findViewById(ResourceIds.discardButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The confirmation dialog appears only when trimmed text exists; blank or
				// whitespace-only input closes the screen at once.
				if (!TextUtils.isEmpty(messageInput.getText().toString().trim()))
				{
					//show the dialog
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(StringRes.discardTitle)
							.setMessage(StringRes.discardMessage)
							.setPositiveButton(StringRes.discardConfirm, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									closeScreen();
								}
							})
							.setNegativeButton(StringRes.discardCancel, null)
							.create().show();
				}
				else
				{
					closeScreen();
				}
			}
		});

		sendButton = (TextView) view.findViewById(ResourceIds.postButton);
		sendButton.setText(SemanticsStrings.sessionLiveStreamComposerPost());
		// Starts disabled because the text watcher fires only on later edits to the input.
		sendButton.setEnabled(false);
		sendButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// For example, "   " trims to empty, so an error is shown on the field and nothing
				// is posted.
				if (TextUtils.isEmpty(messageInput.getText().toString().trim()))
				{
					messageInput.setError(getString(StringRes.messageRequired));
				}
				else
				{
					// The event is posted before the message is stored and the sync is requested.
					EventBus.post(new MessageSentEvent());

					// add stream messages
					LiveStreamMessage.addStreamMessage(getConversationId(),
							messageInput.getText().toString().trim(), LiveStreamMessage.StreamType.MESSAGE, null, copyCheckBox.isChecked());

					SessionLiveSync.getInstance().syncStreamMessages(getActivity(), getConversationId());
					closeScreen();
				}
			}
		});
	}
}
