package ir.mivitia.WebServices;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the web service's SOAP responses.
 */
public class XMLParser {

    // a response that is not XML (a network's sign-in page, an empty error page) fails as the
    // request itself would, with the IOException that C_Soap's calls handle
    public Document getDomElement(String xml) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            throw new IOException(e);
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
