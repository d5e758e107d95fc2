// Stand-in for the product's molecule importer (beldetia.formats.MolImporter): reads SMILES with CDK.
package beldetia.formats;

import beldetia.struc.Molecule;

import java.io.IOException;

import org.openscience.cdk.exception.InvalidSmilesException;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smiles.SmilesParser;

/**
 * Imports molecules from SMILES.
 */
public class MolImporter {

    private MolImporter() {
    }

    /**
     * Parses a SMILES string.
     * 
     * @throws IOException if the text is not a valid SMILES
     */
    public static Molecule importMol(String smiles) throws IOException {
        try {
            return new Molecule(new SmilesParser(SilentChemObjectBuilder.getInstance()).parseSmiles(smiles));
        } catch (InvalidSmilesException ex) {
            throw new IOException("Cannot import molecule: " + smiles, ex);
        }
    }

}
