/*
 * Builds the event screen's item list from the player's event manager. Tutorial events are
 * dropped, and the rest are sorted, grouped by type and emitted as a world event section and a
 * quest section. Each row carries an EventItem that EventListSection binds. createEventItem
 * derives each row's progress text, icon, deadline and reward flag from the event's conditions,
 * parameters and client info. An empty event list yields a single info text instead.
 */
package eventui;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.model.event.TrackableEventDefinition;
import com.dorrefen.bk.model.event.TrackableEventPresenter;
import com.dorrefen.bk.model.habitat.BuildingType;
import com.dorrefen.bk.model.server.BkServerTrackableEventClientInfo;

import app.modifier.Building;
import app.section.cell.SectionCellFactory;
import app.pelnefen.Condition;
import app.localization.Translations;
import app.tracking.TimedTrackableEvent;
import app.util.ResourceLookup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sectionlist.BaseSection;
import sectionlist.SectionItem;
import sectionlist.SectionItem.SectionItems;

public class EventListSections extends BaseSection {

    private EventListSection.EventItem createEventItem(final TimedTrackableEvent event, BkContext context) {
        Translations t = context.player.translations;

        BkServerTrackableEventClientInfo clientInfo = event.getClientInfo();
        List<Condition> conditions = event.getConditions();
        Map<String, Integer> parameter = event.getParams();

        // Progress text needs at least one condition and a parameter map, and only the first
        // condition feeds it. isPartly marks a map with fewer entries than conditions.
        boolean hasCondition = conditions.size() > 0 && parameter != null;
        boolean isPartly = parameter != null && parameter.size() < conditions.size();
        boolean isPartlyRecurringEndDate = event.hasEndDate() && isPartly;

        String requirements = "";
        if (hasCondition) {
            Condition condition = conditions.get(0);

            int expectedValue = condition.value;
            // For a partly tracked event with an end date, the current value is set to the
            // expected value instead of being read from the parameters, so a single stage reads
            // 10/10.
            int currentValue = isPartlyRecurringEndDate ? expectedValue : parameter.get(condition.identifier);

            // Multi-stage events show one running total, so expected 10, count 2 and current 3
            // give 23. A single stage shows current/expected, such as 4/10.
            if (event.getStageCount() > 1) {
                int requiredValue = (expectedValue * event.getCount()) + currentValue;
                requirements = String.valueOf(requiredValue) + " ";
            } else {
                requirements = String.valueOf(currentValue) + "/" + String.valueOf(expectedValue) + " ";
            }
        }

        // World and task events use fixed icons, and any other type resolves a drawable from the
        // requirement image key.
        int resId = event.getType().equals(TrackableEventDefinition.Type.WORLD_EVENT) ?
                R.drawable.world_event_icon :
                event.getType().equals(TrackableEventDefinition.Type.TASK_EVENT) ?
                        R.drawable.task_event_icon :
                        ResourceLookup.getDrawableId(
                                context, clientInfo.requirementImageKey);
        CharSequence primary = t.formatText(clientInfo.titleLocKey, clientInfo.titleLocArgs);
        CharSequence secondary = t.getText(clientInfo.onProgressLocKey);
        CharSequence buildingName = null;
        // For these two progress keys, a building name replaces the translated progress text when
        // the first condition's identifier splits on dots into at least three parts. Parts one and
        // two form the id, so a.b.c looks up b/c. If no building matches, the progress text is
        // kept.
        if (("ProductionBuildings".equals(clientInfo.onProgressLocKey) ||
                "StoreBuildings".equals(clientInfo.onProgressLocKey))
                && hasCondition
                && conditions.get(0).identifier != null) {
            String[] strings = conditions.get(0).identifier.split("\\.");
            if (strings.length > 2) {
                BuildingType building = context.player.gameModel.buildingList.findById(strings[1] + "/" + strings[2]);
                if (building != null) {
                    buildingName = ((Building) building).getName(context);
                }
            }
        }
        if (buildingName == null) {
            buildingName = secondary;
        }

        EventListSection.EventItem item = new EventListSection.EventItem();
        item.primaryText = primary;
        // requirements is either empty or ends in a space, so the result is the name alone or the
        // name prefixed by 4/10 and a space.
        item.secondaryText = requirements + String.valueOf(buildingName);
        item.date = event.getDeadline();
        item.icon = resId;
        item.hasReward = event.isRecurring() && event.hasEndDate();
        item.event = event;

        return item;
    }

    @Override
    public SectionCellFactory getViewType(int type) {
        // Only type 1 has a cell factory, and every other type returns null.
        switch (type) {
            case 1:
                return SectionCellFactory.spacerFactory;
        }
        return null;
    }

    /**
     * Events are appended in input order, so each list keeps the sort applied in buildSections.
     */
    private HashMap<TrackableEventDefinition.Type, List<TimedTrackableEvent>> groupByType(List<TimedTrackableEvent> eventList) {
        HashMap<TrackableEventDefinition.Type, List<TimedTrackableEvent>> eventsByType = new HashMap<>();
        for (TimedTrackableEvent event : eventList) {
            if (!eventsByType.containsKey(event.getType())) {
                eventsByType.put(event.getType(), new ArrayList<TimedTrackableEvent>());
            }

            eventsByType.get(event.getType()).add(event);
        }
        return eventsByType;
    }

    public void buildSections(BkContext context) {
        items = new ArrayList<SectionItem>();
        List<TimedTrackableEvent> eventList = TrackableEventPresenter.withoutType(context.player.eventManager.getEvents(), TrackableEventDefinition.Type.TUTORIAL_EVENT);

        if (eventList.isEmpty()) {
            // add empty message
            items.add(SectionItems.infoText(context.getString(R.string.no_events_available_currently)));
            return;
        }

        TrackableEventPresenter.sortEvents(eventList);

        HashMap<TrackableEventDefinition.Type, List<TimedTrackableEvent>> eventsByType =
                groupByType(eventList);

        // These parallel arrays pair world events with R.string.event and task events with
        // R.string.quest, and they also fix the section order. Groups of any other type are not
        // shown.
        TrackableEventDefinition.Type[] eventTypes = new TrackableEventDefinition.Type[]{TrackableEventDefinition.Type.WORLD_EVENT, TrackableEventDefinition.Type.TASK_EVENT};
        int[] labels = new int[]{R.string.event, R.string.quest};

        for (int i = 0; i < eventTypes.length; i++) {
            TrackableEventDefinition.Type eventType = eventTypes[i];
            int label = labels[i];
            // A type with no events gets no spacer or header.
            if (eventsByType.containsKey(eventType)) {
                items.add(SectionItems.spacer());
                items.add(SectionItems.infoText(context.getString(label)));

                for (TimedTrackableEvent event : eventsByType.get(eventType)) {
                    EventListSection.EventItem eventItem = createEventItem(event, context);
                    // The time is set only when the event has a deadline.
                    SectionItem.SectionItemBuilder sectionItem = newObjectItem(1, eventItem);
                    if (eventItem.date != null) {
                        sectionItem.withTime(eventItem.date.getTime());
                    }
                    items.add(sectionItem.build());
                }
            }
        }
    }
}
