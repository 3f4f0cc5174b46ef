package com.dorrefen.bk.controller;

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

/**
 * Profile screen: an editable nickname, player stats, links to artifacts, gold and options,
 * logout, and either a vacation start button or a running vacation countdown.
 */
public class ProfileController extends Controller {
	private ItemListView profileHeaderList;
	private SimpleEditItem nicknameEditor;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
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

	/**
	 * Rebuilds the whole profile list from the current session. It is safe to call repeatedly
	 * because the header list is cleared first.
	 */
	public void setup() {
		this.profileHeaderList = (ItemListView) this.getView().findViewById(R.id.profile);
		// Without clearing, every update() would append a second copy of every header row.
		this.profileHeaderList.removeAllViews();
        this.setUpProfileHeader();
		
		SimpleButtonItem tutorial = (SimpleButtonItem) this.getView().findViewById(R.id.button_tutorial_resume);
		tutorial.setLabel(R.string.resume_tutorial);
		// A completed tutorial hides the resume button entirely. The click listener is only
		// attached while the tutorial is still open.
		if (this.session().tutorial.completed()) {
			tutorial.setVisibility(View.GONE);
		}
		else {
			tutorial.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ProfileController.this.session().tutorial.resume();
					// Resetting shown lets the resumed tutorial step be displayed again, and the
					// tab controller two levels up is then told to refresh it.
					ProfileController.this.session().tutorial.current().shown = false;
					((TabController) ProfileController.this.parent().parent()).updateTutorial();
				}
			});
		}
	}
	
	/**
	 * Adds the header rows in display order: nickname, castles, points, rank, optional artifacts,
	 * gold, options. It also wires the logout and vacation views that are already in the layout.
	 */
	public void setUpProfileHeader() {
    	//Nickname
        this.nicknameEditor = new SimpleEditItem(this.context());
        this.nicknameEditor.setLabel(this.getString(R.string.nickname));
        this.nicknameEditor.setEditText(this.session().player.nick);
        this.nicknameEditor.getEditor().setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent key) {
				boolean processed = false;
				// Handles both the IME Done action and a hardware Enter key press. For IME actions
				// key can be null, so key is only read when the action is not Done.
				if (actionId == EditorInfo.IME_ACTION_DONE || (key.getAction() == KeyEvent.ACTION_DOWN && key.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					String newName = ProfileController.this.nicknameEditor.getEditText().toString();
					// An empty name is never sent to the server; the invalid-input dialog is shown
					// instead.
					if ((newName != null && newName.length() != 0)) {
						ProfileController.this.onChangeNickname(newName);	
					}
					else {
						showInfoDialog();
					}
					// The event is consumed whether or not the name was sent, so Enter never falls
					// through to default handling.
					processed = true;
				}
				
				return processed;
			}
        });
        this.profileHeaderList.addView(this.nicknameEditor);

        //Castles
        SimpleAllianceMenuItem numberOfCastlesItem = new SimpleAllianceMenuItem(this.context());
        numberOfCastlesItem.setLabel(this.context().getString(R.string.castles), Integer.toString(this.session().player.habitats.size()));
        this.profileHeaderList.addView(numberOfCastlesItem);

        //Points
        SimpleAllianceMenuItem pointsItem = new SimpleAllianceMenuItem(this.context());
        pointsItem.setLabel(this.context().getString(R.string.points), this.session().player.points.toString());
        this.profileHeaderList.addView(pointsItem);

        //Rank
        ClickableAllianceValueMenuItem rankItem = new ClickableAllianceValueMenuItem(this.context());
        rankItem.setLabel(this.context().getString(R.string.rank), this.session().player.rank.toString());
        rankItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ProfileController.this.onShowRanking();
			}
        });
        this.profileHeaderList.addView(rankItem);
        
      //Artifacts
        if (this.context().getResources().getBoolean(R.bool.has_artifacts)) {
        	IconTextIconItem vArtifacts = new IconTextIconItem(this.activity().context());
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
    				InfoController info = new InfoController(activity(), "ArtifactInfo.html");
    				info.show();
    			}
    		});
            this.profileHeaderList.addView(vArtifacts);
        }
        
        //Gold (last resource)
        GameResource goldRes = this.session().model.resources.get(this.session().model.resources.size()-1);
        GoldItemView goldItem = new GoldItemView(this.context());
        goldItem.setIcon(goldRes.iconId);
        goldItem.setLabel(this.getString(goldRes.nameId), this.context().session.player.gold.toString());
        goldItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ProfileController.this.switchToGoldView();
			}
        });
        this.profileHeaderList.addView(goldItem);
        
        //Options
        IconTextArrowItem btnGameOptions = new IconTextArrowItem(this.context());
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
        // A non-null vacationStartDate means vacation is already scheduled or running. Only one of
        // the two vacation views is ever visible.
        if (this.session().player.vacationStartDate != null) {
        	startVacationButton.setVisibility(View.GONE);
        	vacationRunningItem.setVisibility(View.VISIBLE);
        	vacationRunningItem.setIcon(R.drawable.duration);
        	vacationRunningItem.setTopText(this.getString(R.string.vacation_mode_activated));
        	vacationRunningItem.setVacationDate(this.session().player.vacationStartDate);
        	
        	// The remaining time is shown before the full date, for example "2h 5m - <date>", and
        	// startCounter then keeps it updating.
        	String durationText = StringUtils.formatMillis(DateTimeUtils.getDeltaTimeMillisLeft(this.session().player.vacationStartDate, this.session()));
        	vacationRunningItem.setBottomText(durationText + " - " + DateTimeUtils.getDateCompleteString(this.context(), this.session().player.vacationStartDate));
        	
        	vacationRunningItem.startCounter(ProfileController.this.activity(), this.session().player.vacationStartDate);
        	vacationRunningItem.setRightIcon(android.R.drawable.ic_menu_info_details);
        	vacationRunningItem.setRightIconClickListener(new View.OnClickListener() {
        			
        			@Override
        			public void onClick(View v) {
        				InfoController info = new InfoController(ProfileController.this.activity(), "VacationInfo.html");
        				info.show();
        			}
        		});
        }
        else {
        	startVacationButton.setVisibility(View.VISIBLE);
        	vacationRunningItem.setVisibility(View.GONE);

            startVacationButton.setLabel(this.context().getString(R.string.start_vacation));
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
    				InfoController info = new InfoController(ProfileController.this.activity(), "VacationInfo.html");
    				info.show();
    			}
    		});
        }
    }
	
	public void showArtifacts() {
		this.showModalController(ArtifactController.class, null);
	}

	@Override
	public void update() {
		super.update();
		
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
        this.parent().openController(BillingController.class, args);
}
	
	public void onShowOptionsMenu() {
		
		this.parent().showModalController(SettingsController.class, null);
	}

	public void onShowRanking() {
        Bundle args = new Bundle();
        // The player object is handed to the rankings screen, presumably so it can center on this
        // player.
        args.putSerializable("player", this.session().player);
        this.parent().openController(PlayerRankingsController.class, args);
	}
	
	/**
	 * Disconnecting happens off the UI thread; the root screen is only shown after it completes.
	 */
	public void onLogout() {
		this.runNetworkTask(new AsyncNetworkTask.NetworkTask() {
			@Override
			public void doNetwork() throws NetworkException, NetworkError {
				ProfileController.this.session().disconnect();
			}
			
			@Override
			public void onPostExecute() {
				ProfileController.this.activity().controller.showRoot();
			}
		});
	}
	
	
	public void onStartVacation() {
		//show confirmation dialog
		int remainingHours = this.session().player.remainingVacationHours;
		String title = getString(R.string.start_vacation);
		// Remaining vacation hours are split into days and hours, so 53 hours becomes 2 days and 5
		// hours.
		String message = getString(R.string.you_have_1_d_an_d_left_for_vacations_vacation_mode_starts_3_d_after_you_confirm_you_can_not_log_in_for_4_d_after_vacation_mode_started, remainingHours/24, remainingHours%24, this.session().defaultvalues.vacationDelayHours, this.session().defaultvalues.minimumVacationHours);
		
		(new BkAlertDialog.Builder(this.activity()))
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(com.dorrefen.bk.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Vacation is only started from the positive button. Cancel just closes the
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
	
	/**
	 * Runs no local refresh afterwards; the new vacation state is expected to arrive through
	 * update().
	 */
	public void startVacation() {
		this.runNetworkTask(new AsyncNetworkTask.NetworkTask() {
			@Override
			public void doNetwork() throws NetworkException, NetworkError {
				ProfileController.this.session().startVacationMode();
			}
		});		
	}
	
	public void onChangeNickname(final String name) {
		this.runNetworkTask(new AsyncNetworkTask.NetworkTask() {
			@Override
			public void doNetwork() throws NetworkException, NetworkError {
				ProfileController.this.session().changeNickname(name);
			}
		});
	}
	
	/**
	 * Displays a info dialog if the user tries to enter an invalid name
	 */
	public void showInfoDialog() {
		String title = this.getString(R.string.invalid_input);
		String message = this.getString(R.string.the_name_you_entered_is_not_allowed);
		
		(new BkAlertDialog.Builder(this.activity()))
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
