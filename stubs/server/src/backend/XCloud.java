/*
 * Stand-in backend (see BackendServer): the cloud library (xCloud) - albums, files with their
 * single-part and multipart uploads, media and thumbnails, tags, shares and storage. Paths are
 * those BackendServer.APIS hands out under /xcloud; state is kept in memory.
 */
package backend;

import java.io.IOException;
import java.math.BigInteger;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;


final class XCloud {

    static final long QUOTA_BYTES = 5L * 1024 * 1024 * 1024;
    private static final DateTimeFormatter DATE =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter HTTP_DATE =
            DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);

    private static final class Album {
        final String guid = UUID.randomUUID().toString();
        final String owner;
        final String name;
        final long created = System.currentTimeMillis();
        long modified = created;
        boolean deleted;

        Album(String owner, String name) {
            this.owner = owner;
            this.name = name;
        }
    }

    private static final class FileRec {
        final String guid = UUID.randomUUID().toString();
        final String owner;
        final Album album;
        final String name;
        final long created = System.currentTimeMillis();
        long modified = created;
        byte[] media;
        byte[] thumb;
        String etag = "";
        final TreeMap<Integer, byte[]> parts = new TreeMap<>();
        final Map<Integer, String> partTags = new TreeMap<>();

        FileRec(String owner, Album album, String name) {
            this.owner = owner;
            this.album = album;
            this.name = name;
        }
    }

    private static final class Tag {
        final String guid = UUID.randomUUID().toString();
        final String owner;
        String name;
        byte[] thumb;
        final long created = System.currentTimeMillis();
        long modified = created;
        final Set<String> files = new LinkedHashSet<>();

        Tag(String owner, String name) {
            this.owner = owner;
            this.name = name;
        }
    }

    /** One file shared by one user to one uid or phone number. */
    private static final class Share {
        final String file;
        final String from;
        final String to;

        Share(String file, String from, String to) {
            this.file = file;
            this.from = from;
            this.to = to;
        }
    }

    private final BackendServer server;
    /** Signs the media links handed out, which grant access by themselves (pre-signed URLs). */
    private final String secret = UUID.randomUUID().toString();
    private final Map<String, Album> albums = new LinkedHashMap<>();
    private final Map<String, FileRec> files = new LinkedHashMap<>();
    private final Map<String, Tag> tags = new LinkedHashMap<>();
    private final List<Share> shares = new ArrayList<>();
    /** Last change of each user's tag list and of the shares each user receives. */
    private final Map<String, Long> tagsChanged = new HashMap<>();
    private final Map<String, Long> sharesChanged = new HashMap<>();

    XCloud(BackendServer server) {
        this.server = server;
    }

    void handle(Call c) throws IOException {
        String me = c.user.login;
        String id = c.seg(2);
        switch (c.seg(1) + " " + c.method + (id.isEmpty() ? "" : " id") + (c.seg(3).isEmpty() ? "" : " " + c.seg(3))) {
            case "albums GET":
                Json.Arr active = new Json.Arr();
                Json.Arr deleted = new Json.Arr();
                for (Album a : albums.values()) {
                    if (a.owner.equals(me)) {
                        (a.deleted ? deleted : active).put(albumJson(a, c.base));
                    }
                }
                c.send(200, new Json.Obj().put("activeAlbums", active).put("softDeletedAlbums", deleted));
                break;
            case "albums POST":
                Album album = new Album(me, required(c.parts().text("name"), "name"));
                albums.put(album.guid, album);
                c.send(200, new Json.Obj().put("albumguid", album.guid));
                break;
            case "albums GET id":
                album = album(id, me);
                if (!notModified(c, album.modified)) {
                    c.send(200, new Json.Obj().put("activeAlbums", new Json.Arr().put(albumJson(album, c.base))));
                }
                break;
            case "albums POST id":
                album = album(id, me);
                if (!"true".equals(c.query.get("restore"))) {
                    throw new Call.Fail(400, "xCloud-0001", "Only restore=true is supported");
                }
                album.deleted = false;
                album.modified = System.currentTimeMillis();
                c.send(200, new Json.Obj().put("albumguid", album.guid));
                break;
            case "files POST":
                Multipart form = c.parts();
                album = album(form.text("albumguid"), me);
                FileRec file = new FileRec(me, album, required(form.text("name"), "name"));
                file.thumb = form.file("thumbnail") == null ? null : form.file("thumbnail").data;
                files.put(file.guid, file);
                album.modified = file.created;
                c.send(200, new Json.Obj().put("uploadUrl", c.base + "/xcloud/uploads/" + file.guid)
                        .put("fileguid", file.guid));
                break;
            case "files GET id":
                c.send(200, new Json.Obj().put("activeFiles", new Json.Arr().put(fileJson(seen(id, me), c.base))));
                break;
            case "files DELETE id":
                delete(own(id, me));
                c.send(200, new Json.Obj().put("fileguid", id));
                break;
            case "files GET id media":
            case "files HEAD id media":
                file = seen(id, me);
                if (file.media == null) {
                    throw new Call.Fail(404, "xCloud-0004", "Media not uploaded yet");
                }
                // The ETag is sent as bare hex, without the double quotes that an HTTP entity tag
                // carries.
                c.ex.getResponseHeaders().set("ETag", file.etag);
                c.send(200, mime(file.name, file.media), file.media);
                break;
            case "files GET id thumbnail":
                file = seen(id, me);
                image(c, file.thumb != null ? file.thumb : file.media, file.name);
                break;
            case "uploads PUT id":
                upload(c, own(id, me));
                break;
            case "uploads GET id":
                file = own(id, me);
                Json.Arr parts = new Json.Arr();
                file.partTags.forEach((n, tag) -> parts.put(new Json.Obj().put("partNumber", n).put("partEtag", tag)));
                c.send(200, new Json.Obj().put("uploads", new Json.Arr().put(new Json.Obj()
                        .put("fileguid", file.guid).put("mediaguid", file.guid).put("ownerguid", server.user(me).guid)
                        .put("status", status(file)).put("fileParts", parts))));
                break;
            case "uploads POST id complete":
                complete(c, own(id, me));
                break;
            case "tags GET":
                Json.Arr list = new Json.Arr();
                for (Tag t : tags.values()) {
                    if (t.owner.equals(me)) {
                        list.put(tagJson(t, c.base));
                    }
                }
                if (!notModified(c, tagsChanged.getOrDefault(me, 0L))) {
                    c.send(200, new Json.Obj().put("tags", list));
                }
                break;
            case "tags POST":
                form = c.parts();
                Tag tag = new Tag(me, required(form.text("name"), "name"));
                tag.thumb = form.file("thumbnail") == null ? null : form.file("thumbnail").data;
                tags.put(tag.guid, tag);
                changed(tagsChanged, me);
                c.send(200, new Json.Obj().put("tagguid", tag.guid));
                break;
            case "tags GET id":
                tag = tags.get(id);
                if (tag == null || !tag.owner.equals(me) && tag.files.stream().noneMatch(f -> visible(files.get(f), me))) {
                    throw new Call.Fail(404, "xCloud-0004", "No such tag");
                }
                c.send(200, new Json.Obj().put("tags", new Json.Arr().put(tagJson(tag, c.base))));
                break;
            case "tags POST id":
                tag = tag(id, me);
                form = c.parts();
                if (!form.text("name").isEmpty()) {
                    tag.name = form.text("name");
                }
                if (form.file("thumbnail") != null) {
                    tag.thumb = form.file("thumbnail").data;
                }
                tag.modified = changed(tagsChanged, me);
                c.send(200, new Json.Obj().put("tagguid", tag.guid));
                break;
            case "tags DELETE id":
                tags.remove(tag(id, me).guid);
                changed(tagsChanged, me);
                c.send(200, new Json.Obj().put("tagguid", id));
                break;
            case "tags GET id thumbnail":
                tag = tags.get(id);
                byte[] cover = tag == null || tag.files.isEmpty() ? null : files.get(tag.files.iterator().next()).media;
                image(c, tag != null && tag.thumb != null ? tag.thumb : cover, "");
                break;
            case "tags PUT id files":
            case "tags DELETE id files":
                tagFiles(c, tag(id, me), c.method.equals("PUT"));
                break;
            case "shares GET":
                if (!notModified(c, sharesChanged.getOrDefault(me, 0L))) {
                    c.send(200, new Json.Obj().put("sharedFromFiles", sharedWith(me, c.base)));
                }
                break;
            case "shares DELETE id":
                reject(c, me);
                break;
            case "storage GET":
                long used = 0;
                for (FileRec f : files.values()) {
                    used += f.owner.equals(me) ? size(f.media) + size(f.thumb) : 0;
                }
                c.send(200, new Json.Obj().put("allocatedInBytes", QUOTA_BYTES).put("usedInBytes", used));
                break;
            default:
                throw new Call.Fail(404, "xCloud-0004", "No such resource");
        }
    }

    /** The owner of the file a media link with a valid signature names, else null. */
    BackendServer.User signedOwner(Call c) {
        FileRec f = files.get(c.seg(2));
        boolean signed = c.seg(1).equals("files") && c.seg(3).equals("media") && c.seg(4).isEmpty() && f != null
                && md5((secret + f.guid).getBytes(StandardCharsets.UTF_8)).equals(c.query.get("sig"));
        return signed ? server.user(f.owner) : null;
    }

    private static String required(String value, String name) {
        if (value.trim().isEmpty()) {
            throw new Call.Fail(400, "xCloud-0001", name + " is required");
        }
        return value;
    }

    private Album album(String guid, String me) {
        Album a = albums.get(guid);
        if (a == null || !a.owner.equals(me)) {
            throw new Call.Fail(404, "xCloud-0004", "No such album");
        }
        return a;
    }

    private Tag tag(String guid, String me) {
        Tag t = tags.get(guid);
        if (t == null || !t.owner.equals(me)) {
            throw new Call.Fail(404, "xCloud-0004", "No such tag");
        }
        return t;
    }

    private FileRec own(String guid, String me) {
        FileRec f = files.get(guid);
        if (f == null || !f.owner.equals(me)) {
            throw new Call.Fail(404, "xCloud-0004", "No such file");
        }
        return f;
    }

    /** A file its owner or one it was shared with may read; 403 for anyone else. */
    private FileRec seen(String guid, String me) {
        FileRec f = files.get(guid);
        if (f == null) {
            throw new Call.Fail(404, "xCloud-0004", "No such file");
        }
        if (!visible(f, me)) {
            throw new Call.Fail(403, "xCloud-0006", "Not shared with this user");
        }
        return f;
    }

    private boolean visible(FileRec f, String me) {
        return f != null && (f.owner.equals(me) || shares.stream().anyMatch(s -> s.file.equals(f.guid) && s.to.equals(me)));
    }

    private static long changed(Map<String, Long> map, String user) {
        long now = System.currentTimeMillis();
        map.put(user, now);
        return now;
    }

    /** Sets Last-Modified; true (and 304 sent) when the client's If-Modified-Since is not older. */
    private static boolean notModified(Call c, long changed) throws IOException {
        c.ex.getResponseHeaders().set("Last-Modified", HTTP_DATE.format(Instant.ofEpochMilli(changed)));
        String since = c.header("If-Modified-Since");
        try {
            if (since == null
                    || changed / 1000 > ZonedDateTime.parse(since, DateTimeFormatter.RFC_1123_DATE_TIME).toEpochSecond()) {
                return false;
            }
        } catch (DateTimeParseException e) {
            return false;
        }
        c.send(304, "application/json", new byte[0]);
        return true;
    }

    private void upload(Call c, FileRec f) throws IOException {
        Multipart.Part media = c.parts().file("media");
        if (media == null) {
            throw new Call.Fail(400, "xCloud-0001", "media part is required");
        }
        String partNumber = c.query.get("partNumber");
        if (f.media != null) {
            String tag = partNumber == null ? f.etag : f.partTags.getOrDefault(Integer.valueOf(partNumber), f.etag);
            c.ex.getResponseHeaders().set("ETag", tag);
            throw new Call.Fail(400, "xCloud-0003", "File is already uploaded");
        }
        f.modified = System.currentTimeMillis();
        if (partNumber == null) {
            f.media = media.data;
            f.etag = md5(media.data);
            f.album.modified = f.modified;
            c.send(200, new Json.Obj().put("ETag", f.etag));
        } else {
            int n = Integer.parseInt(partNumber);
            f.parts.put(n, media.data);
            f.partTags.put(n, md5(media.data));
            c.send(200, new Json.Obj().put("partETag", f.partTags.get(n)));
        }
    }

    /** Joins the parts the body lists, in part-number order, each with the etag it was given. */
    private void complete(Call c, FileRec f) throws IOException {
        Json.Arr list = c.jsonArray();
        TreeMap<Integer, byte[]> chosen = new TreeMap<>();
        for (int i = 0; i < list.size(); i++) {
            Json.Obj part = (Json.Obj) list.get(i);
            int n = ((Number) part.get("partNumber")).intValue();
            if (!part.str("partEtag").equals(f.partTags.get(n)) || !f.parts.containsKey(n)) {
                throw new Call.Fail(400, "xCloud-0005", "Part " + n + " is missing or has another etag");
            }
            chosen.put(n, f.parts.get(n));
        }
        if (chosen.isEmpty()) {
            throw new Call.Fail(400, "xCloud-0001", "No parts listed");
        }
        byte[] all = new byte[0];
        for (byte[] part : chosen.values()) {
            int at = all.length;
            all = Arrays.copyOf(all, at + part.length);
            System.arraycopy(part, 0, all, at, part.length);
        }
        f.media = all;
        f.etag = md5(all);
        f.parts.clear();
        f.modified = f.album.modified = System.currentTimeMillis();
        c.send(200, new Json.Obj().put("ETag", f.etag).put("fileguid", f.guid));
    }

    private void delete(FileRec f) {
        files.remove(f.guid);
        f.album.modified = System.currentTimeMillis();
        for (Tag t : tags.values()) {
            if (t.files.remove(f.guid)) {
                t.modified = changed(tagsChanged, t.owner);
            }
        }
        unshare(s -> s.file.equals(f.guid));
    }

    /** Removes the shares that match, noting the change for each user who received one. */
    private void unshare(Predicate<Share> match) {
        for (Iterator<Share> it = shares.iterator(); it.hasNext(); ) {
            Share s = it.next();
            if (match.test(s)) {
                it.remove();
                changed(sharesChanged, s.to);
            }
        }
    }

    private void tagFiles(Call c, Tag t, boolean add) throws IOException {
        List<String> done = new ArrayList<>();
        for (String guid : c.seg(4).split(",")) {
            if (!add && !files.containsKey(guid)) {
                continue; // a deleted file has no tag link left to remove
            }
            FileRec f = own(guid, t.owner);
            if (add ? t.files.add(f.guid) : t.files.remove(f.guid)) {
                done.add(f.guid);
            }
        }
        if (!add && done.isEmpty()) {
            throw new Call.Fail(404, "xCloud-0004", "None of the files carries this tag");
        }
        t.modified = changed(tagsChanged, t.owner);
        c.send(200, new Json.Obj().put("fileguids", String.join(",", done)));
    }

    /** Shares each of the caller's files to every eligible uid and phone number in the request. */
    Json.Obj shareAndNotify(BackendServer.User from, Json.Obj in) {
        Set<String> guids = new LinkedHashSet<>();
        Json.Arr list = in.arr("fileGuidList");
        for (int i = 0; list != null && i < list.size(); i++) {
            guids.add(list.str(i));
        }
        guids.add(in.str("eventFileGuid"));
        guids.removeIf(g -> files.get(g) == null || !files.get(g).owner.equals(from.login));
        Json.Obj status = new Json.Obj();
        for (String[] kind : new String[][] {{"shareToUids", "uidList", "uid"}, {"shareToTns", "tnList", "tn"}}) {
            Json.Arr targets = in.arr(kind[0]);
            Json.Arr results = new Json.Arr();
            for (int i = 0; targets != null && i < targets.size(); i++) {
                String id = targets.str(i);
                BackendServer.User to = server.known(id);
                Json.Obj result = BackendServer.eligible(to, from, 0, "SHARE").put(kind[2], id);
                if ((Boolean) result.get("status")) {
                    for (String g : guids) {
                        if (shares.stream().noneMatch(s -> s.file.equals(g) && s.to.equals(to.login))) {
                            shares.add(new Share(g, from.login, to.login));
                        }
                    }
                    changed(sharesChanged, to.login);
                }
                results.put(result);
            }
            status.put(kind[1], results);
        }
        return status;
    }

    private Json.Arr sharedWith(String me, String base) {
        Json.Arr out = new Json.Arr();
        for (Share s : shares) {
            if (s.to.equals(me)) {
                BackendServer.User from = server.known(s.from);
                out.put(fileJson(files.get(s.file), base).put("sharedFromUser", new Json.Obj()
                        .put("displayName", from.displayName()).put("tn", "").put("uid", from.login)));
            }
        }
        return out;
    }

    /**
     * The owner takes the files back from the listed uids and numbers (from everyone when none is
     * listed); a recipient drops them from what was shared with it.
     */
    private void reject(Call c, String me) throws IOException {
        Set<String> guids = new LinkedHashSet<>(Arrays.asList(c.seg(2).split(",")));
        Set<String> targets = new LinkedHashSet<>();
        for (String key : new String[] {"sharetotns", "sharetouids"}) {
            for (String t : c.query.getOrDefault(key, "").split(",")) {
                if (!t.isEmpty()) {
                    targets.add(t.toLowerCase());
                }
            }
        }
        unshare(s -> guids.contains(s.file)
                && (s.to.equals(me) || s.from.equals(me) && (targets.isEmpty() || targets.contains(s.to))));
        c.send(200, new Json.Obj().put("shareguid", UUID.randomUUID().toString()));
    }

    private Json.Obj albumJson(Album a, String base) {
        Json.Arr active = new Json.Arr();
        for (FileRec f : files.values()) {
            if (f.album == a) {
                active.put(fileJson(f, base));
            }
        }
        return new Json.Obj().put("albumguid", a.guid).put("name", a.name).put("fileCount", active.size())
                .put("lastModifiedDate", DATE.format(Instant.ofEpochMilli(a.modified))).put("deleted", a.deleted)
                .put("activeFiles", active);
    }

    private Json.Obj tagJson(Tag t, String base) {
        Json.Arr active = new Json.Arr();
        for (String guid : t.files) {
            active.put(fileJson(files.get(guid), base));
        }
        return new Json.Obj().put("tagguid", t.guid).put("name", t.name)
                .put("createdDate", DATE.format(Instant.ofEpochMilli(t.created)))
                .put("lastModifiedDate", DATE.format(Instant.ofEpochMilli(t.modified)))
                .put("activeFileCount", active.size()).put("fileCount", active.size())
                .put("softDeletedFileCount", 0).put("thumbnailUrl", "/tags/" + t.guid + "/thumbnail")
                .put("activeFiles", active);
    }

    private Json.Obj fileJson(FileRec f, String base) {
        String mime = f.media != null ? mime(f.name, f.media) : mime(f.name, new byte[0]);
        return new Json.Obj().put("albumguid", f.album.guid)
                .put("createdDate", DATE.format(Instant.ofEpochMilli(f.created))).put("eTag", f.etag)
                .put("fileguid", f.guid).put("name", f.name).put("size", size(f.media))
                .put("type", mime.startsWith("image/") ? "photo" : mime.startsWith("video/") ? "video" : "file")
                .put("deleted", false).put("isNew", false)
                .put("lastModifiedDate", DATE.format(Instant.ofEpochMilli(f.modified)))
                .put("mediaStatus", status(f)).put("mediaUrl", base + "/xcloud/files/" + f.guid + "/media?sig="
                        + md5((secret + f.guid).getBytes(StandardCharsets.UTF_8)))
                .put("mimeType", mime).put("thumbnailUrl", "/files/" + f.guid + "/thumbnail");
    }

    private static String status(FileRec f) {
        return f.media != null ? "MEDIA-READY" : f.parts.isEmpty() ? "MEDIA-NONE" : "UPLOAD-INPROGRESS";
    }

    private static void image(Call c, byte[] data, String name) throws IOException {
        if (data == null || !mime(name, data).startsWith("image/")) {
            throw new Call.Fail(404, "xCloud-0004", "No thumbnail");
        }
        c.send(200, mime(name, data), data);
    }

    private static long size(byte[] data) {
        return data == null ? 0 : data.length;
    }

    /** The type its first bytes show (JPEG, PNG, GIF, MP4/3GP, JSON), else the one its name suggests. */
    static String mime(String name, byte[] b) {
        String head = new String(b, 0, Math.min(b.length, 12), StandardCharsets.ISO_8859_1);
        if (head.startsWith("\u00ff\u00d8")) {
            return "image/jpeg";
        } else if (head.startsWith("\u0089PNG")) {
            return "image/png";
        } else if (head.startsWith("GIF8")) {
            return "image/gif";
        } else if (head.length() >= 8 && head.startsWith("ftyp", 4)) {
            return head.startsWith("3g", 8) ? "video/3gpp" : "video/mp4";
        } else if (head.trim().startsWith("{") || head.trim().startsWith("[")) {
            return "application/json";
        }
        String guess = URLConnection.guessContentTypeFromName(name);
        return guess != null ? guess : "application/octet-stream";
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
