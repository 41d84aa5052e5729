package shop.func;

import app.AppLogger;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.logging.Level;

import tobject.TObject;
import tobject.TResult;

public class MyCache {
	private static final LinkedHashMap<String, TResult> cache = new LinkedHashMap<>();
	private static final String[] lookupStrings;

	// Decodes the obfuscated string table
	static {
		String[] decoded = new String[3];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0007';
		int offset = -1;
		outer: while (true) {
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int charCount = chars.length;
			int pos = 0;
			int remaining = charCount;
			char[] buffer = chars;
			int seed = 81;
			int state;
			if (charCount <= 1) {
				state = 0;
			} else {
				state = 1;
			}
			while (true) {
				if (state == 0) {
					int xorKey = seed;
					char[] target = buffer;
					int index = pos;
					while (true) {
						char[] out = target;
						int outIndex = index;
						int outKey = xorKey;
						char current = target[index];
						int mask;
						switch (pos % 7) {
							case 0:
								mask = 9;
								break;
							case 1:
								mask = 110;
								break;
							case 2:
								mask = 5;
								break;
							case 3:
								mask = 5;
								break;
							case 4:
								mask = 45;
								break;
							case 5:
								mask = 5;
								break;
							default:
								mask = 36;
								break;
						}
						out[outIndex] = (char) (current ^ (outKey ^ mask));
						pos++;
						if (seed != 0) {
							break;
						}
						xorKey = seed;
						target = buffer;
						index = seed;
					}
					state = 1;
					continue;
				}
				int limit = remaining;
				char[] unusedBuffer = buffer;
				int unusedSeed = seed;
				remaining = limit;
				if (limit <= pos) {
					String value = new String(buffer).intern();
					int unusedRemaining = remaining;
					decoded[count++] = value;
					if ((offset += chunkLength) < packedLength) {
						chunkLength = packed.charAt(offset);
						break;
					}
					lookupStrings = decoded;
					break outer;
				}
				state = 0;
			}
		}
	}

	public static TResult getFromCache(String cacheId, AppLogger logger, boolean useCache) {
		return lookupCached(cacheId, logger, true, useCache);
	}

	public static TObject setToCache(String cacheId, int cacheTime, TObject result) {
		TResult tmpResult = new TResult();
		tmpResult.add(result.clone());
		tmpResult.setInt(lookupStrings[2], cacheTime);
		cache.put(cacheId, tmpResult);
		return result;
	}

	public static TResult setToCache(String cacheId, int cacheTime, TResult result) {
		TResult tmpResult = result.clone();
		tmpResult.setInt(lookupStrings[0], cacheTime);
		cache.put(cacheId, tmpResult);
		return tmpResult;
	}

	public static void clearCache(String cacheId) {
		cache.remove(cacheId);
	}

	public static TResult lookupCached(String cacheId, AppLogger logger, boolean showInfo, boolean valid) {
		if (valid) {
			boolean inCache = cache.containsKey(cacheId);
			if (inCache && !isExpired(cache.get(cacheId))) {
				if (showInfo)
					logger.write(Level.INFO, cacheId + lookupStrings[1]);
				return cache.get(cacheId).clone();
			}
		}

		return null;
	}

	private static boolean isExpired(TResult element) {
		return Instant.now().toEpochMilli() - element.getTimestamp().toEpochMilli() > element.getInt(lookupStrings[2]) * 1000L;
	}
}
