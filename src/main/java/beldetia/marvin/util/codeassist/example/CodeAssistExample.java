/*
 * Opens a window on Swing's event thread with the code assist toolbar at the top and the factory's
 * Chemical Terms text pane, in a scroll pane, filling the rest.
 */
package beldetia.marvin.util.codeassist.example;

import beldetia.marvin.util.codeassist.CodeAssistFactory;
import beldetia.nfunk.jep.ParseException;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * A window holding the code assist toolbar above its Chemical Terms text
 * pane, as a host program lays them out.
 */
public class CodeAssistExample {

    public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                CodeAssistFactory factory;
                try {
                    // A ParseException is rethrown unchecked on the event thread, so no window is
                    // shown.
                    factory = new CodeAssistFactory();
                } catch (ParseException ex) {
                    throw new IllegalStateException(ex);
                }
                JFrame frame = new JFrame("Chemical Terms");
                // Closing the frame exits the whole program.
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.getContentPane().add(factory.createToolBar(), BorderLayout.NORTH);
                frame.getContentPane().add(new JScrollPane(factory.getTextPane()), BorderLayout.CENTER);
                frame.setSize(800, 300);
                frame.setVisible(true);
            }
        });
    }

}
