/*
 * Binds a MenuNode model to an SWT Tree and a content area. setInput creates one TreeItem per node
 * and links node and item both ways, through node.item and the item's data; later additions arrive
 * through nodeAdded. Selecting a node either toggles a folder or replaces the content area's
 * children with the node's page, and records that node as current for refresh. Id lookups search
 * only the current input, so the navigation methods do nothing before setInput or for an unknown
 * id.
 */
package shop;

import java.io.Serializable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Дерево навигации из узлов MenuNode. Подкласс наполняет корень deviceModel, передаёт его в setInput
 * и вызывает initTree; выбор узла выводит его страницу в область содержимого (прежняя страница
 * уничтожается). Узлы ищутся по идентификатору без учёта регистра.
 */
public abstract class MenuTree
{
    /** Корень дерева: его дочерние узлы образуют верхний уровень. */
    protected final MenuNode deviceModel;

    private final Tree tree;
    private final Composite contentArea;
    private MenuNode input;
    private MenuNode current;

    protected MenuTree(Composite parent, Composite contentArea, int width) {
        this.contentArea = contentArea;
        if (contentArea.getLayout() == null) {
            contentArea.setLayout(new FillLayout());
        }
        tree = new Tree(parent, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
        // Only a GridLayout reads GridData, so the width hint is set only then; the tree fills its
        // cell vertically but does not grow wider.
        if (parent.getLayout() instanceof GridLayout) {
            GridData data = new GridData(SWT.FILL, SWT.FILL, false, true);
            data.widthHint = width;
            tree.setLayoutData(data);
        }
        tree.addListener(SWT.Selection, (Listener & Serializable) event -> {
            MenuNode node = nodeOf(event);
            if (node == null) {
                return;
            }
            // A node without a page acts as a folder; the event came from its item, so node.item
            // is set.
            if (node.content == null) {
                setExpanded(node, !node.item.getExpanded());
            } else {
                show(node);
            }
        });
        // Expand and Collapse store the user's choice in the node, so initTree and nodeAdded can
        // reapply it later.
        tree.addListener(SWT.Expand, (Listener & Serializable) event -> {
            MenuNode node = nodeOf(event);
            if (node != null) {
                node.expanded = true;
            }
        });
        tree.addListener(SWT.Collapse, (Listener & Serializable) event -> {
            MenuNode node = nodeOf(event);
            if (node != null) {
                node.expanded = false;
            }
        });
        // The root has no item of its own; nodes added to it before a subclass passes it to
        // setInput get their items then, because nodeAdded returns while input is null.
        deviceModel = new MenuNode(this, "", "");
    }

    public Tree getTree() {
        return tree;
    }

    /** Показывает в дереве дочерние узлы корня (со всеми потомками). */
    public void setInput(MenuNode root) {
        if (input != null) {
            // Clearing the item links in the old model keeps nodeAdded and select away from the
            // items that removeAll is about to dispose.
            forget(input);
        }
        tree.removeAll();
        input = root;
        // Reset so that refresh cannot rebuild a page from the previous model.
        current = null;
        for (MenuNode child : root.children) {
            createItem(null, child);
        }
    }

    /** Раскрывает или сворачивает узлы так, как задано им через setExpanded. */
    public void initTree() {
        if (input != null) {
            for (MenuNode child : input.children) {
                applyExpanded(child);
            }
        }
    }

    /** Раскрывает узел вместе с его предками. */
    public void expandNode(String id) {
        MenuNode node = find(id);
        if (node != null) {
            expandAncestors(node);
            setExpanded(node, true);
        }
    }

    /** Выделяет узел (раскрыв предков) и выводит его страницу. */
    public void selectNode(String id) {
        MenuNode node = find(id);
        if (node != null) {
            select(node);
        }
    }

    /** Делает узел видимым, раскрывает его поддерево на levels уровней, выделяет его и выводит страницу. */
    public void revealNode(String id, int levels) {
        MenuNode node = find(id);
        if (node != null) {
            // levels 2 opens the node and those of its children that have children; 0 or less
            // opens nothing here, while select still opens the ancestors.
            expandLevels(node, levels);
            select(node);
        }
    }

    /** Переходит к узлу: как selectNode. */
    public void navigate(String id) {
        selectNode(id);
    }

    /** Строит заново страницу выбранного узла. */
    public void refresh() {
        if (current != null) {
            show(current);
        }
    }

    /** Вызывается из MenuNode.add: узел, добавленный к показанному, сразу появляется в дереве. */
    void nodeAdded(MenuNode parent, MenuNode child) {
        if (input == null || tree.isDisposed()) {
            return;
        }
        if (parent == input) {
            createItem(null, child);
        } else if (parent.item != null && !parent.item.isDisposed()) {
            createItem(parent.item, child);
            // Shows the flag stored in the node, including one set while the node had no children
            // and initTree therefore skipped it.
            parent.item.setExpanded(parent.expanded);
        }
    }

    private void select(MenuNode node) {
        if (node.item == null || node.item.isDisposed()) {
            return;
        }
        // Ancestors are opened before showItem so that the item can be scrolled into view.
        expandAncestors(node);
        tree.setSelection(node.item);
        tree.showItem(node.item);
        show(node);
    }

    private void show(MenuNode node) {
        if (node.content == null || contentArea.isDisposed()) {
            return;
        }
        current = node;
        // The old page is disposed before the builder runs, so the builder always gets an empty
        // area; layout(true, true) then lays out the new page's whole widget tree.
        for (Control child : contentArea.getChildren()) {
            child.dispose();
        }
        node.content.accept(contentArea);
        contentArea.layout(true, true);
    }

    private void createItem(TreeItem parentItem, MenuNode node) {
        TreeItem item = parentItem == null ? new TreeItem(tree, SWT.NONE) : new TreeItem(parentItem, SWT.NONE);
        item.setText(node.label);
        if (node.icon != null) {
            item.setImage(node.icon);
        }
        item.setData(node);
        node.item = item;
        for (MenuNode child : node.children) {
            createItem(item, child);
        }
    }

    private void applyExpanded(MenuNode node) {
        // Leaf items are skipped; their flags stay stored until children arrive.
        if (node.item != null && !node.item.isDisposed() && !node.children.isEmpty()) {
            node.item.setExpanded(node.expanded);
        }
        for (MenuNode child : node.children) {
            applyExpanded(child);
        }
    }

    private void expandAncestors(MenuNode node) {
        MenuNode ancestor = node.parent;
        // Recursion reaches the outermost ancestor first, so items open from the top level down;
        // the root is never expanded.
        if (ancestor != null && ancestor != input) {
            expandAncestors(ancestor);
            setExpanded(ancestor, true);
        }
    }

    private void expandLevels(MenuNode node, int levels) {
        if (levels <= 0 || node.children.isEmpty()) {
            return;
        }
        setExpanded(node, true);
        for (MenuNode child : node.children) {
            expandLevels(child, levels - 1);
        }
    }

    private void setExpanded(MenuNode node, boolean expanded) {
        node.expanded = expanded;
        if (node.item != null && !node.item.isDisposed()) {
            node.item.setExpanded(expanded);
        }
    }

    private MenuNode find(String id) {
        return id == null || input == null ? null : find(input, id);
    }

    private static MenuNode find(MenuNode node, String id) {
        // Depth-first pre-order search that ignores case. A node is tested before its subtree, so
        // among duplicate ids the first in tree order wins; the root itself never matches.
        for (MenuNode child : node.children) {
            if (child.id.equalsIgnoreCase(id)) {
                return child;
            }
            MenuNode found = find(child, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static MenuNode nodeOf(Event event) {
        return event.item != null && event.item.getData() instanceof MenuNode ? (MenuNode) event.item.getData() : null;
    }

    private static void forget(MenuNode node) {
        node.item = null;
        for (MenuNode child : node.children) {
            forget(child);
        }
    }
}
