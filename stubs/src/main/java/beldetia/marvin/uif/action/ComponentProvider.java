// Stand-in for the product's UI framework interface (beldetia.marvin.uif.action.ComponentProvider).
package beldetia.marvin.uif.action;

import javax.swing.JComponent;

/**
 * Actions that provide their own components.
 */
public interface ComponentProvider {

    /**
     * An action that is shown in a toolbar by its own component.
     */
    public interface ToolBarItemProvider {

        JComponent getToolBarItem();
    }

}
