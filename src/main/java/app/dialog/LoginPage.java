package app.dialog;

import app.AppBootstrap;
import app.AppLogger;
import app.OperatingSystem;

import java.io.IOException;
import java.io.Serializable;
import java.util.logging.Level;

import org.eclipse.rap.rwt.RWT;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

import shop.Colors;
import shop.Fonts;
import shop.IconCache;
import shop.Widgets;

public class LoginPage {

	final Composite container = SessionState.getInstance().parentComposite;
	private Label errorLabel;
	private Text usernameField;
	private Text passwordField;
	private final String caption;
	private final static String[] messages;

	// decodes the string table
	static {
		final String[] decoded = new String[26];
		int count = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		char partLength = '!';
		int position = -1;
		outer: while (true) {
			int key = 74;
			position++;
			String part = encoded.substring(position, position + partLength);
			int mode = -1;
			while (true) {
				final char[] chars = part.toCharArray();
				int index = 0;
				do {
					final int mask;
					switch (index % 7) {
					case 0:
						mask = 32;
						break;
					case 1:
						mask = 79;
						break;
					case 2:
						mask = 69;
						break;
					case 3:
						mask = 21;
						break;
					case 4:
						mask = 28;
						break;
					case 5:
						mask = 38;
						break;
					default:
						mask = 29;
						break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				} while (index < chars.length);
				final String value = new String(chars).intern();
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
					partLength = '\u000e';
					position = -1;
					break;
				}
				key = 36;
				position++;
				part = encoded.substring(position, position + partLength);
				mode = 0;
			}
		}
	}
	
	public LoginPage(final String caption) {
		this.caption = caption;
	}

	private void buildHeader(final Composite parent) {
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		if (!SessionState.getInstance().isTablet()) {
			Label imageLabel = new Label(parent, SWT.NONE);
			imageLabel.setLayoutData(new GridData(SWT.CENTER, SWT.DEFAULT, true, false));
			imageLabel.setImage(IconCache.get(AppBootstrap.appName));
			Widgets.addSpacer(parent, 10);
		}
		if (!AppBootstrap.initialized) {
			Label ancientInfo = new Label(parent, SWT.CENTER);
			ancientInfo.setLayoutData(gridData);
			ancientInfo.setText(AppBootstrap.baseDir);
			ancientInfo.setFont(Fonts.TITLESTART.get());
			ancientInfo.setForeground(Colors.BLUE_LIGHT.get());
		}
		Label label = new Label(parent, SWT.CENTER);
		label.setLayoutData(gridData);
		label.setText(messages[24]);
		label.setForeground(Colors.BLUE_LIGHT.get());
		if (AppBootstrap.hasLegacyFile) {
			label = new Label(parent, SWT.CENTER);
			label.setLayoutData(gridData);
			label.setText(messages[13]);
			label.setForeground(Colors.BLUE_LIGHT.get());
		}
	}
	
	private void buildErrorArea(final Composite parent) {
		final Composite errorContainer = Widgets.createComposite(parent, 1);
		errorContainer.setLayoutData(new GridData(SWT.CENTER, SWT.DEFAULT, true, false));
		errorLabel = new Label(errorContainer, SWT.CENTER);
		errorLabel.setText("");
		errorLabel.setForeground(Colors.RED.get());
		Widgets.setWidth(errorLabel, 360);
	}

