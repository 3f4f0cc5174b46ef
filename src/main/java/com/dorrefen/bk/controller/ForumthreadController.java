/*
 * Shows one forum thread's entries in a list and lets players with moderation rights check entries
 * for deletion, close or reopen the thread, or delete it. onCreate looks the thread up in the
 * session by the "currentThread" argument and marks it read. onCreateView fetches the entries over
 * the network and then, on the UI thread, adds the list footers and sets the adapter. refresh
 * rebuilds the adapter from session state each time edit mode changes. Edit mode is a static flag
 * toggled by the right title button; the static nested adapter reads it to show or hide each row's
 * check icon, and the static delete button shows how many entries are checked.
 */
package com.dorrefen.bk.controller;

import com.dorrefen.bk.model.Session;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.controller.modal.SendForumThreadController;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.ext.AsyncNetworkTask;
import com.dorrefen.bk.model.ForumThread;
import com.dorrefen.bk.model.ForumThreadEntries;
import com.dorrefen.bk.model.ForumThreadEntry;
import com.dorrefen.bk.net.NetworkError;
import com.dorrefen.bk.net.NetworkException;
import com.dorrefen.bk.util.AlliancePermissions;
import com.dorrefen.bk.view.items.CopyableTextView;
import com.dorrefen.bk.view.items.SimpleButtonItem;

import java.util.Iterator;

public class ForumthreadController extends Controller {
	private ForumThreadEntryAdapter adapter;
	private ListView list ;
	/**
	 * Kept so refresh can look the thread up again in the session; when that lookup returns null
	 * the list is hidden.
	 */
	private Integer currentThreadId;
	private ForumThread thread;
	private SimpleButtonItem answerItem;
	/**
	 * Static, so it is shared by every instance and readable from the static adapter class;
	 * onCreate resets it to false.
	 */
	private static boolean editMode;
	private RelativeLayout editMenu;
	/**
	 * Static and assigned in prepareEditMenu; its label is rewritten with the checked-entry count
	 * whenever the checked set or the adapter changes.
	 */
	private static Button deleteButton;
	/**
	 * Set when thread deletion starts, so later refresh calls stop reloading and redrawing the
	 * thread.
	 */
	private boolean deleted = false;
	private View.OnClickListener senderClickListener;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Bundle.getInt returns 0 when the key is absent.
		currentThreadId = getArguments().getInt("currentThread");
		thread = Session.current.forumThreads.findById(currentThreadId);
		setTitle(this.thread.topic);
		// The read state is changed in the session first; observers are then notified on a
		// separate thread rather than inline in onCreate.
		if (thread.unread) {
			Session.current.forumThreads.setThreadRead(thread.id);
			runOnExtraThread(new Runnable() {
				
				@Override
				public void run() {
					Session.current.notifyObservers();					
				}
			});
		}
		// A permission value of -1 counts as full rights; otherwise the moderate-forum bit must be
		// set in the permission mask for the edit button to appear.
		if (Session.current.player.alliancePermission == -1 || (Session.current.player.alliancePermission & AlliancePermissions.PERMISSION_MODERATE_FORUM.getValue()) > 0) { 
			setRightButton(android.R.drawable.ic_menu_edit, editListener);
		}
		
