/*
 * Shows a two-line preview of the newest alliance chat messages on a map screen, along with a
 * connecting indicator, a notice text and a write button. show(root) binds the views, fills them
 * from the chat history and registers chatListener. hide() hides the root and unregisters it. The
 * listener callbacks feed new records into a two-entry cache, then refresh view visibility with
 * updateButtonState and message text with updateMessages. The controller is held only weakly, so
 * each method that needs it fetches it first and skips its work, or uses a plain fallback, when it
 * is gone.
 */
package chatui;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.SpannedString;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.ext.TypefaceManager;
import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.service.chat.ChatManager;
import com.dorrefen.bk.service.chat.IChatListener;
import com.dorrefen.bk.service.chat.LimitedLinkedList;
import com.dorrefen.bk.service.chat.Record;
import com.dorrefen.bk.ui.alliance.chat.AllianceChatController;

import java.lang.ref.WeakReference;

import chat.ChatInputView;
import app.util.AppLogger;
import app.util.Strings;

public class ChatMapMessageManager {

  /**
   * Base controller for chat access.
   */
  private final WeakReference controllerRef;

  /**
   * Source of the stored records and the connection state, and the object chatListener is
   * registered with.
   */
  private final ChatManager chatManager;

  /**
   * May be null; every use in this class checks for null first.
   */
  private final ChatInputView chatConnection;

  /**
   * Assigned in bindViews, so hide relies on show having run first.
   */
  private View root;

  private View messageLayout;
  private TextView message1;
  private TextView message2;
  /**
   * Shows the no-alliance, connection-failed and no-messages notices, and acts as a reconnect
   * button when tapped.
   */
  private TextView errorView;
  private View connectingView;

  /**
   * Enabled only in the CONNECTED and RECONNECTED states.
   */
  private ImageButton writeButton;

  /**
   * Storage for the last two messages received from the chat.
   */
  private final LimitedLinkedList recentMessages = new LimitedLinkedList(2);
  /**
   * The same instance is passed to addListener in show and removeListener in hide, so removal
   * matches registration.
   */
  private final IChatListener chatListener = new IChatListener() {
    @Override
    public void onMessageReceived(Record record) {
      recentMessages.add(record);
      // Visibility is set before text because updateMessages can switch to the no-messages notice;
      // in the reverse order, the CONNECTED branch of updateButtonState would hide that notice
      // again.
      updateButtonState();
      updateMessages();
    }

    @Override
    public void onMessageSent(Record record) {
      // Clears the typed text once the chat manager reports the message as sent.
      if (chatConnection != null) {
        chatConnection.clearText();
      }
    }

    @Override
    public void onMessageFailed(Record record) {
      Controller controller = (Controller) controllerRef.get();
      if (controller != null) {
        Toast.makeText(controller.getBkContext(), controller.getString(R.string.connection_failed), Toast.LENGTH_LONG).show();
      }
    }

    @Override
    public void onStateChanged(IChatListener.State state) {
      updateButtonState();
      // RECONNECTED updates the views but does not refresh the message text here.
      if (state == IChatListener.State.CONNECTED) {
        updateMessages();
      }
    }
  };

  public ChatMapMessageManager(Controller controller, ChatManager chatManager, ChatInputView chatConnection) {
    this.controllerRef = new WeakReference(controller);
    this.chatManager = chatManager;
    this.chatConnection = chatConnection;
  }

  public void hide() {
    root.setVisibility(View.GONE);
    chatManager.removeListener(chatListener);
  }

  /**
   * bindViews already loads and renders the history, so the listener only has to handle later
   * changes.
   */
  public void show(View root) {
    bindViews(root);
    chatManager.addListener(chatListener);
  }

  /**
   * Hides the chat input if it is visible.
   *
   * @return {@code true} if the chat input was visible and has been hidden, otherwise {@code false}.
   */
  public boolean tryStart() {
    if (chatConnection != null && chatConnection.isVisible()) {
      chatConnection.hide();
      return true;
    } else {
      return false;
    }
  }

