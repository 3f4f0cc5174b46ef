/*
 * Reacts to taps and text submits on the profile cells built by ProfileEventBuilder, dispatching
 * on the item's subtype and returning whether the event was consumed. Most branches open another
 * controller or an external page on a select event. The name, shield and vacation branches first
 * show confirmation or error dialogs, then send NetworkRequests through controller.runRequest.
 * Payloads are cast back to the types the builder stored for each subtype. Subtypes with no case
 * are logged as a warning and reported unhandled.
 */
package app.profile;

import android.content.DialogInterface;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.dialog.AlertDialogs;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.GameConfig;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.ui.artifact.ArtifactController;
import com.dorrefen.bk.ui.common.controller.ListViewController;
import com.dorrefen.bk.ui.common.controller.RankCategoryController;
import com.dorrefen.bk.ui.common.section.SectionEvent;
import com.dorrefen.bk.ui.general.setting.SettingsController;
import com.dorrefen.bk.ui.profile.PlayerStatisticsController;
import com.dorrefen.bk.ui.profile.billing.BillingController;
import com.dorrefen.bk.ui.profile.castlebookmarks.CastleBookmarksController;
import com.dorrefen.bk.ui.profile.event.EventListController;
import com.dorrefen.bk.ui.profile.globalforum.GlobalForumController;
import com.dorrefen.bk.ui.profile.notepad.NotepadController;
import com.dorrefen.bk.ui.profile.rank.PlayerBranoVexController;
import com.dorrefen.engine.net.NetworkException;

import app.alliance2.AllianceHelpApi;
import app.listeners.BaseListener;
import app.section.cell.InputCell;
import app.section.cell.InteractiveCell;
import app.section.cell.PrimaryCell;
import app.support.HelpshiftBridge;
import app.util.AppLogger;
import app.util.Strings;
import app.util.UrlOpener;
import network.NetworkRequest;
import sectionlist.SectionItem;

import java.util.concurrent.TimeUnit;

public class ProfileEventListener extends BaseListener
{
	public ProfileEventListener(ListViewController controller)
	{
		super(controller);
	}
	

    @Override
    public boolean onSectionEvent(SectionEvent event)
    {
        SectionItem section;
        boolean handled;
        InteractiveCell object;
        // Every view reaching this listener must be an InteractiveCell, or the cast throws.
        object = (InteractiveCell) event.getView();
        section  = event.getItem();
        handled = false;
        switch (section.getType())
        {
            case 0:
                // Subtype 0 is the name input row, and only text submits on it are acted on.
                handled = onNameChanged( event,object);
                break;
            case 3:
                handled = onRankingSelected(event, object);
                break;
            case 19:
                if (object.isSelectEvent(event) )
                {
                    handled = true;
                    // The builder stores the Player as the payload for subtype 19.
                    Player profilePlayer = (Player) section.getPayload();
                    RankCategoryController.open(controller, profilePlayer);
                }
                break;
         
            case 4:
                if (object.isSelectEvent(event) )
                {
                    handled = true;
                    BillingController.open(controller);
                }
                break;

            case 7:
                handled = onPremiumSelected(event, object);
                break;

            case 16:
            	if (object.isSelectEvent(event) ) {
            		handled = true;
            		controller.getControllerManager().openController(NotepadController.class);
            	}
            	break;
            case 21:
            	handled = onBookmarkSelected(event,object);
            	break;
            case 20:
            	handled = onCommunitySelected(event,object);
            	break;
            case 10:
            	handled = onRateGameSelected(event,object);
            	break;

            case 12:
                handled = onGlobalForumSelected(event, object);
                break;

            case 8:
                handled = onSettingSelected(event,object);
                break;

            case 15:
                handled = onEventsSelected(event,object);
                break;

            case 13:
                if (object.isSelectEvent(event) )
                {
                    handled = true;
                    HelpshiftBridge.showConversation(controller.getBkActivity());
                }
                break;
            case 11:
                if (object.isSelectEvent(event) )
                {
                    handled = true;
                    // The builder adds this row only when the session's tutorial is available.
                    context.session.tutorial.start();
                }
                break;
			// The payload is built by ProfileEventBuilder with subtype 17 and must be
			// ProfileSection.ShieldState.
			case 17:
				ProfileSection.ShieldState data = (ProfileSection.ShieldState) section
						.getPayload();
				handled = onShieldSelected(event, object,data);
				break;
			case 14:
				if (object.isSelectEvent(event) ) {
					handled = true;
					Player player = (Player) section.getPayload();
					// A select while a vacation date is already set is consumed without any
					// action.
					if(player.getVacationDate() == null) {
						confirmVacation();
					}
				}
				else {
						
					// Non-select events require the view to be a PrimaryCell; a right image tap
					// opens the vacation FAQ section.
					if(((PrimaryCell)object).isRightImageEvent( event ) ) {
						handled = true;
						 HelpshiftBridge.showFaqSectionByResource(controller, R.string.helpshift_vacation_info_id);
					
					}
				}
				
				break;
			
			case 9:
				if (object.isSelectEvent(event) ) {
					handled = true;
					// The link comes from a string resource and is opened with the current
					// activity.
					UrlOpener.open(controller.getBkActivity(), context.getString(R.string.dorrefen_our_games));
				}
                break;
			case 5:
			    if (object.isSelectEvent(event) ) {
			        handled = true;
			        ArtifactController.open(this.controller);
			    }
			    else {
			        if(((PrimaryCell)object).isRightImageEvent( event ) ) {
			            HelpshiftBridge.showFaqSectionByResource(controller, R.string.helpshift_artifact_info_id);
			        }
			    }
			   break;
            default:
            	// Subtypes the builder adds without a case here, such as 1, 2, 6 and 18, reach
            	// this branch if an event arrives for them.
            	String message = "Unexpected SubType" + event.getItem().getType();
            	AppLogger.logWarning("ProfileEventListener",message, new IllegalStateException(message));
                handled = false;
                break;
        }
        return handled;
    }

