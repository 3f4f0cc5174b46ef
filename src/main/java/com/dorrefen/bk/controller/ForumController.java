/*
 * Shows the player's alliance forum threads in a list and lets players with forum moderation
 * rights select several threads and delete them. When the view is created, it fetches the threads
 * through the session on a background task if none are cached, then builds a ForumThreadAdapter
 * over them. A static editMode flag, switched by the secondary title button, decides whether
 * tapping a row opens that thread or toggles its selection in the adapter. The delete button's
 * label tracks the selection count, and onCreateView must run before setupThreads or refresh,
 * since both use the button it looks up.
 */
package com.dorrefen.bk.controller;

import com.dorrefen.bk.model.Session;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.modal.SendForumThreadController;
import com.dorrefen.bk.ext.AsyncNetworkTask;
import com.dorrefen.bk.model.ForumThread;
import com.dorrefen.bk.model.ForumThreads;
import com.dorrefen.bk.net.NetworkError;
import com.dorrefen.bk.net.NetworkException;
import com.dorrefen.bk.util.AlliancePermissions;

import java.util.Date;

public class ForumController extends Controller {

	/**
	 * Static and assigned in prepareEditMenu, then relabelled by setupThreads, refresh, the edit
	 * listener and onMessageSelect.
	 */
	private static Button deleteButton;
	private ListView list;
	/**
	 * Static so the nested static adapter can read it while it draws rows.
	 */
	private static boolean editMode;
	private RelativeLayout editMenu;

	@Override
	public void onCreate() {
		super.onCreate();
		setup();
		// Each new controller starts outside edit mode, even though the flag is shared by all
		// instances.
		editMode = false;
	}

