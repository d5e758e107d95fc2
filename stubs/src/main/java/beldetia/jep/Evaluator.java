// Stand-in for the product's Chemical Terms evaluator (beldetia.jep.Evaluator): it evaluates nothing and
// only lists the functions and constants read from its data file, evaluator.xml beside this class.
package beldetia.jep;

import beldetia.nfunk.jep.ParseException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Knows the Chemical Terms functions and the functional group constants.
 */
public class Evaluator {

    private static final String DATA_FILE = "evaluator.xml";

    private final Hashtable functionData = new Hashtable();

    private final Hashtable symbolTable = new Hashtable();

    private final Hashtable displayMolTable = new Hashtable();

    /**
     * Reads the functions and constants.
     * 
     * @throws ParseException if the data file can not be read or parsed
     */
    public Evaluator() throws ParseException {
        Document document;
        try (InputStream in = Evaluator.class.getResourceAsStream(DATA_FILE)) {
            if (in == null) {
                throw new IOException("not found");
            }
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } catch (IOException | SAXException | ParserConfigurationException ex) {
            throw new ParseException("Cannot read " + DATA_FILE + ": " + ex.getMessage());
        }
        NodeList functions = document.getElementsByTagName("function");
        for (int i = 0; i < functions.getLength(); i++) {
            Element function = (Element) functions.item(i);
            CTFunctionData data = new CTFunctionData();
            if ("true".equals(function.getAttribute("plugin"))) {
                data.functionType = CTFunctionData.PLUGIN_FUNCTION;
            }
            data.returnType = function.getAttribute("returns");
            data.categories = function.getAttribute("categories").split(",");
            data.description = getChildText(function, "description");
            data.parameters = getChildText(function, "parameters");
            data.generalExample = getChildText(function, "general");
            data.moleculeContextExample = getChildText(function, "molecule");
            data.reactionContextExample = getChildText(function, "reaction");
            NodeList params = function.getElementsByTagName("param");
            data.userParams = new UserParam[params.getLength()];
            for (int j = 0; j < params.getLength(); j++) {
                Element param = (Element) params.item(j);
                data.userParams[j] = new UserParam(param.getAttribute("name"), param.getAttribute("type"),
                        !"true".equals(param.getAttribute("optional")), "true".equals(param.getAttribute("multiple")),
                        param.hasAttribute("default") ? param.getAttribute("default") : null);
            }
            functionData.put(function.getAttribute("name"), data);
        }
        NodeList constants = document.getElementsByTagName("constant");
        for (int i = 0; i < constants.getLength(); i++) {
            Element constant = (Element) constants.item(i);
            symbolTable.put(constant.getAttribute("name"), getChildText(constant, "description"));
            displayMolTable.put(constant.getAttribute("name"), constant.getAttribute("smiles"));
        }
    }

    private static String getChildText(Element element, String tag) {
        NodeList children = element.getElementsByTagName(tag);
        return children.getLength() > 0 ? children.item(0).getTextContent().trim() : null;
    }

    /**
     * Returns the functions by name: all of them when listAll, else the
     * built-in ones only.
     */
    public Hashtable getFunctionData(boolean listAll) {
        Hashtable result = new Hashtable();
        for (Iterator it = functionData.keySet().iterator(); it.hasNext();) {
            Object name = it.next();
            CTFunctionData data = (CTFunctionData) functionData.get(name);
            if (listAll || data.getFunctionType() != CTFunctionData.PLUGIN_FUNCTION) {
                result.put(name, data);
            }
        }
        return result;
    }

    /**
     * Returns the descriptions of the constants by name.
     */
    public Hashtable getSymbolTable() {
        return symbolTable;
    }

    /**
     * Returns the SMILES that displays each functional group constant.
     */
    public Hashtable getFunctionalGroupDisplayMolTable() {
        return displayMolTable;
    }

}