    private boolean onGlobalForumSelected(SectionEvent event,
            InteractiveCell object)
    {
        boolean handled = false;
        if (object.isSelectEvent(event) )
        {
            handled = true;
            GlobalForumController.openGlobalForum(controller);
        }
        return handled;
    }

    private boolean onRateGameSelected(SectionEvent event,
            InteractiveCell object)
    {
        boolean handled = false;
        if (object.isSelectEvent(event) )
        {
            controller.getBkActivity().openRating(null);
            handled = true;
        }
        return handled;
    }

    private boolean onCommunitySelected(SectionEvent event,
            InteractiveCell object)
    {
        boolean handled = false;
        if (object.isSelectEvent(event) )
        {
            handled = true;
            // Uses the session's own player id, because the builder stores no payload for subtype
            // 20.
            int playerId = context.session.player.getId();
            PlayerStatisticsController.open(controller, playerId);
        }
        return handled;
    }

    private boolean onShieldSelected(SectionEvent event, InteractiveCell object,
            ProfileSection.ShieldState data)
    {
        boolean handled = false;
            // The shield request starts only when the state allows activation; a right image tap
            // opens the attack protection FAQ section instead.
            if (object.isSelectEvent(event) )
            {
            		if(data.canActivate()) {
            			this.onShieldRequested(data);
            		}
            }
            else if(((PrimaryCell)object).isRightImageEvent(event))
            {
            	handled = false;
            	HelpshiftBridge.showFaqSectionByResource(controller, R.string.helpshift_attack_protection);
            }
        return handled;
    }

    private boolean onBookmarkSelected(SectionEvent event, InteractiveCell object)
    {
        boolean handled;
        handled = false;
        if (object.isSelectEvent(event) )
        {
            handled = true;
            CastleBookmarksController.open(controller);
        }
        return handled;
    }

  
    private boolean onEventsSelected(SectionEvent event, InteractiveCell object)
    {
        boolean handled;
        handled = false;
        if (object.isSelectEvent(event) )
        {
            handled = true;
            controller.getControllerManager().openController(EventListController.class);
        }
        return handled;
    }

    private boolean onSettingSelected(SectionEvent event, InteractiveCell object)
    {
        boolean handled;
        handled = false;
        if (object.isSelectEvent(event) )
        {
            handled = true;
            controller.getControllerManager().showController(SettingsController.class,null);
        }
        return handled;
    }

    private boolean onPremiumSelected(SectionEvent event, InteractiveCell object)
    {
        boolean handled;
        handled = false;
        if (object.isSelectEvent(event) )
        {
            handled = true;
            context.getPremiumService().open();
        }
        return handled;
    }

	private boolean onRankingSelected(SectionEvent event, InteractiveCell object)
    {
        boolean handled;
        handled = false;
        if (object.isSelectEvent(event) )
        {
            handled = true;
            PlayerBranoVexController.open(controller, context.session.player);
        }
        return handled;
    }

    private boolean onNameChanged(SectionEvent event, InteractiveCell object)
    {
        boolean handled;
        handled = false;
        // Only a text submit counts, and the entered text has its line breaks removed before it is
        // checked.
        if (event.isTextSubmit() )
        {
            handled = true;
            InputCell textFieldCellView = (InputCell) object;
            String newName = Strings.stripLineBreaks(textFieldCellView.getRightEditTextValue());
            
			boolean submitted = submitName(newName);
	
			View v = controller.getBkActivity().getCurrentFocus();
			
			// The keyboard is hidden here only when submitName returned false, which happens when
			// a non-empty name equals the current one.
			if(submitted == false && v != null )
			{	
					controller.hideKeyboard(v.getWindowToken());
			}
		
        }
        return handled;
    }
    
