/*
 * Builds the player's profile screen from Session.current: a header list of rows (nickname editor,
 * castle count, points, rank, optional artifacts, gold, game options), plus layout-defined
 * tutorial, logout and vacation controls. onViewCreated calls setup, and refresh reruns it on the
 * UI thread, so setup must be safe to repeat. It does this by clearing the header list before
 * re-adding rows. Row clicks open other controllers, mostly through the parent controller. Logout,
 * nickname changes and vacation start run Session calls inside AsyncNetworkTask. The vacation
 * countdown timer is stopped in both refresh and onDestroy before the view is rebuilt or torn
 * down.
 */
package com.dorrefen.bk.controller;

import com.dorrefen.bk.model.Session;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.controller.modal.SettingsController;
import com.dorrefen.bk.dialog.BkAlertDialog;
import com.dorrefen.bk.ext.AsyncNetworkTask;
import com.dorrefen.bk.model.game.GameResource;
import com.dorrefen.bk.net.NetworkError;
import com.dorrefen.bk.net.NetworkException;
import com.dorrefen.bk.util.DateTimeUtils;
import com.dorrefen.bk.util.StringUtils;
import com.dorrefen.bk.view.ItemListView;
import com.dorrefen.bk.view.items.ClickableAllianceValueMenuItem;
import com.dorrefen.bk.view.items.GoldItemView;
import com.dorrefen.bk.view.items.IconTextArrowItem;
import com.dorrefen.bk.view.items.IconTextIconItem;
import com.dorrefen.bk.view.items.SimpleAllianceMenuItem;
import com.dorrefen.bk.view.items.SimpleButtonItem;
import com.dorrefen.bk.view.items.SimpleEditItem;
import com.dorrefen.bk.view.items.VacationRunningItem;

