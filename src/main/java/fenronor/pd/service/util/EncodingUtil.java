package fenronor.pd.service.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Keeps report text safe inside a URL: the UTF-8 bytes in URL-safe Base64, without padding or
 * line breaks, so the server can read it back.
 */
public class EncodingUtil
{
	public static String encodeString(String text)
	{
		// Example: "hi" is the bytes 0x68 0x69, written "aGk" because the "=" padding is dropped.
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8),
				Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
	}
}
