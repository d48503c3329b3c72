package xes.eas.easHttp.parser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Timestamp;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Turns a printer's accounting spool into XML. The spool holds a record a line:
 * id|yyyy-mm-dd hh:mm:ss|printer|account|user|details, where details is a comma list of
 * kind:name=quantity and kind is media, scan or net. The XML holds a record element a record,
 * with a media, scan or net element a detail.
 */
public class JbaParser2 {

	private File spool = null;

	public JbaParser2(File spool) {
		this.spool = spool;
	}

	/**
	 * Writes the XML beside the spool (its name with .xml added) and returns it.
	 */
	public File parse() throws ParseException, IOException {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("jba");
			doc.appendChild(root);
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(spool), "UTF-8"));
			String line = null;
			int number = 0;
			try {
				while ((line = br.readLine()) != null) {
					number++;
					if (line.trim().length() > 0) {
						root.appendChild(record(doc, line, number));
					}
				}
			} finally {
				br.close();
			}
			File xml = new File(spool.getPath() + ".xml");
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(xml));
			return xml;
		} catch (ParserConfigurationException e) {
			throw new IOException("XML not written: " + e.getMessage());
		} catch (TransformerException e) {
			throw new IOException("XML not written: " + e.getMessage());
		}
	}

	private static Element record(Document doc, String line, int number) throws ParseException {
		String[] f = line.split("\\|", -1);
		String id = f[0].trim().length() > 0 ? f[0].trim() : "line " + number;
		if (f.length != 6) {
			throw new ParseException("6 fields expected, " + f.length + " found", id);
		}
		Element r = doc.createElement("record");
		String[] names = { "id", "date", "printer", "account", "user" };
		for (int i = 0; i < names.length; i++) {
			r.setAttribute(names[i], f[i].trim());
		}
		try {
			Timestamp.valueOf(f[1].trim());
		} catch (IllegalArgumentException e) {
			throw new ParseException("bad date " + f[1], id);
		}
		String[] details = f[5].trim().length() == 0 ? new String[0] : f[5].split(",");
		for (int i = 0; i < details.length; i++) {
			String d = details[i].trim();
			int colon = d.indexOf(':');
			int equals = d.lastIndexOf('=');
			String kind = colon > 0 ? d.substring(0, colon) : "";
			if (!(kind.equals("media") || kind.equals("scan") || kind.equals("net")) || equals < colon) {
				throw new ParseException("bad detail " + d, id);
			}
			try {
				Long.parseLong(d.substring(equals + 1));
			} catch (NumberFormatException e) {
				throw new ParseException("bad quantity in " + d, id);
			}
			Element e = doc.createElement(kind);
			e.setAttribute("name", d.substring(colon + 1, equals));
			e.setAttribute("quantity", d.substring(equals + 1));
			r.appendChild(e);
		}
		return r;
	}
}
