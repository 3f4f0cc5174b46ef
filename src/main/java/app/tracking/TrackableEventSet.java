/*
 * Collects the keys of trackable events grouped by action (start, abandon, skip and acknowledge)
 * and remembers each registered definition's client info under its key. Each list stays null until
 * its first add, so isEmpty and the describe methods can tell an untouched action from any other.
 * The describe methods return a name and joined-keys pair, or null for an untouched action, and
 * toString joins the present pairs into one line.
 */
package app.tracking;

import android.util.Pair;

import com.dorrefen.bk.model.event.TrackableEventDefinition;
import com.dorrefen.bk.model.server.BkServerTrackableEventClientInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.Strings;

public class TrackableEventSet {

    /**
     * Created lazily; null means nothing was added for that action.
     */
    private List abandonList;
    private List skipList;
    private List startList;
    private List acknowledgeList;

    /**
     * Maps a definition's key, or the id for a TimedTrackableEvent, to its client info; a repeated
     * key overwrites the older entry.
     */
    private final Map definitionsById = new HashMap();


    private void registerDefinition(final TrackableEventDefinition definition){
        // Timed events are keyed by their id and other definitions by getKey; containsDefinition
        // applies the same rule, so the two must stay in step.
        if(definition instanceof TimedTrackableEvent){
           definitionsById.put(((TimedTrackableEvent)definition).getId(), definition.getClientInfo());
        } else {
            definitionsById.put(definition.getKey(), definition.getClientInfo());
        }
    }

    /**
     * Returns null for a null list so callers can skip that action; an empty but non-null list
     * still yields a pair.
     */
    private Pair buildPair(final String key, final List list){
        Pair rval;
        if(list != null){
            rval = Pair.create(key,joinList(list));
        } else {
            rval = null;
        }
        return rval;
    }

    private String formatPair(final Pair pair){
        return pair.first + " = "+pair.second;
    }

    private String joinList(final List list){
       return Strings.formatCollection(list);
    }

    public void addAcknowledge(final TimedTrackableEvent event){
       if(null == acknowledgeList){
          acknowledgeList = new ArrayList();
       }
       this.registerDefinition(event);
       // The acknowledge list holds event ids, the same keys that registerDefinition uses for
       // timed events.
       this.acknowledgeList.add(event.getId());
    }

    public BkServerTrackableEventClientInfo getClientInfo(final String key){
        return (BkServerTrackableEventClientInfo) definitionsById.get(key);
    }

    public Pair describeAbandon(){
        return buildPair("abandon", abandonList);
    }

    public Pair describeAcknowledge(){
        return buildPair("acknowledge", acknowledgeList);
    }

    public Pair describeSkip(){
        return buildPair("skip", skipList);
    }

    public Pair describeStart(){
        return buildPair("start", startList);
    }

    public boolean isEmpty(){
      return acknowledgeList == null && skipList == null && abandonList == null && startList == null;
    }

    public boolean containsDefinition(final TrackableEventDefinition definition){
       final String key;
       if(definition instanceof  TimedTrackableEvent){
          key = ((TimedTrackableEvent)definition).getId();
       } else {
          key = definition.getKey();
       }
       return definitionsById.containsKey(key);
    }

    public void addStart(final TrackableEventDefinition definition){
       if(startList == null){
          startList = new ArrayList();
       }
       this.registerDefinition(definition);
       // The start list holds getKey for every definition, while registerDefinition keys a
       // TimedTrackableEvent by its id.
       startList.add(definition.getKey());
    }

    /**
     * lastItem records whether a pair was written, so that a separator is added only between
     * pairs. For example, with only start and acknowledge set, the result is {start = X;
     * acknowledge = Y;}; plus a newline, where X and Y are the joined keys.
     */
    @Override
    public String toString(){
     String result = "{";
     boolean lastItem = false;
     Pair startPair;
     if(startList != null && (startPair = describeStart()) != null){
        result += formatPair(startPair);
        lastItem = true;
     }
     if(abandonList != null){
        if(lastItem){
           result+= "; ";
        }
        lastItem = false;
        Pair abandonPair = describeAbandon();
        if(abandonPair != null){
           result +=formatPair(abandonPair);
           lastItem = true;
        }
     }
     if(skipList != null){
        if(lastItem){
           result+= "; ";
        }
        lastItem = false;
        Pair skipPair = describeSkip();
        if(skipPair != null){
           result +=formatPair(skipPair);
           lastItem = true;
        }
     }
     if(acknowledgeList != null){
        if(lastItem){
           result+= "; ";
        }
        // No lastItem update is needed after the final group; the closing ;}; and newline are
        // always appended, so an empty set prints {;};.
        Pair acknowledgePair = describeAcknowledge();
        if(acknowledgePair != null){
           result +=formatPair(acknowledgePair);
        }
     }
     result += ";};\n";
     return result;
    }
}
