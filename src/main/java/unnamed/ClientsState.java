/*
 * Shared state of the clients page, which the page reads and its filters write. The constructor
 * marks every tag as unchosen. createContent then builds the page with this object as its owner,
 * the fixed column set, no options and an empty starting result. view stays null until
 * createContent has run.
 */
package unnamed;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;

import shop.CheckBoxField;
import shop.ComboField2;
import shop.HashAlgorithm;
import tobject.TResult;

/**
 * The clients of all servers the user reaches (SearchResultsView): the rows of the clients, with
 * their tags; filters by tag, by node group and by server; and the node groups read from each
 * server.
 */
public class ClientsState {

    /** The columns of the clients. */
    static final String[] COLUMNS = { ServerSource.TAG, ServerSource.SERVER_NAME, ServerSource.NODE_NAME, "PLATFORM_NAME",
            "DOMAIN_NAME", "CLIENT_OS_LEVEL", "LASTACC_TIME", "LOCKED", "CONTACT" };

    /** The servers read. */
    final ServerSource source = new ServerSource();
    /** The members of the node groups of all servers (read by the page). */
    final TResult collected = new TResult();
    /** The names of the node groups of all servers (the choices of the group filter). */
    final ArrayList<String> nameList = new ArrayList<>();
    /** The tags shown: a tag whose value is true is shown; with no tag chosen every row is. */
    final Map<Integer, Boolean> selectionMap = new LinkedHashMap<>();
    /** The filters of the page (set by the page). */
    CheckBoxField checkField;
    ComboField2 comboField;
    ComboField2 secondField;
    /** The page. */
    SearchResultsView view;

    public ClientsState() {
        // Every tag from 1 to ServerSource.TAGS starts false, so with nothing chosen the page
        // shows every row; the LinkedHashMap keeps the tags in ascending order.
        for (int tag = 1; tag <= ServerSource.TAGS; tag++) {
            selectionMap.put(Integer.valueOf(tag), Boolean.FALSE);
        }
    }

    /** Builds the page into the composite. */
    public void createContent(Composite parent) {
        // The page is created here, not in the constructor, so the filters can be set on this
        // state before or while the page is built.
        view = new SearchResultsView(this, parent, COLUMNS, EnumSet.noneOf(HashAlgorithm.class), new TResult());
    }
}
