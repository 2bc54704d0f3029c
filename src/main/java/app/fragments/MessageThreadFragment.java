/*
 * Shows one conversation's items in a RecyclerView and lets the user append new ones. onCreate
 * loads the conversation from SocialMessageDao by the navigation serial and asks MessageService
 * for its detail; results are moved to the main thread and replace the conversation and the
 * adapter's data. onActivityCreated either builds the list and wires the send button, or, when no
 * conversation was found, hides the input controls and shows an empty state. When the current
 * attendee is the sender, the menu gets a delete item that opens DeleteMessageDialog, which
 * records the deletion, goes back and schedules a deletion sync.
 */
package app.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorResIds;
import app.res.DrawableResIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringRes;
import app.social.db.SocialMessageDao;
import app.social.types.LinkMode;
import app.util.AndroidUtils;
import app.events2.Nav;
import app.ui.adapters.LikesAdapter;
import com.selbero.azimov.model.ListEntry;
import com.selbero.azimov.model.Message2;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.services.AttendeeService;
import com.selbero.azimov.services.MessageService;
import com.selbero.azimov.view.emptyview.EmptyView;

import app.util.BackPressHelper;

import bus.EventBus;

import events.ShowDialogEvent;

import toast.Analytics;

import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The message thread screen
 */
public class MessageThreadFragment extends BaseFragment {

  // views
  private EditText messageInput;
  private ImageView sendButton;
  private RecyclerView messageList;
  private LikesAdapter messageAdapter;
  private EmptyView emptyView;

  // store and message descriptor
  private MessageService messageService;
  /**
   * Created in loadConversation and reused by sendMessage to save the conversation after an entry
   * is added.
   */
  private SocialMessageDao conversationStore;
  /**
   * Stays null when the navigation has no usable serial or the store has no match;
   * onActivityCreated, the menu and the send wiring all check it.
   */
  private Message2 conversation;

  /**
   * Create the conversation store
   */
  private void loadConversation() {
    // The store is created before the navigation check, so it exists even when no conversation is
    // found.
    conversationStore = new SocialMessageDao();
    Nav nav = getNavigation();
    if (nav != null) {
      String uuid = nav.getSerial();
      // A missing or empty serial skips the lookup, leaving conversation null, which leads to the
      // empty state in onActivityCreated.
      if (AndroidUtils.hasText(uuid)) {
        conversation = conversationStore.getMessage(uuid);
      }
    }
  }

  private void observeConversation() {
    if (conversation != null) {
      // add the observer
      messageService.fetchMessageDetail(conversation.getUuid(), this::postConversations);
    }
  }

  private void setupSendButton() {
    if (conversation != null) {
      // Wired only for a loaded conversation; otherwise onActivityCreated hides the button.
      sendButton.setOnClickListener(this::sendMessage);
    }
  }

  /**
   * Apply the first updated conversation to the adapter
   */
  private void applyConversations(List conversations) {
    // An empty result is ignored, and only the first element is used, cast to Message2.
    if (conversations.isEmpty()) return;
    Message2 updated = (Message2) conversations.get(0);
    if (updated != null) {
      conversation = updated;
      // The adapter is null if a result arrives before onActivityCreated builds it; the
      // conversation field is still replaced, so the adapter built later starts from the updated
      // conversation.
      if (messageAdapter != null) {
        messageAdapter.setLikes(updated);
        messageAdapter.notifyDataSetChanged();
      }
    }
  }

  /**
   * Apply the updated conversations on the main thread
   */
  private void postConversations(List conversations) {
    AndroidUtils.runOnMainThread(() -> this.applyConversations(conversations));
  }

  /**
   * Handle the options menu item
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // check for delete option
    if (item.getItemId() == Menu.FIRST + 12 && conversation != null) {
      DeleteMessageDialog dialog = new DeleteMessageDialog();
      Bundle bundle = new Bundle();
      // The uuid travels in the dialog's arguments, which DeleteMessageDialog reads when the user
      // confirms.
      bundle.putString("arg_uuid", conversation.getUuid());
      dialog.setArguments(bundle);

      // The dialog is shown through a bus event tagged "delete_message" rather than shown directly
      // from here.
      EventBus.post(new ShowDialogEvent(dialog, "delete_message"));
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Add the delete option for owned conversations
   */
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // clears the existing menu
    menu.clear();
    super.onCreateOptionsMenu(menu, inflater);

