/*
 * Base of the main-area views: it holds the view's session under several names, and the menu tree
 * builds the view through createContent or createControls.
 */
package shop;

import org.eclipse.swt.widgets.Composite;

import unnamed.Session2;

/**
 * A view of the main area, opened from a node of the menu tree: it builds itself into the
 * composite that the tree hands it, and works with the session it was created with.
 */
public abstract class BaseDialog {

	/** The session of the view (the subclasses and their pages read it under these names). */
	public final Session2 session;
	/**
	 * Every name below refers to the same session object, set once in the constructor and final.
	 */
	public final Session2 appSettings;
	public final Session2 AppSettings;
	public final Session2 baseSession;
	public final Session2 context;
	public final Session2 service;
	public final Session2 settings;
	public final Session2 store;
	public final Session2 entries;

	protected BaseDialog(Session2 session) {
		this.session = session;
		this.appSettings = session;
		this.AppSettings = session;
		this.baseSession = session;
		this.context = session;
		this.service = session;
		this.settings = session;
		this.store = session;
		this.entries = session;
	}

	/** Builds the view into the given composite. */
	public abstract void createContent(Composite parent);

	/**
	 * Same as createContent, for callers that use this name.
	 */
	public void createControls(Composite parent) { createContent(parent); }
}
