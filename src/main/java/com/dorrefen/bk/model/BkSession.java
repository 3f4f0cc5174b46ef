/*
 * Keeps one logged-in game session: it sends each player action as form parameters to a path under
 * the world URL, parses the binary plist answer and folds it into the static game model, the
 * entity database, the player and the unread counters. Login runs openSession, authenticate,
 * requestToken and loginWithCache in that order, and reuses a game model cached per server version
 * when the server accepts it. Most actions go through sendPlayerRequest or sendRequestParsed to
 * applyResponse. applyResponse updates state, broadcasts the changed UI tabs, schedules the next
 * background update and local notifications, and finally throws any client command the server
 * sent. requestStream asks for partial data with timestamp headers between periodic full
 * refreshes, and leaveSession tears the session down.
 */
package com.dorrefen.bk.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dd.plist.BinaryPropertyListParser;
import com.dd.plist.BinaryPropertyListWriter;
import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonReader;
import com.dorrefen.bk.BkContext;
import com.dorrefen.bk.R;
import com.dorrefen.bk.account.AccountManager;
import com.dorrefen.bk.activity.BkActivity;
import com.dorrefen.bk.controller.Controller;
import com.dorrefen.bk.controller.StartScreenController;
import com.dorrefen.bk.dialog.BkDialog;
import com.dorrefen.bk.map.data.JsonpReader;
import com.dorrefen.bk.model.alliance.BriroRia;
import com.dorrefen.bk.model.alliance.ForumThread;
import com.dorrefen.bk.model.event.TrackableEventPresenter;
import com.dorrefen.bk.model.game.BuildingList;
import com.dorrefen.bk.model.game.GameModel;
import com.dorrefen.bk.model.game.GameResourceList;
import com.dorrefen.bk.model.game.GameUnit;
import com.dorrefen.bk.model.game.Knowledge;
import com.dorrefen.bk.model.game.KnowledgeList;
import com.dorrefen.bk.model.game.Mission;
import com.dorrefen.bk.model.game.MissionList;
import com.dorrefen.bk.model.game.ModifierList;
import com.dorrefen.bk.model.game.UnitList;
import com.dorrefen.bk.model.game.artifact.PlayerArtifact;
import com.dorrefen.bk.model.habitat.BuffOrder;
import com.dorrefen.bk.model.habitat.BuildingQueueEntry;
import com.dorrefen.bk.model.habitat.GameEntity;
import com.dorrefen.bk.model.habitat.Habitat;
import com.dorrefen.bk.model.habitat.HabitatList;
import com.dorrefen.bk.model.habitat.HabitatReservation;
import com.dorrefen.bk.model.habitat.HabitatUnderAttackSet;
import com.dorrefen.bk.model.habitat.HabitatUnits;
import com.dorrefen.bk.model.habitat.HabitatUpgradeOrder;
import com.dorrefen.bk.model.habitat.HabitatsSorter;
import com.dorrefen.bk.model.habitat.KnowledgeOrder;
import com.dorrefen.bk.model.habitat.MissionOrder;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.TimedHabitatOrder;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.model.habitat.Transits;
import com.dorrefen.bk.model.habitat.UnitOrder;
import com.dorrefen.bk.pay.PurchaseVerificationTask;
import com.dorrefen.bk.receiver.BkNotificationHandler;
import com.dorrefen.bk.service.chat.ChatManager;
import com.dorrefen.bk.tutorial.LegacyTutorialStep;
import com.dorrefen.bk.tutorial.TutorialManager;
import com.dorrefen.bk.ui.alliance.welvera.WelveRaEntry;
import com.dorrefen.bk.ui.common.controller.MainController;
import com.dorrefen.bk.ui.general.debug.DebugMemoryController;
import com.dorrefen.common.IDeviceProfile;
import com.dorrefen.engine.net.ClientCommand;
import com.dorrefen.engine.net.NetworkClientCommand;
import com.dorrefen.engine.net.NetworkException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.alliance2.AllianceHelpApi;
import app.alliance2.JsonRequest;
import app.alliance2.ServerRequest;
import app.modifier.Building;
import app.localization.TranslationManager;
import app.localization.Translations;
import network.BaseHttpClient;
import network.CommandResponse;
import com.dorrefen.engine.net.NetworkTask;
import plist.PlistReader;
import presenter.DialogPresenter;
import app.pelnefen.AllianceEvent;
import app.pelnefen.AllianceRankingList;
import app.pelnefen.Habitat2;
import app.pelnefen.MissionActions;
import app.pelnefen.PlayerRankingList;
import app.pelnefen.ProductList;
import response.PurchaseReceipt;
import app.pelnefen.ReportHeader;
import app.pelnefen.ReportSettings;
import app.pelnefen.ServerSnapshot;
import app.pelnefen.StartupGameData;
import response.SupportData;
import app.pelnefen.TradeStatus;
import app.pelnefen.TransitData;
import response.WorldConfig;
import app.support.DeviceProfile;
import app.support.LifecycleListener;
import app.support.SessionAction;
import app.welvera.WelveRa;
import habitat.MapSelection;
import app.habitat.HabitatTile;
import tiles.OwnerCache;
import app.habitat.PoliticalMapTileCollection;
import tiles.TileHabitat;
import app.habitat.TileMap;
import app.tracking.TimedTrackableEvent;
import app.tracking.TrackableEventSet;
import app.util.AppLogger;
import app.util.ArrayUtils;
import app.util.Strings;
import app.util.TimeUtils;

public class BkSession implements Board {

	private static final String TAG = BkSession.class.getCanonicalName();
	
	/**
	 * Preferences key under which storeServerVersion keeps the server version whose cached game
	 * model is on disk; getServerVersion falls back to it when the in-memory model has no version.
	 */
	private static final String SERVER_VERSION_KEY = "server-version-v2";
	
	/**
	 * Request header names that carry the last response timestamps. requestStream sends them only
	 * when partial updates are enabled, a timestamp exists and nextRefresh has not passed;
	 * otherwise the server is asked for full data.
	 */
	private static final String BOARD_UPDATE_SINCE = "XYClient-PartialUpdateSince";
	
	private static final String PARTIAL_TRANSIT_UPDATE_SINCE = "XYClient-PartialTransitUpdateSince";
	
	/**
	 * Bounds used by scheduleNextTick: a data lag below MINIMUM_UPDATE_SECONDS resets the backoff,
	 * and neither a backed-off delay nor a stale-data retry ever exceeds MAXIMUM_UPDATE_SECONDS.
	 */
	private static final int MINIMUM_UPDATE_SECONDS = 2;
	
	private static final int MAXIMUM_UPDATE_SECONDS = 60;
	
	/**
	 * Added to the current time by scheduleUpdate when a session update is requested through the
	 * local broadcast.
	 */
	private static final int UPDATE_DELAY = 5;

	/**
	 * Tab names put into updatedTabs lists and passed to Controller.broadcastUpdates; a list
	 * holding only TAB_NONE marks a request whose caller broadcasts the tabs itself.
	 */
	private static final String TAB_NONE = "ObType_NONE";
	private static final String TAB_PLAYER = "ObType_PLAYER";
	private static final String TAB_MAP = "ObType_MAP";
	private static final String TAB_MESSAGE = "ObType_MESSAGE";
	private static final String TAB_REPORTS = "ObType_REPORTS";
	private static final String TAB_FORUM = "ObType_FORUM";
	private static final String TAB_EVENT = "ObType_EVENT";
	private static final String TAB_EXTERNAL_PLAYER = "ObType_EXTERNAL_PLAYER";
	private static final String TAB_TRANSIT = "ObType_TRANSIT";

	/**
	 * Every endpoint is a path under this prefix, relative to the world URL that authenticate
	 * gives to ServerRequest; each call appends the action name, so the token request goes to the
	 * LoginAction path plus "token".
	 */
	private static final String REQUEST_ENDPOINT_WORLD_ACTION = "/wa/";
	private static final String REQUEST_ENDPOINT_LOGIN_ACTION = REQUEST_ENDPOINT_WORLD_ACTION + "LoginAction/";

	private static final String REQUEST_ENDPOINT_MAP_ACTION = REQUEST_ENDPOINT_WORLD_ACTION + "MapAction/";

	private static final String REQUEST_ENDPOINT_ALLIANCE_ACTION = REQUEST_ENDPOINT_WORLD_ACTION + "AllianceAction/";
	
	private static final String REQUEST_ENDPOINT_MESSAGE_ACTION = REQUEST_ENDPOINT_WORLD_ACTION + "MessageAction/";
	
	private static final String REQUEST_ENDPOINT_FORUM_ACTION = REQUEST_ENDPOINT_WORLD_ACTION + "ForumAction/";
	
	private static final String REQUEST_ENDPOINT_HABITAT_ACTION = REQUEST_ENDPOINT_WORLD_ACTION + "HabitatAction/";
	
	private static final String REQUEST_ENDPOINT_TRANSIT_ACTION = REQUEST_ENDPOINT_WORLD_ACTION + "TransitAction/";

	private static final String REQUEST_ENDPOINT_ARTIFACT_ACTION = REQUEST_ENDPOINT_WORLD_ACTION + "ArtifactAction/";
	
	private static final String REQUEST_ENDPOINT_REPORT_ACTION = REQUEST_ENDPOINT_WORLD_ACTION + "ReportAction/";
	
	private static final String REQUEST_ENDPOINT_PROFILE_ACTION = REQUEST_ENDPOINT_WORLD_ACTION + "ProfileAction/";
	
	private static final String REQUEST_ENDPOINT_HABITAT_RESERVATION_ACTION = REQUEST_ENDPOINT_WORLD_ACTION + "HabitatReservationAction/";
	
	private static final String REQUEST_ENDPOINT_DISCUSSION_ACTION = REQUEST_ENDPOINT_WORLD_ACTION + "DiscussionAction/";
	
	private static final String REQUEST_ENDPOINT_MARKET_ACTION = REQUEST_ENDPOINT_WORLD_ACTION + "MarketAction/";
	
	private static final String REQUEST_ENDPOINT_STORE_ACTION = REQUEST_ENDPOINT_WORLD_ACTION + "StoreAction/";
	
	private static final String REQUEST_ENDPOINT_TRANSLATION_ACTION = REQUEST_ENDPOINT_WORLD_ACTION + "TranslationAction/";
	
	private static final String REQUEST_ENDPOINT_ALLIANCE_SHARING_ACTION  = REQUEST_ENDPOINT_WORLD_ACTION + "AllianceSharingAction/";
	
	private static final String REQUEST_ENDPOINT_SPY_ACTION  = REQUEST_ENDPOINT_WORLD_ACTION + "SpyAction/";
	
	private static final String REQUEST_ENDPOINT_ALLIANCE_REPORT_ACTION = REQUEST_ENDPOINT_WORLD_ACTION + "BriroRiaAction/";
	
	private static final String REQUEST_ENDPOINT_SYSTEM_MESSAGE_ACTION  = REQUEST_ENDPOINT_WORLD_ACTION + "SystemMessageAction/";

	private static final String REQUEST_ENDPOINT_TRACKABLE_EVENT_ACTION = REQUEST_ENDPOINT_WORLD_ACTION + "TrackableEventAction/";
	
	private static final String REQUEST_ENDPOINT_HABITAT_UPGRADE_ACTION = REQUEST_ENDPOINT_WORLD_ACTION + "HabitatUpgradeAction/";

	private static final String REQUEST_ENDPOINT_SUPPORT_BRIDGE_ACTION = REQUEST_ENDPOINT_WORLD_ACTION + "WelveRaAction/";

	private static final String REQUEST_ENDPOINT_SESSION_ACTION = REQUEST_ENDPOINT_WORLD_ACTION + "SessionAction/";

	/**
	 * Key for the world id; all three login parameter maps put it first.
	 */
	private static final String REQUEST_DATA_KEY_WORLD_ID = "worldId";

	/**
	 * World chosen when the session is built: its url serves requests, its mapUrl serves tiles,
	 * and its worldName goes into notification bundles.
	 */
	private final WorldConfig worldConfig;

	/**
	 * Holds the entities parsed from every response; applyResponse feeds it through
	 * database.update before the player and habitats are read.
	 */
	public IDatabase database;

	/**
	 * Replaced by the database's player object on the first response that loads settings; until
	 * then it is the empty Player made by the constructor.
	 */
	public Player player;

	/**
	 * Static game data (buildings, units, knowledge, missions and more). It is cached on disk per
	 * server version and filled from responses when no valid cache exists.
	 */
	public GameModel gameModel;

	//The connection we send our requests to
	private ServerRequest connection;

	/**
	 * Timestamp of the last applied response; applyResponseState sets it and requestStream sends
	 * it back as a header so the server can answer with changes only.
	 */
	private String updateSince;

	/**
	 * Separate timestamp for transit data, taken only from responses that carried transits and a
	 * transit update id other than -1.
	 */
	private String partialUpdateSince;

	/**
	 * World start and end, converted from server time; shouldRenewSession compares them.
	 */
	public BkDeviceDate startDate;

	public BkDeviceDate endDate;

	/**
	 * Time after which requestStream drops the partial-update headers and forces a full response.
	 * It starts ten minutes after construction, is moved by scheduleNextUpdate, and is also a
	 * candidate date for the next tick.
	 */
	private Date nextRefresh;

	//number of unread messages
	private int unreadMessages;

	/** number of unread reports */
	private int unreadReports;

	/**
	 * Server clock minus device clock in milliseconds, taken from the latest response time; a
	 * server time 5000 ms ahead of TimeUtils.currentTime gives 5000.
	 */
	private long serverTimeOffset;

	/**
	 * Server version of the last response applied. A later response with a different version
	 * aborts with NetworkClientCommand, and loginWithCache stores this value as the cache version.
	 */
	private String lastVersion;

	private final BkContext context;

	public Translations translations;

	/** Keys reported by the server; their count drives the forum tab update. */
	private final Set<String> acknowledgedKeys = new CopyOnWriteArraySet<String>();

	/**
	 * Set when a transit is started, synchronized, spied on or finished, and cleared by
	 * loadHabitatTransits, so isDirty tells callers whether transit lists may be outdated.
	 * AtomicBoolean lets reads and writes go without a lock.
	 */
	private final AtomicBoolean dirty = new AtomicBoolean();

	public GameSettings settings = new GameSettings();

	/**
	 * getEventCount and leaveSession check this for null before using it.
	 */
	public TrackableEventPresenter eventManager;

	/**
	 * The habitat picked by selectHabitat; with no habitats it is an empty Habitat. loginWithCache
	 * checks its buildings to judge whether the login delivered a complete model.
	 */
	private Habitat currentHabitat;

	/**
	 * Habitats the server lists as under attack. It is rebuilt from each response that contains
	 * the list and merged into collectAttackTargets when transits are omitted.
	 */
	private HabitatUnderAttackSet habitatSelection = new HabitatUnderAttackSet();

