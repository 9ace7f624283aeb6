package com.zallelin.nologin.utils;

import android.content.Context;

import java.util.Locale;

/**
 * The language code of the device's locale, as the screens test it: 1 Chinese (phone-number
 * accounts, AMap), 2 English, 3 German, 4 Japanese, 5 French, 6 Spanish, 7 Italian, 0 any other.
 */
public class LanguageUtils {

	private static final String[] LANGUAGES = { "zh", "en", "de", "ja", "fr", "es", "it" };

	private final Context context;

	public LanguageUtils(Context context) {
		this.context = context;
	}

	public int getLanguage() {
		Locale locale = context.getResources().getConfiguration().locale;
		for (int i = 0; i < LANGUAGES.length; i++) {
			if (LANGUAGES[i].equals(locale.getLanguage())) {
				return i + 1;
			}
		}
		return 0;
	}
}
