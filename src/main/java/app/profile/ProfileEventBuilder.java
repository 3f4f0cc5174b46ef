/*
 * Builds the profile screen's list of SectionItems, each tagged with a numeric subtype that
 * getViewType maps to a cell factory and ProfileEventListener dispatches on. buildEntries replaces
 * items and appends entries in a fixed order, with spacers between groups. Rows are added or left
 * out according to GameConfig flags, context services and session state. Payloads differ per
 * subtype: the Player, a habitat count, a Pair of event text and flag, the unread count, or a
 * ProfileSection.ShieldState built by addDateEntries. setUnreadCount must run before buildEntries
 * for the support row to carry the current count.
 */
package app.profile;

import android.util.Pair;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.GameConfig;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.habitat.HabitatList;
import com.dorrefen.bk.model.habitat.HabitatUnderAttackSet;
import com.dorrefen.bk.model.habitat.PublicHabitat;

import app.section.cell.SectionCellFactory;
import sectionlist.BaseSection;
import sectionlist.SectionItem;

import java.util.ArrayList;
import java.util.Date;

public class ProfileEventBuilder extends BaseSection
{
	private int unreadCount;
	
	private void addDateEntries(BkSession session)
	{
		Player player = session.player;
        
        // empty is true only when nothing blocks a shield. It makes the row selectable unless a
        // future date below overrides that.
        boolean empty= isSimpleEntry(player,session.collectAttackTargets());
        BkDeviceDate rawPrredictedScoreDate =  player.getPredictedScoreDate();
        BkDeviceDate rawExpiredChampionshipsDate = player.getChampionshipsExpiryDate();
        BkDeviceDate timeNow = BkDeviceDate.now();
        
        //Dont show events in the past
        BkDeviceDate predictedScoreDate  = 
        		rawPrredictedScoreDate == null || rawPrredictedScoreDate.after(timeNow) == false ? 
        				null      		 	   : rawPrredictedScoreDate;
        
        BkDeviceDate expiredChampionshipsDate = 
        				rawExpiredChampionshipsDate == null || rawExpiredChampionshipsDate.after(timeNow) == false ? 
									   null      : rawExpiredChampionshipsDate;
        
        int protectionDays  =  player.getProtectionDays();
        ProfileSection.ShieldState prop =  new ProfileSection.ShieldState(predictedScoreDate,
        															expiredChampionshipsDate,
        															empty,
        															protectionDays);

        SectionItem.SectionItemBuilder builder = newObjectItem( 17, prop )
        																			.withSelectable(empty);
        // The predicted score date takes priority for the shown time, and the championship expiry
        // is used only when it is the sole future date. Either date makes the row unselectable.
        if(predictedScoreDate != null) {
        	builder.withTime( predictedScoreDate.getTime() )
        		   .withSelectable(false);
        }
        else if(expiredChampionshipsDate != null) {
        				builder.withTime( expiredChampionshipsDate.getTime() )
        					   .withSelectable(false);
        }
        SectionItem item = builder.build();
        
        items.add(item);
        items.add(SectionItem.SectionItems.spacer());
        	

		
	}

	private void addSettlementEntries(Player player)
	{
		int castles = player.countHabitats(PublicHabitat.Type.PublicType.CASTLE);
		int fortresses = player.countHabitats(PublicHabitat.Type.PublicType.FORTRESS);
		// The castle row also shows, with count 0, when the player has neither type. For example,
		// 0 castles and 2 fortresses give only the subtype 18 row, while 1 castle and 2 fortresses
		// give both rows.
		if(castles > 0 || fortresses == 0) {
			items.add(newObjectItem( 1, castles).withSelectable(false).build());
		}
		if(fortresses > 0) {
			items.add(newObjectItem(18, fortresses).withSelectable(false).build());
		}
		
	}

	private void addProtectionEntry(Player player)
	{
		Date vacationDate = player.getVacationDate();
		boolean vacationMode = player.canStartVacation();
        // Selectable only when the player can start a vacation. The time is attached only when a
        // vacation date exists.
        SectionItem.SectionItemBuilder builder = newObjectItem( 14, player )
        																	.withSelectable( vacationMode );
        if(vacationDate != null) {
        	builder.withTime( vacationDate.getTime() );
        }																
        SectionItem protection = builder.build();	
        items.add(protection);
	}

