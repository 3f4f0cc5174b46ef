/*
 * Decodes a trade status response into device dates, a habitat id list and the player's gold,
 * converting server dates with the given Board. Only parse can build one, because the constructor
 * and parseInto are private. Base CommandResponse fields are read before the trade keys.
 */
package app.pelnefen;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.model.Board;
import network.CommandResponse;
import plist.PlistReader;

import java.util.Date;

public final class TradeStatus extends CommandResponse {
    public BkDeviceDate activatedUntil;
    public BkDeviceDate nextTradeTime;
    public int playerGold;
    public int[] habitatIds;

    /**
     * Values kept for non-dictionary input are no habitat ids, playerGold -1 and both dates null.
     */
    private TradeStatus() {
        this.habitatIds = new int[0];
        this.playerGold = -1;
    }

    public static TradeStatus parse(NSObject nSObject, Board board) {
        TradeStatus tradeStatus = new TradeStatus();
        parseInto(tradeStatus, nSObject, board);
        return tradeStatus;
    }

    private static void parseInto(TradeStatus tradeStatus, NSObject nSObject, Board board) {
        CommandResponse.parseInto(tradeStatus, nSObject);
        if (nSObject instanceof NSDictionary) {
            NSDictionary dictionary = (NSDictionary) nSObject;
            BkDeviceDate nextTradeTime = BkDeviceDate.create();
            Date nextTradeDate = PlistReader.getDate(dictionary, "nextTradeTime", nextTradeTime);
            // A non-null date is rebuilt through BkDeviceDate.fromTime with the board. A null
            // result keeps the freshly created fallback instead.
            tradeStatus.nextTradeTime = nextTradeDate != null ? BkDeviceDate.fromTime(nextTradeDate.getTime(), board) : nextTradeTime;
            Date activatedUntilDate = PlistReader.getDate(dictionary, "activatedUntil", null);
            // Unlike nextTradeTime, this gets no fallback object, so it is null when no date is
            // read.
            tradeStatus.activatedUntil = activatedUntilDate != null ? BkDeviceDate.fromTime(activatedUntilDate.getTime(), board) : null;
            tradeStatus.habitatIds = PlistReader.getIntArray(dictionary, "habitatArray", new int[0]);
            tradeStatus.playerGold = PlistReader.getInt(dictionary, "playerGold", -1);
        }
    }
}
