// Stand-in for the product's molecule exporter (beldetia.formats.MolExporter): draws PNG depictions with CDK.
package beldetia.formats;

import beldetia.struc.Molecule;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import org.openscience.cdk.depict.DepictionGenerator;
import org.openscience.cdk.exception.CDKException;

/**
 * Writes molecules as PNG images. The format string is
 * <code>png:w&lt;width&gt;,h&lt;height&gt;,b&lt;bits&gt;#rrggbb</code>, the
 * last part giving the background color.
 */
public class MolExporter {

    private final OutputStream out;

    private int width = 200;

    private int height = 200;

    private Color background = Color.WHITE;

    public MolExporter(OutputStream out, String format) {
        this.out = out;
        String[] options = format.substring(format.indexOf(':') + 1).split(",");
        for (int i = 0; i < options.length; i++) {
            if (options[i].startsWith("w")) {
                width = Integer.parseInt(options[i].substring(1));
            } else if (options[i].startsWith("h")) {
                height = Integer.parseInt(options[i].substring(1));
            } else if (options[i].indexOf('#') >= 0) {
                background = Color.decode(options[i].substring(options[i].indexOf('#')));
            }
        }
    }

    public void write(Molecule molecule) throws IOException {
        try {
            DepictionGenerator generator = new DepictionGenerator().withSize(width, height).withFillToFit().withBackgroundColor(background);
            ImageIO.write(generator.depict(molecule.getAtomContainer()).toImg(), "png", out);
        } catch (CDKException ex) {
            throw new IOException("Cannot depict molecule", ex);
        }
    }

    public void close() throws IOException {
        out.close();
    }

}
