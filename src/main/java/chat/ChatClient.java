/*
 * Runs one shared XMPP group-chat session over Smack and reports outcomes through a single
 * ResultReceiver as integer codes. The codes are 1 or 2 for a sent or failed message, 3 for an
 * incoming message, 4 connected, 6 reconnected and 7 closed or failed. configure must come before
 * connect2 and sendMessage2, because it creates the connection they use without a null check.
 * setReceiver must come before connecting, since listeners and tasks send to the receiver
 * unchecked. connect2 builds the room and user names, adds the connection listener and starts
 * ConnectTask, whose pre-step creates the room and its message listener.
 */
package chat;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ResultReceiver;

import app.pelnefen.PlayerProfile;
import app.util.AppLogger;
import app.util.Strings;

import com.dorrefen.bk.account.AccountManager;
import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.service.chat.Record;

import java.io.IOException;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.muc.MultiUserChat;

public final class ChatClient {

	private static final String LOG_TAG = "a";

	private static final ChatClient INSTANCE = new ChatClient();

	private MultiUserChat chatRoom;
	private XMPPTCPConnection connection;
	/**
	 * Empty until configure sets it; it also ends up in the user name.
	 */
	private String host = "";
	private int port = 5222;
	private String roomName;
	private String userName;
	private ResultReceiver receiver;

	/**
	 * THREAD_POOL_EXECUTOR lets connect, send and disconnect tasks run in parallel rather than one
	 * after another on AsyncTask's default serial executor.
	 */
	private void executeTask(AsyncTask task) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	// The sender id sits between the last '/' and the last '-' of the address
	private int parseId(String from) {
		// For an address ending "/12-3" this yields "12" and so 12. Text that cannot be parsed
		// gives the default -1. If there is no '-' after the last '/', the end index is below the
		// start and substring throws.
		String substring = from.substring(from.lastIndexOf('/') + 1, from.lastIndexOf('-'));
		int parseIntOr = Strings.parseIntOr(substring, -1);
		return parseIntOr;
	}

	private ChatClient() {
	}

	public static ChatClient getInstance() {
		return INSTANCE;
	}

	/**
	 * Builds the login password: "facebook <token>", "google <token>", or for other account types
	 * the display name, a space and the password.
	 */
	private String buildCredentials(AccountManager accountManager) {
		String result = "";
		switch (accountManager.getAccountType()) {
			case FACEBOOK:
				result = "facebook " + accountManager.getRequestParams().get("facebookAccessToken");
				break;
			case GOOGLEPLUS:
				result = "google " + accountManager.getRequestParams().get("googleAccessToken");
				break;
			default:
				result = accountManager.getDisplayName() + " " + accountManager.getPassword();
		}
		return result;
	}

	/**
	 * Alliance 12 and world 3 give "12-3". ConnectTask uses this both as the login user name and
	 * as the room nickname.
	 */
	private String buildRoomName(int allianceId, PlayerProfile world) {
		return allianceId + "-" + world.id;
	}

	private String buildUserName(Alliance alliance, PlayerProfile world) {
		return String.valueOf(alliance.getId()) + "-" + world.id + "@gamestudio." + host;
	}

	private void createConfiguration() {
		ConnectionConfiguration config = new ConnectionConfiguration(host, port);
		// TLS is demanded; the connection fails if the server does not offer it.
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		// Debugging and stream compression are both switched off.
		config.setDebuggerEnabled(false);
		config.setCompressionEnabled(false);
		connection = new XMPPTCPConnection(config);
	}

