/*
 * Shows one message discussion as a scrolling list of its entries, with options to reply to it or
 * delete it. onCreate reads the discussion from the arguments into a static field. It marks the
 * discussion read and adds a delete button. onViewCreated adds header and footer views, attaches a
 * DiscussionEntryAdapter that reads the same static field, and scrolls to the first new entry.
 * refresh rebuilds the adapter on the UI thread. Tapping a sender's name opens that player's
 * profile, and confirming the delete dialog deletes the discussion and closes the parent
 * controller.
 */
package com.dorrefen.bk.controller;

import com.dorrefen.bk.model.Session;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.controller.modal.SendMessageController;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.ext.AsyncNetworkTask;
import com.dorrefen.bk.model.DiscussionEntries;
import com.dorrefen.bk.model.DiscussionEntry;
import com.dorrefen.bk.model.Message;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.net.NetworkError;
import com.dorrefen.bk.net.NetworkException;
import com.dorrefen.bk.view.HeaderTextView;
import com.dorrefen.bk.view.items.CopyableTextView;
import com.dorrefen.bk.view.items.SimpleButtonItem;

import java.util.Iterator;

public class DetailedMessageController extends Controller {
	/**
	 * Static, so it is shared by every instance and can be read by the static adapter class when
	 * it looks up senders.
	 */
	private static Message discussion;
	/**
	 * Assigned in onCreateView, so it is null until then; onViewCreated and refresh hand it to
	 * each new adapter.
	 */
	private View.OnClickListener senderClickListener;
	
