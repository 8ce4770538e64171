/*
 * Part of the backend stand-in (see Backend): the boards, jokes, post box, feedback box, pictures
 * and comments. One list of posts serves every board; the post box
 * ("PostboxTable") and the feedback box ("FeedbackTable") are two more tables in it. A post keeps
 * its votes and the users who hold it as a favourite.
 * The help screen's two pictures are placeholder files beside this folder (stubs/server/help1.jpg, help2.jpg).
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public class Boards {
	static final int PAGE = 20;
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-M-d");
	static final String POSTBOX = "PostboxTable", FEEDBACK = "FeedbackTable", JOKES = "JokeTable";

	public static class Pic {
		public int id, width, height;
		public byte[] data;
		public String type, delReason, poster;
	}

	public static class Comment {
		public int floor, seq;
		public Account user;
		public String content, date = Accounts.today(), time = now();
	}

	public static class Post {
		public int id, up, down, views;
		public long top;
		public String table, content, time = now(), action = "未处理";
		public Account author;
		public LocalDate date = LocalDate.now();
		public Pic pic;
		public final List<Comment> comments = new CopyOnWriteArrayList<Comment>();
		public final java.util.Set<Account> fans = java.util.concurrent.ConcurrentHashMap.newKeySet();
	}

	final Backend b;
	/** Board table name (lower case) to {table, name, description}. */
	public final Map<String, String[]> boards = java.util.Collections.synchronizedMap(new java.util.LinkedHashMap<String, String[]>());
	public final List<Post> posts = new CopyOnWriteArrayList<Post>();
	public final List<Pic> pics = new CopyOnWriteArrayList<Pic>();
	final AtomicInteger ids = new AtomicInteger(1);
	final AtomicInteger tops = new AtomicInteger();

	Boards(Backend b) { this.b = b; }

	public static Boards of(Backend b) { return Boards.class.cast(b.areas.get(Boards.class)); }

	static String now() { return new SimpleDateFormat("H:mm:ss").format(new Date()); }

	static String nick(Account a) { return a == null ? "" : a.field("Nickname", a.name); }

	static String name(Account a) { return a == null ? "" : a.name; }

	static boolean admin(Backend.Req r) { return r.user != null && r.user.role.equalsIgnoreCase("Admin"); }

	/** A test's setup: a board that the block list shows. */
	public void board(String table, String name, String description) {
		boards.put(table.toLowerCase(), new String[] {table, name, description});
	}

	/** A test's setup, or a post the app sent: a post on a board, in the post box or the feedback box. */
	public Post post(String table, Account author, String content, Pic pic) {
		Post p = new Post();
		p.id = ids.incrementAndGet();
		p.table = table;
		p.author = author;
		p.content = content;
		p.pic = pic;
		posts.add(p);
		count(author);
		return p;
	}

	/** Keeps the counts that the user-info record shows (MyComments, MyNewpost, MyPrivatepost). */
	void count(Account a) {
		if (a == null) return;
		int comments = 0, newposts = 0, box = 0;
		for (Post p : posts) {
			for (Comment c : p.comments) if (c.user == a) comments++;
			if (p.author != a) continue;
			if (p.table.equals(POSTBOX)) box++;
			else if (boards.containsKey(p.table.toLowerCase())) newposts++;
		}
		a.info.put("MyComments", String.valueOf(comments));
		a.info.put("MyNewpost", String.valueOf(newposts));
		a.info.put("MyPrivatepost", String.valueOf(box));
	}

	/** A test's setup: a picture file with its thumbnail, served under upload/; its size is read from the image. */
	public Pic picture(byte[] data, String type, boolean purepic, Account poster) throws java.io.IOException {
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
		Pic p = new Pic();
		p.id = ids.incrementAndGet();
		p.data = data;
		p.type = type;
		p.width = img.getWidth();
		p.height = img.getHeight();
		p.delReason = purepic ? "purepic" : "0";
		p.poster = name(poster);
		pics.add(p);
		b.on("upload/pic/p" + p.id + "." + type, r -> data);
		b.on("upload/mini/m" + p.id + "." + type, r -> data);
		return p;
	}

	public List<Post> in(String table) {
		List<Post> l = new ArrayList<Post>();
		for (Post p : posts) if (p.table.equalsIgnoreCase(table)) l.add(p);
		l.sort(Comparator.comparingLong((Post p) -> -p.top).thenComparingInt(p -> -p.id));
		return l;
	}

	Post find(String table, String id) {
		for (Post p : posts) if (p.table.equalsIgnoreCase(table) && String.valueOf(p.id).equals(id)) return p;
		return null;
	}

	static <T> List<T> page(List<T> l, int from) {
		return from >= l.size() ? new ArrayList<T>() : l.subList(Math.max(from, 0), Math.min(l.size(), from + PAGE));
	}

	/** Offset paging: Refresh starts at 0, Getmore after the rows the client holds. */
	static <T> List<T> page(List<T> l, Backend.Req r, String count) {
		return page(l, r.get("Action").equalsIgnoreCase("Getmore") ? r.num(count) : 0);
	}

	/** Keyset paging: Getmore returns the rows after the client's last InfoID. */
	static List<Post> after(List<Post> l, Backend.Req r, String count) {
		if (!r.get("Action").equalsIgnoreCase("Getmore")) return page(l, 0);
		for (int i = 0; i < l.size(); i++) if (String.valueOf(l.get(i).id).equals(r.get("LastInfoID"))) return page(l, i + 1);
		return page(l, r.num(count));
	}

	static List<Post> where(List<Post> l, Predicate<Post> keep) {
		List<Post> out = new ArrayList<Post>();
		for (Post p : l) if (keep.test(p)) out.add(p);
		return out;
	}

	/** Posts up to BeginDate, when the client sends one. */
	static List<Post> upTo(List<Post> l, Backend.Req r) {
		if (r.get("BeginDate").isEmpty()) return l;
		LocalDate day = LocalDate.parse(r.get("BeginDate"), DAY);
		return where(l, p -> !p.date.isAfter(day));
	}

	/** The one row shape every board, box and list parser reads its fields from. */
	static Map<String, Object> row(Post p) {
		return Backend.map("InfoID", p.id, "RowID", p.id, "Content", p.content, "Author", name(p.author),
				"UserName", name(p.author), "Nickname", nick(p.author), "DatePosted", p.date.format(DAY),
				"Timestamp", p.time, "ViewCount", p.views, "UpCount", p.up, "DownCount", p.down,
				"FavoriteCount", p.fans.size(), "CommentCount", p.comments.size(), "PostIsDeleted", 0,
				"PostDelReason", 0, "PostDeleter", 0, "PostDelDate", 0, "PostDelTime", 0,
				"PostPicsSize", p.pic == null ? 0 : p.pic.data.length, "PostPicID1", p.pic == null ? 0 : p.pic.id,
				"PostPicID2", 0, "PostPicID3", 0, "Action", p.action, "TableName", p.table);
	}

	static String rows(List<Post> l) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Post p : l) out.add(row(p));
		return Backend.rows(out);
	}

	static Map<String, Object> row(Post p, Comment c) {
		Map<String, Object> m = Backend.map("CommentID", c.floor, "UserName", name(c.user), "NickName", nick(c.user),
				"CommentUserNickName", nick(c.user), "DatePosted", c.date, "Timestamp", c.time, "Content", c.content,
				"SrcTablename", p.table, "SrcInfoID", p.id, "AuthorNickName", nick(p.author), "Author", name(p.author),
				"SrcContent", p.content, "SrcDatePosted", p.date.format(DAY), "SrcTimestamp", p.time,
				"SrcUpCount", p.up, "SrcDownCount", p.down, "SrcCommentCount", p.comments.size());
		m.put("PostPicsSize", row(p).get("PostPicsSize"));
		m.put("PostPicID1", row(p).get("PostPicID1"));
		m.put("PostPicID2", 0);
		m.put("PostPicID3", 0);
		return m;
	}

	/** Jokes of the joke board, sorted by a count over a time span, or newest first up to BeginDate. */
	List<Post> jokes(Backend.Req r) {
		List<Post> l = in(JOKES);
		String sort = r.get("SortType");
		if (sort.isEmpty()) return upTo(l, r);
		String span = r.get("SortTime");
		LocalDate from = span.equals("LastSevenDay") ? LocalDate.now().minusDays(7)
				: span.equals("LastOneMonth") ? LocalDate.now().minusMonths(1) : LocalDate.MIN;
		l = where(l, p -> !p.date.isBefore(from));
		l.sort(Comparator.comparingInt((Post p) -> row(p).get(sort) instanceof Integer ? -(Integer) row(p).get(sort) : 0));
		return l;
	}

	/** Copies an item of a box onto a board and marks it; false when either is missing or it was copied already. */
	boolean forward(Post src, String table, String mark) {
		if (src == null || !boards.containsKey(table.toLowerCase()) || src.action.equals(mark)) return false;
		post(boards.get(table.toLowerCase())[0], src.author, src.content, src.pic);
		src.action = mark;
		return true;
	}

	/** Adds or removes the caller's favourite; error when the post is gone or no one is signed in. */
	Object favorite(Backend.Req r, boolean add) {
		Post p = find(r.get("Tablename"), r.get("InfoID"));
		if (r.user == null || p == null) return "error";
		if (add) p.fans.add(r.user);
		else p.fans.remove(r.user);
		return "ok";
	}

	Object send(Backend.Req r, String table) {
		if (r.get("content").isEmpty()) return "error";
		post(table, r.user, r.get("content"), null);
		return "ok";
	}

	static void register(Backend b) {
		Boards s = new Boards(b);
		b.areas.put(Boards.class, s);
		for (String help : new String[] {"help1.jpg", "help2.jpg"})
			b.on(help, r -> java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/server", help)));
		b.on("getblocklist.asp", r -> {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (String[] bd : s.boards.values()) {
				List<Post> l = s.in(bd[0]);
				int comments = 0, today = 0;
				for (Post p : l) {
					comments += p.comments.size();
					if (p.date.equals(LocalDate.now())) today++;
				}
				Post last = l.isEmpty() ? null : l.get(0);
				Map<String, Object> m = Backend.map("InfoID", out.size() + 2, "BlockTable", bd[0], "BlockName", bd[1],
						"BlockDescription", bd[2], "BlockTodayCounts", today, "BlockTotalCounts", l.size(),
						"BlockCommentCounts", comments, "BlockLastDate", last == null ? 0 : last.date.format(DAY),
						"BlockLastTime", last == null ? 0 : last.time, "BlockTopPicID", last == null || last.pic == null ? 0 : last.pic.id);
				for (int i = 1; i <= 3; i++) m.put("BlockToast" + i, l.size() < i ? 0 : l.get(i - 1).content);
				out.add(m);
			}
			return Backend.rows(out);
		});
		b.on("getinfo.asp", r -> {
			String t = r.get("Tablename");
			if (t.equalsIgnoreCase(JOKES)) return rows(after(s.jokes(r), r, "CountViewed"));
			if (!admin(r) || !(t.equalsIgnoreCase(POSTBOX) || t.equalsIgnoreCase(FEEDBACK))) return rows(list());
			return rows(page(s.in(t), r, "CountViewed"));
		});
		b.on("getprivatepost.asp", r -> rows(page(where(s.in(POSTBOX), p -> p.author != null && p.author == r.user), r, "LastInfoID")));
		b.on("getcommonblock.asp", r -> rows(after(upTo(s.in(r.get("Tablename")), r), r, "ShowedCount")));
		b.on("getmynewpost.asp", r -> {
			List<Post> l = new ArrayList<Post>();
			for (String[] bd : s.boards.values()) l.addAll(where(s.in(bd[0]), p -> p.author != null && p.author == r.user));
			l.sort(Comparator.comparingInt((Post p) -> -p.id));
			return rows(page(l, r, "LastInfoID"));
		});
		b.on("getpicinfo.asp", r -> {
			for (Pic p : s.pics) {
				if (!String.valueOf(p.id).equals(r.get("picpid"))) continue;
				return Backend.rows(List.of(Backend.map("InfoID", p.id, "PicPath", "upload/pic/", "PicFilename",
						"p" + p.id + "." + p.type, "PicFileSize", p.data.length, "PicWidth", p.width, "PicHeight", p.height,
						"MiniPicPath", "upload/mini/", "MiniPicFilename", "m" + p.id + "." + p.type, "PicFileType", p.type,
						"PicPoster", p.poster, "PicIsDeleted", 0, "PicDelReason", p.delReason, "PicDeleter", 0,
						"PicDelDate", 0, "PicDelTime", 0)));
			}
			return "fail";
		});
		b.on("touch.asp", r -> {
			Post p = s.find(r.get("tablename"), r.get("infoid"));
			if (!admin(r) || p == null) return "error";
			p.top = s.tops.incrementAndGet();
			return "ok";
		});
		b.on("postajoke.asp", r -> admin(r) && s.forward(s.find(FEEDBACK, r.get("rowid")), JOKES, "已转发") ? "ok" : "error");
		b.on("postanewpost.asp", r -> admin(r) && s.forward(s.find(POSTBOX, r.get("infoid")), r.get("tablename"), "已发表") ? "ok" : "error");
		b.on("feedback.asp", r -> s.send(r, FEEDBACK));
		b.on("postboxbyapp.asp", r -> r.user == null ? "error" : s.send(r, POSTBOX));
		b.on("newpost.asp", r -> r.user == null || !s.boards.containsKey(r.get("Tablename").toLowerCase()) ? "error"
				: s.send(r, s.boards.get(r.get("Tablename").toLowerCase())[0]));
		b.on("checkduplicated.asp", r -> {
			for (Post p : s.posts) {
				boolean all = true;
				for (int i = 1; i <= 5; i++) all &= p.content.contains(r.get("str" + i));
				if (all) return "true";
			}
			return "false";
		});
		b.on("writecomments.asp", r -> {
			Post p = s.find(r.get("Tablename"), r.get("InfoID"));
			if (r.user == null || p == null || r.get("content").isEmpty()) return "error";
			Comment c = new Comment();
			c.floor = p.comments.isEmpty() ? 1 : p.comments.get(p.comments.size() - 1).floor + 1;
			c.seq = s.ids.incrementAndGet();
			c.user = r.user;
			c.content = r.get("content");
			p.comments.add(c);
			s.count(r.user);
			return "ok";
		});
		b.on("getcomment.asp", r -> {
			Post p = s.find(r.get("Tablename"), r.get("InfoID"));
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			if (p != null) for (Comment c : p.comments) out.add(0, row(p, c));
			return Backend.rows(page(out, r, "CountViewed"));
		});
		b.on("deletecomment.asp", r -> {
			Post p = s.find(r.get("Tablename"), r.get("InfoID"));
			if (p != null) for (Comment c : p.comments)
				if (String.valueOf(c.floor).equals(r.get("CommentID")) && (admin(r) || c.user == r.user && r.user != null)) {
					p.comments.remove(c);
					s.count(c.user);
					return "ok";
				}
			return "error";
		});
		b.on("postupdown.asp", r -> {
			Post p = s.find(r.get("Tablename"), r.get("InfoID"));
			if (r.user == null || p == null) return "error";
			synchronized (p) {
				if (r.get("UpDown").equals("顶")) return ++p.up;
				if (r.get("UpDown").equals("踩")) return ++p.down;
			}
			return "error";
		});
		b.on("addfavorite.asp", r -> s.favorite(r, true));
		b.on("deletefavorite.asp", r -> s.favorite(r, false));
		// All of the user's favorites as post rows; the export pages them ("Getmore" after LastInfoID rows).
		b.on("getfavorite.asp", r -> {
			List<Post> mine = where(s.posts, p -> r.user != null && p.fans.contains(r.user));
			return rows(r.get("Action").isEmpty() ? mine : page(mine, r, "LastInfoID"));
		});
		b.on("getmycomment.asp", r -> {
			List<Comment> mine = new ArrayList<Comment>();
			Map<Comment, Post> of = new java.util.HashMap<Comment, Post>();
			for (Post p : s.posts) for (Comment c : p.comments) if (c.user != null && c.user == r.user) {
				mine.add(c);
				of.put(c, p);
			}
			mine.sort(Comparator.comparingInt((Comment c) -> -c.seq));
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Comment c : page(mine, r, "LastCommentID")) out.add(row(of.get(c), c));
			return Backend.rows(out);
		});
	}

	static <T> List<T> list() { return new ArrayList<T>(); }
}