	private void buildLoginForm(final Composite parent) {
		GridData gridData;
		final Composite formContainer = Widgets.createComposite(parent, 1);
		final String pendingKey = SessionState.getPendingKey();		
		final GridLayout layout = new GridLayout(2, false);
		formContainer.setLayout(layout);
		gridData = new GridData(SWT.CENTER, SWT.DEFAULT, true, false);
		formContainer.setLayoutData(gridData);
		
		final Label iconImageLabel = new Label(formContainer, SWT.NONE);
		iconImageLabel.setImage(IconCache.get(messages[12]));
		usernameField = new Text(formContainer, SWT.BORDER);
		Widgets.setWidth(usernameField, 330);
		usernameField.setBackground(Colors.LOGINBACKGROUND.get());
		usernameField.setFont(Fonts.LOGIN.get());

		
		new Label(formContainer, SWT.NONE).setImage(IconCache.get(messages[4]));
		passwordField = new Text(formContainer, SWT.BORDER | SWT.PASSWORD);
		Widgets.setWidth(passwordField, 330);
		passwordField.setBackground(Colors.LOGINBACKGROUND.get());
		passwordField.setFont(Fonts.LOGIN.get());

		final String lastUser = readSetting(messages[5], "");
		if (lastUser.isBlank()) {
			// grab last username from globals
			final String lastUserSetting = AppBootstrap.settings.getString(messages[10], "");
			if (!lastUserSetting.isEmpty())
				usernameField.setText(lastUserSetting + "");
		}
		if (!lastUser.isBlank() || pendingKey != null) {
			usernameField.setText(lastUser);
			passwordField.setText(readSetting(messages[17], ""));
		}
		new Label(formContainer, SWT.NONE);		// fill grid cell
		final Button clickHereButton = new Button(formContainer, SWT.NONE);
		clickHereButton.setText(messages[5]);
		Widgets.applyStyle(clickHereButton, 2);
		clickHereButton.setForeground(Colors.WHITE.get());
		clickHereButton.setBackground(Colors.rgb(54,  163,  247));
		gridData = new GridData(SWT.CENTER, SWT.DEFAULT, true, true);
		clickHereButton.setLayoutData(gridData);
		clickHereButton.addListener(SWT.Selection, (Listener & Serializable)event -> login());
		Widgets.setWidth(clickHereButton, 330);
		Widgets.setHeight(clickHereButton, 35);
		new Label(formContainer, SWT.NONE);		// fill grid cell

		Label caption = new Label(formContainer, SWT.CENTER);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		caption.setLayoutData(gridData);
		caption.setText(this.caption);
		caption.setForeground(Colors.BLUE_LIGHT.get());

		usernameField.addListener(SWT.KeyDown, (Listener & Serializable)this::onKeyPressed);
		passwordField.addListener(SWT.KeyDown, (Listener & Serializable)this::onKeyPressed);
		if (SessionState.getInstance().operatingSystem != OperatingSystem.TABLET)
			usernameField.setFocus();
		login();
		if (AppBootstrap.hasLegacyFile && !usernameField.isDisposed()) {
			usernameField.setText(messages[14]);
			passwordField.setText(messages[23]);
		}
	}

	private void login() {
		final String pendingKey = SessionState.getPendingKey();
		final UserLogin userLogin = new UserLogin(usernameField.getText(), passwordField.getText());
		if (userLogin.login()) {
			submit();
			if (pendingKey == null)
				return;
		}
		errorLabel.setText(userLogin.message);
	}

	private void onKeyPressed(final Event e) {
		if (e.keyCode == SWT.CR) {
			if (passwordField.getText().isBlank()) {
				passwordField.setFocus();
			} else if (usernameField.getText().isBlank()) {
				usernameField.setFocus();
			} else {
				login();
			}
		} 		
	}

	void build() {
		SessionState.getInstance().createLayout();
		final Composite parent = Widgets.createComposite(container, 1);		// start with full user area
		parent.setBackgroundMode(SWT.INHERIT_FORCE);
		parent.setData(messages[7], container.getSize().x > 2560 ? 
				messages[25] : 
				messages[8]);
		GridData layout = new GridData(SWT.FILL, SWT.FILL, true, true);
		parent.setLayoutData(layout);
		final int offset = container.getSize().y / 2
				- (SessionState.getInstance().isTablet() ? 240 : 200);
		Widgets.addSpacer(parent, offset, 50);
		buildHeader(parent);
		buildErrorArea(parent);
		final Composite formContainer = Widgets.createComposite(parent, 1);
		final GridLayout gridLayout = new GridLayout(2, false);
		formContainer.setLayout(gridLayout);
		layout = new GridData(SWT.CENTER, SWT.DEFAULT, true, false);
		formContainer.setLayoutData(layout);
		buildLoginForm(parent);
	}
	
	private String readSetting(final String key, final String defaultValue) {		
		final String readString = RWT.getSettingStore().getAttribute(key);
		return (readString == null) ? defaultValue : readString;
	}

	protected void submit() {
		final String pendingKey = SessionState.getPendingKey();		
		try {
			RWT.getSettingStore().setAttribute(messages[15], usernameField.getText().trim());
			RWT.getSettingStore().setAttribute(messages[18], "");		// the password is not kept
		} catch (IOException ioe) {
		}
		SessionState.getInstance().reset();
		AppLogger.LOGGER_MAIN.write(Level.INFO, messages[0] + SessionState.getInstance().remoteAddress);
		Widgets.clear(container);
		final boolean client = SessionState.getInstance().isClient();
		if (client) {
			final SummaryPanel summaryPanel = new SummaryPanel();
			summaryPanel.build();
		}
		if (!client || pendingKey != null) {
			SessionState.getInstance().mainView = new ShopView();
			SessionState.getInstance().mainView.build();			
		}
		container.layout(true);			
	}
}