	private void setup() {
		setTitle(R.string.forum);
		// Both buttons are cleared first so that a repeat call from refresh drops any button the
		// player no longer qualifies for.
		setRightButton(0, null);
		setSecondaryRightButton(0, null);

		// Adding a thread needs an alliance with a positive id; the edit button also needs a
		// permission of -1, which shows it whatever the bits, or the moderate-forum bit set.
		if (Session.current.player.getAlliance() != null && Session.current.player.getAlliance().getId() > 0) {
			setRightButton(android.R.drawable.ic_menu_add, newThreadListener);
			if (Session.current.player.alliancePermission == -1 || (Session.current.player.alliancePermission & AlliancePermissions.PERMISSION_MODERATE_FORUM.getValue()) > 0) {
				setSecondaryRightButton(android.R.drawable.ic_menu_edit, editListener);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent) {
		View view = inflater.inflate(R.layout.controller_forum, null);
		editMenu = (RelativeLayout) view.findViewById(R.id.edit_menu);
		// Runs after editMenu is assigned, because prepareEditMenu looks up the delete button
		// inside it.
		prepareEditMenu();
		return view;
	}

	@Override
	public void onViewCreated() {
		super.onViewCreated();
		list = (ListView) getView().findViewById(R.id.list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The row tag is the position that getView stored, so it lines up with the index
				// of the cached thread list.
				if (editMode) {
					onMessageSelect(arg1);
				} else {
					Integer index = (Integer) arg1.getTag();
					onShowThread(index);
				}
			}
		});

		// The fetch happens only for alliance members with no cached threads; otherwise the list
		// is built at once from the cache.
		if (Session.current.player.getAlliance() != null && Session.current.forumThreads == null) {
			AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {
				@Override
				public void doNetwork() throws NetworkException, NetworkError {
					Session.current.getForumThreads(null);
				}

				@Override
				public void onPostExecute() {
					setupThreads();
				}
			});
		} else {
			setupThreads();
		}
	}

	public void setupThreads() {
		// Opening the list counts as reading the forum now.
		Session.current.lastReadForumDate = new Date(System.currentTimeMillis());
		// A new adapter starts with an empty selection, so the label that follows always shows
		// zero.
		ForumThreadAdapter adapter = new ForumThreadAdapter(getContext(), new ForumThreads(Session.current.forumThreads));
		list.setAdapter(adapter);

		ForumThreads selectedThreads = adapter.getCheckedItems();
		deleteButton.setText(getString(R.string.delete_entries_ld, selectedThreads.size()));
	}

	@Override
	public void refresh() {
		super.refresh();
		// Replacing the adapter drops any selection, because each adapter owns its own selected
		// set; setup then checks the title buttons again.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ListView list = (ListView) getView().findViewById(R.id.list);
				ForumThreadAdapter adapter = new ForumThreadAdapter(getContext(), new ForumThreads(Session.current.forumThreads));
				list.setAdapter(adapter);

				ForumThreads selectedThreads = adapter.getCheckedItems();
				deleteButton.setText(getString(R.string.delete_entries_ld, selectedThreads.size()));

				setup();
			}
		});
	}

	public static class ForumThreadAdapter extends BaseAdapter {

		/**
		 * These four types match VIEW_TYPES, so the list only recycles a row into a place that
		 * needs the same background.
		 */
		private static final int TOP = 0;
		private static final int MID = 1;
		private static final int BOT = 2;
		private static final int SINGLE = 3;
		private final Context context;
		private final ForumThreads threads;
		private final static int VIEW_TYPES = 4;
		private final ForumThreads selectedThreads;

		public ForumThreadAdapter(Context context, ForumThreads messages) {
			this.context = context;
			this.threads = messages;
			this.selectedThreads = new ForumThreads();
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			View view = v;
			// The background is set only when a row is inflated; a recycled row already has the
			// right one because it has the same view type.
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.view_forum_thread_entry, parent, false);

				switch (getItemViewType(position)) {
				case TOP:
					view.findViewById(R.id.report).setBackgroundResource(R.drawable.ui_item_background_top);
					break;
				case MID:
					view.setBackgroundResource(R.drawable.ui_item_background_mid);
					break;
				case BOT:
					view.findViewById(R.id.report).setBackgroundResource(R.drawable.ui_item_background_bot);
					break;
				case SINGLE:
					view.findViewById(R.id.report).setBackgroundResource(R.drawable.ui_item_background_single);
					break;
				default:
					break;
				}
			}

			ForumThread thread = threads.get(position);
			ImageView icon = (ImageView) view.findViewById(R.id.icon);
			TextView primary = (TextView) view.findViewById(R.id.label);
			TextView secondary = (TextView) view.findViewById(R.id.sub);
			ImageView rightIcon = (ImageView) view.findViewById(R.id.right_icon);
			ImageView checkBoxIcon = (ImageView) view.findViewById(R.id.confi_icon);

			if (thread.closed) {
				icon.setImageResource(R.drawable.thread_closed);
			} else {
				if (thread.unread) {
					icon.setImageResource(R.drawable.message_unread);
				} else {
					icon.setImageResource(R.drawable.message_read);
				}
			}

			primary.setText(thread.topic);

			secondary.setText(new StringBuilder()
					.append(android.text.format.DateFormat.getDateFormat(context).format(thread.lastMessageDate))
					.append(" ")
					.append(android.text.format.DateFormat.getTimeFormat(context).format(thread.lastMessageDate))
					.toString());

			// onItemClick and onMessageSelect read this position back to find the thread.
			view.setTag(Integer.valueOf(position));

			// Selected rows show the confirmation image and the right icon; unselected rows clear
			// the image and hide that icon.
			if (editMode) {
				checkBoxIcon.setVisibility(View.VISIBLE);
				if (!selectedThreads.contains(thread)) {
					rightIcon.setVisibility(View.GONE);
					checkBoxIcon.setImageResource(0);
				} else {
					rightIcon.setVisibility(View.VISIBLE);
					checkBoxIcon.setImageResource(R.drawable.confirmation_icon);
				}
			} else {
				checkBoxIcon.setVisibility(View.GONE);
			}
			return view;
		}

		@Override
		public int getCount() {
			return threads.size();
		}

		@Override
		public Object getItem(int position) {
			return threads.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is narrowed to an int before it is returned as a long.
			return threads.get(position).id.intValue();
		}

		// Picks the row background by its place in the list
		@Override
		public int getItemViewType(int position) {
			boolean isTop = position == 0;
			boolean isBottom = position == threads.size() - 1;
			// With one thread, position 0 is both top and bottom, giving SINGLE. With three
			// threads, 0 gives 0 (TOP), 1 gives MID and 2 gives BOT.
			return isTop && isBottom ? SINGLE : !isTop ? isBottom ? BOT : MID : 0;
		}

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPES;
		}

		public ForumThreads getCheckedItems() {
			return this.selectedThreads;
		}

		public boolean isSelected(int index) {
			return this.selectedThreads.contains(threads.get(index));
		}

		public void setSelected(boolean newValue, Integer index) {
			if (newValue) {
				// The selection holds the thread objects, not their positions.
				selectedThreads.add(threads.get(index.intValue()));
			} else {
				selectedThreads.remove(threads.get(index.intValue()));
			}
		}

	}

	private final View.OnClickListener editListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Entering edit mode shows the cancel icon and the menu with the current count.
			// Leaving it restores the edit icon, hides the menu and empties the selection. In both
			// cases refresh rebuilds the list, and the parent is cast to TitleController to redraw
			// the title bar.
			editMode = !editMode;
			if (editMode) {
				setSecondaryRightButton(android.R.drawable.ic_menu_close_clear_cancel, this);
				deleteButton.setText(getString(R.string.delete_entries_ld, ((ForumThreadAdapter) list.getAdapter()).getCheckedItems().size()));
				editMenu.setVisibility(View.VISIBLE);
			} else {
				setSecondaryRightButton(android.R.drawable.ic_menu_edit, this);
				editMenu.setVisibility(View.GONE);
				((ForumThreadAdapter) list.getAdapter()).getCheckedItems().clear();
			}
			refresh();

			TitleController tc = (TitleController) getParentController();
			tc.updateTitlebar();
		}
	};

	private final View.OnClickListener newThreadListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Bundle data = new Bundle();
			// The thread composer opens with an empty bundle.
			getParentController().openController(SendForumThreadController.class, data);
		}
	};

	public void prepareEditMenu() {
		deleteButton = (Button) editMenu.findViewById(R.id.delete_button);
		View.OnClickListener deleteListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDeleteThreads();
			}
		};
		deleteButton.setOnClickListener(deleteListener);
	}

	public void onDeleteThreads() {
		final ForumThreads threads = ((ForumThreadAdapter) list.getAdapter()).getCheckedItems();
		// An empty selection does nothing. Otherwise the chosen threads are removed from the
		// session cache, and then one delete request sends all their keys. No onPostExecute is
		// given, so the list is not rebuilt here.
		if (threads.size() > 0) {
			AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {
				@Override
				public void doNetwork() throws NetworkException, NetworkError {
					for (ForumThread t : threads) {
						Session.current.forumThreads.remove(t);
					}
					Session.current.deleteThreads(threads.keysToUrlString());
				}
			});
		}
	}

	public void onMessageSelect(final View row) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ImageView checkBoxIcon = (ImageView) row.findViewById(R.id.confi_icon);
				Integer index = (Integer) row.getTag();
				// The state is read before it is flipped, so the icon shows the new state. For
				// example, tapping an unselected row while 2 threads are selected shows the check
				// mark and updates the label to 3.
				boolean selected = ((ForumThreadAdapter) list.getAdapter()).isSelected(index);
				if (!selected) {
					checkBoxIcon.setImageResource(R.drawable.confirmation_icon);
				} else {
					checkBoxIcon.setImageResource(0);
				}
				((ForumThreadAdapter) list.getAdapter()).setSelected(!selected, index);
				ForumThreads selectedThreads = ((ForumThreadAdapter) list.getAdapter()).getCheckedItems();
				deleteButton.setText(getString(R.string.delete_entries_ld, selectedThreads.size()));
			}
		});
	}

	public void onShowThread(int position) {
		ForumThreads threads = Session.current.forumThreads;
		// A position past the end of the cached list is ignored; otherwise the thread's id is
		// passed as "currentThread".
		if (threads.size() > position) {
			Bundle args = new Bundle();
			ForumThread thread = threads.get(position);
			args.putInt("currentThread", thread.id.intValue());

			getParentController().openController(ForumthreadController.class, args);
		}
	}

}
