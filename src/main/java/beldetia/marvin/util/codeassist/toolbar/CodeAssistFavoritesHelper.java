/*
 * Keeps a list of favorite completables in memory and saves it to, and loads it from, a
 * tab-separated text file in a dot-file location. The constructor loads the file at once.
 * addToFavorites and removeFromFavorites change only the in-memory list until writeFavorites
 * rewrites the whole file. Each saved line holds the escaped toString text, a tab and a type
 * keyword, and user-defined entries add a third field. readFavorites clears the list and rebuilds
 * it line by line, skipping lines it cannot turn into a completable.
 */
package beldetia.marvin.util.codeassist.toolbar;

import beldetia.marvin.util.codeassist.Completable;
import beldetia.marvin.util.codeassist.CompletableFactory;
import beldetia.marvin.util.codeassist.UserDefinedCompletable;
import beldetia.util.DotfileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CodeAssistFavoritesHelper {

    /**
     * The path is resolved once, when the class loads, and is shared by every instance.
     */
    private static final String favoritesFile = DotfileUtil.getDotFile("/alchemist/.chemterm_favorites").getAbsolutePath();
    private List favorites = new LinkedList();

    public CodeAssistFavoritesHelper() {
        readFavorites();
    }

    /**
     * Returns a copy wrapped as unmodifiable, so later add or remove calls do not show through it
     * and callers cannot change the stored list.
     */
    public List getFavorites() {

        List list = new ArrayList();

        for (Object c : favorites) {
            list.add(c);
        }

        return Collections.unmodifiableList(list);
    }

    public void addToFavorites(Completable c) {
        // Duplicates are not checked, so the same completable can be stored and written twice;
        // removeFromFavorites drops only the first equal entry.
        favorites.add(c);
    }

    public void removeFromFavorites(Completable c) {
        favorites.remove(c);
    }

    public void writeFavorites() {

        Writer writer = null;
        try {
            File f = new File(favoritesFile);
            // The parent directories are created so that the FileWriter can open a file under a
            // directory that does not exist yet; the mkdirs result is ignored.
            if (f.getParentFile() != null) {
                f.getParentFile().mkdirs();
            }
            // FileWriter truncates an existing file, so the file always ends up holding exactly
            // the current in-memory list.
            writer = new FileWriter(f);

            for (Object o : favorites) {
                Completable c = (Completable) o;
                String data =CompletableFactory.escapeField(c.toString());
                StringBuffer buff = new StringBuffer(data);

                // Every type other than PLUG_IN and USER_DEFINED is saved with the "function"
                // keyword; a user-defined entry saves its macro when it is a
                // UserDefinedCompletable and its description otherwise.
                if (c.getType() == Completable.CompletableType.PLUG_IN) {
                    buff.append("\tplugin");
                } else if (c.getType() == Completable.CompletableType.USER_DEFINED) {
                    buff.append("\tuserdefined");
                    buff.append("\t");
                    if(c instanceof UserDefinedCompletable){
                        buff.append(CompletableFactory.escapeField(((UserDefinedCompletable)c).getMacro()));
                    } else {
                        buff.append(CompletableFactory.escapeField(c.getDescription()));
                    }

                } else {
                    buff.append("\tfunction");
                }
                buff.append("\n");
                writer.write(buff.toString());
            }
        } catch (IOException ex) {
            // On failure the error is only printed, and the lines written before it stay in the
            // file.
            ex.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    public void readFavorites() {

        // The list is cleared first, so a missing or unreadable file leaves no favorites; that
        // IOException is swallowed below.
        favorites.clear();

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(favoritesFile));
            String line = reader.readLine();
            while (line != null) {
                Completable c = null;
                // For example, "sin\tfunction" splits into ["sin", "function"] and is parsed as a
                // function, while a line with no tab is read as a plug-in.
                String[] values = line.split("\t");
                
                if (values.length > 1) {
                    if (values[1].equalsIgnoreCase("plugin")) {
                        c = CompletableFactory.parseAsPlugIn(values[0]);
                    } else if (values[1].equalsIgnoreCase("function")) {
                        c = CompletableFactory.parseAsFunction(values[0]);
                    } else if (values[1].equalsIgnoreCase("userdefined") && values.length > 2) {
                        c = CompletableFactory.parseAsMacro(values[0]+"\t"+values[2]+"\t ");
                    }
                } else {
                    c = CompletableFactory.parseAsPlugIn(values[0]);
                }


                if (c != null) {
                    favorites.add(c);
                }
                line = reader.readLine();
            }
        } catch (IOException e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                }
            }
        }
    }
}
