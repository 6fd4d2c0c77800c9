/*
 * Speaks one text at a time through the Android TextToSpeech engine. speak first destroys any
 * runner held in the static field and then starts a new one, so a new request replaces the old,
 * and a null text only cancels. Each runner builds its own engine, waits for onInit, speaks the
 * text with line breaks removed on a background scheduler, and shuts itself down once the
 * utterance reports done.
 */
package com.pspdfkit.internal.text;

import android.annotation.SuppressLint;
import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.R;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.internal.utilities.StringUtils;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Text To Speech internal utility.
 */
public class TextToSpeechProvider {

    /**
     * The only runner cancelSpeechInProgress can reach; replacing it without calling destroy would
     * leave its engine speaking.
     */
    @SuppressLint("StaticFieldLeak") @Nullable private static TextToSpeechRunner currentTTSRunner;

    public static void speak(@NonNull Context context, @Nullable String text) {
        cancelSpeechInProgress();
        if (text != null) {
            currentTTSRunner = new TextToSpeechRunner(context, text);
        }
    }

    public static void cancelSpeechInProgress() {
        if (currentTTSRunner != null) {
            currentTTSRunner.destroy();
            currentTTSRunner = null;
        }
    }

    private static final class TextToSpeechRunner implements TextToSpeech.OnInitListener {

        @NonNull private final Context context;
        @NonNull private final TextToSpeech textToSpeech;
        @NonNull private final String text;
        @Nullable private Disposable textToSpeechDisposable;

        public TextToSpeechRunner(@NonNull Context context, @NonNull String text) {
            // The application context is kept, and the engine is built with it, so the static
            // runner does not hold an Activity.
            this.context = context.getApplicationContext();
            this.textToSpeech = new TextToSpeech(this.context, this);
            // Line breaks are stripped so the text is spoken as one continuous passage.
            this.text = StringUtils.removeLineBreaks(text);
        }

        @Override
        public void onInit(int status) {
            // When the engine fails to initialize, only a toast is shown and nothing is spoken.
            if (status == TextToSpeech.ERROR) {
                Toast.makeText(context, R.string.pspdf__tts_not_available, Toast.LENGTH_SHORT).show();
            } else {
                // The listener is set before speak so the done callback cannot be missed; onDone
                // completes the Completable, which runs destroy, while onError does not complete
                // it, leaving teardown to cancelSpeechInProgress.
                textToSpeechDisposable = Completable.create(emitter -> {
                    textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {

                        @Override
                        public void onStart(String utteranceId) {
                        }

                        @Override
                        public void onDone(String utteranceId) {
                            emitter.onComplete();
                        }

                        @Override
                        public void onError(String utteranceId) {
                        }

                    });

                    // QUEUE_FLUSH drops anything already queued on this engine before speaking.
                    textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
                })
                    .subscribeOn(Modules.getThreading().getBackgroundScheduler())
                    .subscribe(this::destroy);
            }
        }

        /**
         * Disposes the subscription before stopping and shutting down the engine; a shut-down
         * engine is not reused, which is why speak always builds a new runner.
         */
        private void destroy() {
            textToSpeechDisposable = RxJavaUtils.safelyDispose(textToSpeechDisposable);
            textToSpeech.stop();
            textToSpeech.shutdown();
        }

    }

}
