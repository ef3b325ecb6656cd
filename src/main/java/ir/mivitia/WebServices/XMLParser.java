package ir.mivitia.WebServices;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the web service's SOAP responses.
 */
public class XMLParser {

    // null when the response is not XML
    public Document getDomElement(String xml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // the text of the element's first descendant of that name, "" where there is none
    public String getValue(Element item, String name) {
        NodeList n = item.getElementsByTagName(name);
        if (n.getLength() == 0)
            return "";
        return n.item(0).getTextContent();
    }
}
