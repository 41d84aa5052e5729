/*
 * Holds one node of the MenuTree model. MenuTree reads and writes the package-private fields
 * directly: it creates the TreeItem, stores it in item, and keeps expanded in step with the user's
 * expand and collapse actions. A node without a content builder acts as a folder, and selecting it
 * toggles expansion instead of showing a page.
 */
package shop;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;

import tobject.TObject;

/**
 * Узел дерева навигации MenuTree: подпись, идентификатор, значок, дочерние узлы, данные
 * и построитель страницы, которую дерево выводит в область содержимого при выборе узла.
 */
public class MenuNode
{
    protected final MenuTree tree;
    final String label;
    final String id;
    final Image icon;
    final List<MenuNode> children = new ArrayList<>();
    MenuNode parent;
    Consumer<Composite> content;
    TObject data;
    boolean expanded = true;
    /** Элемент дерева этого узла, пока узел показан. */
    TreeItem item;

    public MenuNode(MenuTree tree, String label, String id) {
        this(tree, label, id, null);
    }

    public MenuNode(MenuTree tree, String label, String id, Image icon) {
        this.tree = tree;
        // A null label or id becomes an empty string, so MenuTree can call setText and
        // equalsIgnoreCase on them without null checks.
        this.label = label == null ? "" : label;
        this.id = id == null ? "" : id;
        this.icon = icon;
    }

    /** Добавляет дочерний узел; если этот узел уже показан, дочерний сразу появляется в дереве. */
    public void add(MenuNode child) {
        // parent is set before the tree is notified, because MenuTree follows parent links when it
        // expands ancestors.
        child.parent = this;
        children.add(child);
        tree.nodeAdded(this, child);
    }

    /** Построитель страницы узла: получает область содержимого, уже очищенную. */
    public void setContent(Consumer<Composite> content) {
        this.content = content;
    }

    public void setData(TObject data) {
        this.data = data;
    }

    /** Раскрыт ли узел, когда дерево строится. */
    public MenuNode setExpanded(boolean expanded) {
        this.expanded = expanded;
        return this;
    }
}
