/*
 * Sends alliance help, habitat, ranking and profile actions to the server through the shared
 * BkSession and turns the replies into model objects. Each method builds a map of string
 * parameters. It then either calls sendPlayerRequest, which already returns StartupGameData, or
 * calls requestStream and parses the binary property list itself, wrapping any parse failure in a
 * NetworkException of type PARSING. Parsed StartupGameData goes to session.applyResponse with a
 * one-element list holding "ObType_PLAYER", while the two ranking calls go through checkResponse
 * instead. A negative payment value leaves out the paymentAmount parameter in every method that
 * takes one.
 */
package app.alliance2;

import com.dd.plist.BinaryPropertyListParser;
import com.dorrefen.bk.model.AllianceHelpPlayer;
import com.dorrefen.bk.model.BkDeviceDate;
import com.dorrefen.bk.model.BkSession;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;

import app.pelnefen.AccountStatus;
import app.pelnefen.StartupGameData;
import app.ranking.RankCategoriesResponse;
import app.ranking.RankingQuery;
import app.ranking.RankingsResponse;
import app.util.Strings;
import network.CommandResponse;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AllianceHelpApi {
    /**
     * Session that performs every request here, and the one handed to each AllianceHelpPlayer when
     * its update method fills it.
     */
    private final BkSession session;

    public AllianceHelpApi(BkSession session) {
        this.session = session;
    }

    /**
     * Turns a reply that carries a client command into a thrown NetworkClientCommand, so a caller
     * only gets a response back when none was attached; a null response passes without error.
     */
    private void checkResponse(CommandResponse commandResponse) {
        if (commandResponse != null && commandResponse.clientCommand != null) {
            throw new NetworkClientCommand(commandResponse.clientCommand);
        }
    }

    /**
     * Shared by acceptAllianceHelp and rejectAllianceHelp: the flag is sent as the text "true" or
     * "false" in the state parameter, and the StartupGameData that sendPlayerRequest returns is
     * not used.
     */
    private void setHelpAccepted(int playerId, boolean accepted) throws NetworkException {
        Map<String, String> params = new HashMap<>();
        params.put("playerId", String.valueOf(playerId));
        params.put("state", String.valueOf(accepted));

        this.session.sendPlayerRequest("/wa/AllianceAction/acceptAllianceHelp", params);
    }

    /**
     * Handles that start several building upgrades in one request.
     */
    public StartupGameData batchBuildingUpgrade(int paymentType, String habitatId, String[] selectedBuildingIds) throws NetworkException {
        Map<String, String> params = new HashMap<>();
        // Zero counts as a valid amount and is sent; only negative values drop the paymentAmount
        // parameter.
        if (paymentType >= 0) {
            params.put("paymentAmount", String.valueOf(paymentType));
        }
        String actions = buildBatchActions(habitatId, selectedBuildingIds);
        params.put("actions", actions);
        // Uses requestStream rather than sendPlayerRequest, so parsing and the applyResponse call
        // have to be done here.
        InputStream responseStream = this.session.requestStream("/wa/HabitatAction/batchBuildingUpgrade", params);
        StartupGameData startupGameData;
        try {
            startupGameData = StartupGameData.parse(BinaryPropertyListParser.parse(responseStream));
        } catch (Exception e) {
            throw new NetworkException(e, NetworkException.Type.PARSING);
        }
        ArrayList<String> l1ObjectList = new ArrayList<>();
        l1ObjectList.add("ObType_PLAYER");
        // The caller gets what applyResponse returns for the parsed data and a list naming only
        // the player object type, not the parsed data itself.
        return this.session.applyResponse(startupGameData, l1ObjectList);
    }

    /**
     * Handles units order in one request.
     */
    public StartupGameData batchUnitOrder(int paymentType, String habitatId, String[] unitOrders) throws NetworkException {
        Map<String, String> params = new HashMap<>();

        if (paymentType >= 0) {
            params.put("paymentAmount", String.valueOf(paymentType));
        }
        // Uses the same action format as building upgrades, with the unit order ids placed in the
        // finish list.
        String actions = buildBatchActions(habitatId, unitOrders);
        params.put("actions", actions);
        InputStream responseStream = this.session.requestStream("/wa/HabitatAction/batchUnitOrder", params);
        StartupGameData startupGameData;
        try {
            startupGameData = StartupGameData.parse(BinaryPropertyListParser.parse(responseStream));
        } catch (Exception e) {
            throw new NetworkException(e, NetworkException.Type.PARSING);
        }
        ArrayList<String> l1ObjectList = new ArrayList<>();
        l1ObjectList.add("ObType_PLAYER");
        return this.session.applyResponse(startupGameData, l1ObjectList);
    }

    /**
     * Builds a string of the actions needed by the batchBuildingUpgrade and batchUnitOrder API endpoint.
     * Format:
     * {habitatId=({"finish"=("id1","id2");});}
     * @param habitatId the habitat ID
     * @param selectedBuildingIds an array of all selected IDs
     * @return String representation as specified above
     */
    protected String buildBatchActions(String habitatId, String[] selectedBuildingIds) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append('{');
        stringBuilder.append(habitatId);
        stringBuilder.append("=({\"finish\"=(");
        // Each id is quoted and followed by a comma; the deleteCharAt below removes the comma
        // after the last one.
        for (String selectedBuildingId : selectedBuildingIds) {
            stringBuilder.append("\"").append(selectedBuildingId).append("\",");
        }
        // For habitat "12" and ids {"a","b"} the builder holds {12=({"finish"=("a","b", at this
        // point and {12=({"finish"=("a","b");});} once the closing text is appended.
        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        stringBuilder.append(");});}");
        return stringBuilder.toString();
    }

    /**
     * Builds an AllianceHelpPlayer for the first entry in allianceHelpPlayers whose playerId
     * matches, filled by update with this session; returns null when the reply or its data field
     * is null or no entry matches.
     */
    public AllianceHelpPlayer findHelpPlayer(StartupGameData startupGameData, int playerId) {
        AllianceHelpPlayer player = null;
        if (startupGameData != null && startupGameData.data != null) {
            for (AccountStatus model : startupGameData.data.allianceHelpPlayers) {
                if (model.playerId == playerId) {
                    player = new AllianceHelpPlayer();
                    player.update(model, session);
                    break;
                }
            }
        }
        return player;
    }

    /**
     * Same as getRankCategoriesBySubject with -1, so no subjectId parameter is sent.
     */
    public RankCategoriesResponse getRankCategories(String rankName) throws NetworkException {
        return getRankCategoriesBySubject(rankName, -1);
    }

    /**
     * Requests the ranking categories for the given subject type.
     *
     * @param rankName  the subject type
     * @param subjectId the subject id, or -1 to send none
     */
    public RankCategoriesResponse getRankCategoriesBySubject(String rankName, int subjectId) throws NetworkException {
        HashMap<String, String> params = new HashMap<>();
        params.put("subjectType", rankName);
        if (subjectId != -1) {
            params.put("subjectId", String.valueOf(subjectId));
        }
        // The window is fixed: every call sends offset 0 and limit 20, and no parameter lets a
        // caller ask for another range.
        params.put("offset", String.valueOf(0));
        params.put("limit", String.valueOf(20));
        InputStream responseStream = session.requestStream("/wa/QueryAction/rankCategories", params);
        RankCategoriesResponse response;
        try {
            response = RankCategoriesResponse.parse(BinaryPropertyListParser.parse(responseStream));
        } catch (Exception e) {
            throw new NetworkException(e, NetworkException.Type.PARSING);
        }
        // A reply carrying a client command ends in a thrown NetworkClientCommand instead of a
        // returned response.
        checkResponse(response);
        return response;
    }

    /**
     * The endpoint path is the query's ranking name appended to /wa/QueryAction/, and all
     * parameters come from the query's buildParams; the reply is parsed and checked the same way
     * as in getRankCategoriesBySubject.
     */
    public RankingsResponse executeQuery(RankingQuery rankingQuery) throws NetworkException {
        HashMap<String, String> queryParams = rankingQuery.buildParams();
        InputStream responseStream = session.requestStream("/wa/QueryAction/" + rankingQuery.getRankingName(), queryParams);
        RankingsResponse response;
        try {
            response = RankingsResponse.parse(BinaryPropertyListParser.parse(responseStream));
        } catch (Exception e) {
            throw new NetworkException(e, NetworkException.Type.PARSING);
        }
        checkResponse(response);
        return response;
    }

    /**
     * Sends youngestHabitatId as srcHabitatId and oldestHabitatId as dstHabitatId, together with
     * the target map coordinates.
     */
    public BkDeviceDate relocateHabitat(final int youngestHabitatId, final int oldestHabitatId,
                                        final int locationX, final int locationY, final int paymentAmount) throws NetworkException {
        final Map<String, String> parameters = new HashMap<>();
        if (paymentAmount >= 0) {
            parameters.put("paymentAmount", String.valueOf(paymentAmount));
        }
        parameters.put("srcHabitatId", String.valueOf(youngestHabitatId));
        parameters.put("dstHabitatId", String.valueOf(oldestHabitatId));
        parameters.put("destinationMapX", String.valueOf(locationX));
        parameters.put("destinationMapY", String.valueOf(locationY));

        StartupGameData data = session.sendPlayerRequest("/wa/HabitatAction/relocateHabitat", parameters);
        // Returns what session.getAttackedUntil gives for the destination habitat id and the reply
        // data, not the reply itself.
        return session.getAttackedUntil(oldestHabitatId, data);
    }

    /**
     * Sends the id of x as id and the id of y as habitatID, then parses and applies the reply the
     * same way as batchBuildingUpgrade.
     */
    public StartupGameData removeFortressExpansion(final PublicHabitat x, final Habitat y) throws NetworkException {
        final Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("id", String.valueOf(x.getId()));
        parameters.put("habitatID", String.valueOf(y.getId()));

        final InputStream responseStream = session.requestStream("/wa/HabitatUpgradeAction/removeFortressExpansion", parameters);
        final StartupGameData response;
        try {
            response = StartupGameData.parse(BinaryPropertyListParser.parse(responseStream));
        } catch (Exception e) {
            throw new NetworkException(e, NetworkException.Type.PARSING);
        }
        final ArrayList<String> singleObjectList = new ArrayList<String>();
        singleObjectList.add("ObType_PLAYER");
        return session.applyResponse(response, singleObjectList);
    }

    public void acceptAllianceHelp(int playerId) throws NetworkException {
        setHelpAccepted(playerId, true);
    }

    public void rejectAllianceHelp(int playerId) throws NetworkException {
        setHelpAccepted(playerId, false);
    }

    /**
     * The returned StartupGameData is discarded, so the caller gets no result back, only a
     * NetworkException on failure.
     */
    public void activateAttackProtection(int paymentAmount) throws NetworkException {
        final Map<String, String> parameters = new HashMap<>();
        if (paymentAmount >= 0) {
            parameters.put("paymentAmount", String.valueOf(paymentAmount));
        }
        session.sendPlayerRequest("/wa/ProfileAction/activateImprovedAttackProtection", parameters);
    }

    /**
     * Both help calls post to the same helpMember endpoint and differ in freeHelp and the optional
     * paymentAmount; the result is the helped player looked up in the reply by findHelpPlayer, or
     * null when the reply does not list that player.
     */
    public AllianceHelpPlayer helpMemberForFree(int playerId) throws NetworkException {
        Map<String, String> params = new HashMap<>();
        params.put("helpedPlayerId", String.valueOf(playerId));
        params.put("freeHelp", String.valueOf(true));
        StartupGameData startupGameData = this.session.sendPlayerRequest("/wa/AllianceAction/helpMember", params);
        return findHelpPlayer(startupGameData, playerId);
    }

    /**
     * Paid variant: freeHelp is sent as false, and a negative paymentType leaves out
     * paymentAmount.
     */
    public AllianceHelpPlayer helpMemberPaid(int playerId, int paymentType) throws NetworkException {
        Map<String, String> params = new HashMap<>();
        params.put("helpedPlayerId", String.valueOf(playerId));
        params.put("freeHelp", String.valueOf(false));
        if (paymentType >= 0) {
            params.put("paymentAmount", String.valueOf(paymentType));
        }
        StartupGameData startupGameData = this.session.sendPlayerRequest("/wa/AllianceAction/helpMember", params);
        return findHelpPlayer(startupGameData, playerId);
    }

    /**
     * Sends the same paid request as helpMemberPaid but never a paymentAmount, and returns the
     * StartupGameData as received instead of looking up the helped player.
     */
    public StartupGameData helpMemberRaw(@SuppressWarnings("SameParameterValue") int playerId) throws NetworkException {
        Map<String, String> params = new HashMap<>();
        params.put("helpedPlayerId", String.valueOf(playerId));
        params.put("freeHelp", String.valueOf(false));
        return this.session.sendPlayerRequest("/wa/AllianceAction/helpMember", params);
    }

    /**
     * Get the list of the needy members for the given alliance.
     *
     * @param allianceId the alliance id
     * @param ids        an optional array of ids to select specific players
     * @return the needy members
     */
    public Players<AllianceHelpPlayer> getNeedyMembers(int allianceId, int... ids) throws NetworkException {
        Map<String, String> params = new HashMap<>();
        params.put("allianceId", String.valueOf(allianceId));

        // A null or empty ids array sends no playerIds filter; otherwise the ids go out as one
        // parameter formatted by Strings.formatIntArray.
        if (ids != null && ids.length > 0) {
            params.put("playerIds", Strings.formatIntArray(ids));
        }

        StartupGameData startupGameData = this.session.sendPlayerRequest("/wa/AllianceAction/needyMembers", params);
        // Every AccountStatus in allianceHelpPlayers becomes a new AllianceHelpPlayer, added in
        // the order the reply lists them; when the reply or its data is null, a new Players
        // created with 0 is returned instead of null.
        if (startupGameData != null && startupGameData.data != null) {
            Players<AllianceHelpPlayer> allianceHelpPlayers = new Players<>(startupGameData.data.allianceHelpPlayers.length);
            for (AccountStatus model : startupGameData.data.allianceHelpPlayers) {
                AllianceHelpPlayer allianceHelpPlayer = new AllianceHelpPlayer();
                allianceHelpPlayer.update(model, this.session);
                allianceHelpPlayers.addPlayer(allianceHelpPlayer);
            }
            return allianceHelpPlayers;
        }
        return new Players<>(0);
    }
}
