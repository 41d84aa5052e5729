/*
 * Wraps a JFace TitleAreaDialog, the inner Frame, around an editor whose subclass supplies the
 * fields and the OK action. Title, message, error, width, resizability and OK state are kept in
 * the editor's fields and pushed into the dialog only while it exists. open() creates a Frame,
 * blocks until it closes and then drops it, and the built flag tells when the title area exists.
 * Frame forwards its JFace callbacks back to the editor: createContents to createWindowContents,
 * createDialogArea to the subclass's createContents and okPressed to apply. The alias fields and
 * methods are alternate names for one session, one record and one behaviour each.
 */
package shop;

import java.io.Serializable;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import tobject.TObject;
import tobject.TResult;
import unnamed.ServiceException;
import unnamed.Session2;

/**
 * Modal editor dialog for one record: a title area (title, message, error), the fields that the
 * subclass builds in {@link #createContents(Composite)}, and OK/Cancel. OK runs {@link #apply()},
 * which usually writes the fields into the record through {@link #writeTo(TObject)} and stores it
 * through the session; the dialog closes when apply returns true, and {@link #open()} returns true.
 * <p>
 * The subclasses read the session and the record under several names; the names below are kept as
 * fields that start out as the same object.
 */
public abstract class BaseEditor implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The server session the editor reads and writes through (null for local editors). */
	protected final Session2 session;
	/**
	 * All these names hold the same session object, fixed in the constructor.
	 */
	protected final Session2 context;
	protected final Session2 view;
	protected final Session2 reader;
	/** The session as the editors of server objects read and write through it. */
	protected final Session2 DataReader;
	protected final Session2 DetailView;
	protected final Session2 DataAccess;
	protected final Session2 Repository;

	/** The record the editor fills and hands to its caller (see {@link #getSelection()}). */
	protected TObject record = new TObject();
	/**
	 * Each alias starts as the same object as record; assigning a new object to one of them later
	 * leaves record unchanged, and getSelection always returns record.
	 */
	protected TObject editedObject = record;
	protected TObject item = record;
	protected TObject data = record;
	protected TObject currentRecord = record;
	protected TObject editObject = record;
	protected TObject values = record;
	protected TObject target = record;
	protected TObject pending = record;
	protected TObject current = record;
	protected TObject props = record;
	protected TObject settings = record;
	protected TObject store = record;
	protected TObject config = record;
	protected TObject settingsMap = record;
	protected TObject source = record;

	/**
	 * The values below outlive the dialog: setters store them here, and createFrame,
	 * createButtonsForButtonBar and getInitialSize apply them each time a dialog is built.
	 */
	private String title;
	private String windowTitle;
	private String message = "";
	private String errorMessage;
	/**
	 * A value of 0 or less, like this -1, means the dialog's default size; see
	 * Frame.getInitialSize.
	 */
	private int width = -1;
	private boolean resizable;
	private boolean okEnabled = true;
	/**
	 * Non-null only while open() runs; transient, so a serialized editor carries no widgets.
	 */
	private transient Frame frame;

	protected BaseEditor() {
		this("", null);
	}

	protected BaseEditor(String title) {
		this(title, null);
	}

	protected BaseEditor(Session2 session) {
		this("", session);
	}

	protected BaseEditor(String title, Session2 session) {
		this.title = title == null ? "" : title;
		this.session = session;
		this.context = session;
		this.view = session;
		this.reader = session;
		this.DataReader = session;
		this.DetailView = session;
		this.DataAccess = session;
		this.Repository = session;
	}

	// ---------------------------------------------------------------------------------------
	// Hooks
	// ---------------------------------------------------------------------------------------

	/** Builds the fields of the editor into the content area of the dialog. */
	protected abstract void createContents(Composite parent);

	/** The OK action; the dialog closes when it returns true. */
	protected abstract boolean apply() throws ServiceException;

	/** Writes the values of the fields into the record; false when a value is missing or wrong. */
	protected boolean writeTo(TObject record) {
		return true;
	}

	/**
	 * Builds the whole dialog (title area, content and buttons) and returns its top control.
	 * Subclasses that must act once everything exists override it and call super first.
	 */
	protected Control createWindowContents(Composite parent) {
		// frame is set only during open(), so this is meant to be reached from
		// Frame.createContents while the dialog is being built.
		return frame.createFrame(parent);
	}

	// ---------------------------------------------------------------------------------------
	// Opening and closing
	// ---------------------------------------------------------------------------------------

	/** Opens the dialog and waits until it is closed; true when it was closed with OK. */
	public boolean open() {
		// The active shell becomes the parent; off the UI thread there is none and the dialog has
		// no parent.
		final Display display = Display.getCurrent();
		final Shell parent = display == null ? null : display.getActiveShell();
		frame = new Frame(parent);
		try {
			// Blocks here because Frame sets block-on-open; the result is true only when OK closed
			// the dialog, which requires apply() to have returned true.
			return frame.open() == Window.OK;
		} finally {
			// Cleared even when open throws, so setters called after closing only store their
			// values.
			frame = null;
		}
	}


	/** Presses a button of the dialog: {@link IDialogConstants#OK_ID} runs the OK action. */
	protected void buttonPressed(int buttonId) {
		// Goes through Frame.press into JFace's Dialog.buttonPressed, which runs okPressed for
		// OK_ID and cancelPressed for Cancel; without an open dialog nothing happens.
		if (frame != null) {
			frame.press(buttonId);
		}
	}

	/** Fits the dialog to its content again (after fields were added or removed). */
	protected void initializeBounds() {
		// Runs only once the title area and content exist; before that, the stored width is used
		// when the dialog first sizes itself.
		if (frame != null && frame.built) {
			frame.fit();
		}
	}

	protected void initialize() { initializeBounds(); }

	/** The record that the editor filled; read it after {@link #open()} returned true. */
	public TObject getSelection() {
		return record;
	}


	// ---------------------------------------------------------------------------------------
	// Title area, buttons and size
	// ---------------------------------------------------------------------------------------

	public void setTitle(String title) {
		this.title = title == null ? "" : title;
		// Before the dialog is built the title is only stored, and createFrame applies it.
		if (frame != null && frame.built) {
			frame.setTitle(this.title);
		}
	}

	protected void setCaption(String title) { setTitle(title); }
	protected void setHeading(String title) { setTitle(title); }
	protected void setTitleField(String title) { setTitle(title); }

	/** The text of the window's title bar (the title when it is not set). */
	protected void setPageTitle(String text) {
		windowTitle = text;
		// frame.getShell() is null until the dialog creates its shell; configureShell reads
		// windowTitle at that point.
		if (frame != null && frame.getShell() != null) {
			// A null text falls back to the editor title.
			frame.getShell().setText(text == null ? title : text);
		}
	}

	/** The message of the title area, under the title. */
	public void setMessage(String message) {
		this.message = message == null ? "" : message;
		if (frame != null && frame.built) {
			frame.setMessage(this.message);
		}
	}

	protected void setDescription(String message) { setMessage(message); }
	protected void setHint(String message) { setMessage(message); }
	protected void setDetails(String message) { setMessage(message); }
	protected void setHelpText(String message) { setMessage(message); }
	protected void setButtonText(String message) { setMessage(message); }
	protected void setResourceName(String message) { setMessage(message); }
	protected void setPageId(String message) { setMessage(message); }
	protected void setKeyField(String message) { setMessage(message); }

	/** The error shown in the title area; null or empty removes it. */
	public void setErrorMessage(String error) {
		// An empty error is stored as null, so createFrame does not set it and the title area
		// shows the message instead.
		errorMessage = error == null || error.isEmpty() ? null : error;
		if (frame != null && frame.built) {
			frame.setErrorMessage(errorMessage);
		}
	}

	/** Shows an error at the field or control and puts the focus on it. */
	protected void markInvalid(Control control, String error) {
		setErrorMessage(error);
		// The focus moves only to a live control; with a null control only the error is shown.
		if (control != null && !control.isDisposed()) {
			control.setFocus();
		}
	}

	public void setOkEnabled(boolean enabled) {
		okEnabled = enabled;
		if (frame != null) {
			final Button ok = frame.okButton();
			// The button is missing until the button bar is built; createButtonsForButtonBar
			// applies the stored flag at that point.
			if (ok != null && !ok.isDisposed()) {
				ok.setEnabled(enabled);
			}
		}
	}

	/** The width of the dialog in pixels; its height follows the content. */
	public void setWidth(int width) {
		this.width = width;
		initializeBounds();
	}

	protected void setCapacity(int width) { setWidth(width); }
	protected void addStyle(int width) { setWidth(width); }

	/** Whether the user may resize (and maximize) the dialog; set before it opens. */
	public void setResizable(boolean resizable) {
		// Read when the Frame is constructed, so it must be set before open().
		this.resizable = resizable;
	}

	/**
	 * Each of these names sets whether the dialog may be resized.
	 */
	protected void setModal(boolean resizable) { setResizable(resizable); }
	protected void setEditable(boolean resizable) { setResizable(resizable); }
	protected void setEnabled(boolean resizable) { setResizable(resizable); }
	protected void setVisible(boolean resizable) { setResizable(resizable); }
	protected void setLoaded(boolean resizable) { setResizable(resizable); }
	protected void setLoading(boolean resizable) { setResizable(resizable); }
	protected void setDirtyTracking(boolean resizable) { setResizable(resizable); }

	// ---------------------------------------------------------------------------------------
	// Results and messages
	// ---------------------------------------------------------------------------------------

	/** Reports the message of the server command that the OK action ran. */
	protected void setResult(TResult result) {
		// The result of check is dropped here; subclasses that need the outcome call check
		// directly.
		check(result);
	}

	protected void showResult(TResult result) { setResult(result); }
	protected void collectValues(TResult result) { setResult(result); }
	protected void load(TResult result) { setResult(result); }

	/** Shows the message of a server command (an error when it failed); true when it succeeded. */
	protected boolean check(TResult result) {
		return Counter.check(result);
	}

	/** Shows the message of a status object of the session (see Session2's MESSAGE and SUCCESS). */
	protected void report(TObject status) {
		if (status == null) {
			return;
		}
		final String text = status.get(Session2.MESSAGE);
		// An empty message means there is nothing to report, whatever SUCCESS holds.
		if (text.isEmpty()) {
			return;
		}
		// SUCCESS decides between an information message and an error message.
		if (status.getBool(Session2.SUCCESS)) {
			Widgets.showInfo(text);
		} else {
			Widgets.showError(text);
		}
	}

	/** Tells the user that the action was done (nothing for an empty text). */
	protected void showMessage(String text) {
		if (text != null && !text.isEmpty()) {
			Widgets.showInfo(text);
		}
	}

	protected void showInfo(String text) { showMessage(text); }
	protected void showStatus(String text) { showMessage(text); }
	protected void finish(String text) { showMessage(text); }

	// ---------------------------------------------------------------------------------------
	// Layout helpers
	// ---------------------------------------------------------------------------------------

	/** A horizontal line over the whole width of a grid. */
	protected void addSeparator(Composite parent) {
		final Label line = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		final GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// In a GridLayout the line spans all columns; in any other layout the span stays 1.
		if (parent.getLayout() instanceof GridLayout) {
			data.horizontalSpan = ((GridLayout) parent.getLayout()).numColumns;
		}
		line.setLayoutData(data);
	}

	/** An empty cell of a grid. */
	protected void createSpacer(Composite parent) {
		// In a GridLayout this fills one cell, so the next control moves to the following column.
		new Label(parent, SWT.NONE);
	}

	// ---------------------------------------------------------------------------------------
	// Field checks; a field is a Widgets field, a ValueGroup, a control, a record or a table panel
	// ---------------------------------------------------------------------------------------

	/** The field was created, is not disposed and is enabled (a record: it is not empty). */
	protected boolean isShown(Object field) {
		if (field == null) {
			return false;
		}
		// The checks run in this order: a Widgets field by its own enabled state, a ValueGroup by
		// its table, a bare control by being live, a record by holding any value; any other
		// non-null object counts as shown.
		if (field instanceof Widgets) {
			return ((Widgets) field).isEnabled();
		}
		if (field instanceof ValueGroup) {
			return isLive(((ValueGroup) field).getTable());
		}
		if (field instanceof Control) {
			return isLive((Control) field);
		}
		if (field instanceof TObject) {
			return !((TObject) field).isEmpty();
		}
		return true;
	}

	/**
	 * All of these names answer the same question as isShown.
	 */
	protected boolean isPresent(Object field) { return isShown(field); }
	protected boolean isIncluded(Object field) { return isShown(field); }
	protected boolean isAttached(Object field) { return isShown(field); }
	protected boolean isAvailable(Object field) { return isShown(field); }
	protected boolean isActive(Object field) { return isShown(field); }
	protected boolean isSet(Object field) { return isShown(field); }
	protected boolean isUsable(Object field) { return isShown(field); }
	protected boolean isEnabled(Object field) { return isShown(field); }
	protected boolean isEditable(Object field) { return isShown(field); }
	protected boolean isModified(Object field) { return isShown(field); }
	protected boolean exists(Object field) { return isShown(field); }

	/** The field is shown and holds a value (a list: some of its rows are checked). */
	protected boolean hasValue(Object field) {
		if (!isShown(field)) {
			return false;
		}
		if (field instanceof Widgets) {
			// A Widgets field needs a non-empty text; the text is not trimmed, so whitespace alone
			// counts as a value.
			final String value = ((Widgets) field).getValue();
			return value != null && !value.isEmpty();
		}
		if (field instanceof ValueGroup) {
			// A ValueGroup needs a non-empty getResult().
			return !((ValueGroup) field).getResult().isEmpty();
		}
		// A shown control or record of any other kind counts as filled.
		return true;
	}

	protected boolean hasSelection(Object field) { return hasValue(field); }
	protected boolean isFilled(Object field) { return hasValue(field); }

	/**
	 * A required field: false when it is not shown, and false with an error at the field when it
	 * is shown but empty.
	 */
	protected boolean validate(Object field) {
		// A hidden or disabled field fails without a message, and the caller decides what that
		// means.
		if (!isShown(field)) {
			return false;
		}
		if (hasValue(field)) {
			return true;
		}
		String caption = "";
		Control control = null;
		if (field instanceof Widgets) {
			final Control label = ((Widgets) field).getLabel();
			if (label instanceof Label) {
				// The caption is the label's text: "Name:" is trimmed, loses its colon below and
				// gives the error "A value is required: Name".
				caption = ((Label) label).getText().trim();
			}
			control = ((Widgets) field).getControl();
		} else if (field instanceof ValueGroup) {
			control = ((ValueGroup) field).getTable();
		}
		if (caption.endsWith(":")) {
			caption = caption.substring(0, caption.length() - 1);
		}
		final String error = caption.isEmpty() ? "A value is required." : "A value is required: " + caption;
		// While the dialog is built, the error goes to the title area and the field gets the
		// focus; otherwise a separate error message is shown.
		if (frame != null && frame.built) {
			markInvalid(control, error);
		} else {
			Widgets.showError(error);
		}
		return false;
	}

	protected boolean isValid(Object field) { return validate(field); }
	protected boolean validateField(Object field) { return validate(field); }
	protected boolean checkRequired(Object field) { return validate(field); }

	/** Writes the fields into the given record (see {@link #writeTo(TObject)}). */
	protected boolean validate(TObject record) {
		// The writeTo hook does the work, and by default it accepts every record.
		return writeTo(record);
	}

	protected boolean checkRecord(TObject record) { return validate(record); }
	protected boolean checkFields(TObject record) { return validate(record); }
	protected boolean canLoad(TObject record) { return validate(record); }
	protected boolean saveValues(TObject record) { return validate(record); }
	protected boolean exists(TObject record) { return validate(record); }
	protected boolean fillRecord(TObject record) { return validate(record); }
	protected boolean fillObject(TObject record) { return validate(record); }
	protected boolean saveTo(TObject record) { return validate(record); }
	protected boolean saveToObject(TObject record) { return validate(record); }
	protected boolean writeValues(TObject record) { return validate(record); }
	protected boolean store(TObject record) { return validate(record); }

	/** Reports the outcome of the server command that stored the record; true when it succeeded. */
	protected boolean validate(TResult result) { return check(result); }
	protected boolean saveTo(TResult result) { return validate(result); }
	protected boolean saveValues(TResult result) { return validate(result); }

	private static boolean isLive(Control control) {
		// A disabled control counts as not live, so a disabled required field fails validate
		// without an error.
		return control != null && !control.isDisposed() && control.isEnabled();
	}

	// ---------------------------------------------------------------------------------------
	// The JFace dialog behind the editor
	// ---------------------------------------------------------------------------------------

	private final class Frame extends TitleAreaDialog {

		private static final long serialVersionUID = 1L;

		/**
		 * Set once super.createContents has built the title area; the editor's setters push values
		 * into the dialog only after that.
		 */
		boolean built;

		Frame(Shell parent) {
			super(parent);
			// Read from the editor when the frame is created, which is why setResizable must come
			// before open().
			if (BaseEditor.this.resizable) {
				setShellStyle(getShellStyle() | SWT.RESIZE | SWT.MAX);
			}
			// Makes frame.open() wait until the dialog closes, which BaseEditor.open needs for its
			// return value.
			setBlockOnOpen(true);
		}

		@Override
		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			// windowTitle wins when set; otherwise the title bar shows the editor's title.
			shell.setText(windowTitle != null ? windowTitle : BaseEditor.this.title);
		}

		@Override
		protected boolean isResizable() {
			return BaseEditor.this.resizable;
		}

		@Override
		protected Control createContents(Composite parent) {
			// Goes through the editor so subclasses can override createWindowContents and act once
			// the whole dialog exists; that method calls createFrame back.
			return BaseEditor.this.createWindowContents(parent);
		}

		Control createFrame(Composite parent) {
			// JFace's createContents builds the title area, the dialog area and the button bar;
			// createDialogArea and createButtonsForButtonBar below run inside this call.
			final Control control = super.createContents(parent);
			built = true;
			// These calls reach TitleAreaDialog's own setters, not the editor's, and apply what
			// the editor stored before the widgets existed.
			setTitle(BaseEditor.this.title);
			setMessage(BaseEditor.this.message);
			if (BaseEditor.this.errorMessage != null) {
				setErrorMessage(BaseEditor.this.errorMessage);
			}
			return control;
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			final Composite area = (Composite) super.createDialogArea(parent);
			// The fields go into their own one-column grid that fills the area, so subclasses
			// always get a GridLayout parent.
			final Composite body = new Composite(area, SWT.NONE);
			body.setLayout(new GridLayout(1, false));
			body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			BaseEditor.this.createContents(body);
			return area;
		}

		@Override
		protected void createButtonsForButtonBar(Composite parent) {
			super.createButtonsForButtonBar(parent);
			// Applies a setOkEnabled call that was made before the button existed.
			getButton(IDialogConstants.OK_ID).setEnabled(BaseEditor.this.okEnabled);
		}

		@Override
		protected void okPressed() {
			boolean done;
			try {
				// When apply() returns false the dialog stays open with its values.
				done = BaseEditor.this.apply();
			} catch (ServiceException e) {
				// A ServiceException is shown as an error, and the dialog closes only if showError
				// returns true.
				done = Widgets.showError(e.getMessage());
			}
			if (done) {
				// Only this call sets the OK return code and closes the dialog.
				super.okPressed();
			}
		}

		@Override
		protected Point getInitialSize() {
			final int width = BaseEditor.this.width;
			if (width <= 0) {
				return super.getInitialSize();
			}
			// Fixed width, with the height taken from the content, as in BaseDialog2.
			return new Point(width, getShell().computeSize(width, SWT.DEFAULT, true).y);
		}

		void press(int buttonId) {
			// Resolves to JFace's Dialog.buttonPressed, not the editor's method of the same name,
			// so the call does not loop back.
			buttonPressed(buttonId);
		}

		void fit() {
			// Lays out all nested composites again; then the frame's own JFace initializeBounds,
			// not the editor's, sizes the shell from getInitialSize.
			getShell().layout(true, true);
			initializeBounds();
		}

		Button okButton() {
			// Null until the button bar has been created.
			return getButton(IDialogConstants.OK_ID);
		}
	}
}
