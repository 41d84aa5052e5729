/*
 * Builds the node, then has the tree add its children in the order entries, all items, reminders,
 * profile.
 */
package unnamed;

import org.eclipse.swt.graphics.Image;

import shop.MenuNode;

/**
 * A group of the server's navigation tree that the tree fills itself: the entries, all items,
 * reminders and profile nodes (MenuTreePanel's addMyEntries, addAllItems, addReminders, addProfile).
 */
class UtilityIndicatorsNode extends MenuNode {

    UtilityIndicatorsNode(MenuTreePanel tree, String label, String id, Image icon) {
        super(tree, label, id, icon);
        // These calls come after super because each of them receives the constructed node.
        tree.addMyEntries(this);
        tree.addAllItems(this);
        tree.addReminders(this);
        tree.addProfile(this);
    }
}