public class ProfileController extends Controller {
	/**
	 * Container for the header rows; it is emptied and refilled on every setup call.
	 */
	private ItemListView profileHeaderList;
	/**
	 * Kept as a field so the editor-action listener can read the text currently typed.
	 */
	private SimpleEditItem nicknameEditor;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
    	// attachToRoot is false because the returned view is attached by the caller, not by the
    	// inflater.
    	return inflater.inflate(R.layout.controller_profile, container, false);
    }
	
	@Override
	public void onCreate() {
		super.onCreate();
		this.setTitle(R.string.profile);
	}
	
	@Override
	public void onViewCreated() {
		super.onViewCreated();
    	this.setup();
	}
	
	@Override
	public void onDestroy() {
		((VacationRunningItem) this.getView().findViewById(R.id.vacation_running_item)).stopTimer();
		super.onDestroy();
	}

	public void setup() {
		this.profileHeaderList = (ItemListView) this.getView().findViewById(R.id.profile);
		// Without this, each refresh would append a second copy of every header row.
		this.profileHeaderList.removeAllViews();
        this.setUpProfileHeader();
		
		SimpleButtonItem tutorial = (SimpleButtonItem) this.getView().findViewById(R.id.button_tutorial_resume);
		tutorial.setLabel(R.string.resume_tutorial);
		// A completed tutorial hides the button, so no listener is attached.
		if (Session.current.tutorial.completed()) {
			tutorial.setVisibility(View.GONE);
		}
		else {
			tutorial.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Session.current.tutorial.resume();
					// Resets the current step's shown flag, then refreshes the controller two
					// levels up the hierarchy.
					Session.current.tutorial.current().shown = false;
					ProfileController.this.getParentController().getParentController().refresh();
				}
			});
		}
	}
	
	public void setUpProfileHeader() {
    	//Nickname
        this.nicknameEditor = new SimpleEditItem(this.getContext());
        this.nicknameEditor.setLabel(this.getString(R.string.nickname));
        this.nicknameEditor.setEditText(Session.current.player.nick);
        this.nicknameEditor.getEditor().setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent key) {
				boolean processed = false;
				// Fires on the soft keyboard's Done action or a hardware Enter key-down. key is
				// null for soft-keyboard actions, so it is null-checked before use. Enter key-up
				// and other actions fall through and return false, leaving them to default
				// handling.
				if (actionId == EditorInfo.IME_ACTION_DONE || (key != null && key.getAction() == KeyEvent.ACTION_DOWN && key.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					String newName = ProfileController.this.nicknameEditor.getEditText().toString();
					// An empty name never reaches the network. It shows the invalid-input dialog
					// instead, and the event is still reported as processed.
					if ((newName != null && newName.length() != 0)) {
						ProfileController.this.onChangeNickname(newName);	
					}
					else {
						showInfoDialog();
					}
					processed = true;
				}
				
				return processed;
			}
        });
        this.profileHeaderList.addView(this.nicknameEditor);

        //Castles
        SimpleAllianceMenuItem numberOfCastlesItem = new SimpleAllianceMenuItem(this.getContext());
        // The castle count is the number of entries in Session.current.habitats.
        numberOfCastlesItem.setLabel(this.getContext().getString(R.string.castles), Integer.toString(Session.current.habitats.size()));
        this.profileHeaderList.addView(numberOfCastlesItem);

        //Points
        SimpleAllianceMenuItem pointsItem = new SimpleAllianceMenuItem(this.getContext());
        pointsItem.setLabel(this.getContext().getString(R.string.points), String.valueOf(Session.current.player.points));
        this.profileHeaderList.addView(pointsItem);

        //Rank
        ClickableAllianceValueMenuItem rankItem = new ClickableAllianceValueMenuItem(this.getContext());
        rankItem.setLabel(this.getContext().getString(R.string.rank), String.valueOf(Session.current.player.rank));
        rankItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ProfileController.this.onShowRanking();
			}
        });
        this.profileHeaderList.addView(rankItem);
        
      //Artifacts
        if (this.getContext().getResources().getBoolean(R.bool.has_artifacts)) {
        	IconTextIconItem vArtifacts = new IconTextIconItem(this.getActivity().context());
            vArtifacts.setLabel(R.string.artifacts);
            vArtifacts.setIcon(R.drawable.artifact_icon);      
            vArtifacts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showArtifacts();
                }
            });
            vArtifacts.setRightIcon(android.R.drawable.ic_menu_info_details);
            vArtifacts.setRightIconClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				// Opens an info page built from the named HTML asset.
    				InfoController info = new InfoController(getActivity(), "ArtifactInfo.html");
    				info.show();
    			}
    		});
            this.profileHeaderList.addView(vArtifacts);
        }
        
        //Gold (last resource)
        GameResource goldRes = Session.current.model.resources.get(Session.current.model.resources.size()-1);
        GoldItemView goldItem = new GoldItemView(this.getContext());
        goldItem.setIcon(goldRes.iconId);
        // The label pairs the resource's localized name with the player's current gold amount.
        goldItem.setLabel(this.getString(goldRes.nameId), String.valueOf(Session.current.player.gold));
        goldItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ProfileController.this.switchToGoldView();
			}
        });
        this.profileHeaderList.addView(goldItem);
        
        //Options
        IconTextArrowItem btnGameOptions = new IconTextArrowItem(this.getContext());
        btnGameOptions.setLabel(this.getString(R.string.game_options));
        btnGameOptions.setIcon(R.drawable.setup);
        btnGameOptions.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ProfileController.this.onShowOptionsMenu();				
			}
		});
        this.profileHeaderList.addView(btnGameOptions);
        
        //Log out button
        SimpleButtonItem logoutBtn = (SimpleButtonItem) this.getView().findViewById(R.id.logout_button);
        logoutBtn.setLabel(this.getString(R.string.logout));
        logoutBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ProfileController.this.onLogout();
			}
        });
        
        //Vacation
        VacationRunningItem vacationRunningItem = (VacationRunningItem) this.getView().findViewById(R.id.vacation_running_item);
        IconTextIconItem startVacationButton = (IconTextIconItem) this.getView().findViewById(R.id.vacation_button);
        // A non-null vacationStartDate means vacation mode is running. The running item with its
        // countdown is shown and the start button is hidden. Otherwise the reverse applies.
        if (Session.current.vacationStartDate != null) {
        	startVacationButton.setVisibility(View.GONE);
        	vacationRunningItem.setVisibility(View.VISIBLE);
        	vacationRunningItem.setIcon(R.drawable.duration);
        	vacationRunningItem.setTopText(this.getString(R.string.vacation_mode_activated));
        	vacationRunningItem.setVacationDate(Session.current.vacationStartDate);
        	
        	// Bottom text is the remaining time from getDeltaTimeMillisLeft, formatted by
        	// formatMillis, then a dash and the full date string of vacationStartDate.
        	String durationText = StringUtils.formatMillis(DateTimeUtils.getDeltaTimeMillisLeft(Session.current.vacationStartDate, Session.current));
        	vacationRunningItem.setBottomText(durationText + " - " + DateTimeUtils.getDateCompleteString(this.getContext(), Session.current.vacationStartDate));
        	
        	// Starts a timer that refresh and onDestroy stop with stopTimer. A rebuild without
        	// stopping it would leave the earlier counter running.
        	vacationRunningItem.startCounter(ProfileController.this.getActivity(), Session.current.vacationStartDate);
        	vacationRunningItem.setRightIcon(android.R.drawable.ic_menu_info_details);
        	vacationRunningItem.setRightIconClickListener(new View.OnClickListener() {
        			
        			@Override
        			public void onClick(View v) {
        				InfoController info = new InfoController(ProfileController.this.getActivity(), "VacationInfo.html");
        				info.show();
        			}
        		});
        }
        else {
        	startVacationButton.setVisibility(View.VISIBLE);
        	vacationRunningItem.setVisibility(View.GONE);

            startVacationButton.setLabel(this.getContext().getString(R.string.start_vacation));
            // The start button shows only its label and right info icon.
            startVacationButton.makeLeftIconInvisible();
            
            startVacationButton.setRightIcon(android.R.drawable.ic_menu_info_details);
            startVacationButton.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View view) {
    				ProfileController.this.onStartVacation();
    			}
    		});
            startVacationButton.setRightIconClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				InfoController info = new InfoController(ProfileController.this.getActivity(), "VacationInfo.html");
    				info.show();
    			}
    		});
        }
    }
	
	public void showArtifacts() {
		// Unlike the other rows, this opens through this controller rather than its parent.
		this.openController(ArtifactController.class, null);
	}

	@Override
	public void refresh() {
		super.refresh();
		
		// setup touches views, so it is posted to the UI thread. The old timer is stopped first,
		// because setup may start a new one.
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				((VacationRunningItem) ProfileController.this.getView().findViewById(R.id.vacation_running_item)).stopTimer();
				ProfileController.this.setup();
			}
		});
	}
	
	public void switchToGoldView() {
        Bundle args = new Bundle();
        // The billing controller is opened with an empty argument bundle.
        this.getParentController().openController(BillingController.class, args);
}
	
	public void onShowOptionsMenu() {
		
		this.getParentController().openController(SettingsController.class, null);
	}

	public void onShowRanking() {
        Bundle args = new Bundle();
        // The current player is passed as a Serializable under the key player.
        args.putSerializable("player", Session.current.player);
        this.getParentController().openController(PlayerRankingsController.class, args);
	}
	
	public void onLogout() {
		AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {
			@Override
			public void doNetwork() throws NetworkException, NetworkError {
				// The disconnect happens in doNetwork. Navigation back to the root controller
				// happens only in onPostExecute, after that call.
				Session.current.disconnect();
			}
			
			@Override
			public void onPostExecute() {
				ProfileController.this.getNavigationController().showRootController();
			}
		});
	}
	
	
	public void onStartVacation() {
		//show confirmation dialog
		int remainingHours = Session.current.player.getVacationHoursLeft();
		String title = getString(R.string.start_vacation);
		// Format arguments in order are days, hours, the delay before vacation starts, and the
		// minimum vacation hours, all in that string's placeholders.
		String message = getString(R.string.you_have_1_d_an_d_left_for_vacations_vacation_mode_starts_3_d_after_you_confirm_you_can_not_log_in_for_4_d_after_vacation_mode_started, remainingHours/24, remainingHours%24, Session.current.defaultvalues.vacationDelayHours, Session.current.defaultvalues.minimumVacationHours);
		
		(new BkAlertDialog.Builder(this.getActivity()))
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(com.dorrefen.bk.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The request is sent only after confirmation. Cancel just dismisses the
					// dialog.
					ProfileController.this.startVacation();
				}
			})
			.setNegativeButton(com.dorrefen.bk.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.create()
			.show();		
	}
	
	public void startVacation() {
		// Only doNetwork is supplied, so this method adds no post-execute step.
		AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {
			@Override
			public void doNetwork() throws NetworkException, NetworkError {
				Session.current.startVacationMode();
			}
		});		
	}
	
	public void onChangeNickname(final String name) {
		AsyncNetworkTask.run(getActivity(), new AsyncNetworkTask.NetworkTask() {
			@Override
			public void doNetwork() throws NetworkException, NetworkError {
				// name is final so this anonymous task can capture it.
				Session.current.changeNickname(name);
			}
		});
	}
	
	/**
	 * Displays a info dialog if the user tries to enter an invalid name
	 */
	public void showInfoDialog() {
		// Shown from the nickname editor when the entered text is empty.
		String title = this.getString(R.string.invalid_input);
		String message = this.getString(R.string.the_name_you_entered_is_not_allowed);
		
		(new BkAlertDialog.Builder(this.getActivity()))
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(com.dorrefen.bk.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.create()
			.show();
	}
}