	private final View.OnClickListener deleteListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Confirming this dialog deletes the whole discussion, not just shows information.
			showInfoDialog(getString(R.string.delete_message));
		}
	};
	
	@Override
	public void onCreate() {
		super.onCreate();
		discussion = (Message) getArguments().getSerializable("currentDiscussion");
		this.setTitle(discussion.title);
		
		// The flag is cleared before the decrement, so a later onCreate on the same object does
		// not lower the unread count again.
		if (discussion.unread) {
			discussion.unread = false;
			Session.current.unreadDiscussionCount--;
			// Observers are notified on the extra thread, not on the caller's thread.
			runOnExtraThread(new Runnable() {
				@Override
				public void run() {
					Session.current.notifyObservers();
				}
			});
		}
		
		this.setRightButton(android.R.drawable.ic_menu_delete, deleteListener);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        this.senderClickListener = new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// getView stores the sender's player id as the header tag, so the cast to Integer
        		// unboxes it into the id.
        		onSenderClick((Integer)v.getTag());
        	}
        };
		return inflater.inflate(R.layout.controller_forum_thread, null);
	}

	@Override
	public void onViewCreated() {
		super.onViewCreated();
		ListView list = (ListView)this.getView().findViewById(R.id.list);
		
		TextView bottomMargin = new TextView(this.getContext());
		bottomMargin.setHeight(getContext().getResources().getDimensionPixelSize(R.dimen.listview_header_margin));
		bottomMargin.setClickable(false);
		list.addFooterView(bottomMargin);
		
		// With one listener or none, no reply button is offered and a notice is shown as a footer
		// instead.
		if (discussion.listeners.size() > 1) {
			SimpleButtonItem answer = new SimpleButtonItem(getContext());
			answer.setLabel(getContext().getString(R.string.reply));
			answer.setBackgroundResource(R.drawable.ui_item_background_single);
			answer.setOnClickListener(new View.OnClickListener(){ 
				public void onClick(View arg0) {
					onAnswer(); 
				}
			});
			list.addFooterView(answer);
			HeaderTextView listenerView = new HeaderTextView(getContext());
			listenerView.setGravity(Gravity.CENTER_HORIZONTAL);
			StringBuilder listeners = new StringBuilder();
			int recipientIndex = 0;
			// Joins nicks with " , " and omits it after the last one, for example A, B, C gives "A
			// , B , C".
			for (Player p:discussion.getListenerPlayers()) {
				if(recipientIndex == discussion.getListenerPlayers().size()-1){
					listeners.append(p.nick);
				} else {
					listeners.append(p.nick + " , ");
				}
				recipientIndex++;
			}
			listenerView.setText(listeners.toString());
			list.addHeaderView(listenerView);
		} else {
			HeaderTextView noAnswer = new HeaderTextView(getContext());
			noAnswer.setText(R.string.you_are_the_only_remaining_member_of_this_discussion);
			list.addFooterView(noAnswer);
		}
		
		TextView bottomBar = new TextView(this.getContext());
		bottomBar.setHeight(getContext().getResources().getDimensionPixelSize(R.dimen.item_list_margin_horizontal));
		bottomBar.setClickable(false);
		list.addFooterView(bottomBar);

		list.setHeaderDividersEnabled(false);
	
		// Headers and footers are all added before setAdapter, which older ListView versions
		// require.
		ListAdapter adapter = new DiscussionEntryAdapter(getActivity(), new DiscussionEntries(discussion.entries), senderClickListener);

		list.setAdapter(adapter);

		// The list falls back to the first unread entry only when setScrollPos returns false.
		if(!setScrollPos(list)){
			scrollListToPosition(findFirstNewEntry());
		}
	}
	
	@Override
	public void refresh() {
		super.refresh();
		
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ListView list = (ListView)getView().findViewById(R.id.list);
				// A new adapter is built on each refresh so that the current contents of
				// discussion.entries are read again.
				ListAdapter adapter = new DiscussionEntryAdapter(getActivity(), new DiscussionEntries(discussion.entries), senderClickListener);
				list.setAdapter(adapter);
				if(!setScrollPos(list)){
				   scrollListToPosition(findFirstNewEntry());
				}
			}
		});
	}
	
	// Index of the first entry created after the last read date, otherwise the last entry
	public int findFirstNewEntry(){
		// Example: entries dated 1, 2, 3 with lastReadDate 1.5 return index 1. With no newer
		// entry, or no lastReadDate, the last index is returned, which is -1 for an empty list.
		if(discussion.lastReadDate != null){
			for(DiscussionEntry entry:discussion.entries){
				if(discussion.lastReadDate.before(entry.getDate())){
					// indexOf returns the first entry that equals this one, which is the same
					// index unless the list holds equal duplicates.
					return discussion.entries.indexOf(entry);
				}
			}
		} else {
			return discussion.entries.size() - 1;
		}
		return discussion.entries.size() -1;
	}
	
	public void scrollListToPosition(final int position){
		final ListView list = (ListView)getView().findViewById(R.id.list);
		// setSelection runs from the list's message queue after 100 ms rather than at once.
		list.postDelayed( new Runnable(){
				public void run() {
					list.setSelection(position);
				}
			},
			100
		);
	}
	
	public void onSenderClick(int playerId){
			Bundle bundle = new Bundle();
			bundle.putInt("playerId", playerId);
			this.getParentController().openController(ExternPlayerProfileController.class, bundle);
	}

	public void onAnswer() {
		Bundle arguments = new Bundle();
		arguments.putSerializable("currentDiscussion", discussion);
		this.getParentController().openController(SendMessageController.class, arguments);
	}
	
	public void showInfoDialog(String message) {
		new BkAlertDialog.Builder(getActivity())
				.setTitle(message)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteMessage(discussion.id);
						dialog.dismiss();
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create()
				.show();
	}
	
	public void deleteMessage(final Integer id) {
		// The delete call runs in doNetwork, and the controller is closed only in onPostExecute.
		AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask(){
			@Override
			public void doNetwork() throws NetworkException, NetworkError {
				Session.current.deleteMessage(id);
			}
			@Override
			public void onPostExecute() {
				getParentController().closeController();
			}
		});
	}

	/**
	 * Uses one row layout for every entry, and refills every field of a recycled row so no stale
	 * data is left in it.
	 */
	public static class DiscussionEntryAdapter extends BaseAdapter  {

		private final BkActivity context;
		private final DiscussionEntries messages;

		private final View.OnClickListener senderClickListener;
		
		public DiscussionEntryAdapter(BkActivity context, DiscussionEntries entries, View.OnClickListener senderClickListener) {
			this.context = context;
			this.messages = entries;
			this.senderClickListener = senderClickListener;
		}
		
		
		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id, so ids are not stable if the entries change.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A row is inflated only when the list has no recycled view to hand over.
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.view_thread_entry, parent, false);
			}
			TextView header = (TextView)view.findViewById(R.id.header);
			TextView footer = (TextView)view.findViewById(R.id.footer);
			CopyableTextView textView = (CopyableTextView) view.findViewById(R.id.message_field);
	
			
			DiscussionEntry entry = messages.get(position);
			// The sender is found among the static discussion's members, and its id goes into the
			// tag read by senderClickListener.
			Player player = (Player) discussion.discussionMembers.findByPlayerId(entry.getSender().id);
			header.setText(player.nick);
			header.setTag(player.id);
			header.setOnClickListener(senderClickListener);
			
			// The entry's date and time are formatted in the device's date and time formats and
			// joined with a space.
			String date = DateFormat.getDateFormat(context).format(entry.getDate()) + " " +
						DateFormat.getTimeFormat(context).format(entry.getDate());
			footer.setText(date);
			
			textView.setContent(entry.getContent());
			
			ImageView confiImg = (ImageView) view.findViewById(R.id.confi_icon);
			// The icon is hidden on every row.
			confiImg.setVisibility(View.GONE);
			
			return view;
		}
		
		@Override
		public int getItemViewType(int position) {
			// Matches the single view type reported by getViewTypeCount, so any recycled row fits
			// any position.
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}
		
	}
}
