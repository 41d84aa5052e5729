/*
 * Holds a trimmed group address as criteria and builds a LookupPage for it with an empty option
 * set.
 */
package unnamed;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Composite;

import shop.HashAlgorithm;

/**
 * The members of a directory group (LookupPage), read through the directory's service account of
 * the settings: the group is given by its address.
 */
class LookupView {

	/** The address of the group whose members are listed. */
	final String criteria;

	LookupView(String groupAddress) {
		// A null address becomes empty, and surrounding spaces are removed.
		this.criteria = groupAddress == null ? "" : groupAddress.trim();
	}

	/** Builds the list of the members into the parent, with the columns of the directory's answer. */
	LookupPage createContent(Composite parent, String[] columns) {
		return new LookupPage(this, parent, columns, EnumSet.noneOf(HashAlgorithm.class));
	}
}
