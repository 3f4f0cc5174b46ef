/*
 * Stores tracking event values as text rows of id and value in the TrackingEvent table, using
 * DatabaseTask objects run by the context's database. saveEvents replaces the whole table with the
 * given map, and loadValue reads one value by id, reusing a single query object across calls.
 */
package app.tracking;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.model.DatabaseTask;

import java.util.Iterator;
import java.util.Map;

public class TrackingEventStore {

     /**
      * Created on the first loadValue and reused afterwards with only its id changed.
      */
     private TrackingEventQuery query;

     /**
      * The map's keys and values must be Strings; the writer casts both, and a non-string throws
      * ClassCastException.
      */
     public void saveEvents(final Map eventDates, final BkContext ctx){

        final TrackingEventWriter writer = new TrackingEventWriter(eventDates);
        ctx.database.execute(writer);
      }

      public String loadValue(final String key, final BkContext ctx){
           if(null == query){
              query = new TrackingEventQuery(key);
           } else {
              query.setId(key);
           }
           // The task returns an open cursor, which is closed in finally even if reading fails.
           final Cursor cursor = ctx.database.execute(query);
           try {
               final int idxValue = cursor.getColumnIndex("value");
               String result = null;
               // Walks every returned row and keeps the last value; if no row has the key, the
               // result is null.
               while(cursor.moveToNext()){
                   result = cursor.getString(idxValue);
               }
               return result;
           } finally {
               cursor.close();
           }
      }

      /**
       * Read-only task that selects the value column for one id, bound as a query parameter.
       */
      private static class TrackingEventQuery implements DatabaseTask {

          private String id;

           public TrackingEventQuery(final String id){
              this.id = id;
           }

           @Override
           public Cursor run(final SQLiteDatabase db) {
               final String sql = "SELECT value FROM TrackingEvent WHERE id = ? ;";
               final Cursor rval = db.rawQuery(sql,new String[]{id});
               return rval;
           }

           @Override
           public boolean isWriteOperation() {
               return false;
           }

            public void setId(final String id){
               this.id = id;
            }
      }


    private  static class TrackingEventWriter implements DatabaseTask {

        private final Map values;

        public TrackingEventWriter(final Map values){
           this.values = values;
        }


        @Override
        public Cursor run(final SQLiteDatabase db) {


            // The table is emptied first, so after saving it holds exactly the entries of the
            // given map, and an empty map leaves it empty.
            db.delete("TrackingEvent",null,null);
            // The inserts run in one transaction, marked successful only after every row has been
            // written.
            db.beginTransactionNonExclusive();

            final String stmt = "INSERT OR REPLACE INTO TrackingEvent ( id, value) VALUES ( ?, ? )";
            final SQLiteStatement statement = db.compileStatement(stmt);

            final Iterator iterator = values.entrySet().iterator();
            while(iterator.hasNext()){
                final Map.Entry entry = (Map.Entry) iterator.next();
                statement.bindString(1,(String) entry.getKey());
                statement.bindString(2,(String)entry.getValue());
                statement.executeInsert();
                // Bindings are cleared so that the compiled statement can be reused for the next
                // entry.
                statement.clearBindings();
            }
            db.setTransactionSuccessful();
            db.endTransaction();

            return null;
        }

        @Override
        public boolean isWriteOperation(){
          return true;
        }
    }

}
