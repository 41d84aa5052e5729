/*
 * Runs a time-bounded search for the owner dialog's asset as a background job and writes the
 * outcome into the owner's result field. Field names and query parts come from a static label
 * table built once at class load.
 */
package unnamed;

import java.time.LocalDateTime;

import app.AppBootstrap;
import shop.BackgroundTask;

import tobject.TObject;

class DateRangeTask extends BackgroundTask {
	final LocalDateTime startTime;
	final LocalDateTime endTime;
	final int maxResults;
	final EditDialog2 owner;
	private static final String[] LABELS = strings();

	DateRangeTask(EditDialog2 parent, LocalDateTime from, LocalDateTime to, int result) {
		this.owner = parent;
		this.startTime = from;
		this.endTime = to;
		this.maxResults = result;
	}

	@Override
	protected void execute() {
		try {
			TObject asset = this.owner.asset;
			String assetType = asset.get(LABELS[1]).toLowerCase();
			String query;
			// The type is lower-cased first, so all three substring tests ignore case. A type
			// matching none of them uses one field as the query. Any match uses another field with
			// a fixed suffix appended.
			if (!assetType.contains(LABELS[0]) && !assetType.contains(LABELS[5]) && !assetType.contains(LABELS[2])) {
				query = this.owner.asset.get(LABELS[3]);
			} else {
				query = this.owner.asset.get(LABELS[4]) + LABELS[6];
			}

			// Both window ends go through the same shared formatter, and the task's progress
			// handle is passed on to the search.
			this.owner.result = this.owner.service.search(query, this.startTime.format(AppBootstrap.logTimestampFormat), this.endTime.format(AppBootstrap.logTimestampFormat), this.maxResults, this.progress());
		} catch (ServiceException ex) {
			// a failed search leaves the previous result in place
		}

	}

	@Override
	protected void cleanup() {
	}

	/**
	 * The second block writes from the index that the first call returned.
	 */
	private static String[] strings() {
		String[] arr = new String[7];
		int count = decode(arr, 0, "", 7, 112);
		decode(arr, count, "", 6, 116);
		return arr;
	}

	// Each entry is preceded by its length; the first length is passed in. Characters are XOR-masked with the block key.
	private static int decode(String[] arr, int count, String blob, int length, int key) {
		int pos = -1;

		while(true) {
			pos++;
			char[] chars = blob.substring(pos, pos + length).toCharArray();
			int i = 0;

			do {
				int mask;
				switch(i % 7) {
				case 0:
					mask = 32;
					break;
				case 1:
					mask = 76;
					break;
				case 2:
					mask = 113;
					break;
				case 3:
					mask = 29;
					break;
				case 4:
					mask = 124;
					break;
				case 5:
					mask = 112;
					break;
				default:
					mask = 57;
					break;
				}

				// The mask cycles by position with period seven, so character 8 (8 % 7 = 1) is
				// XORed with key ^ 76.
				chars[i] = (char)(chars[i] ^ (key ^ mask));
				i++;
			} while(i < chars.length);

			arr[count++] = new String(chars).intern();
			pos += length;
			if (pos >= blob.length()) {
				return count;
			}

			length = blob.charAt(pos);
		}
	}
}
