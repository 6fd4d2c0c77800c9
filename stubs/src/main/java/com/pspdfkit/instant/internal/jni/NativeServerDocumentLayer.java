// Stand-in for the native PDF core: a document layer synced with a server. The server is the
// in-process InProcessSyncServer (no network); syncs, authentications and asset loads run one at a
// time on a background thread and are reported to the layer's delegate.
package com.pspdfkit.instant.internal.jni;

import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.jni.NativeAnnotation;
import com.pspdfkit.internal.jni.NativeAnnotationManager;
import com.pspdfkit.internal.jni.NativeAnnotationType;
import com.pspdfkit.internal.jni.NativeDataDescriptor;
import com.pspdfkit.internal.jni.NativeDocument;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class NativeServerDocumentLayer {
    private static final ExecutorService syncThread = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "instant-sync");
        thread.setDaemon(true);
        return thread;
    });

    /** What the layer knows of one annotation of its document. */
    private static final class Local {
        @NonNull final String recordId;
        /** The properties last exchanged with the server; null before the first push. */
        @Nullable byte[] syncedProperties;
        boolean changed;
        @NonNull ArrayList<NativeComment> comments = new ArrayList<>();
        boolean commentRoot;
        @Nullable String assetId;

        Local(@NonNull String recordId) {
            this.recordId = recordId;
        }
    }

    @NonNull private final InProcessSyncServer server;
    @NonNull private final File directory;
    @NonNull private final String documentId;
    @NonNull private final String layerName;
    /** Tells this layer's own pushes from others'. */
    @NonNull private final String origin = UUID.randomUUID().toString();
    @NonNull private final IdentityHashMap<NativeAnnotation, Local> locals = new IdentityHashMap<>();
    @NonNull private final HashMap<String, NativeAsset> assets = new HashMap<>();
    @NonNull private final Runnable serverListener = () -> syncThread.execute(() -> runSyncCycle(NativeSyncRequestHint.LISTEN_FOR_UPDATES));
    @Nullable private volatile NativeInstantJWT jwt;
    @Nullable private volatile NativeServerDocumentLayerDelegate delegate;
    @Nullable private NativeDocument document;
    @Nullable private NativeProgressReporter progressReporter;
    @NonNull private volatile NativeServerDocumentLayerState state = NativeServerDocumentLayerState.CLEAN;
    private long revision;

    NativeServerDocumentLayer(@NonNull InProcessSyncServer server, @NonNull File directory, @NonNull String documentId,
            @NonNull String layerName, @Nullable NativeInstantJWT jwt) {
        this.server = server;
        this.directory = directory;
        this.documentId = documentId;
        this.layerName = layerName;
        this.jwt = jwt;
    }

    /** A layer of the document on the server at the URL; its files go to the directory. */
    @NonNull
    public static NativeServerDocumentLayer create(@NonNull String serverUrl, @NonNull String dataDirectory,
            @NonNull String documentId, @NonNull String layerName, @NonNull NativeInstantJWT jwt) {
        return new NativeServerDocumentLayer(InProcessSyncServer.forUrl(serverUrl),
                new File(dataDirectory, documentId + File.separator + layerName + File.separator + UUID.randomUUID()),
                documentId, layerName, jwt);
    }

    @NonNull
    public String getDocumentId() {
        return documentId;
    }

    @NonNull
    public String getLayerName() {
        return layerName;
    }

    @Nullable
    public NativeInstantJWT getJWT() {
        return jwt;
    }

    public void setDelegate(@Nullable NativeServerDocumentLayerDelegate delegate) {
        this.delegate = delegate;
    }

    @NonNull
    public NativeServerDocumentLayerState getCurrentState() {
        return state;
    }

    /** Null when the server accepts the layer's token; otherwise the error. */
    @Nullable
    public NativeInstantError checkAuthentication() {
        NativeInstantJWT token = jwt;
        String problem = token == null ? "No token." : server.checkJwt(token.rawValue(), documentId, layerName);
        return problem == null ? null : new NativeInstantError(NativeInstantErrorCode.AUTHENTICATION_FAILED, problem, null);
    }

    /** Downloads the document and opens it; its annotations are the ones this layer syncs. */
    @NonNull
    public synchronized NativeDocument openDocument() throws IOException {
        byte[] pdf = server.getDocument(documentId);
        if (pdf == null) {
            throw new IOException("No document " + documentId + " on the server.");
        }
        File file = getDocumentFile();
        Files.createDirectories(directory.toPath());
        Files.write(file.toPath(), pdf);
        ArrayList<NativeDataDescriptor> sources = new ArrayList<>();
        sources.add(new NativeDataDescriptor(file.getPath(), null, null, null, null));
        document = NativeDocument.open(sources);
        return document;
    }

    @NonNull
    public File getDocumentFile() {
        return new File(directory, "document.pdf");
    }

    /** Checks the token with the server in the background and tells the delegate. */
    public void updateAuthenticationToken(@NonNull NativeInstantJWT jwt) {
        syncThread.execute(() -> {
            String problem = server.checkJwt(jwt.rawValue(), documentId, layerName);
            NativeServerDocumentLayerDelegate delegate = this.delegate;
            if (problem == null) {
                this.jwt = jwt;
                if (delegate != null) delegate.didFinishAuthenticating(this, jwt);
            } else if (delegate != null) {
                delegate.didFailAuthenticating(this, new NativeInstantError(NativeInstantErrorCode.INVALID_JWT, problem, null));
            }
        });
    }

    /**
     * Returns the error that keeps a sync from starting, or null when it started; the sync then runs
     * in the background.
     */
    @Nullable
    public NativeInstantError startSyncingWithHint(@NonNull NativeSyncRequestHint hint) {
        if (document == null) {
            return new NativeInstantError(NativeInstantErrorCode.INVALID_REQUEST, "The layer's document is not open.", null);
        }
        syncThread.execute(() -> runSyncCycle(hint));
        return null;
    }

    /** Keeps listening for changes pushed by others, or stops. */
    public void didRefreshAfterApplyingChanges(@NonNull NativeServerChangeApplicator changeApplicator,
            boolean isListeningToServerChanges) {
        if (isListeningToServerChanges) {
            server.addListener(documentId, layerName, serverListener);
        } else {
            server.removeListener(documentId, layerName, serverListener);
        }
    }

    private void runSyncCycle(@NonNull NativeSyncRequestHint hint) {
        NativeServerDocumentLayerDelegate delegate = this.delegate;
        if (delegate == null) {
            return;
        }
        delegate.didBeginSyncCycle(this);
        NativeInstantError error = checkAuthentication();
        if (error != null) {
            delegate.didFailSyncing(this, error);
            return;
        }
        NativeProgressReporter oldReporter = progressReporter;
        NativeProgressReporter reporter = new NativeProgressReporter();
        progressReporter = reporter;
        state = hint == NativeSyncRequestHint.PUSH_CHANGES ? NativeServerDocumentLayerState.PUSHING_CHANGES
                : NativeServerDocumentLayerState.FETCHING_CHANGES;
        delegate.didBeginTransfer(this, hint == NativeSyncRequestHint.PUSH_CHANGES ? NativeSyncRequestType.PUSH_CHANGES
                : hint == NativeSyncRequestHint.LISTEN_FOR_UPDATES ? NativeSyncRequestType.LISTEN_FOR_CHANGES
                : NativeSyncRequestType.FETCH_CHANGES, oldReporter, reporter);
        delegate.didBeginReceivingData(this);
        delegate.wantsToApplyChanges(this, new NativeServerChangeApplicator(this));
        state = NativeServerDocumentLayerState.CLEAN;
        reporter.finish();
        delegate.didFinishSyncing(this);
    }

    /**
     * Pushes what changed in the document since the last exchange, then applies what others
     * pushed; returns the pages the applied changes touched.
     */
    @NonNull
    synchronized HashSet<Integer> exchangeChanges() {
        HashSet<Integer> invalidatedPages = new HashSet<>();
        NativeDocument document = this.document;
        if (document == null) {
            return invalidatedPages;
        }
        NativeAnnotationManager manager = document.getAnnotationManager();
        ArrayList<InProcessSyncServer.Record> changes = new ArrayList<>();
        HashMap<String, byte[]> newAssets = new HashMap<>();
        IdentityHashMap<NativeAnnotation, Boolean> present = new IdentityHashMap<>();
        for (int pageIndex = 0; pageIndex < document.getPageCount(); pageIndex++) {
            for (NativeAnnotation annotation : manager.getAnnotations(pageIndex)) {
                present.put(annotation, true);
                byte[] properties = manager.getProperties(annotation);
                Local local = local(annotation);
                if (properties == null || (!local.changed && Arrays.equals(properties, local.syncedProperties))) {
                    continue;
                }
                local.syncedProperties = properties;
                local.changed = false;
                changes.add(record(local, pageIndex, annotation.getAnnotationType(), properties));
                NativeAsset asset = local.assetId == null ? null : assets.get(local.assetId);
                if (asset != null && asset.getLoadState() == NativeAssetLoadState.LOCAL_ONLY) {
                    newAssets.put(asset.getIdentifier(), readFile(asset.getFilePath()));
                    assets.put(asset.getIdentifier(), new NativeAsset(asset.getIdentifier(), asset.getFilePath(),
                            asset.getMimeType(), NativeAssetLoadState.LOADED));
                }
            }
        }
        for (Map.Entry<NativeAnnotation, Local> entry : new ArrayList<>(locals.entrySet())) {
            if (!present.containsKey(entry.getKey())) {
                locals.remove(entry.getKey());
                if (entry.getValue().syncedProperties != null) {
                    changes.add(new InProcessSyncServer.Record(entry.getValue().recordId));
                }
            }
        }
        server.push(documentId, layerName, origin, changes, newAssets);

        for (InProcessSyncServer.Record record : server.changesSince(documentId, layerName, origin, revision)) {
            for (Map.Entry<NativeAnnotation, Local> entry : new ArrayList<>(locals.entrySet())) {
                if (entry.getValue().recordId.equals(record.id)) {
                    manager.removeAnnotation(entry.getKey());
                    locals.remove(entry.getKey());
                    if (entry.getKey().getPageIndex() != null) invalidatedPages.add(entry.getKey().getPageIndex());
                }
            }
            if (record.properties == null || record.pageIndex >= document.getPageCount()) {
                continue;
            }
            NativeAnnotation annotation = manager.createAnnotation(record.pageIndex, record.type, null, Integer.MAX_VALUE);
            manager.setProperties(annotation, record.properties, boundingBox(record.properties));
            Local local = new Local(record.id);
            local.syncedProperties = record.properties;
            local.comments = new ArrayList<>(record.comments);
            local.commentRoot = record.commentRoot;
            local.assetId = record.assetId;
            locals.put(annotation, local);
            if (record.assetId != null && !assets.containsKey(record.assetId)) {
                assets.put(record.assetId, new NativeAsset(record.assetId, assetFile(record.assetId).getPath(),
                        "application/octet-stream", NativeAssetLoadState.REMOTE_ONLY));
            }
            invalidatedPages.add(record.pageIndex);
        }
        revision = server.getRevision(documentId, layerName);
        return invalidatedPages;
    }

    @NonNull
    private InProcessSyncServer.Record record(@NonNull Local local, int pageIndex, @NonNull NativeAnnotationType type,
            @NonNull byte[] properties) {
        InProcessSyncServer.Record record = new InProcessSyncServer.Record(local.recordId);
        record.pageIndex = pageIndex;
        record.type = type;
        record.properties = properties;
        record.comments = new ArrayList<>(local.comments);
        record.commentRoot = local.commentRoot;
        record.assetId = local.assetId;
        return record;
    }

    /**
     * The bounding box in the properties (field 7 of the SDK's AnnotationProperties table, a struct of left, bottom,
     * right and top), or null.
     */
    @Nullable
    private static RectF boundingBox(@NonNull byte[] properties) {
        ByteBuffer buffer = ByteBuffer.wrap(properties).order(ByteOrder.LITTLE_ENDIAN);
        int table = buffer.getInt(0);
        int vtable = table - buffer.getInt(table);
        int field = 4 + 2 * 7;
        int offset = field < buffer.getShort(vtable) ? buffer.getShort(vtable + field) : 0;
        if (offset == 0) {
            return null;
        }
        int box = table + offset;
        return new RectF(buffer.getFloat(box), buffer.getFloat(box + 12), buffer.getFloat(box + 8), buffer.getFloat(box + 4));
    }

    @NonNull
    private Local local(@NonNull NativeAnnotation annotation) {
        Local local = locals.get(annotation);
        if (local == null) {
            local = new Local(UUID.randomUUID().toString());
            locals.put(annotation, local);
        }
        return local;
    }

    // Comment threads: the comments of a root annotation, synced with it.

    public synchronized boolean isCommentRoot(@NonNull NativeAnnotation annotation) {
        Local local = locals.get(annotation);
        return local != null && local.commentRoot;
    }

    public synchronized void markAsCommentRoot(@NonNull NativeAnnotation annotation) {
        Local local = local(annotation);
        local.commentRoot = true;
        local.changed = true;
    }

    @NonNull
    public synchronized ArrayList<NativeComment> getComments(@NonNull NativeAnnotation annotation) {
        Local local = locals.get(annotation);
        return local == null ? new ArrayList<>() : new ArrayList<>(local.comments);
    }

    /** Adds a comment to the thread of the root annotation; returns the thread. */
    @NonNull
    public synchronized ArrayList<NativeComment> addComment(@NonNull NativeAnnotation annotation,
            @NonNull String authorName, @NonNull String content) {
        Local local = local(annotation);
        Date now = new Date();
        local.comments.add(new NativeComment(UUID.randomUUID().toString(), authorName, content, now, now));
        local.commentRoot = true;
        local.changed = true;
        return new ArrayList<>(local.comments);
    }

    /** Removes the comment from the thread of the root annotation; returns the thread. */
    @NonNull
    public synchronized ArrayList<NativeComment> removeComment(@NonNull NativeAnnotation annotation, @NonNull String commentId) {
        Local local = local(annotation);
        for (NativeComment comment : local.comments) {
            if (comment.getId().equals(commentId)) {
                local.comments.remove(comment);
                local.changed = true;
                break;
            }
        }
        return new ArrayList<>(local.comments);
    }

    // Assets: data (such as stamp images) kept beside the annotations that use them.

    /** Keeps the data as a new asset of this layer; it is uploaded with the next push. */
    @NonNull
    public synchronized NativeAsset createAsset(@NonNull byte[] data, @NonNull String mimeType) throws IOException {
        String identifier = UUID.randomUUID().toString();
        File file = assetFile(identifier);
        Files.createDirectories(file.getParentFile().toPath());
        Files.write(file.toPath(), data);
        NativeAsset asset = new NativeAsset(identifier, file.getPath(), mimeType, NativeAssetLoadState.LOCAL_ONLY);
        assets.put(identifier, asset);
        return asset;
    }

    @Nullable
    public synchronized NativeAsset getAsset(@NonNull String assetIdentifier) {
        return assets.get(assetIdentifier);
    }

    public synchronized void setAnnotationAsset(@NonNull NativeAnnotation annotation, @NonNull String assetIdentifier) {
        Local local = local(annotation);
        local.assetId = assetIdentifier;
        local.changed = true;
    }

    @Nullable
    public synchronized String getAnnotationAsset(@NonNull NativeAnnotation annotation) {
        Local local = locals.get(annotation);
        return local == null ? null : local.assetId;
    }

    /** Downloads the asset in the background, telling the delegate; a loaded asset is reported at once. */
    public void loadAsset(@NonNull String assetIdentifier) {
        syncThread.execute(() -> {
            NativeServerDocumentLayerDelegate delegate = this.delegate;
            NativeAsset asset = getAsset(assetIdentifier);
            if (delegate == null) {
                return;
            }
            if (asset != null && asset.getLoadState() != NativeAssetLoadState.REMOTE_ONLY) {
                delegate.didFinishLoadingAsset(this, asset);
                return;
            }
            NativeProgressReporter reporter = new NativeProgressReporter();
            delegate.didBeginLoadingAsset(this, assetIdentifier, reporter);
            NativeInstantError error = checkAuthentication();
            byte[] data = error == null ? server.getAsset(documentId, layerName, assetIdentifier) : null;
            if (error == null && data == null) {
                error = new NativeInstantError(NativeInstantErrorCode.NO_SUCH_ATTACHMENT, "No asset " + assetIdentifier + " on the server.", null);
            }
            if (error != null) {
                delegate.didFailLoadingAsset(this, assetIdentifier, error);
                return;
            }
            try {
                File file = assetFile(assetIdentifier);
                Files.createDirectories(file.getParentFile().toPath());
                Files.write(file.toPath(), data);
                NativeAsset loaded = new NativeAsset(assetIdentifier, file.getPath(), "application/octet-stream", NativeAssetLoadState.LOADED);
                synchronized (this) {
                    assets.put(assetIdentifier, loaded);
                }
                reporter.finish();
                delegate.didFinishLoadingAsset(this, loaded);
            } catch (IOException e) {
                delegate.didFailLoadingAsset(this, assetIdentifier,
                        new NativeInstantError(NativeInstantErrorCode.WRITE_FAILED, e.getMessage() == null ? "" : e.getMessage(), null));
            }
        });
    }

    @NonNull
    private File assetFile(@NonNull String assetIdentifier) {
        return new File(directory, "assets" + File.separator + assetIdentifier);
    }

    @NonNull
    private static byte[] readFile(@NonNull String path) {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            return new byte[0];
        }
    }
}