  /**
   * Formats a {@link Record} into text that can be rendered in a {@link TextView}.
   *
   * @param r a {@link Record} retrieved from the {@link #chatManager}.
   * @return a data sequence suitable for a {@link TextView}.
   */
  private Spanned formatRecord(Record r) {
    // The result is the time and sender name joined by a space and passed to Strings.ellipsize
    // with a limit of 15, then ": " and the content are appended and run through the context's
    // text formatter. Without a controller, only the raw content is returned.
    Controller controller = (Controller) controllerRef.get();
    if (controller != null) {
      // The sender name is looked up through ChatManager.getInstance(), not through the
      // chatManager field.
      String message = BkDeviceDate.fromTimestamp(r.getTimestamp()).formatTime(controller.getBkContext()) + " " + ChatManager.getInstance().getSenderName(controller.getBkContext(), r.getSenderId());
      message = Strings.ellipsize(message, 15);

      return controller.getBkContext().getTextFormatter().format(message + ": " + r.getContent());
    } else {
      return new SpannedString(r.getContent());
    }
  }

  /**
   * Switches to the {@link AllianceChatController}.
   */
  private void openAllianceChatController() {
    Controller controller = (Controller) controllerRef.get();
    if (controller != null) {
      controller.getNavigator().open(AllianceChatController.class, null);
    }
  }

  /**
   * Loads the last few records from the {@link #chatManager} into the {@link #recentMessages} cache.
   */
  private void loadRecentRecords() {
    // Copies at most the two newest records, oldest first. With 5 stored records, index 3 is added
    // and then index 4 via getLast, so recentMessages.get(0) is the older of the two. With one
    // record, only that record is added. With none, nothing is added.
    LimitedLinkedList records = this.chatManager.getRecords();
    if (records.size() > 0) {
      if (records.size() > 1) {
        //second to last (cache size is max two)
        recentMessages.add(((Record) records.get(records.size() - 2)));
      }
      //latest message is always last
      recentMessages.add(((Record) records.getLast()));
    }
  }

