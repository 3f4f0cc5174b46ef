/*
 * A trackable event definition that also keeps progress read from a TrackableEvent: its id, player
 * deadline, end date, recurring flag, remaining conditions and completion count. update runs the
 * base update first and then copies those fields, and the getters expose them as they were last
 * set.
 */
package app.tracking;

import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.model.event.TrackableEventDefinition;

import java.util.Map;

import model.Identifiable;
import app.pelnefen.TrackableEvent;

public class TimedTrackableEvent extends TrackableEventDefinition {

       /**
        * Completion count; it is overwritten on every update from a TrackableEvent, even with 0.
        */
       private int count;
       private BkDeviceDate deadline;
       private BkDeviceDate endDate;

        private String id;
        private boolean recurring;
        private Map params;


        @Override
        public void update(final Identifiable source){
            // The base update runs first; the fields below change only when the source is a
            // TrackableEvent, and any other Identifiable leaves them as they were.
            super.update(source);
            if(source instanceof TrackableEvent){
                  final TrackableEvent event = (TrackableEvent) source;
                  // A null id, deadline, completion date or conditions map keeps the previous
                  // value, so a partial update does not clear it; recurring and count have no such
                  // guard.
                  if(event.id != null){
                     this.id = event.id;
                  }
                  if(event.playerDeadline != null){
                     // The player deadline, and completedAt as the end date, are both converted
                     // through the event's model.
                     this.deadline = BkDeviceDate.fromTime(event.playerDeadline.getTime(),event.model);
                  }
                  if(event.completedAt != null){
                     this.endDate = BkDeviceDate.fromTime(event.completedAt.getTime(),event.model);
                  }
                  // recurring takes the source's success flag unchanged.
                  this.recurring = event.success;
                  if(event.remainingConditions != null) {
                      this.params = event.remainingConditions;
                  }
                  this.count = event.completionCount;
            }
        }

        public BkDeviceDate getEndDate(){
          return this.endDate;
        }

        public int getCount(){
          return this.count;
        }

        public String getId(){
          return id;
        }

        public BkDeviceDate getDeadline(){
          return this.deadline;
        }

        public Map getParams(){
          return this.params;
        }

        /**
         * True only after an update that carried completedAt.
         */
        public boolean hasEndDate(){
            return this.endDate != null;
        }

        public boolean isRecurring(){
          return this.recurring;
        }

        /** The rewards shown on a tutorial step; the player's model is read from the activity's session. */
        public java.util.List<Reward> getReward(com.dorrefen.bk.model.game.GameModel model, com.dorrefen.bk.activity.BkActivity activity){
          return getRewards(activity.getSession().player, activity.getBkContext());
        }
}