		// The static flag would otherwise carry over the edit state from a previously shown
		// thread.
		editMode = false;
	}
	
	/**
	 * Passes itself to setRightButton, so the same listener handles both the edit and the cancel
	 * icon. Entering edit mode shows the menu and the current count; leaving hides it and clears
	 * the checked entries. refresh then rebuilds the adapter so every row shows or hides its check
	 * icon, and the parent's title bar is redrawn.
	 */
	private final View.OnClickListener editListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			editMode = !editMode;
			if (editMode) {
				setRightButton(android.R.drawable.ic_menu_close_clear_cancel, this);
				// For example, with three entries checked, the label is formatted with 3.
				deleteButton.setText(getString(R.string.delete_entries_ld, adapter.getCheckedItems().size()));
				editMenu.setVisibility(View.VISIBLE);
			} else {
				setRightButton(android.R.drawable.ic_menu_edit, this);				
				editMenu.setVisibility(View.GONE);
				// refresh below also creates a new adapter whose checked set starts empty.
				adapter.getCheckedItems().clear();
			}
			refresh();
			((TitleController)getParentController()).updateTitlebar();
		}
	};
	
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup) {
		
		// Reads the author id that the adapter's getView stores as the header tag, and opens that
		// player's profile.
		this.senderClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSenderClick((Integer) v.getTag());
			}
		}; 
		
		View view = inflater.inflate(R.layout.controller_forum_thread, null);

		this.editMenu = (RelativeLayout)view.findViewById(R.id.edit_menu);
		// Needs editMenu and thread to be set; it also assigns deleteButton, which the
		// post-execute block below writes to.
		prepareEditMenu();		
		
		final ForumthreadController controller = this; 
		
		// Loads the entries into the session; the list is built only afterwards, on the UI thread,
		// from thread.entries.
		AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {
			@Override
			public void doNetwork() throws NetworkException, NetworkError {
				Session.current.getForumThreadEntries(thread.id);
			}
			
			@Override
			public void onPostExecute() {
				ForumthreadController.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						list = (ListView)getView().findViewById(R.id.list);
						TextView divider = new TextView(getContext());
						divider.setHeight(getContext().getResources().getDimensionPixelSize(R.dimen.listview_header_margin));
						divider.setClickable(false);
						// Footers are added before setAdapter, which older Android versions
						// require for a ListView.
						list.addFooterView(divider);
						
						answerItem = new SimpleButtonItem(getContext());
						answerItem.setLabel(getContext().getString(R.string.reply));
						answerItem.setBackgroundResource(R.drawable.ui_item_background_single);
						answerItem.setOnClickListener(new View.OnClickListener() {							
							@Override
							public void onClick(View v) {
								onAnswer();
							}
						});
						list.addFooterView(answerItem);
						
						final TextView viewBottom = new TextView(getContext());
						viewBottom.setHeight(getContext().getResources().getDimensionPixelSize(R.dimen.item_list_margin_horizontal));
						viewBottom.setClickable(false);
						list.addFooterView(viewBottom);
						
						// Closed threads get no reply button; the footer row is hidden, not
						// removed.
						if (thread.closed) {
							answerItem.setVisibility(View.GONE);
						}
						list.setHeaderDividersEnabled(false);
						
						adapter = 
							new ForumThreadEntryAdapter(
									getActivity(), 
									new ForumThreadEntries(thread.entries), 
									senderClickListener,
									controller);
						
						list.setAdapter(adapter);
						ForumThreadEntries selectedEntries = adapter.getCheckedItems();
						deleteButton.setText(getString(R.string.delete_entries_ld, selectedEntries.size()));
						
						// If setScrollPos does not restore a saved position, the list jumps to the
						// first entry newer than the last forum read date.
						if (!ForumthreadController.this.setScrollPos(list)) {
							scrollListToPosition(findFirstNewEntry());
						}
					}
				});
			}
		});
		
		return view;
	}
	
	@Override
	public void onViewCreated() {
		super.onViewCreated();
		list = (ListView)getView().findViewById(R.id.list);
		// The row click handler is attached only while edit mode is on; refresh attaches it again
		// after edit mode is toggled on.
		if (editMode) {
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View view, int arg2,
						long arg3) {					
					onMessageSelect(view);
				}			
			});
		}
		
	}
	
	
	/**
	 * Rebuilds the entry list from the current thread state and, in edit mode,
	 * sets the list view item click listener. Hides the list if the thread no longer exists.
	 */
	public void refresh() {
		super.refresh();
		if (!deleted) {
	    	// The thread is fetched again because the session may have replaced or removed it
	    	// since the last draw.
	    	thread = Session.current.forumThreads.findById(currentThreadId);
	 
	    	if (thread != null) {
				final ForumthreadController controller = this; 
		    	runOnUiThread(new Runnable() {
		    		public void run() {
		    			list = (ListView)getView().findViewById(R.id.list);
		    			// A new adapter is built on every refresh, so any previous checked set is
		    			// discarded.
		    			adapter = new ForumThreadEntryAdapter(getActivity(), new ForumThreadEntries(thread.entries), senderClickListener, controller);
		    			list.setAdapter(adapter);
		    			
		    			ForumThreadEntries selectedEntries = adapter.getCheckedItems();
						deleteButton.setText(getString(R.string.delete_entries_ld, selectedEntries.size()));

						if (editMode) {
		    				// Re-run so the close/open icon matches the thread's current closed
		    				// state.
		    				prepareEditMenu();
		    				if (!thread.closed)	{
		    					answerItem.setVisibility(View.VISIBLE);
		    				} else {
		    					answerItem.setVisibility(View.GONE);
		    				}
		    				
							list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> arg0,
										View view, int arg2, long arg3) {
									onMessageSelect(view);
								}			
							});
						}

		    			if (!ForumthreadController.this.setScrollPos(list)) {
		    				scrollListToPosition(findFirstNewEntry());
		    			}
		    		}
		    	});
	    	} else {
		    	// The thread no longer exists in the session: the edit button is removed and the
		    	// list hidden.
		    	runOnUiThread(new Runnable() {
		    		public void run() {
		    			setRightButton(0, null);
		    			list = (ListView)getView().findViewById(R.id.list);
		    			list.setVisibility(View.GONE);
		    		}
		    	});
	    	} 
		}
    }
	
	/**
	 * Finds the first entry whose creationDate
	 * is after the last forum read date of
	 * the current player
	 * 
	 * @return index of that entry, or of the last entry if there is none
	 */
	public int findFirstNewEntry() {
		// Example: last read at 10:00 and entries at 09:00 and 10:30 gives index 1. With no read
		// date, or no newer entry, the last index is returned, which is -1 for an empty thread.
		if (Session.current.lastReadForumDate != null) {
			for (ForumThreadEntry entry : thread.entries) {
				if (Session.current.lastReadForumDate.before(entry.creationDate)) {
					return thread.entries.indexOf(entry);
				}
			}
		}
		return thread.entries.size()-1;
	}
	
	/**
	 * Sets list view position to position after short delay
	 * 
	 * @param position list position to select
	 */
	public void scrollListToPosition(final int position) {
		// The selection is applied 100 ms later through the list's message queue, after the
		// current UI pass that set the adapter.
		list.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				list.setSelection(position);				
			}
		}, 100);
	}
	
	/**
	 * Is called when sender name is pressed
	 * 
	 * @param senderId id of the player who wrote the entry
	 */
	public void onSenderClick(int senderId) {
		// The profile controller receives the player id under "playerId" and is opened by the
		// parent controller.
		Bundle args = new Bundle();
		args.putInt("playerId", senderId);
		getParentController().openController(ExternPlayerProfileController.class, args);
	}
	
	public void onAnswer() {
		// The reply screen gets the thread topic and id so the answer is posted to this thread.
		Bundle args = new Bundle();
		args.putCharSequence("topic", thread.topic);
		args.putInt("id", thread.id);
		getParentController().openController(SendForumThreadController.class, args);
	}
	
	/**
	 * Toggles the checked state of one row: the row's Integer tag, its position set in getView,
	 * indexes into the adapter. Footer rows carry no tag and are ignored. The icon, the adapter's
	 * checked set and the delete count are updated together.
	 */
	public void onMessageSelect(final View view) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				ImageView rightIcon = (ImageView)view.findViewById(R.id.confi_icon);
				Integer index = (Integer)view.getTag();
				if (index != null) {
					boolean selected = (adapter.isSelected(index));
					if (selected) {
						rightIcon.setImageResource(0);
					} else {
						rightIcon.setImageResource(R.drawable.confirmation_icon);
					}
					adapter.setSelected(!selected, index);
					ForumThreadEntries selectedThreads = adapter.getCheckedItems();
					deleteButton.setText(getString(R.string.delete_entries_ld, selectedThreads.size()));
				}

			}
		});
	}
	
	/**
	 * Wires the three edit-menu buttons: delete checked entries, delete the whole thread after a
	 * confirmation dialog, and toggle the closed state.
	 */
	public void prepareEditMenu() {
		deleteButton = (Button)editMenu.findViewById(R.id.delete_button);
		ImageButton deleteCompleteButton = (ImageButton)editMenu.findViewById(R.id.menu_button_right);
		ImageButton closeThreadButton = (ImageButton)editMenu.findViewById(R.id.menu_button_right_second);
		
		// The icon shows the action the button will take: an open thread shows the closed icon, a
		// closed one the open icon.
		if (!thread.closed) {
			closeThreadButton.setImageResource(R.drawable.thread_closed_white);
		} else {
			closeThreadButton.setImageResource(R.drawable.thread_open_white);
		}

		View.OnClickListener deleteListener = new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				onDeleteThreads();
			}
		};
		
		View.OnClickListener removeThreadListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showInfoDialog(getString(R.string.delete_thread));
			}			
		};

		View.OnClickListener closeListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sends the opposite of the current closed state, so one button both closes and
				// reopens.
				onCloseThread(!thread.closed);
			}			
		};
		
		deleteButton.setOnClickListener(deleteListener);
		closeThreadButton.setOnClickListener(closeListener);
		closeThreadButton.setVisibility(View.VISIBLE);
		deleteCompleteButton.setOnClickListener(removeThreadListener);
		deleteCompleteButton.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Does nothing when no entry is checked; otherwise sends the checked entries' keys as a URL
	 * string together with the thread id.
	 */
	public void onDeleteThreads() {
		
		final ForumThreadEntries selectedEntries = adapter.getCheckedItems();
		if (selectedEntries.size() > 0) {

			AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {				
				public void doNetwork() throws NetworkException, NetworkError {
					Session.current.deleteThreadMessages(selectedEntries.keysToUrlString(), 
							thread.id);
				}
			});
		}
	}
	
	public void onCloseThread(final Boolean close) {
		AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {			
			public void doNetwork() throws NetworkException, NetworkError {
				// The request uses the close value captured when the button was pressed.
				Session.current.closeThread(thread.id, close);
			}
		});
	}
	
	public void onDeleteThread() {
		AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {
			public void doNetwork() throws NetworkException, NetworkError {
				// Set before the request, so it stays true even if deletion fails and refresh no
				// longer reloads the thread.
				deleted = true;		
				Session.current.deleteThread(thread.id);
			}
			
			@Override
			public void onPostExecute() {
				// After the task finishes, the parent controller closes this screen.
				getParentController().closeController();
			}
			
		});
	}
	
	/**
	 * Asks for confirmation with the given message as title; only the OK button starts thread
	 * deletion, cancel just dismisses.
	 */
	public void showInfoDialog(String message) {
		new BkAlertDialog.Builder(getActivity())
			.setTitle(message)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					onDeleteThread();
					dialog.dismiss();
			}})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();			
			}}).create().show();
		
	}
	
	/**
	 * Adapter for the entries of a forum thread
	 *
	 */
	public static class ForumThreadEntryAdapter extends BaseAdapter {
		
		private final BkActivity context;
		private final ForumThreadEntries messages;
		/**
		 * Owned by this adapter and empty for each new instance; it holds entry objects, not
		 * positions.
		 */
		private final ForumThreadEntries selectedMessages;
		private final View.OnClickListener senderClickListener;
		/**
		 * Row icons call back into the controller so its delete count and icons stay in step with
		 * the adapter's selection.
		 */
		final ForumthreadController fController;
		
		public ForumThreadEntryAdapter(
				BkActivity context, 
				ForumThreadEntries messages, 
				View.OnClickListener senderClickListener,
				ForumthreadController fController) {
			super();
			this.context = context;
			this.messages = messages;
			this.senderClickListener = senderClickListener;
			this.fController = fController;
			this.selectedMessages = new ForumThreadEntries();
		}
		
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Recycled rows are reused; every field is set again below so no data from an earlier
			// position remains.
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.view_thread_entry, parent, false);
			}
			
			final View tmpView = view;
			
			ForumThreadEntry entry = messages.get(position);
			TextView header = (TextView)view.findViewById(R.id.header);
			TextView footer = (TextView)view.findViewById(R.id.footer);
			CopyableTextView messageEntry = (CopyableTextView)view.findViewById(R.id.message_field);
			// Date and time use the device's locale and 12/24-hour settings.
			footer.setText(DateFormat.getDateFormat(context).format(entry.creationDate) + 
					" " + DateFormat.getTimeFormat(context).format(entry.creationDate));
			header.setText(entry.author.nick);
			// The author id is stored as the header tag so the shared sender listener can read it.
			header.setTag(entry.author.id);
			header.setOnClickListener(senderClickListener);
			messageEntry.setContent(entry.content);
			
			ImageView confirmationIcon = (ImageView)view.findViewById(R.id.confi_icon);
			// The listener captures the row view, not the icon, because onMessageSelect reads the
			// position tag from the row.
			confirmationIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					fController.onMessageSelect(tmpView);
				}
			});
			// Reads the controller's static edit flag: icons are shown only in edit mode, filled
			// in for checked entries.
			if (editMode) {
				confirmationIcon.setVisibility(View.VISIBLE);
				if (!selectedMessages.contains(entry)) {
					confirmationIcon.setImageResource(0);					
				} else {
					confirmationIcon.setImageResource(R.drawable.confirmation_icon);					
				}				
			} else {
				confirmationIcon.setVisibility(View.GONE);
			}
			// The position tag is what onMessageSelect uses to index into messages.
			view.setTag(position);
			return view;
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
			// Uses the entry's own id, not the list position.
			return messages.get(position).id;
		}

		public ForumThreadEntries getCheckedItems() {
			return this.selectedMessages;
		}

		/**
		 * Index is a position in messages; selecting adds that entry and deselecting removes it
		 * from the checked set.
		 */
		public void setSelected(boolean select, Integer index) {
			if (select) {
				selectedMessages.add(messages.get(index));
			} else {
				selectedMessages.remove(messages.get(index));
			}			
		}
		
		public boolean isSelected(int index) {
			return selectedMessages.contains(messages.get(index));
		}
	}
}