	/**
	 * Gson deserializer that yields an empty Rect whatever the JSON holds, so rectangles in tile
	 * data are not read field by field.
	 */
	private static class RectAdapter implements JsonDeserializer<Rect> {
		@Override
		public Rect deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
			return new Rect();
		}
	}

	/**
	 * Builds a HabitatTile from the habitatArray of a tile JSON object, one TileHabitat per
	 * element. Numeric fields are read as ints directly. playerid and allianceid arrive as strings
	 * and are parsed with Strings.parseIntOr, which falls back to -1. A missing key makes get
	 * return null, and the getAs call on it then throws.
	 */
	private static class HabitatArrayAdapter implements JsonDeserializer<HabitatTile> {
		@Override
		public HabitatTile deserialize(final JsonElement json, final Type typeOfT,
		                               final JsonDeserializationContext context) {
			final HabitatTile tile = new HabitatTile();
			final JsonArray habitatArray = json.getAsJsonObject().getAsJsonArray("habitatArray");
			for (int i = 0; i < habitatArray.size(); i++) {
				final JsonObject tmp = habitatArray.get(i).getAsJsonObject();
				final TileHabitat habitat = new TileHabitat();
				habitat.id = tmp.get("id").getAsInt();
				habitat.mapX = tmp.get("mapx").getAsInt();
				habitat.mapY = tmp.get("mapy").getAsInt();
				habitat.points = tmp.get("points").getAsInt();
				habitat.habitatType = tmp.get("habitattype").getAsInt();
				habitat.playerId = Strings.parseIntOr(tmp.get("playerid").getAsString(), -1);
				habitat.allianceId = Strings.parseIntOr(tmp.get("allianceid").getAsString(), -1);
				tile.add(habitat);
			}
			return tile;
		}
	}

	/**
	 * Registered for the session update action in the constructor and unregistered in
	 * leaveSession; each broadcast only schedules an update through onSessionUpdate.
	 */
	private final BroadcastReceiver sessionUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			BkSession.this.onSessionUpdate();
		}
	};

	/**
	 * Sends the login request and offers the cached game model when it can. A stored server
	 * version whose model loads as valid is sent as clientCacheVersion; an invalid one clears the
	 * stored version so the next login does not trust it. After the request, and also before a
	 * failure is rethrown, the stored version is recorded or cleared depending on what the login
	 * delivered.
	 */
	private void loginWithCache() throws NetworkException {

		final Map params = new HashMap();
		String serverVersion = getServerVersion();
		AppLogger.logInfo(TAG, "server-version on device:" + serverVersion);
		// Reset first, because restoreModelFromResponse runs inside the login request and reads
		// and rewrites this flag.
		modelValid = false;
		if (serverVersion != null) {
			//and see if we have a stored copy of our model
			GameModel isNewModel = loadGameModel(serverVersion);
			// Assignment inside the condition: modelValid records whether the cached model is
			// usable, and the branch tests the same value.
			if (modelValid = isNewModel.isValid()) {
				//only if the stored model is valid, then validate on server
				params.put("clientCacheVersion", serverVersion);
			}
			else {
				storeServerVersion(null);
			}
			gameModel = isNewModel;
		}

		// Account login extras are merged after the cache version, so an extra with the same key
		// replaces it.
		AccountManager am = context.accountManager;

		if (am != null) {
			params.putAll(am.getLoginExtras());
		}

		try {
			sendPlayerRequest(REQUEST_ENDPOINT_LOGIN_ACTION + "login", params);
		}
		catch (final Throwable e) {
			// The same bookkeeping runs on failure, so a partly applied login still records or
			// clears the stored version before the error propagates.
			if (currentHabitat != null &&
					currentHabitat.getBuildings().isEmpty()) {
				AppLogger.logInfo(TAG, "Server sent no buildings");
				storeServerVersion(null);
			}
			else if (lastVersion != null && gameModel != null && gameModel.isValid()) {
				storeServerVersion(lastVersion);
				if (!modelValid) {
					saveModelAsync(gameModel, lastVersion);
					modelValid = gameModel.isValid();
				}
			}
			throw e;
		}
		//Did this load fail?
		if (currentHabitat != null && currentHabitat.getBuildings().isEmpty()) {
			AppLogger.logInfo(TAG, "Server sent no buildings");
			storeServerVersion(null);
		}
		else if (lastVersion != null && gameModel != null && gameModel.isValid()) {
			storeServerVersion(lastVersion);
			// Saving only when the model was not a valid cache avoids rewriting a file that was
			// just loaded; modelValid is then refreshed from the model.
			if (!modelValid) {
				saveModelAsync(gameModel, lastVersion);
				modelValid = gameModel.isValid();
			}
		}
	}

	/**
	 * Writes the model under gameModelKey(version) in AsyncTask.doInBackground. The model, key and
	 * context travel as execute arguments, and nothing is saved unless all three arrive (length >
	 * 2).
	 */
	private void saveModelAsync(GameModel model, String version) {
		final String gkey = gameModelKey(version);
		new AsyncTask() {
			@Override
			protected Object doInBackground(Object... params) {
				if (params.length > 2) {
					GameModel gMod = (GameModel) params[0];
					String gkey = (String) params[1];
					BkContext context = (BkContext) params[2];
					AppLogger.logInfo(TAG, "gameModel save on device:" + gkey);
					gMod.save(context, gkey);
				}
				return null;
			}
		}.execute(model, gkey, context);
	}

	/**
	 * Copies each static list from the response into the model. A null list leaves the model's
	 * list as it was. Artifacts, artifact patterns, buffs and upgrades are also kept when the
	 * response sends an empty collection, while the other lists are replaced even by an empty one.
	 */
	private static void loadModelFromResponse(GameModel model, StartupGameData response) {
		AppLogger.logInfo(TAG, "gamemodel load from response:" + response.serverVersion);
		if (response.buildings != null) {
			model.buildingList = response.buildings;
		}
		if (response.modifiers != null) {
			model.modifierList = response.modifiers;
		}
		if (response.resources != null) {
			model.gameResourceList = response.resources;
		}
		if (response.knowledges != null) {
			model.knowledgeList = response.knowledges;
		}
		if (response.units != null) {
			model.unitList = response.units;
		}
		if (response.missions != null) {
			model.missionList = response.missions;
		}
		if (response.artifacts != null && !response.artifacts.isEmpty()) {
			model.artifactList = response.artifacts;
		}
		if (response.artifactPatterns != null && !response.artifactPatterns.isEmpty()) {
			model.artifactPatternList = response.artifactPatterns;
		}
		if (response.buffs != null && !response.buffs.isEmpty()) {
			model.buffList = response.buffs;
		}
		if (response.upgrades != null && !response.upgrades.isEmpty()) {
			model.habitatUpgradeList = response.upgrades;
		}
	}

	/**
	 * Builds session state without any network traffic; authenticate opens the connection later.
	 * The tick receiver calls updateSession for background updates and is registered with the
	 * context's receiver registry, which disconnect later empties.
	 */
	protected BkSession(BkActivity activity) {
		this.context = activity.getBkContext();
		player = new Player();
		worldConfig = context.worldProvider.getCurrentWorld();
		// First forced full refresh ten minutes from now; until then requestStream may ask for
		// partial data.
		Calendar next = Calendar.getInstance();
		next.add(Calendar.MINUTE, 10);
		nextRefresh = next.getTime();

		tickReceiver = new SessionTickReceiver(new SessionTickReceiver.OnUpdateListener() {
			@Override
			public void onUpdate(Map notifications) throws NetworkException {
				if (DebugMemoryController.isBackgroundRequestToasts(context)) {
					DebugMemoryController.sendToast(context, "Performing background update");
				}
				BkSession.this.updateSession(notifications);
			}
		}, activity);
		context.receiverRegistry.register(tickReceiver);

		gameModel = new GameModel();

		loggedIn = false;

		database = new GameDatabase();

		translations = new TranslationManager(context);

		tutorial = new TutorialManager(context);

		mapCache = new TileMap(context);

		ownerCache = new OwnerCache(context);

		notifier = new UnitCountMap(context);

		// Added to the tick receiver by scheduleNextTick for the next transit arrival; on start it
		// broadcasts the transit tab so transit views refresh.
		tickListener = new LifecycleListener() {
			@Override
			public void onStart() {
				Controller.broadcastUpdate(context, TAB_TRANSIT);
			}

			@Override
			public void onStop() {
			}
		};

		// Local broadcasts with this action trigger onSessionUpdate; leaveSession removes the
		// receiver.
		IntentFilter intentFilter = new IntentFilter("com.dorrefen.bk:SessionUpdate");
		LocalBroadcastManager.getInstance(context).registerReceiver(sessionUpdateReceiver, intentFilter);
	}

	/**
	 * Creates the session, publishes it on the context and the activity, and logs in. The session
	 * is assigned before authenticate, so both still hold it when login throws. A database
	 * listener resets the chat on the UI thread whenever the player's alliance changes.
	 */
	public static void openSession(final BkActivity activity) throws NetworkException {
		BkSession session = new BkSession(activity);
		final BkContext context = activity.getBkContext();
		context.session = session;
		activity.session = session;

		session.database.addEventListener(IDatabase.IOnEventListener.Event.OUR_PLAYER_HAS_CHANGED_ALLIANCE,
				new IDatabase.IOnEventListener() {
			@Override
			public void onEvent() {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ChatManager.reset(context);
					}
				});
			}
		});

		session.authenticate();
	}

	/** Parses the plist from the server response and applies it to the session. */
	private StartupGameData sendRequestParsed(final String url,
	                                   final Map parameters,
	                                   final List updatedTabs) throws NetworkException {

		// Everything in the try, applyResponse included, is guarded: a NetworkClientCommand passes
		// through unchanged, any other Exception becomes a PARSING NetworkException, and an
		// OutOfMemoryError is turned into a client command.
		InputStream inputStream = requestStream(url, parameters);
		try {
			// Debug switch that makes the next request fail with OutOfMemoryError once; it is
			// cleared before throwing, so only one request is affected.
			if (DebugMemoryController.isForceOutOfMemoryOnNextRequest(context)) {
				DebugMemoryController.setForceOutOfMemoryOnNextRequest(context, false);
				throw new OutOfMemoryError(); //show memory recovery
			}
			// applyResponse appends the changed tabs to this list, so callers can read it after
			// the call returns.
			return applyResponse(StartupGameData.parse(BinaryPropertyListParser.parse(inputStream)), updatedTabs);
		}
		catch (final NetworkClientCommand e) { throw e; }
		catch (final Exception e) {
			throw new NetworkException(e, NetworkException.Type.PARSING);
		}
		//let the app clean up its memory and restart
		catch (OutOfMemoryError e) {
			DeviceProfile deviceProfile = context.deviceProfile;

			// The command's action starts at 1. It gains 4 (total 5) when the device profile is
			// already at NO_MEMORY, which also resets the profile to NORMAL. Otherwise it gains 2
			// (total 3) and the profile is lowered one step.
			ClientCommand cc = new ClientCommand();
			cc.action = 1;
			if (deviceProfile.getMemorySpec() == IDeviceProfile.MemorySpec.NO_MEMORY) {
				cc.action |= 4;
				cc.message = context.getString(R.string.the_data_storage_is_full_please_close_all_other_running_apps_and_start_the_app_again);
				deviceProfile.setMemorySpec(IDeviceProfile.MemorySpec.NORMAL);
			}
			else {
				cc.action |= 2;
				cc.message = context.getString(R.string.the_data_storage_is_almost_full_a_data_cleaning_is_carried_out);
				deviceProfile.downgradeMemorySpec();
			}
			throw new NetworkClientCommand(cc, context.getString(R.string.low_memory));
		}

	}

	/*
       Sends a request to the server (at url) for the given tabs (containing ObType constants).
    */
	private StartupGameData sendRequest(String url, Map parameters, String... updatedTabs)
		throws NetworkException {
		// Copies the varargs into an ArrayList because applyResponse appends to the list, which a
		// fixed-size Arrays.asList list would reject.
		return sendRequestParsed(url, parameters, new ArrayList<String>(Arrays.asList(updatedTabs)));
	}

	/*
     Sends a request to the server that updates the player tab. Processes the result
  */
	public StartupGameData sendPlayerRequest(String endpoint, Map parameters)
		throws NetworkException {
		// Most game actions come through here; since the list is not TAB_NONE alone, applyResponse
		// broadcasts the changed tabs itself.
		return sendRequest(endpoint, parameters, TAB_PLAYER);
	}

    /**
     * Storage key for a cached model: the server version, an underscore and the device key.
     * Version "42" gives "42_" followed by the key, so models of different versions are stored
     * apart.
     */
    private String gameModelKey(String version){
    	return version+"_"+context.getDeviceKey();
	}

    /**
     * Turns any client command from the server into a thrown NetworkClientCommand, so a caller
     * never continues past a response that carried one. A terminating command first cancels and
     * resets the tick receiver so no background update follows.
     */
    private void handleClientCommand(ClientCommand command) {
        if (command != null) {
            if(command.isTerminating()) {
                tickReceiver.cancel();
                tickReceiver.reset();
            }
            throw new NetworkClientCommand(command);
        }
    }

	/**
	 * Shared by the transport, attack, defense and typed transit starters. With an existing
	 * transit its id is sent to synchronizeTransit; otherwise the transit type is sent to
	 * startTransit. Units and resources are formatted with Strings.formatIntMap, and
	 * addTransitParams adds the habitat ids and the optional earliest arrival.
	 */
	private void startOrSyncTransit(int sourceHabitatId, int targetHabitatId, int type,
		SparseIntArray units, SparseIntArray resources, Transit transit,
		Date earliestArrivalTime) throws NetworkException {

		Map parameters = new HashMap();

		//If we have an existing transit, we synchronize it
		if (transit != null) {
			parameters.put("transitID", transit.getId());
		}
		else {
			parameters.put("transitType", String.valueOf(type));
		}
		parameters.put("unitDictionary", Strings.formatIntMap(units));
		parameters.put("resourceDictionary", Strings.formatIntMap(resources));
		addTransitParams(sourceHabitatId, targetHabitatId, earliestArrivalTime, parameters);
		if (transit != null) {
			sendPlayerRequest(REQUEST_ENDPOINT_TRANSIT_ACTION + "synchronizeTransit", parameters);
		}
		else {
			sendPlayerRequest(REQUEST_ENDPOINT_TRANSIT_ACTION + "startTransit", parameters);
		}
	}

	/**
	 * Keeps at most one bundle per notification type, holding the earliest time seen. A new bundle
	 * starts with time and type -1, so the first call always fills it. A later call replaces time,
	 * type and parameters when the stored time is greater than the new time minus
	 * serverTimeOffset. With an offset of 0, times 500 then 300 leave 300, and 300 then 500 also
	 * leave 300.
	 */
	private void putNotification(SparseArray notifications, long time, int type, Map params) {
		Bundle oldBundle = (Bundle) notifications.get(type, null);

		Bundle newBundle;
		if (oldBundle == null) {
			newBundle = new Bundle();
			newBundle.putLong("time", -1L);
			newBundle.putInt("type", -1);
		}
		else {
			newBundle = oldBundle;
		}

		if (newBundle.getLong("time") == -1L || newBundle.getLong("time") > time - serverTimeOffset) {
			newBundle.putLong("time", time);
			newBundle.putInt("type", type);
			// Only String, Integer, Float and Double values are copied into the bundle; values of
			// any other type are left out.
			if (params != null) {
				Iterator iterator = params.entrySet().iterator();

				// The outer loop runs once: the inner loop drains the iterator, then break leaves.
				while (true) {
					while (iterator.hasNext()) {
						Map.Entry entry = (Map.Entry) iterator.next();
						String key = (String) entry.getKey();
						Object value = entry.getValue();
						if (value instanceof String) {
							newBundle.putString(key, (String) value);
						}
						else if (value instanceof Integer) {
							newBundle.putInt(key, ((Integer) value).intValue());
						}
						else if (value instanceof Float) {
							newBundle.putFloat(key, ((Float) value).floatValue());
						}
						else if (value instanceof Double) {
							newBundle.putDouble(key, ((Double) value).doubleValue());
						}
					}
					break;
				}
			}
		}

		notifications.put(type, newBundle);
	}

	/**
	 * True only when a stored version exists and equals the given one; a null stored version never
	 * matches.
	 */
	private boolean isServerVersion(String version) {
		String current=getServerVersion();
        return current != null && current.equals(version);
	}

	/** Ends the server connection */
	private synchronized void disconnect() {
		loggedIn = false;

		// Unregistering all receivers also removes the tick receiver, which stops background
		// updates for this session.
		context.receiverRegistry.unregisterAll();
		loggedIn = false;

		// Reads the field once, resets that client and clears the field, so requestStream answers
		// later calls with its local logout command.
		BaseHttpClient connection = this.connection;
		if (connection != null) {
			connection.reset();
			this.connection = null;
		}
	}

	/** Performs the request (url, params) and builds the reports from the response, sorted by date. */
	private ArrayList requestReports(final String endpoint, final Map params)
		throws NetworkException {
		// Unlike sendRequestParsed, the response does not go through applyResponse; besides the
		// reports, only the client command and the unread report count are taken from it.
		InputStream inputStream = requestStream(endpoint, params);
		final StartupGameData response;
		try {
			response = StartupGameData.parse(BinaryPropertyListParser.parse(inputStream));
		}
		catch (Exception e) {
			AppLogger.logSevere(TAG, "Exception when requesting reports", e);
			throw new NetworkException(e, NetworkException.Type.PARSING);
		}

		handleClientCommand(response.clientCommand);

		// A negative count means the response carried none, so the previous value stays.
		if (response.unreadReportCount >= 0) {
			unreadReports = response.unreadReportCount;
		}
		if (response.data != null) {
			ReportHeader[] reportHeaders = response.data.reports;
			final ArrayList reports = new ArrayList(reportHeaders.length);
			for (ReportHeader reportHeader : reportHeaders) {
				Report model = new Report();
				model.fill(reportHeader, response.data, this);
				reports.add(model);
			}
			//sort reports by date
			Collections.sort(reports, new Comparator<Report>() {
				@Override
				public int compare(Report report1, Report report2) {
					try {
						// The arguments are swapped so the newest report comes first; an exception
						// while comparing is logged and counts as equal so the sort continues.
						return report2.getDate().compareTo(report1.getDate());
					}
					catch (Exception e) {
						AppLogger.logError(BkSession.class.getName(), "Exception sorting.", e);
						return 0;
					}
				}
			});
			return reports;
		}
		else {
			// No data gives an empty list rather than null.
			return new ArrayList(0);
		}
	}

	/**
	 * When the response carries advCluster, it becomes the rendering flag read by
	 * isRenderingEnabled and is pushed to the game view at once; an absent value keeps the last
	 * one.
	 */
	private void applyEnabledFlag(StartupGameData data) {
		if (data.advCluster != null) {
			enabled = data.advCluster;
			context.getGameView().setEnabled(enabled);
		}
	}

	/**
	 * Whether gameModel came from a valid cached copy. loginWithCache and restoreModelFromResponse
	 * write it, and it decides whether static data is read from the response and whether the model
	 * is saved.
	 */
	private boolean modelValid;

	/**
	 * Shown when the player has no habitats but has an alliance help offer. It reuses the alliance
	 * help dialog: participating posts the session's forced action, and cancelling posts a
	 * NetworkClientCommand with the no-castle question and declines the help.
	 */
	private void showNoCastleDialog(){
		DialogPresenter.instance.post(buildDialog(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				dialog.dismiss();
				DialogPresenter.instance.post(SessionAction.forcedAction());
			}
		}, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				dialog.dismiss();
				DialogPresenter.instance.post(new NetworkClientCommand("You have no castle left. Do you want to start anew?"));
				declineAllianceHelp();
			}
		}));


	}

	/**
	 * Either button dismisses the dialog and sends the matching accept or reject request.
	 */
	private void showAllianceHelpDialog() {
		DialogPresenter.instance.post(buildDialog(new  DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				dialog.dismiss();
				acceptAllianceHelp();
			}
		}, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				dialog.dismiss();
				declineAllianceHelp();
			}
		}));

	}

	/**
	 * Both alliance help dialogs share this builder, so the title, message and button labels stay
	 * the same and only the listeners differ. The dialog is not cancelable, so the player has to
	 * press a button.
	 */
	private BkDialog.Builder buildDialog(DialogInterface.OnClickListener participateListener,
			DialogInterface.OnClickListener cancelListener) {
		return new BkDialog.Builder().setCancelable(false).setTitle(R.string.alliance_help_popup_message_title)
				.setMessage(R.string.alliance_help_popup_message_content).setNegativeButton(R.string.cancel, cancelListener)
				.setPositiveButton(R.string.participate, participateListener);
	}

	/**
	 * Runs first in applyResponse so the database update sees the right static data. When the
	 * response names a server version other than the stored one, the cached model for that version
	 * is loaded and modelValid is recomputed. If no valid model is known, the static lists are
	 * copied from the response. gameModel is replaced only for a new version whose model is valid
	 * after this.
	 */
	private void restoreModelFromResponse(StartupGameData response) {

		GameModel newModel = null;

		boolean isNewModel = response.serverVersion != null && !isServerVersion(response.serverVersion);

		if (isNewModel) {
			newModel = loadGameModel(response.serverVersion);
			modelValid = newModel.isValid();
		}

		if (!modelValid) {
			GameModel modelToUse = newModel != null ? newModel : new GameModel();
			loadModelFromResponse(modelToUse, response);
		}

		if (isNewModel && newModel.isValid()) {
			gameModel = newModel;
		}

	}

	/**
	 * Copies the optional scalar parts of a response into the session. Each one is applied only
	 * when present (non-null, or a count of zero or more), so a partial response keeps the earlier
	 * values. Unread thread keys are only added here; setAcknowledged removes them one at a time.
	 */
	private void applyResponseDates(StartupGameData rootDict) {
		if (rootDict.worldDawn != null) {
			startDate = BkDeviceDate.fromServerTime(rootDict.worldDawn.getTime(), this);
		}

		if (rootDict.worldDusk != null) {
			endDate = BkDeviceDate.fromServerTime(rootDict.worldDusk.getTime(), this);
		}

		if (rootDict.unreadDiscussionCount >= 0) {
			unreadMessages = rootDict.unreadDiscussionCount;
		}
		if (rootDict.unreadReportCount >= 0) {
			unreadReports = rootDict.unreadReportCount;
		}

		if (rootDict.unreadThreads != null) {
			acknowledgedKeys.addAll(Arrays.asList(rootDict.unreadThreads));
		}

		if (rootDict.nextUpdateDate != null) {
			deadlineDate = rootDict.nextUpdateDate;
		}
		if (rootDict.habitatsUnderAttack != null) {
			// The old set is replaced, not merged, so habitats no longer listed stop counting as
			// under attack.
			habitatSelection = new HabitatUnderAttackSet();
			habitatSelection.merge(rootDict.habitatsUnderAttack);
		}
		if (rootDict.omittedEntities != null) {
			// Copied into a HashSet so hasFlag and scheduleNextTick can check for types such as
			// "Transit".
			ignoredTypes = new HashSet<String>(rootDict.omittedEntities);
		}

		if (rootDict.eventCount >= 0) {
			serverEventCount = rootDict.eventCount;
		}
	}

	/**
	 * Applies player-level state after the database update. Everything except the final thread-key
	 * check is skipped when the response carries a client command, which applyResponse throws
	 * afterwards.
	 */
	private void applyResponseState(StartupGameData response) {

		applyEnabledFlag(response);

		//If there's no client command
		if (response.clientCommand == null) {
			//If we have no settings yet, then the setup has not been loaded yet
			if (!settings.isLoaded()) {
				// Settings are adopted once per session: the current values are merged into the
				// server's object, then the server defaults are applied. The first player in the
				// snapshot becomes the session player, taken from the database so it shares the
				// updated objects.
				if (response.settings != null) {
					response.settings.mergeFrom(settings);
                    settings = response.settings;
					settings.applyConstants(response.defaultValues);

					ServerSnapshot snapshot = response.data;
	                if(snapshot.players!=null && snapshot.players.length!=0 && snapshot.getFirstPlayer()!=null) {
	                	player = (Player) database.getPlayer(response.data.getFirstPlayer().id);
	                }
	                else {
						//incomplete data from the server: force a new login
	                	ClientCommand cc = new ClientCommand();
	                	// A local client command with action 5 and a non-localized message;
	                	// handleClientCommand throws it, which ends this response.
	                	cc.action = 5;
	                	cc.message = "Received incomplete data from the server. Please login again.";
	                	cc.isLocalized = false;
						handleClientCommand(cc);
	                }
				}
			}

			//sort the habitats
			HabitatList habitats = player.getHabitats();
			// Sorting follows the order saved in preferences and runs on every response, so new
			// habitats take their place.
			habitats.initSorting(context, HabitatsSorter.fromPreferences(context));

			player.getArtifacts().initialize(context);

			// Two responses with different server versions in one session abort with a
			// NetworkClientCommand; the first response only records its version.
			if (lastVersion != null && response.serverVersion != null && !lastVersion.equals(response.serverVersion)) {
				throw new NetworkClientCommand("New server version");
			}
			if (response.serverVersion != null) {
				lastVersion = response.serverVersion;
			}

			if (response.responseTimestamp != null) {
				// The response timestamp becomes the base for the next partial request.
				updateSince = response.responseTimestamp;

				if (response.data != null && response.data.transits != null && response.transitUpdateId != -1) {
					partialUpdateSince = response.responseTimestamp;
				}
			}
			// A new refresh deadline is set after every response when partial updates are off, and
			// once per full response when they are on; requestStream sets firstSync again whenever
			// it asks for full data.
			if (!settings.partialUpdatesEnabled || (response.responseTimestamp != null && firstSync)) {
				// Update the next refresh stamp for the next background update
				scheduleNextUpdate(response.sessionTimeout);
				firstSync = false;
			}

			if (response.vacationStartDate != null) {
				player.setVacationEnd(BkDeviceDate.fromServerTime(response.vacationStartDate.getTime(), this));
			}

		}

		// Runs even for client-command responses: without player data the unread thread keys are
		// dropped, so the forum counter does not linger.
		if (!player.hasData() && !acknowledgedKeys.isEmpty()) {
			acknowledgedKeys.clear();
		}
	}

	/**
	 * The request runs as a NetworkTask posted to DialogPresenter, not inside the button listener,
	 * and sends the player's id.
	 */
	private void acceptAllianceHelp() {
		DialogPresenter.instance.post(new NetworkTask() {
			@Override
			public void execute() throws NetworkException {
				new AllianceHelpApi(BkSession.this).acceptAllianceHelp(BkSession.this.player.getId());
			}
		});
	}

	private void declineAllianceHelp() {
		DialogPresenter.instance.post(new NetworkTask() {
			@Override
			public void execute() throws NetworkException {
				new AllianceHelpApi(BkSession.this).rejectAllianceHelp(BkSession.this.player.getId());
			}
		});
	}

	/**
	 * Notified by upgradeBuilding, buildUnit, researchKnowledge, executeMission,
	 * startTransitAttack and setArtifactPattern before their requests are sent; leaveSession
	 * resets it.
	 */
	public TutorialManager tutorial;

	public boolean isLoggedIn() {
		return loggedIn;
	}

	/**
	 * Set to true only after the token request and the login have both returned; disconnect clears
	 * it.
	 */
	private boolean loggedIn;

	/** Load the translation-file as plist from the server */
	public Pair loadTranslation(final String translationType) throws NetworkException {
		// The answer is either a dictionary holding the file's bytes under the translation type,
		// or a command response, and only the latter is parsed as StartupGameData. The method
		// returns the current server version with the bytes, or null when no data came back and no
		// client command was thrown.
		Map postData = new HashMap();
		postData.put("type", translationType);
		InputStream in = requestStream(REQUEST_ENDPOINT_TRANSLATION_ACTION + "translationFile",
			postData);
        CommandResponse result=null;
		final NSData data;
		try {
			final NSDictionary dict = (NSDictionary) BinaryPropertyListParser.parse(in);
			data = (NSData) dict.get(translationType);
            if(data==null) {
				result = StartupGameData.parse(dict);
            }
		}
		catch (final Exception e) {
			throw new NetworkException(e, NetworkException.Type.PARSING);
		}

		if (result != null) {
			handleClientCommand(result.clientCommand);
	    }

		if (data != null) {
			return new Pair<>(getServerVersion(), data.bytes());
		}
		else {
			return null;
		}
	}

	/** Loads the public information of a player and stores it in the database. */
	public PublicPlayer loadPlayerInfo(final int playerId) throws NetworkException {

		final Map params = new HashMap();
		params.put("id", String.valueOf(playerId));
		InputStream inputStream = requestStream(REQUEST_ENDPOINT_PROFILE_ACTION
			+ "playerInformation", params);
		final StartupGameData response;
		try {
			response = StartupGameData.parse(BinaryPropertyListParser.parse(inputStream));
		}
		catch (final Exception e) {
			throw new NetworkException(e, NetworkException.Type.PARSING);
		}

		handleClientCommand(response.clientCommand);
		// The whole response goes into the database, and the player is then read back from it, so
		// the caller gets the database's shared instance; a response without data returns null.
		if (response.data != null) {
			database.update(response, this, gameModel);
			return database.getPlayer(playerId);
		}
		else {
			return null;
		}
	}

	/**
	 * Returns the ranking parsed from the search response; a client command is thrown before
	 * anything is returned.
	 */
	public List searchAlliance(String name) throws NetworkException {
		Map params = new HashMap();
		params.put("name", name);

		InputStream inputStream = requestStream(REQUEST_ENDPOINT_ALLIANCE_ACTION + "search", params);
		final AllianceRankingList response;
		try {
			response = AllianceRankingList.fromPlist(BinaryPropertyListParser.parse(inputStream));
		}
		catch (Exception e) {
			AppLogger.logSevere(TAG, "Exception when requesting find alliance ranking", e);
			throw new NetworkException(e, NetworkException.Type.PARSING);
		}
		if (response.clientCommand != null) {
			handleClientCommand(response.clientCommand);
		}
		return response.ranking;
	}

	/**
	 * Parameters for a login with name and password; facebookParams and googleParams build the
	 * same map with an access token in place of the credentials.
	 */
	private Map loginParams(WorldConfig config,String loginname, String password){
		Map params = new HashMap();
		params.put(REQUEST_DATA_KEY_WORLD_ID,config.worldId);
		params.put("login", loginname);
		params.put("password", password);
		return params;
    }

	private Map facebookParams(WorldConfig config,String facebookAccessToken){
		Map params = new HashMap();
		params.put(REQUEST_DATA_KEY_WORLD_ID,config.worldId);
		params.put("facebookAccessToken", facebookAccessToken);
		return params;
	}

	private Map googleParams(WorldConfig config,String googleAccessToken){
		Map params = new HashMap();
		params.put(REQUEST_DATA_KEY_WORLD_ID,config.worldId);
		params.put("googleAccessToken", googleAccessToken);
		return params;
	}

	/** Returns the stored game model with the specified version number. */
	private GameModel loadGameModel(String serverV) {
        String gkey=gameModelKey(serverV);
        AppLogger.logInfo(TAG,"gameModel load from device:"+gkey);
        // Callers call isValid on the result before using it as the game model.
        return GameModel.load(context, gkey);
	}

	/** Stores a server version in SharedPreferences.  Use a null version to clear the stored server
	 *  version.*/
	private void storeServerVersion(String version) {
		SharedPreferences sharedPrefs = context.getPreferences();
		SharedPreferences.Editor editor = sharedPrefs.edit();
		if (version == null) {
			// Removing the key makes getServerVersion return null at the next login, so
			// loginWithCache skips the cache.
			editor.remove(SERVER_VERSION_KEY).apply();
		}
		else {
			editor.putString(SERVER_VERSION_KEY, version).apply();
			AppLogger.setServerVersion(version);
		}
		// The in-memory model carries the same version, so getServerVersion can read it without
		// touching preferences.
		if (gameModel != null) {
			gameModel.version = version;
		}
	}

	/**
	 * Starts every notification parameter map with the habitat and world names, and callers add
	 * their own keys. The double-brace form creates an anonymous HashMap subclass that captures
	 * both names.
	 */
	private Map habitatParams(final String worldName, final String habitatName) {
		return new HashMap<String, Object>(2) {
			{
				put("habitatName", habitatName);
				put("worldName", worldName);
			}
		};
	}

	/**
	 * Prefers the version on the in-memory model; only when that is missing does it read
	 * preferences and copy the result onto the model. The result, possibly null, is also passed to
	 * the logger.
	 */
	public String getServerVersion() {
		GameModel model = gameModel;
		String version;
		if (model == null || (version = model.version) == null) {
			version = context.getPreferences().getString(SERVER_VERSION_KEY, null);
			if (gameModel != null) {
				gameModel.version = version;
			}
		}
		AppLogger.setServerVersion(version);
		return version;
	}

	/** Opens the connection, requests the token and logs in. */
	private void authenticate() throws NetworkException {
		URL wUrl;
		//The world url
		try {
			// A malformed world URL is reported as a NETWORK error before any connection exists.
			wUrl = new URL(worldConfig.url);
		}
		catch (MalformedURLException e) {
			throw new NetworkException(e, NetworkException.Type.NETWORK);
		}
		// All later requests go through this connection; while it is null, requestStream answers
		// with a local logout command.
		connection = new ServerRequest(context, wUrl, context.getHttpClient());
		// Collect params
		WorldConfig wConfig = worldConfig;

		AppLogger.setWorldId(wConfig.worldId);

		// The text "null" stays as the language when reading the locale fails.
		String locale = "null";
		try {
			locale = context.getResources().getConfiguration().locale.toString();
		}
		catch (Exception ignored) {
			 //no point in interrupting for this error
		}
		AppLogger.setUserLanguage(locale);

		Map params;
		AccountManager am = context.accountManager;
		// The account type picks the credentials: an access token for the two token types,
		// otherwise login and password. The auth extras are merged last and can override any of
		// them.
		if (AccountManager.Type.FACEBOOK.equals(am.getType())) {
			params = facebookParams(wConfig, am.getFacebookAccessToken());
		}
		else if (AccountManager.Type.GOOGLEPLUS.equals(am.getType())) {
			params = googleParams(wConfig, am.getGoogleAccessToken());
		}
		else {
			params = loginParams(wConfig, am.getLogin(), am.getPassword());
		}
		params.putAll(am.getAuthExtras());

		//get auth token, then login
		requestToken(params);

		// Login runs only after the token request succeeds, and loggedIn is set only when both
		// return without throwing.
		loginWithCache();
        loggedIn = true;
	}

	/** Requests a login token with the given parameters. */
	private void requestToken(Map parameters) throws NetworkException {
		// Only a client command is read from the token response, and handleClientCommand throws if
		// one is present.
		final CommandResponse response;
		InputStream inputStream = requestStream(REQUEST_ENDPOINT_LOGIN_ACTION + "token", parameters);
		try {
			response = CommandResponse.parse(BinaryPropertyListParser.parse(inputStream));

		}
		catch (final Exception e) {
			throw new NetworkException(e, NetworkException.Type.PARSING);
		}
		handleClientCommand(response.clientCommand);
	}

	/** sets the refresh-time for the next automatic Update.
	 * @param transitDelay the ticktime in seconds from the server
	 */
	protected void scheduleNextUpdate(double transitDelay) {
		// Takes half plus a quarter of the truncated seconds using shifts: 600.9 becomes 600, then
		// 300 + 150 = 450 seconds. Odd remainders are dropped, so 7 gives 3 + 1 = 4.
		int delay = (int) transitDelay;
		//only use part to wait for user update
		delay = (delay >> 1) + (delay >> 2);
		Calendar nextUpdate = Calendar.getInstance();
		nextUpdate.add(Calendar.SECOND, delay);
		// requestStream uses this to decide on a full refresh, and scheduleNextTick uses it as a
		// candidate date.
		nextRefresh = nextUpdate.getTime();
	}

	/** Request a map for the specified rect from the server. */
	public void requestMap(Rect mapRect) throws NetworkException {
		// Sends the rectangle as height, width, left and top; the response refreshes both the
		// player and the map tabs.
		Map params = new HashMap();
		params.put("mapHeight", String.valueOf(mapRect.height()));
		params.put("mapWidth", String.valueOf(mapRect.width()));
		params.put("mapX", String.valueOf(mapRect.left));
		params.put("mapY", String.valueOf(mapRect.top));

		sendRequest(REQUEST_ENDPOINT_MAP_ACTION + "map", params, TAB_PLAYER, TAB_MAP);
	}

	/**
	 * applyResponse invalidates the map cache after every response it applies.
	 */
	private TileMap mapCache;
	private OwnerCache ownerCache;

	public void downloadTile(String id) throws NetworkException {

		// Fetches one map tile as JSONP from the world's map URL and merges it into the tile
		// already held in the database's tile collection. The Gson instance registers both
		// adapters, so rectangles and habitat arrays are read through them.
		Gson b = new GsonBuilder()
			.registerTypeAdapter(Rect.class, new RectAdapter())
			.registerTypeAdapter(HabitatTile.class, new HabitatArrayAdapter())
			.create();

		final PoliticalMapTileCollection tiles = database.getMapTiles();

		URL wUrl;
		try {
			wUrl = new URL(worldConfig.mapUrl);
		}
		catch (MalformedURLException e) {
			throw new NetworkException(e, NetworkException.Type.NETWORK);
		}
		JsonRequest connection = new JsonRequest(wUrl, "", null, context.getDeviceKey());
		JsonReader jr;
		try {
			// Tile ids become paths such as "/x.jtile" for id "x"; JsonpReader wraps the reader
			// before Gson parses it.
			String tileUrl = String.format("/%s.jtile", id);
			jr = new JsonReader(
				new JsonpReader(connection.fetchReader(tileUrl, new HashMap())));
			HabitatTile ntile = (HabitatTile) b.fromJson(jr, HabitatTile.class);
		    HabitatTile tile = tiles.get(id);
			// Only a tile already in the collection is updated, and a null parse result clears its
			// entries; after resolving against the map settings it gets state 11.
			if (tile != null) {
				tile.setEntries(ntile == null ? null : ntile.getEntries());
				tile.resolve(this, context.accountManager.getMapSettings());
				tile.setState(11);
			}
			// The reader is closed on this path only.
			jr.close();
		}
		catch (NetworkException e) {
			// A network failure also ends with state 11, but with no entries.
			HabitatTile tile = tiles.get(id);
			if (tile != null) {
				tile.setEntries(null);
				tile.setState(11);
			}
		}
		catch (Exception e) {
			// Any other failure, such as a parse error, sets state 10 on the cached tile and keeps
			// its entries.
			if (tiles.contains(String.valueOf(id))) {
				HabitatTile cachedTile = tiles.get(String.valueOf(id));
				cachedTile.setState(10);
			}
		}
	}

	public TileMap getMapCache() {
		return mapCache;
	}

	public OwnerCache getOwnerCache() {
		return ownerCache;
	}

	/**
	 * Updated with the context after every applied response.
	 */
	private final UnitCountMap notifier;

	/**
	 * Create a new thread on the forum with a topic and a first message.
	 */
	public void createForumThread(String topic, String message) throws NetworkException {
		Map params = new HashMap();
		params.put("topic", topic);
		params.put("content", message);
		sendRequest(REQUEST_ENDPOINT_FORUM_ACTION + "createForumThread", params, TAB_FORUM);
	}

	/**
	 * Search a list of players matching the nick
	 */
	public List searchPlayers(final String nick) throws NetworkException {
		Map params = new HashMap();
		params.put("nick", nick);

		InputStream inputStream = requestStream(REQUEST_ENDPOINT_PROFILE_ACTION + "search", params);
		final PlayerRankingList response;
		try {
			response = PlayerRankingList.fromPlist(BinaryPropertyListParser.parse(inputStream));
		}
		catch (Exception e) {
			throw new NetworkException(e, NetworkException.Type.PARSING);
		}
		handleClientCommand(response.clientCommand);

		return response.ranking;
	}

	public List loadPlayerRanking(int start, int end) throws NetworkException {
		Map params = new HashMap();
		params.put("start", String.valueOf(start));
		params.put("end", String.valueOf(end));

		InputStream inputStream = requestStream(REQUEST_ENDPOINT_PROFILE_ACTION + "showRankingV2", params);
		final PlayerRankingList response;
		try {
			response = PlayerRankingList.fromPlist(BinaryPropertyListParser.parse(inputStream));
		}
		catch (Exception e) {
			AppLogger.logSevere(TAG, "Exception when requesting player ranking", e);
			throw new NetworkException(e, NetworkException.Type.PARSING);
		}
		handleClientCommand(response.clientCommand);
		return response.ranking;
	}

	/*
      Changes the users alliance's data
   */
	public void changeAllianceData(final String nameString, final String descriptionString)
		throws NetworkException {
		Map params = new HashMap();

		// A null argument leaves that field out of the request, so name and description can be
		// changed separately.
		if (nameString != null) {
			params.put("name", nameString);
		}
		if (descriptionString != null) {
			params.put("descriptionText", descriptionString);
		}

		sendPlayerRequest(REQUEST_ENDPOINT_ALLIANCE_ACTION + "changeAllianceData", params);
	}

	/**
	 * Invite the player to join the alliance
	 */
	public void sendInvitation(int id) throws NetworkException {
		Map params = new HashMap();
		params.put("id", String.valueOf(id));

		// Counts the invitation in the tracker before sending, so the count stays even when the
		// request fails.
		context.getTracker().increment("com.dorrefen.BKClient." + "sendInvitation", 1);
		sendPlayerRequest(REQUEST_ENDPOINT_ALLIANCE_ACTION + "sendInvitation", params);
	}

	/**
	 * Applies to join an alliance
	 */
	public void applyToAlliance(int id) throws NetworkException {
		Map params = new HashMap();
		params.put("id", String.valueOf(id));

		sendPlayerRequest(REQUEST_ENDPOINT_ALLIANCE_ACTION + "apply", params);
	}

	/** Declines an invitation to join an alliance.
	 * @param allianceId The id of the alliance. */
	public void declineInvitation(int allianceId) throws NetworkException {
		Map params = new HashMap<>();
		params.put("id", String.valueOf(allianceId));

		sendPlayerRequest(REQUEST_ENDPOINT_ALLIANCE_ACTION + "declineInvitation", params);
	}

	/**
	 * Revoke the application to join the alliance
	 */
	public void revokeApplication(int allianceId) throws NetworkException {
		Map params = new HashMap();

		params.put("id", String.valueOf(allianceId));
		sendPlayerRequest(REQUEST_ENDPOINT_ALLIANCE_ACTION + "revokeApplication", params);
	}

	/**
	 * Decline an application to join the alliance
	 */
	public void declineApplication(int id) throws NetworkException {
		Map params = new HashMap();
		params.put("id", String.valueOf(id));

		sendPlayerRequest(REQUEST_ENDPOINT_ALLIANCE_ACTION + "declineApplication", params);
	}

	/**
	 * Accept the application to join the alliance
	 */
	public void acceptApplication(int id) throws NetworkException {
		Map params = new HashMap();
		params.put("id", String.valueOf(id));

		sendPlayerRequest(REQUEST_ENDPOINT_ALLIANCE_ACTION + "acceptApplication", params);
	}

	public void cancelInvitation(int id) throws NetworkException {
		Map params = new HashMap();
		params.put("id", String.valueOf(id));

		sendPlayerRequest(REQUEST_ENDPOINT_ALLIANCE_ACTION + "cancelInvitation", params);
	}

	/**
	 * Accept an invitation to join an alliance
	 */
	public void acceptInvitation(int id) throws NetworkException {
		Map params = new HashMap();
		params.put("id", String.valueOf(id));

		sendPlayerRequest(REQUEST_ENDPOINT_ALLIANCE_ACTION + "acceptInvitation", params);
	}

	/**
	 * Decline multiple invitations at once
	 */
	public void declineInvitations(int[] allianceIdArray) throws NetworkException {
		Map params = new HashMap();
		params.put("allianceIdArray", Strings.formatIntArray(allianceIdArray));

		sendPlayerRequest(REQUEST_ENDPOINT_ALLIANCE_ACTION + "declineInvitationArray", params);
	}

	/**
	 * Dismiss a player from the alliance
	 */
	public void dismissPlayer(int id) throws NetworkException {
		Map params = new HashMap();
		params.put("id", String.valueOf(id));

		sendPlayerRequest(REQUEST_ENDPOINT_ALLIANCE_ACTION + "dismissPlayer", params);
	}

	/**
	 * Change the permissions for the player
	 */
	public void setPermission(int level, PublicPlayer p) throws NetworkException {
		Map params = new HashMap();
		params.put("permission", String.valueOf(level));
		params.put("id", String.valueOf(p.getId()));

		sendPlayerRequest(REQUEST_ENDPOINT_ALLIANCE_ACTION + "setPermission", params);
	}

	/**
	 * Leave the alliance
	 */
	public void leaveAlliance() throws NetworkException {
		Map params = new HashMap();

		sendPlayerRequest(REQUEST_ENDPOINT_ALLIANCE_ACTION + "leaveAlliance", params);
	}

	/**
	 * Disband the alliance
	 */
	public void disbandAlliance(int allianceId) throws NetworkException {
		Map params = new HashMap();
		params.put("id", String.valueOf(allianceId));

		sendPlayerRequest(REQUEST_ENDPOINT_ALLIANCE_ACTION + "disbandAlliance", params);
	}

	/**
	 * Create a new alliance with the given name
	 */
	public void createAlliance(String name) throws NetworkException {
		Map params = new HashMap();
		params.put("name", name);
		// The description is always sent empty.
		params.put("descriptionText", "");

		sendPlayerRequest(REQUEST_ENDPOINT_ALLIANCE_ACTION + "createAlliance", params);
	}

	public void postBattleClash(int habitatId) throws NetworkException {
		Map params = new HashMap();
		params.put("habitatID", String.valueOf(habitatId));

		sendPlayerRequest(REQUEST_ENDPOINT_ALLIANCE_ACTION + "postBattleClash", params);
	}

	public void postTransitClash(String transitId) throws NetworkException {
		Map params = new HashMap();
		params.put("transitID", transitId);

		sendPlayerRequest(REQUEST_ENDPOINT_ALLIANCE_ACTION + "postTransitClash", params);
	}

	public void loadClashes() throws NetworkException {
		sendPlayerRequest(REQUEST_ENDPOINT_ALLIANCE_ACTION + "clashes", new HashMap());
	}

	public void applyHabitatReservationSettings(int duration, int number) throws NetworkException {
		Map params = new HashMap();
		params.put("player", String.valueOf(player.getId()));
		params.put("habitatReservationSettingDuration", String.valueOf(duration));
		params.put("habitatReservationSettingNumber", String.valueOf(number));
		// The local settings change before the request, so they stay changed even if it fails.
		player.getReservationSettings().setDuration(duration);
		player.getReservationSettings().setCount(number);

		sendPlayerRequest(REQUEST_ENDPOINT_ALLIANCE_ACTION + "applyHabitatReservationSettings", params);
	}

	/**
	 * Set the diplomatic status to the given alliance
	 */
	public void setDiplomaticRelation(final int id, final int diplomaticValue)
		throws NetworkException {
		Map params = new HashMap();
		params.put("id", String.valueOf(id));
		params.put("diplomaticValue", String.valueOf(diplomaticValue));

		// With TAB_NONE alone, applyResponse appends the changed tabs but does not broadcast them;
		// this method broadcasts them itself and then invalidates the owner cache.
		final List updatedTabs = new ArrayList();
		updatedTabs.add(TAB_NONE);

		sendRequestParsed(REQUEST_ENDPOINT_ALLIANCE_ACTION + "setDiplomaticRelation", params, updatedTabs);
		Controller.broadcastUpdates(context, updatedTabs);
		getOwnerCache().invalidate();
	}

	public void createDiscussion(String subject,String content,Players players) throws NetworkException {
		Map params = new HashMap();
		params.put("subject", subject);
		params.put("content", content);
		int[] pids=players.getIds();
		params.put("receivingPlayerArray", Strings.formatIntArray(pids));

		sendRequest(REQUEST_ENDPOINT_DISCUSSION_ACTION + "createDiscussion", params, TAB_MESSAGE);
	}
	/**
	 * Changes the users nickname
	 */
	public String changeNickname(String nickname) throws NetworkException {
		Map params = new HashMap(1);
		params.put("nick", nickname);

		final StartupGameData response;
		// Returns the response's possibleNickname value.
		response = sendPlayerRequest(REQUEST_ENDPOINT_PROFILE_ACTION + "changeNickname", params);
		return response.possibleNickname;
	}

	/**
	 * Changes the habitat name
	 */
	public void changeHabitatName(int habitatId, String habitatName) throws NetworkException {
		Map params = new HashMap();
		params.put("name", habitatName);
		params.put("habitatID", String.valueOf(habitatId));

		sendPlayerRequest(REQUEST_ENDPOINT_HABITAT_ACTION + "changeHabitatName", params);
	}

	/**
	 * Changes the alliance report settings
	 */
	public void setReportSettings(int[] settings) throws NetworkException {
		Map params = new HashMap();
		params.put("reportSettings", Strings.formatIntArray(settings));

		// Only the client command is taken from the response; the NetworkClientCommand thrown by
		// handleClientCommand is rethrown before the generic catch can wrap it.
		InputStream inputStream = requestStream(REQUEST_ENDPOINT_ALLIANCE_REPORT_ACTION
			+ "setReportSettings", params);
		try {
			StartupGameData response = StartupGameData.parse(BinaryPropertyListParser.parse(inputStream));
			handleClientCommand(response.clientCommand);
		}
		catch (final NetworkClientCommand e) { throw e; }
		catch (final Exception e) {
			throw new NetworkException(e, NetworkException.Type.PARSING);
		}
	}

	public int[] loadReportSettings() throws NetworkException {
		InputStream inputStream = requestStream(REQUEST_ENDPOINT_ALLIANCE_REPORT_ACTION
			+ "reportSettings", new HashMap(0));
		try {
			// Returns the settings array from the response; no client command check is made here.
			ReportSettings reportSettings = ReportSettings.fromPlist(BinaryPropertyListParser.parse(inputStream));
			return reportSettings.settings;
		}
		catch (Exception e) {
			throw new NetworkException(e, NetworkException.Type.PARSING);
		}
	}

	/**
	 * Removing a key lowers getAcknowledgedCount, which the next response compares against to
	 * decide on a forum broadcast.
	 */
	public void setAcknowledged(String key) {
		acknowledgedKeys.remove(key);
	}

	public boolean hasAcknowledgedKey(String key) {
		return acknowledgedKeys.contains(key);
	}

	/** Create a new forum message as an answer in a forum thread. */
	public void createForumMessage(String threadIdentifier, String message) throws NetworkException {

		Map params = new HashMap();
		params.put("id", threadIdentifier); //The key of the parent forum thread
		params.put("content", message);

		final List updatedTabs = new ArrayList();
		updatedTabs.add(TAB_NONE);
		// The forum tab is added after the request so the broadcast below always covers it. The
		// broadcast happens only for a locally cached thread, whose messages are cleared first so
		// they are loaded again.
		sendRequestParsed(REQUEST_ENDPOINT_FORUM_ACTION + "createForumMessage", params, updatedTabs);

		ForumThread forumThread = database.getForumThread(threadIdentifier);
		if (!updatedTabs.contains(TAB_FORUM)) {
			updatedTabs.add(TAB_FORUM);
		}
		if (forumThread != null) {
			forumThread.clearMessages();
			Controller.broadcastUpdates(context, updatedTabs);
		}
	}

	/** Marks the specified forum thread as closed or open. */
	public void setForumThreadClosed(String id, boolean isClosed) throws
	NetworkException
	{
		Map params = new HashMap();
		params.put("id", id);
		// The flag is sent as "1" or "0".
		params.put("closed", isClosed ? "1" : "0");
	  sendRequest(REQUEST_ENDPOINT_FORUM_ACTION+"setForumThreadClosed", params,
			  TAB_FORUM, TAB_PLAYER);
	}

	/*
	  Deletes the forum threads with the given ids
   */
	public List deleteForumThreads(final String[] idArray) throws NetworkException {
		Map params = new HashMap();
		params.put("forumThreadIdArray", Strings.formatStringArrayParens(idArray));

		final List updatedTabs = new ArrayList();
		updatedTabs.add(TAB_NONE);

		// Returns the changed tabs, with TAB_FORUM always included, for the caller to broadcast.
		sendRequestParsed(REQUEST_ENDPOINT_FORUM_ACTION + "deleteForumThreads", params, updatedTabs);

		if (!updatedTabs.contains(TAB_FORUM)) {
			updatedTabs.add(TAB_FORUM);
		}

		return updatedTabs;
	}

	/**
	 * Delete all forum messages with the given ids
	 */
	public List deleteForumMessages(int[] idArray) throws NetworkException {
		Map params = new HashMap();
		params.put("forumMessageIdArray", Strings.formatIntArray(idArray));

		final List updatedTabs = new ArrayList();
		updatedTabs.add(TAB_NONE);
		sendRequestParsed(REQUEST_ENDPOINT_FORUM_ACTION + "deleteForumMessages", params, updatedTabs);

		if (!updatedTabs.contains(TAB_FORUM)) {
			updatedTabs.add(TAB_FORUM);
		}
		return updatedTabs;
	}

	/*
      Deletes the forum thread with the given id
   */
	public List deleteForumThread(String threadId) throws NetworkException {
		Map params = new HashMap();
		params.put("id", threadId);

		final List updatedTabs = new ArrayList();
		updatedTabs.add(TAB_NONE);

		//Request deletion
		sendRequestParsed(REQUEST_ENDPOINT_FORUM_ACTION + "deleteForumThread", params, updatedTabs);

		if (!updatedTabs.contains(TAB_FORUM)) {
			updatedTabs.add(TAB_FORUM);
		}
		return updatedTabs;
	}

	/**
	 * Fetches the message titles from the server
	 */
	public List fetchMessageTitles() throws NetworkException {

		final Map params = new HashMap();
		final List updatedTabs = new ArrayList();
		updatedTabs.add(TAB_NONE);

		sendRequestParsed(REQUEST_ENDPOINT_MESSAGE_ACTION + "messageTitleArray", params,
			updatedTabs);

		// Marks the database clean after the titles are applied; the caller gets the tab list to
		// broadcast.
		database.markClean();

		return updatedTabs;
	}

	public Pair releaseFromDiscussion(final String discussionId, final int[] idArray)
		throws NetworkException {
		Map params = new HashMap();

		params.put("discussionId", discussionId);
		if (idArray != null) {
			String content = Strings.formatIntArray(idArray);
			params.put("playerIDArray", content);
		}

		// The release is complete when no player ids are given or the ids include the player; only
		// then is the discussion removed locally, before the request is sent. Ids {3, 8} with own
		// id 8 give true.
		boolean complete = idArray == null || ArrayUtils.contains(idArray, player.getId());

		if (complete) {
			//remove this discussion from internal data after "Release"
			database.removeDiscussion(discussionId);
		}

		final List updatedTabs = new ArrayList<>();
		updatedTabs.add(TAB_NONE);
		sendRequestParsed(REQUEST_ENDPOINT_DISCUSSION_ACTION + "releaseFromDiscussionV2", params,
			updatedTabs);
		// Unread counts are recomputed from the database after the response is applied.
		updateCounters();

		return Pair.create(updatedTabs, complete);
	}

	public List displaySystemMessage(String systemMessageId) throws NetworkException {
		Map params = new HashMap();

		params.put("systemMessageId", systemMessageId);

		final List updatedTabs = new ArrayList();
		updatedTabs.add(TAB_NONE);
		sendRequestParsed(REQUEST_ENDPOINT_SYSTEM_MESSAGE_ACTION + "displaySystemMessage", params,
			updatedTabs);

		if (!updatedTabs.contains(TAB_MESSAGE)) {
			updatedTabs.add(TAB_MESSAGE);
		}
		updateCounters();
		return updatedTabs;
	}

	public List releaseSystemMessage(String id) throws NetworkException {
		Map params = new HashMap();
		params.put("systemMessageId", id);

		final List updatedTabs = new ArrayList();
		updatedTabs.add(TAB_NONE);
		sendRequestParsed(REQUEST_ENDPOINT_SYSTEM_MESSAGE_ACTION + "releaseFromSystemMessage",
			params, updatedTabs);

		// Removed locally after the request succeeds, then the counters are recounted.
		database.getSystemMessages().removeById(id);
		updateCounters();
		return updatedTabs;
	}

	/**
	 * Deletes multiple messages
	 */
	public void releaseMessages(Messages discussions, Messages systemMessages)
			throws NetworkException {
		Map params = new HashMap();
		params.put("discussionIdArray", discussions.toIdString());
		params.put("systemMessageIdArray", systemMessages.toIdString());

		final List updatedTabs = new ArrayList();
		updatedTabs.add(TAB_NONE);
		sendRequestParsed(REQUEST_ENDPOINT_MESSAGE_ACTION + "releaseFromMessageArray", params,
			updatedTabs);

		// Counters are recounted before the local discussions and system messages are removed; the
		// message tab is then broadcast here.
		updateCounters();

		database.removeDiscussions(discussions);
		database.removeSystemMessages(systemMessages);

		if (!updatedTabs.contains(TAB_MESSAGE)) {
			updatedTabs.add(TAB_MESSAGE);
		}

        Controller.broadcastUpdates(context, updatedTabs);
	}

	/** Recounts the unread discussions and system messages */
	public void updateCounters() {
		// Replaces any count the server sent with the local sum: 2 unread discussions and 1 unread
		// system message give 3.
		unreadMessages = database.getDiscussions().getUnreadCount() + database.getSystemMessages().getUnreadCount();
	}

	/**
	 * Asks for a reservation of the given habitat
	 */
	public void makeInquiry(int habitatId) throws NetworkException {
		Map params = new HashMap();
		params.put("player", String.valueOf(player.getId()));
		params.put("habitatID", String.valueOf(habitatId));

		sendPlayerRequest(REQUEST_ENDPOINT_HABITAT_RESERVATION_ACTION + "makeInquiry", params);
	}

	/** Accepts a reservation */
	public void acceptReservation(int id) throws NetworkException {
		changeReservationStatus(id, HabitatReservation.Type.ACCEPTED.id);
	}

	/** Declines a reservation */
	public void declineReservation(int id) throws NetworkException {
		changeReservationStatus(id, HabitatReservation.Type.DECLINED.id);
	}

 /**
	  * Change a reservation status
	  */
	 private void changeReservationStatus(int id, int status) throws NetworkException {
		 Map params = new HashMap();
		 params.put("player", String.valueOf(player.getId()));
		 params.put("habitatReservationID", String.valueOf(id));
		 params.put("status", String.valueOf(status));

		 // The response refreshes the external player tab.
		 sendRequest(REQUEST_ENDPOINT_HABITAT_RESERVATION_ACTION + "changeStatusOfEntry", params,
				 TAB_EXTERNAL_PLAYER);
	  }

	/** Deletes the reservations with the given ids */
	public void deleteReservations(int[] ids) throws NetworkException {
		Map params = new HashMap();
		params.put("player", String.valueOf(player.getId()));
		params.put("habitatReservationIDArray", Strings.formatIntArray(ids));

		sendPlayerRequest(REQUEST_ENDPOINT_HABITAT_RESERVATION_ACTION + "deleteEntries", params);
	}

	/**
	 * Adds an entry to a discussion
	 */
	public void addDiscussionEntry(String discussionId, String content) throws NetworkException {
		Map params = new HashMap();
		params.put("discussionId", discussionId);
		params.put("content", content);

		sendRequest(REQUEST_ENDPOINT_DISCUSSION_ACTION + "addDiscussionEntry", params, TAB_MESSAGE);
	}

	public void addDiscussionMembers(final String discussionId, Set playerIds)
		throws NetworkException {
		Map params = new HashMap();
		params.put("discussionId", discussionId);
		params.put("playerIDArray", Strings.formatCollection(playerIds));

		sendRequest(REQUEST_ENDPOINT_DISCUSSION_ACTION + "addDiscussionMembers", params, TAB_MESSAGE);
	}

	/**
	 * Upgrade a building
	 *
	 * @param haibtatId      Habitat id
	 * @param paymentGranted
	 * @param building       the building that should be upgraded
	 * @param paymentAmount  amount for instant payment - or -1 to skip payment
	 */
	public void upgradeBuilding(final int haibtatId, final boolean paymentGranted,
	                            final Building building, final int paymentAmount)
			throws NetworkException {
		Map params = new HashMap();
		params.put("habitatID", String.valueOf(haibtatId));
		params.put("paymentGranted", String.valueOf(paymentGranted));
		params.put("primaryKey", String.valueOf(building.primaryKey));
		// A negative payment amount leaves the parameter out, as in the other payment-taking
		// actions below; paymentGranted is always sent as "true" or "false".
		if (paymentAmount >= 0) {
			params.put("paymentAmount", String.valueOf(paymentAmount));
		}

		// The tutorial is told before the request, so it records the action even when the request
		// fails.
		tutorial.onAction(LegacyTutorialStep.Type.BUILDING, building.getIdentifier());

		sendPlayerRequest(REQUEST_ENDPOINT_HABITAT_ACTION + "upgradeBuilding", params);

	}

	/**
	 * Upgrade multiple buildings
	 *
	 * @param buildingOrders the building orders by habitat
	 * @param paymentAmount  amount for instant payment - or -1 to skip payment
	 */
	public StartupGameData upgradeBuildings(final SparseArray buildingOrders,
		final int paymentAmount) throws NetworkException {
		Map params = new HashMap();
		// Per-habitat building orders are converted to int values by formatIntValues before
		// sending.
		params.put("buildingOrderDictionary", formatIntValues(buildingOrders));
		if (paymentAmount >= 0) {
			params.put("paymentAmount", String.valueOf(paymentAmount));
		}

		return sendPlayerRequest(REQUEST_ENDPOINT_HABITAT_ACTION + "upgradeBuildings", params);
	}

	// Build Units
	public void buildUnit(final int habitatId, final boolean paymentGranted, final GameUnit unit,
		final int amount, final int paymentAmount) throws NetworkException {

		Map params = new HashMap();
		params.put("primaryKey", String.valueOf(unit.primaryKey));
		params.put("orderAmount", String.valueOf(amount));
		params.put("paymentGranted", String.valueOf(paymentGranted));
		params.put("habitatID", String.valueOf(habitatId));
		if (paymentAmount >= 0) {
			params.put("paymentAmount", String.valueOf(paymentAmount));
		}

		tutorial.onAction(LegacyTutorialStep.Type.UNIT, unit.identifier);

		sendPlayerRequest(REQUEST_ENDPOINT_HABITAT_ACTION + "buildUnit", params);

	}

	/**
	 * Build multiple units at once
	 *
	 * @param idOfAmount    the unit amounts by habitat
	 * @param paymentAmount amount for instant payment - or -1 to skip payment
	 */
	public void buildUnitsInHabitats(SparseArray idOfAmount,
		final int paymentAmount) throws NetworkException {

		Map params = new HashMap();
		params.put("unitsOfAmountDictionary", Strings.formatNestedIntMap(idOfAmount));
		if (paymentAmount >= 0) {
			params.put("paymentAmount", String.valueOf(paymentAmount));
		}

		sendPlayerRequest(REQUEST_ENDPOINT_HABITAT_ACTION + "buildUnitsInHabitatDictionary",
			params);

	}

	// Dismiss Units
	/**
	 * Dismiss units
	 *
	 * @param amountOfId
	 */
	public void dismissUnits(SparseArray amountOfId) throws NetworkException {
		Map params = new HashMap();
		params.put("dismissOrders", Strings.formatNestedIntMap(amountOfId));

		sendPlayerRequest(REQUEST_ENDPOINT_HABITAT_ACTION + "dismissUnits", params);
	}

	// Research Knowledge
	/*
	  Research the given knowledge
   */
	public void researchKnowledge(final int habitatId, final Knowledge knowledge,
		final int paymentAmount) throws NetworkException {

		Map params = new HashMap();
		params.put("primaryKey", String.valueOf(knowledge.primaryKey));
		params.put("habitatID", String.valueOf(habitatId));
		if (paymentAmount >= 0) {
			params.put("paymentAmount", String.valueOf(paymentAmount));
		}

		tutorial.onAction(LegacyTutorialStep.Type.KNOWLEDGE, knowledge.identifier);

		sendPlayerRequest(REQUEST_ENDPOINT_HABITAT_ACTION + "researchKnowledge", params);

	}

	public void researchMultipleKnowledge(SparseArray knowledgeOrders, int paymentAmount)
		throws NetworkException {
		Map params = new HashMap();
		params.put("knowledgeResearchDictionary", formatIntValues(knowledgeOrders));
		if (paymentAmount >= 0) {
			params.put("paymentAmount", String.valueOf(paymentAmount));
		}

		sendPlayerRequest(REQUEST_ENDPOINT_HABITAT_ACTION + "researchMultipleKnowledge", params);
	}

	/*
	* finish knowledge research
	*/
	public void finishKnowledgeResearch(final int habitatId, final int identifier,
		final int paymentAmount) throws NetworkException {

		Map params = new HashMap();
		params.put("primaryKey", String.valueOf(identifier));
		params.put("habitatID", String.valueOf(habitatId));
		if (paymentAmount >= 0) {
			params.put("paymentAmount", String.valueOf(paymentAmount));
		}

		sendPlayerRequest(REQUEST_ENDPOINT_HABITAT_ACTION + "finishKnowledgeResearch", params);

	}

	/*
 * speed up knowledge research
 */
	public void speedupKnowledgeResearch(final int habitatId, final int identifier,
		final int paymentAmount)
		throws NetworkException {

		Map params = new HashMap();
		params.put("primaryKey", String.valueOf(identifier));
		params.put("habitatID", String.valueOf(habitatId));
		if (paymentAmount >= 0) {
			params.put("paymentAmount", String.valueOf(paymentAmount));
		}

		sendPlayerRequest(REQUEST_ENDPOINT_HABITAT_ACTION + "speedupKnowledgeResearch", params);

	}

	/*
* speed up mission that is currently executed
*/
	public void speedupMission(final int habitatId, final int key, final int diamonds)
		throws NetworkException {

		Map params = new HashMap();
		params.put("primaryKey", String.valueOf(key));
		params.put("habitatID", String.valueOf(habitatId));
		if (diamonds >= 0) {
			params.put("paymentAmount", String.valueOf(diamonds));
		}

		sendPlayerRequest(REQUEST_ENDPOINT_HABITAT_ACTION + "speedupMission", params);

	}

	/*
	 * speed up the missions of the habitat
	 */
	public void speedupHabitatMission(final int habitatId) throws NetworkException {
		Map params = new HashMap();
		params.put("habitatID", String.valueOf(habitatId));

		// Same endpoint as speedupMission, but sent without a mission key or payment amount.
		sendPlayerRequest(REQUEST_ENDPOINT_HABITAT_ACTION + "speedupMission", params);
	}

	// Execute Missions
	/**
	 * Execute the given mission
	 */
	public void executeMission(final int habitatId, final Mission _mission) throws NetworkException {
		Map params = new HashMap();
		params.put("primaryKey", String.valueOf(_mission.primaryKey));
		params.put("habitatID", String.valueOf(habitatId));

		tutorial.onAction(LegacyTutorialStep.Type.MISSION, _mission.identifier);

		// The tracker counter name ends in 0, the same name that executeMissions and
		// executeMissionsInHabitats increase.
		context.getTracker().increment("com.dorrefen.BKClient." + "executeMissions" + 0, 1);

		sendPlayerRequest(REQUEST_ENDPOINT_HABITAT_ACTION + "executeMission", params);
	}

	/**
	 * Execute multiple missions
	 */
	public void executeMissions(final int habitatId, Collection primaryKeys)
		throws NetworkException {
		Map params = new HashMap();
		params.put("habitatID", String.valueOf(habitatId));

		String keyString = Strings.formatCollection(primaryKeys);
		params.put("primaryKeys", keyString);

		// Both counters grow by the number of keys sent.
		int keysFound = primaryKeys.size();

		context.getTracker().increment("com.dorrefen.BKClient." + "executeMissions" + 0, keysFound);
		context.getTracker().increment("com.dorrefen.BKClient." + "executeConcurrentMissions" + 0, keysFound);

		sendPlayerRequest(REQUEST_ENDPOINT_HABITAT_ACTION + "executeMissions", params);
	}

	/**
	 * Executes multiple missions in all habitats
	 */
	public void executeMissionsInHabitats(final SparseArray idArrayDictionary, final int keysFound)
		throws NetworkException {
		Map params = new HashMap();
		//serialize to temp string
		String keyString = Strings.formatMissionLists(idArrayDictionary);
		params.put("habitatIDMissionIDArrayDictionary", keyString);

		// keysFound comes from the caller and is not checked against the dictionary.
		context.getTracker().increment("com.dorrefen.BKClient." + "executeMissions" + 0, keysFound);
		context.getTracker().increment("com.dorrefen.BKClient." + "executeConcurrentMissions" + 0, keysFound);

		sendPlayerRequest(REQUEST_ENDPOINT_HABITAT_ACTION + "executeMissionsInHabitatDictionary",
			params);
	}

	/**
	 * Speeds up the missions running in the habitats.
	 * The user specifies the max amount of diamonds he wants to use
	 */
	public void speedupMissionOnHabitat(final int diamons) throws NetworkException {
		Map params = new HashMap();
		if (diamons >= 0) {
			params.put("paymentAmount", String.valueOf(diamons));
		}

		sendPlayerRequest(REQUEST_ENDPOINT_HABITAT_ACTION + "speedupMissionOnHabitat", params);
	}

	/**
	 * Cancel a mission running in the habitat
	 */
	public void cancelMissionOnHabitat(final int habitatId, final int diamonds)
		throws NetworkException {
		Map params = new HashMap();
		params.put("habitatID", String.valueOf(habitatId));
		if (diamonds >= 0) {
			params.put("paymentAmount", String.valueOf(diamonds));
		}

		sendPlayerRequest(REQUEST_ENDPOINT_HABITAT_ACTION + "cancelMission", params);
	}

	public void cancelMission(final int habitatId, final int primaryKey, final int diamonds)
		throws NetworkException {
		Map params = new HashMap();
		params.put("primaryKey", String.valueOf(primaryKey));
		params.put("habitatID", String.valueOf(habitatId));
		if (diamonds >= 0) {
			params.put("paymentAmount", String.valueOf(diamonds));
		}

		sendPlayerRequest(REQUEST_ENDPOINT_HABITAT_ACTION + "cancelMission", params);
	}

	/** Activate multiple buffs at once. */
	public void activateBuffs(SparseArray orders, int num) throws NetworkException {
		Map params = new HashMap();
		params.put("habitatIDBuffIDArrayDictionary", Strings.formatIntArrayMap(orders));
		if (num >= 0) {
			params.put("paymentAmount", String.valueOf(num));
		}

		sendPlayerRequest(REQUEST_ENDPOINT_HABITAT_ACTION + "activateBuffsInHabitatDictionary",
			params);
	}

	/** Activate a buff in the habitat. A negative num sends no payment amount. */
	public void activateBuff(int habitatId, int buffId, int num) throws NetworkException {
		Map params = new HashMap();
		params.put("primaryKey", String.valueOf(buffId));
		params.put("habitatID", String.valueOf(habitatId));
		if (num >= 0) {
			params.put("paymentAmount", String.valueOf(num));
		}

		sendPlayerRequest(REQUEST_ENDPOINT_HABITAT_ACTION + "activateBuff", params);
	}

	/**
	 * Create a new castle for the player
	 */
	public void createNewHabitat(boolean flag) throws NetworkException {
		Map params = new HashMap();
		// The flag is sent as acceptAllianceHelp, "true" or "false".
		params.put("acceptAllianceHelp", String.valueOf(flag));

		sendPlayerRequest(REQUEST_ENDPOINT_HABITAT_ACTION + "createNewHabitat", params);
	}

	public void loadHabitatInformation(int habitatId) throws NetworkException {
		Map params = new HashMap();
		params.put("id", String.valueOf(habitatId));

		sendPlayerRequest(REQUEST_ENDPOINT_HABITAT_ACTION + "habitatInformation", params);
	}

	public List loadHabitatsInformation(Set habitatIds) throws NetworkException {
		Map params = new HashMap();
		params.put("habitatIDArray", Strings.formatCollection(habitatIds));

		// Returns the changed tabs for the caller to broadcast.
		final List updatedTabs = new ArrayList(1);
		updatedTabs.add(TAB_NONE);
		sendRequestParsed(REQUEST_ENDPOINT_HABITAT_ACTION + "habitatArrayInformation", params, updatedTabs);
		return updatedTabs;
	}

	/**
	 * Returns the locally known attacked-until date only when the response info is exactly
	 * "Habitat already under attack" and the habitat is in the database; every other case gives
	 * null.
	 */
	public BkDeviceDate getAttackedUntil(final int id, final StartupGameData gameData) {
		if ("Habitat already under attack".equals(gameData.info)) {
			PublicHabitat habitat = database.getHabitat(id);
			if (habitat != null) {
				return habitat.getAttackedUntil();
			}
		}
		return null;
	}

	/**
	 * Buy a free habitat
	 */
	public BkDeviceDate buyFreeHabitat(final int habitatId, final PublicHabitat.Type.PublicType type)
		throws NetworkException {
		Map params = new HashMap();
		params.put("habitatID", String.valueOf(habitatId));
		// The price comes from the current settings for the habitat's public type.
		int price = settings.getFreeHabitatPrice(type);
		params.put("paymentAmount", String.valueOf(price));

		StartupGameData gameData = sendPlayerRequest(
			REQUEST_ENDPOINT_HABITAT_ACTION + "buyFreeHabitat", params);

		return getAttackedUntil(habitatId, gameData);
	}

	/**
	 * Buy noble metal for the current habitat
	 */
	public void buyNobleMetal(final int amount, final int diamond) throws NetworkException {
		Map params = new HashMap();
		params.put("wantedResourceID", String.valueOf(amount));
		if (diamond >= 0) {
			params.put("paymentAmount", String.valueOf(diamond));
		}
		// Uses the selected habitat, so currentHabitat has to be set before this call.
		params.put("habitatID", String.valueOf(currentHabitat.getId()));

		sendPlayerRequest(REQUEST_ENDPOINT_MARKET_ACTION + "buyNobleMetal", params);
	}

	/**
	 * Finish all current buildings
	 */
	public StartupGameData finishAllBuildingUpgrades(int diamonds) throws NetworkException {
		Map params = new HashMap();
		if (diamonds >= 0) {
			params.put("paymentAmount", String.valueOf(diamonds));
		}

		return sendPlayerRequest(
			REQUEST_ENDPOINT_HABITAT_ACTION + "finishAllRunningBuildingUpgrades", params);

	}

	/**
	 * Speed up building upgrade with diamonds
	 */
	public void speedupBuildingUpgrade(String id, int diamonds) throws NetworkException {
		Map params = new HashMap();
		params.put("id", id);
		if (diamonds >= 0) {
			params.put("paymentAmount", String.valueOf(diamonds));
		}

		sendPlayerRequest(REQUEST_ENDPOINT_HABITAT_ACTION + "speedupBuildingUpgrade", params);
	}

	/**
	 * Finishes a single building upgrade instantly
	 */
	public void finishBuildingUpgrade(String id, int diamonds) throws NetworkException {
		Map params = new HashMap();
		params.put("id", id);
		if (diamonds >= 0) {
			params.put("paymentAmount", String.valueOf(diamonds));
		}

		sendPlayerRequest(REQUEST_ENDPOINT_HABITAT_ACTION + "finishBuildingUpgrade", params);
	}

	/**
	 * Finish building multiple units instantly
	 */
	public StartupGameData finishAllUnits(int diamonds) throws NetworkException {
		Map params = new HashMap();
		if (diamonds >= 0) {
			params.put("paymentAmount", String.valueOf(diamonds));
		}

		return sendPlayerRequest(
			REQUEST_ENDPOINT_HABITAT_ACTION + "finishBuildAllUnitsOnEveryHabitat", params);
	}

	/**
	 * Finish a single unit
	 */
	public void finishBuildUnit(String id, int diamonds) throws NetworkException {
		Map params = new HashMap();
		params.put("id", id);
		if (diamonds >= 0) {
			params.put("paymentAmount", String.valueOf(diamonds));
		}

		sendPlayerRequest(REQUEST_ENDPOINT_HABITAT_ACTION + "finishBuildUnit", params);
	}

	/**
	 * Speeds up building a single unit
	 */
	public void speedupBuildUnit(String id, int diamonds) throws NetworkException {
		Map params = new HashMap();
		params.put("id", id);
		if (diamonds >= 0) {
			params.put("paymentAmount", String.valueOf(diamonds));
		}

		sendPlayerRequest(REQUEST_ENDPOINT_HABITAT_ACTION + "speedupBuildUnit", params);
	}

	/**
	 * Finish research instantly
	 */
	public void finishAllResearch(int diamonds) throws NetworkException {
		Map params = new HashMap();
		if (diamonds >= 0) {
			params.put("paymentAmount", String.valueOf(diamonds));
		}

		sendPlayerRequest(REQUEST_ENDPOINT_HABITAT_ACTION + "finishAllRunningResearch", params);
	}

	/**
	 * Speed up upgrades
	 */
	public void speedupUpgrades(final String[] habitatUpgradeArray, final int diamonds)
		throws NetworkException {
		Map params = new HashMap();
		params.put("habitatUpgradeIdArray", Strings.formatCollection(Arrays.asList(habitatUpgradeArray)));
		if (diamonds >= 0) {
			params.put("paymentAmount", String.valueOf(diamonds));
		}

		// make request for speed up
		sendPlayerRequest(REQUEST_ENDPOINT_HABITAT_UPGRADE_ACTION + "speedupUpgrade", params);
	}

	/**
	 * Speedup unit creation in multiple habitats
	 */
	public StartupGameData speedupAllUnits(int diamonds) throws NetworkException {
		Map params = new HashMap();
		if (diamonds >= 0) {
			params.put("paymentAmount", String.valueOf(diamonds));
		}

		return sendPlayerRequest(
			REQUEST_ENDPOINT_HABITAT_ACTION + "speedupBuildAllUnitsOnEveryHabitat", params);
	}

	/**
	 * Speedup upgrading buildings in multiple habitats
	 */
	public StartupGameData speedupRunningUpgrades(int diamonds) throws NetworkException {
		Map params = new HashMap();
		if (diamonds >= 0) {
			params.put("paymentAmount", String.valueOf(diamonds));
		}

		return sendPlayerRequest(
			REQUEST_ENDPOINT_HABITAT_ACTION + "speedupAllRunningBuildingUpgrades", params);
	}

	/**
	 * Speeds up all running research
	 */
	public void speedupAllResearch(int diamonds) throws NetworkException {
		Map params = new HashMap();
		if (diamonds >= 0) {
			params.put("paymentAmount", String.valueOf(diamonds));
		}

		sendPlayerRequest(REQUEST_ENDPOINT_HABITAT_ACTION + "speedupAllRunningResearch", params);
	}

	/**
	 * Restocks the resource storage in multiple habitats
	 */
	public StartupGameData restockHabitats(final List habitats, final int diamonds)
		throws NetworkException {
		Map params = new HashMap();
		String s = Strings.formatCollection(habitats);
		params.put("habitatIDArray", s);
		if (diamonds >= 0) {
			params.put("paymentAmount", String.valueOf(diamonds));
		}

		return sendPlayerRequest(
			REQUEST_ENDPOINT_HABITAT_ACTION + "restockResourceStorageInHabitatArray", params);
	}

	/**
	 * Restocks the resource storage in the given habitat
	 */
	public StartupGameData restockStorage(int habitatId, int diamonds) throws NetworkException {
		Map params = new HashMap();
		if (diamonds >= 0) {
			params.put("paymentAmount", String.valueOf(diamonds));
		}

		params.put("habitatID", String.valueOf(habitatId));

		return sendPlayerRequest(REQUEST_ENDPOINT_HABITAT_ACTION + "restockResourceStorage", params);
	}

	/**
	 * Takes a stack of units from the given start habitat to the given target. Takes resources optionally.
	 */
	public void startTransport(int startHabitatId, int targetHabitatId, SparseIntArray units,
		SparseIntArray resources, Date earliestArrivalTime) throws NetworkException {
		// Passing null as the transit makes startOrSyncTransit start a new transport.
		startOrSyncTransit(startHabitatId, targetHabitatId, Transit.Type.TRANSPORT.id, units,
			resources, null, earliestArrivalTime);
	}

	/**
	 * Starts a new transit attack or synchronizes an existing one
	 */
	public void startTransport(int startHabitatId, int targetHabitatId, SparseIntArray units,
		SparseIntArray resources, Transit transit, Date earliestArrivalTime) throws NetworkException {
		startOrSyncTransit(startHabitatId, targetHabitatId, Transit.Type.TRANSPORT.id, units, resources,
			transit, earliestArrivalTime);
	}

	public void startTransitAttack(int startHabitatId, int targetHabitatId, SparseIntArray units,
		SparseIntArray resources, Transit transit, Date earliestArrivalTime)
		throws NetworkException {
		// The tutorial is notified, with no identifier, before the request.
		tutorial.onAction(LegacyTutorialStep.Type.TRANSIT, null);
		startOrSyncTransit(startHabitatId, targetHabitatId, Transit.Type.ATTACKER.id, units,
			resources, transit, earliestArrivalTime);
	}

	/**
	 * Starts a new transit defense or synchronizes an existing one
	 */
	public void startDefenseTransit(int startHabitatId, int targetHabitatId, SparseIntArray units,
		SparseIntArray resources, Transit transit, Date earliestArrivalTime)
		throws NetworkException {
		startOrSyncTransit(startHabitatId, targetHabitatId, Transit.Type.DEFENSE.id, units,
			resources, transit, earliestArrivalTime);
	}

	/**
	 * Takes a stack of units from the given start habitat to the given target with the given transit type.
	 */
	public void startTransitOfType(final int startHabitatId, final int targetHabitatId,
		final SparseIntArray units, final int type) throws NetworkException {
		// Sends units only: resources, an existing transit and the earliest arrival are all null.
		startOrSyncTransit(startHabitatId, targetHabitatId, type, units, null, null, null);
	}

	/**
	 * starts a spy transit
	 *
	 * @param startHabitatId
	 * @param targetHabitatId
	 * @param copperUnitsAmount
	 */
	public void startSpying(int startHabitatId, int targetHabitatId, int copperUnitsAmount,
	                        Date earliestArrivalTime) throws NetworkException {
		// A spy transit has its own endpoint and sends an amount instead of unit and resource
		// maps.
		Map params = new HashMap();
		params.put("copperAmount", String.valueOf(copperUnitsAmount));
		addTransitParams(startHabitatId, targetHabitatId, earliestArrivalTime, params);
		sendPlayerRequest(REQUEST_ENDPOINT_SPY_ACTION + "startSpyingTransit", params);
	}

	/**
	 * Adds the source and destination ids and, when one is given and settings enable it, the
	 * earliest arrival converted to server time. It also sets dirty, so every transit-starting
	 * caller marks transit lists as stale before its request is sent.
	 */
	private void addTransitParams(int sourceHabitatId, int destinationHabitatId, Date earliestArrivalTime,
		Map params) {
		params.put("sourceHabitatID", String.valueOf(sourceHabitatId));
		params.put("destinationHabitatID", String.valueOf(destinationHabitatId));
		if (earliestArrivalTime != null && settings.earliestArrivalEnabled) {
			params.put("earliestArrivalTime", String.valueOf(BkDeviceDate.toServerTime(earliestArrivalTime, this)));
		}
		dirty.set(true);
	}

	/*
	  Recall units of the given types from the habitat
   */
	public void recallUnitsFromHabitat(final int habitatId, final Set units)
		throws NetworkException {
		Map params = new HashMap();
		params.put("sourceHabitatID", String.valueOf(habitatId));
		params.put("unitIDArray", Strings.formatCollection(units));
		sendPlayerRequest(REQUEST_ENDPOINT_TRANSIT_ACTION + "recallUnitsOfTypesFromHabitat", params);
	}

	/*
   Recall units that are currently defending another habitat
*/
	public void recallDefendingUnits(int away, Set units) throws NetworkException {
		Map params = new HashMap();
		params.put("destinationHabitatID", String.valueOf(away));
		params.put("unitIDArray", Strings.formatCollection(units));

		sendPlayerRequest(REQUEST_ENDPOINT_TRANSIT_ACTION + "recallDefendingUnitsOfTypesToHabitat",
			params);
	}

	/*
 Recall units that are currently attacking another habitat
  */
	public void recallAttackingUnits(int away, Set units) throws NetworkException {
		Map params = new HashMap();
		params.put("destinationHabitatID", String.valueOf(away));
		params.put("unitIDArray", Strings.formatCollection(units));

		sendPlayerRequest(REQUEST_ENDPOINT_TRANSIT_ACTION + "recallAttackingUnitsOfTypesToHabitat",
			params);
	}

	/*
	  Return units of the given types from the habitat
   */
	public void returnUnits(int o, Set units) throws NetworkException {
		Map params = new HashMap();
		params.put("sourceHabitatID", String.valueOf(o));
		params.put("unitIDArray", Strings.formatCollection(units));

		sendPlayerRequest(REQUEST_ENDPOINT_TRANSIT_ACTION + "returnUnitsOfTypesFromHabitat", params);
	}

	/*
	  Finishes multiple transits at once
   */
	public void finishTransits(int diamonds, String... ids) throws NetworkException {
		Map params = new HashMap();

		if (diamonds >= 0) {
			params.put("paymentAmount", String.valueOf(diamonds));
		}

		String idString = Strings.formatStringArrayParens(ids);
		params.put("transitIDs", idString);
		// Dirty is set before the request, so it stays set even if finishing fails.
		dirty.set(true);

		sendPlayerRequest(REQUEST_ENDPOINT_TRANSIT_ACTION + "finishTransits", params);
	}

	/**
	 * Trade conquest points in the given habitat
	 */
	public void tradeConquestPoints(final int habitatId, final String resources)
		throws NetworkException {
		Map params = new HashMap();
		params.put("habitatID", String.valueOf(habitatId));
		params.put("resourceDictionary", resources);

		sendPlayerRequest(REQUEST_ENDPOINT_MARKET_ACTION + "tradeConquestPoints", params);
	}

	/*
   Trade the conquest points of multiple habitats
*/
	public void tradeConquestPointsInHabitats(final int[] habitats) throws NetworkException {
		Map params = new HashMap();
		params.put("habitatIDArray", Strings.formatIntArray(habitats));

		sendPlayerRequest(REQUEST_ENDPOINT_MARKET_ACTION + "tradeConquestPointsInHabitatArray",
			params);
	}

	/**
	 * Trade resources or units for another resource on the market
	 */
	public void tradeResources(int habitatId, int resourceId, String resources, String units)
		throws NetworkException {
		Map params = new HashMap();
		params.put("habitatID", String.valueOf(habitatId));
		params.put("wantedResourceID", String.valueOf(resourceId));
		params.put("resourceDictionary", resources);
		params.put("unitDictionary", units);

		sendPlayerRequest(REQUEST_ENDPOINT_MARKET_ACTION + "tradeResources", params);
	}

	/*
	  Trade resources or units for other resources for multiple habitats
   */
	public void tradeResourcesForHabitats(int wantedResourceId, List habitats)
		throws NetworkException {
		Map params = new HashMap();

		params.put("wantedResourceID", String.valueOf(wantedResourceId));
		params.put("habitatIDResourceAndUnitDictionary", Strings.formatTradeStates(habitats));

		sendPlayerRequest(REQUEST_ENDPOINT_MARKET_ACTION + "tradeResourcesForHabitatDictionary", params);
	}

	/**
	 * Modifies the AutoTrade settings of given habitats
	 */
	public TradeStatus setAutoTradeByHabitats(final int[] habitats)
		throws NetworkException {
		Map params = new HashMap();
		params.put("habitatArray", Strings.formatIntArray(habitats));

		InputStream inputStream = requestStream(REQUEST_ENDPOINT_MARKET_ACTION
			+ "setAutomaticConquestPointTradeSettings", params);
		final TradeStatus response;
		try {
			// The response is parsed into a TradeStatus with this session passed in; a client
			// command in it is thrown before the status is returned.
			response = TradeStatus.parse(BinaryPropertyListParser.parse(inputStream), this);
		}
		catch (Exception e) {
			throw new NetworkException(e, NetworkException.Type.PARSING);
		}
		handleClientCommand(response.clientCommand);
		return response;
	}

	public TradeStatus setAutoTradeByTime(Date tradeTime)
		throws NetworkException {
		Map params = new HashMap();
		// Sends the trade time as epoch milliseconds of the device date, with no server offset
		// applied.
		params.put("tradeTime", String.valueOf(tradeTime.getTime()));

		InputStream inputStream = requestStream(REQUEST_ENDPOINT_MARKET_ACTION
			+ "setAutomaticConquestPointTradeSettings", params);
		final TradeStatus response;
		try {
			response = TradeStatus.parse(BinaryPropertyListParser.parse(inputStream), this);
		}
		catch (Exception e) {
			throw new NetworkException(e, NetworkException.Type.PARSING);
		}
		handleClientCommand(response.clientCommand);
		return response;
	}

	/*
	  Activates automatic conquest point trading.
   */
	public TradeStatus activateAutoTrading(int diamonds) throws NetworkException {
		Map params = new HashMap();

		if (diamonds >= 0) {
			params.put("paymentAmount", String.valueOf(diamonds));
		}
		InputStream inputStream = requestStream(REQUEST_ENDPOINT_MARKET_ACTION
			+ "activateAutomaticConquestPointTrading", params);
		final TradeStatus response;
		try {
			response = TradeStatus.parse(BinaryPropertyListParser.parse(inputStream), this);
		}
		catch (Exception e) {
			throw new NetworkException(e, NetworkException.Type.PARSING);
		}
		handleClientCommand(response.clientCommand);
		return response;
	}

	/**
	 * Requests the current autotrading settings of the user
	 */
	public TradeStatus loadAutoTradeSettings() throws NetworkException {
		InputStream inputStream = requestStream(REQUEST_ENDPOINT_MARKET_ACTION
			+ "automaticConquestPointTradingSettings", new HashMap(0));
		try {
			// No client command check is made on this response.
			return TradeStatus.parse(BinaryPropertyListParser.parse(inputStream), this);
		}
		catch (Exception e) {
			throw new NetworkException(e, NetworkException.Type.PARSING);
		}
	}

	/**
	 * Loads the transits of the given habitat
	 */
	public Pair loadHabitatTransits(final int habitatId) throws NetworkException {
		Map params = new HashMap();
		params.put("habitatID", String.valueOf(habitatId));
		// Clearing dirty before the request marks the transit lists as fresh once this load runs.
		dirty.set(false);

		final List updatedTabs = new ArrayList();
		updatedTabs.add(TAB_NONE);

		StartupGameData data = sendRequestParsed(
			REQUEST_ENDPOINT_HABITAT_ACTION + "transits", params, updatedTabs);

		ServerSnapshot state = data.data;
		Transits transits;
		if (state != null && state.transits != null) {
			transits = new Transits(state.transits.length);
			BkDeviceDate now = BkDeviceDate.now();
			// Transit objects come from the database, which the response has just updated; only
			// unfinished ones that concern this habitat are kept. The tab list comes first in the
			// returned Pair, the transits second.
			for (TransitData transitData : state.transits) {
				Transit transit = database.getTransit(transitData.id);
				if (transit != null && !transit.isFinished(now)) {
					if (transit.concerns(habitatId)) {
						transits.add(transit);
					}
				}
			}
		}
		else {
			transits = new Transits(0);
		}
		return Pair.create(updatedTabs, transits);
	}

	/** Load all visible transits from the server. */
	public void loadAllVisibleTransits() throws NetworkException {
		Map params = new HashMap(1);
		sendPlayerRequest(REQUEST_ENDPOINT_HABITAT_ACTION + "allVisibleTransits", params);
	}

	public boolean isDirty() {
		return dirty.get();
	}

	/**
	 * accept sharings
	 */
	public void acceptSharings(final String... accept) throws NetworkException {
		Map params = new HashMap();
		String idString = Strings.formatStringArrayParens(accept);
		params.put("sharingIdArray", idString);

		sendPlayerRequest(REQUEST_ENDPOINT_ALLIANCE_SHARING_ACTION + "acceptSharing", params);
	}

	/**
	 * reject sharings
	 */
	public void deleteSharings(final String... accept) throws NetworkException {
		Map params = new HashMap();
		String idString = Strings.formatStringArrayParens(accept);
		params.put("sharingIdArray", idString);

		sendPlayerRequest(REQUEST_ENDPOINT_ALLIANCE_SHARING_ACTION + "deleteSharing", params);
	}

	/**
	 * request sharings
	 *
	 * @param allianceArray ids of the alliances
	 */
	public void requestSharing(Set allianceArray) throws NetworkException {
		Map params = new HashMap();
		String idString = Strings.formatCollection(allianceArray);
		params.put("allianceIdArray", idString);
		params.put("sharingType", "1");
		sendPlayerRequest(REQUEST_ENDPOINT_ALLIANCE_SHARING_ACTION + "requestSharing", params);
	}

	/** Sets the entered artifact pattern on the server */
	public void setArtifactPattern(final String pattern) throws NetworkException {

		Map params = new HashMap();
		params.put("artifactPatternArray", pattern);

		// Parentheses are stripped and the rest split on commas, so "(3,7)" gives "3" and "7".
		// While the tutorial is incomplete, each player artifact whose pattern id equals one of
		// them is reported to it; the raw pattern is sent unchanged.
		String stringPattern = pattern.replace("(", "").replace(")", "");
		String[] numbers = stringPattern.split(",");
		if (!tutorial.isCompleted()) {
			for (String number : numbers) {
				Iterator iterator = player.getArtifacts().iterator();
				while (iterator.hasNext()) {
					PlayerArtifact playerArtifact = (PlayerArtifact) iterator.next();
					if (number.equals(playerArtifact.getPatternId())) {
						tutorial.onAction(LegacyTutorialStep.Type.ARTIFACT, playerArtifact.getArtifact().identifier);
					}
				}
			}
		}

		sendPlayerRequest(REQUEST_ENDPOINT_ARTIFACT_ACTION + "artifactPattern", params);
	}

	/**
	 * Starts the vacation mode
	 */
	public void startVacationMode() throws NetworkException {
		Map params = new HashMap();
		sendPlayerRequest(REQUEST_ENDPOINT_PROFILE_ACTION + "startVacationMode", params);
	}

	/** Lets the server calculate the support bridge of the habitat from its transits. */
	public WelveRa calculateWelveRa(PublicHabitat h) throws NetworkException {

		// The same plist is read twice: first as a command response, then as a WelveRa with its
		// entries. A client command goes to handleClientCommand, which throws, and the catch
		// rethrows it unchanged; a parsed result is also stored as currentWelveRa.
		Map params = new HashMap(2);
		String hids = String.valueOf(h.getId());
		params.put("habitatID", hids); //The target habitat

		InputStream inputStream;
		inputStream = requestStream(REQUEST_ENDPOINT_SUPPORT_BRIDGE_ACTION + "calculateFromTransits", params);

		try {
			CommandResponse response = new CommandResponse();
			NSObject plist = BinaryPropertyListParser.parse(inputStream);
			CommandResponse.parseInto(response, plist);
			ClientCommand command = response.clientCommand;
			if (command != null) {
				handleClientCommand(command);
				return null;
			}
			final WelveRa sb = new WelveRa();
			WelveRa.readFromPlist(plist, sb, this);
			sb.setEntries(WelveRaEntry.parseEntries(plist, this));
			return currentWelveRa = sb;
		}
		catch (final NetworkClientCommand e) { throw e; }
		catch (Exception e) {
			NetworkException ne = new NetworkException(e, NetworkException.Type.PARSING);
			throw ne;
		}
	}

	/** Loads the support bridge of the habitat, using the key if one is given. */
	public WelveRa viewWelveRa(PublicHabitat habitat, String key) throws NetworkException {
		Map params = new HashMap(3);
		params.put("habitatID", String.valueOf(habitat.getId()));
		// The key is sent only when it is non-empty; as in calculateWelveRa, the result replaces
		// currentWelveRa.
		if (!TextUtils.isEmpty(key)) {
			params.put("key", key);
		}
		InputStream inputStream = requestStream(REQUEST_ENDPOINT_SUPPORT_BRIDGE_ACTION + "view", params);

		try {
			CommandResponse response = new CommandResponse();
			NSObject plist = BinaryPropertyListParser.parse(inputStream);
			CommandResponse.parseInto(response, plist);
			ClientCommand command = response.clientCommand;
			if (command != null) {
				handleClientCommand(command);
				return null;
			}
			final WelveRa sb = new WelveRa();
			WelveRa.readFromPlist(plist, sb, this);
			sb.setEntries(WelveRaEntry.parseEntries(plist, this));
			return currentWelveRa = sb;
		}
		catch (final NetworkClientCommand e) { throw e; }
		catch (Exception e) {
			NetworkException ne = new NetworkException(e, NetworkException.Type.PARSING);
			throw ne;
		}
	}

	/** Saves the changes of a support bridge.
	 * Note that the passed in bridge is modified and returned. */
	public WelveRa saveWelveRa(final WelveRa originalBridge)
		throws NetworkException {

		WelveRa bridge = originalBridge;

		Map params = new HashMap(4);
		params.put("habitatID", String.valueOf(bridge.getHabitat().getId()));

		// The key is added only when the WelveRa is not public.
		if (!bridge.isPublic(context)) {
			params.put("key", bridge.getKey());
		}

		Set entries = bridge.getChanges();
		// Without changes no request is made and the same object is returned.
		if (entries == null || entries.isEmpty()) {
			return bridge;
		}

		Map changes = new HashMap(entries.size());
		for (WelveRaEntry entry : (Set<WelveRaEntry>) entries) {
			// Each change maps the target's resolved id to the numeric value of its new state,
			// both as strings.
			String bInfoTypeID = String.valueOf(entry.getTarget().resolveId(this));
			changes.put(bInfoTypeID, String.valueOf(entry.getState().value));
		}

		String changesFormatted = Strings.formatMap(changes);
		params.put("changes", changesFormatted);
		InputStream inputStream = requestStream(REQUEST_ENDPOINT_SUPPORT_BRIDGE_ACTION + "save", params);
		try {
			CommandResponse response = new CommandResponse();
			NSObject plist = BinaryPropertyListParser.parse(inputStream);
			CommandResponse.parseInto(response, plist);
			ClientCommand command = response.clientCommand;
			if (command != null) {
				handleClientCommand(command);
			}
			else {
                  // On success the entries are replaced from the response and the pending changes
                  // cleared; the object the caller passed in is what is returned.
                  bridge.setEntries(WelveRaEntry.parseEntries(plist, this));
				  bridge.clearChanges();
			}

		}
		catch (final NetworkClientCommand e) { throw e; }
		catch (Exception e) {
			NetworkException ne = new NetworkException(e, NetworkException.Type.PARSING);
			throw ne;
		}

		return bridge;

	}

	/** Saves the support bridge settings. */
	public void saveSupportSettings(int[] diplomacyFilterArray, int requiredUnitAmountOffset)
			throws NetworkException {

		Map params = new HashMap();
		params.put("diplomacyFilterArray", Strings.formatIntArray(diplomacyFilterArray));
		params.put("requiredUnitAmountOffset", String.valueOf(requiredUnitAmountOffset));

		sendPlayerRequest(REQUEST_ENDPOINT_SUPPORT_BRIDGE_ACTION + "saveSettings", params);
	}
	/** Publishes the provided bridge to the server. Returns the key received from the server, or an
	 * empty string if the server answered with a client command */
	public String publishWelveRa(WelveRa b) throws NetworkException {
		Map params = new HashMap(2);
		params.put("habitatID", String.valueOf(b.getHabitat().getId()));
		InputStream inputStream = requestStream(REQUEST_ENDPOINT_SUPPORT_BRIDGE_ACTION + "publish", params);

		try {
			CommandResponse response = new CommandResponse();
			NSObject plist = BinaryPropertyListParser.parse(inputStream);
			CommandResponse.parseInto(response,plist);
			ClientCommand command = response.clientCommand;
			if (command != null) {
				handleClientCommand(command);
			} else {
				// Returns the key from the response, or an empty string when the key is absent.
				return PlistReader.getString(((NSDictionary)plist), "key", "");
			}
		} catch (final NetworkClientCommand e) {
			throw e;
		} catch (Exception e) {
			NetworkException ne = new NetworkException(e, NetworkException.Type.PARSING);
			throw ne;
		}

		return "";
	}


	/** Unpublishes the support bridge for the provided habitat.
	 *
	 * @return false if the server answered with a client command
	 **/
	public boolean unpublishWelveRa(final WelveRa b) throws NetworkException {
		Map params = new HashMap(2);
		params.put("habitatID", String.valueOf(b.getHabitat().getId()));
		InputStream inputStream = requestStream(REQUEST_ENDPOINT_SUPPORT_BRIDGE_ACTION + "unpublish", params);

		try {
			CommandResponse response = new CommandResponse();
			NSObject plist = BinaryPropertyListParser.parse(inputStream);
			CommandResponse.parseInto(response, plist);
			ClientCommand command = response.clientCommand;
			if (command != null) {
				// handleClientCommand throws for any present command, so the NetworkClientCommand
				// leaves through the rethrowing catch.
				handleClientCommand(command);
				return false;
			}

		} catch (final NetworkClientCommand e) {
			throw e;
		} catch (Exception e) {
			NetworkException ne = new NetworkException(e, NetworkException.Type.PARSING);
			throw ne;
		}

		return true;
	}

	public void publishClash(int habitatId) throws NetworkException {
		Map params = new HashMap();
		params.put("habitatID", String.valueOf(habitatId));

		sendPlayerRequest(REQUEST_ENDPOINT_SUPPORT_BRIDGE_ACTION + "publishClash", params);
	}

	/** Returns the ids of the habitats surrounding the given habitat, and the updated tabs. */
	public Pair getSurroundingHabitats(int hid) throws NetworkException {
		Map params = new HashMap(1);
		params.put("habitatID", String.valueOf(hid));
		// Unlike most Pair results here, the ids come first and the tab list second; a missing
		// snapshot or habitat array gives an empty id array.
		final List updatedTabs = new ArrayList(1);
		updatedTabs.add(TAB_NONE);
		StartupGameData data = sendRequestParsed(
			REQUEST_ENDPOINT_HABITAT_UPGRADE_ACTION + "surroundingHabitats", params, updatedTabs);
		Habitat2[] hits;
		int[] ids;
		if (data != null && data.data != null && data.data.habitats != null) {
			hits = data.data.habitats;
			ids = new int[hits.length];
			for (int i = 0; i < hits.length; i++) {
				ids[i] = hits[i].id;
			}
		}
		else {
			ids = new int[0];
		}
		return Pair.create(ids, updatedTabs);
	}

	/**
	 * Constructs a fortress.
	 */
	public void constructFortress(final int habitatId) throws NetworkException {
		Map params = new HashMap();
		params.put("habitatID", String.valueOf(habitatId));

		sendPlayerRequest(REQUEST_ENDPOINT_HABITAT_UPGRADE_ACTION + "constructFortress", params);
	}

	/**
	 * Constructs a fortress center.
	 */
	public void constructFortressCenter(final int habitatId) throws NetworkException {
		Map params = new HashMap();
		params.put("habitatID", String.valueOf(habitatId));

		sendPlayerRequest(REQUEST_ENDPOINT_HABITAT_UPGRADE_ACTION + "constructFortressCenter",
			params);
	}

	/**
	 * Constructs a fortress expansion.
	 */
	public void constructFortressExpansion(final int habitatId, final int expansionId, final int diamonds)
		throws NetworkException {
		Map params = new HashMap();
		params.put("habitatID", String.valueOf(habitatId));
		params.put("id", String.valueOf(expansionId));

		if (diamonds >= 0) {
			params.put("paymentAmount", String.valueOf(diamonds));
		}

		sendPlayerRequest(REQUEST_ENDPOINT_HABITAT_UPGRADE_ACTION + "constructFortressExpansion",
			params);
	}

	/** Returns the set of habitats involved in attacks of the player's habitats. */
	public HabitatUnderAttackSet collectAttackTargets() {
		HabitatUnderAttackSet ats = new HabitatUnderAttackSet();
		// When the server omitted "Transit" entities, transit attacks are not scanned, and the
		// server's under-attack set is merged in at the end instead.
		boolean hasIgnoredTransitAttacks = hasFlag("Transit");

		for (final Habitat habitat : player.getHabitats().getHabitats()) {

			// our attacking units
			for (HabitatUnits unit : habitat.getOutgoingUnits()) {
				// Habitats that our own units are attacking.
				if (BattleType.ATTACKER.equals(unit.getBattleType())) {
					ats.addHabitat(unit.getHabitat());
				}
			}

			// attackers at our habitat
			for (final HabitatUnits units : habitat.getIncomingUnits()) {
				// An own habitat is added once when any incoming unit group attacks it.
				if (BattleType.ATTACKER.equals(units.getBattleType())) {
					ats.addHabitat(habitat);
					break;
				}
			}

			if (!hasIgnoredTransitAttacks) {
				// attack transits
				for (final Transit transit : habitat.getTransits()) {
					if (transit != null && transit.getType() == Transit.Type.ATTACKER) {
						// A transit without a destination is logged with a new
						// NullPointerException as the cause and skipped.
						PublicHabitat h = transit.getDestination();
						if (h != null) {
							ats.addHabitat(h);
						}
						else {
							String msg = "transit.getDestination is not valid. transitId = " +
									transit.getId();
							AppLogger
								.logWarning("BkSession", msg, new NullPointerException(msg));
						}
					}
				}
			}
		}
		if (hasIgnoredTransitAttacks) {
			ats.merge(habitatSelection);
		}
		return ats;
	}

	/** Ends this session and saves the last screen into outBundle */
	public void leaveSession(final MainController c, Bundle outBundle) {
		// Session update broadcasts stop first, then disconnect unregisters all receivers and
		// resets the connection, before the UI and caches are closed.
		LocalBroadcastManager.getInstance(context)
			.unregisterReceiver(sessionUpdateReceiver);
		disconnect();
		// Full teardown of chat, cache and events runs only when this session is the context's
		// current one.
		if (context.session == this) {

			ChatManager.reset(context);

			c.closeAll();

			context.sessionCache.clear();

			if(eventManager!=null) {
				eventManager.cancelDialog();
			}

		}
		else {
			// For a session that is no longer the context's current one, only the controllers are
			// closed.
			c.closeAll();
		}
		tutorial.reset();
		// Cleared in both branches.
		context.session = null;

		//Save the last screen
		if (outBundle != null) {
			// Only a start screen saves its state into the bundle.
			final Controller lastScreen = c.getLastController();
			if (lastScreen instanceof StartScreenController) {
				StartScreenController sc = (StartScreenController) lastScreen;
				sc.saveState(outBundle);
			}
		}
	}

	/*
	  Does a logical session update
   */
	public void updateSession(final Map parameters) throws NetworkException {
		// The tick receiver calls this with its notification map, and null becomes an empty map;
		// the update goes through the player request path, so applyResponse schedules the next
		// tick.
		final Map params = (parameters != null) ? parameters : new HashMap(0);
		sendPlayerRequest(REQUEST_ENDPOINT_SESSION_ACTION + "update", params);
	}

	/*
	  Updates the session and asks the server to recheck the login
   */
	public void recheckLogin() throws NetworkException {

		Map params = new HashMap();
		// Same update endpoint as updateSession, with doRecheckLogin set to "true".
		params.put("doRecheckLogin", "true");
		sendPlayerRequest(REQUEST_ENDPOINT_SESSION_ACTION + "update", params);
	}

	/**
	 * Acknowledges a trackable event
	 */
	public List acknowledgeTrackableEvent(String key, int habitatId) throws NetworkException {
		Map params = new HashMap();
		params.put("id", key);
		params.put("habitatID", String.valueOf(habitatId));

		// Returns the changed tabs for the caller to broadcast.
		final List updatedTabs = new ArrayList(1);
		updatedTabs.add(TAB_NONE);

		sendRequestParsed(REQUEST_ENDPOINT_TRACKABLE_EVENT_ACTION + "acknowledge", params, updatedTabs);
		return updatedTabs;
	}

	/**
	 * Skips a trackable event
	 */
	public void skipTrackableEvent(String key) throws NetworkException {
		Map params = new HashMap();
		params.put("id", key);

		sendPlayerRequest(REQUEST_ENDPOINT_TRACKABLE_EVENT_ACTION + "skip", params);
	}

	public void abandonTrackableEvent(String key, int habitatId) throws NetworkException {
		Map params = new HashMap();
		params.put("id", key);
		params.put("habitatID", String.valueOf(habitatId));

		sendPlayerRequest(REQUEST_ENDPOINT_TRACKABLE_EVENT_ACTION + "abandon", params);
	}

	public MissionActions executeTrackableBatch(TrackableEventSet data, int habitatId)
			throws NetworkException {

		// Nothing is sent for an empty set, and the result is null.
		if (data == null || data.isEmpty()) {
			return null;
		}

		final Map map = new HashMap(5);

		// Each describe call gives a parameter name and value, or null when that kind of action is
		// absent; up to four pairs plus the habitat id fill the map.
		Pair[] dAction = new Pair[] {
			data.describeAcknowledge(),
			data.describeSkip(),
			data.describeAbandon(),
			data.describeStart()
		};
		for (Pair command : dAction) {
			if (command != null) {
				map.put((String) command.first, (String) command.second);
			}
		}

		map.put("habitatID", String.valueOf(habitatId));

		final List updateTabs = new ArrayList(1);
		updateTabs.add(TAB_NONE);

		// Failed actions are returned with the tab list attached for the caller to handle; with no
		// failures the tabs are broadcast here and null is returned.
		MissionActions rv = sendRequestParsed(
			REQUEST_ENDPOINT_TRACKABLE_EVENT_ACTION + "batch", map, updateTabs).failedBatchActions;
		if (rv != null) {
			rv.entries = updateTabs;
			return rv;
		}
		Controller.broadcastUpdates(context, updateTabs);
		return null;

	}

	//Load a discussion with the given id
	public List loadDiscussion(String id) throws NetworkException {
		Map params = new HashMap();
		params.put("discussionId", id);

		final List updatedTabs = new ArrayList();
		updatedTabs.add(TAB_NONE);
		sendRequestParsed(REQUEST_ENDPOINT_DISCUSSION_ACTION + "discussion", params, updatedTabs);

		if (!updatedTabs.contains(TAB_MESSAGE)) {
			updatedTabs.add(TAB_MESSAGE);
		}
		return updatedTabs;
	}

	public List loadForumMessages(String id) throws NetworkException {
		Map params = new HashMap();
		params.put("id", id);

		final List updatedTabs = new ArrayList();
		updatedTabs.add(TAB_NONE);
		sendRequestParsed(REQUEST_ENDPOINT_FORUM_ACTION + "forumMessageArray", params, updatedTabs);

		if (!updatedTabs.contains(TAB_FORUM)) {
			updatedTabs.add(TAB_FORUM);
		}
		return updatedTabs;
	}

	/**
	 * Load all threads on the forum
	 */
	public StartupGameData loadForumThreads() throws NetworkException {
		Map params = new HashMap();
		// Returns the whole response; applyResponse broadcasts the forum tab.
		return sendRequest(REQUEST_ENDPOINT_FORUM_ACTION + "forumThreadArray", params, TAB_FORUM);
	}

	public SupportData loadSupportData() throws NetworkException {
		InputStream is;
		is = requestStream(REQUEST_ENDPOINT_PROFILE_ACTION + "supportData", new HashMap(0));

		try {
			// No client command check is made on this response.
			return SupportData.parse(BinaryPropertyListParser.parse(is));
		}
		catch (final Exception e) {
			throw new NetworkException(e, NetworkException.Type.PARSING);
		}
	}

	/**
	 * The outer catch passes every throwable on through sneakyThrow without wrapping it, so
	 * NetworkException and NetworkClientCommand propagate as they were.
	 */
	public List loadProducts() throws NetworkException {
		try {
			final ProductList response;
			try {
				response = ProductList.fromPlist(BinaryPropertyListParser.parse(
					requestStream(REQUEST_ENDPOINT_STORE_ACTION + "productArray", new HashMap())));
			}
			catch (NetworkException e) {
				throw e;
			}
			catch (Exception e) {
				throw new NetworkException(e, NetworkException.Type.PARSING);
			}
			handleClientCommand(response.clientCommand);
			return response.products;
		}
		catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public PurchaseVerificationTask.VerifyResult verifyPurchase(String url, Map params)
		throws NetworkException {
		InputStream inputStream = requestStream(url, params);
		final StartupGameData response;
		try {
			response = StartupGameData.parse(BinaryPropertyListParser.parse(inputStream));
		}
		catch (Exception e) {
			throw new NetworkException(e, NetworkException.Type.PARSING);
		}
		// Receipts are checked in order: the first with status 2 returns ALREADY_CREDITED, the
		// first with status 1 returns ERROR, and if neither appears the result is SUCCESS.
		// Statuses [0, 1, 2] give ERROR; no snapshot or no receipts gives ALREADY_CREDITED.
		if (response.clientCommand != null) {
			handleClientCommand(response.clientCommand);
		}
		// The rendering flag is applied even though the rest of the response is not.
		applyEnabledFlag(response);
		ServerSnapshot snapshot = response.data;
		if (snapshot != null) {
			PurchaseReceipt[] receipts = snapshot.purchases;
			if (receipts != null && receipts.length != 0) {
				PurchaseVerificationTask.VerifyResult result = PurchaseVerificationTask.VerifyResult.SUCCESS;
				for (PurchaseReceipt receipt : receipts) {
					int status = receipt.status;
					if (2 == status) {
						return PurchaseVerificationTask.VerifyResult.ALREADY_CREDITED;
					}
					if (1 == status) {
						return PurchaseVerificationTask.VerifyResult.ERROR;
					}
				}
				return result;
			}
		}
		return PurchaseVerificationTask.VerifyResult.ALREADY_CREDITED;
	}

	/**
	 * True while the next response answers a full request; requestStream sets it and
	 * applyResponseState clears it after scheduling the next refresh.
	 */
	protected boolean firstSync = true;

	/**
	 * Next update date sent by the server, used as a candidate date for the next tick.
	 */
	private Date deadlineDate;

	/**
	 * Loads the information of the alliance.
	 */
	public List loadAllianceInformation(final int allianceId) throws NetworkException {
		Map params = new HashMap();
		params.put("id", String.valueOf(allianceId));

		final List updatedTabs = new ArrayList(1);
		updatedTabs.add(TAB_NONE);
		sendRequestParsed(REQUEST_ENDPOINT_ALLIANCE_ACTION + "allianceInformation", params,
			updatedTabs);

		return updatedTabs;
	}

	/*
  Loads the alliance ranking from start to end, optionally ranked by average.
   */
	public List loadAllianceRanking(final int start, final int length,
		final boolean showAverageRanking) throws NetworkException {
		Map params = new HashMap();
		params.put("start", String.valueOf(start));
		// The end parameter carries the length argument.
		params.put("end", String.valueOf(length));

		InputStream inputStream;
		if (!showAverageRanking) {
			inputStream = requestStream(REQUEST_ENDPOINT_ALLIANCE_ACTION + "showRankingV2", params);
		}
		else {
			inputStream = requestStream(REQUEST_ENDPOINT_ALLIANCE_ACTION + "showRankingByAverage",
				params);

		}
		final AllianceRankingList response;
		try {
			response = AllianceRankingList.fromPlist(BinaryPropertyListParser.parse(inputStream));
		}
		catch (Exception e) {
			AppLogger.logSevere(TAG, "Exception when requesting alliances ranking", e);
			throw new NetworkException(e, NetworkException.Type.PARSING);
		}
		handleClientCommand(response.clientCommand);
		return response.ranking;
	}

	/*
      Marks the given report as published if set to true or hidden if set to false
   */
	public void setReportPublished(final int reportId, boolean publish) throws NetworkException {
		Map params = new HashMap();
		params.put("id", String.valueOf(reportId));
		params.put("published", String.valueOf(publish));

		InputStream inputStream = requestStream(
			REQUEST_ENDPOINT_REPORT_ACTION + "setReportPublished", params);

		final CommandResponse response;
		try {
			response = CommandResponse.parse(
				BinaryPropertyListParser.parse(inputStream));
		}
		catch (Exception e) {
			throw new NetworkException(e, NetworkException.Type.PARSING);
		}
		handleClientCommand(response.clientCommand);
	}

	public List changeReportSetup(int reportSetup) throws NetworkException {
		Map params = new HashMap();
		params.put("reportSetup", String.valueOf(reportSetup));

		final List updatedTabs = new ArrayList(1);
		updatedTabs.add(TAB_NONE);
		sendRequestParsed(REQUEST_ENDPOINT_REPORT_ACTION + "changeReportSetup", params, updatedTabs);
		return updatedTabs;
	}

	/**
	 * Entity types the server omitted; "Transit" changes how attacks and tick dates are gathered.
	 */
	private Set ignoredTypes = new HashSet();

	/*
       Load all reports for all habitats
    */
	public ArrayList loadAllHabitatReports() throws NetworkException {
		Map params = new HashMap();

		// Reset before the request; requestReports sets it again when the response carries a
		// count.
		unreadReports = 0;

		return requestReports(REQUEST_ENDPOINT_REPORT_ACTION + "habitatReportArray", params);
	}

	/*
        Deletes the report with the given id
    */
	public void deleteReport(int identifier) throws NetworkException {
		Map params = new HashMap();
		params.put("id", String.valueOf(identifier));

		// The returned report list is discarded, but the call still updates the unread count.
		requestReports(REQUEST_ENDPOINT_REPORT_ACTION + "deleteHabitatReport", params);
	}

	/*
      Deletes all the given reports
   */
	public ArrayList deleteReports(List ids) throws NetworkException {
		// Collects the report ids from the list in order, so the list has to hold Report objects.
		int[] theIds = new int[ids.size()];

		int i = 0;
		for (Report report : (List<Report>) ids) {
			theIds[i] = report.getId();
			i++;
		}
		Map params = new HashMap();
		params.put("idArray", Strings.formatIntArray(theIds));

		return requestReports(REQUEST_ENDPOINT_REPORT_ACTION + "deleteHabitatReportArray", params);
	}

	public ArrayList deleteReportsByType(final BkDeviceDate deadLine, final EnumSet types,
		final int battleType) throws NetworkException {
		Map params = new HashMap();
		params.put("date", String.valueOf(BkDeviceDate.toServerTime(deadLine, this)));
		int iType = 0;
		for (Report.Type type : (Set<Report.Type>) types) {
			// Builds a bit mask with one bit per report type id: ids 0 and 2 give 1 | 4 = 5.
			iType |= 1 << type.id;
		}
		params.put("type", String.valueOf(iType));

		// A value of -1 leaves the battle type out.
		if (battleType != -1) {
			params.put("battleType", String.valueOf(battleType));
		}
		return requestReports(REQUEST_ENDPOINT_REPORT_ACTION + "deletePlayerReportType", params);
	}

	/*
      Loads the report with the given id from the given habitat
   */
	public Report loadReport(final int reportId, final int habitatId) throws NetworkException {
		Map params = new HashMap();
		params.put("id", String.valueOf(reportId));
		params.put("habitatID", String.valueOf(habitatId));

		ArrayList reports = requestReports(REQUEST_ENDPOINT_REPORT_ACTION + "reportInformation",
			params);
		// Only the first report is returned.
		if (reports.size() > 0) {
			return (Report) reports.get(0);
		}
		else {
			return null;
		}
	}

	// Alliance Report
	/*
       Loads all alliance reports
    */
	public BriroRia[] loadAllianceReports() throws NetworkException {
		final List updatedTabs = new ArrayList();
		updatedTabs.add(TAB_NONE);

		StartupGameData response = sendRequestParsed(
			REQUEST_ENDPOINT_ALLIANCE_REPORT_ACTION + "briroRiaArray", new HashMap(),
			updatedTabs);

		if (response == null || response.data == null || response.data.allianceReports == null) {
			return new BriroRia[0];
		}

		BriroRia[] newReports = new BriroRia[response.data.allianceReports.length];

		for (int i = 0; i < response.data.allianceReports.length; ++i) {
			AllianceEvent report = response.data.allianceReports[i];
			BriroRia model = new BriroRia();
			model.fill(report, this);
			newReports[i] = model;
		}

		//Sort the reports by date
		Arrays.sort(newReports, new Comparator<BriroRia>() {
			@Override
			public int compare(BriroRia report1, BriroRia report2) {
				try {
					// Newest first; a comparison failure is logged and counted as equal.
					return report2.date.compareTo(report1.date);
				}
				catch (Exception e) {
					AppLogger.logWarning(BkSession.class.getName(), e.getLocalizedMessage(), e);
					return 0;
				}
			}
		});

		return newReports;
	}

	/**
	 * Central step for every parsed response. The old unread counts, thread key count and event
	 * count are captured first so addTabNotifications can tell what changed. The model is restored
	 * before the database update so entities resolve against the right static data, and player
	 * state, ticks and notifications follow the database update. Any client command and the
	 * no-castle error are thrown last, after all state is applied and the tabs are broadcast.
	 */
	public StartupGameData applyResponse(final StartupGameData response, List updatedTabs) {

		int oldUnreadMessages = unreadMessages;
		int oldAcknowledgedCount = acknowledgedKeys.size();
		int oldUnreadReports = unreadReports;
		int eventCount = getEventCount();

		// Pending ticks are cancelled while the response is applied; scheduleNextTick sets up the
		// next one.
		tickReceiver.cancel();
		tickReceiver.reset();

		if (response.time != null) {
			// Recomputed on every response that carries a time.
			serverTimeOffset = response.time.getTime() - TimeUtils.currentTime();
		}

		restoreModelFromResponse(response);
		applyResponseDates(response);

		database.update(response, this, gameModel);

		applyResponseState(response);

		scheduleNextTick(response.currentDataLag);

		context.getTracker().flush();

		mapCache.invalidate();

		String errorMessage=null;
		// No habitats plus an alliance help offer shows the no-castle dialog, and an offer alone
		// shows the help dialog. No habitats alone is thrown at the end as a NetworkClientCommand.
		// Otherwise the habitat stored in the account manager is selected.
		boolean error1 = player.getHabitats().isEmpty();
		boolean error2 = player.hasAllianceHelpOffer();
		if(error1&&error2) {
			showNoCastleDialog();
		}
		else if(error2) {
			showAllianceHelpDialog();
		}
		else if(error1) {
		    errorMessage = "You have no castle left. Do you want to start anew?";
		}
		else {
			selectHabitat(context.accountManager.getSelectedHabitatId());
		}
		notifier.update(context);
		addTabNotifications(updatedTabs, oldUnreadMessages, oldAcknowledgedCount, oldUnreadReports,
			eventCount);

		// Thrown only after the broadcasts, so the UI already shows the applied state when the
		// response carried a command.
		handleClientCommand(response.clientCommand);
		if(errorMessage!=null) {
		    throw new NetworkClientCommand(errorMessage);
		}
        return response;
	}

	/**
	 * With no habitat selected yet, selectHabitat(-1) picks the fallback.
	 */
	public Habitat getCurrentHabitat() {
		if (currentHabitat == null) {
			selectHabitat(-1);
		}
		return currentHabitat;
	}

	/**
	 * Short aliases for getCurrentHabitat, shouldRenewSession and isFeatureToggleEnabled.
	 */
	public Habitat getHabitat() { return getCurrentHabitat(); }

	public boolean shouldRefresh() { return shouldRenewSession(); }

	public boolean isSettingEnabled() { return isFeatureToggleEnabled(); }

	private final MapSelection mapSelection = new MapSelection();

	public MapSelection getMapSelection() {
		return mapSelection;
	}

	/**
	 * Last WelveRa returned by calculateWelveRa or viewWelveRa, or the one set through
	 * setCurrentWelveRa.
	 */
	private WelveRa currentWelveRa;

	public WelveRa getCurrentWelveRa() {
		return currentWelveRa;
	}

	public void setCurrentWelveRa(WelveRa welveRa) {
		currentWelveRa = welveRa;
	}

	/** Leaves the support bridge of the habitat. */
	public void leaveWelveRa(int habitatId) throws NetworkException {
		Map params = new HashMap(1);
		params.put("habitatID", String.valueOf(habitatId));
		sendPlayerRequest(REQUEST_ENDPOINT_SUPPORT_BRIDGE_ACTION + "leave", params);
	}

	/** Formats id to int value pairs as {@code {12=7;}}. */
	private static String formatIntValues(SparseArray values) {
		// Values are read through Number.intValue, so Integer and Long values both work; a long
		// outside the int range is narrowed.
		SparseIntArray ints = new SparseIntArray(values.size());
		for (int i = 0; i < values.size(); i++) {
			ints.put(values.keyAt(i), ((Number) values.valueAt(i)).intValue());
		}
		return Strings.formatIntMap(ints);
	}

    /**
     * Picks the habitat by id; if none matches, it keeps the current one while the player still
     * owns it, else it takes the first in the list. An id of -1 therefore keeps a still-owned
     * current habitat. With no habitats, an empty Habitat built from a Habitat2 holding the
     * player's id is used, and the account manager's selection is left as it was.
     */
    public void selectHabitat(int habitatId){
		HabitatList habitats = player.getHabitats();
		Habitat habitat;
		if (habitats.isEmpty()) {
			AppLogger.logInfo(TAG, "Player has no habitats, did he loose all of his castles?");
			Habitat2 fakeEntry = new Habitat2();
			fakeEntry.player = player.getId();
			Habitat noHabitat = new Habitat();
			noHabitat.reset();
			noHabitat.setData(fakeEntry);
			noHabitat.update(database, fakeEntry);
			habitat = noHabitat;
		}
		else {
			habitat = habitats.findById(habitatId);
			Habitat chd;
			if (habitat == null && (chd = currentHabitat) != null && habitats.containsHabitat(chd)) {
				habitat = currentHabitat;
			}else if(habitat==null){
				habitat=habitats.getHabitat(0);
			}
			context.accountManager.setSelectedHabitat(habitat);
		}
        currentHabitat=habitat;
	}

	/** Schedules the next session update and the local notifications */
	private void scheduleNextTick(long atsInMillis) {
		tickReceiver.cancel();
		tickReceiver.reset();
		Date now = new Date();

		// Collects every future date at which data is expected to change: reservation ends, player
		// timers and deadlines, trackable event ends, and for each habitat its queues, orders,
		// transits, buffs, upgrades, attack ends and next change. Order completions also fill one
		// local notification per type, keeping the earliest.
		NextUpdateCalculator nextDates = new NextUpdateCalculator();
		// When the server omitted transits, arrivals still set the earliest transit for the tick
		// listener but are not update candidates.
		boolean ignoreIncomingTransits = ignoredTypes.contains("Transit");
		for (HabitatReservation reservation : database.getReservations()) {
			nextDates.add(reservation.getEndDate());
		}

		nextDates.add(player.getNextTimerDate());
		nextDates.add(player.getNextDeadline());

		Collection entries = database.getTrackableEvents();
		if(entries!=null) {
			for(TimedTrackableEvent entry: (Collection<TimedTrackableEvent>) entries) {
				if(entry.getEndDate()!=null&&entry.getEndDate().after(now)){
					nextDates.add(entry.getEndDate());
				}
			}
		}

		String worldName = worldConfig.worldName;
		SparseArray<Bundle> notifications = new SparseArray<>();

		Habitat[] habitats = player.getHabitats().getHabitats();

		Date nextTransit = null;

		for (Habitat habitat : habitats) {

				String habitatName = habitat.getName(context);

				for (BuildingQueueEntry upgrader : habitat.getBuildingQueue()) {
					nextDates.add(upgrader.getCompleteDate());

					Building building = upgrader.getBuilding(gameModel.buildingList);
					if (building != null) {
						Map entries1 = habitatParams(worldName, habitatName);
						entries1.put("buildingName", building.getName(context));
						entries1.put("buildingLevel", building.level);

						// The number is the notification type code, and each type keeps only its
						// earliest bundle.
						putNotification(notifications, upgrader.getCompleteDate()
							.getTime(), 106, entries1);
					}

				}

				for (MissionOrder mission : (Iterable<MissionOrder>) (Iterable) habitat.getMissionOrders()) {

					nextDates.add(mission.getCompleteDate());

					GameEntity missionInfo = mission.getMission(gameModel.missionList);
					if (missionInfo != null) {
						Map entries1 = habitatParams(worldName, habitatName);
						entries1.put("missionName",
							missionInfo.getName(context));
						putNotification(notifications, mission.getCompleteDate()
							.getTime(), 105, entries1);
					}
				}

				for (UnitOrder unit : (Iterable<UnitOrder>) (Iterable) habitat.getUnitOrders()) {

					nextDates.add(unit.getCompleteDate());

					GameEntity uInfo = unit.getUnit(gameModel.unitList);

					if (uInfo != null) {
						Map entries1 = habitatParams(worldName, habitatName);
						entries1.put("unitsCount", unit.getQuantity());
						entries1.put("unitsName", uInfo.getName(context));
						putNotification(notifications, unit.getCompleteDate()
							.getTime(), 107, entries1);
					}
				}

				for (KnowledgeOrder knowledgeOrder : (Iterable<KnowledgeOrder>) (Iterable) habitat.getKnowledgeOrders()) {

					nextDates.add(knowledgeOrder.getCompleteDate());

					GameEntity kInfo = knowledgeOrder.getKnowledge(gameModel.knowledgeList);
					if (kInfo != null) {
						Map entries1 = habitatParams(worldName, habitatName);
						entries1.put("technologyName", kInfo.getName(context));
						putNotification(notifications, knowledgeOrder.getCompleteDate()
							.getTime(), 108, entries1);
					}
				}

				for (Transit transit : habitat.getTransits()) {
					// Tracks the earliest arrival across all habitats for the transit tab
					// listener.
					if(nextTransit==null || (transit.getArrivalDate() != null && transit.getArrivalDate().before(nextTransit))) {
					    nextTransit=transit.getArrivalDate();
					}
					if(!ignoreIncomingTransits) {
						nextDates.add(transit.getArrivalDate());
					}
				}

				Date waitIn = habitat.getWaitEndDate();
				if (waitIn != null) {
					putNotification(notifications, waitIn.getTime(), 109,
						habitatParams(worldName, habitatName));
				}

				for (BuffOrder buff : habitat.getBuffOrders()) {

					nextDates.add(buff.getCompletion());
				}

				Iterator orders = habitat.getUpgradeOrders().iterator();
				while (orders.hasNext()) {
					TimedHabitatOrder order = (HabitatUpgradeOrder) orders.next();
					nextDates.add(order.getCompleteDate());
					putNotification(notifications, order.getCompleteDate()
						.getTime(), 106, habitatParams(worldName, habitatName));
				}

				for (HabitatUnits battleUnits : habitat.getOutgoingUnits()) {
					Date depBatTile = battleUnits.getHabitat().getAttackedUntil();
					if ((battleUnits.getBattleType().equals(BattleType.ATTACKER) && depBatTile != null)) {
						nextDates.add(depBatTile);
						Map params = habitatParams(worldName, battleUnits.getHabitat().getName(context));
						putNotification(notifications, depBatTile.getTime(), 110, params);
					}
				}

				BkDeviceDate hDep = habitat.getAttackedUntil();
				if (hDep != null) {
					// An attack end in the past is not an update candidate but still gets a
					// notification.
					if (hDep.after(now)) {
						nextDates.add(hDep);
					}
					putNotification(notifications, hDep.getTime(), 110, habitatParams(worldName, habitatName));
				}

				Date fdep = habitat.getSpyEndDate(this);
				if(fdep!=null) {
					putNotification(notifications, fdep.getTime(), 111, habitatParams(worldName, habitatName));
				}

				BkDeviceDate nextChange = habitat.getNextChangeDate();
				if (nextChange != null && nextChange.after(now)) {
					nextDates.add(nextChange);
				}
		}

		// Each known notification type is either scheduled with its bundle or cancelled, so
		// notifications for orders that are gone disappear.
		for (Integer key : BkNotificationHandler.NOTIFICATION_TYPES) {
			int seenKey = key;
			Bundle bundle = notifications.get(seenKey);
			if (bundle != null) {
				BkNotificationHandler.scheduleNotification(context, bundle);
			}
			else {
				BkNotificationHandler.cancelNotification(context, seenKey);
			}
		}

		// tickListener refreshes the transit tab at the earliest arrival.
		if(nextTransit!=null){
			tickReceiver.updateListener(SessionTickReceiver.TimerTickListenerAction.ADD, tickListener,
				nextTransit.getTime());
		}

		nextDates.add(nextRefresh);
		nextDates.add(deadlineDate);

		// The server's data lag controls a backoff. Below two seconds the factor resets to 1 and
		// the collected dates decide. Otherwise the dates are replaced by now plus factor times
		// lag, capped at sixty seconds, and the factor grows: a 5000 ms lag gives 5 s, 10 s, 15 s
		// on successive responses, up to 60 s.
		if (atsInMillis < TimeUnit.SECONDS.toMillis(MINIMUM_UPDATE_SECONDS)) {
			backoffFactor = 1;
		}
		else {
			nextDates.clear();
			nextDates.addTime(TimeUtils.currentTime() + Math
				.min(backoffFactor * atsInMillis, TimeUnit.SECONDS.toMillis(MAXIMUM_UPDATE_SECONDS)));
			backoffFactor++;
		}

		if (!nextDates.isEmpty()) {
            long nextTick;
			long atsMillis = nextDates.getEarliest();

			// An earliest date already in the past means stale data: the retry comes after 2 <<
			// staleCount seconds, capped at sixty, so 4, 8, 16, 32 and then 60 s.
			if (atsMillis < now.getTime()) {

				if (DebugMemoryController.isBackgroundRequestToasts(context)) {

					String message = "Received old data for " + (staleCount==0 ? "first time" : (staleCount
						+ 1 + " times"));
					DebugMemoryController.sendToast(context, message);
				}

				int delay = Math.min(MAXIMUM_UPDATE_SECONDS, 2 << ++staleCount);
				Calendar delayCalendar = Calendar.getInstance();
				delayCalendar.add(Calendar.SECOND, delay);

				nextTick = delayCalendar.getTimeInMillis();
			}
			else {
				staleCount = 0;
				// Otherwise the stale counter resets, and the tick goes two seconds after the
				// calculator's earliest date not before five seconds past the earliest one.
				nextTick = nextDates.getEarliestNotBefore(atsMillis + 5000L) + 2000L;
			}

			if (DebugMemoryController.isBackgroundRequestToasts(context)) {
				BkDeviceDate d = BkDeviceDate.fromMillis(nextTick);
				DebugMemoryController.sendToast(context, "Next request in " + d.toDebugString());
			}

			tickReceiver.schedule(nextTick);
		}
		else {
	    	// With no dates at all, no tick is scheduled.
	    	staleCount = 0;
		}
	}

	/**
	 * Appends the changed tabs to the caller's list and broadcasts them unless the list was
	 * exactly TAB_NONE. Player and map are always added. Messages are added, with a sound, when
	 * the unread count changed or the database reports new messages; reports, forum and events are
	 * added when their counts differ from the values captured before the response.
	 */
	private void addTabNotifications(List tabs, int oldUnreadMessages, int oldAcknowledgedCount,
		int oldUnreadReports, int eventCount) {
		// only a request that asked for no tab skips the broadcast
		boolean addDefault = tabs.size() != 1 || !(TAB_NONE.equals(tabs.get(0)));

		tabs.add(TAB_PLAYER);
		tabs.add(TAB_MAP);

		if ((getUnreadMessages() != oldUnreadMessages) || database.hasNewMessages()) {
			tabs.add(TAB_MESSAGE);
			context.getSoundPlayer().play(context, R.raw.message_received);
		}
		if (getUnreadReports() != oldUnreadReports) {
			tabs.add(TAB_REPORTS);
		}
		if (getAcknowledgedCount() != oldAcknowledgedCount) {
			tabs.add(TAB_FORUM);
		}
		if (getEventCount() != eventCount) {
			tabs.add(TAB_EVENT);
		}

		if (addDefault) {
			Controller.broadcastUpdates(context, tabs);
		}
	}

	/**
	 * Event count reported by the server, kept apart from getEventCount, which counts active
	 * events locally.
	 */
	private int serverEventCount = 0;

	public int getServerEventCount() {
		return serverEventCount;
	}

	public int getEventCount() {
		// Zero while there is no event manager.
		return (eventManager != null) ? eventManager.getActiveServerEvents(player).size() : 0;
	}

	public int getUnreadMessages() {
		return unreadMessages;
	}

	public int getUnreadReports() {
		return unreadReports;
	}

	public int getAcknowledgedCount() {
		return acknowledgedKeys.size();
	}

	public boolean isFeatureToggleEnabled() {
		return settings.featureToggle.enabled;
	}

	/**
	 * The night mode debug setting makes this return true. Otherwise a world start before its end
	 * is needed, and a missing start gives false.
	 */
	public boolean shouldRenewSession() {
		if (!DebugMemoryController.isNightMode(context)) {
			BkDeviceDate start = startDate;
			if (start == null || !start.before(endDate)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Consecutive responses whose earliest date had already passed; it sets the stale retry delay.
	 */
	private int staleCount = 0;

	/**
	 * Multiplier for lagging data, reset to 1 when the lag is under two seconds.
	 */
	private int backoffFactor = 1;

	private final LifecycleListener tickListener;

	public void onSessionUpdate() {
		scheduleUpdate(null);
	}

	/**
	 * Schedules a tick receiver update UPDATE_DELAY after the current time with the given
	 * notification map, which then reaches updateSession.
	 */
	public void scheduleUpdate(Map notifications) {
		tickReceiver.scheduleUpdate(TimeUtils.currentTime() + UPDATE_DELAY, notifications);
	}

	/**
	 * Low-level request used by every action: it chooses between partial and full data, and
	 * without a connection returns a locally built binary plist instead of contacting the server.
	 */
	public InputStream requestStream(String url, Map params) throws NetworkException {
		boolean noUpdateSince = updateSince == null;
		boolean refreshDue = Calendar.getInstance().getTime().after(nextRefresh);
		Map headers;
		// Partial data only when a previous timestamp exists, partial updates are enabled and
		// nextRefresh has not passed; the transit header is added only when a transit timestamp is
		// known.
		if (!noUpdateSince && settings.partialUpdatesEnabled && !refreshDue) {
			headers = new HashMap(2);
			if (partialUpdateSince != null) {
				headers.put(PARTIAL_TRANSIT_UPDATE_SINCE, partialUpdateSince);
			}
			headers.put(BOARD_UPDATE_SINCE, updateSince);
		}
		else {
			// A full request resets firstSync, so applyResponseState schedules a new refresh
			// deadline.
			firstSync = true;
			headers = null;
		}
		ServerRequest connection = this.connection;
		// The local response carries a client command with action 5 and the incomplete-data
		// message, so parsers that call handleClientCommand throw NetworkClientCommand just as for
		// a command from the server.
		if (connection == null) {
			// answer with a local logout command instead of a server response
			String message = "Connection is null for call: " + url;
			RuntimeException e = new RuntimeException(message);
			AppLogger.logError(TAG, message, e);
			NSDictionary dictionary = new NSDictionary();
			NSDictionary command = new NSDictionary();
			command.put("message", "Received incomplete data from the server. Please login again.");
			command.put("action", Integer.valueOf(5));
			dictionary.put("clientCommand", command);
			InputStream stream;
			try {
				byte[] bytes = BinaryPropertyListWriter.writeToArray(dictionary);
				stream = new ByteArrayInputStream(bytes);
			}
			catch (IOException ioException) {
				// If writing the plist fails, an InputStream whose read returns 0 on every call is
				// returned instead.
				stream = new InputStream() {
					@Override
					public int read() {
						return 0;
					}
				};
			}
			return stream;
		}
		return connection.fetchWith(url, params, headers);
	}

	/**
	 * Null before authenticate and after disconnect.
	 */
	public String getConnectionToken() {
		BaseHttpClient connection = this.connection;
		if (connection != null) {
			return connection.getLoginId();
		}
		return null;
	}

	/**
	 * Drives background updates and timer listeners; it is cancelled and rescheduled on each
	 * applied response.
	 */
	private final SessionTickReceiver tickReceiver;

	public boolean isRenderingEnabled() {
		return enabled;
	}

	/**
	 * Starts true; applyEnabledFlag overwrites it from responses that carry advCluster.
	 */
	private boolean enabled = true;

	/**
	 * Adds a listener to the tick receiver to fire at the given time; removeTimerListener removes
	 * it, passing a time of 0.
	 */
	public void scheduleTimer(LifecycleListener listener, long when) {
		tickReceiver.updateListener(SessionTickReceiver.TimerTickListenerAction.ADD, listener, when);
	}

	public void removeTimerListener(LifecycleListener timerTickListener) {
		tickReceiver.updateListener(SessionTickReceiver.TimerTickListenerAction.REMOVE, timerTickListener, 0L);
	}

	@Override
	public long getServerTimeOffset() {
		return serverTimeOffset;
	}

	/**
	 * True when the latest response that carried omitted entities listed this type.
	 */
	public boolean hasFlag(String s) {
		return ignoredTypes.contains(s);
	}

	/**
	 * Rethrows any Throwable, checked or not, without declaring it: the cast to T is erased, so
	 * the compiler accepts it. The RuntimeException return type lets callers write throw
	 * sneakyThrow(x), though the method never returns.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
