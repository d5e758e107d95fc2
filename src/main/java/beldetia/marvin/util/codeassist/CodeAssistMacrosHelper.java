/*
 * Keeps an in-memory list of user macros and stores it in a fixed dot-file, one macro per line as
 * three tab-separated, escaped fields: name, macro text and description. The constructor reads the
 * file at once, and loadMacros replaces the list with the file's contents. addCompletable and
 * removeCompletable change only memory; nothing reaches disk until saveMacros rewrites the whole
 * file. I/O errors are ignored in both directions, so a missing or unreadable file just gives an
 * empty list.
 */
package beldetia.marvin.util.codeassist;

import beldetia.util.DotfileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A class to load/save user defined macros.
 * 
 */
class CodeAssistMacrosHelper {

    /**
     * Resolved once when the class loads and shared by loadMacros and saveMacros, so both use the
     * same file.
     */
    private static final String macrosFilePath = DotfileUtil.getDotFile("/alchemist/.chemterm_macros").getAbsolutePath();

    private List macros;

    CodeAssistMacrosHelper() {
        this.macros = new LinkedList();
        loadMacros();
    }

    /**
     * Returns a read-only copy, so later add or remove calls do not show up in a list already
     * handed out.
     */
    public List getCompletables() {
        List toRet = new ArrayList();
        for (Iterator iter = macros.iterator(); iter.hasNext();) {
            toRet.add(iter.next());
        }
        return Collections.unmodifiableList(toRet);
    }

    public void addCompletable(Completable completable) {
        this.macros.add(completable);
    }

    /**
     * Removal depends on the item's equals, and only the first match is dropped.
     */
    public void removeCompletable(Completable completable) {
        this.macros.remove(completable);
    }

    public void saveMacros() {
        Writer writer = null;
        try {
            File outFile = new File(macrosFilePath);
            // Creates missing parent directories so that a save works even when the directory does
            // not exist yet.
            if (outFile.getParentFile() != null) {
                outFile.getParentFile().mkdirs();
            }
            writer = new FileWriter(outFile);
            for (Iterator iter = macros.iterator(); iter.hasNext();) {
                Completable item = (Completable) iter.next();
                // Only UserDefinedCompletable entries are written, so any other Completable added
                // here is gone after the next load.
                if (item instanceof UserDefinedCompletable) {
                    // Escaping each field keeps embedded tabs and line breaks from splitting a
                    // record, so parseAsMacro finds exactly three fields again.
                    String name = CompletableFactory.escapeField(item.getName());
                    StringBuffer text = new StringBuffer(name);
                    text.append("\t");

                    String macroString = CompletableFactory.escapeField(((UserDefinedCompletable) item).getMacro());
                    text.append(macroString);
                    text.append("\t");

                    String description = CompletableFactory.escapeField(item.getDescription());
                    text.append(description);
                    text.append("\n");
                    writer.write(text.toString());
                }
            }
        } catch (IOException e) {
            // ignore;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e1) {
                }
            }
        }
    }

    public void loadMacros() {
        // Clearing first makes a reload replace the list rather than append to it, and leaves the
        // list empty if the file cannot be opened.
        macros.clear();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(macrosFilePath));
            String line = reader.readLine();
            while (line != null) {
                // Lines that do not split into exactly three tab fields come back as null and are
                // skipped.
                Completable macro = CompletableFactory.parseAsMacro(line);
                if (macro != null) {
                    macros.add(macro);
                }
                line = reader.readLine();
            }
        } catch (IOException e) {
            // ignore
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                }
            }
        }
    }

}
