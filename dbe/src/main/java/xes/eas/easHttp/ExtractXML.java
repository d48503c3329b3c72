/*
 * Parses a file of record elements into raw records and their usage rows, then hands them to the
 * engine and commits. Record OIDs continue from the highest one already stored; each child element
 * becomes a usage row that carries its record's OID as REC_OID and is routed to the media, scan or
 * net table by its tag name.
 */
package xes.eas.easHttp;

import java.io.File;
import java.sql.Timestamp;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import xes.eas.dbe.JDBEngine;
import xes.ejb.eas.dbe.RawPJAPK;
import xes.ejb.eas.dbe.UsagePK;

/**
 * Loads the XML that JbaParser2 writes into the raw tables.
 */
public class ExtractXML {

	private File xml = null;

	public ExtractXML(File xml) {
		this.xml = xml;
	}

	/**
	 * The records are numbered after the highest raw OID, and committed: the printer's spool is
	 * purged once they are loaded.
	 */
	public void loadRawPJATable(JDBEngine engine) throws Exception {
		NodeList records = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml)
		        .getElementsByTagName("record");
		// An empty RAWPJA table reads as 0, so numbering starts at 1.
		long oid = engine.retrieveMaxRawDataOID();
		Vector raw = new Vector();
		Vector media = new Vector();
		Vector scan = new Vector();
		Vector net = new Vector();
		for (int i = 0; i < records.getLength(); i++) {
			Element r = (Element) records.item(i);
			String printer = r.getAttribute("printer");
			String account = r.getAttribute("account");
			String user = r.getAttribute("user");
			// The date attribute must be in Timestamp.valueOf form, yyyy-mm-dd hh:mm:ss, or an
			// IllegalArgumentException stops the load before anything is written.
			raw.add(new RawPJAPK(++oid, printer, account, user, Timestamp.valueOf(r.getAttribute("date"))));
			NodeList details = r.getChildNodes();
			for (int j = 0; j < details.getLength(); j++) {
				// Only element children count; the text nodes between elements are skipped.
				if (details.item(j) instanceof Element) {
					Element d = (Element) details.item(j);
					// Its OID of 0 is not stored, since addUsage lets the table generate it; a
					// quantity that is not a number throws.
					UsagePK u = new UsagePK(0, oid, printer, account, user, d.getAttribute("name"),
					        Long.parseLong(d.getAttribute("quantity")));
					String kind = d.getTagName();
					(kind.equals("media") ? media : kind.equals("scan") ? scan : net).add(u);
				}
			}
		}
		engine.addRawRecordsToDatabase(raw);
		engine.addMediaRawRecordsToDatabase(media);
		engine.addScanRawRecordsToDatabase(scan);
		engine.addNetRawRecordsToDatabase(net);
		// Commits everything the engine has pending, not only these rows.
		engine.commitTransaction();
	}
}
