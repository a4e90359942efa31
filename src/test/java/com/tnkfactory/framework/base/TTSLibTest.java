/*
 * Drives TTSLib's static calls against Robolectric's text-to-speech shadow. It covers speaking,
 * stopping, shutting down and starting again, and the check for Korean language data once the
 * engine reports it is ready.
 */
package com.tnkfactory.framework.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Locale;

import kr.valrilor.plugina.UnityTestBase;

public class TTSLibTest extends UnityTestBase {

    /**
     * Always the engine created last, so after DestroyTTS and InitTTS it refers to the new engine,
     * not the shut-down one.
     */
    private static ShadowTextToSpeech engine() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    @Test
    public void speaksStopsAndSpeaksAgainAfterDestroy() {
        TTSLib.InitTTS();
        TTSLib.SpeechText("first", 1.2f, 0.9f);
        TTSLib.SpeechTextSkippable("second", 1f, 1f);
        assertEquals("[first, second]", engine().getSpokenTextList().toString());
        TTSLib.StopTTS();
        assertTrue(engine().isStopped());

        TTSLib.DestroyTTS();
        assertTrue(engine().isShutdown());
        assertFalse(TTSLib.IsRunning());

        TTSLib.InitTTS();
        TTSLib.SpeechText("again", 1f, 1f);
        assertTrue(TTSLib.IsRunning());
        assertEquals("again", engine().getLastSpokenText());
    }

    @Test
    public void missingKoreanDataOpensTheInstaller() {
        TTSLib.InitTTS();
        // onInit is called by hand to play the engine finishing its start; with Korean not
        // available, TTSLib then opens the data installer.
        engine().getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, app().getNextStartedActivity().getAction());

        // Once Korean is available, the same start sets it as the language and opens nothing.
        ShadowTextToSpeech.addLanguageAvailability(Locale.KOREA);
        TTSLib.InitTTS();
        engine().getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertNull(app().getNextStartedActivity());
        assertEquals(Locale.KOREA, engine().getCurrentLanguage());
    }
}
