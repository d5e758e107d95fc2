// Stand-in for the product's molecule class (beldetia.struc.Molecule): holds a CDK structure.
package beldetia.struc;

import org.openscience.cdk.interfaces.IAtomContainer;

/**
 * A molecule, kept as a CDK atom container.
 */
public class Molecule {

    private final IAtomContainer atomContainer;

    public Molecule(IAtomContainer atomContainer) {
        this.atomContainer = atomContainer;
    }

    public IAtomContainer getAtomContainer() {
        return atomContainer;
    }

}
