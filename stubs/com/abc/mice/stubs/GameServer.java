/*
 * STAND-IN: not the game's server, which is not rebuilt here. A plain stand-in that answers the
 * commands the Mice client sends (10, 11, 19, 12, 13, 14, 21-25, 44, 45, 18, 31) with the fields
 * its code reads, pushes the win notice (c 91, s 999), and serves the web auth call and the
 * offered update file. It speaks through the project's own Message, MessageSecurity and Hash.
 * Accounts, maintenance text, offered version and file, seed and idle time are given at start;
 * balances, tables and sessions live in memory. It listens on 127.0.0.1 only.
 */
package com.abc.mice.stubs;

import com.abc.mice.android.model.Card;
import com.abc.mice.android.util.Constant;
import com.abc.mice.desktop.CardFactory;
import com.abc.mice.desktop.Hash;
import com.abc.mice.desktop.Message;
import com.abc.mice.desktop.MessageSecurity;
import com.abc.mice.desktop.Session;
import com.abc.mice.desktop.StatusCode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GameServer {
	/** Pay per unit bet, by the client's hand ranking index (10 = no win). */
	public static final String[] PRIZES = { "1000", "500", "400", "200", "120", "50", "7", "5", "3", "2" };
	static final String[] BONUS = { "10000", "4000", "2000", "1000", "0" };
	static final String[] HAND_NAMES = { "ROYAL FLUSH", "5 OF A KIND", "STR FLUSH", "4 OF A KIND",
			"FULL HOUSE", "FLUSH", "STRAIGHT", "3 OF A KIND", "2 PAIR", "ACE PAIR" };
	/** Each BET stakes this much of the room balance; coin in and out move up to COIN. */
	public static final int STAKE = 10, COIN = 100, NO_WIN = 10;
	static final int TABLES_PER_GROUP = 10;
	static final int[] GROUP_COLOURS = { 0xFFA0E0A0, 0xFFA0C8F0 };

	/** An account given at start, with its place in the game. */
	public static class Account {
		final String name;
		String passwordHash;
		long balance;
		final boolean active;
		PlayerSession session;
		Integer table;
		long roomBalance;
		int state = 1;
		List<Card> hand;
		int shown;
		String ful;
		long[] bets = new long[4];

		public Account(String name, String password, long balance, boolean active) {
			this.name = name;
			this.passwordHash = Hash.sha256(password, 8);
			this.balance = balance;
			this.active = active;
		}
	}

	/** The best hand in seven cards: its ranking index and the cards that make it. */
	public static class Score {
		public final int index;
		public final List<Card> cards;

		Score(int index, List<Card> cards) {
			this.index = index;
			this.cards = cards;
		}
	}

	static class PlayerSession {
		final Account account;
		final Connection connection;
		long last = System.currentTimeMillis();
		boolean replaced;

		PlayerSession(Account account, Connection connection) {
			this.account = account;
			this.connection = connection;
		}
	}

	/** Commands that get no answer, as from a server that has stopped answering. */
	public final Set<String> unanswered = ConcurrentHashMap.newKeySet();
	private final Map<String, Account> accounts = new LinkedHashMap<>();
	private final Map<String, PlayerSession> sessions = new HashMap<>();
	private final Map<Integer, String> history = new HashMap<>();
	private final Map<String, Integer> counts = new HashMap<>();
	private final List<Connection> connections = new ArrayList<>();
	private final String maintenance, version;
	private final byte[] file;
	private final Random random;
	private final long idleMillis;
	private ServerSocket serverSocket;
	private HttpServer web;
	private Thread accept;

	/**
	 * maintenance: text that refuses every login, or null; version: the version offered; file: the
	 * update behind it, or null; seed: for the deck, or null; idleMillis: 0 for no expiry.
	 */
	public GameServer(String maintenance, String version, byte[] file, Long seed, long idleMillis,
			Account... accounts) {
		this.maintenance = maintenance;
		this.version = version;
		this.file = file;
		this.random = seed == null ? new Random() : new Random(seed);
		this.idleMillis = idleMillis;
		for (Account account : accounts) {
			this.accounts.put(account.name, account);
		}
	}

	public GameServer start() throws IOException {
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(loopback, Constant.SERVER_PORT));
		web = HttpServer.create(new InetSocketAddress(loopback, URI.create(Constant.WEB_IP).getPort()), 0);
		web.createContext("/auth/player", this::auth);
		web.createContext("/update/", this::update);
		web.start();
		accept = new Thread(() -> {
			try {
				while (true) {
					Connection connection = new Connection(serverSocket.accept());
					synchronized (this) {
						connections.add(connection);
					}
					Thread reader = new Thread(connection);
					reader.setDaemon(true);
					reader.start();
				}
			} catch (IOException e) {
				// closed by stop()
			}
		});
		accept.setDaemon(true);
		accept.start();
		return this;
	}

	public void stop() {
		try {
			serverSocket.close();
			accept.join(); // the port is free once its accept has returned
		} catch (IOException | InterruptedException e) {
		}
		web.stop(0);
		synchronized (this) {
			for (Connection connection : connections) {
				connection.close();
			}
		}
	}

	/** How many requests of a command (or "auth" for the web call) a user has made. */
	public synchronized int count(String user, String command) {
		return counts.getOrDefault(user + " " + command, 0);
	}

	public static List<Card> deal(Random random) {
		List<Card> deck = new ArrayList<>(CardFactory.listCard);
		Collections.shuffle(deck, random);
		return new ArrayList<>(deck.subList(0, 7));
	}

	/**
	 * Scores seven cards plainly: of a kind, full house, flush, two pair, ace pair. Jokers join
	 * the largest group (among equals, the higher rank).
	 */
	public static Score score(List<Card> hand) {
		List<Card> jokers = new ArrayList<>();
		Map<String, List<Card>> ranks = new HashMap<>(), suits = new HashMap<>();
		for (Card card : hand) {
			if (card.isJoker()) {
				jokers.add(card);
			} else {
				ranks.computeIfAbsent(card.getRank(), r -> new ArrayList<>()).add(card);
				suits.computeIfAbsent(card.getSuit(), s -> new ArrayList<>()).add(card);
			}
		}
		List<List<Card>> groups = new ArrayList<>(ranks.values());
		groups.sort(Comparator.<List<Card>>comparingInt(List::size)
				.thenComparingInt(g -> g.get(0).getPoint()).reversed());
		List<Card> first = new ArrayList<>(groups.get(0));
		first.addAll(jokers);
		List<Card> second = groups.size() > 1 ? groups.get(1) : new ArrayList<>();
		List<Card> flush = new ArrayList<>(Collections.max(suits.values(), Comparator.comparingInt(List::size)));
		flush.addAll(jokers);
		List<Card> both = new ArrayList<>(first);
		both.addAll(second);
		if (first.size() >= 5) {
			return new Score(1, first);
		} else if (first.size() == 4) {
			return new Score(3, first);
		} else if (first.size() == 3 && second.size() >= 2) {
			return new Score(4, both);
		} else if (flush.size() >= 5) {
			return new Score(5, flush);
		} else if (first.size() == 3) {
			return new Score(7, first);
		} else if (first.size() == 2 && second.size() == 2) {
			return new Score(8, both);
		} else if (first.size() == 2 && first.get(0).isAce()) {
			return new Score(9, first);
		}
		return new Score(NO_WIN, new ArrayList<>());
	}

	private synchronized Message handle(Connection connection, Message m) {
		Message a = new Message();
		a.r = m.r;
		a.c = m.c;
		a.s = StatusCode.SUCCESS;
		counts.merge(m.u + " " + m.c, 1, Integer::sum);
		if ("10".equals(m.c)) {
			a.p2 = version;
			a.p9 = file == null ? null : "http://127.0.0.1:" + web.getAddress().getPort() + "/update/mice.apk";
			return a;
		} else if ("11".equals(m.c)) {
			login(connection, m, a);
			return a;
		}
		PlayerSession session = sessions.get(m.k);
		long now = System.currentTimeMillis();
		if (session == null) {
			a.s = StatusCode.SESSION_INVALID;
			return a;
		} else if (session.replaced) {
			a.s = StatusCode.MULTI_LOGIN;
			return a;
		} else if (idleMillis > 0 && now - session.last > idleMillis) {
			a.s = StatusCode.SESSION_EXPIRED;
			return a;
		}
		session.last = now;
		Account u = session.account;
		a.p9 = "1";
		switch (m.c) {
		case "19":
			a.p3 = "" + now;
			a.p4 = "" + new Random(now).nextLong();
			connection.nextKey = m.p2 + "" + a.p4;
			break;
		case "12":
			int groups = GROUP_COLOURS.length;
			a.ap1 = new String[groups];
			a.ap2 = new String[groups];
			a.ap3 = new String[groups];
			a.ap4 = new String[groups];
			a.ap5 = new String[groups];
			for (int i = 0; i < groups; i++) {
				int from = i * TABLES_PER_GROUP + 1, to = from + TABLES_PER_GROUP - 1;
				a.ap1[i] = "Tables " + from + "-" + to;
				a.ap2[i] = "" + from;
				a.ap3[i] = "" + to;
				a.ap4[i] = "" + GROUP_COLOURS[i];
				a.ap5[i] = "" + GROUP_COLOURS[i];
			}
			break;
		case "13":
			tables(Integer.parseInt(m.p1), Integer.parseInt(m.p2), a);
			break;
		case "14":
			int table = Integer.parseInt(m.p1);
			if (u.state >= 3) {
				a.p9 = "3";
			} else if (holder(table) != null && holder(table) != u) {
				a.p9 = "2";
			} else {
				leaveTable(u);
				u.table = table;
				u.state = 2;
			}
			break;
		case "21":
			info(u, a);
			break;
		case "22":
			if (u.table == null || u.state != 2) {
				a.p9 = "0";
			} else if (u.roomBalance < STAKE) {
				a.p9 = "3";
			} else {
				u.roomBalance -= STAKE;
				u.bets = new long[] { STAKE, 0, 0, 0 };
				u.hand = deal(random);
				u.ful = m.p1;
				u.state = u.shown = 3;
				info(u, a);
			}
			break;
		case "23":
		case "25":
			if (u.state < 3 || u.state > 6) {
				a.p9 = "0";
				break;
			}
			if ("25".equals(m.c)) {
				u.state = 7;
			} else {
				long stake = Math.min(STAKE, u.roomBalance);
				u.roomBalance -= stake;
				u.bets[u.state == 3 ? 1 : u.state - 3] = stake;
				u.state = u.state == 3 ? 5 : u.state + 1;
			}
			u.shown = u.state;
			info(u, a);
			break;
		case "24":
			if (u.state != 7) {
				a.p9 = "0";
				break;
			}
			Score score = score(u.hand);
			String tableHistory = history.getOrDefault(u.table, "");
			history.put(u.table, (tableHistory + (score.index < NO_WIN ? "W" : "L")).replaceAll("^.*(.{5})$", "$1"));
			if (score.index < NO_WIN) {
				long bet = 0;
				for (long b : u.bets) {
					bet += b;
				}
				u.roomBalance += bet * Long.parseLong(PRIZES[score.index]);
				notice(u.name + " wins " + HAND_NAMES[score.index] + " at table " + u.table + "!");
			}
			u.hand = null;
			u.bets = new long[4];
			u.state = 2;
			info(u, a);
			break;
		case "44":
		case "45":
			boolean in = "44".equals(m.c);
			long amount = Math.min(COIN, in ? u.balance : u.roomBalance);
			if (amount == 0) {
				a.p9 = "3";
			} else {
				u.balance += in ? -amount : amount;
				u.roomBalance += in ? amount : -amount;
			}
			a.p2 = "" + u.balance;
			a.p3 = "" + u.roomBalance;
			break;
		case "18":
			if (u.passwordHash.equals(m.p1)) {
				u.passwordHash = m.p2;
			} else {
				a.p9 = "2";
			}
			break;
		case "31":
			break;
		default:
			a.p9 = "0";
		}
		return a;
	}

	private void login(Connection connection, Message m, Message a) {
		Account u = accounts.get(m.u);
		if (maintenance != null) {
			a.p9 = "" + StatusCode.EXCEPTION;
			a.p8 = maintenance;
		} else if (u == null || !u.passwordHash.equals(m.p1)) {
			a.p9 = "" + StatusCode.INVALID_USER;
		} else if (!u.active) {
			a.p9 = "" + StatusCode.INACTIVE_USER;
		} else {
			if (u.session != null) {
				u.session.replaced = true;
			}
			leaveTable(u);
			u.session = connection.session = new PlayerSession(u, connection);
			a.k = UUID.randomUUID().toString();
			sessions.put(a.k, u.session);
			a.p9 = "" + StatusCode.SUCCESS;
		}
	}

	private Account holder(int table) {
		for (Account account : accounts.values()) {
			if (account.session != null && !account.session.replaced && Integer.valueOf(table).equals(account.table)) {
				return account;
			}
		}
		return null;
	}

	/** Back to the lobby: the room balance returns to the user balance. */
	private void leaveTable(Account u) {
		u.balance += u.roomBalance;
		u.roomBalance = 0;
		u.table = null;
		u.state = 1;
		u.hand = null;
		u.bets = new long[4];
	}

	private void tables(int from, int to, Message a) {
		int n = to - from + 1;
		a.ap1 = new String[n];
		a.ap2 = new String[n];
		a.ap9 = new String[n];
		a.ap3 = new String[n];
		a.ap4 = new String[n];
		a.ap5 = new String[n];
		a.ap6 = new String[n];
		for (int i = 0; i < n; i++) {
			Account holder = holder(from + i);
			a.ap1[i] = "" + (from + i);
			a.ap2[i] = holder == null ? "" : holder.name;
			a.ap9[i] = history.getOrDefault(from + i, "");
			a.ap3[i] = PRIZES[0];
			a.ap4[i] = PRIZES[1];
			a.ap5[i] = PRIZES[2];
			a.ap6[i] = PRIZES[3];
		}
	}

	private void info(Account u, Message a) {
		a.p1 = "" + u.state;
		a.p2 = u.table == null ? "" : "" + u.table;
		a.p3 = "" + u.roomBalance;
		a.p4 = "" + u.balance;
		a.p5 = u.bets[0] + ";" + u.bets[1] + ";" + u.bets[2] + ";" + u.bets[3];
		a.p7 = "" + NO_WIN;
		a.p8 = "-1";
		if (u.hand != null) {
			StringBuilder cards = new StringBuilder();
			for (int i = 0; i < u.shown; i++) {
				cards.append((i == 1 || i == 3) && u.shown < 7 ? '?' : CardFactory.alphaFromCard(u.hand.get(i)));
			}
			String best = "";
			if (u.shown == 7) {
				Score score = score(u.hand);
				a.p7 = "" + score.index;
				best = CardFactory.stringFromListCard(score.cards);
			}
			a.p6 = cards + ";" + u.shown + ";" + u.ful + ";" + best;
		}
		a.ap2 = PRIZES.clone();
		a.ap8 = BONUS.clone();
	}

	private void notice(String text) {
		Message notice = new Message();
		notice.c = "91";
		notice.s = StatusCode.NOTIFICATION;
		notice.p1 = text;
		for (Account account : accounts.values()) {
			if (account.session != null && !account.session.replaced) {
				account.session.connection.send(notice);
			}
		}
	}

	private synchronized void closed(Connection connection) {
		connections.remove(connection);
		PlayerSession session = connection.session;
		if (session != null && session.account.session == session) {
			leaveTable(session.account);
			session.account.session = null;
		}
	}

	private void auth(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? kv[1] : "");
		}
		boolean known;
		synchronized (this) {
			PlayerSession session = sessions.get(query.get("k"));
			known = session != null && session.account.name.equals(query.get("u"));
			counts.merge(query.get("u") + " auth", known ? 1 : 0, Integer::sum);
		}
		reply(exchange, known ? 200 : 403, (known ? "OK" : "DENIED").getBytes(StandardCharsets.US_ASCII));
	}

	private void update(HttpExchange exchange) throws IOException {
		reply(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
	}

	private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** One client connection: frames are MessageSecurity's Base64 lines and one empty line. */
	class Connection implements Runnable {
		final Socket socket;
		final BufferedReader in;
		final Writer out;
		MessageSecurity security = new MessageSecurity(Session.messageSecurity.getPassword());
		PlayerSession session;
		String nextKey;

		Connection(Socket socket) throws IOException {
			this.socket = socket;
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
			out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.US_ASCII);
		}

		synchronized void send(Message m) {
			try {
				out.write(security.encode(m) + "\n");
				out.flush();
			} catch (IOException e) {
				close();
			}
			if (nextKey != null) {
				security = new MessageSecurity(nextKey);
				nextKey = null;
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}

		@Override
		public void run() {
			try {
				StringBuilder frame = new StringBuilder();
				for (String line; (line = in.readLine()) != null;) {
					if (line.length() > 0) {
						frame.append(line).append('\n');
					} else if (frame.length() > 0) {
						Message m = security.decode(frame.toString());
						frame.setLength(0);
						if (m != null && !unanswered.contains(m.c)) {
							send(handle(this, m));
						}
					}
				}
			} catch (IOException e) {
				// the client went away
			}
			close();
			closed(this);
		}
	}

	/**
	 * Starts the stand-in until it is stopped, e.g.
	 * --account alice:secret:1000 [--account bob:pw:500:inactive] [--maintenance TEXT]
	 * [--version 2.0.1] [--file update.apk] [--seed 7] [--idle SECONDS]
	 */
	public static void main(String[] args) throws Exception {
		List<Account> accounts = new ArrayList<>();
		String maintenance = null, version = "2.0.1";
		byte[] file = null;
		Long seed = null;
		long idle = 0;
		for (int i = 0; i + 1 < args.length; i += 2) {
			String value = args[i + 1];
			switch (args[i]) {
			case "--account":
				String[] a = value.split(":");
				accounts.add(new Account(a[0], a[1], Long.parseLong(a[2]), a.length < 4 || !a[3].equals("inactive")));
				break;
			case "--maintenance":
				maintenance = value;
				break;
			case "--version":
				version = value;
				break;
			case "--file":
				file = Files.readAllBytes(Paths.get(value));
				break;
			case "--seed":
				seed = Long.parseLong(value);
				break;
			case "--idle":
				idle = Long.parseLong(value) * 1000;
				break;
			default:
				throw new IllegalArgumentException("unknown option " + args[i]);
			}
		}
		new GameServer(maintenance, version, file, seed, idle, accounts.toArray(new Account[0])).start();
		System.out.println("Stand-in game server on 127.0.0.1:" + Constant.SERVER_PORT + ", web port "
				+ URI.create(Constant.WEB_IP).getPort() + "; Ctrl-C stops it.");
		Thread.currentThread().join();
	}
}
