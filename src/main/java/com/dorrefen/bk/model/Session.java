/*
 * Keeps one logged-in game session against the selected world. It posts form parameters to server
 * action paths over a BkConnection, streams each JSON reply through a Gson JsonReader, and copies
 * the keys it recognises into its public model fields before notifying observers. Most game
 * actions go through requestPlayer, which clears the scheduled event times, artifact expiries and
 * countdown timers, parses the full player state, rebuilds those times from the habitats and
 * registers the session with the BkExecutor. tick then drives the countdowns, calls update once
 * the earliest scheduled time is more than three seconds past, and drops expired artifacts.
 * Requests must run one after another, because every reply may carry a touchDate that signs the
 * next request.
 */
package com.dorrefen.bk.model;

import com.dorrefen.bk.model.alliance.Alliance;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.LocalNotificationHandler;
import com.dorrefen.bk.R;
import com.dorrefen.bk.billing.ProductList;
import com.dorrefen.bk.billing.VerifiedProductItem;
import com.dorrefen.bk.billing.VerifiedProductItems;
import com.dorrefen.bk.controller.AllianceRankingsController;
import com.dorrefen.bk.controller.PlayerRankingsController;
import com.dorrefen.bk.ext.BattleTypeDeserializer;
import com.dorrefen.bk.ext.BkExecutor;
import com.dorrefen.bk.ext.BkHandler;
import com.dorrefen.bk.ext.DateDeserializer;
import com.dorrefen.bk.ext.MissionOccurrenceDeserializer;
import com.dorrefen.bk.ext.ModifierTypeDeserializer;
import com.dorrefen.bk.ext.Observable;
import com.dorrefen.bk.ext.ReportTypeDeserializer;
import com.dorrefen.bk.ext.TileDeserializer;
import com.dorrefen.bk.map.data.MapStore;
import com.dorrefen.bk.map.data.PoliticalMapStore;
import com.dorrefen.bk.map.data.Tile;
import com.dorrefen.bk.map.data.Tiles;
import com.dorrefen.bk.model.game.Building;
import com.dorrefen.bk.model.game.Buildings;
import com.dorrefen.bk.model.game.GameModel;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.game.Knowledges;
import com.dorrefen.bk.model.game.Mission;
import com.dorrefen.bk.model.game.Missions;
import com.dorrefen.bk.model.game.Modifiers;
import com.dorrefen.bk.model.game.Unit;
import com.dorrefen.bk.model.game.Units;
import com.dorrefen.bk.model.game.artifact.ArtifactList;
import com.dorrefen.bk.model.game.artifact.Artifacts;
import com.dorrefen.bk.model.game.artifact.ArtifactPatterns;
import com.dorrefen.bk.model.game.artifact.PlayerArtifact;
import com.dorrefen.bk.model.game.resources.GameResources;
import com.dorrefen.bk.net.BkConnection;
import com.dorrefen.bk.net.NetworkError;
import com.dorrefen.bk.net.NetworkException;
import com.dorrefen.bk.tutorial.Step;
import com.dorrefen.bk.tutorial.Tutorial;
import com.dorrefen.bk.util.CryptoUtils;
import com.dorrefen.bk.util.ModifierType;
import com.dorrefen.bk.util.StringUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class Session extends Observable implements BkExecutor.Tickreceiver {
	// Preference keys for one-time tracking events
	private static final String PREF_KEY_100_POINTS = "100_points";
	private static final String PREF_KEY_20_POINTS = "20_points";
	private static final String PREF_KEY_ALLIANCE_MEMBER = "alliance_member";
	/**
	 * Prefix placed in front of every one-time tracking key above, so all tracking flags share one
	 * namespace in the preferences.
	 */
	private static final String PREF_KEY_TRACKING_DEVICE = "tracking-device";
	private static final String PREF_KEY_2_CASTLES = "2_castles";
	
	private static final String TAG = Session.class.getName();
	
	/**
	 * Shared by every parser in this class. The registered adapters handle dates, report, battle
	 * and mission occurrence types, tiles and modifier types whenever one of these appears inside
	 * a value read straight from the reader.
	 */
	private static final Gson gson = new GsonBuilder()
		.registerTypeAdapter(Date.class, new DateDeserializer())
		.registerTypeAdapter(Report.Type.class, new ReportTypeDeserializer())
		.registerTypeAdapter(BattleType.class, new BattleTypeDeserializer())
		.registerTypeAdapter(Tile.class, new TileDeserializer())
		.registerTypeAdapter(ModifierType.class, new ModifierTypeDeserializer())
		.registerTypeAdapter(Mission.Occurrence.class, new MissionOccurrenceDeserializer())
		.create();
	
	/**
	 * Holds the server version of the last successful login. connect loads the cached GameModel
	 * saved under this version and overwrites the value with the version from the new reply.
	 */
	public final static String PREF_SERVER_VERSION = "server-version";
	/**
	 * The world id is appended to this prefix, so each world remembers its own selected habitat;
	 * selectLastHabitat reads it with 0 as the default.
	 */
	public final static String PREF_SELECTED_HABITAT = "selected_habitat_for_world_";
	/**
	 * The world id is appended to this prefix; the stored value is a list of habitat ids joined by
	 * '|', for example "12|34", which getHighlightedHabitats splits.
	 */
	public final static String PREF_HIGHLIGHTED_HABITATS = "highlighted_habitats_for_world_";
	
	/** The session of the legacy screens: the one the legacy login connected, null before. */
	public static Session current;
	/** The player's state that only the legacy screens keep: habitats, messages, forum, artifacts. */
	public final Habitats habitats = new Habitats();
	/**
	 * Filled from discussionTitleArray by requestMessages, and extended or updated in place by
	 * requestDiscussion.
	 */
	public final Message.Messages discussions = new Message.Messages();
	/**
	 * Filled from systemMessageTitleArray by requestMessages; getSystemMessage updates one entry
	 * found by id, so that entry must already be present.
	 */
	public final Message.Messages systemMessages = new Message.Messages();
	/**
	 * Updated by getForumThreads; the forum entry methods look threads up here by id, so a thread
	 * has to be loaded before its entries can be read.
	 */
	public final ForumThreads forumThreads = new ForumThreads();
	/**
	 * tick removes entries whose date is more than three seconds past, and requestPlayer indexes
	 * the current entries by date into artifactTimer.
	 */
	public final PlayerArtifacts playerArtifacts = new PlayerArtifacts();
	/**
	 * requestPlayer takes this value before a request and compares it afterwards; a higher value
	 * afterwards plays the message-received sound.
	 */
	public int unreadDiscussionCount;
	/**
	 * Passed to forumThreads.checkForUnreadMessages after each thread list update to decide which
	 * threads count as unread.
	 */
	public Date lastReadForumDate;
	/**
	 * Set only when a requestPlayer reply contains vacationStartDate; otherwise the previous value
	 * stays.
	 */
	public Date vacationStartDate;
	public int unreadReportCount;
	public boolean newMessagesFound;
	public final Alliances allianceInvitationArray = new Alliances();
	public final Map<Integer, Integer> conquestPointDictionary = new HashMap<Integer, Integer>();
	public final Map<Integer, Integer> conquerResourceAmountArray = new HashMap<Integer, Integer>();
	/**
	 * Executor that calls tick while this session is registered with it; the constructor starts
	 * it, but nothing is registered until a countdown method or requestPlayer registers the
	 * session.
	 */
	private final BkExecutor timer = new BkExecutor();

	/**
	 * Told about habitat and nickname changes after those requests succeed, and refreshed at the
	 * end of every requestPlayer.
	 */
	public final MapStore mapStore;
	/**
	 * Created for the selected world's map URL; the constructor loads its tiles straight away.
	 */
	public final PoliticalMapStore pmapStore;
	
	/**
	 * Replaced with a new object whenever a reply carries a "player" or "Player" key, so
	 * references held elsewhere keep the old state.
	 */
	public Player player = new Player();
	/**
	 * Replaced as a whole by requestReports when a reply carries habitatReportArray.
	 */
	public Reports reports = new Reports();
	public AllianceReports allianceReports = new AllianceReports();
	/**
	 * Comes either from the version-keyed cache at connect or from a new instance; requestPlayer
	 * replaces individual parts such as buildings or units only when the reply carries the
	 * matching key.
	 */
	public GameModel model = new GameModel();
	public Defaultvalues defaultvalues;
	/**
	 * Receives building, mission, knowledge, unit and transit events from the action methods
	 * before their requests are sent.
	 */
	public Tutorial tutorial;
	private String serverName;
	/**
	 * The first version received is accepted as it stands; a later reply with a different version
	 * makes requestPlayer fail with "New server version" after it has stored the new value.
	 */
	private String serverVersion;
	/**
	 * Server time minus device time in milliseconds, taken from the "time" key. If the server
	 * reports 10:00:05 while the device shows 10:00:00, the delta is 5000 and getTime runs 5
	 * seconds ahead of the device clock.
	 */
	private long timeDelta;
	/**
	 * Session timeout in seconds as sent by the server or by the support app override. Half of it,
	 * turned into milliseconds, is scheduled as the next automatic refresh; the scheduling code
	 * unboxes it, so a reply must have set it first.
	 */
	private Double sessionTimeout;
	/**
	 * Server-adjusted time of the last successful player or alliance request.
	 */
	public long lastSessionUpdate;
	
	/**
	 * tick passes failures of its automatic update to these consumers without checking for null,
	 * so both must be set before an update can be triggered.
	 */
	public BkHandler.ErrorConsumer errorConsumer;
	public BkHandler.ExceptionConsumer exceptionConsumer;
	
	/**
	 * Sorted server-adjusted times in epoch milliseconds at which a refresh is due. Equal times
	 * collapse into one entry, and only the earliest entry is checked by tick.
	 */
	private final TreeSet<Long> events = new TreeSet<Long>(); 
	public Date dawn; // Zeitpunkt des Sonnenaufgangs
	public Date dusk; // Zeitpunkt des Sonnenuntergangs
	
	/**
	 * Synchronized because registration can happen on other threads while tick runs; tick iterates
	 * over a copy and removes finished timers from this list.
	 */
	private final List<BkCountDownTimer> countDownTimer;
	/**
	 * Each alliance fetched through getAllianceInformation is appended here; nothing in this class
	 * removes entries.
	 */
	public Alliances visitedAlliances = new Alliances();
	
	/**
	 * Created by the public connect and used by every signed request, so connect must run before
	 * any other request method.
	 */
	private BkConnection connection;
	/**
	 * Set only after login succeeds, because a failing login throws before the assignment;
	 * disconnect clears it first.
	 */
	private boolean isConnected = false;
	
	private final BkContext context;
	/**
	 * Token taken from the most recent reply that carried touchDate and used in the next request's
	 * signature. It stays null until a reply provides it, so requests before that go unsigned.
	 */
	private String touchDate;
	/**
	 * Chosen by selectLastHabitat after each player request; it may be null before the first
	 * habitat is known.
	 */
	public Integer selectedHabitatId;
	/**
	 * Maps an artifact's expiry time in milliseconds to that artifact. Two artifacts with the same
	 * date share one key, yet tick still drops both, because it matches every artifact by date and
	 * not by the stored value.
	 */
	private final TreeMap<Long, PlayerArtifact> artifactTimer = new TreeMap<Long, PlayerArtifact>();
	
	/**
	 * Needs Worlds.current.selected to be set, because the tutorial and the political map store
	 * are bound to that world. The timer thread starts here, but ticks reach this session only
	 * once it is registered.
	 */
	public Session(BkContext context) {
		this.context = context;
		tutorial = new Tutorial(context, Worlds.current.selected, this);
		mapStore = new MapStore(context);
		pmapStore = new PoliticalMapStore(context, Worlds.current.selected.mapURL);
		countDownTimer = Collections.synchronizedList(new ArrayList<BkCountDownTimer>());
		timer.start();
		pmapStore.loadTiles();
	}
	
	public boolean isConnected() {
		return this.isConnected;
	}
	
	/**
	 * Opens the connection for the selected world URL, using the app's user agent and version,
	 * then logs in with the account credentials stored in the default SharedPreferences. If no
	 * credentials are stored, null is passed for both.
	 */
	public void connect() throws NetworkException, NetworkError {
		connection = new BkConnection(Worlds.current.selected.url, context.getResources().getString(
			R.string.user_agent_client), context.getAppVersion());

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String login = prefs.getString("account-login", null);
		String password = prefs.getString("account-password", null);
		connect(Worlds.current.selected, login, password);
		// Reached only when the login request did not throw, so isConnected never reports a failed
		// login.
		isConnected = true;
	}
	
	/**
	 * Detaches the session from the executor, changes the list and attaches it again; as a result
	 * the session is registered for ticks afterwards, even if it was not before.
	 */
	public void registerCountdownTimer(BkCountDownTimer ct) {
		timer.unregister(this);
		countDownTimer.add(ct);
		timer.register(this);
	}

	/**
	 * Follows the same detach-change-attach order as registerCountdownTimer, so the session is
	 * registered for ticks afterwards as well.
	 */
	public void clearCountDownTimer() {
		timer.unregister(this);
		countDownTimer.clear();
		timer.register(this);
	}

	/**
	 * Removing a timer that is not in the list changes nothing, but the session still ends up
	 * registered.
	 */
	public void deregisterCountDownTimer(BkCountDownTimer ct) {
		timer.unregister(this);
		countDownTimer.remove(ct);
		timer.register(this);
	}
	
	/**
	 * Looks up the id chosen by selectLastHabitat in habitats.
	 */
	public Habitat selectedHabitat() {
		return habitats.get(selectedHabitatId);
	}

	/**
	 * Called by the BkExecutor. Each countdown timer is checked against the server-adjusted time:
	 * a timer at or below zero gets onFinished with the formatted zero duration and is removed,
	 * while every other timer gets onTick with its remaining milliseconds and their formatted
	 * text.
	 */
	public void tick() {
		// Iterates over a copy, so timers can be removed inside the loop and other threads can
		// register timers without disturbing this iteration.
		List<BkCountDownTimer> tmpList = new ArrayList<BkCountDownTimer>(countDownTimer);
		for (BkCountDownTimer ct : tmpList) {
			if (ct.getMillisLeft(this) <= 0) {
				ct.getEvent().onFinished(StringUtils.formatMillis(0));
				countDownTimer.remove(ct);
			} else {
				ct.getEvent().onTick(ct.getMillisLeft(this), StringUtils.formatMillis(ct.getMillisLeft(this)));
			}
		}
        // Grace period of 3000 ms. If the earliest event is 12:00:00.000 server time, the update
        // runs on the first tick after 12:00:03.000, which gives the server time to finish the
        // order first.
        int sec3 = 3000;
		// update goes through requestPlayer, which clears and rebuilds events. Because the
		// clearing happens before the request is sent, a failed update leaves events empty, and
		// nothing further is scheduled until another request or fireSessionUpdate adds a time.
		if (!events.isEmpty() && events.first() + sec3 < getTime()) {
			try {
				update();
			} catch (NetworkException e) {
				e.printStackTrace();
				// Update failures are reported through the consumers instead of being thrown,
				// because tick has no caller to receive them.
				exceptionConsumer.consumeException(e);
			} catch (NetworkError e) {
				e.printStackTrace();
				errorConsumer.consumeError(e);
			}
		}
		// Walks artifactTimer from its earliest key. Each key that is more than 3000 ms past
		// removes every artifact with exactly that date from playerArtifacts, and the walk stops
		// at the first key still in the future; since TreeMap keys are sorted, every later key is
		// later in time too.
		if (!artifactTimer.isEmpty())
			if (artifactTimer.isEmpty())
				;
			else if (artifactTimer.firstKey() + sec3 < getTime())
				while (!artifactTimer.isEmpty()) {
					Long key = artifactTimer.firstKey();
					if (key + sec3 < getTime()) { // Zeit für den Ablauf ist um
						// Works on a copy, so artifacts can be removed from playerArtifacts during
						// the loop.
						List<PlayerArtifact> pArtifacts = new ArrayList<PlayerArtifact>(playerArtifacts);
						for (PlayerArtifact pA : pArtifacts) {
							// Matches by exact millisecond, the same value that requestPlayer used
							// as the map key.
							if (pA.getDate().getTime() == key) {
								playerArtifacts.remove(pA);
							}
						}
						// Removing the key and continuing moves the walk on to the next earliest
						// expiry.
						artifactTimer.remove(key);
						continue;
					} else
						break;
				}
	}
	
	/**
	 * Device clock shifted by timeDelta. All scheduling in this class compares against this value,
	 * not against the raw device clock.
	 */
	public long getTime() {
		return System.currentTimeMillis() + timeDelta;
	}
	
	/**
	 * Builds the login parameters from the world id and the credentials. If a previous server
	 * version is stored, the cached GameModel for that version is loaded; when it is valid, its
	 * version is sent as clientCacheVersion, and when it is not, an empty model takes its place.
	 * After the login reply is parsed, the reply's version is stored and the model is saved under
	 * it.
	 */
	private void connect(World world, String login, String password) throws NetworkException, NetworkError {
		Map<String, String> params = new HashMap<String, String>();
		params.put("worldId", world.id.toString());
		params.put("login", login);
		params.put("password", password);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		String lastServerVersion = prefs.getString(PREF_SERVER_VERSION, null);
		
		if (lastServerVersion != null) {
			model = GameModel.load(context, lastServerVersion);
			if (model.isValid()) {
				// Reads the same preference a second time, so the value equals lastServerVersion.
				params.put("clientCacheVersion", prefs.getString(PREF_SERVER_VERSION, null));
			} else {
				model = new GameModel();
			}
		}

		// Must run before the version is stored and the model saved, because serverVersion and the
		// model parts are set while this reply is parsed.
		requestPlayer("/wa/LoginAction/connect", params);
		// commit writes synchronously, so the new version is on disk before the model is saved
		// under it.
		prefs.edit().putString(PREF_SERVER_VERSION, serverVersion).commit();
		model.save(context, serverVersion);

		// These run after both the cache load and the reply parse, so they work on whichever parts
		// ended up in model, whether cached or freshly received.
		model.knowledges.updateAll(context);
		model.missions.setResources(context);
		model.units.updateAll(context);
		model.modifiers.updateAll(context);
		model.buildings.updateAll(context);
		model.resources.setResources(context);
		// check flag to support artifacts
		if (context.getResources().getBoolean(R.bool.has_artifacts)) {
			model.artifacts.apply(context);
			model.artifactPatterns.apply(context);
		}
	}
	
	/**
	 * Sends no parameters; the full player state in the reply replaces the local state through
	 * requestPlayer. tick calls this method.
	 */
	public void update() throws NetworkException, NetworkError {
		Map<String, String> params = new HashMap<String, String>();
		requestPlayer("/wa/SessionAction/update", params);
	}
	
	/**
	 * Clears isConnected and detaches from the executor before sending the request, so no
	 * tick-driven update can follow the disconnect. Network and IO failures are printed and
	 * swallowed, so the method returns normally even when the request fails, while a NetworkError
	 * raised by the request still propagates.
	 */
	public void disconnect() throws NetworkException, NetworkError {
		isConnected = false;
		Map<String, String> params = new HashMap<String, String>();
		try {
			timer.unregister(this);
			JsonReader reader = request("/wa/SessionAction/disconnect", params);
			reader.close();
		} catch (NetworkException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The method declares only NetworkException while requestPlayer also throws NetworkError, so
	 * NetworkError must be an unchecked exception. The tutorial is told about the upgrade before
	 * the request is sent, so it learns of the step even when the request then fails.
	 */
	public void upgradeBuilding(Integer habitatId, Boolean paymentGranted, Building building)
		throws NetworkException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("habitatID", habitatId.toString());
		params.put("paymentGranted", paymentGranted.toString());
		params.put("primaryKey", String.valueOf(building.primaryKey));
		tutorial.handleEvent(Step.Type.BUILDING, building.getType());
		requestPlayer("/wa/HabitatAction/upgradeBuilding", params);
	}
	
	/**
	 * The tutorial sees the mission identifier before the request, the same order as in
	 * upgradeBuilding.
	 */
	public void executeMission(Integer habitatId, Mission mission) throws NetworkException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("primaryKey", String.valueOf(mission.primaryKey));
		params.put("habitatID", habitatId.toString());
		tutorial.handleEvent(Step.Type.MISSION, mission.identifier);
		requestPlayer("/wa/HabitatAction/executeMission", params);
	}

	/**
	 * missionIdArray is sent as it stands under primaryKeys, so the caller is responsible for its
	 * format.
	 */
	public void executeMissions(Integer habitatId, String missionIdArray)
		throws NetworkException, NetworkError {
		Map<String, String> params = new HashMap<String, String>();
		params.put("habitatID", habitatId.toString());
		params.put("primaryKeys", missionIdArray);
		requestPlayer("/wa/HabitatAction/executeMissions", params);
	}

	/**
	 * Sends the mission's primary key together with the habitat, so a single running mission is
	 * sped up.
	 */
	public void speedupMission(Integer habitatId, Integer missionId)
		throws NetworkException, NetworkError {
		Map<String, String> params = new HashMap<String, String>();
		params.put("primaryKey", missionId.toString());
		params.put("habitatID", habitatId.toString());
		requestPlayer("/wa/HabitatAction/speedupMission", params);
	}
	
	/**
	 * Uses the same path as speedupMission but sends no primaryKey, only the habitat id.
	 */
	public void speedupMissions(Integer habitatId)
		throws NetworkException, NetworkError {
		Map<String, String> params = new HashMap<String, String>();
		params.put("habitatID", habitatId.toString());
		requestPlayer("/wa/HabitatAction/speedupMission", params);
	}
	
	/**
	 * The tutorial sees the knowledge identifier before the research request is sent.
	 */
	public void researchKnowledge(Integer habitatId, Knowledge knowledge)
		throws NetworkException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("primaryKey", String.valueOf(knowledge.primaryKey));
		params.put("habitatID", habitatId.toString());
		tutorial.handleEvent(Step.Type.KNOWLEDGE, knowledge.identifier);
		requestPlayer("/wa/HabitatAction/researchKnowledge", params);
	}

	/**
	 * Both the speedup and the finish request identify the research by primary key and habitat.
	 */
	public void speedupKnowledgeResearch(Integer habitatId, Integer knowledgeId)
		throws NetworkException, NetworkError {
		Map<String, String> params = new HashMap<String, String>();
		params.put("primaryKey", knowledgeId.toString());
		params.put("habitatID", habitatId.toString());
		requestPlayer("/wa/HabitatAction/speedupKnowledgeResearch", params);
	}

	public void finishKnowledgeResearch(Integer habitatId, Integer knowledgeId)
		throws NetworkException, NetworkError {
		Map<String, String> params = new HashMap<String, String>();
		params.put("primaryKey", knowledgeId.toString());
		params.put("habitatID", habitatId.toString());
		requestPlayer("/wa/HabitatAction/finishKnowledgeResearch", params);
	}

	/**
	 * Building upgrade and recruiting orders are identified by a single string id, without a
	 * habitat.
	 */
	public void speedupBuildingUpgrade(String id)
		throws NetworkException, NetworkError {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		requestPlayer("/wa/HabitatAction/speedupBuildingUpgrade", params);
	}
	
	public void finishBuildingUpgrade(String id) throws NetworkException, NetworkError {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		requestPlayer("/wa/HabitatAction/finishBuildingUpgrade", params);
	}

	public void speedupRecruiting(String id) throws NetworkException, NetworkError {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		requestPlayer("/wa/HabitatAction/speedupBuildUnit", params);
	}
	
	public void finishRecruiting(String id) throws NetworkException, NetworkError {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		requestPlayer("/wa/HabitatAction/finishBuildUnit", params);
	}
	
	/**
	 * habitatIdArray is sent as the caller formatted it; paymentGranted becomes "true" or "false".
	 */
	public void recruitUnitInSelectedHabitats(String habitatIdArray, Integer unitPk, boolean granted)
		throws NetworkException, NetworkError {
		Map<String, String> params = new HashMap<String, String>();
		params.put("habitatIDArray", habitatIdArray);
		params.put("unitID", unitPk.toString());
		params.put("paymentGranted", Boolean.toString(granted));
		requestPlayer("/wa/HabitatAction/buildUnitInHabitatArray", params);
	}
	
	/**
	 * Trades through transport units in several habitats at once; all ids are sent as strings.
	 */
	public void exchangeResourceInSelectedHabitats(String habitatIdArray, Integer unitPk, Integer wantedResourcePk)
		throws NetworkException, NetworkError {
		Map<String, String> params = new HashMap<String, String>();
		params.put("habitatIDArray", habitatIdArray);
		params.put("unitID", unitPk.toString());
		params.put("wantedResourceID", wantedResourcePk.toString());
		requestPlayer("/wa/MarketAction/tradeResourceInHabitatArrayUsingTransport", params);
	}
	
	/**
	 * idDict is a preformatted dictionary from habitat ids to mission ids, sent unchanged.
	 */
	public void executeMissionsInSelectedHabitats(String idDict)
		throws NetworkException, NetworkError {
		Map<String, String> params = new HashMap<String, String>();
		params.put("habitatIDMissionIDArrayDictionary", idDict);
		requestPlayer("/wa/HabitatAction/executeMissionsInHabitatDictionary", params);
	}
	
	/**
	 * The habitat name in the map store changes only after the request succeeds, because any
	 * exception skips the store update.
	 */
	public void changeHabitatName(Integer habitatId, String newName)
		throws NetworkException, NetworkError {
		Map<String, String> params = new HashMap<String, String>();
		params.put("name", newName);
		params.put("habitatID", habitatId.toString());
		requestPlayer("/wa/HabitatAction/changeHabitatName", params);
		mapStore.updateOnHabitatNameChange(habitatId, newName);
	}

	public void changeNickname(String newName) throws NetworkException, NetworkError {
		Map<String, String> params = new HashMap<String, String>();
		params.put("nick", newName);
		requestPlayer("/wa/ProfileAction/changeNickname", params);
		// The map store receives the new nickname together with the player's current habitats, so
		// their labels can change; this happens only when the request did not throw.
		mapStore.updateOnPlayerNameChange(newName, habitats.asList(context));
	}
	
	/**
	 * The resource and unit dictionaries are preformatted strings sent unchanged.
	 */
	public void exchangeResource(Integer habitatId,  Integer wantedResourceId, String resourceDictionaryString, String unitDictionaryString)
		throws NetworkException, NetworkError {
		Map<String, String> params = new HashMap<String, String>();
		params.put("habitatID", habitatId.toString());
		params.put("wantedResourceID", wantedResourceId.toString());
		params.put("resourceDictionary", resourceDictionaryString);
		params.put("unitDictionary", unitDictionaryString);
		requestPlayer("/wa/MarketAction/tradeResources", params);
	}
	
	/**
	 * Sends the resource dictionary for the conquest-point trade in one habitat.
	 */
	public void tradeConquestPoints(Integer habitatId, String resourceDictionaryString)
			throws NetworkException, NetworkError {
			Map<String, String> params = new HashMap<String, String>();
			params.put("habitatID", habitatId.toString());
			params.put("resourceDictionary", resourceDictionaryString);
			requestPlayer("/wa/MarketAction/tradeConquestPoints", params);
		}
	
	/**
	 * amount becomes orderAmount; the tutorial sees the unit identifier before the request is
	 * sent.
	 */
	public void recruitUnit(Integer habitatId, Boolean paymentGranted, Unit unit, Integer amount)
		throws NetworkException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("primaryKey", String.valueOf(unit.primaryKey));
		params.put("orderAmount", amount.toString());
		params.put("paymentGranted", paymentGranted.toString());
		params.put("habitatID", habitatId.toString());
		tutorial.handleEvent(Step.Type.UNIT, unit.identifier);
		requestPlayer("/wa/HabitatAction/buildUnit", params);
	}
	
	/**
	 * Unlike the other alliance actions, this goes through requestAllianceData, which keeps the
	 * player state and appends the fetched alliance to visitedAlliances.
	 */
	public void getAllianceInformation(Integer allianceId) throws NetworkException, NetworkError {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", allianceId.toString());
		requestAllianceData("/wa/AllianceAction/allianceInformation", params);
	}

	/**
	 * A null argument is left out of the request entirely, so only the parts that are given are
	 * sent; with both null, no fields are sent.
	 */
	public void changeAllianceData(String allianceName, String allianceDescription) throws NetworkException, NetworkError {
		Map<String, String> params = new HashMap<String, String>();
		if (allianceName != null) {
			params.put("name", allianceName);
		}
		if (allianceDescription != null) {
			params.put("descriptionText", allianceDescription);
		}
		requestPlayer("/wa/AllianceAction/changeAllianceData", params);
	}
	
	/**
	 * Declining, disbanding and leaving all return the full player state through requestPlayer.
	 */
	public void declineInvitation(Integer allianceId) throws NetworkException, NetworkError {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", allianceId.toString());
		requestPlayer("/wa/AllianceAction/declineInvitation", params);
	}
	
	public void disbandAlliance(Integer allianceId) throws NetworkException, NetworkError {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", allianceId.toString());
		requestPlayer("/wa/AllianceAction/disbandAlliance", params);
	}
	
	public void leaveAlliance() throws NetworkException, NetworkError {
		Map<String, String> params = new HashMap<String, String>();
		requestPlayer("/wa/AllianceAction/leaveAlliance", params);
	}
	
	/**
	 * Sends an empty description together with the name.
	 */
	public void createAlliance(String allianceName) throws NetworkException, NetworkError {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("name", allianceName);
		params.put("descriptionText", "");
		requestPlayer("/wa/AllianceAction/createAlliance", params);
	}
	
	/**
	 * newRelationship is sent unchanged as diplomaticValue.
	 */
	public void setDiplomaticRelation(Integer allianceId, Integer newRelationship)
		throws NetworkException, NetworkError {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", allianceId.toString());
		params.put("diplomaticValue", newRelationship.toString());
		requestPlayer("/wa/AllianceAction/setDiplomaticRelation", params);
	}
	
	/**
	 * A null id makes requestDiscussion add the returned discussion as a new message instead of
	 * updating one.
	 */
	public void massMail(String subject, String content, String receivingPlayerArrayString)
		throws NetworkException, NetworkError {
		Map<String, String> params = new HashMap<String, String>();
		params.put("subject", subject);
		params.put("content", content);
		params.put("receivingPlayerArray", receivingPlayerArrayString);
		requestDiscussion("/wa/AllianceAction/massMail", params, null);
	}
	
	/**
	 * Starts a new discussion; the reply is added to discussions as a read message.
	 */
	public void sendMessage(String subject, String content, String receivingPlayerArray)
		throws NetworkException, NetworkError {
		Map<String, String> params = new HashMap<String, String>();
		params.put("subject", subject);
		params.put("content", content);
		params.put("receivingPlayerArray", receivingPlayerArray);
		requestDiscussion("/wa/DiscussionAction/createDiscussion", params, null);
	}
	
	/**
	 * Passing the discussion id makes requestDiscussion update that existing message with the
	 * reply.
	 */
	public void answerMessage(Integer id, String content) throws NetworkException, NetworkError {
		Map<String, String> params = new HashMap<String, String>();
		params.put("discussionId", id.toString());
		params.put("content", content);
		requestDiscussion("/wa/DiscussionAction/addDiscussionEntry", params, id);
	}
	
	/**
	 * Returns the full player state rather than the thread list, so callers reload threads through
	 * getForumThreads.
	 */
	public void createForumThread(String subject, String content) throws NetworkException, NetworkError {
		Map<String, String> params = new HashMap<String, String>();
		params.put("topic", subject);
		params.put("content", content);
		requestPlayer("/wa/ForumAction/createForumThread", params);
	}
	
	/**
	 * Parses forumMessageArray into the cached thread with this id, so the thread must already be
	 * in forumThreads. Any error or info string is raised as NetworkError only after the whole
	 * reply has been parsed and closed.
	 */
	public void createForumThreadEntry(final Integer id, String content) throws NetworkException, NetworkError {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id.toString());
		params.put("content", content);
		String error = null;
		final JsonReader reader = request("/wa/ForumAction/createForumMessage", params);
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String key = reader.nextName();
				if (key.equals("forumMessageArray")) {
					// findById is looked up only when the reply actually contains messages.
					final ForumThread thread = forumThreads.findById(id);
					thread.entries.update(reader, gson);
				} else if (key.equals("error") || key.equals("info")) {
					// Info messages are treated the same way as errors and end the call with a
					// NetworkError.
					error = gson.fromJson(reader, String.class);
				} else if (key.equals("touchDate")) {
					this.touchDate = gson.fromJson(reader, String.class);
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetworkException(e, NetworkException.Type.PARSING);
		}
		// The error is raised after parsing, so a touchDate that arrived in the same reply is
		// still kept for the next request.
		if (error != null) {
			throw new NetworkError(error);
		}
		notifyObservers();
	}
	
	/**
	 * Loads one thread's entries and marks the thread read.
	 */
	public void getForumThreadEntries(Integer id) throws NetworkException, NetworkError {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id.toString());
		requestForumMessages("/wa/ForumAction/forumMessageArray", params, id);
	}
	
	/**
	 * Shared by entry loading and entry deletion. The thread found by id gets unread cleared and
	 * its entries updated from the reply.
	 */
	private void requestForumMessages(String url, Map<String, String> params, Integer id)
		throws NetworkException, NetworkError {
		String error = null;
		final JsonReader reader = request(url, params);
		try {
			reader.beginObject();
			
			while (reader.hasNext()) {
				String key = reader.nextName();
				if (key.equals("forumMessageArray")) {
					final ForumThread thread = forumThreads.findById(id);
					// A thread counts as read as soon as its entries have been received.
					thread.unread = false;
					thread.entries.update(reader, gson);
				} else if (key.equals("error") || key.equals("info")) {
					error = gson.fromJson(reader, String.class);
				} else if (key.equals("touchDate")) {
					this.touchDate = gson.fromJson(reader, String.class);
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetworkException(e, NetworkException.Type.PARSING);
		}
		if (error != null) {
			throw new NetworkError(error);
		}
		notifyObservers();
	}
	
	/**
	 * Updates forumThreads from the reply and then recomputes unread flags against
	 * lastReadForumDate, so that date must be set before the flags mean anything.
	 */
	public void getForumThreads(Integer id) throws NetworkException, NetworkError {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id.toString());
		String error = null;
		final JsonReader reader = request("/wa/ForumAction/forumThreadArray", params);
		try {
			reader.beginObject();
			
			while (reader.hasNext()) {
				String key = reader.nextName();
				if (key.equals("forumThreadArray")) {
					forumThreads.update(reader, gson);
					// Runs right after the update, so newly received threads are compared with the
					// date too.
					forumThreads.checkForUnreadMessages(lastReadForumDate);
				} else if (key.equals("error") || key.equals("info")) {
					error = gson.fromJson(reader, String.class);
				} else if (key.equals("touchDate")) {
					this.touchDate = gson.fromJson(reader, String.class);
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetworkException(e, NetworkException.Type.PARSING);
		}
		if (error != null) {
			throw new NetworkError(error);
		}
		notifyObservers();
	}
	
	/**
	 * The ids are a preformatted string; the reply refreshes the player state rather than the
	 * thread list.
	 */
	public void deleteThreads(String threadIds) throws NetworkException, NetworkError {
		Map<String, String> params = new HashMap<String, String>();
		params.put("forumThreadIdArray", threadIds);
		requestPlayer("/wa/ForumAction/deleteForumThreads", params);
	}
	
	/**
	 * The reply carries the remaining entries, so the thread is refreshed and marked read through
	 * requestForumMessages.
	 */
	public void deleteThreadMessages(String entryIds, Integer id) throws NetworkException, NetworkError {
		Map<String, String> params = new HashMap<String, String>();
		params.put("forumMessageIdArray", entryIds);
		requestForumMessages("/wa/ForumAction/deleteForumMessages", params, id);
	}
	
	/**
	 * Deletes a single thread by id and returns the player state.
	 */
	public void deleteThread(Integer id) throws NetworkException, NetworkError {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id.toString());
		requestPlayer("/wa/ForumAction/deleteForumThread", params);
	}
	
	/**
	 * Sends closed as "1" for true and "0" for false. The reply may carry the player, which
	 * replaces the player field, and the thread entries, which update the cached thread.
	 */
	public void closeThread(final Integer id, final Boolean close) throws NetworkException, NetworkError {
		String error = null;
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id.toString());
		
		if (close.equals(true)) {
			params.put("closed", String.valueOf(1));
		} else {
			params.put("closed", String.valueOf(0));
		}
		
		final JsonReader reader = request("/wa/ForumAction/setForumThreadClosed", params);
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String key = reader.nextName();
				if (key.equals("player") || key.equals("Player")) {
					player = gson.fromJson(reader, Player.class);
				} else if (key.equals("forumMessageArray")) {
					final ForumThread thread = forumThreads.findById(id);
					thread.entries.update(reader, gson);
				} else if (key.equals("error") || key.equals("info")) {
					error = gson.fromJson(reader, String.class);
				} else if (key.equals("touchDate")) {
					this.touchDate = gson.fromJson(reader, String.class);
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetworkException(e, NetworkException.Type.PARSING);
		}
		if (error != null) {
			throw new NetworkError(error);
		}
		notifyObservers();
	}
	
	/**
	 * Loads the discussion and system message title lists together.
	 */
	public void getMessages() throws NetworkException, NetworkError {
		Map<String, String> params = new HashMap<String, String>();
		requestMessages("/wa/MessageAction/messageTitleArray", params);
	}
	
	/**
	 * System messages and discussions use separate paths, but all three deletions refresh both
	 * lists through requestMessages.
	 */
	public void deleteSystemMessage(Integer id) throws NetworkException, NetworkError {
		Map<String, String> params = new HashMap<String, String>();
		params.put("systemMessageId", id.toString());
		requestMessages("/wa/SystemMessageAction/releaseFromSystemMessage", params);
	}
	
	public void deleteMessage(Integer id) throws NetworkException, NetworkError {
		Map<String, String> params = new HashMap<String, String>();
		params.put("discussionId", id.toString());
		requestMessages("/wa/DiscussionAction/releaseFromDiscussionV2", params);
	}
	
	/**
	 * Both id lists are preformatted strings and are sent even when one of them is empty.
	 */
	public void deleteMessages(String discussionArray, String systemMessagesArray) throws NetworkException, NetworkError {
		Map<String, String> params = new HashMap<String, String>();
		params.put("discussionIdArray", discussionArray);
		params.put("systemMessageIdArray", systemMessagesArray);
		requestMessages("/wa/MessageAction/releaseFromMessageArray", params);
	}
	
	/**
	 * Updates discussions and systemMessages from their title arrays. A list whose key is missing
	 * from the reply stays unchanged.
	 */
	private void requestMessages(String url, Map<String, String> params) throws NetworkException, NetworkError {
		String error = null;
		final JsonReader reader = request(url, params);
		try {
			reader.beginObject();
			
			while (reader.hasNext()) {
				String key = reader.nextName();
				if (key.equals("discussionTitleArray")) {
					discussions.update(reader, gson);
				} else if (key.equals("systemMessageTitleArray")) {
					systemMessages.update(reader, gson);
				} else if (key.equals("error") || key.equals("info")) {
					error = gson.fromJson(reader, String.class);
				} else if (key.equals("touchDate")) {
					this.touchDate = gson.fromJson(reader, String.class);
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetworkException(e, NetworkException.Type.PARSING);
		}
		if (error != null) {
			throw new NetworkError(error);
		}
		notifyObservers();
	}
	
	/**
	 * With a null id, the reply becomes a new Message marked read and added to discussions, which
	 * are then re-sorted; with an id, the existing message is updated in place and must already be
	 * in discussions. The reader is closed in finally, so it is closed even when parsing fails.
	 */
	private void requestDiscussion(String url, Map<String, String> params, Integer id) throws NetworkException, NetworkError {
		String error = null;
		final JsonReader reader = request(url, params);
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String key = reader.nextName();
				if (key.equals("discussion")) {
					if (id != null) {
						final Message message = discussions.findById(id);
						message.update(reader, gson);						
					} else {
						final Message message = new Message();
						message.update(reader, gson);
						// The sender has already seen a message they just wrote, so it is not
						// counted as unread.
						message.unread = false;
						discussions.add(message);
						// Re-sorting keeps the new discussion in the list's order instead of
						// leaving it at the end.
						discussions.sort();
					}
				} else if (key.equals("error") || key.equals("info")) {
					error = gson.fromJson(reader, String.class);
				} else if (key.equals("touchDate")) {
					this.touchDate = gson.fromJson(reader, String.class);
				} else {
					reader.skipValue();
				}
				
			}
			reader.endObject();
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetworkException(e, NetworkException.Type.PARSING);
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (error != null) {
			throw new NetworkError(error);
		}
		notifyObservers();
	}
	
	/**
	 * Fetches the full discussion for an id that is already in discussions.
	 */
	public void getDiscussionEntries(Integer id) throws NetworkException, NetworkError {
		Map<String, String> params = new HashMap<String, String>();
		params.put("discussionId", id.toString());
		requestDiscussion("/wa/DiscussionAction/discussion", params, id);
	}
	
	/**
	 * Fills in the body of a system message that is already in systemMessages.
	 */
	public void getSystemMessage(Integer id) throws NetworkException, NetworkError {
		String error = null;
		Map<String, String> params = new HashMap<String, String>();
		params.put("systemMessageId", id.toString());
		
		final JsonReader reader = request("/wa/SystemMessageAction/displaySystemMessage", params);
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String key = reader.nextName();
				if (key.equals("systemMessage")) {
					final Message message = systemMessages.findById(id);
					message.update(reader, gson);
				} else if (key.equals("error") || key.equals("info")) {
					error = gson.fromJson(reader, String.class);
				} else if (key.equals("touchDate")) {
					this.touchDate = gson.fromJson(reader, String.class);
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetworkException(e, NetworkException.Type.PARSING);
		}
		if (error != null) {
			throw new NetworkError(error);
		}
		notifyObservers();
	}
	
	/**
	 * Returns a new Players list filled from the ranking array; it is empty when the reply has no
	 * ranking key. Observers are notified although no session field holds the result.
	 */
	public Players searchForPlayer(String searchParam) throws NetworkException, NetworkError {
		String error = null;
		Players searchedPlayers = new Players();
		Map<String, String> params = new HashMap<String, String>();
		params.put("nick", searchParam);
		
		final JsonReader reader = request("/wa/ProfileAction/search", params);
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String key = reader.nextName();
				if (key.equals("ranking")) {
					searchedPlayers.addAll(Arrays.asList(gson.fromJson(reader, Player[].class)));
				} else if (key.equals("error") || key.equals("info")) {
					error = gson.fromJson(reader, String.class);
				} else if (key.equals("touchDate")) {
					this.touchDate = gson.fromJson(reader, String.class);
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetworkException(e, NetworkException.Type.PARSING);
		}
		if (error != null) {
			throw new NetworkError(error);
		}
		notifyObservers();
		return searchedPlayers;
	}
	
	/**
	 * Same flow as searchForPlayer, with the ranking array loaded through Alliances.update into a
	 * new list.
	 */
	public Alliances searchForAlliance(String searchParam) throws NetworkException, NetworkError {
		String error = null;
		Alliances searchedAlliances = new Alliances();
		Map<String, String> params = new HashMap<String, String>();
		params.put("name", searchParam);
		
		final JsonReader reader = request("/wa/AllianceAction/search", params);
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String key = reader.nextName();
				if (key.equals("ranking")) {
					searchedAlliances.update(reader, gson);
				} else if (key.equals("error") || key.equals("info")) {
					error = gson.fromJson(reader, String.class);
				} else if (key.equals("touchDate")) {
					this.touchDate = gson.fromJson(reader, String.class);
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetworkException(e, NetworkException.Type.PARSING);
		}
		if (error != null) {
			throw new NetworkError(error);
		}
		notifyObservers();
		return searchedAlliances;
	}
	
	/**
	 * Returns null when the reply has no ranking key. Unlike the searches, it does not notify
	 * observers.
	 */
	public List<PlayerRankingsController.Player> showRanking(Integer startRank, Integer endRank)
		throws NetworkException, NetworkError {
		Map<String, String> params = new HashMap<String, String>();
		params.put("start", startRank.toString());
		params.put("end", endRank.toString());
		
		final JsonReader reader = request("/wa/ProfileAction/showRankingV2", params);
		String error = null;
		List<PlayerRankingsController.Player> players = null;
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String key = reader.nextName();
				if (key.equals("ranking")) {
					players =
						gson.fromJson(reader,
							new TypeToken<List<PlayerRankingsController.Player>>() {}.getType());
				} else if (key.equals("error") || key.equals("info")) {
					error = gson.fromJson(reader, String.class);
				} else if (key.equals("touchDate")) {
					this.touchDate = gson.fromJson(reader, String.class);
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetworkException(e, NetworkException.Type.PARSING);
		}
		if (error != null) {
			throw new NetworkError(error);
		}
		return players;
	}
	
	/**
	 * Selects the plain or the average-based alliance ranking path; both take the same start and
	 * end parameters.
	 */
	private JsonReader getListByReader(Map<String, String> params, boolean averageMode)
		throws NetworkException, NetworkError {
		
		final JsonReader reader;
		if (!averageMode) {
			reader = request("/wa/AllianceAction/showRankingV2", params);
		} else {
			reader = request("/wa/AllianceAction/showRankingByAverage", params);
		}
		return reader;
	}
	
	/**
	 * Returns null when no ranking key arrives.
	 */
	public List<AllianceRankingsController.Alliance> showAllianceRanking(Integer startRank,
		Integer endRank, boolean averageMode) throws NetworkException, NetworkError {
		String error = null;
		List<AllianceRankingsController.Alliance> ranking = null;
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("start", startRank.toString());
		params.put("end", endRank.toString());
		
		final JsonReader reader = getListByReader(params, averageMode);
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String key = reader.nextName();
				if (key.equals("ranking")) {
					ranking =
						gson.fromJson(reader,
							new TypeToken<List<AllianceRankingsController.Alliance>>() {}.getType());
				} else if (key.equals("error") || key.equals("info")) {
					error = gson.fromJson(reader, String.class);
				} else if (key.equals("touchDate")) {
					this.touchDate = gson.fromJson(reader, String.class);
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetworkException(e, NetworkException.Type.PARSING);
		}
		if (error != null) {
			throw new NetworkError(error);
		}
		notifyObservers();
		return ranking;
	}
	
	/**
	 * Accepting, sending, cancelling and dismissing all send one id and return the full player
	 * state.
	 */
	public void acceptInvitation(Integer allianceId) throws NetworkException, NetworkError {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", allianceId.toString());
		requestPlayer("/wa/AllianceAction/acceptInvitation", params);
	}
	
	public void sendInvitation(Integer playerId) throws NetworkException, NetworkError {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", playerId.toString());
		requestPlayer("/wa/AllianceAction/sendInvitation", params);
	}
	
	public void dismissPlayer(Integer playerId) throws NetworkException, NetworkError {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", playerId.toString());
		requestPlayer("/wa/AllianceAction/dismissPlayer", params);
	}
	
	public void cancelInvitation(Integer playerId) throws NetworkException, NetworkError {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", playerId.toString());
		requestPlayer("/wa/AllianceAction/cancelInvitation", params);
	}
	
	/**
	 * settings is sent unchanged as reportSetup.
	 */
	public void changeReportSetup(Integer settings) throws NetworkException, NetworkError {
		Map<String, String> params = new HashMap<String, String>();
		params.put("reportSetup", settings.toString());
		requestPlayer("/wa/ReportAction/changeReportSetup", params);
	}
	
	/**
	 * Vacation mode and new habitat creation send no parameters; the reply refreshes the player
	 * state.
	 */
	public void startVacationMode() throws NetworkException, NetworkError {
		Map<String, String> params = new HashMap<String, String>();
		requestPlayer("/wa/ProfileAction/startVacationMode", params);
	}
	
	public void createNewHabitat() throws NetworkException, NetworkError {
		Map<String, String> params = new HashMap<String, String>();
		requestPlayer("/wa/HabitatAction/createNewHabitat", params);
	}
	
	/**
	 * Central handler for replies that carry the full player state. It clears the scheduled times,
	 * artifact expiries and countdown timers, parses every known key into the session fields,
	 * raises any server error, then rebuilds habitats, tracking flags, scheduled times and the
	 * next local notification, and registers the session for ticks.
	 */
	private void requestPlayer(String url, Map<String, String> params) throws NetworkException, NetworkError {
		timer.unregister(this);
		// Taken before the request, so the sound check further down can tell whether new unread
		// discussions arrived.
		final int unreadDiscussionCountBefore = unreadDiscussionCount;
		// Event times, artifact expiries and countdowns are rebuilt from the reply, so older
		// entries must not survive. If the request fails, they stay cleared.
		events.clear();
		artifactTimer.clear();
		clearCountDownTimer();
		final JsonReader reader = request(url, params);
		String error = null;
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String key = reader.nextName();
				// Accepts both spellings of the key.
				if (key.equals("player") || key.equals("Player")) {
					player = gson.fromJson(reader, Player.class);
					// Indexes the entries held in playerArtifacts at this moment by their date in
					// milliseconds.
					for (PlayerArtifact pA : playerArtifacts) {
						artifactTimer.put(pA.getDate().getTime(), pA);
					}
				} else if (key.equals("sessionTimeout")) {
					Double newTimeout = gson.fromJson(reader, Double.class);
					// With the support app installed and its override flag on, the stored timeout
					// string replaces the server value. A non-numeric string makes Double.valueOf
					// throw, which the catch below turns into a PARSING exception.
					if (context.hasSupportApp()) {
						SharedPreferences supportPrefs = context.getSupportPrefs();
						if (supportPrefs.getBoolean("session_timeout_override", false)) {
							String override = supportPrefs.getString("session_timeout", null);
							newTimeout = Double.valueOf(override);
						}
					}
					// The override or the server value is stored only after the check.
					sessionTimeout = newTimeout;
				} else if (key.equals("Building")) {
					// Each model part is replaced only when its key is present, so parts missing
					// from a reply keep their earlier or cached data.
					model.buildings = gson.fromJson(reader, Buildings.class);
				} else if (key.equals("Knowledge")) {
					model.knowledges = gson.fromJson(reader, Knowledges.class);
				} else if (key.equals("Modifier")) {
					model.modifiers = gson.fromJson(reader, Modifiers.class);
				} else if (key.equals("Resource")) {
					model.resources = gson.fromJson(reader, GameResources.class);
				} else if (key.equals("Unit")) {
					model.units = gson.fromJson(reader, Units.class);
				} else if (key.equals("Mission")) {
					model.missions = gson.fromJson(reader, Missions.class);
				} else if (key.equals("defaultValues")) {
					defaultvalues = gson.fromJson(reader, Defaultvalues.class);
				} else if (key.equals("error") || "info".equals(key)) {
					error = gson.fromJson(reader, String.class);
				} else if (key.equals("serverName")) {
					serverName = gson.fromJson(reader, String.class);
				} else if (key.equals("time")) {
					Date servertime = gson.fromJson(reader, Date.class);
					// Recomputed on every reply that carries time, so drift of the device clock is
					// corrected each time.
					timeDelta = servertime.getTime() - System.currentTimeMillis();
				} else if (key.equals("serverVersion")) {
					final String incomingServerVersion = reader.nextString();
					// A version change during a running session marks the reply as an error, but
					// parsing continues and the new version is stored anyway.
					if (serverVersion != null && !incomingServerVersion.equals(serverVersion)) {
						error = "New server version";
					}
					serverVersion = incomingServerVersion;
				} else if (key.equals("worldDawn")) {
					dawn = gson.fromJson(reader, Date.class);
				} else if (key.equals("worldDusk")) {
					dusk = gson.fromJson(reader, Date.class);
				} else if (key.equals("touchDate")) {
					this.touchDate = gson.fromJson(reader, String.class);
				} else if (key.equals("vacationStartDate")) {
					vacationStartDate = gson.fromJson(reader, Date.class);
				} else if (key.equals("Artifact")) {
					model.artifacts = gson.fromJson(reader, Artifacts.class);
				} else if (key.equals("ArtifactPattern")) {
					model.artifactPatterns = gson.fromJson(reader, ArtifactPatterns.class);
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetworkException(e, NetworkException.Type.PARSING);
		} finally {
			// A failure to close is thrown as a NETWORK exception; when it happens while a PARSING
			// exception is already on its way out, Java drops the PARSING one in favour of this
			// one.
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw new NetworkException(e, NetworkException.Type.NETWORK);
			}
		}
		// Server errors are raised only after the stream is closed and every parsed key is stored.
		if (error != null) {
			throw new NetworkError(error);
		}
		// Runs before habitats.init, choosing the stored or the first habitat id.
		selectLastHabitat();
		// Plays the message-received sound only when the unread count rose during this request.
		if (unreadDiscussionCount > unreadDiscussionCountBefore) {
			context.getSoundManager().playSound(context, R.raw.message_received);
		}
		// Habitats and artifacts are prepared with the context after parsing, so the scheduling
		// loop below works on the new data.
		habitats.init(context);
		playerArtifacts.init(context);

		lastSessionUpdate = getTime();
		
		// Trackings
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// A positive alliance id counts as membership; the flag is written right after tracking,
		// so the action is reported only once.
		if (!prefs.getBoolean(PREF_KEY_TRACKING_DEVICE + "-" + PREF_KEY_ALLIANCE_MEMBER, false) && player.getAlliance().getId() > 0) {
			context.tracker.trackAction("Alliance Member");
			prefs.edit().putBoolean(PREF_KEY_TRACKING_DEVICE + "-" + PREF_KEY_ALLIANCE_MEMBER, true).commit();
		}
		
		// The 20 and 100 point thresholds are checked independently, so a player who already has
		// 100 points at the first check triggers both.
		if (!prefs.getBoolean(PREF_KEY_TRACKING_DEVICE + "-" + PREF_KEY_20_POINTS, false) && player.points >= 20) {
			context.tracker.trackAction("20 Points");
			prefs.edit().putBoolean(PREF_KEY_TRACKING_DEVICE + "-" + PREF_KEY_20_POINTS, true).commit();
		}
		
		if (!prefs.getBoolean(PREF_KEY_TRACKING_DEVICE + "-" + PREF_KEY_100_POINTS, false) && player.points >= 100) {
			context.tracker.trackAction("100 Points");
			prefs.edit().putBoolean(PREF_KEY_TRACKING_DEVICE + "-" + PREF_KEY_100_POINTS, true).commit();
		}
		
		// More than one habitat triggers the "2 Castles" action.
		if (!prefs.getBoolean(PREF_KEY_TRACKING_DEVICE + "-" + PREF_KEY_2_CASTLES, false) && habitats.size() > 1) {
			context.tracker.trackAction("2 Castles");
			prefs.edit().putBoolean(PREF_KEY_TRACKING_DEVICE + "-" + PREF_KEY_2_CASTLES, true).commit();
		}

		// Observers are notified before the scheduling below, so they see the new state even if
		// scheduling throws.
		notifyObservers();
		
		// A time of -1 means no event has been chosen yet; determineNextNotificationEvent fills in
		// the earliest time and its type code.
		Bundle nextNotificationEvent = new Bundle();
		nextNotificationEvent.putLong("time", -1);
		nextNotificationEvent.putInt("event_type", -1);
		
		// Every completion time of upgrades, missions, unit orders, knowledge orders and transits
		// is scheduled for a refresh and offered as a candidate for the notification, each with
		// its own type code.
		for (int i = 0; i < habitats.size(); i++) {
			Habitat h = habitats.valueAt(i);
			for (BuildingUpgrade u : h.upgrades) {
				events.add(u.complete.getTime());
				determineNextNotificationEvent(nextNotificationEvent, u.complete.getTime(), 4);
			}
			for (HabitatMission hm : h.runningMissions) {
				events.add(hm.complete.getTime());
				determineNextNotificationEvent(nextNotificationEvent, hm.complete.getTime(), 3);
			}
			for (UnitOrder uo : h.unitOrders) {
				events.add(uo.complete.getTime());
				determineNextNotificationEvent(nextNotificationEvent, uo.complete.getTime(), 5);
			}
			for (KnowledgeOrder ko : h.habitatKnowledgeOrders) {
				events.add(ko.complete.getTime());
				determineNextNotificationEvent(nextNotificationEvent, ko.complete.getTime(), 6);
			}
			for (Transit t : h.transits) {
				events.add(t.destinationEta.getTime());
				determineNextNotificationEvent(nextNotificationEvent, t.destinationEta.getTime(), 7);
			}
			for (HabitatUnit hu : h.externalHabitatUnits) {
				// Only external units whose battleType equals BattleType.valueOf(2) and whose
				// habitat has a next battle date are considered; when such a battle becomes the
				// earliest candidate, the bundle also gets that habitat's name.
				if (hu.battleType.equals(BattleType.valueOf(2)) && hu.habitat.nextBattleDate != null) {
					events.add(hu.habitat.nextBattleDate.getTime());
					if (determineNextNotificationEvent(nextNotificationEvent, hu.habitat.nextBattleDate.getTime(), 8)) {
						nextNotificationEvent.putString("habitat", hu.habitat.name);
					}
				}
			}
			// The habitat's own battle date is offered to the notification even when it has
			// passed, but it is added to events only when it lies ahead of the device clock.
			if (h.nextBattleDate != null) {
				if (h.nextBattleDate.after(new Date())) {
					events.add(h.nextBattleDate.getTime());
				}
				if (determineNextNotificationEvent(nextNotificationEvent, h.nextBattleDate.getTime(), 8)) {
					nextNotificationEvent.putString("habitat", h.name);
				}
			}
			
		}
		// A notification is sent only when at least one candidate was found.
		if (nextNotificationEvent.getInt("event_type") != -1) {
			new LocalNotificationHandler(context).sendNotification(nextNotificationEvent);
		}
		// Schedules a keep-alive refresh after half the session timeout. With a timeout of 600
		// seconds, that is getTime() + 600 * 1000 * 0.5 = 300000 ms from now.
		events.add(getTime() + (long) (sessionTimeout * 1000 * 0.5));
		// The map store is refreshed after the habitats have been rebuilt.
		mapStore.update();
		// Registering last means ticks see only the rebuilt events and timers.
		timer.register(this);
	}
	
	/**
	 * Keeps the earliest time and its type in the bundle and returns whether this candidate
	 * replaced the previous one. With 5000 stored, a time of 3000 replaces it and returns true,
	 * while 7000 returns false; an equal time also returns false, so the first candidate wins
	 * ties.
	 */
	private boolean determineNextNotificationEvent(Bundle nextNotificationEvent, long time, int type) {
		if (nextNotificationEvent.getLong("time") == -1 || nextNotificationEvent.getLong("time") > time) {
			nextNotificationEvent.putLong("time", time);
			nextNotificationEvent.putInt("event_type", type);
			return true;
		}
		return false;
	}
	
	/**
	 * Fetches one alliance, appends it to visitedAlliances and rebuilds events from the habitats
	 * already held. Unlike requestPlayer, it skips battle dates and notifications, and it does not
	 * change the executor registration.
	 */
	private void requestAllianceData(String url, Map<String, String> params)
		throws NetworkException, NetworkError {
		String error = null;
		Alliance requestedAlliance = null;
		// events is cleared before the request is sent, so it stays empty if the request or
		// parsing fails.
		events.clear();
		
		final JsonReader reader = request(url, params);
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String key = reader.nextName();
				if (key.equals("alliance")) {
					requestedAlliance = gson.fromJson(reader, Alliance.class);
				} else if (key.equals("error") || key.equals("info")) {
					error = gson.fromJson(reader, String.class);
				} else if (key.equals("touchDate")) {
					this.touchDate = gson.fromJson(reader, String.class);
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetworkException(e, NetworkException.Type.PARSING);
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw new NetworkException(e, NetworkException.Type.NETWORK);
			}
		}
		if (error != null) {
			throw new NetworkError(error);
		}
		// Only a reply that carries an alliance adds to visitedAlliances; the same alliance
		// fetched twice is appended twice unless Alliances deduplicates.
		if (requestedAlliance != null) {
			visitedAlliances.add(requestedAlliance);
		}
		lastSessionUpdate = getTime();
		notifyObservers();
		// Rebuilds the same completion times as requestPlayer, using the habitat data already
		// held, because this reply brings no player state.
		for (int i = 0; i < habitats.size(); i++) {
			Habitat h = habitats.valueAt(i);
			for (BuildingUpgrade u : h.upgrades) {
				events.add(u.complete.getTime());
			}
			for (HabitatMission hm : h.runningMissions) {
				events.add(hm.complete.getTime());
			}
			for (UnitOrder uo : h.unitOrders) {
				events.add(uo.complete.getTime());
			}
			for (KnowledgeOrder ko : h.habitatKnowledgeOrders) {
				events.add(ko.complete.getTime());
			}
			for (Transit t : h.transits) {
				events.add(t.destinationEta.getTime());
			}
		}
		// Same keep-alive refresh at half the session timeout as in requestPlayer.
		events.add(getTime() + (long) (sessionTimeout * 1000 * 0.5));
	}
	
	/**
	 * Signs the request when a player id is known and a touchDate has arrived: the SHA-1 of a
	 * fixed string, the player id and the touchDate is added to the caller's params under a key
	 * named by the player id, so player 42 adds the key "42". The returned reader wraps the
	 * connection's reply stream and must be closed by the caller.
	 */
	private JsonReader request(String url, Map<String, String> params) throws NetworkException, NetworkError {
		if (player != null && player.id >= 0 && touchDate != null
			) {
			final String playerIdString = String.valueOf(player.id);
			final String password = "<request-secret>";
			final String token = this.touchDate;
			final String hash = CryptoUtils.SHA1(password + playerIdString + token);
			// Writes into the map passed in by the caller, so a params map must not be reused for
			// a second request.
			params.put(playerIdString, hash);
		}
		return new JsonReader(connection.request(url, params));
	}
	
	/**
	 * Returns null when the reply carries no report key; errors are raised after the reader is
	 * closed.
	 */
	private Report requestReport(String url, Map<String, String> params) throws NetworkException, NetworkError {
		Report rep = null;
		String error = null;
		final JsonReader reader = request(url, params);
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String key = reader.nextName();
				if (key.equals("report")) {
					rep = gson.fromJson(reader, Report.class);
				} else if (key.equals("error") || key.equals("info")) {
					error = gson.fromJson(reader, String.class);
				} else if (key.equals("touchDate")) {
					this.touchDate = gson.fromJson(reader, String.class);
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetworkException(e, NetworkException.Type.PARSING);
		}

		if (error != null) {
			throw new NetworkError(error);
		}

		notifyObservers();
		return rep;
	}

	/**
	 * A reply with habitatReportArray replaces reports with a new list. A reply without it,
	 * including one from a delete, leaves the old list in place.
	 */
	private void requestReports(String url, Map<String, String> params)
		throws NetworkException, NetworkError {
		String error = null;
		final JsonReader reader = request(url, params);
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String key = reader.nextName();
				if (key.equals("habitatReportArray")) {
					reports = new Reports(Arrays.asList(gson.fromJson(reader, Report[].class)));
				} else if (key.equals("error") || key.equals("info")) {
					error = gson.fromJson(reader, String.class);
				} else if (key.equals("touchDate")) {
					this.touchDate = gson.fromJson(reader, String.class);
				} else {
					reader.skipValue();
				}
			}

			reader.endObject();
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetworkException(e, NetworkException.Type.PARSING);
		}
		if (error != null) {
			throw new NetworkError(error);
		}

		notifyObservers();
	}
	
	/**
	 * Loads the full report list; both deletions also refresh it through requestReports.
	 */
	public void getReports() throws NetworkException, NetworkError {
		Map<String, String> params = new HashMap<String, String>();
		requestReports("/wa/ReportAction/habitatReportArray", params);
	}
	
	/**
	 * Both ids are sent through String.valueOf, so a null id is sent as the text "null" rather
	 * than failing.
	 */
	public Report getReport(Integer reportId, Integer habitatId) throws NetworkException, NetworkError {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", String.valueOf(reportId));
		params.put("habitatID", String.valueOf(habitatId));
		return requestReport("/wa/ReportAction/reportInformation", params);
	}

	public void deleteReport(Integer id)
		throws NetworkException, NetworkError {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id.toString());
		requestReports("/wa/ReportAction/deleteHabitatReport", params);
	}

	public void deleteReports(String idArray) throws NetworkException, NetworkError {
		Map<String, String> params = new HashMap<String, String>();
		params.put("idArray", idArray);
		requestReports("/wa/ReportAction/deleteHabitatReportArray", params);
	}

	/**
	 * Loads the alliance report array into allianceReports, using the same error and touchDate
	 * handling as the other parsers.
	 */
	public void getAllianceReports() throws NetworkException, NetworkError {
		String error = null;
		final JsonReader reader = request("/wa/BriroRiaAction/briroRiaArray", new HashMap<String, String>());
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String key = reader.nextName();
				if (key.equals("briroRiaArray")) {
					allianceReports.update(reader, gson);
				} else if (key.equals("error") || key.equals("info")) {
					error = gson.fromJson(reader, String.class);
				} else if (key.equals("touchDate")) {
					this.touchDate = gson.fromJson(reader, String.class);
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetworkException(e, NetworkException.Type.PARSING);
		}
		if (error != null) {
			throw new NetworkError(error);
		}
		notifyObservers();
	}
	
	/**
	 * Here player is the parameter, not the session field. The member list of the parameter's
	 * alliance has every element equal to the old player replaced with the refreshed player from
	 * the reply.
	 */
	public void setPermission(Integer permission, Player player) throws NetworkException, NetworkError {
		String error = null;
		Player requestedPlayer = new Player();
		Map<String, String> params = new HashMap<String, String>();
		params.put("permission", permission.toString());
		params.put("id", String.valueOf(player.id));
		final JsonReader reader = request("/wa/AllianceAction/setPermission", params);
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String key = reader.nextName();
				if (key.equals("Player")) {
					requestedPlayer = gson.fromJson(reader, Player.class);
					requestedPlayer.refresh();
					// Collections.replaceAll compares with equals, so the swap works only if
					// Player equality matches the old and the new object.
					Collections.replaceAll(player.getAlliance().getMembers(), player, requestedPlayer);
				} else if (key.equals("error") || key.equals("info")) {
					error = gson.fromJson(reader, String.class);
				} else if (key.equals("touchDate")) {
					this.touchDate = gson.fromJson(reader, String.class);
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetworkException(e, NetworkException.Type.PARSING);
		}
		if (error != null) {
			throw new NetworkError(error);
		}
		notifyObservers();
	}
	
	/**
	 * Only error, info and touchDate are read; the reply carries no report data.
	 */
	public void setReportPublished(Integer reportId, Boolean publish) throws NetworkException, NetworkError {
		String error = null;
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", reportId.toString());
		params.put("published", publish.toString());
		final JsonReader reader = request("/wa/ReportAction/setReportPublished", params);
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String key = reader.nextName();
				if (key.equals("error") || key.equals("info")) {
					error = gson.fromJson(reader, String.class);
				} else if (key.equals("touchDate")) {
					this.touchDate = gson.fromJson(reader, String.class);
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetworkException(e, NetworkException.Type.PARSING);
		}
		if (error != null) {
			throw new NetworkError(error);
		}
		notifyObservers();
	}

	/**
	 * Returns a blank Player when the reply has no Player key and does not notify observers,
	 * because no session field changes.
	 */
	public Player getPlayerInformation(Integer playerId) throws NetworkException, NetworkError {
		String error = null;
		Player requestedPlayer = new Player();
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", playerId.toString());
		final JsonReader reader = request("/wa/ProfileAction/playerInformation", params);
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String key = reader.nextName();
				if (key.equals("Player")) {
					requestedPlayer = gson.fromJson(reader, Player.class);
					requestedPlayer.refresh();
				} else if (key.equals("error") || key.equals("info")) {
					error = gson.fromJson(reader, String.class);
				} else if (key.equals("touchDate")) {
					this.touchDate = gson.fromJson(reader, String.class);
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetworkException(e, NetworkException.Type.PARSING);
		}
		if (error != null) {
			throw new NetworkError(error);
		}
		return requestedPlayer;
	}
	
	/**
	 * The transit wrappers differ only in the transitType code they pass to transitAction.
	 */
	public void transitActionSupport(int srcHabitatId, int destHabitatId, String units, String resources)
		throws NetworkException, NetworkError {
		transitAction(srcHabitatId, destHabitatId, 0, units, resources);
	}
	
	/**
	 * Builds its own parameters with transitType 2 for the same path, after telling the tutorial
	 * about the transit.
	 */
	public void transitActionConquer(int srcHabitatId, int destHabitatId, String units, String resources)
		throws NetworkException, NetworkError {
		tutorial.handleEvent(Step.Type.TRANSIT, null);
		Map<String, String> params = new HashMap<String, String>();
		params.put("sourceHabitatID", String.valueOf(srcHabitatId));
		params.put("destinationHabitatID", String.valueOf(destHabitatId));
		params.put("transitType", String.valueOf(2));
		params.put("unitDictionary", units);
		params.put("resourceDictionary", resources);
		requestPlayer("/wa/TransitAction/startTransit", params);
	}
	
	/**
	 * Tells the tutorial about the transit before delegating with code 2.
	 */
	public void transitActionAttack(int srcHabitatId, int destHabitatId, String units, String resources)
		throws NetworkException, NetworkError {
		tutorial.handleEvent(Step.Type.TRANSIT, null);
		transitAction(srcHabitatId, destHabitatId, 2, units, resources);
	}
	
	public void transitActionSendResources(int srcHabitatId, int destHabitatId, String units, String resources)
		throws NetworkException, NetworkError {
		transitAction(srcHabitatId, destHabitatId, 4, units, resources);
	}
	
	/**
	 * Uses the spy path and sends only the copper amount besides the two habitats.
	 */
	public void transitActionSendSpy(int srcHabitatId, int destHabitatId, int copperAmount)
		throws NetworkException, NetworkError {
		Map<String, String> params = new HashMap<String, String>();
		params.put("sourceHabitatID", String.valueOf(srcHabitatId));
		params.put("destinationHabitatID", String.valueOf(destHabitatId));
		params.put("copperAmount", String.valueOf(copperAmount));
		requestPlayer("/wa/SpyAction/startSpyingTransit", params);
	}
	
	/**
	 * The first argument is sent as sourceHabitatID and the second as destinationHabitatID,
	 * together with the caller's transitType and an empty resource dictionary.
	 */
	public void transitActionRecallUnits(int destHabitatId, int srcHabitatId, String units,
		int transitType) throws NetworkException, NetworkError {
		transitAction(destHabitatId, srcHabitatId, transitType, units, "");
	}
	
	/**
	 * Shared sender for the transits; both dictionaries are preformatted strings.
	 */
	private void transitAction(int srcHabitatId, int destHabitatId, int transitType, String units,
		String resources) throws NetworkException, NetworkError {
		Map<String, String> params = new HashMap<String, String>();
		params.put("sourceHabitatID", String.valueOf(srcHabitatId));
		params.put("destinationHabitatID", String.valueOf(destHabitatId));
		params.put("transitType", String.valueOf(transitType));
		params.put("unitDictionary", units);
		params.put("resourceDictionary", resources);
		requestPlayer("/wa/TransitAction/startTransit", params);
	}
	
	/**
	 * Reads only productArray and keeps the items that match the app's product prefix. Error, info
	 * and touchDate keys are skipped, so the next signed request uses the previous touchDate.
	 */
	public ProductList getGooglePlayProductItems() throws NetworkException, NetworkError {
		final JsonReader reader = request("/wa/StoreAction/productArray", new HashMap<String, String>());
		ProductList list = null;
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String key = reader.nextName();
				if (key.equals("productArray")) {
					list = gson.fromJson(reader, ProductList.class);
					list.filterProductItems(context.getString(R.string.product_prefix));
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetworkException(e, NetworkException.Type.PARSING);
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw new NetworkException(e, NetworkException.Type.NETWORK);
			}
		}
		// Never returns null: a missing productArray yields an empty ProductList.
		return list == null ? new ProductList() : list;
	}
	
	/**
	 * Returns the nonce from the reply, or -1 when the reply has none. The reader is closed before
	 * any server error is raised.
	 */
	private long requestSignedKey(String url, Map<String, String> params) throws NetworkException, NetworkError {
		long securityKey = -1;
		String error = null;
		final JsonReader reader = request(url, params);
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String key = reader.nextName();
				if (key.equals("nonce")) {
					securityKey = reader.nextLong();
				} else if (key.equals("error") || key.equals("info")) {
					error = gson.fromJson(reader, String.class);
				} else if (key.equals("touchDate")) {
					this.touchDate = gson.fromJson(reader, String.class);
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetworkException(e, NetworkException.Type.PARSING);
		}
		try {
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw new NetworkException(e, NetworkException.Type.NETWORK);
		}
		if (error != null) {
			throw new NetworkError(error);
		}
		return securityKey;
	}
	
	/**
	 * Asks the server for a nonce before a purchase is verified.
	 */
	public long googlePlayGetSecurityKey() throws NetworkException, NetworkError {
		Map<String, String> params = new HashMap<String, String>();
		return requestSignedKey("/wa/GooglePlayAction/generateNonce", params);
	}
	
	/**
	 * Returns an empty list when the reply has no orders key.
	 */
	private List<VerifiedProductItem> requestVerifyProduct(String url, Map<String, String> params)
		throws NetworkException, NetworkError {
		List<VerifiedProductItem> verifiedProducts = new ArrayList<VerifiedProductItem>();
		String error = null;
		final JsonReader reader = request(url, params);
		try {
			reader.beginObject();
			while (reader.hasNext()) {
				String key = reader.nextName();
				if (key.equals("orders")) {
					verifiedProducts = gson.fromJson(reader, VerifiedProductItems.class);
				} else if (key.equals("error") || key.equals("info")) {
					error = gson.fromJson(reader, String.class);
				} else if (key.equals("touchDate")) {
					this.touchDate = gson.fromJson(reader, String.class);
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
		} catch (Exception e) {
			e.printStackTrace();
			throw new NetworkException(e, NetworkException.Type.PARSING);
		}
		try {
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw new NetworkException(e, NetworkException.Type.NETWORK);
		}
		if (error != null) {
			throw new NetworkError(error);
		}
		return verifiedProducts;
	}
	
	/**
	 * Sends the store's signed data and signature unchanged for verification on the server.
	 */
	public List<VerifiedProductItem> googlePlayVerified(String signedData, String signature)
		throws NetworkException, NetworkError {
		Map<String, String> params = new HashMap<String, String>();
		params.put("signedData", signedData);
		params.put("signature", signature);
		return requestVerifyProduct("/wa/GooglePlayAction/verifyPurchase", params);
	}

	/**
	 * Schedules a refresh at 1 ms after the epoch, which is always in the past, so the next tick
	 * finds first() + 3000 below the current time and calls update.
	 */
	public void fireSessionUpdate() {
		events.add(1L);
	}

	/**
	 * Sends the rectangle's size and top-left corner. Only tileArray inside the nested map object
	 * is parsed, and the result is null when it is absent.
	 */
	public Tiles getMap(Rect rect) throws NetworkException, NetworkError {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mapHeight", String.valueOf(rect.height()));
		params.put("mapWidth", String.valueOf(rect.width()));
		params.put("mapX", String.valueOf(rect.left));
		params.put("mapY", String.valueOf(rect.top));

		final JsonReader reader = request("/wa/MapAction/map", params);
		String error = null;
		Tiles tiles = null;
		try {
			reader.beginObject();

			while (reader.hasNext()) {
				String key = reader.nextName();
				if (key.equals("map")) {
					reader.beginObject();
					while (reader.hasNext()) {
						String name = reader.nextName();
						if (name.equals("tileArray")) {
							tiles = gson.fromJson(reader, Tiles.class);
						} else {
							reader.skipValue();
						}
					}

					reader.endObject();
				} else if (key.equals("error")) {
					error = reader.nextString();
				} else if (key.equals("touchDate")) {
					this.touchDate = gson.fromJson(reader, String.class);
				} else {
					reader.skipValue();
				}
			}

			reader.endObject();
			reader.close();
		} catch (Exception e) {
			Log.e(TAG, "could not parse map response", e);
			throw new NetworkException(e, NetworkException.Type.PARSING);
		}

		if (error != null) {
			throw new NetworkError(error);
		}

		return tiles;
	}
	
	/**
	 * Returns the ids stored for the selected world, or an empty set when nothing is stored.
	 */
	public Set<Integer> getHighlightedHabitats() {
		Set<Integer> hs = new HashSet<Integer>();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String hightlighted = prefs.getString(PREF_HIGHLIGHTED_HABITATS + Worlds.current.selected.id, "");
		if (!"".equals(hightlighted)) {
			// The pipe is escaped because split takes a regular expression, in which a bare '|'
			// means alternation.
			String[] habitats = hightlighted.split("\\|");
			for (String hId : habitats) {
				try {
					// Entries that are not numbers are skipped, so "12|x|34" yields {12, 34}.
					hs.add(Integer.parseInt(hId));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			return hs;
		}
		
		return hs;
	}
	
	/**
	 * Starts with the first habitat, then switches to the id stored for the world when that id is
	 * among the habitats; a stored 0 or an id of a lost habitat keeps the first habitat.
	 */
	public void selectLastHabitat(){
		if (habitats != null && habitats.size() > 0) {
			selectedHabitatId = habitats.first();
		}
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Integer habitatId = prefs.getInt(PREF_SELECTED_HABITAT + Worlds.current.selected.id, 0);
		if (habitats.get(habitatId) != null) {
			selectedHabitatId = habitatId;
			selectedHabitat();			
		}

	}
	
	/**
	 * True when the stored dawn time is earlier than the stored dusk time. Both come from a player
	 * reply, so this must not be called before one has arrived.
	 */
	public boolean night() {
		return dawn.before(dusk);
	}
	
	public void registerPushId(String regId, String notificationTypes, String sound) throws NetworkException, NetworkError {
		requestPushId(context, regId, notificationTypes, sound);
	}
	
	/**
	 * Uses its own BkConnection to the context host instead of the world connection and request,
	 * so the call is not signed and touchDate is neither used nor updated. A null regId leaves out
	 * the token and bitmaps, which is how deregisterPushId is sent.
	 */
	private void requestPushId(BkContext context, String regId, String notificationTypes, String sound) throws NetworkException, NetworkError {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String login = prefs.getString("account-login", null);
		String password = prefs.getString("account-password", null);
		Map<String, String> params = new HashMap<String, String>();
		params.put("login", login);
		params.put("password", password);
		params.put("deviceId", context.accountManager.getDeviceId());
		// The device type is always sent as "4".
		params.put("deviceTypeId", "4");
		if (regId != null) {
			params.put("deviceToken", regId);
			params.put("notificationEnabledBitmap", notificationTypes);
			params.put("notificationSoundEnabledBitmap", sound);
		}
		
		String host = context.getHost();
		try {
			BkConnection connection = new BkConnection(new URL(host), context.getResources().getString(
				R.string.user_agent_client), context.getAppVersion());
			// The reply is not parsed; only exceptions thrown by request report failure.
			connection.request("/wa/NotificationAction/setDeviceToken", params);
			connection.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	public void deregisterPushId() throws NetworkException, NetworkError {
		requestPushId(context, null, null, null);
	}
	
	/**
	 * The pattern string is sent unchanged, and the reply refreshes the full player state,
	 * including the artifact expiries.
	 */
	public void savePlayerArtifacts(String artifactPattern) throws NetworkException, NetworkError {
		Map<String, String> params = new HashMap<String, String>();
		params.put("artifactPatternArray", artifactPattern);
		requestPlayer("/wa/ArtifactAction/artifactPattern", params);
	}
}
