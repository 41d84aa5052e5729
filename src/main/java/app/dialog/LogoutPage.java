/*
 * Shows a logout screen in the session's shared parent composite and then winds the session down.
 * `show` is the only entry point: it clears the container, adds a vertical spacer and calls
 * `buildHeader` and then `buildForm`, which add their widgets to one full-area composite in that
 * order. It then lays the container out, removes one stored setting and shortens the HTTP session
 * timeout. Label texts, data keys and the setting key all come from `messages`, which the static
 * initializer fills once when the class loads.
 */
package app.dialog;

import app.AppBootstrap;

import java.io.IOException;

import org.eclipse.rap.rwt.RWT;
import org.eclipse.rap.rwt.client.service.ExitConfirmation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import shop.IconCache;
import shop.LabelField;
import shop.Fonts;
import shop.Colors;
import shop.Widgets;

public class LogoutPage {

	/**
	 * Taken from the session singleton when the page is constructed; `show` empties it and
	 * rebuilds its contents.
	 */
	private final Composite container = SessionState.getInstance().parentComposite;
	/**
	 * Filled once by the static block below; entries 0 to 7 are used as label text, widget data
	 * keys and a setting-store key.
	 */
	private final static String[] messages;

	// decodes the string table
	static {
		final String[] decoded = new String[8];
		int count = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		char partLength = '\u001c';
		int position = -1;
		outer: while (true) {
			int key = 117;
			position++;
			String part = encoded.substring(position, position + partLength);
			int mode = -1;
			// Each pass XORs every char of the current segment; the char just before a segment
			// gives that segment's length.
			while (true) {
				final char[] chars = part.toCharArray();
				int index = 0;
				do {
					final int mask;
					// The mask repeats every seven chars, and each char is XORed with key ^ mask.
					switch (index % 7) {
					case 0:
						mask = 40;
						break;
					case 1:
						mask = 77;
						break;
					case 2:
						mask = 48;
						break;
					case 3:
						mask = 97;
						break;
					case 4:
						mask = 16;
						break;
					case 5:
						mask = 84;
						break;
					default:
						mask = 125;
						break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				} while (index < chars.length);
				final String value = new String(chars).intern();
				// On the first source (mode -1), the next segment restarts the outer loop with key
				// 117. When that source runs out, the loop switches to a second source with key 46
				// and mode 0, and `messages` is assigned once that source also runs out.
				switch (mode) {
				case 0:
					decoded[count++] = value;
					if ((position += partLength) < encodedLength) {
						partLength = encoded.charAt(position);
						break;
					}
					messages = decoded;
					break outer;
				default:
					decoded[count++] = value;
					if ((position += partLength) < encodedLength) {
						partLength = encoded.charAt(position);
						continue outer;
					}
					encoded = "";
					encodedLength = ""
							.length();
					partLength = '\u0013';
					position = -1;
					break;
				}
				key = 46;
				position++;
				part = encoded.substring(position, position + partLength);
				mode = 0;
			}
		}
	}

	private void buildHeader(final Composite parent) {
		final GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		Label imageLabel = new Label(parent, SWT.NONE);
		imageLabel.setLayoutData(new GridData(SWT.CENTER, SWT.DEFAULT, true, false));
		imageLabel.setImage(IconCache.get(AppBootstrap.appName));
		Widgets.addSpacer(parent, 10);
		// The base directory is shown only while the bootstrap has not finished initializing.
		if (!AppBootstrap.initialized) {
			Label ancientInfo = new Label(parent, SWT.CENTER);
			ancientInfo.setLayoutData(gridData);
			ancientInfo.setText(AppBootstrap.baseDir);
			ancientInfo.setFont(Fonts.TITLESTART.get());
			ancientInfo.setForeground(Colors.BLUE_LIGHT.get());
		}
		Label label = new Label(parent, SWT.CENTER);
		label.setLayoutData(gridData);
		label.setText(messages[3]);
		label.setForeground(Colors.BLUE_LIGHT.get());
	}
	
	private void buildForm(final Composite parent) {
		final Composite formContainer = Widgets.createComposite(parent, 1);		
		final GridLayout layout = new GridLayout(1, false);
		formContainer.setLayout(layout);
		final GridData gridData = new GridData(SWT.CENTER, SWT.DEFAULT, true, false);
		formContainer.setLayoutData(gridData);

		LabelField labelField = new LabelField(formContainer, messages[6], SWT.NONE);
		Widgets.setFontSize(labelField.getLabel(), 16);
		labelField.getControl().setForeground(Colors.BLUE_LIGHT.get());
		
		// A second composite under `parent` puts the caption on its own row below the label field.
		final Composite secondPartContainer = Widgets.createComposite(parent, 1);		
		final GridLayout secondGridLayout = new GridLayout(1, false);
		secondPartContainer.setLayout(secondGridLayout);
		final GridData secondGridLayoutData = new GridData(SWT.CENTER, SWT.DEFAULT, true, false);
		secondPartContainer.setLayoutData(secondGridLayoutData);
		
		Label caption = new Label(secondPartContainer, SWT.NONE);
		// Tags the caption with a Boolean flag stored under the key from `messages[7]`.
		caption.setData(messages[7], Boolean.TRUE);
		caption.setText(messages[0]);
		Widgets.setFontSize(caption, 16);
		caption.setForeground(Colors.BLUE_LIGHT.get());
		caption.setFocus();
	}
	
	public void show() {
		Widgets.clear(container);
		SessionState.getInstance().createLayout();
		final Composite parent = Widgets.createComposite(container, 1);		// start with full user area
		parent.setBackgroundMode(SWT.INHERIT_FORCE);
		// A container wider than 2560 pixels stores `messages[5]` under the `messages[1]` key, and
		// a narrower one stores `messages[2]`.
		parent.setData(messages[1], container.getSize().x > 2560 ? messages[5] : messages[2]);
		final GridData layout = new GridData(SWT.FILL, SWT.FILL, true, true);
		parent.setLayoutData(layout);
		// For example, a container 900 pixels tall gives 900 / 2 - 200 = 250 pixels of top
		// spacing.
		final int offset = container.getSize().y / 2 - 200;
		Widgets.addSpacer(parent, offset, 50);
		buildHeader(parent);
		final Composite formContainer = Widgets.createComposite(parent, 1);
		final GridLayout gridLayout = new GridLayout(2, false);
		formContainer.setLayout(gridLayout);
		final GridData formData = new GridData(SWT.CENTER, SWT.DEFAULT, true, false);
		formContainer.setLayoutData(formData);
		// `buildForm` adds its own two composites to `parent`, after the one created just above.
		buildForm(parent);
		container.layout();
		// An IOException is ignored, so the logout still finishes if removing the stored setting
		// fails.
		try {
			RWT.getSettingStore().removeAttribute(messages[4]);
		} catch (IOException ioe) {
		}
		// Clears the exit confirmation message so the browser does not ask before the page is
		// left.
		RWT.getClient().getService(ExitConfirmation.class).setMessage(null);
		// let the session expire almost immediately
		RWT.getRequest().getSession().setMaxInactiveInterval(1);
	}
}
