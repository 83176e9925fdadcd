// Local stand-in for the Google Drive v3 service, part of LocalDriveServer: the user's files,
// kept in a local folder (the content of each file under its id) with their metadata in
// index.json beside them.
package localhost.drive;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** The files of the one local Drive user. Every method is atomic. */
final class DriveStore {
    static final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";

    private static final String INDEX = "index.json";
    private static final String ID_CHARACTERS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz-_";
    private static final DateTimeFormatter RFC_3339 =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** One file or folder: the metadata Drive reports. size is null for folders. */
    static final class DriveFile {
        String id;
        String name;
        String mimeType;
        List<String> parents;
        boolean trashed;
        String createdTime;
        String modifiedTime;
        Long size;

        DriveFile copy() {
            DriveFile copy = GSON.fromJson(GSON.toJson(this), DriveFile.class);
            copy.parents = parents == null ? null : new ArrayList<>(parents);
            return copy;
        }
    }

    /** A failed call, answered as Drive answers errors. */
    static final class DriveException extends RuntimeException {
        final int status;
        final String reason;

        DriveException(int status, String reason, String message) {
            super(message);
            this.status = status;
            this.reason = reason;
        }
    }

    /** What index.json holds. */
    private static final class Index {
        String rootId;
        List<DriveFile> files = new ArrayList<>();
    }

    private final File folder;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, DriveFile> files = new LinkedHashMap<>();
    private final String rootId;

    /** Opens the store in folder, reading the files an earlier run left there. */
    DriveStore(File folder) throws IOException {
        this.folder = folder;
        Files.createDirectories(folder.toPath());
        File index = new File(folder, INDEX);
        Index saved = null;
        if (index.exists()) {
            try (Reader reader = Files.newBufferedReader(index.toPath(), StandardCharsets.UTF_8)) {
                saved = GSON.fromJson(reader, Index.class);
            }
        }
        if (saved == null || saved.rootId == null) {
            rootId = "0A" + newId().substring(2);
        } else {
            rootId = saved.rootId;
            for (DriveFile file : saved.files) {
                files.put(file.id, file);
            }
        }
        save();
    }

    File folder() {
        return folder;
    }

    /** The id of the user's root folder ("My Drive"), which the alias "root" names. */
    String rootId() {
        return rootId;
    }

    synchronized List<DriveFile> list(Predicate<DriveFile> query) {
        List<DriveFile> found = new ArrayList<>();
        for (DriveFile file : files.values()) {
            if (query.test(file)) {
                found.add(file.copy());
            }
        }
        return found;
    }

    synchronized DriveFile get(String id) {
        return find(id).copy();
    }

    synchronized byte[] content(String id) throws IOException {
        DriveFile file = find(id);
        // Only folders are refused here. Drive answers fileNotDownloadable for every Google
        // Workspace type (application/vnd.google-apps.*), while here such a file gives back its
        // stored bytes.
        if (FOLDER_MIME_TYPE.equals(file.mimeType)) {
            throw new DriveException(403, "fileNotDownloadable",
                    "Only files with binary content can be downloaded.");
        }
        File data = new File(folder, id);
        return data.exists() ? Files.readAllBytes(data.toPath()) : new byte[0];
    }

    /**
     * Creates a file from the metadata the client sent (name, mimeType, parents, trashed) and,
     * for a file, its content (none: empty). Without parents it goes to the root folder.
     */
    synchronized DriveFile create(JsonObject metadata, byte[] content, String contentType) throws IOException {
        DriveFile file = new DriveFile();
        file.id = newId();
        file.name = string(metadata, "name", "Untitled");
        file.mimeType = string(metadata, "mimeType", contentType != null ? contentType : "application/octet-stream");
        file.parents = new ArrayList<>();
        if (metadata.has("parents") && metadata.get("parents").isJsonArray()) {
            for (JsonElement parent : metadata.getAsJsonArray("parents")) {
                file.parents.add(checkParent(parent.getAsString()));
            }
        }
        if (file.parents.isEmpty()) {
            file.parents.add(rootId);
        }
        file.trashed = metadata.has("trashed") && metadata.get("trashed").getAsBoolean();
        file.createdTime = now();
        file.modifiedTime = file.createdTime;
        if (!FOLDER_MIME_TYPE.equals(file.mimeType)) {
            writeContent(file, content != null ? content : new byte[0]);
        } else if (content != null && content.length > 0) {
            throw new DriveException(400, "badContent", "A folder cannot have content.");
        }
        files.put(file.id, file);
        save();
        return file.copy();
    }