	@Override
	public SectionCellFactory getViewType(int subType)
	{
		SectionCellFactory factory;
		switch (subType)
		{
			case 0:
				factory = SectionCellFactory.inputFactory;
				break;
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 13:
			case 15:
			case 16:
			case 18:
			case 19:
			case 21:
					factory = SectionCellFactory.spacerFactory;
					break;
			case 10:
			case 11:
			case 12:
			case 14:
			case 17:
			case 20:
				factory = SectionCellFactory.buttonFactory;
				break;
			// Subtypes not listed get a null factory.
			default:
				factory = null;
		}
		return factory;
	}
	
	protected boolean isSimpleEntry(Player player,HabitatUnderAttackSet habitatsUnderAttack)
	{
		HabitatList habitats = player.getHabitats();
        boolean empty;    
        boolean underAttack = habitats.anyUnderAttack(habitatsUnderAttack);
        
        boolean researching = habitats.anyIsActive();
        boolean championship = player.isInChampionship() ;
        boolean protection =  player.getVacationDate() != null;
        // True only with no active shield, no habitat under attack or active, no championship and
        // no vacation date.
        empty = !player.hasActiveShield() && !underAttack && !researching && !championship && !protection ;
        return empty ;
	}
	
	public void buildEntries(BkContext context)
	{
		// items is reset before the null checks, so a missing session or player leaves an empty
		// list instead of the previous entries.
		items = new ArrayList();
		BkSession session = context.session;
		
		if(session == null) {
			return;
		}
		
		Player player = session.player;
		if(player == null) {
			return;
		}
		
		GameConfig config = session.settings;

		
		items.add(newObjectItem( 0, player ).build());
		
		addSettlementEntries(player);
		
		items.add(newObjectItem( 2, player )
													.withSelectable(false)
													.build());
		
		// Rank categories replace the plain ranking row, so subtype 19 is added instead of 3.
		if(config.rankCategoriesEnabled) {
				items.add(newObjectItem( 19, player ).build());
		}
		else {
				items.add(newObjectItem( 3, player ).build());
		}
		
		if(context.areArtifactsEnabled()) {
				items.add(newObjectItem( 5, null ).build());
		} 
		
		if(session.isSettingEnabled()) {
			items.add(newObjectItem( 6, null )
											.withSelectable(false)
											.build()
											);
		}
		
		
		if (context.getPremiumService().isAvailable() )
		{
			items.add(newObjectItem( 7, null ).build());
		}

		items.add(newObjectItem( 4, player ).build());
		
		items.add(newObjectItem( 16,null).build());
		
		if(config.castleBookmarksEnabled) {
				items.add(newObjectItem( 21, null ).build());
		}
		
		if (config.eventsEnabled)
		{	
			boolean c = session.translations.isUpToDate();
			int eventCount = session.getEventCount();
	        int tutorialEventCount;
	        
	        if(session.eventManager != null)
	        	tutorialEventCount =  session.eventManager.getTutorialEvents(player).size() - eventCount;
	        else 
	        	tutorialEventCount = 0;
	        	
	        Pair<String,Boolean> eventData = Pair.create( String.valueOf(eventCount) + "/" + String.valueOf(tutorialEventCount), c);
			// The row can be selected only while translations are up to date.
			items.add(newObjectItem( 15, eventData ).withSelectable(c).build());
			
			
		}

		if (config.isPlayerStatisticsEnabled())
		{
			items.add(SectionItem.SectionItems.spacer());
			items.add(newObjectItem( 20, null ).build());
		}
		items.add(SectionItem.SectionItems.spacer());

		if (context.isSupportAvailable())
		{
			items.add(newObjectItem( 13, Integer.valueOf(unreadCount) ).build());
		}
		
		items.add(newObjectItem( 8, null ).build());
		
		items.add(newObjectItem( 9, null ).build());


		items.add(SectionItem.SectionItems.spacer());
		items.add(newObjectItem( 10, null ).build());
		items.add(SectionItem.SectionItems.spacer());
		if (session.tutorial.isAvailable()) {
            items.add(newObjectItem( 11, null ).build());
            items.add(SectionItem.SectionItems.spacer());
		}
	
		if(config.globalForum != null) {
			items.add(newObjectItem( 12, null ).build());
			
		}
		
      
		items.add(SectionItem.SectionItems.spacer());

		// The shield entry and its spacer are added only with attack protection enabled, and the
		// vacation row closes the list.
		if(config.attackProtectionEnabled) {
			addDateEntries(session);

		}
		addProtectionEntry(player);

	}
    
	public void setUnreadCount(int unreadCount)
	{
		this.unreadCount = unreadCount;
	}
}
