// Stand-in for the sync server: a small in-process replacement of it (no network). The native
// stand-in's document layers sync through it: it keeps documents by id (the PDF, and per layer the
// annotation records with their comments and the assets they use), numbers the pushed changes by
// revision, tells listening layers of new changes and accepts a JWT only when it carries the
// server's signature and names the document (and layer) it is used for.
package com.pspdfkit.instant.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.jni.NativeAnnotationType;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class InProcessSyncServer {
    private static final HashMap<String, InProcessSyncServer> servers = new HashMap<>();

    @NonNull private final byte[] signingKey = new byte[32];
    @NonNull private final HashMap<String, byte[]> documents = new HashMap<>();
    @NonNull private final HashMap<String, Layer> layers = new HashMap<>();

    /** An annotation as the server keeps it; no properties means it was deleted. */
    static final class Record {
        @NonNull final String id;
        long revision;
        @Nullable String origin;
        int pageIndex;
        @NonNull NativeAnnotationType type = NativeAnnotationType.NONE;
        @Nullable byte[] properties;
        @NonNull ArrayList<NativeComment> comments = new ArrayList<>();
        boolean commentRoot;
        @Nullable String assetId;

        Record(@NonNull String id) {
            this.id = id;
        }

        @NonNull
        Record copy() {
            Record copy = new Record(id);
            copy.revision = revision;
            copy.origin = origin;
            copy.pageIndex = pageIndex;
            copy.type = type;
            copy.properties = properties;
            copy.comments = new ArrayList<>(comments);
            copy.commentRoot = commentRoot;
            copy.assetId = assetId;
            return copy;
        }
    }

    private static final class Layer {
        long revision;
        @NonNull final HashMap<String, Record> records = new HashMap<>();
        @NonNull final HashMap<String, byte[]> assets = new HashMap<>();
        @NonNull final CopyOnWriteArrayList<Runnable> listeners = new CopyOnWriteArrayList<>();
    }

    private InProcessSyncServer() {
        new SecureRandom().nextBytes(signingKey);
    }

    /** The server at the URL (scheme, host and port); made on first use. */
    @NonNull
    public static synchronized InProcessSyncServer forUrl(@NonNull String serverUrl) {
        String key = serverUrl.endsWith("/") ? serverUrl : serverUrl + "/";
        InProcessSyncServer server = servers.get(key);
        if (server == null) {
            server = new InProcessSyncServer();
            servers.put(key, server);
        }
        return server;
    }

    /** Adds (or replaces) the document with the id. */
    public synchronized void putDocument(@NonNull String documentId, @NonNull byte[] pdf) {
        documents.put(documentId, pdf.clone());
    }

    /** A new token for the layer of the document, signed by this server (HS256). */
    @NonNull
    public String issueJwt(@NonNull String documentId, @NonNull String layerName) {
        try {
            String header = encode(new JSONObject().put("alg", "HS256").put("typ", "JWT").toString());
            String payload = encode(new JSONObject().put("document_id", documentId).put("layer", layerName)
                    .put("jti", UUID.randomUUID().toString()).toString());
            return header + "." + payload + "." + sign(header + "." + payload);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Null when the token is signed by this server and names the document; otherwise why not. */
    @Nullable
    synchronized String checkJwt(@NonNull String jwt, @NonNull String documentId, @NonNull String layerName) {
        String[] parts = jwt.split("\\.");
        if (parts.length != 3) {
            return "The token is no JWT.";
        }
        if (!MessageDigest.isEqual(sign(parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII),
                parts[2].getBytes(StandardCharsets.US_ASCII))) {
            return "The token is not signed by this server.";
        }
        try {
            JSONObject claims = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            if (!documentId.equals(claims.optString("document_id")) || !layerName.equals(claims.optString("layer", "")))  {
                return "The token is for another document or layer.";
            }
        } catch (JSONException | IllegalArgumentException e) {
            return "The token's claims can't be read.";
        }
        return documents.containsKey(documentId) ? null : "No document " + documentId + " on the server.";
    }

    @Nullable
    synchronized byte[] getDocument(@NonNull String documentId) {
        return documents.get(documentId);
    }

    /** Stores the changes (and the new assets) as one new revision, then tells the other listeners. */
    long push(@NonNull String documentId, @NonNull String layerName, @NonNull String origin,
            @NonNull ArrayList<Record> changes, @NonNull HashMap<String, byte[]> assets) {
        Layer layer;
        synchronized (this) {
            layer = layer(documentId, layerName);
            layer.assets.putAll(assets);
            if (changes.isEmpty()) {
                return layer.revision;
            }
            layer.revision++;
            for (Record change : changes) {
                Record record = change.copy();
                record.revision = layer.revision;
                record.origin = origin;
                layer.records.put(record.id, record);
            }
        }
        for (Runnable listener : layer.listeners) {
            listener.run();
        }
        return layer.revision;
    }

    /** The records changed after the revision, by others than the origin. */
    @NonNull
    synchronized ArrayList<Record> changesSince(@NonNull String documentId, @NonNull String layerName,
            @NonNull String origin, long revision) {
        ArrayList<Record> changes = new ArrayList<>();
        for (Record record : layer(documentId, layerName).records.values()) {
            if (record.revision > revision && !origin.equals(record.origin)) {
                changes.add(record.copy());
            }
        }
        return changes;
    }

    synchronized long getRevision(@NonNull String documentId, @NonNull String layerName) {
        return layer(documentId, layerName).revision;
    }

    @Nullable
    synchronized byte[] getAsset(@NonNull String documentId, @NonNull String layerName, @NonNull String assetId) {
        return layer(documentId, layerName).assets.get(assetId);
    }

    synchronized void addListener(@NonNull String documentId, @NonNull String layerName, @NonNull Runnable listener) {
        layer(documentId, layerName).listeners.addIfAbsent(listener);
    }

    synchronized void removeListener(@NonNull String documentId, @NonNull String layerName, @NonNull Runnable listener) {
        layer(documentId, layerName).listeners.remove(listener);
    }

    @NonNull
    private Layer layer(@NonNull String documentId, @NonNull String layerName) {
        String key = documentId + "/" + layerName;
        Layer layer = layers.get(key);
        if (layer == null) {
            layer = new Layer();
            layers.put(key, layer);
        }
        return layer;
    }

    @NonNull
    private String sign(@NonNull String content) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signingKey, "HmacSHA256"));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(content.getBytes(StandardCharsets.US_ASCII)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    @NonNull
    private static String encode(@NonNull String json) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }
}
