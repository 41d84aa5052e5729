/*
 * Tree node whose content is an AppContext created over the tree's model and built into the given
 * composite.
 */
package unnamed;

import shop.MenuNode;

/**
 * The node of the server's client nodes in the navigation tree (AppContext: register, change and
 * remove nodes, with their schedules and file spaces).
 */
class MyDevicesNode extends MenuNode {

    MyDevicesNode(MenuTreePanel tree, String label, String id) {
        super(tree, label, id);
        setContent(composite -> new AppContext(tree.model).createContent(composite));
    }
}
