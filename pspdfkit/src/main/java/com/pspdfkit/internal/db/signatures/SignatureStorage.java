/*
 * Persists saved signatures in one SQLite table through SQLiteOpenHelper. addSignature flattens a
 * signature into a row: ink lines become JSON arrays of alternating x and y, a bitmap becomes PNG
 * bytes, a stamp rectangle becomes a four-number JSON array, and biometric data goes through the
 * serializer. getSignatures rebuilds each row through readSignature. Both record in rowIds which
 * database row belongs to each signature id, and removeSignatures deletes only rows found there,
 * so this instance must have read or added a signature before it can remove it. Every public
 * method is synchronized and closes the database when it finishes.
 */
package com.pspdfkit.internal.db.signatures;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.internal.utilities.serialization.JsonSerializationUtils;
import com.pspdfkit.signatures.BiometricSignatureData;
import com.pspdfkit.signatures.Signature;

import io.reactivex.rxjava3.exceptions.Exceptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The signatures the user saved, in the app's SQLite database: one row a signature, drawn lines as
 * JSON arrays of x, y pairs, images as PNG, biometric data in the format of
 * {@link BiometricSignatureDataJsonSerializer}.
 */
public class SignatureStorage extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "pspdfkit_signatures.db";
    /**
     * onUpgrade is empty, so raising this number without adding upgrade steps leaves the existing
     * table unchanged.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_SIGNATURES = "signatures";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_ANNOTATION_TYPE = "annotation_type";
    private static final String COLUMN_INK_COLOR = "ink_color";
    private static final String COLUMN_LINE_WIDTH = "line_width";
    private static final String COLUMN_LINES = "lines";
    private static final String COLUMN_SIGNER_IDENTIFIER = "signer_identifier";
    private static final String COLUMN_BIOMETRIC_DATA = "biometric_data";
    private static final String COLUMN_DRAW_WIDTH_RATIO = "draw_width_ratio";
    private static final String COLUMN_BITMAP = "bitmap";
    private static final String COLUMN_STAMP_RECT = "stamp_rect";

    @NonNull private final BiometricSignatureDataJsonSerializer biometricDataSerializer = new BiometricSignatureDataJsonSerializer();

    /** The rows of the signatures read or stored through this storage, by the signatures' ids. */
    @NonNull private final Map<Long, Long> rowIds = new HashMap<>();

    public SignatureStorage(@NonNull Context context) {
        // The helper keeps the application context rather than the one passed in, so an Activity
        // passed here is not retained.
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // readSignature reads the bitmap and stamp rect columns only for rows whose stored type is
        // STAMP, and the ink color, line width and lines columns only for all other rows, although
        // addSignature fills the ink columns for every row.
        db.execSQL("CREATE TABLE " + TABLE_SIGNATURES + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_ANNOTATION_TYPE + " TEXT NOT NULL, "
            + COLUMN_INK_COLOR + " INTEGER, "
            + COLUMN_LINE_WIDTH + " REAL, "
            + COLUMN_LINES + " TEXT, "
            + COLUMN_SIGNER_IDENTIFIER + " TEXT, "
            + COLUMN_BIOMETRIC_DATA + " TEXT, "
            + COLUMN_DRAW_WIDTH_RATIO + " REAL, "
            + COLUMN_BITMAP + " BLOB, "
            + COLUMN_STAMP_RECT + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The first version: nothing to upgrade.
    }

    /** The saved signatures, in the order they were saved. */
    @NonNull
    public synchronized List<Signature> getSignatures() {
        final List<Signature> signatures = new ArrayList<>();
        // Rows are sorted by the AUTOINCREMENT id, which grows with each insert, so the list
        // follows the order of saving.
        try (Cursor cursor = getReadableDatabase().query(TABLE_SIGNATURES, null, null, null, null, null, COLUMN_ID)) {
            while (cursor.moveToNext()) {
                final Signature signature = readSignature(cursor);
                // Records the row of each signature read, so removeSignatures can find it later.
                rowIds.put(signature.getId(), cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_ID)));
                signatures.add(signature);
            }
        } catch (JSONException e) {
            // A JSON column that fails to parse aborts the whole read and is rethrown unchecked,
            // so one bad row makes getSignatures throw instead of returning the other rows.
            throw Exceptions.propagate(e);
        } finally {
            // The database is closed after every call; the next call reopens it through
            // getReadableDatabase or getWritableDatabase.
            close();
        }
        return signatures;
    }

    /** Saves the signature. */
    public synchronized void addSignature(@NonNull Signature signature) {
        final ContentValues values = new ContentValues();
        values.put(COLUMN_ANNOTATION_TYPE, signature.getAnnotationType().name());
        values.put(COLUMN_INK_COLOR, signature.getInkColor());
        values.put(COLUMN_LINE_WIDTH, signature.getLineWidth());
        final JSONArray lines = new JSONArray();
        for (List<PointF> line : signature.getLines()) {
            // Each line becomes one flat array, so points (1,2) and (3,4) give [1,2,3,4];
            // readSignature pairs the numbers back up.
            final List<Float> coordinates = new ArrayList<>(line.size() * 2);
            for (PointF point : line) {
                coordinates.add(point.x);
                coordinates.add(point.y);
            }
            lines.put(JsonSerializationUtils.toJsonArray(coordinates));
        }
        values.put(COLUMN_LINES, lines.toString());
        values.put(COLUMN_SIGNER_IDENTIFIER, signature.getSignerIdentifier());
        final JSONObject biometricData = biometricDataSerializer.serialize(signature.getBiometricData());
        // A null result from the serializer is stored as SQL NULL, and readSignature checks for
        // NULL before parsing.
        values.put(COLUMN_BIOMETRIC_DATA, biometricData != null ? biometricData.toString() : null);
        values.put(COLUMN_DRAW_WIDTH_RATIO, signature.getSignatureDrawWidthRatio());
        final Bitmap bitmap = signature.getBitmap();
        if (bitmap != null) {
            final ByteArrayOutputStream png = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument does not change the bytes.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            values.put(COLUMN_BITMAP, png.toByteArray());
        }
        final RectF stampRect = signature.getStampRect();
        if (stampRect != null) {
            // Stored as [left, top, right, bottom], the order in which readSignature passes the
            // values to the RectF constructor.
            values.put(COLUMN_STAMP_RECT, JsonSerializationUtils.toJsonArray(
                List.of(stampRect.left, stampRect.top, stampRect.right, stampRect.bottom)).toString());
        }
        try {
            // insertOrThrow returns the new row id, which is kept under the signature id. If the
            // insert fails it throws, no entry is added, and close still runs.
            rowIds.put(signature.getId(), getWritableDatabase().insertOrThrow(TABLE_SIGNATURES, null, values));
        } finally {
            close();
        }
    }

    /** Deletes the signatures that were read or stored through this storage. */
    public synchronized void removeSignatures(@NonNull List<? extends Signature> signatures) {
        try {
            final SQLiteDatabase database = getWritableDatabase();
            for (Signature signature : signatures) {
                // Removing the entry before deleting means a second call with the same signature
                // finds no row and deletes nothing, and signatures this instance never read or
                // added are skipped.
                final Long rowId = rowIds.remove(signature.getId());
                if (rowId != null) {
                    database.delete(TABLE_SIGNATURES, COLUMN_ID + " = ?", new String[] {String.valueOf(rowId)});
                }
            }
        } finally {
            close();
        }
    }

    @NonNull
    private Signature readSignature(@NonNull Cursor cursor) throws JSONException {
        final String signerIdentifier = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_SIGNER_IDENTIFIER));
        final String biometricJson = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_BIOMETRIC_DATA));
        final BiometricSignatureData biometricData = biometricJson != null
            ? biometricDataSerializer.deserialize(new JSONObject(biometricJson)) : null;
        final float drawWidthRatio = cursor.getFloat(cursor.getColumnIndexOrThrow(COLUMN_DRAW_WIDTH_RATIO));

        // Branches on the stored enum name: a STAMP row is rebuilt from its PNG bytes and
        // rectangle, and every other type from its ink lines. valueOf throws for a name the enum
        // does not contain.
        if (AnnotationType.valueOf(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ANNOTATION_TYPE))) == AnnotationType.STAMP) {
            final byte[] png = cursor.getBlob(cursor.getColumnIndexOrThrow(COLUMN_BITMAP));
            final List<Float> rect = JsonSerializationUtils.toFloatList(
                new JSONArray(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_STAMP_RECT))));
            return Signature.create(BitmapFactory.decodeByteArray(png, 0, png.length),
                new RectF(rect.get(0), rect.get(1), rect.get(2), rect.get(3)), signerIdentifier, biometricData, drawWidthRatio);
        }
        final JSONArray storedLines = new JSONArray(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_LINES)));
        final List<List<PointF>> lines = new ArrayList<>(storedLines.length());
        for (int i = 0; i < storedLines.length(); i++) {
            final List<Float> coordinates = JsonSerializationUtils.toFloatList(storedLines.getJSONArray(i));
            final List<PointF> line = new ArrayList<>(coordinates.size() / 2);
            // The condition j + 1 < size stops at the last full pair, so an odd trailing number is
            // dropped: [1,2,3,4,5] gives (1,2) and (3,4).
            for (int j = 0; j + 1 < coordinates.size(); j += 2) {
                line.add(new PointF(coordinates.get(j), coordinates.get(j + 1)));
            }
            lines.add(line);
        }
        return Signature.create(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_INK_COLOR)),
            cursor.getFloat(cursor.getColumnIndexOrThrow(COLUMN_LINE_WIDTH)), lines, signerIdentifier, biometricData, drawWidthRatio);
    }
}