	private void addMessageListener() {
		// Only groupchat messages become Records, sent with code 3 under the "message" key;
		// anything else is only logged.
		chatRoom.addMessageListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				if (packet instanceof Message) {
					Message message = (Message) packet;
					if (message.getType() == Message.Type.groupchat) {
						Record r = new Record();
						r.setId(message.getPacketID());
						r.setContent(message.getBody());
						r.setSender(parseId(message.getFrom()));
						// Messages replayed from room history carry a delay stamp, so their
						// original send time is kept; live messages get the local clock.
						PacketExtension packetExtension = message.getExtension("urn:xmpp:delay");
						if (packetExtension != null && packetExtension instanceof DelayInformation) {
							DelayInformation timestamp = (DelayInformation) packetExtension;
							r.setTimestamp(timestamp.getStamp().getTime());
						} else {
							r.setTimestamp(System.currentTimeMillis());
						}
						Bundle b = new Bundle(1);
						b.putSerializable("message", r);
						receiver.send(3, b);
					} else {
						AppLogger.logFine(LOG_TAG, "room chat, unrecognized packet received: " + packet);
					}
				} else {
					AppLogger.logFine(LOG_TAG, "room chat, unrecognized packet received: " + packet);
				}
			}
		});
	}

	private void addConnectionListener() {
		// Authentication and reconnect countdowns are not reported. A normal close, an error close
		// and a failed reconnect all map to the same code 7.
		connection.addConnectionListener(new ConnectionListener() {
			@Override
			public void connected(final XMPPConnection connection) {
				receiver.send(4, null);
			}

			@Override
			public void authenticated(XMPPConnection connection) {
			}

			@Override
			public void connectionClosed() {
				receiver.send(7, null);
			}

			@Override
			public void connectionClosedOnError(Exception e) {
				receiver.send(7, null);
			}

			@Override
			public void reconnectingIn(int arg0) {
			}

			@Override
			public void reconnectionFailed(Exception e) {
				receiver.send(7, null);
			}

			@Override
			public void reconnectionSuccessful() {
				receiver.send(6, null);
			}
		});

	}

	/**
	 * Each call builds a fresh connection from the given host and port, replacing the previous
	 * one.
	 */
	public void configure(String host, int port) {
		this.host = host;
		this.port = port;
		createConfiguration();
	}

	/**
	 * False before configure, when no connection exists yet.
	 */
	public boolean isConnected2() {
		return connection != null && connection.isConnected();
	}

	public void sendMessage2(Record r) {
		executeTask(new SendMessageTask(r));
	}

	private final class SendMessageTask extends AsyncTask<Void, Void, Boolean> {

		private final Record record;

		private SendMessageTask(Record r) {
			this.record = r;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (record == null)
				return Boolean.FALSE;
			try {
				if (connection.isConnected()) {
					chatRoom.sendMessage(record.getContent());
				} else {
					return Boolean.FALSE;
				}
				return Boolean.TRUE;
			} catch (XMPPException e) {
				AppLogger.logSevere(LOG_TAG, "Exception when submitting task", e);
			} catch (SmackException.NotConnectedException e) {
				AppLogger.logSevere(LOG_TAG, "Exception when submitting task", e);
			}
			return Boolean.FALSE;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			super.onPostExecute(result);
			Bundle b = new Bundle(1);
			b.putSerializable("message", record);
			receiver.send(result ? 1 : 2, b);
		}
	}

	public void setReceiver(ResultReceiver receiver) {
		this.receiver = receiver;
	}

	public void connect2(final int allianceId, final AccountManager accountManager, final Alliance alliance, final PlayerProfile world) {
		// When already connected this only re-sends code 4 and keeps the earlier room and names.
		if (connection.isConnected()) {
			receiver.send(4, null);
		} else {
			// The names are set before the task starts because its onPreExecute reads userName.
			roomName = buildRoomName(allianceId, world);
			userName = buildUserName(alliance, world);
			addConnectionListener();
			executeTask(new ConnectTask(allianceId, accountManager, world));
		}
	}

	public void disconnect2() {
		executeTask(new DisconnectTask());
	}

	private final class ConnectTask extends AsyncTask<Void, Void, Boolean> {

		private final AccountManager accountManager;
		private final int allianceId;
		private final PlayerProfile world;

		private ConnectTask(int allianceId, AccountManager accountManager, PlayerProfile world) {
			this.accountManager = accountManager;
			this.allianceId = allianceId;
			this.world = world;
		}

		@Override
		protected Boolean doInBackground(Void... unused) {
			try {
				connection.connect();
				// Login is skipped when the connection is already authenticated; roomName serves
				// as the login user name.
				if (!connection.isAuthenticated()) {
					connection.login(roomName, buildCredentials(accountManager));
				}
				try {
					// Joins with the "allianceId-worldId" string as nickname. Group-chat senders
					// then arrive as room/nickname, the form parseId reads. If joining throws
					// XMPPException, the registration form is fetched and the task still reports
					// success.
					chatRoom.join(buildRoomName(allianceId, world));
				} catch (XMPPException e) {
					chatRoom.getRegistrationForm();
				}
				AppLogger.logVerbose(LOG_TAG, "ChatClient connected!");
				return Boolean.TRUE;
			} catch (SmackException e) {
				AppLogger.logDebug(LOG_TAG, "SmackException occurred when connecting: " + e.getMessage());
			} catch (IOException e) {
				AppLogger.logDebug(LOG_TAG, "IOException occurred when connecting: " + e.getMessage());
			} catch (XMPPException e) {
				AppLogger.logDebug(LOG_TAG, "XMPPException occurred when connecting: " + e.getMessage());
			}
			// Any connect failure queues a teardown and sends code 7 from this background thread.
			disconnect2();
			receiver.send(7, null);
			return Boolean.FALSE;
		}

		@Override
		protected void onPreExecute() {
			chatRoom = new MultiUserChat(connection, userName);
			addMessageListener();
		}
	}

	private final class DisconnectTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Null and state checks let this run before configure or after a failed connect;
				// the room is left before the connection is closed.
				if (chatRoom != null && chatRoom.isJoined()) {
					chatRoom.leave();
				}
				if (connection != null && connection.isConnected()) {
					connection.disconnect();
					AppLogger.logVerbose(LOG_TAG, "ChatClient disconnected!");
				}
				return Boolean.TRUE;
			} catch (SmackException.NotConnectedException e) {
				AppLogger.logSevere(LOG_TAG, "NotConnectedException", e);
			}
			return Boolean.FALSE;
		}
	}
}
