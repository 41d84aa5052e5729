/*
 * Tree node whose content is a ConsolePanel over the tree's model that runs a fixed query on
 * AUDITOCC.
 */
package unnamed;

import shop.MenuNode;

/**
 * A node of the server's navigation tree that shows the server's audited occupancy of each node
 * (the rows of the query, ConsolePanel).
 */
class MyEntriesNode extends MenuNode {

    MyEntriesNode(MenuTreePanel tree, String label, String id) {
        super(tree, label, id);
        setContent(composite -> new ConsolePanel(tree.model).create(composite, "select * from AUDITOCC"));
    }
}
