package ru.ixrotor.deplus;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import java.util.Locale;

/**
 * Запасной движок Text To Speech: говорит по-немецки, когда общего Main.mTTS нет.
 */
public class Speaker implements TextToSpeech.OnInitListener {

	private TextToSpeech tts;

	public Speaker(Context context) {
		tts = new TextToSpeech(context, this);
	}

	@Override
	public void onInit(int status) {
		//Локаль
		Locale loc = new Locale("de", "DE");
		// A failed start or unsupported German is only logged, so later speak and pause calls
		// still go to this same engine.
		if (status == TextToSpeech.SUCCESS) {
			int result = tts.setLanguage(loc);
			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				Log.e("TTS", "Lang missing data or lang not supported");
			}
		} else {
			Log.e("TTS", "Error");
		}
	}

	// Текст ставится в очередь за уже сказанным.
	public void speak(String text) {
		tts.speak(text, TextToSpeech.QUEUE_ADD, null);
	}

	// Тишина заданной длины в миллисекундах.
	public void pause(int duration) {
		tts.playSilence(duration, TextToSpeech.QUEUE_ADD, null);
	}

	public void stop() {
		tts.stop();
	}

	/**
	 * Releases the engine; this instance must not speak or pause afterwards.
	 */
	public void destroy() {
		tts.shutdown();
	}
}