    /**
     * Applies the metadata the client sent (name, mimeType, trashed), moves the file between
     * parents, and replaces its content when content is not null.
     */
    synchronized DriveFile update(String id, JsonObject metadata, byte[] content, String addParents,
                                  String removeParents) throws IOException {
        DriveFile file = find(id);
        if (metadata.has("parents")) {
            throw new DriveException(403, "fieldNotWritable", "The parents field is not directly writable in update"
                    + " requests. Use the addParents and removeParents parameters instead.");
        }
        file.name = string(metadata, "name", file.name);
        file.mimeType = string(metadata, "mimeType", file.mimeType);
        if (metadata.has("trashed") && !metadata.get("trashed").isJsonNull()) {
            file.trashed = metadata.get("trashed").getAsBoolean();
        }
        if (removeParents != null) {
            for (String parent : removeParents.split(",")) {
                file.parents.remove("root".equals(parent.trim()) ? rootId : parent.trim());
            }
        }
        if (addParents != null) {
            // Parents are added without a limit, so a file can end up with several. Drive keeps at
            // most one parent per file and refuses a request that would add a second.
            for (String parent : addParents.split(",")) {
                String checked = checkParent(parent.trim());
                if (!file.parents.contains(checked)) {
                    file.parents.add(checked);
                }
            }
        }
        if (content != null) {
            if (FOLDER_MIME_TYPE.equals(file.mimeType)) {
                throw new DriveException(400, "badContent", "A folder cannot have content.");
            }
            writeContent(file, content);
        }
        file.modifiedTime = now();
        save();
        return file.copy();
    }

    /** Deletes a file for good, a folder with everything in it. */
    synchronized void delete(String id) throws IOException {
        find(id);
        List<String> doomed = new ArrayList<>();
        doomed.add(id);
        for (int i = 0; i < doomed.size(); i++) {
            for (DriveFile file : files.values()) {
                if (file.parents != null && file.parents.contains(doomed.get(i)) && !doomed.contains(file.id)) {
                    doomed.add(file.id);
                }
            }
        }
        for (String gone : doomed) {
            files.remove(gone);
            Files.deleteIfExists(new File(folder, gone).toPath());
        }
        save();
    }

    /**
     * Copies a file (not a folder). The copy is named "Copy of" the original and sits in the same
     * parents unless the metadata says otherwise.
     */
    synchronized DriveFile copy(String id, JsonObject metadata) throws IOException {
        DriveFile original = find(id);
        if (FOLDER_MIME_TYPE.equals(original.mimeType)) {
            throw new DriveException(403, "cannotCopyFile", "This file cannot be copied by the user.");
        }
        JsonObject merged = metadata.deepCopy();
        if (!merged.has("name")) {
            merged.addProperty("name", "Copy of " + original.name);
        }
        if (!merged.has("mimeType")) {
            merged.addProperty("mimeType", original.mimeType);
        }
        if (!merged.has("parents")) {
            merged.add("parents", GSON.toJsonTree(original.parents));
        }
        return create(merged, content(id), original.mimeType);
    }

    /** The names of the files and folders not in the trash. */
    synchronized List<String> names() {
        List<String> names = new ArrayList<>();
        for (DriveFile file : files.values()) {
            if (!file.trashed) {
                names.add(file.name);
            }
        }
        return names;
    }

    private DriveFile find(String id) {
        DriveFile file = files.get(id);
        if (file == null) {
            throw new DriveException(404, "notFound", "File not found: " + id + ".");
        }
        return file;
    }

    /** The id of an existing folder ("root" for the root folder), or a 404 as Drive answers. */
    private String checkParent(String id) {
        String parent = "root".equals(id) ? rootId : id;
        DriveFile folderFile = files.get(parent);
        if (!rootId.equals(parent) && (folderFile == null || !FOLDER_MIME_TYPE.equals(folderFile.mimeType))) {
            throw new DriveException(404, "notFound", "File not found: " + id + ".");
        }
        return parent;
    }

    private void writeContent(DriveFile file, byte[] content) throws IOException {
        File temporary = new File(folder, file.id + ".part");
        Files.write(temporary.toPath(), content);
        Files.move(temporary.toPath(), new File(folder, file.id).toPath(), StandardCopyOption.REPLACE_EXISTING);
        file.size = (long) content.length;
    }

    private void save() throws IOException {
        Index index = new Index();
        index.rootId = rootId;
        index.files.addAll(files.values());
        File temporary = new File(folder, INDEX + ".part");
        try (Writer writer = Files.newBufferedWriter(temporary.toPath(), StandardCharsets.UTF_8)) {
            GSON.toJson(index, writer);
        }
        Files.move(temporary.toPath(), new File(folder, INDEX).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private String newId() {
        StringBuilder id = new StringBuilder("1");
        for (int i = 0; i < 32; i++) {
            id.append(ID_CHARACTERS.charAt(random.nextInt(ID_CHARACTERS.length())));
        }
        return id.toString();
    }

    private static String string(JsonObject metadata, String field, String fallback) {
        JsonElement value = metadata.get(field);
        return value == null || value.isJsonNull() ? fallback : value.getAsString();
    }

    private static String now() {
        return RFC_3339.format(Instant.now());
    }
}
