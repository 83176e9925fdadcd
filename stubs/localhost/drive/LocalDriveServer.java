// Local stand-in for the Google Drive v3 REST service (www.googleapis.com/drive/v3 and its
// upload/download paths). It runs on this machine only: a plain HTTP server on 127.0.0.1 that
// answers the Drive v3 calls the app makes through the real Drive Java client (files.list with
// the app's query subset, files.create and files.update with metadata-only, media, multipart
// and resumable uploads, files.get with alt=media downloads, files.delete, files.copy) and keeps
// the files in a local folder (DriveStore).
package localhost.drive;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * The Drive v3 service of one local user. Any Bearer token is accepted. The files live in the
 * folder the system property {@value #DIR_PROPERTY} names (kept between runs), or else in a new
 * temporary folder. {@link #start()} points the app's Drive client at the server through
 * {@value #URL_PROPERTY}. Every field of a file is answered whatever {@code fields} asks for.
 */
public final class LocalDriveServer {
    /** System property the app's Drive client takes its root URL from. */
    public static final String URL_PROPERTY = "effectiveone.drive.url";
    /** System property naming the folder the files are kept in. */
    public static final String DIR_PROPERTY = "effectiveone.drive.dir";

    private static final String FILES = "/drive/v3/files";
    private static final String UPLOAD = "/upload/drive/v3/files";
    private static final String DOWNLOAD = "/download/drive/v3/files";
    private static final Pattern FILE_PATH =
            Pattern.compile("(/upload|/download)?/drive/v3/files(?:/([^/]+)(/copy)?)?");
    private static final Pattern CONTENT_RANGE = Pattern.compile("bytes (\\*|(\\d+)-(\\d+))/(\\*|\\d+)");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    /** An upload begun with uploadType=resumable: what the first request said, the bytes so far. */
    private static final class UploadSession {
        String fileId;
        JsonObject metadata;
        String contentType;
        String addParents;
        String removeParents;
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
    }

    private static final Map<String, UploadSession> SESSIONS = new ConcurrentHashMap<>();

    private static HttpServer server;
    private static String baseUrl;
    private static DriveStore store;

    private LocalDriveServer() {
    }

    /**
     * Starts the server on a free port of 127.0.0.1 (once; later calls return the running one),
     * sets {@value #URL_PROPERTY} to its root URL and returns that URL.
     */
    public static synchronized String start() throws IOException {
        if (server == null) {
            String dir = System.getProperty(DIR_PROPERTY);
            store = new DriveStore(dir != null ? new File(dir)
                    : Files.createTempDirectory("local-drive").toFile());
            HttpServer created = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            created.createContext("/", LocalDriveServer::handle);
            created.setExecutor(Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "local-drive-server");
                thread.setDaemon(true);
                return thread;
            }));
            created.start();
            server = created;
            baseUrl = "http://127.0.0.1:" + created.getAddress().getPort() + "/";
        }
        System.setProperty(URL_PROPERTY, baseUrl);
        return baseUrl;
    }

    /** Stops the server; the files stay in the folder. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            SESSIONS.clear();
        }
    }

    /** The folder the server keeps the files in (the last one started). */
    public static synchronized File folder() {
        return started().folder();
    }

    /** The names of the files and folders on the drive that are not in the trash. */
    public static synchronized List<String> fileNames() {
        return started().names();
    }

    private static DriveStore started() {
        if (store == null) {
            throw new IllegalStateException("LocalDriveServer has not been started.");
        }
        return store;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
            if ("POST".equals(method) && override != null) {
                method = override.toUpperCase(Locale.ROOT);
            }
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            // Any Bearer token with at least one character after the prefix passes this check,
            // unlike the real Drive service, which checks the OAuth token itself and answers 401
            // to one that is invalid or expired. Here only a missing, non-Bearer or empty token
            // gets 401.
            if (authorization == null || !authorization.startsWith("Bearer ") || authorization.length() <= 7) {
                throw new DriveStore.DriveException(401, "required", "Login Required.");
            }
            // Of the query parameters, only q, alt, uploadType, upload_id, addParents and
            // removeParents are read later. Others such as fields, pageSize, pageToken and orderBy
            // are ignored, whereas the real Drive service acts on them.
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            Matcher path = FILE_PATH.matcher(exchange.getRequestURI().getPath());
            if (!path.matches()) {
                throw new DriveStore.DriveException(404, "notFound", "Not Found");
            }
            String prefix = path.group(1);
            String id = path.group(2);
            byte[] body = body(exchange);
            if ("/upload".equals(prefix)) {
                upload(exchange, method, id, query, body);
            } else if ("/download".equals(prefix) || "media".equals(query.get("alt"))) {
                requireMethod(method, "GET");
                media(exchange, id);
            } else if (path.group(3) != null) {
                requireMethod(method, "POST");
                sendFile(exchange, 200, store.copy(id, metadata(body)));
            } else if (id == null && "GET".equals(method)) {
                // All matching files come back in one response with no nextPageToken, and in the
                // order the store lists them. The real files.list splits its results into pages
                // and sorts them by orderBy.
                JsonArray found = new JsonArray();
                for (DriveStore.DriveFile file : store.list(DriveQuery.parse(query.get("q"), store.rootId()))) {
                    found.add(json(file));
                }
                JsonObject list = new JsonObject();
                list.addProperty("kind", "drive#fileList");
                list.addProperty("incompleteSearch", false);
                list.add("files", found);
                send(exchange, 200, list);
            } else if (id == null) {
                requireMethod(method, "POST");
                sendFile(exchange, 200, store.create(metadata(body), null, null));
            } else if ("GET".equals(method)) {
                sendFile(exchange, 200, store.get(id));
            } else if ("PATCH".equals(method)) {
                sendFile(exchange, 200, store.update(id, metadata(body), null,
                        query.get("addParents"), query.get("removeParents")));
            } else if ("DELETE".equals(method)) {
                store.delete(id);
                exchange.sendResponseHeaders(204, -1);
            } else {
                throw new DriveStore.DriveException(405, "methodNotAllowed", "Method not allowed: " + method);
            }
        } catch (DriveStore.DriveException e) {
            sendError(exchange, e.status, e.reason, e.getMessage());
        } catch (RuntimeException | IOException e) {
            sendError(exchange, 500, "backendError", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /**
     * POST (create) or PATCH (update) on the upload path, by uploadType: media (the body is the
     * content), multipart (metadata and content in a multipart/related body) or resumable (the
     * body is the metadata; the content follows in PUTs to the session URL answered in Location).
     */
    private static void upload(HttpExchange exchange, String method, String id, Map<String, String> query,
                               byte[] body) throws IOException {
        String uploadId = query.get("upload_id");
        if (uploadId != null) {
            requireMethod(method, "PUT");
            resumableChunk(exchange, uploadId, body);
            return;
        }
        requireMethod(method, id == null ? "POST" : "PATCH");
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String uploadType = String.valueOf(query.get("uploadType"));
        JsonObject metadata;
        byte[] content;
        switch (uploadType) {
            case "media":
                metadata = new JsonObject();
                content = body;
                break;
            case "multipart":
                Parts parts = multipart(contentType, body);
                metadata = metadata(parts.metadata);
                content = parts.content;
                contentType = parts.contentType;
                break;
            case "resumable":
                UploadSession session = new UploadSession();
                session.fileId = id;
                session.metadata = metadata(body);
                session.contentType = exchange.getRequestHeaders().getFirst("X-Upload-Content-Type");
                session.addParents = query.get("addParents");
                session.removeParents = query.get("removeParents");
                if (id != null) {
                    store.get(id);
                }
                String sessionId = UUID.randomUUID().toString();
                SESSIONS.put(sessionId, session);
                exchange.getResponseHeaders().set("Location", baseUrl + UPLOAD.substring(1)
                        + (id == null ? "" : "/" + id) + "?uploadType=resumable&upload_id=" + sessionId);
                exchange.sendResponseHeaders(200, -1);
                return;
            default:
                throw new DriveStore.DriveException(400, "invalid", "Invalid value for uploadType: " + uploadType);
        }
        sendFile(exchange, 200, id == null ? store.create(metadata, content, mediaType(contentType))
                : store.update(id, metadata, content, query.get("addParents"), query.get("removeParents")));
    }

    /**
     * One PUT of a resumable upload, with Content-Range "bytes first-last/total" (or "bytes
     * * /total" to ask how far it got). Until all bytes are in, answers 308 with the Range held.
     */
    private static void resumableChunk(HttpExchange exchange, String uploadId, byte[] body) throws IOException {
        UploadSession session = SESSIONS.get(uploadId);
        if (session == null) {
            throw new DriveStore.DriveException(404, "notFound", "No upload session " + uploadId + ".");
        }
        String header = exchange.getRequestHeaders().getFirst("Content-Range");
        Matcher range = CONTENT_RANGE.matcher(header == null ? "bytes */" + body.length : header);
        if (!range.matches()) {
            throw new DriveStore.DriveException(400, "badContent", "Invalid Content-Range: " + header);
        }
        long total = "*".equals(range.group(4)) ? -1 : Long.parseLong(range.group(4));
        synchronized (session) {
            if (range.group(2) != null) {
                long first = Long.parseLong(range.group(2));
                if (first > session.received.size()) {
                    throw new DriveStore.DriveException(400, "badContent", "Chunk starts at " + first
                            + " but " + session.received.size() + " bytes are in.");
                }
                // A chunk sent again after an error overlaps what is in: keep the bytes before it.
                byte[] kept = Arrays.copyOf(session.received.toByteArray(), (int) first);
                session.received.reset();
                session.received.write(kept);
                session.received.write(body);
            }
            if (total >= 0 && session.received.size() >= total) {
                SESSIONS.remove(uploadId);
                byte[] content = session.received.toByteArray();
                sendFile(exchange, 200, session.fileId == null
                        ? store.create(session.metadata, content, mediaType(session.contentType))
                        : store.update(session.fileId, session.metadata, content, session.addParents,
                                session.removeParents));
                return;
            }
            if (session.received.size() > 0) {
                exchange.getResponseHeaders().set("Range", "bytes=0-" + (session.received.size() - 1));
            }
        }
        exchange.sendResponseHeaders(308, -1);
    }

    /** Sends a file's content, or the part a Range header asks for (206). */
    private static void media(HttpExchange exchange, String id) throws IOException {
        byte[] content = store.content(id);
        String header = exchange.getRequestHeaders().getFirst("Range");
        Matcher range = header == null ? null : RANGE.matcher(header);
        exchange.getResponseHeaders().set("Content-Type", store.get(id).mimeType);
        if (range == null || !range.matches() || content.length == 0) {
            sendBytes(exchange, 200, content);
            return;
        }
        long first = Long.parseLong(range.group(1));
        long last = range.group(2).isEmpty() ? content.length - 1
                : Math.min(Long.parseLong(range.group(2)), content.length - 1);
        if (first > last) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + content.length);
            exchange.sendResponseHeaders(416, -1);
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + content.length);
        sendBytes(exchange, 206, Arrays.copyOfRange(content, (int) first, (int) last + 1));
    }

    /** The two parts of a multipart upload. */
    private static final class Parts {
        byte[] metadata;
        byte[] content;
        String contentType;
    }

    /** Splits a multipart/related body into its metadata part and its media part. */
    private static Parts multipart(String contentType, byte[] body) {
        Matcher boundaryMatch = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(String.valueOf(contentType));
        if (!boundaryMatch.find()) {
            throw new DriveStore.DriveException(400, "badContent", "Multipart body without a boundary.");
        }
        byte[] delimiter = ("--" + boundaryMatch.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[][] parts = new byte[2][];
        String mediaType = null;
        int at = indexOf(body, delimiter, 0);
        for (int part = 0; part < 2; part++) {
            if (at < 0) {
                throw new DriveStore.DriveException(400, "badContent", "Multipart body with fewer than two parts.");
            }
            int headersStart = at + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, ("\r\n" + new String(delimiter, StandardCharsets.ISO_8859_1))
                    .getBytes(StandardCharsets.ISO_8859_1), headersEnd);
            if (headersEnd < 0 || next < 0) {
                throw new DriveStore.DriveException(400, "badContent", "Malformed multipart body.");
            }
            parts[part] = Arrays.copyOfRange(body, headersEnd + 4, next);
            if (part == 1) {
                String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
                Matcher type = Pattern.compile("(?im)^content-type:\\s*(.+)$").matcher(headers);
                mediaType = type.find() ? type.group(1).trim() : null;
            }
            at = next + 2;
        }
        Parts result = new Parts();
        result.metadata = parts[0];
        result.content = parts[1];
        result.contentType = mediaType;
        return result;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void requireMethod(String method, String expected) {
        if (!expected.equals(method)) {
            throw new DriveStore.DriveException(405, "methodNotAllowed", "Method not allowed: " + method);
        }
    }

    /** The request body, unzipped when the client sent it gzip-encoded. */
    private static byte[] body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    private static JsonObject metadata(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        try {
            JsonElement parsed = JsonParser.parseString(text);
            if (parsed.isJsonObject()) {
                return parsed.getAsJsonObject();
            }
        } catch (RuntimeException e) {
            // answered below
        }
        throw new DriveStore.DriveException(400, "parseError", "Parse Error");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int equals = pair.indexOf('=');
                String name = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8);
                values.put(name, equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    /** The media type of a Content-Type value, without parameters. */
    private static String mediaType(String contentType) {
        return contentType == null ? null : contentType.split(";")[0].trim();
    }

    private static JsonObject json(DriveStore.DriveFile file) {
        JsonObject json = new JsonObject();
        json.addProperty("kind", "drive#file");
        json.addProperty("id", file.id);
        json.addProperty("name", file.name);
        json.addProperty("mimeType", file.mimeType);
        JsonArray parents = new JsonArray();
        file.parents.forEach(parents::add);
        json.add("parents", parents);
        json.addProperty("trashed", file.trashed);
        json.addProperty("createdTime", file.createdTime);
        json.addProperty("modifiedTime", file.modifiedTime);
        if (file.size != null) {
            // int64 values travel as JSON strings in Google's APIs.
            json.addProperty("size", String.valueOf(file.size));
        }
        return json;
    }

    private static void sendFile(HttpExchange exchange, int status, DriveStore.DriveFile file) throws IOException {
        send(exchange, status, json(file));
    }

    private static void sendError(HttpExchange exchange, int status, String reason, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("domain", "global");
        error.addProperty("reason", reason);
        error.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject body = new JsonObject();
        body.addProperty("code", status);
        body.addProperty("message", message);
        body.add("errors", errors);
        JsonObject wrapper = new JsonObject();
        wrapper.add("error", body);
        if (status == 401) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Bearer realm=\"https://accounts.google.com/\"");
        }
        send(exchange, status, wrapper);
    }

    private static void send(HttpExchange exchange, int status, JsonObject json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        sendBytes(exchange, status, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        Headers headers = exchange.getResponseHeaders();
        if (!headers.containsKey("Content-Type")) {
            headers.set("Content-Type", "application/octet-stream");
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