  /**
   * Connects the local fields to views in the view-tree.
   */
  private void bindViews(View parent) {
    root = parent.findViewById(R.id.map_chat_layout);
    root.setVisibility(View.VISIBLE);

    messageLayout = parent.findViewById(R.id.map_chat_message_layout);
    message1 = (TextView) parent.findViewById(R.id.map_chat_message_1);
    message2 = (TextView) parent.findViewById(R.id.map_chat_message_2);

    connectingView = parent.findViewById(R.id.map_chat_connecting);
    errorView = (TextView) parent.findViewById(R.id.map_chat_error);

    writeButton = (ImageButton) parent.findViewById(R.id.map_chat_write);
    // Opens the alliance chat only when the player is in an alliance and the chat is connected;
    // otherwise the tap does nothing.
    writeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Controller controller = (Controller) controllerRef.get();
        if (controller != null) {
          if (controller.getBkContext().session.player.isInAlliance() && chatManager.isConnected()) {
            openAllianceChatController();
          }
        }
      }
    });

    // Tapping the preview area applies the same check as the write button.
    View.OnClickListener openChatClick = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Controller controller = (Controller) controllerRef.get();
        if (controller != null) {
          if (controller.getBkContext().session.player.isInAlliance() && chatManager.isConnected()) {
            openAllianceChatController();
          }
        }
      }
    };

    messageLayout.setOnClickListener(openChatClick);

    // In the STOPPED state a tap reconnects. When connected it opens the chat. In every other
    // state, or outside an alliance, it does nothing.
    errorView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Controller controller = (Controller) controllerRef.get();
        if (controller != null && controller.getBkContext().session.player.isInAlliance()) {
          IChatListener.State state = chatManager.getState();
          if (state == IChatListener.State.STOPPED) {
            chatManager.reconnect(controller.getBkContext());
          } else if (chatManager.isConnected()) {
            openAllianceChatController();
          }
        }
      }
    });

    // If no BkContext can be found, the text views keep their default typeface.
    BkContext context = BkContext.from(parent.getContext());
    if (context != null) {
      TypefaceManager typefaceManager = context.getTypefaceManager();
      Typeface continuousType = typefaceManager.getTypeface(TypefaceManager.FontType.CONTINUOUS);
      message1.setTypeface(continuousType);
      message2.setTypeface(continuousType);
      errorView.setTypeface(continuousType);
    }

    // The cache is filled before rendering, and visibility is set before text, the same order the
    // listener uses.
    loadRecentRecords();
    updateButtonState();
    updateMessages();
  }

  /**
   * Sets the messages to the {@link #message1 first} and {@link #message2 second} text fields, if such data is available.
   */
  private void updateMessages() {
    Controller controller = (Controller) controllerRef.get();
    // Nothing changes unless the chat is connected and the controller is alive. message1 gets the
    // older cached record and message2 the newer one.
    if (chatManager.isConnected() && controller != null) {
      if (recentMessages.size() > 0) {
        message1.setText(formatRecord((Record) recentMessages.get(0)));
      } else {
        // An empty cache swaps the preview area for the no-messages notice.
        connectingView.setVisibility(View.GONE);
        messageLayout.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        errorView.setText(controller.getString(R.string.no_messages_available));
      }

      if (recentMessages.size() > 1) {
        message2.setText(formatRecord((Record) recentMessages.get(1)));
      }
    }
  }

  /**
   * Updates the visibility of the chat views and the write button for the current chat state.
   */
  private void updateButtonState() {
    Controller controller = (Controller) controllerRef.get();
    if (controller == null) {
      return;
    }

    // Outside an alliance only the notice is shown, and the write button's enabled state is left
    // as it was.
    if (!controller.getBkContext().session.player.isInAlliance()) {
      messageLayout.setVisibility(View.GONE);
      connectingView.setVisibility(View.GONE);
      errorView.setVisibility(View.VISIBLE);
      errorView.setText(controller.getString(R.string.join_an_alliance_for_using_the_chat));
    } else {
      switch (chatManager.getState()) {
        // CONNECTING and LINE_OFF set the same views, and so do CONNECTED and RECONNECTED.
        case CONNECTING:
          connectingView.setVisibility(View.VISIBLE);
          messageLayout.setVisibility(View.GONE);
          errorView.setVisibility(View.GONE);
          writeButton.setEnabled(false);
          break;
        case CONNECTED:
          connectingView.setVisibility(View.GONE);
          messageLayout.setVisibility(View.VISIBLE);
          errorView.setVisibility(View.GONE);
          writeButton.setEnabled(true);
          break;
        case LINE_OFF:
          connectingView.setVisibility(View.VISIBLE);
          messageLayout.setVisibility(View.GONE);
          errorView.setVisibility(View.GONE);
          writeButton.setEnabled(false);
          break;
        case RECONNECTED:
          connectingView.setVisibility(View.GONE);
          messageLayout.setVisibility(View.VISIBLE);
          errorView.setVisibility(View.GONE);
          writeButton.setEnabled(true);
          break;
        case STOPPED:
          connectingView.setVisibility(View.GONE);
          messageLayout.setVisibility(View.GONE);
          errorView.setVisibility(View.VISIBLE);
          errorView.setText(controller.getString(R.string.connection_failed));
          writeButton.setEnabled(false);
          break;
        // An unknown state is only logged, so the views keep their previous visibility.
        default:
          String msg = "Unexpected state " + chatManager.getState();
          AppLogger.logWarning("ChatMapMessageManager", msg, new IllegalStateException(msg));
      }
    }
  }
}