    // The delete item is added only when the current attendee is the sender of the conversation.
    if (conversation != null && conversation.getSenderId() == AttendeeService.getInstance().getAttendeeId()) {
      MenuItem menuItem = menu.add(Menu.NONE, Menu.FIRST + 12, Menu.NONE, StringRes.deleteMessageTitle);

      Drawable drawable = requireContext().getDrawable(DrawableResIds.deleteIcon);
      // The drawable is tinted before it is set as the icon; requireContext needs the fragment to
      // be attached.
      Theme.applyTint(getAppContext(), drawable, ColorResIds.menuIconTint);
      menuItem.setIcon(drawable);
      menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }
  }

  /**
   * Send the message
   */
  private void sendMessage(View button) {
    String message = messageInput.getText().toString();
    // Only a zero-length input is rejected, with a message shown against the button; whitespace is
    // sent as typed.
    if (TextUtils.isEmpty(message)) {
      Analytics.forView(button)
          .setMessage(StringRes.messageEmpty)
          .show();
    } else {
      // The entry gets a fresh random UUID, the typed text, the current attendee, the current time
      // and the conversation's uuid.
      ListEntry entry = new ListEntry(
          UUID.randomUUID().toString(),
          message,
          "allowed",
          AttendeeService.getInstance().getAttendee(),
          false,
          new Date(),
          false,
          conversation.getUuid(), true);
      // The entry is added to the in-memory conversation before saving, and the adapter was built
      // from this same object, so notifyDataSetChanged below can show it.
      conversation.addItem(entry);

      // reset the val
      messageInput.setText("");
      conversationStore.saveMessageAndSync(conversation, true, false);

      messageAdapter.notifyDataSetChanged();
      // Scrolls to the last row so the new entry is visible.
      messageList.scrollToPosition(messageAdapter.getItemCount() - 1);

      AndroidUtils.hideFragmentKeyboard(this);

      // trigger a sync
      MessageService.getInstance().scheduleMessageSync();
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // conversation was settled in onCreate, which runs before this method.
    if (conversation != null) {
      LinearLayoutManager layoutManager = new LinearLayoutManager(getAppContext());
      layoutManager.setOrientation(RecyclerView.VERTICAL);
      messageList.setLayoutManager(layoutManager);
      messageList.setHasFixedSize(true);

      messageAdapter = new LikesAdapter(conversation, getActivity());
      messageList.setAdapter(messageAdapter);

      setupSendButton();
    } else {
      // Without a conversation, the list and all input controls are hidden and only the empty view
      // shows.
      messageList.setVisibility(View.GONE);
      sendButton.setVisibility(View.GONE);
      messageInput.setVisibility(View.GONE);

      EmptyView.Builder.forView(emptyView)
          .setTitleRes(StringRes.conversationMissing)
          .build();
      emptyView.setVisibility(View.VISIBLE);
      emptyView.setState(0);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // enable the menu
    setHasOptionsMenu(true);

    // the conversation store
    loadConversation();
    messageService = MessageService.getInstance();
    observeConversation();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    return inflater.inflate(LayoutIds.messageThread, parent, false);
  }

  @Override
  public void onDestroy() {
    // release the service reference
    messageService = null;
    // messageService is cleared before the parent's teardown runs.
    super.onDestroy();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    messageList = view.findViewById(ResourceIds.messageList);

    sendButton = view.findViewById(ResourceIds.sendButton);
    messageInput = view.findViewById(ResourceIds.messageInput);
    emptyView = view.findViewById(ResourceIds.emptyView);
  }

  @Override
  public LinkMode getLinkMode() {
    // Same link mode as the compose screen, overriding the base type's INDEPENDENT default.
    return LinkMode.SLAVE;
  }

  // ********************* DELETE MESSAGE CONV. DIALOG *********************

  /**
   * Confirm deleting the conversation
   */
  public static class DeleteMessageDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      // OK deletes the conversation; Cancel only dismisses the dialog.
      return new AlertDialog.Builder(requireActivity())
          .setMessage(StringRes.deleteMessageConfirm)
          .setPositiveButton(android.R.string.ok, this::deleteConversation)
          .setNegativeButton(android.R.string.cancel, DeleteMessageDialog::dismissDialog)
          .create();
    }

    /**
     * Delete the conversation
     */
    private void deleteConversation(DialogInterface dialog, int which) {
      // do the delete
      Bundle args = getArguments();
      // Without arguments nothing is recorded, but the back step and the deletion sync still run.
      if (args != null) {
        SocialMessageDao store = new SocialMessageDao();
        store.recordDeletion(args.getString("arg_uuid"));
      }

      // Goes back with the dialog's activity, leaving the thread screen after the deletion is
      // recorded.
      BackPressHelper.handleBack(getActivity());
      // trigger sync on service
      MessageService.getInstance().scheduleMessageDeletionSync();
    }

    /**
     * Static because it uses only the dialog it is given, no fragment state.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
      dialog.dismiss();
    }
  }

}