    private boolean submitName(String newName) {
    	BkSession session = context.session;
    	boolean shouldHideKeyboard = false;
    	// An empty name shows the invalid name dialog and sends nothing. An unchanged name does
    	// neither and returns false.
    	if(newName.length() == 0) {
    		shouldHideKeyboard = true;
    		showInvalidNameDialog();
		
    	}
    	else if (newName.compareTo(session.player.getName(context)) != 0)
    	{
    		shouldHideKeyboard = true;
    		// changeNickname's return value is kept as a suggested alternative name. onStart shows
    		// the name-taken dialog with it when it is set.
    		this.controller.runRequest(new NetworkRequest() {
    			private String suggestion = null;
    			
                @Override
				public void execute() throws NetworkException
                {
                    suggestion = session.changeNickname(newName);
                }
                
                @Override
                public void onStart() {
                	if(suggestion != null) {
						 new AlertDialogs.AlertDialogBuilder().setTitleResource(R.string.error).setMessage(context.getString(R.string.the_name_xs_is_already_taken_a_possible_name_is_xs, newName, suggestion)).setDismissButton(R.string.ok).build(controller)
							.show();
                	}
                }
            });
    	}
    	return shouldHideKeyboard;
    }
    
    private void onShieldRequested(final ProfileSection.ShieldState data)
    {
    	final BkSession session = context.session;
    	final GameConfig settings = session.settings;
    	// A gold cost of 0 selects the free-activation branch below. The same request object is
    	// sent from whichever confirmation is accepted.
    	final int shields = data.getGoldCost(settings);
    	
    	final NetworkRequest enableShield = new NetworkRequest() {
			
			@Override
            public void execute() throws NetworkException
            {
				AllianceHelpApi helpApi = new AllianceHelpApi(session);
				// The computed gold cost is passed to the server call, and it is 0 for a free
				// activation.
				helpApi.activateAttackProtection(shields);
        	       
            }
        };
		String name = context.getString(R.string.protective_shield);
		// Minutes convert to whole hours by truncation; for example, 1470 minutes show as 24
		// hours.
		int hours = (int) TimeUnit.MINUTES.toHours(settings.shieldDurationMinutes);
        if(shields == 0) {
			String message;
			message = context.getString(R.string.do_you_want_to_start_the_protective_shield_you_can_activate_it_for_free_x1_d_more_times_the_duration_for_the_shield_is_x2_d_hours, data.getFreeActivationsLeft(settings), hours);
    		new AlertDialogs.AlertDialogBuilder().setTitle(name).setMessage(message).setPositiveButton(R.string.ok,
        			new DialogInterface.OnClickListener() {
							@Override
                            public void onClick(DialogInterface dialog, int which)
                            {
								// The request runs only after OK; cancel just closes the dialog.
								controller.runRequest(enableShield);
								dialog.dismiss();
							}
                        }).setNegativeButton(R.string.cancel).build(controller).show();
        
        }
        else {
		String playerName = context.getCurrencyName();		
		String message = context.getString(R.string.do_you_want_to_start_the_protective_shield_for_x1_d_x2_s_you_have_x3_d_x4_s_the_duration_for_the_shield_is_x5_d_hours, shields,playerName,session.player.getGold(), playerName, hours);
			// For a paid shield, the controller's gold confirmation shows the cost and the
			// player's current gold before it sends enableShield.
			controller.showGoldConfirmation(shields, name, message, enableShield);
        }
    }
    
    private void confirmVacation() {
    	int hoursLeft = context.session.player.getVacationHoursLeft();
    	// With less than one hour left, only an information dialog is shown.
    	if(hoursLeft < 1) {
    		
    		String title = context.getString(R.string.start_vacation);
    		String message = context.getString(R.string.there_are_no_more_vacation_hours_remaining);
    		new AlertDialogs.AlertDialogBuilder().setTitle(title).setMessage(message).setDismissButton( R.string.ok ).build( controller ).show();
    		
    	}
    	else {
    		String title = context.getString(R.string.start_vacation);
    		// Hours are split into days and a remainder; for example, 50 hours left shows 2 days
    		// and 2 hours. The delay and lock hours come from the game settings.
    		String message = context.getString(R.string.you_have_x1_d_days_and_x2_d_hours_left_for_vacations_vacation_mode_starts_x3_d_hours_after_you_confirm_you_can_not_log_in_for_x4_d_hours_after_vacation_mode_started, hoursLeft/24,hoursLeft%24, context.session.settings.vacationDelayHours, context.session.settings.vacationLockHours);

			new AlertDialogs.AlertDialogBuilder().setTitle(title).setMessage(message).setPositiveButton( R.string.ok,new DialogInterface.OnClickListener() {
				@Override
                public void onClick(DialogInterface dialog, int which)
                {
					// The dialog closes before the vacation request is sent.
					dialog.dismiss();
					controller.runRequest(new NetworkRequest() {
		           			@Override
		           			public void execute() throws NetworkException {
		           					context.session.startVacationMode(); 
		           			};
							});
				} ;}  ).setNegativeButton( R.string.cancel ).build( controller ).show();
    		
    	}
    }
    
    private void showInvalidNameDialog()
    {
        String title = context.getString(R.string.invalid_input);
        String message = context.getString( R.string.the_name_you_entered_is_not_allowed);
        // The only button just dismisses the dialog, and nothing is submitted.
        new AlertDialogs.AlertDialogBuilder().setTitle(title).setMessage(message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();                      
                    }        
                }).build(controller).show();
    }
}
